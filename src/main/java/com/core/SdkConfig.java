/*
 * Holds the single process-wide configuration parsed from cached or server JSON: versions,
 * tracking, payment and SNS settings, promoted apps, ad groups and domains. load reads the cached
 * copy once per process and falls back to a secure copy; apply then fills the fields.
 * ConfigSyncRequest calls apply again with fresh server data. The slot map is filled separately
 * through addSlot as ServerSync finds each app asset cached, and read back with getSlots and
 * getSlotCount.
 */
package com.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import com.core.common.SdkCache;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SdkConfig
{
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * API version of the applied config; apply defaults it to 4, and ConfigSyncRequest accepts a
     * server response only when its v_api equals this value.
     */
    public int apiVersion;

    /** Pub version */
    public int pubVersion;

    public int appId;

    /** 统计配置信息 */
    public TrackConfig track;

    /** SNS 配置 */
    public SnsConfig sns;

    /** 第三方支付通道配置 */
    public PaymentConfig payment;

    /** 满足条件的应用集合（类型 -> appId 集合) */
    public SparseArray<ArrayList<Integer>> slotsByType = new SparseArray<ArrayList<Integer>>();

    /**
     * Ids from the "more" list that also have an entry in apps, in listed order; ServerSync looks
     * each one up in apps.
     */
    public ArrayList<Integer> moreApps = new ArrayList<Integer>();

    /**
     * Ad group name mapped to ordered (provider, id) pairs from the "banner" section; videos and
     * fullScreens hold the "video" and "full" sections the same way.
     */
    public ConcurrentHashMap<String, ArrayList<Pair<String, String>>> banners = new ConcurrentHashMap<String, ArrayList<Pair<String, String>>>();

    public ConcurrentHashMap<String, ArrayList<Pair<String, String>>> videos = new ConcurrentHashMap<String, ArrayList<Pair<String, String>>>();

    public ConcurrentHashMap<String, ArrayList<Pair<String, String>>> fullScreens = new ConcurrentHashMap<String, ArrayList<Pair<String, String>>>();

    /**
     * Native ad settings by group name, from the "native" section.
     */
    public ConcurrentHashMap<String, AdGroup> nativeAds = new ConcurrentHashMap<String, AdGroup>();

    public String share;

    /** 自定义用户信息 */
    public String uid;

    /**
     * Ad position name to its string value from ads.adpos; cleared and refilled only when a config
     * has an ads object.
     */
    public HashMap<String, String> adPositions = new HashMap<String, String>();

    /**
     * Domains in the reverse of their order in the "domain" string; ServerSync uses the first
     * entry when no saved URL applies.
     */
    public ArrayList<String> domains = new ArrayList<String>();

    /**
     * JSON text of the "data" object. It is kept from the previous apply when a new config lacks
     * one, and getData returns "{}" while it is null.
     */
    public String data;

    /**
     * Parsed config from load, or null when neither the cached nor the secure copy could be
     * parsed.
     */
    public JSONObject json;

    /**
     * Promoted apps keyed by the integer form of their JSON key, holding only apps whose package
     * is not installed.
     */
    public SparseArray<AppItem> apps = new SparseArray<AppItem>();

    /**
     * Cache name built in load as the md5 of package name plus version code. Being set also marks
     * that load has run, and ConfigSyncRequest writes accepted server JSON under it.
     */
    String cacheKey;

    public final String getData() {
        return data == null ? "{}" : data;
    }

    /** 原生广告配置 */
    public final static class AdGroup
    {
        /** 最大数量 */
        public int maxCount;

        /**
         * Filled in the key order of the group object, one slot per object-valued entry.
         */
        public ArrayList<AdSlot> slots = new ArrayList<AdSlot>();

        public String order;

        public boolean greenStyle;

        public int hide;

        public final static class AdSlot
        {
            public String key;

            public String id;

            public int count;

            public int width;

            public int height;

            public String slotId;

            public AdSlot(String key) {
                this.key = key;
            }
        }
    }

    /** APP数据 */
    public final static class AppItem
    {
        public String name, summary, packageName;

        public String icon, banner, cover;

        public String desc;

        public String url, action;

        public int appId;

        public final String getTarget() {
            // A URL counts only if its trimmed length exceeds 5, e.g. "" or "abc" fall back to
            // packageName while any longer link is returned.
            boolean useUrl = url != null && url.trim().length() > 5;
            return useUrl ? url : packageName;
        }

        public final boolean isNotInstalled(PackageManager pm) {
            boolean notInstalled = false;
            try {
                // getPackageInfo throws for a package that is not installed, which sets the result
                // to true; any other exception is treated the same way.
                pm.getPackageInfo(packageName, 0);
            } catch (Exception e) {
                notInstalled = true;
            }
            return notInstalled;
        }
    }

    final void apply(Context context, JSONObject json) {
        if (json == null) {
            return;
        }

        apiVersion = json.optInt("v_api", 4);
        pubVersion = json.optInt("v_pub", 1);

        appId = json.optInt("appid", 0);
        share = json.optString("share");
        // optString gives "" for a missing share, while uid falls back to "0".
        uid = json.optString("uid", "0");
        // Track and payment settings are rebuilt on each apply, so a missing section gives empty
        // fields rather than keeping the old ones.
        track = new TrackConfig(json.optJSONObject("track"));
        payment = new PaymentConfig(json.optJSONObject("payment"));

        JSONObject dataJson = json.optJSONObject("data");
        // data is replaced only when the new config carries a data object.
        if (dataJson != null) {
            data = dataJson.toString();
        }

        // 解析域名信息
        String domainStr = json.optString("domain");
        domains.clear();
        if (domainStr != null && domainStr.length() > 0) {
            String[] dms = domainStr.split(",");

            // The backward loop reverses the order and trims each entry, e.g. "a.com, b.com"
            // becomes [b.com, a.com].
            for (int i = dms.length - 1; i >= 0; --i) {
                domains.add(dms[i].trim());
            }
        }

        // 解析应用列表
        apps.clear();
        JSONObject appsJson = json.optJSONObject("apps");

        if (appsJson != null) {
            Iterator<String> iter = appsJson.keys();
            PackageManager pm = context.getPackageManager();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    AppItem item = new AppItem();
                    JSONObject appJson = appsJson.getJSONObject(key);

                    item.name = appJson.optString("name");
                    item.summary = appJson.optString("summary");
                    item.packageName = appJson.optString("package");

                    item.icon = appJson.optString("icon");
                    item.banner = appJson.optString("banner");
                    item.cover = appJson.optString("cover");
                    item.desc = appJson.optString("desc");
                    item.url = appJson.optString("url");
                    item.action = appJson.optString("action");
                    item.appId = appJson.optInt("appid");

                    // 没有安装才加入内部应用列表
                    if (item.isNotInstalled(pm)) {
                        // Keys must be integers. A non-numeric key or a non-object value throws,
                        // and the catch below skips just that entry.
                        apps.put(Integer.parseInt(key), item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 更多应用组合
        String more = json.optString("more");
        moreApps.clear();
        // optString returns "" when "more" is absent. "".split(",") yields one empty piece whose
        // parse fails and is ignored, so moreApps ends empty.
        if (more != null) {
            String[] slots = more.split(",");
            for (String slot : slots) {
                try {
                    String s = slot.trim();
                    int si = Integer.parseInt(s);
                    // Ids of installed or unparsed apps are dropped here, which keeps each
                    // moreApps id resolvable in apps.
                    if (apps.get(si) != null) {
                        moreApps.add(si);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        JSONObject ads = json.optJSONObject("ads");

        // Without an ads object the ad maps keep their previous contents; with one, each map is
        // cleared before it is refilled.
        if (ads != null) {
            JSONObject adpos = ads.optJSONObject("adpos");
            adPositions.clear();

            SdkLog.log("Config#obj " + adpos);
            if (adpos != null) {
                Iterator<String> adi = adpos.keys();
                while (adi.hasNext()) {
                    String key = adi.next();
                    SdkLog.log("Config#adpos " + key);
                    adPositions.put(key, adpos.optString(key));
                }
            }

            parseNativeAds(ads.optJSONObject("native"));
            parseAdGroups(ads.optJSONObject("banner"), banners);
            parseAdGroups(ads.optJSONObject("full"), fullScreens);
            parseAdGroups(ads.optJSONObject("video"), videos);
        }

        // sns keeps its previous value when the key is absent.
        if (json.has("sns")) {
            sns = new SnsConfig(json.optJSONObject("sns"));
        }
    }

    /**
     * Each object-valued entry of the native section becomes an AdGroup. Settings such as
     * max_count and the slot objects share one object, and optJSONObject returns null for the
     * non-object settings, so only objects become slots.
     */
    private void parseNativeAds(JSONObject group) {
        nativeAds.clear();
        if (group != null) {
            Iterator<String> iter = group.keys();
            while (iter.hasNext()) {
                String appAdsName = iter.next();
                JSONObject o = group.optJSONObject(appAdsName);

                if (o != null) {
                    Iterator<String> slots = o.keys();
                    AdGroup adGroup = new AdGroup();
                    // max_count defaults to 1, and greenStyle is true only when green_style is
                    // exactly 1.
                    adGroup.maxCount = o.optInt("max_count", 1);
                    adGroup.greenStyle = o.optInt("green_style", 0) == 1;

                    adGroup.order = o.optString("order");
                    adGroup.hide = o.optInt("hide");

                    while (slots.hasNext()) {
                        String key = slots.next();
                        JSONObject appAd = o.optJSONObject(key);

                        if (appAd != null) {
                            AdGroup.AdSlot slot = new AdGroup.AdSlot(key);
                            slot.id = appAd.optString("id");
                            slot.count = appAd.optInt("count");
                            slot.width = appAd.optInt("width");
                            slot.height = appAd.optInt("height");
                            slot.slotId = appAd.optString("slotid");

                            adGroup.slots.add(slot);
                        }
                    }

                    nativeAds.put(appAdsName, adGroup);
                }
            }
        }
    }

    /**
     * Rebuilds dest from entries that map provider names to ids, e.g. {"home":{"p1":"x","p2":"y"}}
     * gives home -> [(p1,x),(p2,y)] in the object's key order.
     */
    private static void parseAdGroups(JSONObject groups, ConcurrentHashMap<String, ArrayList<Pair<String, String>>> dest) {
        dest.clear();
        if (groups != null) {
            Iterator<String> si = groups.keys();

            while (si.hasNext()) {
                String key = si.next();
                JSONObject value = groups.optJSONObject(key);
                Iterator<String> providers = value.keys();
                ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

                while (providers.hasNext()) {
                    String provider = providers.next();
                    String id = value.optString(provider);
                    list.add(new Pair<String, String>(provider, id));
                }

                dest.put(key, list);
            }
        }
    }

    public final static class TrackConfig
    {
        public String api;

        public String trackId;

        public TrackConfig(JSONObject json) {
            if (json != null) {
                this.api = json.optString("api");
                this.trackId = json.optString("id");
            }
        }
    }

    public final static class PaymentConfig
    {
        public String key;

        public String channel;

        public HashMap<String, PaymentItem> fees = new HashMap<String, PaymentItem>(6);

        public PaymentConfig(JSONObject json) {
            try {
                // The first key is the channel. In its object, object entries are fee codes and
                // string entries such as "key" are skipped; a null or empty payment object throws
                // here and leaves channel, key and fees unset or empty.
                channel = json.keys().next();

                JSONObject channelJson = json.optJSONObject(channel);
                key = channelJson.optString("key");

                Iterator<String> iter = channelJson.keys();
                while (iter.hasNext()) {
                    String code = iter.next();

                    JSONObject info = channelJson.optJSONObject(code);

                    if (info != null) {
                        PaymentItem item = new PaymentItem();

                        item.feeName = info.optString("feename");
                        // repeatable is true only for repeat exactly 1.
                        item.repeatable = info.optInt("repeat") == 1;
                        fees.put(code, item);
                        SdkLog.log("Payment#fee " + code + " feename " + item.feeName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final static class PaymentItem
        {
            public String feeName;

            public boolean repeatable;
        }
    }

    /** 按类型记录应用 */
    public final synchronized void addSlot(int slotType, int appId) {
        // Synchronized because download callbacks on executor threads and prefetchAssets can add
        // concurrently; a list is created per type on first use, and duplicates are not filtered.
        ArrayList<Integer> slots = slotsByType.get(slotType);
        if (slots == null) {
            slots = new ArrayList<Integer>();
            slotsByType.put(slotType, slots);
        }
        slots.add(appId);
    }


    /**
     * Returns the live list, or null for a type with no assets yet.
     */
    public final ArrayList<Integer> getSlots(int slotType) {
        return slotsByType.get(slotType);
    }

    public final int getSlotCount(int slotType) {
        ArrayList<Integer> slots = slotsByType.get(slotType);
        return slots == null ? 0 : slots.size();
    }


    public final void load(Context context) {
        // The body runs once per process, since cacheKey is set at the start and later calls see
        // it.
        if (cacheKey == null) {
            cacheKey = SdkEnv.md5("config_" + SdkEnv.env().packageName + SdkEnv.env().versionCode);
            SdkLog.log("config file: " + cacheKey);
            String configStr = SdkCache.cache().has(cacheKey, false) ? SdkCache.cache()
                    .readText(cacheKey, false, false) : null;
            try {
                // With nothing cached configStr is null, constructing the JSONObject throws, and
                // control moves to the secure-copy fallback.
                this.json = new JSONObject(configStr);
                SdkLog.log("Config#read from cache success");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    configStr = SdkCache.cache().readSecureText(cacheKey, true, false);
                    // Copies the fallback text into the plain cache, so the next launch succeeds
                    // on the first path.
                    SdkCache.cache().cache(cacheKey, configStr.getBytes(), false);
                    this.json = new JSONObject(configStr);
                    SdkLog.log("Config#read from asset success");
                } catch (Exception e2) {
                    e2.printStackTrace();
                    // If both reads fail, apply returns at once on the null json and the fields
                    // keep their defaults.
                    this.json = null;
                }
            }
            apply(context, json);
        }
    }

    /** SNS 配置 */
    public final static class SnsConfig
    {
        public String api;

        public String likeUrl;

        public String leaderBoardUrl;

        public String invitePreviewUrl;

        public String inviteUrl;

        public SnsConfig(JSONObject json) {
            api = json.optString("api");
            inviteUrl = json.optString("invite_url");
            invitePreviewUrl = json.optString("invite_preview_url");
            likeUrl = json.optString("like_url");
            leaderBoardUrl = json.optString("leader_board_url");
        }
    }
}
