package com.greedygame.android.adhead;

import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cache for the frame configs.
 */
public class FrameConfigCache {
    private static HashMap<String, List<EngagementConfig>> frameConfigsByUnit;

    /* package */ static List<EngagementConfig> getFrameConfigs(String unitId) {
        // Before any set call this returns a fresh empty list. Once the map exists, an unknown
        // unit gives null.
        if (frameConfigsByUnit == null)
            return new ArrayList<EngagementConfig>();
        
        Logger.getInstance().info("[0.7.1]getFrameConfigurationsList for unitID " + unitId);

        return frameConfigsByUnit.get(unitId);
    }

    /**
     * Sets the frame configuration for the banner.
     * @param unitId Id of the unit.
     * @param configs the frame configuration to be set.
     */
    public static void setFrameConfigs(String unitId, List<EngagementConfig> configs) {
        if (frameConfigsByUnit == null) {
            frameConfigsByUnit = new HashMap<>();
        }
        Logger.getInstance().info("[0.7.0]setFrameConfigurationsList for unitID " + unitId);
        // A later call for the same unit replaces the previous list.
        frameConfigsByUnit.put(unitId, configs);
    }
}
