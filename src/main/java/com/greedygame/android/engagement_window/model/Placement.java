package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;

/**
 * Reward placement, pairing a quartile event with a priority.
 */
public class Placement implements Serializable{
    private VastTracking.QuartileEvent kind;
    private int priority;

    public VastTracking.QuartileEvent getEvent() {
        return kind;
    }

    public void setKind(VastTracking.QuartileEvent kind) {
        this.kind = kind;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getThresholdSeconds() {
        return priority;
    }
}
