/*
 * Sync filter whose getCode gives 0 for ALL and 1 for NOT_SYNCED.
 */
package com.greedygame.android.core;

public class SyncConstants {
    public enum SyncFilter {
        ALL(0), NOT_SYNCED(1);

        private SyncFilter(int code) {
            this.code = code;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }

}
