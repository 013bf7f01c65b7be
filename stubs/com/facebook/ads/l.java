// Plain stand-in for the ad service, written from the project's callers (FacebookNativeAd, facebook Native).
package com.facebook.ads;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One native ad: title a, the rest in d. Once registered on a view, a click on that view or its
 * children reports b.a(), and attaching the view to a window reports c.a(ad).
 */
public class l implements a_2 {
	/** Images to fetch with the ads. */
	public enum b {
		ICON, IMAGE;

		public static final EnumSet<b> d = EnumSet.allOf(b.class);
	}

	public String a;
	public d b;
	public h c;
	public NativeData d;

	private final ArrayList<View> registered = new ArrayList<View>();
	private View root;

	private final View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (b != null) {
				b.a();
			}
		}
	};

	private final View.OnAttachStateChangeListener attach = new View.OnAttachStateChangeListener() {
		@Override
		public void onViewAttachedToWindow(View v) {
			if (c != null) {
				c.a(l.this);
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
		}
	};

	l(NativeData data) {
		d = data;
		a = data.text("Title");
	}

	/** A copy of another ad, for showing it again. */
	public l(l ad) {
		this(ad.d);
	}

	/** Whether the ad has loaded. */
	public boolean b() {
		return d != null;
	}

	/** Address of the icon. */
	public String c() {
		return d.icon();
	}

	/** Collects the view and all its children into the list. */
	public void a(List<View> views, View view) {
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int k = 0; k < group.getChildCount(); k++) {
				a(views, group.getChildAt(k));
			}
		}
	}

	/** Registers the view, with the listed views taking clicks. */
	public void a(View view, List<View> clickable) {
		e();
		root = view;
		registered.addAll(clickable);
		for (View v : registered) {
			v.setOnClickListener(click);
		}
		view.addOnAttachStateChangeListener(attach);
		if (view.isAttachedToWindow()) {
			attach.onViewAttachedToWindow(view);
		}
	}

	/** Unregisters the view. */
	public void e() {
		for (View v : registered) {
			v.setOnClickListener(null);
		}
		registered.clear();
		if (root != null) {
			root.removeOnAttachStateChangeListener(attach);
			root = null;
		}
	}

	/** Destroys the ad. */
	@Override
	public void a() {
		e();
		b = null;
		c = null;
	}

	/** Shows the image at the address in the view: a color made from the address. */
	public static void a(String url, ImageView view) {
		view.setImageDrawable(url == null ? null : new ColorDrawable(0xff000000 | url.hashCode()));
	}
}
