// Plain stand-in for the ad service, written from the project's callers (facebook Native).
// It holds no anonymous class: o$1 is a class of its own (o$1.java).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;

/**
 * Native ads of one placement: the loader h fills e with up to d ads; f is the next position
 * handed out; g hears a() when loaded, a(error) on an error.
 */
public class o {
	/** Refresh interval of the loader, in ms. */
	public static final int a = 30 * 60 * 1000;

	public final Context b_3;
	public final String c;
	public final int d;
	public final ArrayList<l> e = new ArrayList<l>();
	public int f;
	public a g;
	public com.facebook.ads.a.j h;
	/** Set when the loader must not refresh. */
	public boolean i;

	public o(Context context, String placementId, int count) {
		b_3 = context;
		c = placementId;
		d = count;
	}

	/** Number of loaded ads. */
	public int a() {
		return e.size();
	}

	public interface a {
		void a();

		void a(c error);
	}
}
