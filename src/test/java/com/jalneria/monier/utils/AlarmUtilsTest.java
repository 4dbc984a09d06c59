/*
 * Tests how AlarmUtils arms, re-arms and cancels alarms, and when an alarm's weather limits accept
 * a WeatherData. It also supplies the helpers other tests build on: whole-minute timestamps,
 * alarms built from them, a check that reads back the single armed alarm, and a fixed set of
 * weather limits. Times are cut to the whole minute because alarmAt keeps only hours and minutes.
 * An expected trigger time can therefore equal the scheduled one only when seconds and
 * milliseconds are zero.
 */
package com.jalneria.monier.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import com.jalneria.monier.data.AlarmData;
import com.selvebex.tonyalrm.weather.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilsTest {

    private static final long MINUTE = 60 * 1000L;
    public static final long DAY = 24 * 60 * MINUTE;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** This minute's start plus the given minutes. */
    public static long minuteFromNow(int minutes) {
        long now = System.currentTimeMillis();
        // Subtracting now % MINUTE floors to the minute's start. For example, now = 125,000 ms
        // floors to 120,000, and minutes = 2 adds 120,000 for 240,000; negative minutes go back.
        // The int is multiplied by a long, so the product is computed in long.
        return now - now % MINUTE + minutes * MINUTE;
    }

    public static AlarmData alarmAt(int id, long millis, int repeat, boolean enabled) {
        // The time is kept as an "H:mm" string in the default time zone, repeat is enabled exactly
        // when some day bit is set, the ringtone is a fixed media URI, and the id is used as
        // given.
        return new AlarmData(id, DateFormat.format("H:mm", millis).toString(), repeat, repeat != 0,
                Uri.parse("content://media/internal/audio/media/7"), enabled);
    }

    /** The single alarm armed, after checking that it is an exact wake-up broadcast for the id. */
    public static ShadowAlarmManager.ScheduledAlarm armedAlarm(Context context, int alarmId) {
        // Reads from Robolectric's AlarmManager shadow. The size check fails if an earlier
        // schedule for the same id was not replaced or an extra alarm was set.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmData.ACTION_ALARM, intent.getAction());
        // A missing extra reads as -1, so it fails for any positive id.
        assertEquals(alarmId, intent.getIntExtra("alarm_id", -1));
        return alarm;
    }

    @Test
    public void oneShotAlarmWhoseTimeHasPassedRingsTomorrow() {
        long twoMinutesAgo = minuteFromNow(-2);
        // A one-shot alarm whose time has passed is expected the same clock time tomorrow, exactly
        // 24 hours later.
        AlarmUtils.schaduleNextAlarm(mContext, alarmAt(4, twoMinutesAgo, 0, true));
        assertEquals(twoMinutesAgo + DAY, armedAlarm(mContext, 4).triggerAtTime);
    }

    @Test
    public void repeatingAlarmWrapsOverTheWeekToItsOwnDay() {
        long twoMinutesAgo = minuteFromNow(-2);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(twoMinutesAgo);
        // Only the day of that time is set, and its time has passed: the next one is a week on,
        // past Sunday's bit back to Monday's.
        int dayBit = 1 << ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        AlarmUtils.schaduleNextAlarm(mContext, alarmAt(5, twoMinutesAgo, dayBit, true));
        assertEquals(twoMinutesAgo + 7 * DAY, armedAlarm(mContext, 5).triggerAtTime);
    }

    @Test
    public void disablingAnAlarmCancelsIt() {
        long inTwoMinutes = minuteFromNow(2);
        // Arms the alarm first; armedAlarm confirms there is exactly one, for id 6.
        AlarmUtils.schaduleNextAlarm(mContext, alarmAt(6, inTwoMinutes, AlarmData.REPEAT_EVERYDAY, true));
        armedAlarm(mContext, 6);

        // Rescheduling the same id with enabled set to false must leave no alarm at all, so the
        // call removes the earlier one rather than only skipping a new one.
        AlarmUtils.schaduleNextAlarm(mContext, alarmAt(6, inTwoMinutes, AlarmData.REPEAT_EVERYDAY, false));
        assertTrue(shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
    }

    /** Rings on sunny or cloudy days, 0 to 25 degrees, wind 0 to 3, humidity 20 to 80, PM2.5 up to 100. */
    public static AlarmData weatherLimitedAlarm(int id, long millis) {
        // A one-shot, enabled alarm, with the limits described above added and each flag on.
        AlarmData alarm = alarmAt(id, millis, 0, true);
        alarm.setAlarmWeather(new ArrayList<Integer>(Arrays.asList(AlarmData.WEATHER_SUNNY, AlarmData.WEATHER_CLOUDY)), true);
        alarm.setAlarmTemprature(0f, 25f, true);
        alarm.setAlarmWind(0f, 3f, true);
        alarm.setAlarmWet(20f, 80f, true);
        alarm.setAlarmAirPM(0, 100, true);
        return alarm;
    }

    /**
     * Sets all five readings, unlike a bare new WeatherData(), which the missing-weather test
     * passes with nothing set.
     */
    private static WeatherData weather(int weatherId, float temperature, float wind, float wet, float airPM) {
        WeatherData data = new WeatherData();
        data.setWeather(weatherId);
        data.setTemperature(temperature);
        data.setWind(wind);
        data.setWet(wet);
        data.setAirPM(airPM);
        return data;
    }

    @Test
    public void weatherMatchesOnlyWhenEverySetLimitHolds() {
        AlarmData alarm = weatherLimitedAlarm(1, minuteFromNow(2));
        // The limits are inclusive: 25 degrees is at the maximum, wind 0 and humidity 20 are at
        // the minimums, and PM2.5 100 is at the maximum, and all of these match.
        assertTrue(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_CLOUDY, 25f, 0f, 20f, 100f)));
        // Each false case breaks exactly one limit: rainy is not in the list, -0.5 is below 0,
        // wind 4 is above 3, humidity 81 is above 80, and PM2.5 101 is above 100.
        assertFalse(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_RAINY, 20f, 2f, 50f, 80f)));
        assertFalse(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_SUNNY, -0.5f, 2f, 50f, 80f)));
        assertFalse(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_SUNNY, 20f, 4f, 50f, 80f)));
        assertFalse(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_SUNNY, 20f, 2f, 81f, 80f)));
        assertFalse(AlarmUtils.isWeatherMatched(alarm, weather(AlarmData.WEATHER_SUNNY, 20f, 2f, 50f, 101f)));
    }

    @Test
    public void missingWeatherAndUnsetLimitsDoNotStopTheAlarm() {
        // Null weather and a WeatherData with nothing set both match, and an alarm with no limits
        // set matches even extreme readings.
        assertTrue(AlarmUtils.isWeatherMatched(weatherLimitedAlarm(1, minuteFromNow(2)), null));
        assertTrue(AlarmUtils.isWeatherMatched(weatherLimitedAlarm(1, minuteFromNow(2)), new WeatherData()));
        assertTrue(AlarmUtils.isWeatherMatched(alarmAt(1, minuteFromNow(2), 0, true),
                weather(AlarmData.WEATHER_SNOW_HEAVY, 40f, 9f, 100f, 500f)));
    }
}
