/*
 * Serves a single AdMob AdView through the NativeAdSource interface. load creates a placeholder
 * NativeAdItem and an AdView sized from the slot, and the view's listener tracks whether a load
 * succeeded and forwards d() to the current event listener. createView only records the listener
 * and returns that same view, and releaseView detaches it. getAdCount, hasMoreAds and resetIndex
 * expose at most one ad to callers.
 */
package com.android.admob;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.core.SdkConfig;
import com.core.ads.NativeAd;
import com.core.ads.NativeAdSource;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Native implements NativeAdSource {
    NativeAdItem nativeAd;
    AdView adView;
    NativeAd.AdEventListener listener;
    boolean adLoaded;
    /**
     * Starts true, so the first hasMoreAds call answers true even before any load.
     */
    boolean impressionPending = true;

    @Override
    public void initialize(Activity activity) {
    }

    @Override
    public View createView(int style, boolean greenStyle, NativeAd ad, NativeAd.AdEventListener listener) {
        this.listener = listener;
        // style, greenStyle and ad are ignored; the result is null until load accepts an id.
        return adView;
    }

    @Override
    public NativeAd nextAd() {
        return this.nativeAd;
    }

    @Override
    public void load(Context context, String appId, String placementId, SdkConfig.AdGroup.AdSlot adSlot) {
        if (adSlot.id == null || adSlot.id.length() <= 10) {
            SdkLog.log("Native#admob id " + adSlot.id);
            return;
        }
        nativeAd = new NativeAdItem(placementId, appId);
        adView = new AdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                SdkLog.log("Native#admob ok");
                adLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SdkLog.log("Native#admob error: " + errorCode);
                adLoaded = false;
            }

            @Override
            public void d() {
                if (listener != null) {
                    listener.onNativeAdShown(Native.this.nativeAd);
                }
            }
        });

        adView.setAdUnitId(adSlot.id);
        // The slot's width and height both pass through SdkEnv.fixDp before they build the AdSize.
        adView.setAdSize(new AdSize(SdkEnv.fixDp(adSlot.width), SdkEnv.fixDp(adSlot.height)));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        SdkLog.log("Native#admob start");
    }

    @Override
    public void releaseView(View view) {
        if (view instanceof AdView) {
            // Clearing listener stops later d() callbacks from reaching the released consumer.
            listener = null;
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                // A 0x0 FrameLayout.LayoutParams replaces the old size, and this only happens when
                // the view had a parent.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getAdCount() {
        return this.adLoaded ? 1 : 0;
    }

    @Override
    public boolean hasMoreAds() {
        boolean shown = false;
        if (impressionPending) {
            shown = true;
            // Returns true once per resetIndex when a load succeeded: with adLoaded true,
            // resetIndex and then hasMoreAds gives true, and a second call gives false.
            impressionPending = false;
        }
        return shown;
    }

    @Override
    public void resetIndex() {
        impressionPending = this.adLoaded;
    }
}
