// Plain stand-in for the ad service, written from the project's callers (facebook Banner).
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner view of the given size; its controller a loads it, a click on the loaded banner
 * reports a().
 */
public class g extends FrameLayout implements a_2 {
	public final com.facebook.ads.a.i a;
	/** Set once the first load has been started. */
	public boolean b;
	private final f size;

	public g(Context context, String placementId, f size) {
		super(context);
		this.size = size;
		this.a = new com.facebook.ads.a.i(context, this);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (a.loaded && a.listener != null) {
					a.listener.a();
				}
			}
		});
	}

	public void setAdListener(d listener) {
		a.listener = listener;
	}

	/** Destroys the banner: no more callbacks. */
	@Override
	public void a() {
		a.f();
		a.listener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
	}
}
