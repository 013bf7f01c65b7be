/*
 * Wraps an AdMob InterstitialAd as a FullAd: load saves the context, id and listener, then loadAd
 * builds a fresh interstitial and requests an ad. Its callbacks report close and click to the
 * RewardListener, and on a() they post a FULL_AD_LOADED event tagged "admob". show calls a() on
 * the current interstitial and then loads a new one, and isLoaded can restart a request by itself.
 */
package com.android.admob;

import android.content.Context;

import com.core.RewardListener;
import com.core.ads.AdEvent;
import com.core.ads.FullAd;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Full implements FullAd {
    Context context;

    String adUnitId;
    InterstitialAd interstitial;
    RewardListener listener;

    @Override
    public void initialize(Context context) {
    }


    @Override
    public void load(Context context, String id, RewardListener listener) {
        this.context = context;
        this.adUnitId = id;
        this.listener = listener;
        loadAd(listener);
    }

    @Override
    public void show(String placement) {
        if (interstitial != null) {
            interstitial.a();
        }
        // Each show replaces interstitial with a newly built one, so the next isLoaded reflects
        // the new request.
        loadAd(listener);
    }

    private void loadAd(final RewardListener listener) {
        // Ids of ten characters or fewer are logged and skipped, leaving interstitial as it was.
        if (adUnitId == null || adUnitId.length() <= 10) {
            SdkLog.log("Full#admob id " + adUnitId);
            return;
        }
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SdkLog.log("Full#admob error: " + errorCode);
            }

            @Override
            public void c() {
                if (listener != null) {
                    listener.onFullAdClosed();
                }
            }

            @Override
            public void b() {
                if (listener != null) {
                    listener.onFullAdClicked();
                }
            }

            @Override
            public void a() {
                SdkLog.log("Full#admob ok");
                AdEvent event = new AdEvent("admob");
                SdkEnv.sendEvent(AdEvent.FULL_AD_LOADED, event);
            }
        });
        SdkLog.log("Full#admob start...");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    @Override
    public boolean isLoaded(String placement) {
        boolean loaded = false;
        if (interstitial != null) {
            // When a.a() is false and a.b() is also false, a new request is sent on the existing
            // interstitial, so polling isLoaded can start loading again.
            if (interstitial.a.a()) {
                loaded = true;
            } else if (!interstitial.a.b()) {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        }
        return loaded;
    }

    public void release() {

    }
}
