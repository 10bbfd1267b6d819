package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in the app's SharedPreferences when each heartbeat was last sent, so that a heartbeat
 * is due again only a day later, across restarts too.
 */
class HeartBeatStorage {
    private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
    private static final String GLOBAL = "fire-global";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static HeartBeatStorage instance = null;
    private final SharedPreferences sharedPreferences;

    private HeartBeatStorage(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static synchronized HeartBeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartBeatStorage(context);
        }
        return instance;
    }

    synchronized boolean shouldSendSdkHeartBeat(String heartBeatTag, long millis) {
        return isDue(heartBeatTag, millis);
    }

    synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        return isDue(GLOBAL, millis);
    }

    /**
     * True when nothing was recorded under the key within the last day; the time is then recorded.
     */
    private boolean isDue(String key, long millis) {
        if (sharedPreferences.contains(key) && millis - sharedPreferences.getLong(key, 0) < ONE_DAY_MILLIS) {
            return false;
        }
        sharedPreferences.edit().putLong(key, millis).apply();
        return true;
    }
}
