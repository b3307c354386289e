/*
 * Makes sure the file behind a float ad creative is on disk, then reports to a listener. The
 * constructor parses the creative JSON, builds a local file path from the unit id and the URL's
 * extension, and writes that path back into the JSON under "localpath". start then either reports
 * at once when that file exists, or downloads the URL at immediate priority and writes the bytes
 * before reporting. Each path through start ends in one listener call: onError, or onComplete with
 * the unit id and the updated JSON.
 */
package com.greedygame.android.download;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.engagement_window.model.CreativeContent;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.RequestUtils;
import com.greedygame.android.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatAdJob {
    /**
     * JSON key that carries the resolved local file path to the listener.
     */
    private static final String LOCALPATH = "localpath";
    private String url;
    private String filePath;
    private String unitId;
    private CreativeContent content = null;
    private Listener listener = null;
    private Response.ErrorListener errorHandler;
    private Response.Listener<byte[]> responseHandler;
    /**
     * The creative JSON plus the local path; its string form is what onComplete receives.
     */
    JSONObject json = null;
    private Logger logger = null;

    public FloatAdJob(CreativeContent content, Listener listener) {
        logger = Logger.getInstance();
        this.listener = listener;
        this.content = content;
        try {
            // A parse failure or a rejected file name leaves filePath null; start then reports an
            // error.
            json = new JSONObject(content.getContent());
            // getString throws when "url" is missing; that is caught below and leaves filePath
            // null.
            url = json.getString("url");
            if (!StringUtils.isNullOrEmpty(url)) {
                // The local name is the unit id plus the URL's extension; for example, id "u1"
                // with extension "png" gives "u1.png".
                String extension = "." + FileUtils.getFileExtension(url);
                unitId = json.optString("id");
                filePath = UnitManager.getInstance().getFilePath(checkFileName(unitId + extension));
                json.put(LOCALPATH, filePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        errorHandler = new ErrorHandler();
        responseHandler = new ResponseHandler();
    }

    /**
     * Accepts only a bare file name. "u1.png" passes, while ".", ".." or "a/u1.png" (whose getName
     * is "u1.png") throw IllegalArgumentException, which the constructor's general catch absorbs.
     */
    private static String checkFileName(String name) {
        if (name.equals(".") || name.equals("..") || !new File(name).getName().equals(name)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return name;
    }

    private void handleDownloadResponse(byte[] response) {
        try {
            // The listener is only told of completion after the bytes are written; a write failure
            // is logged and reported as an error.
            FileUtils.saveBytesToFile(response, filePath);
            listener.onComplete(unitId, json.toString());
        } catch (IOException e) {
            logger.logError("[9.5.2] IOException in handleDownloadResponse : ", e);
            listener.onError();
        }
    }

    public void start() {
        // filePath is null whenever the constructor could not build it, so no request is made.
        if (filePath == null) {
            listener.onError();
            return;
        }
        // An existing file is reused as it is; this job does not replace a file that already has
        // the same name.
        boolean fileExists = FileUtils.isExistingFile(filePath);
        logger.info("[9.5.5] fileExits : " + fileExists);
        if (fileExists) {
            logger.info("[9.5.7] Creative for Float Already Downloaded");
            logger.debug("[9.5.8] floatAdJob completed with: bannerContentID " + unitId);
            listener.onComplete(unitId, json.toString());
            logger.debug("[9.5.9] FloatAdJob completed");
        } else {
            logger.info("[9.5.6] Creative for Float not found : Downloading");
            // Volley calls either errorHandler or responseHandler for this request, and each of
            // them makes the listener call.
            DownloadRequest downloadRequest = new DownloadRequest(url, errorHandler);
            downloadRequest.setResponseHandler(responseHandler);
            downloadRequest.setPriority(Request.Priority.IMMEDIATE);
            // The common parameters go into the request's map, which DownloadRequest sends as
            // headers.
            RequestUtils.addCommonParams(downloadRequest.getParameterMap());
            VolleyManager.getInstance().add(downloadRequest);
        }
    }

    class ErrorHandler implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Any Volley failure, including the single allowed timeout, becomes onError.
            listener.onError();
            Logger.getInstance().error("[9.5.1]  FloatAd Job ERROR response from volley.");
        }
    }

    class ResponseHandler implements Response.Listener<byte[]> {
        @Override
        public void onResponse(byte[] response) {
            handleDownloadResponse(response);
        }
    }

    public interface Listener {
        public void onError();

        public void onComplete(String bannerContentId, String json);

    }
}
