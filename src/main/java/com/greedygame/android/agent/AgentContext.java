package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.greedygame.android.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the application context, the agent and the game's settings read from
 * res/values/greedygame.xml (string greedygame_game_id, string-array greedygame_units).
 */
public class AgentContext {

    /**
     * This is set even when greedygame.xml could not be read, so it only means init ran.
     */
    public static boolean initialized = false;

    private static Context context;
    private static AgentContext instance;
    private static AdAgent adAgent;

    public boolean debugEnabled = false;
    public String gameEngine;
    public boolean debugDraw = false;

    private String gameId;
    private String activityName;
    private String tag;
    private List<String> unitIds = new ArrayList<String>();

    private AgentContext() {
    }

    /**
     * Keeps the application context and reads the game id and unit ids by resource name.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // The instance is kept across calls: a repeated init swaps the context but keeps any
        // setting whose resource is absent.
        if (instance == null) {
            instance = new AgentContext();
        }
        try {
            Resources resources = context.getResources();
            int gameIdRes = resources.getIdentifier("greedygame_game_id", "string", context.getPackageName());
            // getIdentifier returns 0 for an absent resource; gameId then stays null on the first
            // init.
            if (gameIdRes != 0) {
                instance.gameId = resources.getString(gameIdRes);
            }
            int unitsRes = resources.getIdentifier("greedygame_units", "array", context.getPackageName());
            if (unitsRes != 0) {
                // The ids are copied into an ArrayList, because Arrays.asList is fixed-size.
                instance.unitIds = new ArrayList<String>(Arrays.asList(resources.getStringArray(unitsRes)));
            }
        } catch (Exception e) {
            Logger.getInstance().logError("[1.0.1] Could not read greedygame.xml", e);
        }
        initialized = true;
    }

    public static Context getContext() {
        return context;
    }

    public static AgentContext getInstance() {
        return instance;
    }

    public static AdAgent getAdAgent() {
        return adAgent;
    }

    public static void setAdAgent(AdAgent agent) {
        adAgent = agent;
    }

    /**
     * Records the hosting activity, whose names go out with events and into log lines.
     */
    void setActivity(Activity activity) {
        // The full class name goes here and the simple name, e.g. Start, goes into the tag.
        activityName = activity.getClass().getName();
        tag = activity.getClass().getSimpleName();
    }

    /**
     * The game id; it is the session path segment of every endpoint url.
     */
    public String getSessionId() {
        // This returns the same value as getGameId.
        return gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getUnitIds() {
        return unitIds;
    }
}
