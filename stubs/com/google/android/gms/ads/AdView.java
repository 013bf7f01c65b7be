// Plain stand-in for the ad service, written from the project's callers (admob Banner, Native).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that loads one ad of its size for its unit id. A load is answered on the main looper;
 * a click on the loaded view reports a click, and attaching it to a window an impression.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize size;
    private String unitId;
    private AdListener listener;
    private boolean loaded;

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loaded = AdRequest.online(getContext());
            if (listener == null) {
                return;
            }
            if (!loaded) {
                listener.onAdFailedToLoad(AdRequest.ERROR_NETWORK);
                return;
            }
            listener.a();
            if (isAttachedToWindow()) {
                listener.d();
            }
        }
    };

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here, and only whether the device is online decides the answer; the
     * real AdView fetches an ad from the network.
     */
    public void loadAd(AdRequest request) {
        loaded = false;
        handler.removeCallbacks(loadTask);
        handler.post(loadTask);
    }

    /** Destroys the ad: no more callbacks. */
    public void a() {
        handler.removeCallbacks(loadTask);
        loaded = false;
        listener = null;
    }

    /** Resumes; the stand-in keeps nothing running while paused. */
    public void b() {
    }

    /** Pauses. */
    public void c() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.d();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }
}
