/*
 * Adapts Unity Ads video playback to the reward provider interface. init registers a callback
 * listener that reports closing and completion through the stored RewardListener. showAd records
 * the reward amount, and the completion callback later reports it. isReady polls availability and
 * starts a background campaign fetch when nothing can be shown. The SDK calls are skipped when the
 * platform reports no support.
 */
package com.android.unity;

import android.app.Activity;

import com.core.ads.AdProvider;
import com.core.RewardListener;
import com.core.common.SdkLog;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.webapp.UnityAdsWebData;

/**
 * 视频广告实现
 */
public class Video implements AdProvider {
    /**
     * Reward amount waiting for the completion callback; -1 means no show is pending and is
     * restored after each completion.
     */
    private int pendingReward = -1;
    private RewardListener listener;
    /**
     * Lets isReady run at most one fetch thread at a time; volatile because the fetch thread
     * clears it.
     */
    private volatile boolean fetching;

    @Override
    public void showAd(int reward) {
        // Stored before any check. On an unsupported platform no callback is made at all, while
        // the canShow failure path reports false with this amount.
        pendingReward = reward;
        if (UnityAds.isSupported()) {
            if (UnityAds.canShow()) {
                UnityAds.show();
            } else {
                if (listener != null) {
                    listener.onReceiveReward(false, reward);
                }
            }
        }
    }


    public void pause() {
    }

    /**
     * Callbacks check the field at call time, so after this they are dropped.
     */
    public void clearListener() {
        listener = null;
    }

    @Override
    public void resume(Activity activity) {
        if (UnityAds.isSupported()) {
            UnityAds.changeActivity(activity);
        }
    }

    @Override
    public void init(final Activity activity, String key, final RewardListener rewardListener) {
        if (UnityAds.isSupported()) {
            listener = rewardListener;
            UnityAds.init(activity, key, new IUnityAdsListener() {

                @Override
                public void onHide() {
                    if (listener != null) {
                        listener.onVideoAdClosed();
                    }
                }

                @Override
                public void onVideoCompleted(String rewardKey, boolean skipped) {
                    if (listener != null) {
                        // A skipped video reports failure, e.g. showAd(5) followed by a skip
                        // yields onReceiveReward(false, 5).
                        listener.onReceiveReward(!skipped, pendingReward);
                    }
                    pendingReward = -1;
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onFetchFailed() {
                    SdkLog.log("Video#unity error");
                }

                @Override
                public void onFetchCompleted() {
                    SdkLog.log("Video#unity ok");
                }

                @Override
                public void onVideoStarted() {

                }
            });
            SdkLog.log("Video#unity start");
        }
    }

    @Override
    public boolean isReady() {
        if (UnityAds.isSupported()) {
            if (!UnityAds.canShow()) {
                // While a fetch thread runs, further calls return false without starting another
                // one.
                if (!fetching) {
                    fetching = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UnityAdsWebData.initCampaigns();
                            fetching = false;
                        }
                    }).start();
                }
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
