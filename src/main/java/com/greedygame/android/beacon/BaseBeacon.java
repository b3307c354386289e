package com.greedygame.android.beacon;

import android.os.CountDownTimer;

import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core.Priority;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.EventData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beacon does an API call after every interval of time, specified by the server, after {@link #start} is invoked.
 * <p/>
 * Beacon can be paused by calling {@link #pause()}, which reports through {@link #reportRun(long, int)} how many
 * times the timer has run.
 * <p/>
 * Beacon stops if the intended number of runs is met or its expiry is reached.
 */
abstract class BaseBeacon implements EventData {
    private int beaconId;
    private CountDownTimer timer;
    /**
     * Indicates, if this beacon config is expired.
     */
    private boolean finished = false;
    private Endpoints.SessionState state;

    /**
     * URLs to which the periodic API calls has to be made.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    /**
     * Verbosity of the Beacon API calls.
     * The values allowed is 0,1,2.
     */
    private int verbosity = Priority.Level.LOW.getLevel();

    /**
     * Flag to send data ( custom-header ) as part of the request.
     */
    private boolean useHeader;

    /**
     * Echo value passed along with the beacon request.
     */
    private String echo;

    /**
     * Defines the periodic interval between two API calls from server for this beacon.
     */
    private long tick;

    /**
     * Defines the lifetime of this beacon.
     * -1 - Lives forever
     */
    private long expiry;

    /**
     * Time at which this beacon has started working.
     */
    private long startTime;
    /**
     * Time at which this beacon should expire. System.Currenttime is compared to this value.
     */
    private long expiryTime;

    private long checkTick;

    /**
     * Time remaining in the current timer run, in milliseconds.
     */
    private long remainingTime;

    /**
     * Number of further timer runs after the first one before the beacon completes.
     */
    private int repeatCount;

    /**
     * Number of timer runs finished so far.
     */
    private int runCount;

    /**
     * Params passed to each beacon request.
     */
    private JSONArray params;

    private final Logger logger;

    protected BaseBeacon(JSONObject config) {

        parseConfig(config);

        logger = Logger.getInstance();

        logger.info("[2.0.0] Initializing basebeacon");
        state = Endpoints.SessionState.INITIALISED;
    }

    /**
     * Starts a CountDown timer which processes the Beacon action after every Tick and expires the Beacon as per expiry.
     *
     * @param millis total time before the timer completes
     */
    private void startTimer(long millis) {
        // The timer checks expiry every checkTick ms and runs send() once millis have elapsed;
        // checkTick is kept in (100, tick), else 100.
        timer = new CountDownTimer(millis, checkTick) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Guarded so ticks arriving after expiry or between cancel and the last callback
                // add no log noise.
                if (!finished) {
                    // Log pending duration only if the beacon is not finished
                    logger.info("[2.0.1]  ontick with" + millisUntilFinished + " ms left" + timer.toString());
                }
                remainingTime = millisUntilFinished;
                // The finished flag makes onExpire() fire at most once per beacon, even if a tick
                // is already queued when cancel() runs.
                if (!isActive() && !finished) {
                    logger.info("[2.0.1] beacon ontick with" + millisUntilFinished + " ms left");
                    state = Endpoints.SessionState.EXPIRED;
                    onExpire();
                    finished = true;
                    timer.cancel();
                }


            }

            @Override
            public void onFinish() {
                logger.debug("[2.0.2] beacon finished");
                // Beacon has completed tick. So run reporting action
                // Check beacon expiry before this
                if (expiryTime >= System.currentTimeMillis())
                    send();
                remainingTime = 0L;

                runCount += 1;
                // repeatCount counts extra runs, so total runs are repeatCount + 1; with
                // repeatCount 2 the timer runs three times and then the state is COMPLETE.
                if (runCount < repeatCount + 1) {
                    // Later runs always last a full tick, even when the finished run was resumed
                    // from a pause with less time left.
                    startTimer(tick);
                } else if (runCount == repeatCount + 1) {
                    state = Endpoints.SessionState.COMPLETE;
                }
            }
        };
        timer.start();
        // Set after start() so pause() only cancels a timer that exists.
        state = Endpoints.SessionState.RUNNING;
    }

    private void setParams(JSONArray params) {
        this.params = params;
    }

    /**
     * Parse the configurations of this Beacon according to the format. Sets defaults appropriately.
     *
     * @param validConfig config {@link JSONObject} of this beacon
     */
    private void parseConfig(JSONObject validConfig) {
        beaconId = validConfig.optInt("bid");
        useHeader = validConfig.optBoolean("use_header");
        echo = validConfig.optString("echo");

        // optInt gives 0 for a missing key, so a config without verbosity, or with one outside
        // 0..2, ends up at 0.
        verbosity = validConfig.optInt("verbosity");
        if (verbosity > 2 || verbosity < 0) {
            verbosity = 0;
        }

        // Tick must be set before check_tick, because setCheckTick compares against it.
        setTick(validConfig.optInt("tick"));
        // optInt gives 0 when the key is missing, so a config without expiry expires at its start
        // time rather than living forever.
        setExpiry(validConfig.optInt("expiry"));
        setCheckTick(validConfig.optInt("check_tick"));
        setRepeatCount(validConfig.optInt("repeat_count"));

        JSONArray urls = validConfig.optJSONArray("url");

        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                this.urls.add(urls.optString(i));
            }
        }

        // With no URLs configured, one default beacon URL for the current unit is used, so send()
        // always has at least one target.
        if (this.urls.size() == 0) {
            this.urls.add(Endpoints.Endpoint.BEACON.buildUrl() + "/" + UnitManager.getInstance().getCurrentUnit());
        }
        setParams(validConfig.optJSONArray("params"));
    }

    private void setRepeatCount(int repeatCount) {
        // Zero or negative counts mean a single run.
        if (repeatCount <= 0) {
            this.repeatCount = 0;
        } else {
            this.repeatCount = repeatCount;
        }
    }

    private void setTick(long tick) {
        this.tick = tick;
        // A fresh beacon starts with a full tick remaining; onTick and onFinish overwrite this
        // later.
        this.remainingTime = tick;  // Remaining time only at start
    }

    private void setExpiry(long expiry) {
        // Values below -1 are ignored and the previous expiry kept; -1 means the beacon never
        // expires.
        if (expiry >= -1) {
            this.expiry = expiry;
        }
        // else keep the older value of expiry. So don't do anything
    }

    private void setCheckTick(long check_tick) {
        // Example: with tick 5000, a check_tick of 50 or 6000 becomes 100, while 1000 is kept.
        if (check_tick <= 100 || check_tick >= tick) {
            this.checkTick = 100;
        } else {
            this.checkTick = check_tick;
        }
    }

    /**
     * To find out if beacon config is active.
     *
     * @return boolean showing, if the beacon config can still be used.
     */
    private boolean isActive() {
        // expiryTime is only set in start(), so before that it is 0 and only a -1 expiry counts as
        // active.
        if (expiry == -1 || expiryTime > System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The action which this beacon makes after every finished tick.
     */
    protected abstract void send();

    /**
     * Method to override, to get the data of how many times this beacon has run and for how much time it will last.
     *
     * @param remainingTime Time remaining in the current timer run, in milliseconds.
     * @param runCount      Number of timer runs finished so far.
     */
    protected abstract void reportRun(long remainingTime, int runCount);

    /**
     * Called when this beacon has expired.
     */
    public abstract void onExpire();

    /**
     * Starts the beacon and initiate the timer if the beacon hasn't expired.
     */
    protected synchronized void start() {
        // Only INITIALISED or PAUSED beacons start; RUNNING, COMPLETE and EXPIRED calls do
        // nothing, so a repeated start is harmless.
        if (state == Endpoints.SessionState.INITIALISED) {
            startTime = System.currentTimeMillis();
            if (expiry >= -1) {
                if (expiry == -1) {
                    expiryTime = Long.MAX_VALUE;
                } else {
                    // Expiry is relative to the first start; pauses do not extend it.
                    expiryTime = expiry + startTime;
                }
            }
            runCount = 0;
            if (isActive()) {
                startTimer(tick);
            } else {
                state = Endpoints.SessionState.EXPIRED;
                onExpire();
            }
        } else if (state == Endpoints.SessionState.PAUSED) {
            if (isActive()) {
                // Resumes with what was left of the interrupted run instead of a full tick.
                startTimer(remainingTime);
            } else {
                state = Endpoints.SessionState.EXPIRED;
                onExpire();
            }
        }
    }

    /**
     * Pauses the running Beacon and saves the amount of time left for this beacon.
     */
    synchronized void pause() {

        logger.debug("[2.0.3] beacon paused");
        // Only a running timer is cancelled, so pausing before start or after completion does
        // nothing and reports nothing.
        if (state == Endpoints.SessionState.RUNNING) {
            timer.cancel();
            state = Endpoints.SessionState.PAUSED;
            reportRun(remainingTime, runCount);
        }
    }

    String getRunCount() {
        return Integer.toString(runCount);
    }

    String getTick() {
        return Long.toString(tick);
    }

    int getUrlCount() {
        return urls.size();
    }

    protected String getUrl(int index) {
        return urls.get(index);
    }

    String getEcho() {
        return echo;
    }

    int getBid() {
        return beaconId;
    }

    String getUrls() {
        return urls.toString();
    }

    int getVerbosity() {
        return verbosity;
    }

    boolean getUseHeader() {
        return useHeader;
    }

    long getStartTime() {
        return startTime;
    }

    JSONArray getParams() {
        // Never returns null; a missing params array becomes an empty one that is kept for later
        // calls.
        if (params == null) {
            params = new JSONArray();
        }
        return params;
    }

    long getCheckTick() {
        return checkTick;
    }

}
