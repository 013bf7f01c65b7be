/*
 * Forwards game analytics calls from the tracker interface to the UMeng game agent. create must
 * run first. It keeps the context that the event methods pass along, then configures and starts
 * the SDK with the key, channel and scenario read from the JSON. Level, item, payment, page and
 * lifecycle calls map one-to-one onto agent calls, and most also log their arguments at warning
 * level.
 */
package com.android.umeng;

import android.content.Context;
import android.util.Log;

import com.core.analytics.GameTracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Map;

import org.json.JSONObject;

/**
 * UMeng平台数据统计集成
 */
public final class UMengClient implements GameTracker {
    private static final String TAG = "UMengClient";

    /**
     * Application context captured by create and passed straight to the agent by every event
     * method; it stays null until create receives a non-null context and data.
     */
    private Context _context;

    @Override
    public final void create(Context context, JSONObject data) {
        // Missing input logs an error and returns before any SDK call, so the tracker stays
        // unstarted.
        if (context == null || data == null) {
            Log.e(TAG, "The context or data in UMengClient create method must not be null!");
            return;
        }

        // Stored before the key check, so a call without a key still sets the context even though
        // the SDK is never started.
        _context = context.getApplicationContext();
        // optString gives an empty string rather than null when the key is absent, so the isEmpty
        // test below is what catches a missing key.
        String key = data.optString("key");

        if (key == null || key.isEmpty()) {
            Log.e(TAG, "The UMeng security key must not be null!");
            return;
        }

        String channel = data.optString("channel", "");
        String type = data.optString("type", "game");

        MobclickAgent.EScenarioType scenario = MobclickAgent.EScenarioType.E_UM_GAME;
        UMGameAgent.setDebugMode(true);

        // Only the exact value "app" selects the normal scenario; a missing, misspelled or
        // differently cased type keeps the game scenario.
        if (type != null && type.equals("app")) {
            scenario = MobclickAgent.EScenarioType.E_UM_NORMAL;
        }

        // The agent and the analytics config receive the context exactly as passed in; only
        // _context holds the application context.
        UMGameAgent.init(context);
        UMGameAgent.setCheckDevice(false);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, key, channel, scenario);
        MobclickAgent.startWithConfigure(config);
        // Applied after startWithConfigure; 200000 ms is 200 seconds.
        MobclickAgent.setSessionContinueMillis(200000);
    }

    @Override
    public void onEvent(String id) {
        Log.w(TAG, "onEvent = " + id);
        UMGameAgent.onEvent(_context, id);
    }

    @Override
    public void onEvent(String id, Map<String, String> param) {
        UMGameAgent.onEvent(_context, id, param);
    }

    @Override
    public void onEvent(String id, String label) {
        Log.w(TAG, "onEvent = " + id + ", label = " + label);
        UMGameAgent.onEvent(_context, id, label);
    }

    @Override
    public void onEventValue(String id, Map<String, String> param, int value) {
        UMGameAgent.onEventValue(_context, id, param, value);
    }

    @Override
    public void setPlayerLevel(int level) {
        Log.w(TAG, "setPlayerLevel = " + level);
        UMGameAgent.setPlayerLevel(level);
    }

    @Override
    public void startLevel(String level) {
        Log.w(TAG, "startLevel = " + level);
        UMGameAgent.startLevel(level);
    }

    @Override
    public void finishLevel(String level) {
        Log.w(TAG, "finishLevel = " + level);
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void failLevel(String level) {
        Log.w(TAG, "failLevel = " + level);
        UMGameAgent.failLevel(level);
    }

    @Override
    public void pay(double money, String item, int number, double price) {
        Log.w(TAG, "pay = " + money + ", item = " + item + ", number = " + number);
        // The agent's last argument is fixed at 1, so every payment reports the same source value
        // whatever the caller passes.
        UMGameAgent.pay(money, item, number, price, 1);
    }

    @Override
    public void buy(String item, int number, double price) {
        Log.w(TAG, "buy = " + item + ", number = " + number);
        UMGameAgent.buy(item, number, price);
    }

    @Override
    public void use(String item, int number, double price) {
        Log.w(TAG, "use = " + item + ", number = " + number);
        UMGameAgent.use(item, number, price);
    }

    @Override
    public void bonus(String item, int number, double price, int origin) {
        Log.w(TAG, "bonus = " + item + ", number = " + number + ", trigger = " + origin);
        UMGameAgent.bonus(item, number, price, origin);
    }

    @Override
    public void onPause(Context context) {
        UMGameAgent.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        UMGameAgent.onResume(context);
    }

    @Override
    public void onPageStart(String page) {
        Log.w(TAG, "onPageStart = " + page);
        UMGameAgent.onPageStart(page);
    }

    @Override
    public void onPageEnd(String page) {
        Log.w(TAG, "onPageEnd = " + page);
        UMGameAgent.onPageEnd(page);
    }

    /**
     * Maps to the agent's process-kill hook and, like onPause and onResume, uses the context
     * passed in rather than _context.
     */
    @Override
    public void onKill(Context context ) {
        UMGameAgent.onKillProcess(context);
    }
}
