/*
 * Ties a reward to a quartile event and a whole-number threshold, both stored as given; the
 * threshold is 0 until set.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;

/**
 * Reward placement, pairing a quartile event with a threshold.
 */
public class Placement implements Serializable{
    private VastTracking.QuartileEvent kind;
    private int thresholdSeconds;

    /**
     * Named getEvent, while its setter is setKind; both use the same kind field.
     */
    public VastTracking.QuartileEvent getEvent() {
        return kind;
    }

    public void setKind(VastTracking.QuartileEvent kind) {
        this.kind = kind;
    }

    public void setThresholdSeconds(int thresholdSeconds) {
        this.thresholdSeconds = thresholdSeconds;
    }

    public int getThresholdSeconds() {
        return thresholdSeconds;
    }
}
