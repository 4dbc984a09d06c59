package com.selvebex.tonyalrm.weather;

import android.content.Context;
import android.text.TextUtils;

import com.jalneria.monier.settings.UiConfig;
import com.jalneria.monier.utils.HttpUtils;

import org.json.JSONObject;

public class AddingWeatherServerUtil {

    public static final String TAG            = "WeatherDotComUtil";
    // get passed 3 hours valid weather
    public static final long   WEATHER_VALID_PERIOD = 3 * 60 * 60 * 1000;
    public static final String WEATHER_URL          = "http://api.alarm-backend.example/runclock/get_weather?locationId=";

    /**
     * get weather by the current city id from the app's weather server, if
     * the city id is empty it will return null
     * 
     * @param cityName
     * @return
     */
    public static WeatherData getWeatherByCity(String cityName, Context context) {
        // the city id is taken from the settings, not from the argument
        String cityId = UiConfig.getCurrentCityId();
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }
        // request from web
        JSONObject weatherInfo = HttpUtils.httpGet((WEATHER_URL + cityId), context);
        return getWeatherDataFromJson(weatherInfo);
    }

    private static WeatherData getWeatherDataFromJson(JSONObject weatherInfo) {
        WeatherData data = new WeatherData();
        try {
            // check weather valid
            long getTime = 1000 * weatherInfo.getLong("getTime");
            long currentTime = System.currentTimeMillis();
            if ((currentTime - getTime) > WEATHER_VALID_PERIOD) {
                // A stale reading returns an empty WeatherData, not null, so callers must test
                // each isXxxValid flag.
                return data;
            }
            String weather = weatherInfo.getString("weather").toString();
            // The server may send the literal text "null" for an absent value, which is skipped
            // rather than parsed.
            if (!weather.equalsIgnoreCase("null")) {
                data.setWeather(WeatherMatcherUtils.getWeatherId(weather));
            }
            String temperatureNumber = weatherInfo.getString("temperature").toString();
            if (!temperatureNumber.equalsIgnoreCase("null")) {
                float temp = Float.valueOf(temperatureNumber);
                // check temperature valid
                if ((temp > -255) && (temp < 255)) {
                    data.setTemperature(temp);
                }
            }
            String windNumber = weatherInfo.getString("windLevel").toString();
            if (!windNumber.equalsIgnoreCase("null")) {
                float wind = Float.valueOf(windNumber);
                // check wind valid
                if ((wind >= 0) && (wind < 255)) {
                    data.setWind(wind);
                }
            }
            String wetNumber = weatherInfo.getString("humidity").toString();
            if (!wetNumber.equalsIgnoreCase("null")) {
                float wet = Float.valueOf(wetNumber);
                // check wet valid
                if ((wet >= 0) && (wet < 255)) {
                    data.setWet(wet);
                }
            }
            String pollutionNumber = weatherInfo.getString("airPm2dot5").toString();
            if (!pollutionNumber.equalsIgnoreCase("null")) {
                float airPm = Float.valueOf(pollutionNumber);
                // check air pm valid
                if (airPm > 0) {
                    data.setAirPM(airPm);
                }
            }
        } catch (Exception e) {
        }

        return data;
    }
}
