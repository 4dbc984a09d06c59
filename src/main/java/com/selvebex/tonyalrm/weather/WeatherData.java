/*
 * Holds one weather reading whose five values are each paired with a flag that only the matching
 * setter turns on. A fresh instance reports every value invalid and its getters return zero, so
 * callers test the is...Valid method before using a getter. Parsers fill in only the values they
 * could read.
 */
package com.selvebex.tonyalrm.weather;

public class WeatherData {

    /**
     * Holds one of the AlarmData weather constants, as produced by
     * WeatherMatcherUtils.getWeatherId.
     */
    private int     mWeather;
    private float   mTemperature;
    // wind unit is magnitude in the chinese weather note
    private float   mWind;
    // humidity unit is percent
    private float   mWet;
    // pollute air unit is pm2.5
    private float   mAirPM;

    // set the valid flag when set item
    private boolean mIsWeatherValid     = false;
    private boolean mIsTemperatureValid = false;
    private boolean mIsWindValid        = false;
    private boolean mIsWetValid         = false;
    private boolean mIsAirPMValid       = false;

    public WeatherData() {
    }

    /**
     * No method clears a flag, so once a value is set it stays valid for the life of the object.
     */
    public void setWeather(int weather) {
        mWeather = weather;
        mIsWeatherValid = true;
    }

    public boolean isWeatherValid() {
        return mIsWeatherValid;
    }

    public int getWeather() {
        return mWeather;
    }

    public void setTemperature(float temperature) {
        mTemperature = temperature;
        mIsTemperatureValid = true;
    }

    public boolean isTemperatureValid() {
        return mIsTemperatureValid;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setWet(float wetPercentage) {
        mWet = wetPercentage;
        mIsWetValid = true;
    }

    public boolean isWetValid() {
        return mIsWetValid;
    }

    public float getWet() {
        return mWet;
    }

    public void setWind(float wind) {
        mWind = wind;
        mIsWindValid = true;
    }

    public boolean isWindValid() {
        return mIsWindValid;
    }

    public float getWind() {
        return mWind;
    }
    
    public void setAirPM(float air) {
    	mAirPM = air;
        mIsAirPMValid = true;
    }

    public boolean isAirPMValid() {
        return mIsAirPMValid;
    }
    
    public float getAirPM() {
    	return mAirPM;
    }
}
