/*
 * Wraps a Volley GET whose response body is handed on as raw bytes to the downloaders in this
 * package. A caller sets a priority and a byte listener, fills the parameter map and adds the
 * request to the queue. The parameters go out as request headers, the body is passed through
 * without parsing, and the response is not cached.
 */
package com.greedygame.android.download;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.ParameterMap;

import java.util.Map;

public class DownloadRequest extends Request<byte[]> {

    private Request.Priority priority = Request.Priority.NORMAL;
    private final ParameterMap params;
    private final EventParams eventParams;
    private Response.Listener<byte[]> responseHandler;
    private int statusCode;

    public DownloadRequest(String url, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);

        // A 30-second timeout with zero retries, so a single timeout or failure goes straight to
        // the error listener; the 1.2 backoff multiplier only matters when a retry happens.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.2f));
        setShouldCache(false);
        params = new ParameterMap();
        eventParams = new EventParams();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        statusCode = response.statusCode;
        // The bytes are returned as they arrived; the cache entry parsed from the headers has no
        // effect because caching is switched off.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    public void setResponseHandler(Response.Listener<byte[]> responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // A request without a response handler completes silently.
        if (responseHandler != null) {
            responseHandler.onResponse(response);
        }
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public ParameterMap getParameterMap() {
        return params;
    }

    /**
     * The common params go out as HTTP headers.
     */
    @Override
    public Map<String, String> getHeaders() {
        return params.getMap();
    }
}
