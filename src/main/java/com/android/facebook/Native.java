/*
 * Supplies ads of type l from one manager of type o loaded for an ad slot. load creates o with the
 * slot's id and count, sets a logging listener in g, then builds a com.facebook.ads.a.j in h,
 * attaches an o$1 callback and starts it with a(). load must run before nextAd, getAdCount or
 * hasMoreAds, which all read adsManager. nextAd rotates through o's list e with cursor f and wraps
 * the result in a FacebookNativeAd. adIndex counts the ads handed out for hasMoreAds, and
 * resetIndex sets it back to zero.
 */
package com.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.core.SdkConfig;
import com.core.ads.NativeAd;
import com.core.ads.NativeAdSource;
import com.core.ads.view.NativeAdView;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.facebook.ads.a.f_2;
import com.facebook.ads.c;
import com.facebook.ads.l;
import com.facebook.ads.o;
import com.facebook.ads.o$1;

import java.util.EnumSet;

public class Native implements NativeAdSource {
	private o adsManager;
	String placementId;
	String appId;
	int adIndex;

	@Override
	public void initialize(Activity activity) {
	}

	@Override
	public NativeAd nextAd() {
		// adIndex counts the call even when no ad is available.
		this.adIndex++;
		// Cycle through the loaded ads; ads already handed out are copied
		o manager = this.adsManager;
		l ad;
		if (manager.e.size() == 0) {
			ad = null;
		} else {
			int position = manager.f;
			manager.f = position + 1;
			ad = manager.e.get(position % manager.e.size());
			// With three ads, f values 0, 1 and 2 return the originals; f = 3 returns a new l
			// built from ads[0], and f = 4 one built from ads[1].
			if (position >= manager.e.size()) {
				ad = new l(ad);
			}
		}
		try {
			ad.e();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new FacebookNativeAd(this.placementId, this.appId, ad);
	}

	@Override
	public View createView(int style, boolean greenStyle, NativeAd ad, NativeAd.AdEventListener listener) {
		// The view is built from the SdkEnv context and the given ad; this source's own fields are
		// not used.
		return NativeAdView.create(SdkEnv.env().context, style, greenStyle, ad, listener);
	}

	@Override
	public void load(Context context, String appId, String placementId, SdkConfig.AdGroup.AdSlot slot) {
		this.placementId = placementId;
		this.appId = appId;
		this.adsManager = new o(context, slot.id, slot.count);
		this.adsManager.g = new o.a() {
			@Override
			public void a() {
				SdkLog.log("Native#facebook ok: " + adsManager.a());
			}

			@Override
			public void a(c error) {
				SdkLog.log("Native#facebook error: " + error.g);
			}
		};
		// Start loading the native ads
		o manager = this.adsManager;
		EnumSet<l.b> cacheFlags = ((l.b) null).d;
		manager.h = new com.facebook.ads.a.j(manager.b_3, manager.c, f_2.NATIVE_UNKNOWN, o.a, manager.d);
		// When flag i is set, h.b is cleared and the pending h.d callback is removed from h.c
		// before the request starts.
		if (manager.i) {
			manager.h.b = false;
			manager.h.c.removeCallbacks(manager.h.d);
		}
		manager.h.e_3 = new o$1(manager, cacheFlags);
		manager.h.a();
	}

	@Override
	public void releaseView(View view) {
		// Views of other types are left untouched.
		if (view instanceof NativeAdView) {
			((NativeAdView) view).release();
		}
	}

	@Override
	public int getAdCount() {
		return this.adsManager.a();
	}

	@Override
	public boolean hasMoreAds() {
		// With three loaded ads this turns false after three nextAd calls, until resetIndex is
		// called.
		return this.adIndex < this.adsManager.a();
	}

	@Override
	public void resetIndex() {
		this.adIndex = 0;
	}
}
