/*
 * Uploads stored events to a sync endpoint in fixed-size batches. initialize copies timing and
 * batch settings from a TimingConfig and starts the first pass. Each pass fetches a batch from
 * EventDatabase and sends it only when it is full; otherwise it releases the batch and waits
 * syncDelay on a timer. A successful send moves syncAfter to the last sent creation time and
 * starts the next pass at once, so full batches go out back to back, while a failed send releases
 * the batch and waits. The events field links a pass to its callback.
 */
package com.greedygame.android.query;

import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core.SyncConstants.SyncFilter;
import com.greedygame.android.engagement_window.model.TimingConfig;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.DeathStarRequest;
import com.greedygame.android.query.event.EventLogEntry;
import com.greedygame.android.tracking.PrefsStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeathStar {

    private static DeathStar instance = null;
    private boolean initialized = false;
    /**
     * The lower time bound passed to the event query; it moves forward after each successful send.
     */
    private long syncAfter = 0;
    private int batchSize = 50;
    private long syncBefore = Long.MAX_VALUE;
    private SyncCallback syncCallback = new SyncListener();
    private static long savedSyncAfter = 0l;
    private EventDatabase database = EventDatabase.getInstance();
    /**
     * Defaults to 60000 ms, one minute, until initialize replaces it.
     */
    private long syncDelay = 60000l;
    private Logger logger = Logger.getInstance();
    private String syncUrl = Endpoints.Endpoint.DEATHSTAR.buildUrl();
    private int syncFilter = SyncFilter.ALL.getCode();
    PrefsStore prefs = PrefsStore.getInstance();
    // The batch fetched by the last sync, released again if its send fails
    private ArrayList<EventLogEntry> events;

    private DeathStar() {
        // Clears the queued flag on every stored event before any sync runs.
        database.dequeueAllEvents();
    }

    public static synchronized DeathStar getInstance() {
        if (instance == null) {
            instance = new DeathStar();
        }
        return instance;
    }


    private void scheduleSync() {
        // Each call creates a new Timer for one delayed run of SyncTimerTask.
        final Timer timer = new Timer();
        timer.schedule(new SyncTimerTask(), syncDelay);
    }

    // Sends a full batch right away; otherwise releases the fetched events and retries later
    private void sync() {
        events =
                database.fetchEventsForSync(syncFilter, syncAfter, syncBefore, batchSize);
        // A partial batch waits. With batchSize 50 and 30 matching events, the 30 are released and
        // the next pass runs after syncDelay.
        if (events != null && events.size() >= batchSize) {
            logger.info("[11.2.1] DeathStar : Syncing DungeonMaster with " + events.size()
                    + " entries");
            DeathStarRequest request = new DeathStarRequest(events);
            request.setUrl(syncUrl);
            request.setSyncCallback(syncCallback);
            request.send();
        } else {
            // dequeueEvents does nothing for a null or empty list, so an empty fetch is handled
            // here too.
            database.dequeueEvents(events);
            scheduleSync();
        }
    }

    public void initialize(TimingConfig config) {
        logger.info("[11.1.1] Initializing DeathStar ");
        initialized = true;
        syncFilter = config.getSyncFilter();
        syncDelay = config.getSyncDelay();
        // A missing or zero value keeps the current syncAfter.
        if(config.getSyncAfter()!=null && config.getSyncAfter()!=0) {
            syncAfter = config.getSyncAfter();
            savedSyncAfter = syncAfter;
        }
        syncBefore = config.getSyncBefore();
        syncUrl = config.getSyncUrl();
        batchSize = config.getBatchSize();
        logger.debug("[11.1.3] Initializing DeathStar Details : Before :" + syncBefore
                + " BatchSize :" + batchSize + " urls :" + syncUrl);
        sync();
    }

    class SyncListener implements SyncCallback {

        @Override
        public void onEmpty() {
            // The failed batch is released so a later pass selects it again.
            database.dequeueEvents(events);
            scheduleSync();
        }

        @Override
        public void onSynced(long lastCreatedAt) {
            // The static savedSyncAfter and the instance's syncAfter both take the new bound
            // before the next pass starts.
            savedSyncAfter = lastCreatedAt;
            syncAfter = savedSyncAfter;
            sync();
        }

    }

    class SyncTimerTask extends TimerTask {

        @Override
        public void run() {
            // Timer passes do nothing until initialize has run.
            if (initialized) {
                // A timer pass restarts the database's event id cursor from 0 before fetching.
                database.resetLastEventId();
                sync();
            }
        }
    }
}
