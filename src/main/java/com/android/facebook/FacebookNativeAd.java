/*
 * Adapts an ad object of type l to the NativeAd interface used by the view layer. The text getters
 * return null until l.b() returns true; after that the title comes from field a and the other
 * strings from d's m, n, o and p. The image, icon, advertiser and store URL getters always return
 * null. registerView attaches the given view and installs two listeners, and only the d listener
 * forwards clicks to the caller. release clears both listener fields before calling e().
 */
package com.android.facebook;

import android.view.View;
import android.widget.ImageView;

import com.core.ads.NativeAd;
import com.core.common.SdkLog;
import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.l;

import java.util.ArrayList;

public final class FacebookNativeAd implements NativeAd {
	String placementId;
	String appId;
	l nativeAd;

	public FacebookNativeAd(String placementId, String appId, l ad) {
		this.placementId = placementId;
		this.appId = appId;
		this.nativeAd = ad;
	}

	@Override
	public final void release() {
		// Clearing b and c drops the listeners set by registerView, along with the caller's
		// listener they capture.
		this.nativeAd.b = null;
		this.nativeAd.c = null;
		this.nativeAd.e();
	}

	@Override
	public final void registerView(View view, final AdEventListener listener) {
		// An empty list is created here and passed with the root view to both a overloads.
		ArrayList<View> views = new ArrayList<View>();
		this.nativeAd.a(views, view);
		this.nativeAd.a(view, views);
		this.nativeAd.c = new com.facebook.ads.h() {
			@Override
			public void a(a_2 ad) {
				SdkLog.log("NativeAd#facebook showing: " + ad.toString());
			}
		};
		this.nativeAd.b = new d() {
			@Override
			public void a(a_2 ad) {
				SdkLog.log("NativeAd#facebook loaded: " + ad);
			}

			@Override
			public void a(c error) {
				SdkLog.log("NativeAd#facebook error: " + error.g);
			}

			@Override
			public void a() {
				// A null listener is allowed, and the click is then only swallowed.
				if (listener != null) {
					listener.onAdClicked(FacebookNativeAd.this);
				}
			}
		};
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getIconUrl() {
		return null;
	}

	@Override
	public final String getAdvertiser() {
		return null;
	}

	@Override
	public final String getStore() {
		return null;
	}

	@Override
	public final String getAppId() {
		return this.appId;
	}

	@Override
	public final String getPlacementId() {
		return this.placementId;
	}

	@Override
	public final String getTitle() {
		// Each text getter repeats this guard, so callers see null rather than reading d before
		// b() holds.
		return this.nativeAd.b() ? this.nativeAd.a : null;
	}

	@Override
	public final String getSubtitle() {
		return this.nativeAd.b() ? this.nativeAd.d.m() : null;
	}

	@Override
	public final String getBody() {
		return this.nativeAd.b() ? this.nativeAd.d.n() : null;
	}

	@Override
	public final String getCallToAction() {
		return this.nativeAd.b() ? this.nativeAd.d.o() : null;
	}

	@Override
	public final String getSocialContext() {
		return this.nativeAd.b() ? this.nativeAd.d.p() : null;
	}

	@Override
	public final void loadIcon(ImageView imageView) {
		// Unlike loadImage, the icon path passes c() without first checking b().
		l.a(this.nativeAd.c(), imageView);
	}

	@Override
	public final void loadImage(ImageView imageView) {
		l.a(this.nativeAd.b() ? this.nativeAd.d.k() : null, imageView);
	}

}
