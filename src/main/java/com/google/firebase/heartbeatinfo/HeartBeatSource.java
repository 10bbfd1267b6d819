package com.google.firebase.heartbeatinfo;

/**
 * Marks a library that sends heartbeats; HeartBeatController's component asks for the set of them.
 */
public interface HeartBeatSource {
}
