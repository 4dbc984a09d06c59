/*
 * Sends system broadcasts to the application and checks what follows. A boot broadcast leads,
 * through AlarmIntentService, to each enabled stored alarm being armed again, and a keep-alive
 * broadcast only takes and frees a wake lock. Delivery happens when the main looper idles. The
 * wake lock the receiver takes is expected to stay held until Flow.handleStartedServices has run
 * the started service, and to be released afterwards.
 */
package com.selvebex.tonyalram.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.jalneria.monier.Flow;
import com.jalneria.monier.data.AddAlarmAsyncTask;
import com.jalneria.monier.data.AlarmData;
import com.jalneria.monier.utils.AlarmUtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetupReceiverTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    @Before
    public void runTasksInPlace() {
        // Runs AsyncTasks on the calling thread, so each AddAlarmAsyncTask's database work is done
        // by the time execute() returns.
        Flow.runTasksInPlace();
    }

    /** Broadcasts the action and returns the receiver's wake lock, held until the service runs. */
    private PowerManager.WakeLock broadcast(String action) {
        // sendBroadcast only queues the intent; Flow.idle delivers it. getLatestWakeLock then
        // gives the most recently created lock, which is taken as the receiver's.
        mContext.sendBroadcast(new Intent(action));
        Flow.idle();
        PowerManager.WakeLock receiverLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(receiverLock.isHeld());
        return receiverLock;
    }

    @Test
    public void bootArmsEveryEnabledAlarmAgain() {
        long inTwoMinutes = AlarmUtilsTest.minuteFromNow(2);
        // Each alarm starts with id 0 and gets its id when saved. The third alarm is disabled and
        // must not be armed again.
        AlarmData[] alarms = {
                AlarmUtilsTest.alarmAt(0, inTwoMinutes, 0, true),
                AlarmUtilsTest.alarmAt(0, inTwoMinutes, AlarmData.REPEAT_WEEKDAY, true),
                AlarmUtilsTest.alarmAt(0, inTwoMinutes, 0, false)};
        for (AlarmData alarm : alarms) {
            new AddAlarmAsyncTask(mContext, alarm).execute();
        }
        // Runs the tasks' posted main-thread steps, which arm the two enabled alarms.
        Flow.idle();
        // A reboot forgets every alarm.
        for (ShadowAlarmManager.ScheduledAlarm armed : shadowOf(mAlarmManager).getScheduledAlarms()) {
            // Emptying the shadow AlarmManager means any alarm found later can only come from the
            // boot handling.
            mAlarmManager.cancel(armed.operation);
        }

        PowerManager.WakeLock receiverLock = broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Runs AlarmIntentService for each intent the receiver started, idling after each.
        Flow.handleStartedServices();

        Set<Integer> armedIds = new HashSet<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm armed : shadowOf(mAlarmManager).getScheduledAlarms()) {
            armedIds.add(shadowOf(armed.operation).getSavedIntent().getIntExtra("alarm_id", -1));
        }
        // Comparing sets makes the order irrelevant and collapses repeats; the disabled alarm's id
        // must be absent.
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(alarms[0].getId(), alarms[1].getId())), armedIds);
        assertFalse(receiverLock.isHeld());
    }

    @Test
    public void keepAliveOnlyReleasesTheWakeLock() {
        PowerManager.WakeLock receiverLock = broadcast(AlarmData.ACTION_KEEPALIVE);
        Flow.handleStartedServices();
        assertFalse(receiverLock.isHeld());
        // The keep-alive path is expected to start no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
