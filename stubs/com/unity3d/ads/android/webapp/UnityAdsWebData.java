// Plain stand-in for the ad service, written from the project's callers (unity Video).
package com.unity3d.ads.android.webapp;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.android.UnityAds;

/**
 * Fetches the campaigns; may be called from any thread, the result arrives on the main looper.
 */
public final class UnityAdsWebData {
    private UnityAdsWebData() {
    }

    public static void initCampaigns() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UnityAds.onCampaignFetched();
            }
        });
    }
}
