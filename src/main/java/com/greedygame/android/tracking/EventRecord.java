package com.greedygame.android.tracking;

/**
 * Plain holder for one event; count and flag default to 0 and false, and only the six-argument
 * constructor sets type and payload.
 */
public class EventRecord {

    private boolean flag;
    private int count;
    private int type;
    private String key;
    private String label;
    private long timestamp;
    private String payload;
    private String extra;

    public EventRecord() {

    }

    public EventRecord(int type, String key, String label, long timestamp, String payload, String extra) {

        this.type = type;
        this.key = key;
        this.label = label;
        this.timestamp = timestamp;
        this.payload = payload;
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }

    public void setExtra(String extra) {

        this.extra = extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public int getCount() {
        return count;
    }

    /**
     * Flag as an integer for storage: 1 for true, 0 for false.
     */
    public int getFlagCode() {
        return flag ? 1 : 0;
    }

}
