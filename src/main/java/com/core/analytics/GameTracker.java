/*
 * Contract of the game analytics client: create with JSON settings, then custom events, level and
 * economy tracking, and lifecycle and page calls.
 */
package com.core.analytics;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏数据统计接口
 */
public interface GameTracker
{
    /**
     * The JSON keys are read by each implementation; the example game passes "key" and "channel".
     */
    void create(Context context, JSONObject data);

    void onEvent(String id);

    void onEvent(String id, Map<String, String> param);

    void onEvent(String id, String label);

    void onEventValue(String id, Map<String, String> param, int value);

    void setPlayerLevel(int level);

    void startLevel(String level);

    void finishLevel(String level);

    void failLevel(String level);

    void pay(double money, String item, int number, double price);

    void buy(String item, int number, double price);

    void use(String item, int number, double price);

    void bonus(String item, int number, double price, int origin);

    void onPause(Context context);

    void onResume(Context context);

    void onPageStart(String page);

    void onPageEnd(String page);

    void onKill(Context context);
}
