package com.core.ads;

import android.content.Context;
import android.view.View;

import com.core.RewardListener;

/**
 * A banner of one provider; it tells its pool once it has loaded.
 */
public interface BannerAd
{
    View getView();

    boolean isLoaded();

    void initialize(Context context);

    /**
     * A loaded banner reports to pool; AdsManager passes a null rewardListener.
     */
    void load(Context context, String id, BannerPool pool, RewardListener rewardListener);

    void destroy(Context context);
}
