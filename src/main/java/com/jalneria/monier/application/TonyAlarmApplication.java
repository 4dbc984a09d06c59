/*
 * Initializes UiConfig with the application context, then starts BackGroundService when the
 * process is created. The same service is stopped, through an explicit Intent naming its class,
 * both on terminate and on low memory.
 */
package com.jalneria.monier.application;

import android.app.Application;
import android.content.Intent;

import com.selvebex.tonyalram.alarmservice.BackGroundService;
import com.jalneria.monier.settings.UiConfig;

public class TonyAlarmApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        UiConfig.init(this);

        Intent backgroundUpdateIntent = new Intent(this, BackGroundService.class);
        this.startService(backgroundUpdateIntent);

    }

    @Override
    public void onTerminate() {
        Intent backgroundUpdateIntent = new Intent(this, BackGroundService.class);
        this.stopService(backgroundUpdateIntent);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Intent backgroundUpdateIntent = new Intent(this, BackGroundService.class);
        this.stopService(backgroundUpdateIntent);
        super.onLowMemory();
    }


}
