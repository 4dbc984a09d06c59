/*
 * Fetches weather for a city id with two HTTP GET requests, one for the forecast description and
 * one for current conditions, and merges both into a WeatherData. Each request keeps only the
 * "weatherinfo" object of a 200 response and leaves its result null on any other status or error.
 * getWeatherDataFromJson then reads the values in a fixed order and stops at the first one that
 * fails. It always returns an object, but that object may have only some values valid.
 */
package com.selvebex.tonyalrm.weather;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeatherDotComUtil {

    public static final String TAG                   = "WeatherDotComUtil";
    /**
     * Each prefix is completed with the city id and ".html".
     */
    public static final String WEATHER_SK_URL        = "http://www.weather.com.cn/data/sk/";
    public static final String WEATHER_CITYINFO_URL  = "http://www.weather.com.cn/data/cityinfo/";

    /**
     * get weather by city id, if the city id is empty it will return null
     * 
     * @param cityId
     * @return
     */
    public static WeatherData getWeatherByCity(String cityId) {
        if (TextUtils.isEmpty(cityId)) {
            return null;
        }

        // request from web
        HttpGet getWeatherInfo = new HttpGet(WEATHER_CITYINFO_URL + cityId + ".html");
        JSONObject cityinfo = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getWeatherInfo);
            // Any other status skips the body, so cityinfo stays null.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {

                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONTokener jsonTokener = new JSONTokener(result);
                Object jsonValue = jsonTokener.nextValue();
                // A body that parses to an array or a plain value is ignored instead of being
                // cast.
                if (jsonValue != null && jsonValue instanceof JSONObject) {
                    JSONObject object = (JSONObject) jsonValue;
                    cityinfo = object.getJSONObject("weatherinfo");
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // also frees the connection of a response whose body was not read, e.g. a non-200
            client.getConnectionManager().shutdown();
        }

        // request from web
        getWeatherInfo = new HttpGet(WEATHER_SK_URL + cityId + ".html");
        JSONObject skinfo = null;
        client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getWeatherInfo);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {

                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                JSONTokener jsonTokener = new JSONTokener(result);
                Object jsonValue = jsonTokener.nextValue();
                if (jsonValue != null && jsonValue instanceof JSONObject) {
                    JSONObject object = (JSONObject) jsonValue;
                    skinfo = object.getJSONObject("weatherinfo");
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        // Either argument may be null here, and the parser below absorbs that case.
        return getWeatherDataFromJson(cityinfo, skinfo);
    }

    /**
     * Values are read in this order: weather, temperature, wind, humidity. A null cityInfo sets
     * nothing, and a null skInfo leaves only weather valid. Wind and humidity keep the digits
     * before their unit marks, so "3级" gives 3.0 and "45%" gives 45.0. If a mark is missing,
     * indexOf returns -1, substring throws, and every later value stays invalid.
     */
    private static WeatherData getWeatherDataFromJson(JSONObject cityInfo, JSONObject skInfo) {
        WeatherData data = new WeatherData();
        try {
            String weather = cityInfo.getString("weather").toString();
            data.setWeather(WeatherMatcherUtils.getWeatherId(weather));
            String temperatureNumber = skInfo.getString("temp").toString();
            data.setTemperature(Float.valueOf(temperatureNumber));
            String windString = skInfo.getString("WS").toString();
            String windEndFlag = "级";
            int windEnd = windString.indexOf(windEndFlag);
            String windNumber = windString.substring(0, windEnd);
            data.setWind(Float.valueOf(windNumber));
            String wetString = skInfo.getString("SD").toString();
            String wetEndFlag = "%";
            int wetEnd = wetString.indexOf(wetEndFlag);
            String wetNumber = wetString.substring(0, wetEnd);
            data.setWet(Float.valueOf(wetNumber));
        } catch (Exception e) {
        }
        return data;
    }
}
