package com.greedygame.android.query;

/**
 * Outcome of one event batch send.
 */
public interface SyncCallback {

    void onEmpty();

    /**
     * Receives the creation time of the last event sent, used as the next syncAfter.
     */
    void onSynced(long lastCreatedAt);
}
