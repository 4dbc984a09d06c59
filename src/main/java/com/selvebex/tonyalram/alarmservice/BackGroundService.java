/*
 * Checks periodically for a newer app version while the service is alive. onCreate runs the first
 * check, and each check posts a delayed message to mHandler, whose handler runs the check again.
 * The loop therefore continues until onDestroy removes the pending message. The last-check time
 * stored in UiConfig decides whether a check is due. When a check finds a new version, it
 * broadcasts ACTION_NEW_VERSION_FOUND with the version and download URL, the action that
 * AlarmIntentService turns into the update dialog.
 */
package com.selvebex.tonyalram.alarmservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalneria.monier.settings.UiConfig;
import com.jalneria.monier.utils.GetConfigAsyncTask;

public class BackGroundService extends Service {
    /**
     * The action and extra keys are shared with AlarmIntentService, which reads the same keys back
     * out of the intent.
     */
    public static final String  ACTION_NEW_VERSION_FOUND = "com.jalneria.monier.ACTION_NEW_VERSION_DETECTED";
    public static final String  EXTRA_VERSION            = "version";
    public static final String  EXTRA_DOWNLOAD_URL       = "download_url";
    private static final String TAG                      = "BackGroundService";
    private static final int    MSG_ID_GET_CONFIG        = 1;
    /**
     * The handler is created on the thread that constructs the service, the main looper, so the
     * repeated getConfig calls run there too.
     */
    private Handler             mHandler                 = new Handler() {
                                                             @Override
                                                             public void handleMessage(Message msg) {
                                                                 if (msg.what == MSG_ID_GET_CONFIG) {
                                                                     getConfig();
                                                                 }
                                                             };
                                                         };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getConfig();
    }

    @Override
    public void onDestroy() {
        mHandler.removeMessages(MSG_ID_GET_CONFIG);
        super.onDestroy();
    }

    private void getConfig() {
        final long lastUpdateMillis = UiConfig.getLastCheckUpdateTime();
        long currentMillis = System.currentTimeMillis();
        // Example: with a 24 h period and a last check 25 h ago, the check runs; at 23 h it is
        // skipped and the next tick comes 1 h later, when the period has passed.
        long delayMillis = UiConfig.getUpdateConfigPeriod();
        if ((currentMillis - lastUpdateMillis) >= UiConfig.getUpdateConfigPeriod()) {
            // The check time is stored before the task runs, so a failed or slow request still
            // waits a full period before the next try.
            UiConfig.setLastCheckUpdateTime(currentMillis);
            GetConfigAsyncTask checkTask = new GetConfigAsyncTask(getApplicationContext(), true) {

                @Override
                protected void onNoNewVersionDetected() {
                }

                @Override
                protected void onNewVersionDetected() {
                    // mVersion and mDownloadUrl are fields inherited from GetConfigAsyncTask and
                    // are read here once a newer version has been found.
                    Intent intent = new Intent(ACTION_NEW_VERSION_FOUND);
                    intent.putExtra(EXTRA_VERSION, mVersion);
                    intent.putExtra(EXTRA_DOWNLOAD_URL, mDownloadUrl);
                    BackGroundService.this.sendBroadcast(intent);
                };
            };
            checkTask.execute();
        } else {
            // If the clock has moved back past the last check, the elapsed time is negative, the
            // check is skipped, and the delay comes out longer than a full period.
            delayMillis = lastUpdateMillis + delayMillis - currentMillis;
        }
        // Rescheduled whether or not a check ran, so the loop runs until the service is destroyed;
        // a period of zero would make it spin.
        mHandler.sendEmptyMessageDelayed(MSG_ID_GET_CONFIG, delayMillis);
    };
}
