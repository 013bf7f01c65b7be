/*
 * Robolectric tests for the admob banner, full-screen and native sources, driving each through
 * load, show and click while a proxy listener and a pool record what is reported into one shared
 * list. Loads finish only after idle() runs the main looper's posted work, so each check on loaded
 * state follows an idle().
 */
package com.android.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.core.RewardListener;
import com.core.SdkConfig;
import com.core.ads.AdEvent;
import com.core.ads.BannerAd;
import com.core.ads.BannerPool;
import com.core.ads.NativeAd;
import com.core.common.EventBus;
import com.core.common.SdkEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<Object> calls = new ArrayList<Object>();
    /**
     * Every RewardListener call, whatever its arguments, appends just the method name, so
     * callbacks compare as plain strings next to the recorded objects.
     */
    final RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{RewardListener.class}, (p, m, a) -> calls.add(m.getName()));
    /**
     * Records each banner it is told has loaded, which puts the banner ahead of later click names
     * in calls.
     */
    final BannerPool pool = new BannerPool() {
        @Override
        public void onLoaded(BannerAd banner) {
            calls.add(banner);
        }
    };

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerLoadsAndReportsClicks() {
        Banner banner = new Banner();
        banner.load(activity, "ca-app-pub-1/banner", pool, listener);
        idle();
        assertTrue(banner.isLoaded());
        banner.getView().performClick();
        // The pool hears of the load before the click reaches the listener, hence this order.
        assertEquals(List.of(banner, "onBannerAdClicked"), calls);

        Banner shortId = new Banner();
        // An id of just "ca-app-pub" leaves the banner with no view, even before any idling.
        shortId.load(activity, "ca-app-pub", pool, listener);
        assertNull(shortId.getView());
    }

    @Test
    public void fullLoadsShowsAndReloads() {
        SdkEnv.onCreate(activity, "pub", "cache");
        EventBus.EventListener events = (event, args) -> calls.add(((AdEvent) args[0]).provider);
        SdkEnv.registerEvent(events, AdEvent.FULL_AD_LOADED);
        Full full = new Full();
        assertFalse(full.isLoaded("p"));
        // Showing before any load reports nothing, as the final list shows.
        full.show("p");
        full.load(activity, "ca-app-pub-1/full", listener);
        idle();
        assertTrue(full.isLoaded("p"));
        full.show("p");
        // A shown ad counts as spent until its dialog closes.
        assertFalse(full.isLoaded("p"));
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(full.isLoaded("p"));
        // The first "admob" is the FULL_AD_LOADED event of the load, the last one the reload that
        // follows closing the dialog.
        assertEquals(List.of("admob", "onFullAdClicked", "onFullAdClosed", "admob"), calls);
        SdkEnv.removeEventListener(events);
    }

    @Test
    public void nativeHasOneAdOfTheSlotSizePerReset() {
        SdkEnv.onCreate(activity, "pub", "cache");
        SdkConfig.AdGroup.AdSlot slot = new SdkConfig.AdGroup.AdSlot("admob");
        slot.id = "ca-app-pub-1/native";
        slot.width = 300;
        slot.height = 120;
        Native source = new Native();
        source.load(activity, "place", "type", slot);
        idle();
        assertEquals(1, source.getAdCount());
        // With one ad, the second hasMoreAds answers false with no nextAd between, so the check
        // itself steps past the ad until resetIndex rewinds.
        assertTrue(source.hasMoreAds());
        assertFalse(source.hasMoreAds());
        source.resetIndex();
        assertTrue(source.hasMoreAds());
        NativeAd ad = source.nextAd();
        View view = source.createView(0, false, ad, new NativeAd.AdEventListener() {
            @Override
            public void onNativeAdShown(NativeAd shown) {
                calls.add(shown);
            }
        });
        view.measure(0, 0);
        // The view takes the slot's 300 by 120 size; at mdpi the density is 1, so pixels equal the
        // dp values.
        assertEquals(300, view.getMeasuredWidth()); // mdpi
        assertEquals(120, view.getMeasuredHeight());
        activity.setContentView(view);
        // Attaching the view to the activity is what reports it as shown.
        assertEquals(List.of(ad), calls);
    }

    @Test
    public void nativeWithoutNetworkHasNoAds() {
        // No active network, so the load ends with zero ads and resetIndex finds nothing to hand
        // out.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SdkConfig.AdGroup.AdSlot slot = new SdkConfig.AdGroup.AdSlot("admob");
        slot.id = "ca-app-pub-1/native";
        Native source = new Native();
        source.load(activity, "place", "type", slot);
        idle();
        source.resetIndex();
        assertEquals(0, source.getAdCount());
        assertFalse(source.hasMoreAds());
    }
}
