package com.greedygame.android.agent;

import java.util.ArrayList;

/**
 * Tells the game whether a campaign is ready; called on the main thread.
 */
public interface AgentListener {

    void onAvailable();

    void onUnavailable();

    void onProgress(int percent);

    void onPermissionsUnavailable(ArrayList<String> permissions);
}
