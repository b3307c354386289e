package com.greedygame.android.query;

/**
 * Outcome of one event batch send.
 */
public interface SyncCallback {

    void onEmpty();

    /**
     * Receives the highest id sent, used as the next start id.
     */
    void onSynced(long lastId);
}
