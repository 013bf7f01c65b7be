package com.core.ads;

/**
 * Payload of the ad events sent on the SDK's event bus.
 */
public final class AdEvent
{
    /** A more-apps asset (cover, banner or icon) is in the cache */
    public static final int ASSET_READY = 1;

    /** An interstitial finished loading */
    public static final int FULL_AD_LOADED = 2;

    public String provider;

    /** Asset type: 1 cover, 2 banner, 3 icon */
    public int type;

    public int id;

    /**
     * Used for FULL_AD_LOADED: only provider is set.
     */
    public AdEvent(String provider) {
        this.provider = provider;
    }

    /**
     * Used for ASSET_READY: type and id are set, and provider stays null.
     */
    public AdEvent(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
