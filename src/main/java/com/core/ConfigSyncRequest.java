/*
 * Fetches the server configuration for ServerSync and retries once on another domain when the
 * first attempt fails. A success records the URL that worked and applies the returned JSON to
 * SdkConfig when it matches the current API version. The accepted JSON is also cached, and the
 * asset downloads start. Each outcome except a failure that schedules the retry then hands the
 * current config data to the sync listener, when one is set.
 */
package com.core;

import android.content.Context;

import com.core.common.SdkCache;
import com.core.common.SdkEnv;
import com.core.common.SdkLog;
import com.core.network.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Server data and source syncing
 * 
 */
final class ConfigSyncRequest extends Request
{
    final ArrayList<String> domains;

    final ServerSync sync;

    ConfigSyncRequest(ServerSync serverSync, String url, ArrayList<String> domains) {
        super(url);
        this.sync = serverSync;
        this.domains = domains;
    }

    @Override
    public void onFailure(int responseCode, String responseMessage) {
        super.onFailure(responseCode, responseMessage);
        // A positive timeout marks the first attempt. The retry is queued with timeout 0, so a
        // second failure takes the else branch and no further domain is tried.
        if (timeOut > 0) {
            boolean inserted = false;

            // 访问失败尝试更换域名
            Iterator<String> iter = domains.iterator();
            while (iter.hasNext()) {
                String domain = iter.next();

                // Picks the first domain not already in the URL, e.g. with domains [b, a] and a
                // URL containing b, the retry goes to a; if all appear, the listener gets the data
                // already loaded.
                if (!url.contains(domain)) {
                    setUrl(domain);
                    inserted = true;
                    break;
                }
            }

            if (inserted) {
                sync.executor.execute(setTimeOut(0));
            } else if (sync.listener != null) {
                sync.listener.onReceiveServerExtra(SdkConfig.getInstance().getData());
            }
        } else if (sync.listener != null) {
            sync.listener.onReceiveServerExtra(SdkConfig.getInstance().getData());
        }
    }

    @Override
    @SneakyThrows
    public void onSuccess(HttpURLConnection conn) {
        SdkLog.log("Server#success:" + url);
        // Saving the working URL lets ServerSync.start use it directly on the next launch.
        SdkCache.cache().cache("_s_d_d_k_", url.getBytes(), false);
        InputStream in = conn.getInputStream();
        SdkConfig conf = SdkConfig.getInstance();
        Context context = SdkEnv.env().context;
        String s = SdkCache.readText(in);
        try {
            SdkLog.log("SdkConfig#sync " + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                // 是否存在错误
                if (!json.has("err") && (json.optInt("v_api") == conf.apiVersion)) {
                    conf.apply(context, json);
                    SdkCache.cache().cache(conf.cacheKey, s.getBytes(), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the response was rejected or unparseable, so missing assets for the
        // current app list are downloaded either way.
        sync.prefetchAssets(true);
        if (sync.listener != null) {
            sync.listener.onReceiveServerExtra(SdkConfig.getInstance().getData());
        }
    }
}
