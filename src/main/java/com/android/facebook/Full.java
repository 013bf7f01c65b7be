/*
 * Manages one interstitial of type i per placement and creates a fresh one after every show. load
 * stores the context, placement id and listener, and loadAd builds a new i with a j listener and
 * calls b() to start loading. The listener sends FULL_AD_LOADED on success and forwards close and
 * click to the RewardListener. show either displays a loaded ad or reports c.e and calls a(), then
 * always calls loadAd again. isLoaded reads the b flag and, when it is false, calls b() once more.
 */
package com.android.facebook;

import android.content.Context;

import com.core.RewardListener;
import com.core.ads.AdEvent;
import com.core.ads.FullAd;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.i;
import com.facebook.ads.j;

public class Full implements FullAd {
	String placementId;
	i interstitial;
	Context context;
	RewardListener listener;

	public void destroy() {
		if (this.interstitial != null) {
			this.interstitial.a();
			this.interstitial = null;
		}
	}

	@Override
	public void initialize(Context context) {

	}

	@Override
	public void load(Context context, String placementId, RewardListener listener) {
		// These fields must be set before loadAd, which reads them, and show's later reloads reuse
		// them.
		this.context = context;
		this.placementId = placementId;
		this.listener = listener;
		this.loadAd();
	}

	@Override
	public void show(String placement) {
		// Nothing is shown when no interstitial was ever created, for example after a short
		// placement id.
		i interstitial = this.interstitial;
		if (interstitial == null) {
			return;
		}
		// Show the ad if it is loaded, otherwise report an error to its listener and destroy it
		// before it is replaced
		if (!interstitial.b) {
			if (interstitial.d != null) {
				interstitial.d.a(c.e);
			}
			interstitial.a();
		} else {
			interstitial.a.c();
			// After display b is cleared, so this instance no longer counts as loaded.
			interstitial.c = true;
			interstitial.b = false;
		}
		// With a short placement id loadAd returns early, so the old interstitial is kept rather
		// than replaced.
		this.loadAd();
	}

	@Override
	public boolean isLoaded(String placement) {
		if (this.interstitial == null) {
			return false;
		}
		if (this.interstitial.b) {
			return true;
		}
		// Retries loading an unloaded ad; any exception is printed and the answer stays false.
		try {
			this.interstitial.b();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void loadAd() {
		// Ids of five characters or fewer never create an interstitial, so show and isLoaded see
		// null.
		if (this.placementId == null || this.placementId.length() <= 5) {
			return;
		}
		this.interstitial = new i(this.context, this.placementId);
		this.interstitial.d = new j() {
			@Override
			public void a(a_2 ad) {
				SdkLog.log("Full#facebook ok");
				AdEvent event = new AdEvent("facebook");
				SdkEnv.sendEvent(AdEvent.FULL_AD_LOADED, event);
			}

			@Override
			public void a(c error) {
				SdkLog.log("Full#facebook error: " + error.g);
			}

			@Override
			public void b(a_2 ad) {
				try {
					// Any failure in ad.a() is printed, so the close is still reported to the
					// listener.
					ad.a();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onFullAdClosed();
				}
			}

			@Override
			public void a() {
				if (listener != null) {
					listener.onFullAdClicked();
				}
			}
		};
		SdkLog.log("Full#facebook start...");
		this.interstitial.b();
	}

}
