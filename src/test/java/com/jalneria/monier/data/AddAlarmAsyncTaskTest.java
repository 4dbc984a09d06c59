/*
 * Saves one alarm through AddAlarmAsyncTask, reads its row back through the content provider, and
 * compares every field. It then checks that the alarm is armed in AlarmManager for its time.
 * Because tasks are set to run on the calling thread before each test, execute() finishes the
 * background work itself, and idling the main looper then runs what the task posted there.
 */
package com.jalneria.monier.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Context;
import android.os.Looper;

import com.jalneria.monier.utils.AlarmUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddAlarmAsyncTaskTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test; execute() would otherwise hand the work to the AsyncTask executor
     * instead of running it on this thread.
     */
    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void addedAlarmIsStoredAndArmedAtItsNextTime() {
        long inTwoMinutes = AlarmUtilsTest.minuteFromNow(2);
        // Starts with ALARM_ID_INVALID, and the test later expects a positive id on this same
        // object, so the task writes the new row's id back into the alarm it was given.
        AlarmData alarm = AlarmUtilsTest.alarmAt(AlarmData.ALARM_ID_INVALID, inTwoMinutes, 0, true);
        alarm.setAlarmWeather(new ArrayList<Integer>(Arrays.asList(AlarmData.WEATHER_SUNNY, AlarmData.WEATHER_CLOUDY)), true);
        alarm.setAlarmTemprature(-5.5f, 30f, true);
        // The wind limits are stored with their flag off; the assertions below expect both values
        // kept and isWindSet() false.
        alarm.setAlarmWind(1f, 4f, false);
        alarm.setAlarmWet(20f, 80f, true);
        // The PM2.5 minimum is 0; only the maximum and the flag are checked.
        alarm.setAlarmAirPM(0, 150, true);

        new AddAlarmAsyncTask(mContext, alarm).execute();
        // Runs the task's main-thread steps that were posted during execute().
        ShadowLooper.shadowMainLooper().idle();

        assertTrue(alarm.getId() > 0);
        // Queries by the id-appended URI, and get(0) takes the single row it returns.
        AlarmData stored = AlarmData.getDataListFromCursor(mContext.getContentResolver().query(
                ContentUris.withAppendedId(AlarmData.CONTENT_URI, alarm.getId()), null, null, null, null)).get(0);
        assertEquals(alarm.getId(), stored.getId());
        assertEquals(alarm.getAlarmTime(), stored.getAlarmTime());
        // alarmAt sets repeat-enabled to repeat != 0, so a repeat of 0 gives a one-shot alarm and
        // false here.
        assertEquals(0, stored.getAlarmRepeat());
        assertFalse(stored.isRepeatEnabled());
        assertTrue(stored.isEnabled());
        assertEquals(alarm.getAlarmRingTone(), stored.getAlarmRingTone());
        assertEquals(Arrays.asList(AlarmData.WEATHER_SUNNY, AlarmData.WEATHER_CLOUDY), stored.getAlarmWeather());
        assertTrue(stored.isWeatherSet());
        assertEquals(-5.5f, stored.getAlarmMinTemperature(), 0);
        assertEquals(30f, stored.getAlarmMaxTemperature(), 0);
        assertTrue(stored.isTempratureSet());
        assertEquals(1f, stored.getAlarmMinWind(), 0);
        assertEquals(4f, stored.getAlarmMaxWind(), 0);
        assertFalse(stored.isWindSet());
        assertEquals(20f, stored.getAlarmMinWet(), 0);
        assertEquals(80f, stored.getAlarmMaxWet(), 0);
        assertTrue(stored.isWetSet());
        assertEquals(150f, stored.getAlarmMaxAirPM(), 0);
        assertTrue(stored.isAirPMSet());

        // The alarm is two minutes ahead and still today, so it is armed at exactly that minute.
        // armedAlarm also asserts that it is the only scheduled alarm.
        assertEquals(inTwoMinutes, AlarmUtilsTest.armedAlarm(mContext, alarm.getId()).triggerAtTime);
    }
}
