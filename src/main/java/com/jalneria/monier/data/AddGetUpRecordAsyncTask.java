/*
 * Records one get-up event in the get-up content provider on a background thread. It reports
 * whether the insert produced a row Uri. Alarm time, get-up time and millis are always written,
 * and the weather columns are added only when weather data is attached.
 */
package com.jalneria.monier.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class AddGetUpRecordAsyncTask extends AsyncTask<Void, Void, Boolean> {


    private Context mContext;
    private GetUpData mData;


    public AddGetUpRecordAsyncTask(Context context, GetUpData data) {
        mContext = context;
        mData = data;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ContentResolver resolver = mContext.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put("alarm_time", mData.getAlarmTime());
        cv.put("getup_time", mData.getGetUpTime());
        cv.put("time_millis", mData.getGetUpMillis());

        // Without weather data these columns are left out of the insert rather than written as
        // zero.
        if (mData.getWeatherData() != null) {
            cv.put("weather", mData.getWeatherData().getWeather());
            cv.put("temperature", mData.getWeatherData().getTemperature());
            cv.put("wind", mData.getWeatherData().getWind());
            cv.put("wet", mData.getWeatherData().getWet());
            cv.put("air_pollution", mData.getWeatherData().getAirPM());
        }

        // The result is true only when the provider returned a Uri; this class does not override
        // onPostExecute to act on it.
        Uri newAlarmUri = resolver.insert(GetUpData.CONTENT_URI, cv);
        if (newAlarmUri != null)
            return true;
        else
            return false;

    }
}
