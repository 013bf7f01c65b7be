// Plain stand-in for the ad service, written from the project's callers (vungle Video).
package com.vungle.publisher;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Video ads for one app id. init fetches an ad on the main looper; playAd() plays it in a dialog
 * over the activity, the video completes on the main looper after its length, closing the dialog
 * ends the ad (before the end, as an incomplete view) and fetches the next one.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    /**
     * Every ad has this fixed length here; the real service reports each video's own watched and
     * total time.
     */
    private static final int VIDEO_MILLIS = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    private Activity activity;
    private String appId;
    private boolean playable;
    private boolean completed;

    private final Runnable fetch = new Runnable() {
        @Override
        public void run() {
            playable = true;
            for (EventListener l : listeners) {
                l.onAdPlayableChanged(true);
            }
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            completed = true;
            for (EventListener l : listeners) {
                l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            }
        }
    };

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        playable = false;
        handler.post(fetch);
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        for (EventListener l : eventListeners) {
            listeners.add(l);
        }
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        if (!playable) {
            for (EventListener l : listeners) {
                l.onAdUnavailable("no ad for " + appId);
            }
            return;
        }
        playable = false;
        completed = false;
        TextView video = new TextView(activity);
        video.setText(appId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacks(complete);
                for (EventListener l : listeners) {
                    if (!completed) {
                        // Closed before the end: an incomplete view.
                        l.onVideoView(false, 0, VIDEO_MILLIS);
                    }
                    l.onAdEnd(completed);
                }
                handler.post(fetch);
            }
        });
        dialog.show();
        for (EventListener l : listeners) {
            l.onAdStart();
        }
        handler.postDelayed(complete, VIDEO_MILLIS);
    }

    /** Pauses; the stand-in keeps nothing running in the background. */
    public void onPause() {
    }

    /** Resumes. */
    public void onResume() {
    }
}
