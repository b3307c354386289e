package com.greedygame.android.agent;

/**
 * Receives the actions that creatives hand to the game.
 */
public interface ActionListener {

    /**
     * Its result is what AdAgent.performAction returns to its caller.
     */
    boolean onActionPerformed(String unitId, String action);
}
