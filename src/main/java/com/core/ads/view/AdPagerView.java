/*
 * Wraps a ViewPager of ads, found by the tag "view_pager" in an inflated layout, and drives it by
 * mode. create inflates the layout, stores mode and the ad listener, then attaches an
 * AdPagerAdapter that reads both fields when it builds pages. In mode 1, attaching to a window
 * shows the first ad and schedules a smooth scroll back to the empty page 0. The page-change
 * listener reports how far page 0 is scrolled and cancels that pending scroll once the pager moves
 * past page 1.
 */
package com.core.ads.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.core.ads.AdViewBinder;
import com.core.ads.NativeAd;
import com.core.common.SdkEnv;

import java.util.ArrayList;

public final class AdPagerView extends FrameLayout {
	private ViewPager pager;
	int mode;
	private HideListener hideListener;
	NativeAd.AdEventListener adListener;
	
	/**
	 * Posted through SdkEnv by onAttachedToWindow, and removed on detach or once the pager passes
	 * page 1.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			pager.setCurrentItem(0, true);
		}
	};
	
	private AdPagerView(Context context) {
		super(context);
	}
	
	/**
	 * mode and adListener are set before setAdapter because the adapter reads them as soon as it
	 * counts and builds pages.
	 */
	public static AdPagerView create(Context context, AdViewBinder binder, int mode, int style, int layoutId, ArrayList<NativeAd> items, NativeAd.AdEventListener listener, HideListener hideListener) {
		AdPagerView adView = new AdPagerView(context);
		LayoutInflater.from(context).inflate(layoutId, adView, true);
		adView.mode = mode;
		adView.adListener = listener;
		
		adView.pager = (ViewPager) adView.findViewWithTag("view_pager");
		adView.pager.setClipToPadding(false);
		
		adView.pager.setAdapter(new AdPagerAdapter(adView, items, binder, style));
		
		adView.setHideListener(hideListener);
		
		return adView;
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		switch (mode) {
		case 1:
			// Show the first ad, then scroll back to the empty page after a delay
			pager.setCurrentItem(1);
			SdkEnv.remove(autoScrollTask);
			SdkEnv.postDelay(autoScrollTask, 5000);
			break;
		}
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		// Drops the pending scroll, the listener and child views, and releases the ads through the
		// adapter, so the pager stops holding ad views once detached.
		SdkEnv.remove(autoScrollTask);
		pager.setOnPageChangeListener(null);
		pager.setAdapter(null);
		pager.removeAllViews();
		removeAllViewsInLayout();
		
		super.onDetachedFromWindow();
	}

	public final void setHideListener(HideListener listener) {
		// A null listener is ignored, so any earlier hide listener and page-change listener stay
		// in place.
		if (listener != null) {
			hideListener = listener;
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int pos) {
				}
				
				@Override
				public void onPageScrolled(int pos, float offset, int offsetPixels) {
					// pos 0 means the pager sits between the placeholder and the first ad; offset
					// runs from 0, with the placeholder fully shown, toward 1 as the ad slides in,
					// so halfway gives 0.5.
					if (pos == 0) {
						hideListener.onOffset(offset);
					} else if (pos > 1) {
						SdkEnv.remove(autoScrollTask);
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}
	
	public static interface HideListener {
		public void onOffset(float percent);
	}
}
