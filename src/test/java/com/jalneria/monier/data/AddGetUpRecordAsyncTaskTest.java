/*
 * Writes two get-up records through AddGetUpRecordAsyncTask, one carrying weather and one with
 * null weather, and reads both back in _id order to check each column. With tasks run in place,
 * execute().get() returns the task's boolean result without waiting on another thread. The record
 * without weather reads back -1 in all five weather columns, which the test name calls the table
 * defaults.
 */
package com.jalneria.monier.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.jalneria.monier.Flow;
import com.selvebex.tonyalrm.weather.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddGetUpRecordAsyncTaskTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void recordKeepsItsWeatherOrTakesTheTableDefaults() throws Exception {
        // Must come before execute(), so that the work runs on this thread and get() returns
        // immediately.
        Flow.runTasksInPlace();
        WeatherData weather = new WeatherData();
        weather.setWeather(AlarmData.WEATHER_FOG);
        weather.setTemperature(12.5f);
        weather.setWind(3f);
        weather.setWet(60f);
        weather.setAirPM(75f);
        AddGetUpRecordAsyncTask withWeather = new AddGetUpRecordAsyncTask(mContext,
                new GetUpData("7:30", "7:42", 1000L, weather));
        AddGetUpRecordAsyncTask withoutWeather = new AddGetUpRecordAsyncTask(mContext,
                new GetUpData("6:00", "6:05", 2000L, null));
        assertTrue(withWeather.execute().get());
        assertTrue(withoutWeather.execute().get());

        // Sorting by _id gives insertion order, so the 7:30 record is first and the 6:00 record
        // second.
        Cursor cur = mContext.getContentResolver().query(GetUpData.CONTENT_URI, null, null, null, "_id");
        assertTrue(cur.moveToFirst());
        assertRecord(cur, "7:30", "7:42", 1000L, AlarmData.WEATHER_FOG, 12.5f, 3f, 60f, 75f);
        assertTrue(cur.moveToNext());
        // The weather id is expected as int -1 and each reading as -1f.
        assertRecord(cur, "6:00", "6:05", 2000L, -1, -1f, -1f, -1f, -1f);
        cur.close();
    }

    /**
     * Compares the cursor's current row column by column, by name. Floats are compared with a
     * delta of 0, so they must match exactly.
     */
    private static void assertRecord(Cursor cur, String alarmTime, String getUpTime, long millis, int weather,
            float temperature, float wind, float wet, float airPM) {
        assertEquals(alarmTime, cur.getString(cur.getColumnIndex("alarm_time")));
        assertEquals(getUpTime, cur.getString(cur.getColumnIndex("getup_time")));
        assertEquals(millis, cur.getLong(cur.getColumnIndex("time_millis")));
        assertEquals(weather, cur.getInt(cur.getColumnIndex("weather")));
        assertEquals(temperature, cur.getFloat(cur.getColumnIndex("temperature")), 0);
        assertEquals(wind, cur.getFloat(cur.getColumnIndex("wind")), 0);
        assertEquals(wet, cur.getFloat(cur.getColumnIndex("wet")), 0);
        assertEquals(airPM, cur.getFloat(cur.getColumnIndex("air_pollution")), 0);
    }
}
