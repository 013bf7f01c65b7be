package com.core.ads;

import android.view.View;

/**
 * Makes the view of a native ad in a given style (the layout of the ad), and releases it.
 */
public interface AdViewBinder
{
    View createView(NativeAd ad, int style, NativeAd.AdEventListener listener);

    /**
     * AdsManager ignores views it did not make in createView.
     */
    void releaseView(View view);
}
