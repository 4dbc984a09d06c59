/*
 * Robolectric tests that drive an alarm end to end. An alarm is stored, the AlarmManager entry it
 * arms is fired, and the receiver and AlarmIntentService handle the broadcast. The AlarmActivity
 * built from the started intent is then checked for ringing, re-arming, wake locks and the stored
 * get-up record. The weather cases serve city weather from StubServer and point the ui_config
 * preferences at that city.
 */
package com.jalneria.monier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.jalneria.monier.data.AddAlarmAsyncTask;
import com.jalneria.monier.data.AlarmData;
import com.jalneria.monier.data.GetUpData;
import com.jalneria.monier.utils.AlarmUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Collects the shadow of each MediaPlayer created, so its size counts how often ring ran.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void setUp() {
        // Both run before each test, before any alarm is stored or any player is created.
        Flow.runTasksInPlace();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    /** Stores the alarm as the app does, with a ring tone that the test's player knows. */
    public static AlarmData addAlarm(Context context, AlarmData alarm) {
        // MediaInfo(60000, 0) gives a 60 s tone with no preparation delay, so prepare and start in
        // ring succeed for this ring tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, alarm.getAlarmRingTone()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        new AddAlarmAsyncTask(context, alarm).execute();
        Flow.idle();
        return alarm;
    }

    /**
     * Fires the alarm that AlarmManager holds, lets the receiver and AlarmIntentService handle
     * it, and builds the activity it opens. The receiver's wake lock must be held until the
     * service is done with the intent.
     */
    public static AlarmActivity ring(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The soonest armed alarm is fired, which sends its PendingIntent to AlarmSetupReceiver.
        shadowOf(alarmManager).fireAlarm(armed);
        // A fired alarm is gone, as on the device.
        alarmManager.cancel(armed.operation);
        Flow.idle();
        PowerManager.WakeLock receiverLock = ShadowPowerManager.getLatestWakeLock();
        // After the broadcast only the receiver's partial lock is taken, and it must still be held
        // while the service has not run.
        assertTrue(receiverLock.isHeld());

        Flow.handleStartedServices();
        // Handling the intent must both release the receiver's lock and take AlarmAlertWakeLock's
        // screen lock, which is a different object.
        assertFalse(receiverLock.isHeld());
        PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(receiverLock, screenLock);
        assertTrue(screenLock.isHeld());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), started.getComponent().getClassName());
        // The service must start AlarmActivity with the fired alarm's id, and the test then uses
        // that intent to build the activity.
        assertEquals(alarmId, started.getIntExtra("alarm_id", -1));
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        Flow.idle();
        return activity;
    }

    @Test
    public void alarmRingsUntilGetUpAndIsArmedForItsNextDay() {
        // An everyday alarm two minutes in the past: today's time has passed, so getNextAlarmTime
        // moves one day on, and the test expects exactly one DAY later.
        long twoMinutesAgo = AlarmUtilsTest.minuteFromNow(-2);
        AlarmData alarm = addAlarm(mContext, AlarmUtilsTest.alarmAt(0, twoMinutesAgo, AlarmData.REPEAT_EVERYDAY, true));

        AlarmActivity activity = ring(mContext, alarm.getId());
        assertEquals(alarm.getAlarmTime(), ((TextView) activity.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals("Every day", ((TextView) activity.findViewById(R.id.alarm_repeat)).getText().toString());
        assertEquals(twoMinutesAgo + AlarmUtilsTest.DAY, AlarmUtilsTest.armedAlarm(mContext, alarm.getId()).triggerAtTime);
        // A single player, started, shows that ring ran once.
        assertEquals(1, mPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());

        PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();
        activity.findViewById(R.id.get_up).performClick();
        // After get up the player is released (END), the screen lock is released and the activity
        // finishes.
        assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());
        assertFalse(screenLock.isHeld());
        assertTrue(activity.isFinishing());

        Cursor record = mContext.getContentResolver().query(GetUpData.CONTENT_URI, null, null, null, null);
        assertTrue(record.moveToFirst());
        assertEquals(alarm.getAlarmTime(), record.getString(record.getColumnIndex("alarm_time")));
        long millis = record.getLong(record.getColumnIndex("time_millis"));
        // The stored millis must be within a minute of now, and getup_time must be the H:mm form
        // of those same millis.
        assertTrue(Math.abs(System.currentTimeMillis() - millis) < 60000);
        assertEquals(DateFormat.format("H:mm", millis).toString(), record.getString(record.getColumnIndex("getup_time")));
        // No city weather is set in this test, so the weather column keeps its -1 default.
        assertEquals(-1, record.getInt(record.getColumnIndex("weather")));
        record.close();
    }

    @Test
    public void alarmWithNoRowDoesNotRing() {
        // Takes the screen lock as the alarm path would, so the test can see the activity release
        // it.
        AlarmAlertWakeLock.acquireScreenCpuWakeLock(mContext);
        PowerManager.WakeLock screenLock = ShadowPowerManager.getLatestWakeLock();

        // No alarm is stored, so id 999 finds no row.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(mContext, AlarmActivity.class).putExtra("alarm_id", 999)).setup().get();
        Flow.idle();
        assertTrue(activity.isFinishing());
        assertTrue(mPlayers.isEmpty());
        assertFalse(screenLock.isHeld());
    }

    /** The weather of the current city, within weatherLimitedAlarm's limits or not. */
    private void setCityWeather(boolean withinLimits) throws Exception {
        StubServer.start();
        // Only the temperature differs between the two cases, 18 or 31, so it alone decides
        // whether weatherLimitedAlarm's limits hold.
        StubServer.writeWeather("101010100", "多云", withinLimits ? 18f : 31f, 2f, 55f, 60f);
        // commit writes synchronously under the key that UiConfig reads, so the city is set before
        // the alarm rings.
        mContext.getSharedPreferences("ui_config", Context.MODE_PRIVATE).edit()
                .putString("current_city_id", "101010100").commit();
    }

    @Test
    public void weatherWithinTheLimitsRingsAndIsRecorded() throws Exception {
        setCityWeather(true);
        AlarmData alarm = addAlarm(mContext, AlarmUtilsTest.weatherLimitedAlarm(0, AlarmUtilsTest.minuteFromNow(-2)));

        AlarmActivity activity = ring(mContext, alarm.getId());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());
        activity.findViewById(R.id.get_up).performClick();

        Cursor record = mContext.getContentResolver().query(GetUpData.CONTENT_URI, null, null, null, null);
        assertTrue(record.moveToFirst());
        // Each column holds the value StubServer served: 18 temperature, 2 wind, 55 wet and 60 air
        // pollution.
        assertEquals(AlarmData.WEATHER_CLOUDY, record.getInt(record.getColumnIndex("weather")));
        assertEquals(18f, record.getFloat(record.getColumnIndex("temperature")), 0);
        assertEquals(2f, record.getFloat(record.getColumnIndex("wind")), 0);
        assertEquals(55f, record.getFloat(record.getColumnIndex("wet")), 0);
        assertEquals(60f, record.getFloat(record.getColumnIndex("air_pollution")), 0);
        record.close();
    }

    @Test
    public void weatherOutsideTheLimitsFinishesWithoutRinging() throws Exception {
        setCityWeather(false);
        AlarmData alarm = addAlarm(mContext, AlarmUtilsTest.weatherLimitedAlarm(0, AlarmUtilsTest.minuteFromNow(-2)));

        AlarmActivity activity = ring(mContext, alarm.getId());
        // A mismatch creates no player at all, finishes the activity and releases the screen lock.
        assertTrue(mPlayers.isEmpty());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
