// Plain stand-in for the ad service, written from the project's callers (facebook Banner).
package com.facebook.ads;

/**
 * Banner size in dp.
 */
public enum f {
	BANNER_320_50(320, 50);

	final int width;
	final int height;

	f(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
