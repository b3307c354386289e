package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

/**
 * Extras that carry the display options of the ad.
 */
public class ExtendedExtras extends Extras implements Serializable{
    /**
     * Always starts non-null with the DisplayOptions defaults.
     */
    private DisplayOptions displayOptions = new DisplayOptions();

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(DisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }
}
