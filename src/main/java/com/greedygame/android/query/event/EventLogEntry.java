/*
 * Holds one eventlog row and turns it into a JSONObject. Fields are set only in the constructor
 * and never changed afterwards, and the private getters are read only by toJson.
 */
package com.greedygame.android.query.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing an entry in the Event log
 */
public class EventLogEntry {

    private int id;
    private String event;
    private long createdAt, syncedAt;
    private int tries;
    private String extras;
    private boolean offline;


    public EventLogEntry(int id, String event, long createdAt, long syncedAt, int tries, String extras, boolean offline) {
        this.id = id;
        this.event = event;
        this.createdAt = createdAt;
        this.syncedAt = syncedAt;
        this.tries = tries;
        this.extras = extras;
        this.offline=offline;
    }


    private String getEvent() {
        return event;
    }

    private long getSyncedAt() {
        return syncedAt;
    }

    private int getTries() {
        return tries;
    }

    private String getExtras() {
        return extras;
    }

    private boolean isOffline() {
        return offline;
    }

    public int getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("event", getEvent());
        json.put("created_at", getCreatedAt());
        json.put("synced_at", getSyncedAt());
        json.put("tries", getTries());
        json.put("_id", getId());
        // extras is kept as JSON text and parsed here, so text that is not a JSON object makes
        // toJson throw JSONException.
        json.put("extras", new JSONObject(getExtras()));
        json.put("is_offline", isOffline());

        return json;
    }
}
