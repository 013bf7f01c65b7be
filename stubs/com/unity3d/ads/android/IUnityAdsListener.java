// Plain stand-in for the ad service, written from the project's callers (unity Video).
package com.unity3d.ads.android;

/**
 * Events of the video ads.
 */
public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
