/*
 * Downloads a native unit from a base URL with device query parameters, saves it under the unit's
 * local path and reports the outcome through a NativeJobCallback. start builds the URL, wraps it
 * in an immediate-priority DownloadRequest that carries the common parameters, and queues it. The
 * nested handlers then either save the bytes and report the save result, or report false.
 */
package com.greedygame.android.download;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.UnitDownloadJob;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.RequestUtils;
import com.greedygame.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NativeUnitDownloader {

    private DownloadRequest request;
    private Response.ErrorListener errorHandler;
    private Response.Listener<byte[]> responseHandler;
    private UnitDownloadJob.NativeJobCallback callback = null;
    private Logger logger;
    private String unitId = null;
    private String baseUrl;

    public NativeUnitDownloader(String unitId, String baseUrl, UnitDownloadJob.NativeJobCallback callback) {
        this.unitId = unitId;
        this.baseUrl = baseUrl;
        this.callback = callback;
        initHandlers();
    }

    private void initHandlers() {
        logger = Logger.getInstance();
        responseHandler = new UnitResponseHandler();
        errorHandler = new UnitErrorHandler();
    }

    public void start() {
        request = new DownloadRequest(buildUrl(), errorHandler);
        request.setResponseHandler(responseHandler);
        request.setPriority(Request.Priority.IMMEDIATE);
        RequestUtils.addCommonParams(request.getParameterMap());
        VolleyManager.getInstance().add(request);
    }

    /**
     * Appends d, screen and ct, each read from RequestUtils, as an encoded query string. If
     * encoding throws or gives an empty string, the base URL is returned unchanged; otherwise the
     * result is baseUrl + "?" + query.
     */
    public String buildUrl() {
        EventParams params = new EventParams();
        params.put("d", RequestUtils.getParamValue("d"));
        params.put("screen", RequestUtils.getParamValue("screen"));
        params.put("ct", RequestUtils.getParamValue("ct"));
        String queryString = null;
        try {
            queryString = params.encode();
        } catch (UnsupportedEncodingException e) {
            logger.logError("[9.7.3] UnsupportedEncException URL creation FloatAd ", e);
        }
        String query = !StringUtils.isNullOrEmpty(queryString) ? "?" + queryString : "";
        return baseUrl + query;
    }

    class UnitErrorHandler implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            logger.debug("[9.7.2] Unit DownloadRequest Error : unitid: " + unitId);
            // A failed request reports false without touching any file.
            callback.onNativeJobDone(false);

        }
    }

    class UnitResponseHandler implements Response.Listener<byte[]> {
        @Override
        public void onResponse(byte[] response) {
            boolean success = false;
            String path = null;
            try {
                // The unit id itself is the file name passed to UnitManager; FloatAdJob, by
                // contrast, adds an extension.
                path = UnitManager.getInstance().getFilePath(unitId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The callback gets the boolean that saveBytesToFile returns, so a save that
                // reports false without throwing still reaches onNativeJobDone(false).
                success = FileUtils.saveBytesToFile(response, path);
            } catch (IOException e) {
                // A failed write removes whatever is at that path before reporting false, and the
                // return skips the success log.
                FileUtils.deleteRecursively(new File(path));
                logger.debug("[9.7.1] IOException while downloading native unit :" + unitId);
                callback.onNativeJobDone(false);
                return;
            }
            logger.debug("[9.7.1] Unit DownloadRequest Success : unitid: " + unitId);
            // Reports the save result.
            callback.onNativeJobDone(success);
        }
    }
}
