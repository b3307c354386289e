/*
 * Holds display and playback flags for an ad as a Serializable bean. Every field has a getter and
 * a setter, and nothing here enforces a relation between fields, such as delay against
 * delayInPercent.
 */
package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

/**
 * Defaults: locked, closeable, with a progress bar, delay in percent, with delay -1.
 */
public class DisplayOptions implements Serializable{
    /**
     * The title has no default and stays null until setTitle is called.
     */
    private String title;
    private boolean locked = true;
    private boolean closeable = true;
    /**
     * The delay is stored exactly as given. Only delayInPercent records whether it is a
     * percentage, and this class never checks one against the other.
     */
    private int delay = -1;
    private boolean progressBarShown = true;
    private boolean delayInPercent = true;
    /**
     * autoReplay, reset and skippable start false and change only through their setters.
     */
    private boolean autoReplay = false;
    private boolean reset = false;
    private boolean skippable = false;


    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDelayInPercent() {
        return delayInPercent;
    }

    public void setDelayInPercent(boolean delayInPercent) {
        this.delayInPercent = delayInPercent;
    }

    public int getDelay() {
        return delay;
    }

    public void setProgressBarShown(boolean progressBarShown) {
        this.progressBarShown = progressBarShown;
    }

    public boolean isProgressBarShown() {
        return progressBarShown;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public void setAutoReplay(boolean autoReplay) {
        this.autoReplay = autoReplay;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isAutoReplay() {
        return autoReplay;
    }

    public boolean isReset() {
        return reset;
    }
}
