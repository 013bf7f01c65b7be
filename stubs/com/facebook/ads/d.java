// Plain stand-in for the ad service, written from the project's callers (facebook Banner, FacebookNativeAd).
package com.facebook.ads;

/**
 * Ad events: a(ad) loaded, a(error) failed, a() clicked.
 */
public interface d {
	void a(a_2 ad);

	void a(c error);

	void a();
}
