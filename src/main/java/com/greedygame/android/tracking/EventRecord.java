/*
 * Mutable bean that carries one recorded row between the code that stores rows and the code that
 * sends them. The six-argument constructor fills the stored fields, and setters adjust some of
 * them afterwards. extras has no getter, so it is only readable through the constructor's caller.
 */
package com.greedygame.android.tracking;

/**
 * Plain holder for one theme row; priority and offline default to 0 and false, and only the
 * six-argument constructor sets id and extras.
 */
public class EventRecord {

    /**
     * Exposed only as an int code through getOfflineCode, never as a boolean.
     */
    private boolean offline;
    private int priority;
    private int id;
    private String themeId;
    private String randomId;
    private long timestamp;
    private String extras;
    private String path;

    /**
     * Leaves id at 0, timestamp at 0 and every string null until setters run.
     */
    public EventRecord() {

    }

    public EventRecord(int id, String themeId, String randomId, long timestamp, String extras, String path) {

        this.id = id;
        this.themeId = themeId;
        this.randomId = randomId;
        this.timestamp = timestamp;
        this.extras = extras;
        this.path = path;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getRandomId() {
        return randomId;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Maps the flag to a number, so setOffline(true) gives 1 and the default gives 0.
     */
    public int getOfflineCode() {
        return offline ? 1 : 0;
    }

}
