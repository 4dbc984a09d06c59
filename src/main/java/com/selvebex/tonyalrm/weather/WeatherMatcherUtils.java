/*
 * Translates the weather description strings returned by the weather servers into the AlarmData
 * weather constants used by the app. The table is filled once by the static initializer and read
 * through getWeatherId.
 */
package com.selvebex.tonyalrm.weather;

import android.annotation.SuppressLint;

import com.jalneria.monier.data.AlarmData;

import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class WeatherMatcherUtils {

    /**
     * The map is public and mutable, so an entry added later by other code is honoured by
     * getWeatherId. Keys are matched exactly, with no trimming or case folding.
     */
    public static HashMap<String, Integer> sWeatherMatcher = new HashMap<String, Integer>();
    
    static{
        // Several spellings of the same condition map to one constant, so a new server wording
        // needs its own entry here rather than a change to the lookup.
        sWeatherMatcher.put ("未知", AlarmData.WEATHER_CLOUDY);
        sWeatherMatcher.put("晴", AlarmData.WEATHER_SUNNY);
        sWeatherMatcher.put("多云转晴", AlarmData.WEATHER_SUNNY);
        sWeatherMatcher.put("晴转多云", AlarmData.WEATHER_CLOUDY);
        sWeatherMatcher.put("多云", AlarmData.WEATHER_CLOUDY);
        sWeatherMatcher.put("阴", AlarmData.WEATHER_CLOUDY);
        sWeatherMatcher.put("阵雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("雷阵雨", AlarmData.WEATHER_THUNDER);
        sWeatherMatcher.put("雷阵雨并伴有冰雹", AlarmData.WEATHER_HAIL);
        sWeatherMatcher.put("雨夹雪", AlarmData.WEATHER_SLEET);
        sWeatherMatcher.put("小雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("中雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("大雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("大暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("特大暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("阵雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("小雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("中雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("大雪", AlarmData.WEATHER_SNOW_HEAVY);
        sWeatherMatcher.put("暴雪", AlarmData.WEATHER_SNOW_HEAVY);
        sWeatherMatcher.put("雾", AlarmData.WEATHER_FOG);
        sWeatherMatcher.put("冻雨", AlarmData.WEATHER_SLEET);
        // Ranges appear below in both the hyphenated form and the 到 form, and each form is listed
        // separately because the lookup never splits a string.
        sWeatherMatcher.put("小雨-中雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("中雨-大雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("大雨-暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("暴雨-大暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("大暴雨-特大暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("小雪-中雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("中雪-大雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("大雪-暴雪", AlarmData.WEATHER_SNOW_HEAVY);
        sWeatherMatcher.put("小到中雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("中到大雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("大到暴雨", AlarmData.WEATHER_RAINY_HEAVY);
        sWeatherMatcher.put("小到中雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("中到大雪", AlarmData.WEATHER_SNOW);
        sWeatherMatcher.put("大到暴雪", AlarmData.WEATHER_SNOW_HEAVY);
        sWeatherMatcher.put("小阵雨", AlarmData.WEATHER_RAINY);
        sWeatherMatcher.put("浮尘", AlarmData.WEATHER_CLOUDY);
        sWeatherMatcher.put("强沙尘暴", AlarmData.WEATHER_THUNDER);
        sWeatherMatcher.put("扬沙", AlarmData.WEATHER_THUNDER);
        sWeatherMatcher.put("沙尘暴", AlarmData.WEATHER_THUNDER);
    }
    
    /**
     * Returns the mapped constant, or AlarmData.WEATHER_UNKONWN for any string not in the table.
     * Checking containsKey first keeps a miss from unboxing a null Integer.
     */
    public static int getWeatherId(String weather) {
        return sWeatherMatcher.containsKey(weather) ? sWeatherMatcher.get(weather) : AlarmData.WEATHER_UNKONWN;
    }

}
