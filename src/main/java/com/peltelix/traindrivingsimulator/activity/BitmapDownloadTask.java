/*
 * Fetches an image from a URL string on a background thread and decodes it straight into the
 * shared static TrackRenderer.downloadedBitmap, so other code reads the picture from that field
 * and not from the task's result. doInBackground passes its first parameter to downloadBitmap as
 * the URL. The post-execute and progress hooks only forward to handlers with empty bodies.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the bitmap at params[0] into TrackRenderer.downloadedBitmap, which is null when the
 * download fails. The task's result is always null.
 */
public class BitmapDownloadTask extends AsyncTask {
      /**
       * Holds the decode stream of the latest download; it reads from is, which the finally block
       * closes.
       */
      BufferedInputStream bufferedStream;
        protected String downloadBitmap(String... sUrl) {
            InputStream is = null;
            try{
                URL url = new URL(sUrl[0]);
                System.out.println(sUrl[0]);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                is = new BufferedInputStream(url.openStream(), 8192);
                bufferedStream = new BufferedInputStream(is);
                // The static field is written directly. decodeStream also returns null for data it
                // cannot decode, which leaves the field null just as an exception does.
                TrackRenderer.downloadedBitmap = BitmapFactory.decodeStream(bufferedStream);
                System.out.println(TrackRenderer.downloadedBitmap);
                if(TrackRenderer.downloadedBitmap != null) {
                  System.out.println(TrackRenderer.downloadedBitmap + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ " + TrackRenderer.downloadedBitmap.getWidth() + "   " + TrackRenderer.downloadedBitmap.getHeight());
                }
            }
            catch (Exception e) {
                // A failed download leaves no picture, so the bundled one is shown.
                TrackRenderer.downloadedBitmap = null;
                Log.e("Error: ", e.toString());
            }
            finally {
                try {
                    // A failed close is ignored, so the method still returns normally.
                    if (is != null) is.close();
                }
                catch (IOException e) {
                }
            }
          return null;
        }

        protected void onResult(String result) {
        }
        protected void onProgress(String... values) {
        }


        @Override
        protected Object doInBackground(Object[] params) {
          // Only the first parameter is read, and the cast needs it to be a String.
          return downloadBitmap((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
          onResult((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
          onProgress((String[])values);
        }
    }
