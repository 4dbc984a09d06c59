/*
 * Inserts one alarm into the alarms content provider off the main thread, then passes the stored
 * alarm on to be scheduled. doInBackground flattens every AlarmData field into ContentValues keyed
 * by AlarmDataTable columns, inserts them, and reads the new row back to get its generated _ID.
 * onPostExecute writes that id into the same AlarmData object and hands it to
 * AlarmUtils.schaduleNextAlarm.
 */
package com.jalneria.monier.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.jalneria.monier.data.AlarmData.AlarmDataTable;
import com.jalneria.monier.utils.AlarmUtils;

public class AddAlarmAsyncTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private AlarmData mData;

    public AddAlarmAsyncTask(Context context, AlarmData data) {
        mContext = context;
        mData = data;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        ContentResolver resolver = mContext.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put(AlarmDataTable.ALARM_ENABLED, mData.isEnabled());
        cv.put(AlarmDataTable.ALARM_TIME, mData.getAlarmTime());
        cv.put(AlarmDataTable.REPEAT_FLAG, mData.getAlarmRepeat());
        cv.put(AlarmDataTable.REPEAT_ENABLED, mData.isRepeatEnabled());
        // toString is called on the ring tone, so it must be non-null here; getDataListFromCursor
        // turns the stored text back into a Uri with Uri.parse.
        cv.put(AlarmDataTable.ALARM_RING_TONE, mData.getAlarmRingTone().toString());

        cv.put(AlarmDataTable.AIR_POLLUTION_ENABLED, mData.isAirPMSet());
        cv.put(AlarmDataTable.AIR_POLLUTION_MAX, mData.getAlarmMaxAirPM());

        cv.put(AlarmDataTable.WEATHER_ENABLED, mData.isWeatherSet());
        // A divider follows every id, so [0, 2] is stored as "0,2," and an empty list as an empty
        // string; the reader skips the empty piece after the last divider.
        StringBuilder weatherIds = new StringBuilder();
        for (int id : mData.getAlarmWeather()) {
            weatherIds.append(id).append(AlarmDataTable.WEATHER_DIVIDER);
        }
        cv.put(AlarmDataTable.WEATHER, weatherIds.toString());

        cv.put(AlarmDataTable.TEMPERATURE_ENABLED, mData.isTempratureSet());
        cv.put(AlarmDataTable.TEMPERATURE_MIN, mData.getAlarmMinTemperature());
        cv.put(AlarmDataTable.TEMPERATURE_MAX, mData.getAlarmMaxTemperature());

        cv.put(AlarmDataTable.WIND_ENABLED, mData.isWindSet());
        cv.put(AlarmDataTable.WIND_MIN, mData.getAlarmMinWind());
        cv.put(AlarmDataTable.WIND_MAX, mData.getAlarmMaxWind());

        cv.put(AlarmDataTable.WET_ENABLED, mData.isWetSet());
        cv.put(AlarmDataTable.WET_MIN, mData.getAlarmMinWet());
        cv.put(AlarmDataTable.WET_MAX, mData.getAlarmMaxWet());

        Uri newAlarmUri = resolver.insert(AlarmData.CONTENT_URI, cv);

        // insert returns only the new row's Uri, so the row is queried back to read its _ID
        // column.
        Cursor cur = resolver.query(newAlarmUri, null, null, null, null);

        try {
            if (cur.moveToFirst()) {
                int id = cur.getInt(cur.getColumnIndex(AlarmDataTable._ID));
                return id;
            }
        } finally {
            cur.close();
        }
        // Reached when the query finds no row; onPostExecute then stores ALARM_ID_INVALID as the
        // id and still schedules.
        return AlarmData.ALARM_ID_INVALID;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        // onPostExecute runs on the main thread after doInBackground, so the id is set on the
        // caller's object before scheduling reads it.
        mData.setId(result);

        AlarmUtils.schaduleNextAlarm(mContext, mData);

    }

}
