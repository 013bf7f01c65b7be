// Plain stand-in for the ad service, written from the project's callers (unity Video).
package com.unity3d.ads.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.ads.android.webapp.UnityAdsWebData;

/**
 * Video ads for one game id. init fetches a campaign; show() plays it in a dialog over the
 * current activity: the video completes on the main looper a second later, closing the dialog
 * hides it (before the end, as skipped). A shown campaign is used up until the next fetch.
 */
public final class UnityAds {
    static final Handler handler = new Handler(Looper.getMainLooper());
    static Activity activity;
    static String gameId;
    static IUnityAdsListener listener;
    static boolean campaign;
    static boolean showing;

    private UnityAds() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        // This fetch always succeeds and never calls onFetchFailed; the real service loads
        // campaigns over the network and can fail.
        UnityAdsWebData.initCampaigns();
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
    }

    public static boolean canShow() {
        return campaign && !showing;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        campaign = false;
        showing = true;
        TextView video = new TextView(activity);
        video.setText(gameId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (handler.hasCallbacks(complete)) {
                    // Closed before the end: the video was skipped.
                    handler.removeCallbacks(complete);
                    listener.onVideoCompleted(gameId, true);
                }
                showing = false;
                listener.onHide();
            }
        });
        dialog.show();
        listener.onShow();
        listener.onVideoStarted();
        handler.postDelayed(complete, 1000);
        return true;
    }

    private static final Runnable complete = new Runnable() {
        @Override
        public void run() {
            listener.onVideoCompleted(gameId, false);
        }
    };

    /** Called by the fetch on the main looper. */
    public static void onCampaignFetched() {
        campaign = true;
        listener.onFetchCompleted();
    }
}
