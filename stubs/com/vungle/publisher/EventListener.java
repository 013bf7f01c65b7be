// Plain stand-in for the ad service, written from the project's callers (vungle Video).
package com.vungle.publisher;

/**
 * Events of the video ads.
 */
public interface EventListener {
    void onAdStart();

    void onAdEnd(boolean wasSuccessfulView);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);
}
