/*
 * Wraps an AdMob AdView as a BannerAd: load builds the view, sets its size and id, registers a
 * listener and starts a request. The listener's a() callback marks the banner loaded and hands it
 * to the given BannerPool, while b() forwards clicks to the RewardListener. pause, resume and
 * destroy act on whatever view the last accepted load created.
 */
package com.android.admob;

import android.content.Context;
import android.view.View;

import com.core.RewardListener;
import com.core.ads.BannerAd;
import com.core.ads.BannerPool;
import com.core.common.SdkLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Banner implements BannerAd {
    /**
     * Stays null until load accepts an id, so getView returns null before that.
     */
    AdView adView;
    boolean loaded;

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public void destroy(Context context) {
        if (adView != null)
            adView.a();
    }

    @Override
    public void load(Context context, String id, final BannerPool pool, final RewardListener rewardListener) {
        // Ids of ten characters or fewer are rejected silently: a 10-character id returns here and
        // leaves any earlier view in place.
        if (id == null || id.length() <= 10) return;
        adView = new AdView(context);
        adView.setAdSize(AdSize.a_4);
        adView.setAdUnitId(id);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                SdkLog.log("Banner#admob ok");
                // Never reset to false, even if a later load fails.
                Banner.this.loaded = true;
                pool.onLoaded(Banner.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                SdkLog.log("Banner#admob error: " + errorCode);
            }

            @Override
            public void b() {
                if (rewardListener != null)
                    rewardListener.onBannerAdClicked();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void pause() {
        if (adView != null) {
            adView.c();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.b();
        }
    }
}
