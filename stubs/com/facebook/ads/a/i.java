// Plain stand-in for the ad service, written from the project's callers (facebook Banner).
package com.facebook.ads.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.d;

/**
 * Loads one banner ad: b() starts a load answered on the main looper, f() drops the loaded ad
 * and any pending load.
 */
public class i {
	public d listener;
	public boolean loaded;

	private final Context context;
	private final a_2 ad;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			c error = c.check(context);
			loaded = error == null;
			if (listener == null) {
				return;
			}
			if (loaded) {
				listener.a(ad);
			} else {
				listener.a(error);
			}
		}
	};

	public i(Context context, a_2 ad) {
		this.context = context;
		this.ad = ad;
	}

	public void b() {
		handler.removeCallbacks(loadTask);
		handler.post(loadTask);
	}

	public void f() {
		handler.removeCallbacks(loadTask);
		loaded = false;
	}
}
