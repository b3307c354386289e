package com.greedygame.android.download;

import com.b.a.a.a.e;
import com.b.a.a.c;
import com.b.a.a.g;
import com.b.a.a.i;
import com.b.a.a.k;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.ParameterMap;

/**
 * Download request that hands the raw response body to an optional handler and exposes its own
 * priority and parameter map.
 */
public class DownloadRequest extends i<byte[]> {

    private i.a priority = i.a.NORMAL;
    private final ParameterMap params;
    private final EventParams eventParams;
    private k.b<byte[]> responseHandler;
    private int statusCode;

    public DownloadRequest(String url, k.a errorListener) {
        super(0, url, errorListener);

        // Thirty second timeout, no retries, backoff multiplier 1.2.
        a(new c(30000, 0, 1.2f));
        a(false);
        params = new ParameterMap();
        eventParams = new EventParams();
    }

    @Override
    protected k<byte[]> a(g response) {
        // Keeps the HTTP status of the last parsed response.
        statusCode = response.d;
        return k.a(response.a, e.a(response));
    }

    public void setPriority(i.a priority) {
        this.priority = priority;
    }

    public void setResponseHandler(k.b<byte[]> responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    protected void a(byte[] response) throws Exception {
        // With no handler set, a successful body is silently dropped.
        if (responseHandler != null) {
            responseHandler.a(response);
        }
    }

    @Override
    public i.a f() {
        return priority;
    }

    public ParameterMap getParams() {
        return params;
    }
}
