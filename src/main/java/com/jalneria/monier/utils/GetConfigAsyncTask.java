/*
 * Runs the version check as one background step. HttpUtils fetches the config JSON, and its
 * versionCode is compared with the installed package's. On the main thread, onPostExecute then
 * calls exactly one of the two abstract hooks, and subclasses read mVersion and mDownloadUrl in
 * onNewVersionDetected.
 */
package com.jalneria.monier.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's server for its config and tells the subclass whether it names a version newer
 * than the installed one.
 */
public abstract class GetConfigAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "GetConfigAsyncTask";
    private static final String CONFIG_URL = "http://api.alarm-backend.example/runclock/get_config";

    private Context mContext;
    /**
     * Filled in order while parsing, so a config missing downloadUrl leaves mDownloadUrl null even
     * though mVersion is set.
     */
    protected String mVersion;
    protected String mDownloadUrl;

    /**
     * @param isAutoCheck true for the periodic check of the background service
     */
    public GetConfigAsyncTask(Context context, boolean isAutoCheck) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONObject config = HttpUtils.httpGet(CONFIG_URL, mContext);
        // No config, whether from a network, HTTP or JSON failure, counts as no new version.
        if (config == null) {
            return false;
        }
        try {
            int versionCode = config.getInt("versionCode");
            mVersion = config.getString("versionName");
            mDownloadUrl = config.getString("downloadUrl");
            int installedCode = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode;
            // Only a strictly higher code counts: server 12 against installed 12 gives false.
            return versionCode > installedCode;
        } catch (JSONException e) {
            Log.w(TAG, "bad config", e);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "own package not found", e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean isNewVersion) {
        if (isNewVersion) {
            onNewVersionDetected();
        } else {
            onNoNewVersionDetected();
        }
    }

    protected abstract void onNewVersionDetected();

    protected abstract void onNoNewVersionDetected();
}
