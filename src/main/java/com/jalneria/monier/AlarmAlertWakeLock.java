/*
 * Holds one process-wide wake lock that turns the screen on and keeps it and the CPU awake.
 * Acquiring while the lock is held does nothing, and releasing when none is held does nothing, so
 * a single release ends it.
 */
package com.jalneria.monier;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen on and the CPU awake while an alarm shows.
 */
public class AlarmAlertWakeLock {

    private static PowerManager.WakeLock sCpuWakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquireScreenCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "TonyAlarm:alert");
        sCpuWakeLock.acquire();
    }

    public static synchronized void releaseCpuLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }
}
