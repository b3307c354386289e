package com.greedygame.android.engagement_window.model;

public class TimingConfig {
    private String label;
    private Integer showCount;
    private Integer skipCount;
    private Long initialDelay;
    private Long displayDuration;
    private Long hideDelay;

    public Long getInitialDelay() {
        return initialDelay;
    }

    public void setShowCount(Integer showCount) {
        this.showCount = showCount;
    }

    public void setInitialDelay(Long initialDelay) {
        // Given in seconds and stored in milliseconds: 3 becomes 3000; a null argument throws on
        // unboxing.
        this.initialDelay = initialDelay * 1000;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public Integer getShowCount() {
        return showCount;
    }

    public void setSkipCount(Integer skipCount) {
        this.skipCount = skipCount;
    }

    public void setDisplayDuration(Long displayDuration) {
        // Same conversion from seconds to milliseconds: 5 becomes 5000.
        this.displayDuration = displayDuration * 1000;
    }
    public Long getDisplayDuration() {
        return displayDuration;
    }

    public void setHideDelay(Long hideDelay) {
        // Same conversion from seconds to milliseconds; a null argument throws.
        this.hideDelay = hideDelay * 1000;
    }

    public Long getHideDelay() {
        return hideDelay;
    }

    public String getLabel() {
        return label;
    }

    public Integer getSkipCount() {
        return skipCount;
    }
}
