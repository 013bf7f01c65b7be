package com.core.ads;

import android.view.View;
import android.widget.ImageView;

/**
 * One native ad: its texts and images, and the view it is shown in.
 */
public interface NativeAd
{
    /**
     * listener receives this ad's clicks and shows on the given view.
     */
    void registerView(View view, AdEventListener listener);

    void release();

    /**
     * Fills the given ImageView with the ad's icon, or with its main image in loadImage.
     */
    void loadIcon(ImageView imageView);

    void loadImage(ImageView imageView);

    String getTitle();

    String getSubtitle();

    String getBody();

    String getCallToAction();

    String getImageUrl();

    String getIconUrl();

    String getAdvertiser();

    String getStore();

    String getAppId();

    String getPlacementId();

    String getSocialContext();

    /** Callers override the event they want. */
    abstract class AdEventListener
    {
        public void onAdClicked(NativeAd ad) {
        }

        public void onNativeAdShown(NativeAd ad) {
        }
    }
}
