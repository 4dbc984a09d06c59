package com.jalneria.monier.data;

import android.net.Uri;

import com.selvebex.tonyalrm.weather.WeatherData;

/**
 * One get-up record: the alarm's time, the time the user got up as "H:mm" and in ms, and the
 * weather then, which may be null.
 */
public class GetUpData {

    /**
     * Same authority and "getup" path as the matcher in AlarmProvider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.jalneria.monier.provider/getup");

    private String mAlarmTime;
    private String mGetUpTime;
    private long mGetUpMillis;
    private WeatherData mWeatherData;

    /**
     * AlarmActivity passes one instant as both getUpTime and getUpMillis.
     */
    public GetUpData(String alarmTime, String getUpTime, long getUpMillis, WeatherData weatherData) {
        mAlarmTime = alarmTime;
        mGetUpTime = getUpTime;
        mGetUpMillis = getUpMillis;
        mWeatherData = weatherData;
    }

    public String getAlarmTime() {
        return mAlarmTime;
    }

    public String getGetUpTime() {
        return mGetUpTime;
    }

    public long getGetUpMillis() {
        return mGetUpMillis;
    }

    public WeatherData getWeatherData() {
        return mWeatherData;
    }
}
