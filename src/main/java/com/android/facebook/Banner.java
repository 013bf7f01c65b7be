/*
 * Wraps a view of type g as a BannerAd that reports a successful load to its BannerPool. load
 * rejects short placement ids, then creates a new g with f.BANNER_320_50 and attaches a listener
 * that sets loaded and notifies the pool, forwards clicks to the RewardListener, or clears loaded
 * on error. getView returns that view for display, and destroy calls a() on it and drops the
 * reference.
 */
package com.android.facebook;

import android.content.Context;
import android.view.View;

import com.core.RewardListener;
import com.core.ads.BannerAd;
import com.core.ads.BannerPool;
import com.core.common.SdkLog;
import com.facebook.ads.a_2;
import com.facebook.ads.f;
import com.facebook.ads.g;

public class Banner implements BannerAd {
	boolean loaded;
	g adView;

	public void pause() {
	}

	public void destroy(Context context) {
		if (this.adView != null) {
			this.adView.a();
			this.adView = null;
		}
	}

	@Override
	public void initialize(Context context) {
	}

	@Override
	public boolean isLoaded() {
		return this.loaded;
	}

	@Override
	public void load(Context context, String placementId, final BannerPool pool, final RewardListener rewardListener) {
		// "12345" is skipped and "123456" proceeds; a skipped call keeps any earlier view and
		// loaded value.
		if (placementId == null || placementId.length() <= 5) {
			return;
		}
		// Each load creates a new instance, so the b check below tests the new view rather than a
		// previous one.
		this.adView = new g(context, placementId, f.BANNER_320_50);
		this.adView.setAdListener(new com.facebook.ads.d() {
			@Override
			public void a(a_2 ad) {
				SdkLog.log("Banner#facebook ok");
				// loaded is set before the pool is told, so isLoaded already returns true during
				// onLoaded.
				loaded = true;
				pool.onLoaded(Banner.this);
			}

			@Override
			public void a() {
				if (rewardListener != null) {
					rewardListener.onBannerAdClicked();
				}
			}

			@Override
			public void a(com.facebook.ads.c error) {
				SdkLog.log("Banner#facebook error: " + error.g);
				// An error clears loaded but does not notify the pool.
				loaded = false;
			}
		});
		// First call starts loading; later calls reload through the existing controller
		if (!this.adView.b) {
			this.adView.a.b();
			this.adView.b = true;
		} else if (this.adView.a != null) {
			this.adView.a.f();
			this.adView.a.b();
		}
	}

	@Override
	public View getView() {
		return this.adView;
	}
}
