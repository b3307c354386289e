package com.greedygame.android.query;

/**
 * One event to be stored in the event log.
 */
public interface EventData {

    public String getEvent();

    public String getExtras();

    public long getCreatedAt();

    public int getOffline();

}
