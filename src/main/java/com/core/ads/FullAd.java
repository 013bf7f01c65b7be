/*
 * Contract of one provider's interstitial: load with an id, then isLoaded and show per placement.
 */
package com.core.ads;

import android.content.Context;

import com.core.RewardListener;

/**
 * An interstitial of one provider.
 */
public interface FullAd
{
    void initialize(Context context);

    void load(Context context, String id, RewardListener listener);

    void show(String placement);

    boolean isLoaded(String placement);
}
