/*
 * Minimal NativeAd that holds only a title and a body string; every other getter returns null, and
 * the view, icon, image and release methods do nothing.
 */
package com.android.admob;

import android.view.View;
import android.widget.ImageView;

import com.core.ads.NativeAd;

public final class NativeAdItem implements NativeAd {
    String title;
    String body;

    /**
     * Native constructs it with the placement id as title and the app id as body, so getTitle and
     * getBody return those ids.
     */
    public NativeAdItem(String title, String body) {
        this.title = title;
        this.body = body;
    }

    /**
     * No view is registered and impressionListener is never called here; Native forwards
     * impressions from its AdView listener instead.
     */
    @Override
    public final void registerView(View target, AdEventListener impressionListener) {

    }

    @Override
    public final void loadIcon(ImageView imageView) {
    }

    @Override
    public final void loadImage(ImageView imageView) {

    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getBody() {
        return this.body;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getIconUrl() {
        return null;
    }

    @Override
    public final String getCallToAction() {
        return null;
    }

    @Override
    public final String getAdvertiser() {
        return null;
    }

    @Override
    public final String getStore() {
        return null;
    }

    @Override
    public final String getAppId() {
        return null;
    }

    @Override
    public final String getPlacementId() {
        return null;
    }

    @Override
    public final String getSocialContext() {
        return null;
    }

    @Override
    public final void release() {
    }
}
