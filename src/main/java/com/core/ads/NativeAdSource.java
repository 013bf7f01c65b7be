package com.core.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.core.SdkConfig;

/**
 * A provider of native ads: loads a slot, hands its ads out in turn and makes their views.
 */
public interface NativeAdSource
{
    void initialize(Activity activity);

    void load(Context context, String appId, String placementId, SdkConfig.AdGroup.AdSlot slot);

    /**
     * Ads are handed out in turn. Callers check hasMoreAds first, and resetIndex starts again from
     * the first ad.
     */
    NativeAd nextAd();

    boolean hasMoreAds();

    void resetIndex();

    int getAdCount();

    /**
     * greenStyle comes from the ad group's greenStyle flag.
     */
    View createView(int style, boolean greenStyle, NativeAd ad, NativeAd.AdEventListener listener);

    void releaseView(View view);
}
