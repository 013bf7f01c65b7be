/*
 * Static entry points that prepare every cached ad source and build or remove native banner views.
 * initialize walks the three pools of the AdsManager singleton: banners in lists keyed by string,
 * full-screen ads in nested maps, and native sources in lists. The createNativeBanner overloads
 * delegate to AdsManager and wrap the client listeners in adapters, so each clicked NativeAd
 * reaches the client as a new ClientNativeAd. removeNativeBanner looks up a banner in the current
 * activity's decor view by its tag.
 */
package com.android.client.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.client.ClientNativeAd;
import com.core.ads.AdsManager;
import com.core.ads.BannerAd;
import com.core.ads.FullAd;
import com.core.ads.NativeAd;
import com.core.ads.NativeAdSource;
import com.core.ads.view.AdPagerView;
import com.core.common.SdkEnv;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeBannerManager {

	public static void initialize(final Activity activity) {
		AdsManager manager = AdsManager.manager();
		for (String key : manager.bannerPool.cache.keySet()) {
			for (BannerAd item : manager.bannerPool.cache.get(key)) {
				// Banner and full-screen ads get the application context, not the activity.
				item.initialize(activity.getApplicationContext());
			}
		}
		for (HashMap<String, FullAd> map : manager.fullPool.indexed.values()) {
			for (FullAd item : map.values()) {
				item.initialize(activity.getApplicationContext());
			}
		}
		for (ArrayList<NativeAdSource> list : manager.providerPool.nativeGroup.values()) {
			for (NativeAdSource item : list) {
				// Native sources get the Activity itself, unlike the two pools above.
				item.initialize(activity);
			}
		}
	}

	public static View createNativeBanner(String group, int maxWidth, int maxHeight, final ClientNativeAd.NativeAdClickListener clickListener) {
		return AdsManager.manager().createNativeBanner(group, maxWidth, maxHeight, new NativeAd.AdEventListener() {
			@Override
			public final void onAdClicked(NativeAd ad) {
				// A null click listener is allowed, and the click is then dropped.
				if (clickListener != null) {
					clickListener.onNativeAdClicked(new ClientNativeAd(ad));
				}
			}
		});
	}

	/**
	 * Adds a style and a scroll listener that receives the pager's offsets unchanged, so an offset
	 * of 0.5f reaches onNativeAdScrolled as 0.5f.
	 */
	public static View createNativeBanner(String group, int maxWidth, int maxHeight, int style,
			final ClientNativeAd.NativeAdClickListener clickListener,
			final ClientNativeAd.NativeAdScrollListener scrollListener) {
		return AdsManager.manager().createNativeBanner(group, maxWidth, maxHeight, style, new NativeAd.AdEventListener() {
			@Override
			public final void onAdClicked(NativeAd ad) {
				if (clickListener != null) {
					clickListener.onNativeAdClicked(new ClientNativeAd(ad));
				}
			}
		}, new AdPagerView.HideListener() {
			@Override
			public void onOffset(float offset) {
				if (scrollListener != null) {
					scrollListener.onNativeAdScrolled(offset);
				}
			}
		});
	}

	public static void removeNativeBanner(String group) {
		// Without a current activity nothing is removed.
		if (SdkEnv.getActivity() != null) {
			// The decor view is cast to FrameLayout, and the tag is "native_banner_" plus the
			// group, so group "home" looks for "native_banner_home".
			FrameLayout activityView = (FrameLayout) SdkEnv.getActivity().getWindow().getDecorView();
			View adView = activityView.findViewWithTag("native_banner_" + group);
			if (adView != null) {
				activityView.removeView(adView);
			}
		}
	}
}
