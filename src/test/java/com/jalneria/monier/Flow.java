package com.jalneria.monier;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;

import com.selvebex.tonyalram.alarmservice.AlarmIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the system's part for the tests: AsyncTasks run where they are executed, and the
 * services that the app starts are created and handed their intents.
 */
public final class Flow {

    /**
     * The background part of each task runs inside execute(), so get() returns at once. Results
     * posted to the main thread still wait for idle().
     */
    public static void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is posted to the main thread, broadcasts included. */
    public static void idle() {
        shadowMainLooper().idle();
    }

    /** Hands each intent started for AlarmIntentService to a new service, then idles. */
    public static void handleStartedServices() {
        Intent intent;
        // Drains the queue until no started service is left. A service run here may start more,
        // and those are picked up in the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents for any other service are taken off the queue here and never run.
            if (AlarmIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(AlarmIntentService.class, intent).create().handleIntent();
                idle();
            }
        }
    }
}
