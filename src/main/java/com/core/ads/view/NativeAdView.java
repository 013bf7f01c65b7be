/*
 * Builds one native ad view by inflating a layout into a full-size FrameLayout and filling
 * whichever tagged image and text views the layout contains from the ad. A tag that is missing
 * from the layout is skipped. The ad is then registered with the view and kept, so release can
 * hand it back once.
 */
package com.core.ads.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.ads.NativeAd;

public final class NativeAdView extends FrameLayout {
	NativeAd ad;
	
	private NativeAdView(Context context) {
		super(context);
	}
	
	public static NativeAdView create(Context context, int layoutId, boolean rightText, NativeAd item, NativeAd.AdEventListener listener) {
		NativeAdView adView = new NativeAdView(context);
		adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LayoutInflater.from(context).inflate(layoutId, adView, true);
		
		ImageView imageView = (ImageView) adView.findViewWithTag("ad_image");
		if (imageView != null)
			item.loadImage(imageView);
		
		imageView = (ImageView) adView.findViewWithTag("ad_icon");
		if (imageView != null)
			item.loadIcon(imageView);
		
		TextView textView = (TextView) adView.findViewWithTag("ad_title");
		if (textView != null)
			textView.setText(item.getTitle());
		
		textView = (TextView) adView.findViewWithTag("ad_subtitle");
		if (textView != null)
			textView.setText(item.getSubtitle());
		
		textView = (TextView) adView.findViewWithTag("ad_desc");
		if (textView != null)
			textView.setText(item.getBody());
		
		View actionView = adView.findViewWithTag("ad_action");
		
		// When both action views exist, rightText picks which one shows the call-to-action; the
		// other is made INVISIBLE, so it still keeps its layout space.
		View actionGreen = adView.findViewWithTag("ac_action_green");
		if (actionGreen != null) {
			if (rightText) {
				if (actionView != null)
					actionView.setVisibility(View.INVISIBLE);
				if (actionGreen instanceof TextView) {
					actionGreen.setVisibility(View.VISIBLE);
					((TextView) actionGreen).setText(item.getCallToAction());
				}
			} else {
				actionGreen.setVisibility(View.INVISIBLE);
				if (actionView instanceof TextView) {
					actionView.setVisibility(View.VISIBLE);
					((TextView) actionView).setText(item.getCallToAction());
				}
			}
		} else {
			// Without the green view, only a TextView tagged "ad_action" gets the call-to-action.
			if (actionView != null && actionView instanceof TextView) {
				actionView.setVisibility(View.VISIBLE);
				((TextView) actionView).setText(item.getCallToAction());
			}
		}
		item.registerView(adView, listener);
		adView.ad = item;
		return adView;
	}

	/**
	 * The field is cleared after releasing, so calling this again does nothing.
	 */
	public final void release() {
		if (ad != null) {
			ad.release();
			ad = null;
		}
	}
}
