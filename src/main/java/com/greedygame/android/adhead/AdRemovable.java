package com.greedygame.android.adhead;

/**
 * Interface that would be implemented by the views that can be
 * removed.
 */
public interface AdRemovable {
    /**
     * Removes the Ad.
     */
    void remove();
}
