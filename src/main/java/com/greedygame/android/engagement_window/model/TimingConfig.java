/*
 * Holds sync settings. The three setters for Long fields multiply their input by 1000 before
 * storing it, while every other field is stored exactly as given.
 */
package com.greedygame.android.engagement_window.model;

public class TimingConfig {
    private String syncUrl;
    private Integer syncFilter;
    private Integer batchSize;
    private Long syncDelay;
    private Long syncAfter;
    private Long syncBefore;

    public Long getSyncDelay() {
        return syncDelay;
    }

    public void setSyncFilter(Integer syncFilter) {
        this.syncFilter = syncFilter;
    }

    public void setSyncDelay(Long syncDelay) {
        // Example: setSyncDelay(3) stores 3000, which getSyncDelay returns. A null argument throws
        // NullPointerException when it is unboxed for the multiplication.
        this.syncDelay = syncDelay * 1000;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }
    public Integer getSyncFilter() {
        return syncFilter;
    }

    public void setBatchSize(Integer batchSize) {
        this.batchSize = batchSize;
    }

    public void setSyncAfter(Long syncAfter) {
        // Uses the same scaling, so passing back the value from getSyncAfter would multiply it by
        // 1000 again.
        this.syncAfter = syncAfter * 1000;
    }
    public Long getSyncAfter() {
        return syncAfter;
    }

    public void setSyncBefore(Long syncBefore) {
        this.syncBefore = syncBefore * 1000;
    }

    public Long getSyncBefore() {
        return syncBefore;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public Integer getBatchSize() {
        return batchSize;
    }
}
