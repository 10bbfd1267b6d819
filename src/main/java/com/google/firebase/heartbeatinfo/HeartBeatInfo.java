/*
 * Declares the contract for reporting which heartbeat is due for a tag, as one of four results.
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {

    public enum HeartBeatResult {
         NONE(0),
         SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int value;

        private HeartBeatResult(int value) {
            this.value = value;
        }

        /**
         * Returns the fixed integer code, from 0 for NONE to 3 for COMBINED.
         */
        public int getValue() {
            return this.value;
        }
    }

    HeartBeatResult getHeartBeatResult(String tag);
}
