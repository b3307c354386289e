/*
 * Singleton that holds the beacons built from the server's JSON array and starts or pauses them
 * together. Only entries with a nonzero bid and btype 1 become SessionBeacons. After a load,
 * RestartTask clears the started flag and calls startAll. The started flag makes repeated startAll
 * or stopAll calls do nothing until the other one runs.
 */
package com.greedygame.android.beacon;

import com.greedygame.android.logging.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Container of all the beacon configurations
 */
public class BeaconManager {


    private static BeaconManager instance;
    private final Logger logger;
    /**
     * BaseBeacon defines no equals, so the set compares by identity. Loading the same config twice
     * keeps two beacons.
     */
    private Set<BaseBeacon> beacons;
    private boolean started = false;

    private BeaconManager() {
        beacons = new HashSet<BaseBeacon>();
        logger = Logger.getInstance();
    }

    public static BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }


    public void loadBeacons(JSONArray configs) {
        if (configs != null) {
            int size = configs.length();
            for (int i = 0; i < size; i++) {
                JSONObject config = configs.optJSONObject(i);    // Returns null, if anything is wrong.
                logger.debug(config.toString());
                // A bid of 0, which is also what optInt gives when the key is missing, means the
                // entry is skipped.
                if (config.optInt("bid") != 0) {

                    BaseBeacon beacon = null;
                    switch (config.optInt("btype")) {
                        case 1:
                            beacon = new SessionBeacon(config);
                            break;
                        default:
                            break;
                    }
                    if (beacon != null) {
                        this.beacons.add(beacon);
                    }
                }
            }
            logger.debug("[2.1.0] beaconSize " + this.beacons.size());
            // Runs on the calling thread. start only acts on beacons that are INITIALISED or
            // PAUSED, so beacons already running are left alone while new ones begin.
            new RestartTask().run();

        }
    }

    public synchronized void startAll() {
        if (!started) {
            started = true;
            for (BaseBeacon beacon : beacons) {
                beacon.start();
                logger.debug("[" + "2.1.1" + "] Session Beacon with id  " + beacon.getBid() + " started");
            }

        }
    }

    /**
     * Each running beacon cancels its timer and keeps its remaining time, so a later startAll
     * resumes it from that point.
     */
    public synchronized void stopAll() {
        if (started) {
            started = false;
            for (BaseBeacon beacon : beacons) {
                beacon.pause();
                logger.debug("[" + "2.1.2" + "] Session Beacon with id  " + beacon.getBid() + " started");
            }
        }
    }

    class RestartTask implements Runnable {
        @Override
        public void run() {
            started = false;
            startAll();
        }
    }
}
