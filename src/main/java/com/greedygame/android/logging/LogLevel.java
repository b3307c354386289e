package com.greedygame.android.logging;

/**
 * This enum represents type of log severities like INFO, ERROR and DEBUG.
 */
enum LogLevel {
    /**
     * Labels equal the constant names, so toString gives "INFO", "ERROR" or "DEBUG".
     */
    INFO("INFO"),
    ERROR("ERROR"),
    DEBUG("DEBUG");

    private final String label;

    private String getLabel() {
        return this.label;
    }

    LogLevel(String label) {
        this.label = label;
    }

    /**
     *
     * @return  log label
     */
    @Override
    public String toString() {
        return getLabel();
    }
}
