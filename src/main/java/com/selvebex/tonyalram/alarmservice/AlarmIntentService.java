/*
 * Handles intents one at a time on the IntentService worker thread and branches on the action. A
 * boot-completed intent reschedules every alarm through an async task. An alarm action wakes the
 * screen and opens AlarmActivity for the alarm id. A keep-alive action only completes the wakeful
 * intent. A new-version action opens NewVersionDialogActivity with the version and download URL
 * extras. AlarmSetupReceiver.completeWakefulIntent is called for the boot, alarm and keep-alive
 * actions.
 */
package com.selvebex.tonyalram.alarmservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalneria.monier.AlarmActivity;
import com.jalneria.monier.AlarmAlertWakeLock;
import com.jalneria.monier.NewVersionDialogActivity;
import com.jalneria.monier.data.AlarmData;
import com.jalneria.monier.data.SchaduleAllAlarmAsyncTask;

/**
 * This intent service handles these cases:
 * 
 * Phone boot: Schedule all alarms again
 * 
 * Alarm alert broadcasts: Start the AlarmActivity for the alarm
 * 
 * Keep alive broadcasts: Only release the wakeful intent
 * 
 * New version detected: Show the new version dialog
 * 
 */
public class AlarmIntentService extends IntentService {

    private static final String TAG = "TonyAlarmService";

    /**
     * The no-argument constructor lets the system instantiate the service, and TAG becomes the
     * worker thread's name.
     */
    public AlarmIntentService() {
        super(TAG);
    }

    public AlarmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getBaseContext();
        String action = intent.getAction();
        Log.d(TAG, "AlarmService handle intent");
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            final Intent receivedIntent = intent;
            // Completion waits for onPostExecute, so the wakeful intent stays open until
            // rescheduling has finished, not just until the task has been started.
            SchaduleAllAlarmAsyncTask task = new SchaduleAllAlarmAsyncTask(context) {
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    AlarmSetupReceiver.completeWakefulIntent(receivedIntent);
                };
            };
            task.execute();
        } else if (action.equals(AlarmData.ACTION_ALARM)) {
            Intent launchAlarmIntent = new Intent(context, AlarmActivity.class);
            // NEW_TASK is required when an activity is started from a service context rather than
            // an activity.
            launchAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An intent without an alarm_id extra passes ALARM_ID_INVALID on to AlarmActivity
            // instead of failing here.
            int alarmId = intent.getIntExtra("alarm_id", AlarmData.ALARM_ID_INVALID);
            launchAlarmIntent.putExtra("alarm_id", alarmId);
            // The screen and CPU wake lock is taken before the activity is started and before the
            // wakeful intent is completed, so the device is kept awake across the hand-off.
            AlarmAlertWakeLock.acquireScreenCpuWakeLock(context);
            context.startActivity(launchAlarmIntent);
            AlarmSetupReceiver.completeWakefulIntent(intent);
        } else if (action.equals(AlarmData.ACTION_KEEPALIVE)) {
            AlarmSetupReceiver.completeWakefulIntent(intent);
        } else if (action.equals(BackGroundService.ACTION_NEW_VERSION_FOUND)) {
            Bundle extra = intent.getExtras();
            String newVersion = extra.getString(BackGroundService.EXTRA_VERSION);
            String downloadUrl = extra.getString(BackGroundService.EXTRA_DOWNLOAD_URL);
            Intent startDialogIntent = new Intent(context, NewVersionDialogActivity.class);
            startDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startDialogIntent.putExtra(BackGroundService.EXTRA_VERSION, newVersion);
            startDialogIntent.putExtra(BackGroundService.EXTRA_DOWNLOAD_URL, downloadUrl);
            context.startActivity(startDialogIntent);
        }
    }

}
