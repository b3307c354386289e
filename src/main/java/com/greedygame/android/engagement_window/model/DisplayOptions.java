package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

/**
 * Defaults: locked, closeable, shown on load, closing automatically, with delay -1.
 */
public class DisplayOptions implements Serializable{
    private String title;
    private boolean locked = true;
    private boolean closeable = true;
    /**
     * -1 is the default, distinct from any delay that is set.
     */
    private int delay = -1;
    private boolean showOnLoad = true;
    private boolean autoClose = true;
    private boolean muted = false;
    private boolean fullscreen = false;
    private boolean repeatable = false;


    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public int getDelay() {
        return delay;
    }

    public void setShowOnLoad(boolean showOnLoad) {
        this.showOnLoad = showOnLoad;
    }

    public boolean isShowOnLoad() {
        return showOnLoad;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    /**
     * Despite its name, returns the closeable flag.
     */
    public boolean isClickable() {
        return closeable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
