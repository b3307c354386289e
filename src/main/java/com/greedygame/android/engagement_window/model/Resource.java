/*
 * Describes one tracking resource: the URLs tied to a tracking event kind, plus an integer status
 * that callers update through setStatus.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;
import java.util.List;

/**
 * Tracking resource; status starts at -1 and ready at false, and ready has no setter here.
 */
public class Resource implements Serializable {
    private List<String> urls;
    private VastTracking.TrackingEvent kind;
    private boolean ready = false;
    private int status = -1;

    public int getStatus() {
        return status;
    }

    public VastTracking.TrackingEvent getKind() {
        return kind;
    }

    /**
     * Returns the stored list itself with no copy, so changes made through it change this
     * resource. It is null until setUrls is called.
     */
    public List<String> getUrls() {
        return urls;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setKind(VastTracking.TrackingEvent kind) {
        this.kind = kind;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
