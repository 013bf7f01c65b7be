// Plain stand-in for the ad service, written from the project's callers (facebook Native).
package com.facebook.ads.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.c;

/**
 * Loads a batch of native ads for a placement: a() posts the load task d on handler c; e_3
 * hears how many ads loaded, or the error. While b is set, d runs again every refresh interval.
 */
public class j {
	public boolean b = true;
	public final Handler c = new Handler(Looper.getMainLooper());
	public final Runnable d = new Runnable() {
		@Override
		public void run() {
			com.facebook.ads.c error = com.facebook.ads.c.check(context);
			if (error != null) {
				e_3.a(error);
			} else {
				e_3.a(count);
			}
			if (b) {
				c.postDelayed(this, refreshMs);
			}
		}
	};
	public Listener e_3;

	private final Context context;
	private final int refreshMs;
	private final int count;

	public j(Context context, String placementId, f_2 type, int refreshMs, int count) {
		this.context = context;
		this.refreshMs = refreshMs;
		this.count = count;
	}

	public void a() {
		c.post(d);
	}

	public interface Listener {
		void a(int count);

		void a(c error);
	}
}
