/*
 * Performs one blocking HTTP GET and returns the body only when it is a JSON object. Every failure
 * is logged and turned into null, so callers need only a null check.
 */
package com.jalneria.monier.utils;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * GETs the url and returns its body when the answer is HTTP 200 with a JSON object, else
     * null.
     */
    public static JSONObject httpGet(String url, Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                // nextValue parses the first JSON value, so a body such as [1] gives a JSONArray
                // and falls through to null.
                Object jsonValue = new JSONTokener(result).nextValue();
                if (jsonValue instanceof JSONObject) {
                    return (JSONObject) jsonValue;
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "GET " + url + " failed", e);
        } catch (JSONException e) {
            Log.w(TAG, "GET " + url + " gave no JSON", e);
        } finally {
            // Shutting down the connection manager in finally frees each call's own client on
            // every outcome.
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
