// Plain stand-in for the ad service, written from the project's callers (FacebookNativeAd).
package com.facebook.ads;

import com.facebook.ads.l.b;

import java.util.EnumSet;

/**
 * Texts and image addresses of the native ad at a position of a placement's batch, made from the
 * two: k() cover image, m() subtitle, n() body, o() call to action, p() social context. Images
 * not named in the flags are not fetched (null).
 */
public class NativeData {
	final String placementId;
	final int index;
	final EnumSet<b> flags;

	NativeData(String placementId, int index, EnumSet<b> flags) {
		this.placementId = placementId;
		this.index = index;
		this.flags = flags;
	}

	String text(String part) {
		return part + " " + (index + 1) + " of " + placementId;
	}

	String url(b image) {
		return flags.contains(image) ? "https://ads.example/" + placementId + "/" + index + "/" + image.name().toLowerCase() : null;
	}

	String icon() {
		return url(b.ICON);
	}

	public String k() {
		return url(b.IMAGE);
	}

	public String m() {
		return text("Subtitle");
	}

	public String n() {
		return text("Body");
	}

	public String o() {
		return text("Install");
	}

	public String p() {
		return text("Liked by friends of");
	}
}
