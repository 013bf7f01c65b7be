// Plain stand-in for the ad service, written from the project's callers (facebook Full).
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * An interstitial for one placement: b() loads it (answered on the main looper, b set when
 * loaded), a.c() shows it in a dialog; a click on it reports d.a(), closing it d.b(ad).
 */
public class i implements a_2 {
	public final Screen a = new Screen();
	/** Loaded and not shown yet. */
	public boolean b;
	/** Shown. */
	public boolean c;
	public j d;

	private final Context context;
	private final String placementId;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			com.facebook.ads.c error = com.facebook.ads.c.check(context);
			b = error == null;
			if (d == null) {
				return;
			}
			if (b) {
				d.a(i.this);
			} else {
				d.a(error);
			}
		}
	};

	public i(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	/** Loads the ad. */
	public void b() {
		handler.removeCallbacks(loadTask);
		handler.post(loadTask);
	}

	/** Destroys the ad: a pending load is dropped. */
	@Override
	public void a() {
		handler.removeCallbacks(loadTask);
		b = false;
	}

	public final class Screen {
		/** Shows the ad. */
		public void c() {
			TextView content = new TextView(context);
			content.setText(placementId);
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.a();
				}
			});
			Dialog dialog = new Dialog(context);
			dialog.setContentView(content);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					d.b(i.this);
				}
			});
			dialog.show();
		}
	}
}
