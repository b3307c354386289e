/*
 * Supplies the type, body, creation time and network type of one stored event.
 */
package com.greedygame.android.query;

public interface EventData {

    public String getRequestType();

    public String getRequestBody();

    public long getCreatedAt();

    public int getNetworkType();

}
