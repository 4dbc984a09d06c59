package com.jalneria.monier.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences. init must run before any getter, which the
 * application does in its onCreate.
 */
public class UiConfig {

    private static final String PREFS_NAME = "ui_config";
    private static final String KEY_LAST_CHECK_UPDATE_TIME = "last_check_update_time";
    private static final String KEY_CURRENT_CITY_ID = "current_city_id";

    /**
     * 24 h in ms = 86,400,000.
     */
    private static final long UPDATE_CONFIG_PERIOD = 24 * 60 * 60 * 1000L;

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLastCheckUpdateTime() {
        // 0 until setLastCheckUpdateTime is first called.
        return sPrefs.getLong(KEY_LAST_CHECK_UPDATE_TIME, 0);
    }

    public static void setLastCheckUpdateTime(long millis) {
        // apply writes to disk in the background, but getLastCheckUpdateTime sees the new value at
        // once.
        sPrefs.edit().putLong(KEY_LAST_CHECK_UPDATE_TIME, millis).apply();
    }

    public static long getUpdateConfigPeriod() {
        return UPDATE_CONFIG_PERIOD;
    }

    /**
     * The weather.com.cn id of the city the user chose, or null until one is chosen.
     */
    public static String getCurrentCityId() {
        return sPrefs.getString(KEY_CURRENT_CITY_ID, null);
    }
}
