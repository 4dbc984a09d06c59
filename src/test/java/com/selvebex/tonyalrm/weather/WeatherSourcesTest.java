/*
 * Fetches weather from two sources against the stub server. After each @Before, the server knows
 * only city 101010100: a weather text the test expects to map to WEATHER_SNOW_HEAVY, -7.5 degrees,
 * wind 4, humidity 63 and PM2.5 140. WeatherDotComUtil asks by city id. AddingWeatherServerUtil
 * takes a city name and the context, and its answer also depends on current_city_id in the
 * "ui_config" preferences and on the weather file's modification time.
 */
package com.selvebex.tonyalrm.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.jalneria.monier.StubServer;
import com.jalneria.monier.data.AlarmData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSourcesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Writing replaces the whole weather file, so every other city id is unknown to the
        // server.
        StubServer.writeWeather("101010100", "大到暴雪", -7.5f, 4f, 63f, 140f);
    }

    private static void assertNothingValid(WeatherData data) {
        // Fails if any one of the five readings is marked valid.
        assertFalse(data.isWeatherValid() || data.isTemperatureValid() || data.isWindValid()
                || data.isWetValid() || data.isAirPMValid());
    }

    @Test
    public void publicSourceGivesTheCitysWeather() {
        WeatherData data = WeatherDotComUtil.getWeatherByCity("101010100");
        assertEquals(AlarmData.WEATHER_SNOW_HEAVY, data.getWeather());
        assertEquals(-7.5f, data.getTemperature(), 0);
        assertEquals(4f, data.getWind(), 0);
        assertEquals(63f, data.getWet(), 0);

        // A city the server does not know gives a WeatherData with nothing valid, not null.
        assertNothingValid(WeatherDotComUtil.getWeatherByCity("101020100"));
    }

    @Test
    public void appServerGivesTheCurrentCitysRecentWeather() {
        // With no current city id stored yet, the call gives null.
        assertNull(AddingWeatherServerUtil.getWeatherByCity("北京", mContext));

        mContext.getSharedPreferences("ui_config", Context.MODE_PRIVATE).edit()
                .putString("current_city_id", "101010100").commit();
        WeatherData data = AddingWeatherServerUtil.getWeatherByCity("北京", mContext);
        assertEquals(AlarmData.WEATHER_SNOW_HEAVY, data.getWeather());
        assertEquals(-7.5f, data.getTemperature(), 0);
        assertEquals(4f, data.getWind(), 0);
        assertEquals(63f, data.getWet(), 0);
        // Of the two sources, only this one is checked for PM2.5.
        assertEquals(140f, data.getAirPM(), 0);

        // Moving the file's modification time four hours back makes the same request return a
        // WeatherData with nothing valid.
        StubServer.WEATHER_FILE.setLastModified(System.currentTimeMillis() - 4 * 60 * 60 * 1000L);
        assertNothingValid(AddingWeatherServerUtil.getWeatherByCity("北京", mContext));
    }
}
