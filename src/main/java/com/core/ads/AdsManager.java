/*
 * Keeps one process-wide set of ad pools built from SdkConfig on first access: banners and
 * interstitials are created and loaded per group, native sources per slot. createNativeBanner
 * draws ads from a group's sources into an AdPagerView that uses this manager as its AdViewBinder.
 * Weak maps remember which source gave each ad and each view, so createView and releaseView reach
 * that source.
 */
package com.core.ads;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.core.R;
import com.core.SdkConfig;
import com.core.ads.view.AdPagerView;
import com.core.common.SdkEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The ad pools of every group, filled from SdkConfig on first use, and the native banners made
 * from them. Each native ad's view is made and released by the source that gave the ad.
 */
public final class AdsManager implements AdViewBinder
{
    /**
     * Set once, under the class lock, by manager().
     */
    private static AdsManager instance;

    public final BannerPool bannerPool = new BannerPool();

    public final FullPool fullPool = new FullPool();

    public final ProviderPool providerPool = new ProviderPool();

    /**
     * Ad to the source that handed it out; weak keys drop an entry once the ad is not referenced
     * elsewhere.
     */
    private final Map<NativeAd, NativeAdSource> adSources = new WeakHashMap<NativeAd, NativeAdSource>();

    /**
     * Ads of groups with greenStyle set; createView passes membership on to the source.
     */
    private final Set<NativeAd> greenAds = Collections.newSetFromMap(new WeakHashMap<NativeAd, Boolean>());

    /**
     * View to the source that made it, for releaseView.
     */
    private final Map<View, NativeAdSource> viewSources = new WeakHashMap<View, NativeAdSource>();

    /**
     * synchronized so concurrent first calls make and fill one instance; the pools are not rebuilt
     * later, so the config must be loaded before the first call.
     */
    public static synchronized AdsManager manager() {
        if (instance == null) {
            instance = new AdsManager();
            instance.fill(SdkConfig.getInstance(), SdkEnv.context());
        }
        return instance;
    }

    /** Interstitials: group -> provider name -> ad */
    public static final class FullPool
    {
        public final HashMap<String, HashMap<String, FullAd>> indexed = new HashMap<String, HashMap<String, FullAd>>();
    }

    /** Native ad sources: group -> sources */
    public static final class ProviderPool
    {
        public final HashMap<String, ArrayList<NativeAdSource>> nativeGroup = new HashMap<String, ArrayList<NativeAdSource>>();
    }

    /** Creates com.android.<provider>.<kind>; null for a provider without one. */
    private static <T> T create(String provider, String kind, Class<T> type) {
        // Example: provider "demo" and kind "Native" load com.android.demo.Native. A missing
        // class, a wrong type or no public no-arg constructor each print the error and give null.
        try {
            return Class.forName(String.format("com.android.%s.%s", provider, kind)).asSubclass(type).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A provider that cannot be created is skipped, so a group may end with fewer entries or an
     * empty list.
     */
    private void fill(SdkConfig config, Context context) {
        for (Map.Entry<String, ArrayList<Pair<String, String>>> group : config.banners.entrySet()) {
            ArrayList<BannerAd> banners = new ArrayList<BannerAd>();
            for (Pair<String, String> item : group.getValue()) {
                BannerAd banner = create(item.first, "Banner", BannerAd.class);
                if (banner != null) {
                    banner.load(context, item.second, bannerPool, null);
                    banners.add(banner);
                }
            }
            bannerPool.cache.put(group.getKey(), banners);
        }
        for (Map.Entry<String, ArrayList<Pair<String, String>>> group : config.fullScreens.entrySet()) {
            HashMap<String, FullAd> fulls = new HashMap<String, FullAd>();
            for (Pair<String, String> item : group.getValue()) {
                FullAd full = create(item.first, "Full", FullAd.class);
                if (full != null) {
                    full.load(context, item.second, null);
                    // Keyed by provider name, so two entries of one provider in a group both load
                    // but only the later stays in the map.
                    fulls.put(item.first, full);
                }
            }
            fullPool.indexed.put(group.getKey(), fulls);
        }
        for (Map.Entry<String, SdkConfig.AdGroup> group : config.nativeAds.entrySet()) {
            ArrayList<NativeAdSource> sources = new ArrayList<NativeAdSource>();
            for (SdkConfig.AdGroup.AdSlot slot : group.getValue().slots) {
                NativeAdSource source = create(slot.key, "Native", NativeAdSource.class);
                if (source != null) {
                    // The slot's key picks the class; the app id goes as text and slotId as the
                    // placement.
                    source.load(context, String.valueOf(config.appId), slot.slotId, slot);
                    sources.add(source);
                }
            }
            providerPool.nativeGroup.put(group.getKey(), sources);
        }
    }

    public View createNativeBanner(String group, int maxWidth, int maxHeight, NativeAd.AdEventListener listener) {
        // Uses the default native_ad layout and no hide listener.
        return createNativeBanner(group, maxWidth, maxHeight, R.layout.native_ad, listener, null);
    }

    /**
     * A pager of up to the group's maxCount ads, each shown in the layout style; null for a group
     * without sources.
     */
    public View createNativeBanner(String group, int maxWidth, int maxHeight, int style, NativeAd.AdEventListener listener, AdPagerView.HideListener hideListener) {
        SdkConfig.AdGroup adGroup = SdkConfig.getInstance().nativeAds.get(group);
        ArrayList<NativeAdSource> sources = providerPool.nativeGroup.get(group);
        // Returns null unless the group is both in the current config and in the pool filled at
        // startup.
        if (adGroup == null || sources == null) {
            return null;
        }
        ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
        for (NativeAdSource source : sources) {
            // Reset first so every banner starts from each source's first ad.
            source.resetIndex();
            // Sources are drained in order until maxCount; with maxCount 3, a first source of 2
            // ads and a second of 5, both ads of the first and one of the second are taken.
            while (ads.size() < adGroup.maxCount && source.hasMoreAds()) {
                NativeAd ad = source.nextAd();
                ads.add(ad);
                // Recorded so createView can route the ad back to its source.
                adSources.put(ad, source);
                if (adGroup.greenStyle) {
                    greenAds.add(ad);
                }
            }
        }
        AdPagerView view = AdPagerView.create(SdkEnv.context(), this, adGroup.hide, style, R.layout.ad_pager, ads, listener, hideListener);
        view.setLayoutParams(new ViewGroup.LayoutParams(maxWidth, maxHeight));
        // Example: group "home" gives the tag "native_banner_home".
        view.setTag("native_banner_" + group);
        return view;
    }

    @Override
    public View createView(NativeAd ad, int style, NativeAd.AdEventListener listener) {
        // The ad must be one handed out by createNativeBanner and still held, or no source is
        // found.
        NativeAdSource source = adSources.get(ad);
        View view = source.createView(style, greenAds.contains(ad), ad, listener);
        viewSources.put(view, source);
        return view;
    }

    @Override
    public void releaseView(View view) {
        // Removing the entry means a view released twice reaches its source once; unknown views
        // are ignored.
        NativeAdSource source = viewSources.remove(view);
        if (source != null) {
            source.releaseView(view);
        }
    }
}
