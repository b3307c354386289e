/*
 * Sets up the ad agent, fetches a campaign and tells the game when it can show one. install must
 * run before init, because AgentContext.init creates the context instance that init reads. init
 * sends the init request; on success the declared units are downloaded, and on failure, an empty
 * unit list or a failed download, fallBack serves pending offline units or reports none. Every
 * AgentListener callback goes through runOnMain. Action listeners are static, so they are shared
 * by every agent and outlive any one instance.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.greedygame.android.beacon.BeaconManager;
import com.greedygame.android.core.DeviceInfo;
import com.greedygame.android.core.AppInfo;
import com.greedygame.android.core2.PermissionManager;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.core2.VideoPreloader;
import com.greedygame.android.engagement_window.model.CreativeContent;
import com.greedygame.android.exceptions.NativeUnitsMissingException;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.UnitDownloadJob;
import com.greedygame.android.network.VolleyManager;
import com.greedygame.android.query.DeathStar;
import com.greedygame.android.requests.InitRequest;
import com.greedygame.android.tracking.EventRecorder;
import com.greedygame.android.tracking.PrefsStore;
import com.greedygame.android.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The agent a game installs: fetches the campaign, downloads its units, runs the session events
 * and passes creative actions to the game.
 */
public class AdAgent {

    /**
     * Fallback for units with no entry in unitListeners; the instance setter writes it, so the
     * last call wins for all agents.
     */
    private static ActionListener globalListener;
    private static HashMap<String, ActionListener> unitListeners = new HashMap<String, ActionListener>();

    private final Logger logger = Logger.getInstance();
    /**
     * Bound to the main looper so runOnMain can post callbacks from network or download threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AgentListener listener;

    private AdAgent(AgentListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the agent for the activity; init must follow.
     */
    public static AdAgent install(Activity activity, AgentListener listener) {
        // Creates the AgentContext instance and reads the game id and unit ids; setActivity on the
        // next line needs that instance.
        AgentContext.init(activity.getApplicationContext());
        AgentContext.getInstance().setActivity(activity);
        AdAgent agent = new AdAgent(listener);
        AgentContext.setAdAgent(agent);
        // Screen size and density are read before DeviceInfo caches them.
        DisplayUtils.updateMetrics(activity.getResources().getDisplayMetrics());
        return agent;
    }

    /**
     * Sets the listener for actions of units that have no listener of their own.
     */
    public void setActionListener(ActionListener actionListener) {
        globalListener = actionListener;
    }

    /**
     * A later call for the same unit id replaces the earlier listener; putting null makes that
     * unit fall back to the global listener.
     */
    public static void setActionListener(String unitId, ActionListener actionListener) {
        unitListeners.put(unitId, actionListener);
    }

    /**
     * Hands an action to the unit's listener, else to the global one; false when there is none.
     */
    public static boolean performAction(String unitId, String action) {
        // For example, with no entry for unit "a" and a global listener set, the action goes to
        // the global one.
        ActionListener actionListener = unitListeners.get(unitId);
        if (actionListener == null) {
            actionListener = globalListener;
        }
        if (actionListener == null) {
            Logger.getInstance().info("[1.2.1] No action listener for unit " + unitId);
            return false;
        }
        return actionListener.onActionPerformed(unitId, action);
    }

    /**
     * Checks the declared units and permissions, then asks the server for a campaign.
     *
     * @throws NativeUnitsMissingException when greedygame.xml declares no units
     */
    public void init(Activity activity, boolean debug) {
        // Set again because init can receive a different activity than install; event tags use the
        // latest one.
        AgentContext.getInstance().setActivity(activity);
        AgentContext.getInstance().debugEnabled = debug;
        restoreLogging();

        // getUnitIds is never null: it starts as an empty list, so a missing greedygame_units
        // array leads here.
        if (AgentContext.getInstance().getUnitIds().isEmpty()) {
            throw new NativeUnitsMissingException();
        }

        // Missing permissions are reported to the game, but init still goes on and sends the
        // request.
        final ArrayList<String> missing = PermissionManager.getInstance().getMissingPermissions();
        if (!missing.isEmpty()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onPermissionsUnavailable(missing);
                }
            });
        }

        // The results are unused; the calls only make sure these singletons exist before the init
        // request.
        DeviceInfo.getInstance();
        AppInfo.getInstance();
        VolleyManager.getInstance();
        UnitManager.getInstance();
        DeathStar.getInstance();

        logger.info("[1.2.2] Sending init request");
        new InitRequest(new InitListener()).send();
    }

    /**
     * Brings back the file logging set by the remote log command in an earlier run.
     */
    private void restoreLogging() {
        PrefsStore prefs = PrefsStore.getInstance();
        // Both flags default to false, so a first run has no debug logging and no file logging.
        logger.setDebugEnabled(prefs.getBoolean("is_debug_logging", false));
        if (prefs.getBoolean("log_enabled", false)) {
            // The folder and file name must be set before file logging is switched on and the file
            // is opened.
            logger.setFolderName(prefs.getString("log_path", null));
            logger.setFileName(prefs.getString("log_filename", null));
            logger.setFileLogging(true);
            logger.openLogFile();
        }
    }

    public void startSession() {
        VolleyManager.getInstance().start();
        EventRecorder.getInstance().reportStart(AgentContext.getInstance().getTag());
        BeaconManager.getInstance().startAll();
    }

    public void stopSession(Activity activity) {
        EventRecorder.getInstance().reportStop(AgentContext.getInstance().getTag());
        BeaconManager.getInstance().stopAll();
    }

    /**
     * Path of the downloaded file of a native unit, or null when it is not there.
     */
    public String getNativeUnitPathById(String unitId) {
        String path;
        // Any exception from UnitManager is logged and turned into a null result.
        try {
            path = UnitManager.getInstance().getFilePath(unitId);
        } catch (Exception e) {
            logger.logError("[1.2.3] No path for unit " + unitId, e);
            return null;
        }
        // A path is returned only if its file is still on disk; a deleted file also gives null.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return null;
    }

    /**
     * Serves a cached offline campaign when there is one, else reports the ad unavailable.
     */
    private void fallBack() {
        UnitManager unitManager = UnitManager.getInstance();
        // Pending units are a campaign kept from an earlier run, so they are marked ready and
        // served without a server response.
        if (unitManager.hasPendingUnits()) {
            logger.info("[1.2.4] Serving the offline campaign");
            unitManager.markReady();
            VideoPreloader.downloadVideos();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAvailable();
                }
            });
        } else {
            logger.info("[1.2.4] No campaign available");
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onUnavailable();
                }
            });
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the callback runs at once, in order with the caller; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    class InitListener implements InitRequest.InitCallback {

        @Override
        public void onInitSuccess() {
            List<CreativeContent> units = UnitManager.getInstance().getEngagementUnits();
            // A successful response without engagement units is handled like a failure.
            if (units == null || units.isEmpty()) {
                fallBack();
                return;
            }
            List<String> ids = AgentContext.getInstance().getUnitIds();
            // The declared unit ids are passed as both list arguments.
            new UnitDownloadJob(units, ids, ids, new DownloadListener()).startJobs();
        }

        @Override
        public void onInitFailure() {
            fallBack();
        }
    }

    class DownloadListener implements UnitDownloadJob.JobListener {

        /**
         * progress is final so the posted runnable can read it after this method returns.
         */
        @Override
        public void onProgress(final int progress) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(progress);
                }
            });
        }

        @Override
        public void onComplete() {
            // The unit is saved and video preloading started before onAvailable, so the game is
            // told only after the download is stored.
            UnitManager.getInstance().saveUnit();
            VideoPreloader.downloadVideos();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAvailable();
                }
            });
        }

        @Override
        public void onFailure() {
            // A failed download may still end in onAvailable when an offline campaign is pending.
            fallBack();
        }
    }
}
