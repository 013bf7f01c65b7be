/*
 * Adapts Vungle video ads to the reward provider interface. init sets up the shared publisher
 * instance and an event listener. showAd either plays an ad or reports an immediate failed reward.
 * The listener reports completion with the amount stored by the latest showAd. pause and resume
 * forward to the publisher only once init has created it.
 */
package com.android.vungle;

import android.app.Activity;
import android.os.Build;

import com.core.ads.AdProvider;
import com.core.RewardListener;
import com.core.common.SdkLog;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * 视频广告实现
 */
public class Video implements AdProvider {
    VunglePub pub;
    /**
     * Amount from the latest showAd, read when the view callback fires, so a second showAd before
     * that callback changes the reported value.
     */
    int reward;
    RewardListener listener;

    @Override
    public void showAd(int reward) {
        this.reward = reward;
        // When not ready the failure is reported at once and playAd is never called.
        if (isReady()) {
            pub.playAd();
        } else {
            if (listener != null) {
                listener.onReceiveReward(false, reward);
            }
        }
    }

    public void pause() {
        if (pub != null) {
            pub.onPause();
        }
    }

    @Override
    public void resume(Activity activity) {
        if (pub != null) {
            pub.onResume();
        }
    }

    public void destroy() {
        SdkLog.log("Video#vungle destroy");
        if (pub != null) {
            pub.clearEventListeners();
        }
        listener = null;
    }

    @Override
    public void init(Activity activity, String key, final RewardListener rewardListener) {
        // Below Honeycomb nothing is set up: pub stays null, isReady returns false, and showAd
        // reports a failed reward when a listener is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listener = rewardListener;
            pub = VunglePub.getInstance();
            pub.init(activity, key);
            pub.setEventListeners(new EventListener() {
                @Override
                public void onAdEnd(boolean wasSuccessfulView) {
                    // The callbacks use the listener captured by init, not the field, so clearing
                    // listener in destroy does not silence them; clearEventListeners detaches
                    // them.
                    if (rewardListener != null) {
                        rewardListener.onVideoAdClosed();
                    }
                }

                @Override
                public void onAdStart() {

                }

                @Override
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                    SdkLog.log("Video#vungle finished");
                    if (rewardListener != null) {
                        // Success comes from isCompletedView alone; the watched and total
                        // durations are only passed in.
                        rewardListener.onReceiveReward(isCompletedView, reward);
                    }
                }

                @Override
                public void onAdUnavailable(String reason) {
                    SdkLog.log("Video#vungle error: " + reason);
                }

                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                    SdkLog.log("Video#vungle playable? " + isAdPlayable);
                }
            });
            SdkLog.log("Video#vungle start");
        }
    }

    @Override
    public boolean isReady() {
        return pub != null && pub.isAdPlayable();
    }

}
