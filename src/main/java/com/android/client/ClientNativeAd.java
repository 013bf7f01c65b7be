package com.android.client;

import com.core.ads.NativeAd;

/**
 * A native ad as the game sees it.
 */
public class ClientNativeAd {
	/**
	 * The SDK-side ad; it is visible only inside this package.
	 */
	final NativeAd ad;

	public ClientNativeAd(NativeAd ad) {
		this.ad = ad;
	}

	public interface NativeAdClickListener {
		void onNativeAdClicked(ClientNativeAd ad);
	}

	public interface NativeAdScrollListener {
		void onNativeAdScrolled(float offset);
	}
}
