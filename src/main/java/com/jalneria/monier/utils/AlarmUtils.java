package com.jalneria.monier.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalneria.monier.data.AlarmData;
import com.selvebex.tonyalram.alarmservice.AlarmSetupReceiver;
import com.selvebex.tonyalrm.weather.WeatherData;

import java.util.Calendar;

/**
 * Arms and cancels alarms with AlarmManager and checks an alarm against the weather.
 */
public class AlarmUtils {

    /**
     * Today at 00:00 in the local time zone, in ms.
     */
    public static long getStartTimeOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Arms the alarm at its next time, or cancels it when it is disabled. The broadcast goes to
     * AlarmSetupReceiver with the alarm id, which is also the request code, so each alarm has one
     * PendingIntent.
     */
    public static void schaduleNextAlarm(Context context, AlarmData alarm) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AlarmData.ACTION_ALARM);
        intent.setClass(context, AlarmSetupReceiver.class);
        intent.putExtra("alarm_id", alarm.getId());
        // The PendingIntent for this alarm is built the same way for arming and cancelling,
        // because cancel matches by request code and intent. FLAG_UPDATE_CURRENT replaces the
        // extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (!alarm.isEnabled()) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // RTC_WAKEUP counts wall-clock time and wakes the device when it fires.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, getNextAlarmTime(alarm), pendingIntent);
    }

    /**
     * A one-shot alarm (empty mask or repeat off) rings today at its time, or tomorrow when that
     * is not after now. A repeating one rings on the first day from today whose bit is set
     * (Monday is bit 0) and whose time is after now.
     */
    private static long getNextAlarmTime(AlarmData alarm) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getStartTimeOfToday());
        cal.set(Calendar.HOUR_OF_DAY, alarm.getAlarmClock());
        cal.set(Calendar.MINUTE, alarm.getAlarmMinute());
        long now = System.currentTimeMillis();
        boolean isOneShot = alarm.getAlarmRepeat() == 0 || !alarm.isRepeatEnabled();
        // Eight days reach the same weekday of next week when today's time has passed.
        for (int day = 0; day < 8; day++) {
            // Calendar counts Sunday as 1 and Monday as 2.
            int dayBit = 1 << ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
            // For example, Wednesday is DAY_OF_WEEK 4, (4 + 5) % 7 = 2, and the bit is 1 << 2 = 4.
            // With a nonzero mask, days 1 to 7 cover every weekday and all lie after now, so the
            // loop always breaks.
            if (cal.getTimeInMillis() > now && (isOneShot || (alarm.getAlarmRepeat() & dayBit) != 0)) {
                break;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * True when every condition that the alarm sets holds for the weather. A value the weather
     * does not have, or no weather at all, does not stop the alarm.
     */
    public static boolean isWeatherMatched(AlarmData alarm, WeatherData weather) {
        // No weather at all lets the alarm ring.
        if (weather == null) {
            return true;
        }
        // Each check applies only when the alarm sets it and the weather has that value. The first
        // one that fails keeps the alarm silent.
        if (alarm.isWeatherSet() && weather.isWeatherValid()
                && !alarm.getAlarmWeather().contains(weather.getWeather())) {
            return false;
        }
        if (alarm.isTempratureSet() && weather.isTemperatureValid()
                && !isInRange(weather.getTemperature(), alarm.getAlarmMinTemperature(), alarm.getAlarmMaxTemperature())) {
            return false;
        }
        if (alarm.isWindSet() && weather.isWindValid()
                && !isInRange(weather.getWind(), alarm.getAlarmMinWind(), alarm.getAlarmMaxWind())) {
            return false;
        }
        if (alarm.isWetSet() && weather.isWetValid()
                && !isInRange(weather.getWet(), alarm.getAlarmMinWet(), alarm.getAlarmMaxWet())) {
            return false;
        }
        // Air pollution has only an upper limit.
        if (alarm.isAirPMSet() && weather.isAirPMValid() && weather.getAirPM() > alarm.getAlarmMaxAirPM()) {
            return false;
        }
        return true;
    }

    private static boolean isInRange(float value, float min, float max) {
        // Both bounds are inclusive, so 18 matches a range of 18 to 25.
        return value >= min && value <= max;
    }
}
