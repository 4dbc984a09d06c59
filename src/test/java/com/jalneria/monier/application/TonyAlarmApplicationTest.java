/*
 * Checks the state the Robolectric application is left in after start-up. The application is a
 * TonyAlarmApplication, UiConfig holds a one-day update period and no recorded update check, and
 * BackGroundService has been started.
 */
package com.jalneria.monier.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalneria.monier.settings.UiConfig;
import com.selvebex.tonyalram.alarmservice.BackGroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TonyAlarmApplicationTest {

    @Test
    public void startReadiesConfigAndStartsBackgroundService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TonyAlarmApplication);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
        assertEquals(24 * 60 * 60 * 1000L, UiConfig.getUpdateConfigPeriod());
        assertEquals(0, UiConfig.getLastCheckUpdateTime());

        // Takes the first service started since the application came up, so it has to be
        // BackGroundService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), started.getComponent().getClassName());
    }
}
