/*
 * Three priority levels whose getLevel values run from 0 for LOW to 2 for HIGH.
 */
package com.greedygame.android.core;

public class Priority {
    public enum Level {
        LOW(0), MEDIUM(1), HIGH(2);

        private final int level;

        private Level(final int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}
