/*
 * Contract of a rewarded video provider: init with a key and listener, then isReady, showAd with a
 * reward, and resume.
 */
package com.core.ads;

import android.app.Activity;

import com.core.RewardListener;

/**
 * A rewarded video provider.
 */
public interface AdProvider
{
    void init(Activity activity, String key, RewardListener listener);

    void showAd(int reward);

    boolean isReady();

    void resume(Activity activity);
}
