/*
 * Unchecked exception for SDK calls made before init; its cause carries a hint to call init first.
 */
package com.greedygame.android.exceptions;

public class AgentNotInitializedException extends RuntimeException {

    private static final Throwable initHint = new Throwable(
            "Call this function after GreedyGameAgent's init method");


    public AgentNotInitializedException() {
        super("GreedyGameAgent's init is not called", initHint);
    }
}
