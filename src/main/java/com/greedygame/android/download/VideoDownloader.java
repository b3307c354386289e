/*
 * Fetches a video at the default normal priority and stores it under a file name taken from its
 * URL. No common parameters are sent, and no caller is told how the download went. Failures are
 * only logged, and a failed save deletes the target path.
 */
package com.greedygame.android.download;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.util.FileUtils;

import java.io.File;

public class VideoDownloader {

    private DownloadRequest request;
    private Response.ErrorListener errorHandler;
    private Response.Listener<byte[]> responseHandler;
    private String url;

    public VideoDownloader(String url) {
        this.url = url;
        initHandlers();
    }

    private void initHandlers() {
        responseHandler = new VideoResponseHandler();
        errorHandler = new VideoErrorHandler();
    }

    public void start() {
        request = new DownloadRequest(url, errorHandler);
        request.setResponseHandler(responseHandler);
        VolleyManager.getInstance().add(request);
    }

    class VideoResponseHandler implements Response.Listener<byte[]> {

        @Override
        public void onResponse(byte[] response) {
            String filePath = null;
            // Two URLs that FileUtils.getFileName maps to the same name share one local file.
            String fileName = FileUtils.getFileName(url);
            try {
                filePath = UnitManager.getInstance().getFilePath(fileName);
            } catch (Exception e) {
                Logger.getInstance().logError("[9.8.3] No path for video " + fileName, e);
                // Without a path there is nowhere to write, so the downloaded bytes are dropped.
                return;
            }
            Logger.getInstance().info("[9.8.1]Video Downloaded");
            try {
                FileUtils.saveBytesToFile(response, filePath);
            } catch (Exception e) {
                // Any failure during the save removes the file at the target path.
                FileUtils.deleteRecursively(new File(filePath));
            }
        }
    }

    class VideoErrorHandler implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.getInstance().logError("[9.8.2]Error Video Download", error);
        }
    }

}
