// Plain stand-in for the ad service, written from the project's callers (admob Full).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * A full-screen ad for one unit id. Loading is answered on the main looper; a() shows the loaded
 * ad in a dialog: a click on it reports b(), closing it c().
 */
public class InterstitialAd {
    /** Load state: a() loaded, b() loading. */
    public final State a = new State();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String unitId;
    private AdListener listener;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            a.loading = false;
            a.loaded = AdRequest.online(context);
            if (listener == null) {
                return;
            }
            if (a.loaded) {
                listener.a();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_NETWORK);
            }
        }
    };

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored, and success depends only on being online; the real interstitial is
     * fetched from the network.
     */
    public void loadAd(AdRequest request) {
        a.loading = true;
        handler.post(loadTask);
    }

    /** Shows the loaded ad once. */
    public void a() {
        if (!a.loaded) {
            return;
        }
        a.loaded = false;
        TextView content = new TextView(context);
        content.setText(unitId);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.b();
            }
        });
        Dialog dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.c();
            }
        });
        dialog.show();
    }

    public static final class State {
        boolean loaded;
        boolean loading;

        public boolean a() {
            return loaded;
        }

        public boolean b() {
            return loading;
        }
    }
}
