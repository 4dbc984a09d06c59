package com.jalneria.monier.data;

import android.content.Context;
import android.os.AsyncTask;

import com.jalneria.monier.utils.AlarmUtils;

/**
 * Arms every enabled alarm again and cancels the disabled ones, as after a boot.
 */
public class SchaduleAllAlarmAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;

    public SchaduleAllAlarmAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // schaduleNextAlarm arms enabled rows and cancels disabled ones. An empty table does
        // nothing.
        for (AlarmData alarm : AlarmData.getDataListFromCursor(
                mContext.getContentResolver().query(AlarmData.CONTENT_URI, null, null, null, null))) {
            AlarmUtils.schaduleNextAlarm(mContext, alarm);
        }
        // Always true, whatever the rows held.
        return true;
    }
}
