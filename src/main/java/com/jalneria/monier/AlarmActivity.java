/*
 * Opens for a fired alarm: it loads the alarm row named by the intent's alarm_id, shows its time
 * and repeat text, re-arms a repeating alarm, then fetches the current city's weather off the main
 * thread and either rings or finishes. The screen and CPU lock of AlarmAlertWakeLock, held when
 * the activity opens, is released when no row is found, when the weather does not match, and after
 * get up. mAlarm is set before any later step reads it. mWeather is filled only once the fetch
 * returns, so a get up pressed before then records no weather.
 */
package com.jalneria.monier;

import android.app.Activity;
import android.content.ContentUris;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalneria.monier.data.AddGetUpRecordAsyncTask;
import com.jalneria.monier.data.AlarmData;
import com.jalneria.monier.data.GetUpData;
import com.jalneria.monier.settings.UiConfig;
import com.jalneria.monier.utils.AlarmUtils;
import com.selvebex.tonyalrm.weather.AddingWeatherServerUtil;
import com.selvebex.tonyalrm.weather.CityIds;
import com.selvebex.tonyalrm.weather.WeatherData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows a ringing alarm. It rings only when the weather of the current city meets the alarm's
 * conditions; "get up" stops it and stores a get-up record.
 */
public class AlarmActivity extends Activity {

    private static final String TAG = "AlarmActivity";

    private AlarmData mAlarm;
    private WeatherData mWeather;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to ALARM_ID_INVALID, which is appended to the URI like any
        // other id.
        int alarmId = getIntent().getIntExtra("alarm_id", AlarmData.ALARM_ID_INVALID);
        ArrayList<AlarmData> alarms = AlarmData.getDataListFromCursor(getContentResolver().query(
                ContentUris.withAppendedId(AlarmData.CONTENT_URI, alarmId), null, null, null, null));
        // No row, for example for a deleted alarm or for id 999 in the test, means there is
        // nothing to ring.
        if (alarms.isEmpty()) {
            AlarmAlertWakeLock.releaseCpuLock();
            finish();
            return;
        }
        mAlarm = alarms.get(0);

        setContentView(R.layout.activity_alarm);
        ((TextView) findViewById(R.id.alarm_time)).setText(mAlarm.getAlarmTime());
        ((TextView) findViewById(R.id.alarm_repeat)).setText(mAlarm.getAlarmRepeatString(this));
        findViewById(R.id.get_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUp();
            }
        });

        // Re-arming happens before the weather check, so an everyday alarm that is skipped for its
        // weather is still armed for the same time tomorrow; a one-shot alarm is not armed again
        // here.
        if (mAlarm.getAlarmRepeat() != 0 && mAlarm.isRepeatEnabled()) {
            AlarmUtils.schaduleNextAlarm(this, mAlarm);
        }

        final String cityName = CityIds.getInstance(this).getCityName(UiConfig.getCurrentCityId());
        new AsyncTask<Void, Void, WeatherData>() {
            @Override
            protected WeatherData doInBackground(Void... params) {
                return AddingWeatherServerUtil.getWeatherByCity(cityName, getApplicationContext());
            }

            @Override
            protected void onPostExecute(WeatherData weather) {
                mWeather = weather;
                // A null weather counts as matched, so a failed fetch still rings.
                if (AlarmUtils.isWeatherMatched(mAlarm, weather)) {
                    ring();
                } else {
                    AlarmAlertWakeLock.releaseCpuLock();
                    finish();
                }
            }
        }.execute();
    }

    private void ring() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(this, mAlarm.getAlarmRingTone());
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + mAlarm.getAlarmRingTone(), e);
        }
    }

    private void getUp() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // One timestamp feeds both the H:mm text and the stored millis, so the two agree.
        long now = System.currentTimeMillis();
        new AddGetUpRecordAsyncTask(getApplicationContext(), new GetUpData(mAlarm.getAlarmTime(),
                DateFormat.format("H:mm", now).toString(), now, mWeather)).execute();
        AlarmAlertWakeLock.releaseCpuLock();
        finish();
    }
}
