package com.core.ads.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.core.ads.AdViewBinder;
import com.core.ads.NativeAd;

import java.util.ArrayList;

/**
 * Builds one page per ad, plus a leading empty page when the pager mode is not 0.
 */
final class AdPagerAdapter extends PagerAdapter {
	final AdPagerView pagerView;
	
	final ArrayList<NativeAd> ads;
	final AdViewBinder binder;
	final int style;
	
	AdPagerAdapter(AdPagerView pagerView, ArrayList<NativeAd> ads, AdViewBinder binder, int style) {
		this.pagerView = pagerView;
		this.ads = ads;
		this.binder = binder;
		this.style = style;
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return (view == obj);
	}

	@Override
	public final int getCount() {
		// For example, 3 ads give 3 pages in mode 0 and 4 pages otherwise.
		return (pagerView.mode == 0) ? ads.size() : (ads.size() + 1);
	}

	@Override
	public final Object instantiateItem(ViewGroup parent, int pos) {
		View child;
		switch (pagerView.mode) {
		case 1:
		case 2:
			// These modes start with an empty placeholder page
			if (pos == 0)
				child = new View(parent.getContext());
			else {
				// Page positions are shifted by one because of the placeholder page, so page 1
				// shows ads[0].
				child = binder.createView(ads.get(pos - 1), style, pagerView.adListener);
				parent.addView(child);
			}
			break;
		default:
			child = binder.createView(ads.get(pos), style, pagerView.adListener);
			parent.addView(child);
		}
		return child;
	}

	/**
	 * In mode 0 every page is an ad made by the binder and is released. In modes 1 and 2 page 0 is
	 * the empty placeholder that the binder never made, so only the pages after it are released.
	 */
	@Override
	public final void destroyItem(ViewGroup parent, int pos, Object obj) {
		View child = (View) obj;
		if (pagerView.mode == 0) {
			binder.releaseView(child);
		} else if (pos != 0) {
			binder.releaseView(child);
		}
		parent.removeView(child);
	}
}
