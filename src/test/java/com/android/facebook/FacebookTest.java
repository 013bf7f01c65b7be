/*
 * Robolectric tests for the facebook banner, full-screen and native sources: load, show, click and
 * release, with a name-recording proxy listener and a banner pool writing into one list. idle()
 * runs the main looper so loads can complete; the no-network case checks that a failed load stays
 * unloaded and silent.
 */
package com.android.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.R;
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
public class FacebookTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Object> calls = new ArrayList<Object>();
	/**
	 * Each listener call adds only its method name to calls.
	 */
	final RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[]{RewardListener.class}, (p, m, a) -> calls.add(m.getName()));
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
		banner.load(activity, "123_456", pool, listener);
		idle();
		assertTrue(banner.isLoaded());
		banner.getView().performClick();
		assertEquals(List.of(banner, "onBannerAdClicked"), calls);

		Banner shortId = new Banner();
		shortId.load(activity, "12345", pool, listener);
		// The id "12345", unlike "123_456", leaves the banner with no view.
		assertNull(shortId.getView());
	}

	@Test
	public void bannerLoadErrorLeavesItUnloaded() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Banner banner = new Banner();
		banner.load(activity, "123_456", pool, listener);
		idle();
		assertFalse(banner.isLoaded());
		// With no active network the pool is not told and the listener hears nothing.
		assertEquals(List.of(), calls);
	}

	@Test
	public void fullLoadsShowsAndReloads() {
		SdkEnv.onCreate(activity, "pub", "cache");
		EventBus.EventListener events = (event, args) -> calls.add(((AdEvent) args[0]).provider);
		SdkEnv.registerEvent(events, AdEvent.FULL_AD_LOADED);
		Full full = new Full();
		// Showing before a load adds nothing to calls.
		full.show("p");
		full.load(activity, "123_789", listener);
		idle();
		assertTrue(full.isLoaded("p"));
		full.show("p");
		assertFalse(full.isLoaded("p"));
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		content.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertTrue(full.isLoaded("p"));
		// The provider names come from FULL_AD_LOADED events: one for the first load, one for the
		// reload after the dialog closes.
		assertEquals(List.of("facebook", "onFullAdClicked", "onFullAdClosed", "facebook"), calls);
		SdkEnv.removeEventListener(events);
	}

	@Test
	public void nativeHandsOutItsBatchAndBindsViews() {
		SdkEnv.onCreate(activity, "pub", "cache");
		SdkConfig.AdGroup.AdSlot slot = new SdkConfig.AdGroup.AdSlot("facebook");
		slot.id = "123_777";
		slot.count = 2;
		Native source = new Native();
		source.load(activity, "app", "place", slot);
		idle();
		// The slot's count of 2 sets the batch size.
		assertEquals(2, source.getAdCount());
		NativeAd first = source.nextAd();
		NativeAd second = source.nextAd();
		assertFalse(source.hasMoreAds());
		// Past the end, nextAd wraps to the first ad again, as the matching titles show, while
		// hasMoreAds stays false until resetIndex.
		NativeAd copy = source.nextAd();
		assertNotEquals(first.getTitle(), second.getTitle());
		assertEquals(first.getTitle(), copy.getTitle());
		source.resetIndex();
		assertTrue(source.hasMoreAds());

		NativeAd.AdEventListener clicks = new NativeAd.AdEventListener() {
			@Override
			public void onAdClicked(NativeAd ad) {
				calls.add(ad);
			}
		};
		// With the green flag true the call to action goes into ac_action_green and ad_action is
		// made invisible.
		View view = source.createView(R.layout.native_ad, true, second, clicks);
		assertEquals(second.getTitle(), text(view, "ad_title"));
		assertEquals(second.getSubtitle(), text(view, "ad_subtitle"));
		assertEquals(second.getBody(), text(view, "ad_desc"));
		assertEquals(second.getCallToAction(), text(view, "ac_action_green"));
		assertEquals(View.INVISIBLE, view.findViewWithTag("ad_action").getVisibility());
		assertNotNull(((ImageView) view.findViewWithTag("ad_icon")).getDrawable());
		assertNotNull(((ImageView) view.findViewWithTag("ad_image")).getDrawable());
		view.performClick();
		source.releaseView(view);
		// After releaseView the view no longer reports clicks, so only the first click is in
		// calls.
		view.performClick();
		assertEquals(List.of(second), calls);

		// With the green flag false the call to action lands in ad_action instead.
		View plain = source.createView(R.layout.native_ad, false, first, clicks);
		assertEquals(first.getCallToAction(), text(plain, "ad_action"));
	}

	/**
	 * Reads the text of the TextView tagged tag under view; a missing tag gives null and the cast
	 * call throws.
	 */
	static String text(View view, String tag) {
		return ((TextView) view.findViewWithTag(tag)).getText().toString();
	}
}
