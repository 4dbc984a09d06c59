package com.selvebex.tonyalram.alarmservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Hands each broadcast it receives (boot, alarm, keep-alive, new version) to AlarmIntentService
 * and keeps the CPU awake until the service calls completeWakefulIntent, or the timeout ends.
 */
public class AlarmSetupReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.jalneria.monier.wake_lock_id";
    /**
     * After 60 s the lock ends even if completeWakefulIntent is never called.
     */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000L;

    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<PowerManager.WakeLock>();
    /**
     * Ids start at 1, so the default 0 read by completeWakefulIntent never matches a lock.
     */
    private static int sNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the action and extras such as alarm_id.
        Intent service = new Intent(intent);
        service.setClass(context, AlarmIntentService.class);
        // completeWakefulIntent can run on the service's thread, so both sides lock the same map.
        synchronized (sActiveWakeLocks) {
            int id = sNextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TonyAlarm:wakeful");
            // Not reference counted, so a release after the timeout has already ended the lock
            // does not throw.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            sActiveWakeLocks.put(id, wakeLock);
            // The lock is taken before startService, so the CPU cannot sleep before the service
            // starts.
            context.startService(service);
        }
    }

    /**
     * Releases the wake lock taken for the intent that onReceive handed on. Returns false when
     * the intent holds none.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (sActiveWakeLocks) {
            PowerManager.WakeLock wakeLock = sActiveWakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            // Once removed, a second call for the same intent returns false.
            sActiveWakeLocks.remove(id);
            return true;
        }
    }
}
