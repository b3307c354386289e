/*
 * Builds raw SQLite statement strings for the themes, floatads and eventlog tables. Nothing here
 * runs a query; callers execute the returned text. Numeric arguments are concatenated directly,
 * while string arguments pass through escape so embedded single quotes survive inside quoted
 * literals. The class keeps no state, so its methods can be called in any order.
 */
package com.greedygame.android.query;

import android.text.TextUtils;

import com.greedygame.android.core.SyncConstants;
import com.greedygame.android.logging.Logger;

import java.util.List;

/**
 * Class for generating SQL query statements
 */
class SqlQueries {

    public static String selectOfflineThemes() {
        return "SELECT * FROM themes WHERE offline =1";
    }


    public static String deleteThemeById(int themeId) {
        return "DELETE FROM themes WHERE _id=" + themeId;
    }


    /**
     *  Returns the sql query string for getting event logs
     *
     * @param syncStatusCode code as per SyncConstants.SyncFilter
     * @param timeAfter the minimum 'created_at' for the events
     * @param timeBefore the maximum 'created_at' for the events
     * @param limit maximum number of events to include
     * @param lastId the events must have an '_id' greater than this
     * @return a string for the query in SQLite
     */
    public static String selectEventLogs(int syncStatusCode, long timeAfter, long timeBefore, int limit, int lastId) {
        // Stays empty when syncStatusCode matches neither ALL nor NOT_SYNCED, so any other code
        // returns an empty string.
        String query = "";

        if (syncStatusCode == SyncConstants.SyncFilter.ALL.getCode()) {
            // Both time bounds are strict: with timeAfter=100 and timeBefore=200, rows created at
            // exactly 100 or 200 are excluded. The _id > lastId test drops every row up to and
            // including lastId.
            query = "SELECT * FROM eventlog WHERE ((created_at>" +timeAfter+ ")" +
                    " AND (created_at < "+timeBefore+")" +
                    " AND (queued='0') AND (_id > " + lastId + "))" +
                    " LIMIT "+limit;
        }
        else if (syncStatusCode == SyncConstants.SyncFilter.NOT_SYNCED.getCode()) {
            // Same filter as ALL plus synced_at='0', so rows stamped by markEventsSynced are left
            // out.
            query = "SELECT * FROM eventlog " +
                    "WHERE ((created_at>" +timeAfter+ ")" +
                    " AND (created_at < "+timeBefore+")" +
                    " AND synced_at='0' " +
                    "AND queued='0' " +
                    "AND _id > " + lastId + ") " +
                    "LIMIT "+limit;
        }

        return query;
    }


    public static String markEventDequeued(long id) {
        // Only clears the queued flag; synced_at and tries stay as they are.
        return "UPDATE eventlog SET queued=0 WHERE _id=" + id;
    }


    public static String deleteFloatAdsByTheme(String themeId) {
        return "DELETE FROM floatads WHERE theme_id ='"+escape(themeId)+"'";
    }


    public static String selectOtherRandomThemes(String themeId, String randomId) {
        return "SELECT * FROM themes WHERE theme_id = '" + escape(themeId) + "' AND random_id !='" + escape(randomId) + "'";
    }


    /**
     * SELECT EXISTS yields one row whose single column is 1 when a theme matches all three values
     * and 0 otherwise.
     */
    public static String themeExists(String themeId, String randomId, String relPath) {
        return "SELECT EXISTS ( SELECT * FROM themes WHERE theme_id='" + escape(themeId) + "'" +
                " AND random_id='" + escape(randomId) + "' AND path='"+ escape(relPath) +"')";
    }


    public static String deleteThemesByIds(List<String> themeIds) {
        // Ids are joined with a comma and space, so [3, 7] gives DELETE FROM themes WHERE _id IN
        // (3, 7).
        String themeIdsStr=TextUtils.join(", ", themeIds);
        return "DELETE FROM themes WHERE _id IN (" + themeIdsStr+")";
    }


    public static String markEventsSynced(List<Integer> ids, long timeSynced) {

        StringBuilder sb = new StringBuilder("UPDATE ");
        sb.append("eventlog");

        sb.append(" SET ")
                .append("synced_at")
                .append(" = "+timeSynced+", queued = 0")
                .append(" WHERE ")
                .append("_id")
                .append(" IN ")
                .append(" (");

        // id params
        int len = ids.size();
        // For ids [4, 9] and timeSynced 1000 this builds UPDATE eventlog SET synced_at = 1000,
        // queued = 0 WHERE _id IN  (4,9); an empty list leaves the parentheses empty.
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        sb.append(")");

        Logger.getInstance().debug(sb.toString());

        return sb.toString();
    }


    public static String selectNextOfflineTheme() {
        // The subquery takes MAX(priority) over every theme, offline or not, so offline themes
        // come back only when they share that top priority; among them the earliest expiry is
        // first.
        return "SELECT * FROM themes WHERE offline =1 AND priority=( SELECT MAX(priority) FROM themes) ORDER BY expiry ASC";
    }

    public static String incrementEventTries(long id) {
        return "UPDATE eventlog SET tries=tries+1 WHERE _id=" + id;
    }


    public static String selectFloatAdByUnitAndTheme(String floatAdUnitId, String themeId) {
        return "SELECT * FROM floatads WHERE unit_id = '" + escape(floatAdUnitId) + "' AND theme_id='" + escape(themeId) + "'";
    }

    /**
     * Matches themes with the same theme_id and random_id but a different path, the rows
     * themeExists would not count.
     */
    public static String selectThemeByPathMismatch(String themeId, String randomId, String relPath) {
        return "SELECT * FROM themes WHERE theme_id ='"+escape(themeId)+"' AND random_id ='"+escape(randomId)+"' AND path!='"+escape(relPath)+"'";

    }

    public static String deletePreviewFloatAds() {
        return "DELETE FROM floatads WHERE ispreview=1";
    }

    public static String selectThemesExpiredBefore(long time) {
        return "SELECT * FROM themes WHERE expiry < " + time;
    }

    public static String selectThemeById(long id) {
        return "SELECT * FROM themes WHERE _id =" +id;
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escape(String value) {
        // A null value stays null, and string concatenation then writes the word null inside the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
