/*
 * Drives the background refresh of configuration and promoted-app assets. start runs once,
 * creating a three-thread executor and a thread that registers already-cached assets. That thread
 * then queues a ConfigSyncRequest against the last working URL or the first configured domain.
 * When that request ends, ConfigSyncRequest calls prefetchAssets(true), which fetches missing
 * cover, icon and banner images through download. Each cached asset is added to SdkConfig's slots
 * and announced with an ASSET_READY event.
 */
package com.core;

import android.util.SparseArray;

import com.core.ads.AdEvent;
import com.core.async.AsyncExecutor;
import com.core.common.SdkCache;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.core.network.Request;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Server data and resource syncing
 */
public final class ServerSync
{
    private static final ServerSync instance = new ServerSync();

    public static ServerSync getInstance() {
        return instance;
    }

    /**
     * Created by start and shared with ConfigSyncRequest, which queues its retry here.
     */
    AsyncExecutor executor;

    /**
     * Receives the config data when a sync ends; set only by the first start call.
     */
    RewardListener listener;

    private void download(final String url, final int type, final int id) {
        SdkLog.log("Server#start download " + url);
        executor.execute(new Request(url) {

            @Override
            @SneakyThrows
            public void onSuccess(HttpURLConnection conn) {
                SdkLog.log("Server#success: " + url);
                // The body is cached under its URL, the same key prefetchAssets checks, so a later
                // run finds it and skips the download.
                boolean cached = SdkCache.cache().cacheInputStream(url, conn.getInputStream(), true);
                if (cached) {
                    SdkLog.log("Server#success: now send event....");
                    SdkConfig.getInstance().addSlot(type, id);
                    SdkEnv.sendEvent(AdEvent.ASSET_READY, new AdEvent(type, id));
                } else {
                    SdkLog.log("Server#fails: cache fails " + url);
                }
            }
        });
    }

    public final void start(RewardListener listener) {
        // A non-null executor means sync already started; later calls, even with another listener,
        // do nothing.
        if (executor == null) {
            executor = new AsyncExecutor(3);
            this.listener = listener;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServerSync me = ServerSync.this;
                    SdkLog.log("Server#sync now...");
                    // Passing false only registers images already in the cache, using the config
                    // that load applied.
                    me.prefetchAssets(false);
                    ArrayList<String> domains = SdkConfig.getInstance().domains;

                    String s = SdkCache.cache().has("_s_d_d_k_", false) ? SdkCache.cache().readText("_s_d_d_k_", false, false) : null;
                    // 默认使用第一个域名
                    String domain = null;
                    if (s != null && s.contains("http://")) {
                        domain = s;
                    } else if (domains.size() > 0) {
                        domain = domains.get(0);
                    }

                    // 尝试配置的域名列表
                    me.executor.execute(new ConfigSyncRequest(me, domain, domains).setTimeOut(10 * 1000));
                }
            }).start();
        }

    }

    public final void prefetchAssets(boolean now) {
        SdkConfig conf = SdkConfig.getInstance();
        SdkCache cache = SdkCache.cache();
        SparseArray<SdkConfig.AppItem> apps = conf.apps;

        ArrayList<Integer> moreApps = conf.moreApps;
        // Slot lists are rebuilt from scratch on each call, so an app removed from moreApps loses
        // its slots.
        conf.slotsByType.clear();
        SdkLog.log("more size " + moreApps.size());
        SdkLog.log("apps size " + apps.size());
        // 资源类型：1 封面，3 图标，2 横幅
        for (int i = 0; i < moreApps.size(); i++) {
            // moreApps holds only ids present in apps, so this lookup finds an app; asset type
            // codes are 1 cover, 3 icon and 2 banner.
            SdkConfig.AppItem app = apps.get(moreApps.get(i));
            if (!cache.has(app.cover, true)) {
                // With now false a missing image is neither downloaded nor slotted.
                if (now) {
                    download(app.cover, 1, app.appId);
                }
            } else {
                SdkLog.log("Server#app cover exists " + app.packageName);
                conf.addSlot(1, app.appId);
                SdkEnv.sendEvent(AdEvent.ASSET_READY, new AdEvent(1, app.appId));
            }

            if (!cache.has(app.icon, true)) {
                if (now) {
                    download(app.icon, 3, app.appId);
                }
            } else {
                SdkLog.log("Server#app icon exists " + app.packageName);
                conf.addSlot(3, app.appId);
                SdkEnv.sendEvent(AdEvent.ASSET_READY, new AdEvent(3, app.appId));
            }

            if (!cache.has(app.banner, true)) {
                if (now) {
                    download(app.banner, 2, app.appId);
                }
            } else {
                SdkLog.log("Server#app banner exists " + app.packageName);
                conf.addSlot(2, app.appId);
                SdkEnv.sendEvent(AdEvent.ASSET_READY, new AdEvent(2, app.appId));
            }
            // Yields once per app so the loop shares the CPU with other threads.
            Thread.yield();
        }

    }


}
