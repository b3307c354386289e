/*
 * Keeps the SQLite store "ggcore.db" in three tables: eventlog for events waiting to be synced,
 * themes for cached theme records, and floatads for float ad JSON tied to a theme. Events are
 * inserted with queued set to 1. fetchEventsForSync reads a batch, marks it queued and remembers
 * its last id; dequeueEvent, markEventSynced and dequeueAllEvents clear the flag again, and
 * DeathStar's constructor calls dequeueAllEvents. Themes and float ads are linked by the key
 * "theme_id-random_id", and deleting a theme first deletes the float ads stored under that key.
 * The SQL text comes from SqlQueries; one lazily created instance is shared through getInstance.
 */
package com.greedygame.android.query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.greedygame.android.adhead.BannerContent;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.event.EventLogEntry;
import com.greedygame.android.tracking.EventRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase extends SQLiteOpenHelper {

    /**
     * Lazily created singleton; getInstance is synchronized so only one helper is made.
     */
    private static EventDatabase instance;

    private EventDatabase() {
        // Database version 20; when the stored version is older, onUpgrade drops every table, so
        // all stored events, themes and float ads are lost.
        super(AgentContext.getContext(), "ggcore.db", null, 20);
    }
    /**
     * New rows start with queued 1, and synced_at and tries take their default 0.
     * SQLiteDatabase.insert returns -1 on failure, for example a second row with the same event
     * and created_at, which breaks the UNIQUE(event, created_at) constraint.
     */
    private long insertEventRow(String event, long created_at, String extras, int offline)
    {ContentValues row = new ContentValues();
        row.put("event", event);
        row.put("created_at", created_at);
        row.put("extras", extras);
        row.put("queued", 1);
        row.put("is_offline", offline);
        long rowid = getWritableDatabase().insert("eventlog", null, row);
        Logger.getInstance().debug("[11.4.1] DeathStar inserting event : " + event
                + " created : " + created_at);
        return rowid;
    }
    /**
     * Reads the cursor's current row only; is_offline becomes true only for the value 1.
     */
    private EventLogEntry readEventLogEntry(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        long createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
        long syncedAt = cursor.getLong(cursor.getColumnIndex("synced_at"));
        int tries = cursor.getInt(cursor.getColumnIndex("tries"));
        String event = cursor.getString(cursor.getColumnIndex("event"));
        String extras = cursor.getString(cursor.getColumnIndex("extras"));
        boolean offline = cursor.getInt(cursor.getColumnIndex("is_offline"))==1;
        return new EventLogEntry(id, event, createdAt, syncedAt, tries, extras, offline);
    }

    public static synchronized EventDatabase getInstance() {
        if (instance == null) {
            instance = new EventDatabase();
        }
        return instance;
    }

    /**
     * Maps the cursor's current row; the expiry column fills the record's timestamp slot, and
     * priority and offline are not read here.
     */
    private EventRecord readThemeRecord(Cursor cursor) {
        return new EventRecord(
                cursor.getInt(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("theme_id")),
                cursor.getString(cursor.getColumnIndex("random_id")),
                cursor.getLong(cursor.getColumnIndex("expiry")),
                cursor.getString(cursor.getColumnIndex("extras")),
                cursor.getString(cursor.getColumnIndex("path")));
    }

    /**
     * Walks all getCount rows from the first, then closes the cursor, so callers must not use it
     * afterwards; an empty cursor gives an empty list.
     */
    private ArrayList<EventRecord> readThemeRecords(Cursor cursor) {
        ArrayList<EventRecord> themeRecords = new ArrayList<EventRecord>(cursor.getCount());
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            themeRecords.add(readThemeRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return themeRecords;
    }

    /**
     * Commits a single statement in its own transaction.
     */
    private void executeInTransaction(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.execSQL(sql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The request type goes into the event column, the body into extras and the network type into
     * is_offline. The return value is the new row id, or -1 when the insert fails.
     */
    public long insertEvent(EventData data) {
        return insertEventRow(data.getRequestType(), data.getCreatedAt(), data.getRequestBody(), data.getNetworkType());
    }

    /**
     * The current unit from UnitManager serves as the theme in the lookup, and only the first
     * matching row is used. No row gives null, while unparsable JSON still yields a BannerContent
     * whose JSON is null.
     */
    public BannerContent getBannerContent(String unitId) {
        Logger.getInstance().debug("[11.4.12]retrieving Banner content for float unit:" + unitId);

        String selectQuery = SqlQueries.selectFloatAdByUnitAndTheme(unitId, UnitManager.getInstance().getCurrentUnit());
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        BannerContent bannerContent = null;
        if (cursor.getCount() != 0) {
            JSONObject json = null;
            try {
                cursor.moveToFirst();
                json = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
            } catch (JSONException e) {
                Logger.getInstance().logError("[11.4.12] exception Retrieving float unit:" + unitId, e);
            }
            bannerContent = new BannerContent(unitId ,json);

        }
        cursor.close();
        return bannerContent;
    }
    /**
     * Uses the same lookup as getBannerContent but returns only the parsed JSON: null when there
     * is no row or the JSON cannot be parsed.
     */
    public JSONObject getFloatJson(String unitId) {
        Logger.getInstance().debug("[11.4.12]retrieving float json for float unit:" + unitId);

        String selectQuery = SqlQueries.selectFloatAdByUnitAndTheme(unitId, UnitManager.getInstance().getCurrentUnit());
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        JSONObject json = null;
        if (cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                json = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
            } catch (JSONException e) {
                Logger.getInstance().logError("[11.4.12] exception Retrieving float unit:" + unitId, e);
            }
        }
        cursor.close();
        return json;
    }


    /**
     * Reads every matching row and returns the first, or null when there is none.
     */
    public EventRecord getOtherRandomTheme(String key, String current) {
        String selectQuery = SqlQueries.selectOtherRandomThemes(key, current);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<EventRecord> themes = readThemeRecords(cursor);
        EventRecord record = null;
        if (!themes.isEmpty()) {
            record = themes.get(0);
        }
        return record;
    }

    /**
     * Static id of the last entry in the most recent non-empty batch; it is passed to the event
     * query and set back to 0 by resetLastEventId.
     */
    private static int lastEventId = 0;

    /**
     * Package-private; returns an empty list rather than null when nothing matches. The select,
     * the per-row queued updates and the id bookkeeping all run inside one transaction.
     */
    ArrayList<EventLogEntry> fetchEventsForSync(int syncFilter, long timeAfter,
            long maxUnSyncedTime, int batchSize) {
        String selectQuery = SqlQueries.selectEventLogs(syncFilter, timeAfter,
                maxUnSyncedTime, batchSize, lastEventId);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        ArrayList<EventLogEntry> eventLog = new ArrayList<EventLogEntry>();
        for (int i = 0; i < cursor.getCount(); i++) {
            EventLogEntry entry = readEventLogEntry(cursor);
            ContentValues row = new ContentValues();
            row.put("queued", 1);
            // Each fetched row is marked queued by its own update, inside the open transaction.
            db.update("eventlog", row, "_id=" + entry.getId(), null);
            eventLog.add(entry);
            cursor.moveToNext();
        }
        // Only a non-empty batch moves the cursor. If rows with ids 7, 9 and 12 come back in that
        // order, lastEventId becomes 12; an empty fetch keeps the old value.
        if (eventLog.size() > 0) {
            EventLogEntry entry = eventLog.get(eventLog.size() - 1);
            lastEventId = entry.getId();
        }
        cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
        Logger.getInstance().info("[11.4.6] DeathStar creating events for syncing: ");
        return eventLog;
    }

    /**
     * The theme row must exist: the first row is read without checking the count. For theme_id
     * "t5" and random_id "r2", the float ads key is "t5-r2"; those ads are deleted before the
     * theme row.
     */
    public void deleteThemeAndAds(int id) {
        String query = SqlQueries.selectThemeById(id);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        String theme_id = cursor.getString(cursor.getColumnIndex("theme_id")) + "-"
                + cursor.getString(cursor.getColumnIndex("random_id"));
        getWritableDatabase().execSQL(SqlQueries.deleteFloatAdsByTheme(theme_id));
        executeInTransaction(SqlQueries.deleteThemeById(id));
        cursor.close();
    }

    public void dequeueEvent(long id) {
        getWritableDatabase().execSQL(SqlQueries.markEventDequeued(id));
        Logger.getInstance().debug("[11.4.3] DeathStar dequeued entry with id: " + id);
    }

    /**
     * synced_at is only set while it is still '0', so a repeated call keeps the first sync time;
     * the event is dequeued in either case.
     */
    public void markEventSynced(long id, long syncedAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("synced_at", syncedAt);
        db.update("eventlog", values, "_id=" + id + " AND synced_at='0'", null);
        dequeueEvent(id);
        Logger.getInstance().info(
                "[11.4.4] DeathStar syncing ID: " + id + " syncedAt: " + syncedAt);
    }

    public void insertTheme(EventRecord record) {
        // TextUtils.isEmpty treats null as empty, so a record without a theme id is not stored.
        if (!TextUtils.isEmpty(record.getThemeId())) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("theme_id", record.getThemeId());
            values.put("random_id", record.getRandomId());
            values.put("expiry", record.getTimestamp());
            values.put("priority", record.getPriority());
            values.put("offline", record.getOfflineCode());
            values.put("path", record.getPath());
            // A duplicate of theme_id, random_id and path breaks the table's UNIQUE constraint;
            // insert then returns -1, which is ignored, and the log line below still runs.
            db.insert("themes", null, values);
            Logger.getInstance().info("[11.4.7] Inserting theme : " + record.getThemeId() + " randomID " + record.getRandomId()
                + " expiry " + record.getTimestamp() + "priority" +record.getPriority() +" Offline" + record.getOfflineCode());
        }
    }

    /**
     * Issues one dequeue statement per entry, with no surrounding transaction; a null or empty
     * list does nothing.
     */
    void dequeueEvents(ArrayList<EventLogEntry> eventEntries) {
        if (eventEntries != null && eventEntries.size() != 0)
            for (int i = 0; i < eventEntries.size(); i++) {
                dequeueEvent(eventEntries.get(i).getId());
            }
    }

    public void deleteThemes(List<String> ids) {
        // The whole id list is deleted by one statement in a single transaction.
        executeInTransaction(SqlQueries.deleteThemesByIds(ids));
    }

    /**
     * The finally block ends the transaction even when execSQL throws, and without
     * setTransactionSuccessful that rolls the update back.
     */
    public void markEventsSynced(List<Integer> ids, long syncedAt) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.execSQL(SqlQueries.markEventsSynced(ids, syncedAt));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True only when the first column of the first result row equals 1; an empty result gives
     * false.
     */
    public boolean isThemeCached(String theme_id, String random_id, String relPath) {
        Logger.getInstance().info("[11.4.8] ThemesDB : Checking if already cached");
        SQLiteDatabase db = getWritableDatabase();
        String query = SqlQueries.themeExists(theme_id, random_id, relPath);
        Cursor cursor = db.rawQuery(query, null);
        boolean status = false;
        if (cursor.moveToFirst()) {
            status = (cursor.getInt(0) == 1);
        }
        cursor.close();
        return status;
    }
    void resetLastEventId() {
        lastEventId = 0;
    }
    /**
     * Each call runs one increment statement for the given id.
     */
    public void incrementTries(long id) {
        getWritableDatabase().execSQL(SqlQueries.incrementEventTries(id));
        Logger.getInstance().debug("[11.4.5] DeathStar incrementing tries with ID: " + id);
    }

    /**
     * Only the first matching theme is handled: float ads under its "theme_id-random_id" key are
     * deleted, then the theme row by its _id.
     */
    public void removePathMismatchTheme(String theme_id, String random_id, String relPath) {
        SQLiteDatabase db = getWritableDatabase();
        String query = SqlQueries.selectThemeByPathMismatch(theme_id, random_id, relPath);
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String unitKey = cursor.getString(cursor.getColumnIndex("theme_id")) + "-"
                    + cursor.getString(cursor.getColumnIndex("random_id"));
            getWritableDatabase().execSQL(SqlQueries.deleteFloatAdsByTheme(unitKey));
            executeInTransaction(SqlQueries.deleteThemeById(cursor.getInt(cursor.getColumnIndex("_id"))));
        }
        cursor.close();
    }

    /**
     * The cursor is closed by readThemeRecords; no expired themes gives an empty list.
     */
    public ArrayList<EventRecord> getExpiredThemes(long currentTime) {
        SQLiteDatabase db = getWritableDatabase();
        String query = SqlQueries.selectThemesExpiredBefore(currentTime);
        Cursor cursor = db.rawQuery(query, null);
        return readThemeRecords(cursor);
    }


    void dequeueAllEvents() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Clears the queued flag on every row, synced or not.
            db.execSQL("UPDATE eventlog SET queued = 0");
            db.setTransactionSuccessful();
            Logger.getInstance().debug("[11.4.2] DeathStar dequeue all entries ");
        } finally {
            db.endTransaction();
        }
    }
    /**
     * ispreview keeps its default 0; a second ad with the same theme_id and unit_id breaks
     * UNIQUE(theme_id, unit_id), and the failed insert is ignored.
     */
    public void insertFloatAd(String themeId, String unitId, String json) {

        ContentValues values = new ContentValues();
        values.put("theme_id", themeId);
        values.put("unit_id", unitId);
        values.put("json", json);
        getWritableDatabase().insert("floatads", null, values);
        Logger.getInstance().debug("[11.4.11] FloatAdDB inserting float unit:" + unitId);
    }
    public void deletePreviewFloatAds() {

        getWritableDatabase().execSQL(SqlQueries.deletePreviewFloatAds());
    }
    /**
     * Same as insertFloatAd except that the row is stored with ispreview set to 1.
     */
    public void insertPreviewFloatAd(String themeId, String unitId, String json) {

        ContentValues values = new ContentValues();
        values.put("theme_id", themeId);
        values.put("unit_id", unitId);
        values.put("json", json);
        values.put("ispreview", 1);
        getWritableDatabase().insert("floatads", null, values);
        Logger.getInstance().debug("[11.4.11] FloatAdDB inserting float unit:" + unitId);
    }

    public boolean hasOfflineTheme() {
        SQLiteDatabase db = getWritableDatabase();
        String query = SqlQueries.selectOfflineThemes();
        Cursor cursor = db.rawQuery(query, null);
        // True when the query returns at least one row.
        boolean status = cursor.getCount() != 0;

        cursor.close();

        return status;
    }

    public String getOfflineThemeKey() {
        SQLiteDatabase db = getWritableDatabase();
        String query = SqlQueries.selectNextOfflineTheme();
        Cursor cursor = db.rawQuery(query, null);
        String theme_id =null;
        // Returns null when there is no offline theme.
        if (cursor.getCount() != 0) {
            Logger.getInstance().debug("[11.4.12]retrieving offline theme");
            cursor.moveToFirst();
            // Builds the same "theme_id-random_id" key that float ads are stored under, from the
            // first row only.
            theme_id = cursor.getString(cursor.getColumnIndex("theme_id")) + "-"
                    + cursor.getString(cursor.getColumnIndex("random_id"));
        }
        cursor.close();
        return theme_id;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // synced_at defaults to 0, which markEventSynced relies on, and queued defaults to 0 for
        // rows inserted outside insertEventRow.
        String createDeathStarTable = "CREATE TABLE eventlog(_id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT NOT NULL,created_at INTEGER NOT NULL,synced_at integer DEFAULT 0, tries integer DEFAULT 0,queued integer DEFAULT 0,extras TEXT DEFAULT '{}',is_offline INTEGER DEFAULT 0, UNIQUE(event,created_at ))";
        db.execSQL(createDeathStarTable);
        String createThemesTable = "CREATE TABLE themes(_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id TEXT NOT NULL,random_id TEXT NOT NULL,expiry INTEGER , extras TEXT DEFAULT '{}',offline INTEGER DEFAULT 0,priority TEXT DEFAULT 0,path TEXT NOT NULL , UNIQUE(theme_id,random_id,path))";
        db.execSQL(createThemesTable);
        String createFloatAdsTable = "CREATE TABLE floatads(_id INTEGER PRIMARY KEY AUTOINCREMENT,theme_id TEXT NOT NULL,unit_id TEXT NOT NULL,json TEXT NOT NULL,ispreview INTEGER DEFAULT 0, UNIQUE(theme_id,unit_id ))";
        db.execSQL(createFloatAdsTable);
    }

    // Any schema change simply drops and recreates all tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS eventlog");
            db.execSQL("DROP TABLE IF EXISTS themes");
            db.execSQL("DROP TABLE IF EXISTS floatads");
            onCreate(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
