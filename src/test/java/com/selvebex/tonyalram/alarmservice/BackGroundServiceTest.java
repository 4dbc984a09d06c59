/*
 * Checks the update check that BackGroundService runs when created, against the stub server's
 * config file. A higher version code leads to NewVersionDialogActivity, whose positive button
 * opens the download URL and finishes the activity. The same version code starts no activity. Each
 * test rewrites the config before creating the service, so no result carries over between tests.
 */
package com.selvebex.tonyalram.alarmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalneria.monier.Flow;
import com.jalneria.monier.NewVersionDialogActivity;
import com.jalneria.monier.StubServer;
import com.jalneria.monier.settings.UiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackGroundServiceTest {

    @Before
    public void setUp() throws Exception {
        // Tasks run inline, and StubServer.start returns early after the first test has launched
        // the server.
        Flow.runTasksInPlace();
        StubServer.start();
    }

    /** Creates the service as the app's start does, and lets what it sends run. */
    private static Intent checkForUpdate() {
        // The time is taken before the service is created, so the check must record a time at or
        // after it.
        long before = System.currentTimeMillis();
        // Creating the service runs its onCreate. Flow.idle then runs its main-thread posts, and
        // handleStartedServices runs any AlarmIntentService intents it sent.
        Robolectric.buildService(BackGroundService.class).create();
        Flow.idle();
        Flow.handleStartedServices();
        assertTrue(UiConfig.getLastCheckUpdateTime() >= before);
        // Returns null when no activity was started, which the same-version test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void higherVersionOpensTheDialogWhoseDownloadOpensTheUrl() throws Exception {
        // Version code 2 is above the 1 that the same-version test expects to show nothing.
        StubServer.writeConfig(2, "1.1");
        Intent started = checkForUpdate();
        assertEquals(NewVersionDialogActivity.class.getName(), started.getComponent().getClassName());

        NewVersionDialogActivity activity = Robolectric.buildActivity(NewVersionDialogActivity.class, started)
                .setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is built from the config's versionName, here "1.1".
        assertEquals("Version 1.1 is available.", shadowOf(dialog).getMessage().toString());
        // After the click, idling runs whatever the click posted before the started activity is
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL StubServer.writeConfig built from versionName "1.1".
        assertEquals("http://api.alarm-backend.example/runclock-1.1.apk", view.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        StubServer.writeConfig(1, "1.0");
        assertNull(checkForUpdate());
    }
}
