/*
 * Posts a device push token, together with AppConstants.appId, as a URL-encoded form to a fixed
 * backend URL on a background thread. doInBackground takes the token as its first argument, stores
 * the HTTP status code, then reads the response body and parses it into responseJson. A failure
 * while sending is logged and ends the task before any reading; a failure while reading or parsing
 * is ignored, leaving responseJson null. Once a response arrives, the client's connections are
 * shut down whether or not reading succeeds.
 */
package com.peltelix.traindrivingsimulator.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.peltelix.traindrivingsimulator.config.AppConstants;

/**
 * Posts the device push token to the backend in the background.
 */
public class TokenUploader extends AsyncTask<String, Void, Void> {

    Context context;
    int statusCode;
    InputStream responseStream;
    JSONObject responseJson;
    private String serverUrl = "http://push-backend.example/service/storeGCM/publisher";

    public TokenUploader(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... param) {
        // Only the first argument is used, and calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String deviceToken = param[0];
        Log.i("Token", "Uploading device token");
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(serverUrl);
        HttpResponse response;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("app_id", "" + AppConstants.appId));
            nameValuePairs.add(new BasicNameValuePair("device_token", deviceToken));
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = client.execute(post);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            return null;
        }
        try {
            responseStream = response.getEntity().getContent();
            // Decodes the body as ISO-8859-1 through an 8-character buffer and joins lines without
            // separators before parsing the result as JSON.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }
            responseStream.close();
            responseJson = new JSONObject(sb.toString());
        } catch (Exception e) {
        } finally {
            // Closes the connection, and with it the response stream.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground finishes and adds nothing beyond the base
        // behavior.
        super.onPostExecute(result);
    }

}
