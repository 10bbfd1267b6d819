/*
 * Builds small ComponentRuntime instances under Robolectric to check two things: which heartbeats
 * the HeartBeatInfo component reports as due, and how UserAgentPublisherImpl joins the registered
 * LibraryVersion values. The day-boundary test calls HeartBeatStorage directly with explicit
 * times, so it does not depend on the real clock. Its timestamps start thirty days ahead, so it
 * works whatever the first test already recorded.
 */
package com.google.firebase.heartbeatinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeatResult;
import com.google.firebase.useragent.LibraryVersion;
import com.google.firebase.useragent.UserAgentPublisher;
import com.google.firebase.useragent.UserAgentPublisherImpl;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The heartbeat storage is one per process, so these run in name order: the component's first
 * heartbeats are sent now, the day boundary is checked later on.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirebaseComponentsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void heartBeatComponentSaysWhichHeartBeatsAreDue() {
        // The runtime is given the application as its Context and one anonymous HeartBeatSource in
        // the set that HeartBeatController's component asks for.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(RuntimeEnvironment.getApplication(), Context.class),
                Component.intoSet(new HeartBeatSource() {
                }, HeartBeatSource.class),
                HeartBeatController.component());
        HeartBeatInfo heartBeats = runtime.get(HeartBeatInfo.class);
        // With no record for the tag and none for the global key, the test expects COMBINED. That
        // first call records both keys, so the same tag asked again on the same day is expected to
        // be NONE.
        assertEquals(HeartBeatResult.COMBINED, heartBeats.getHeartBeatResult("com.example.maps"));
        assertEquals(HeartBeatResult.NONE, heartBeats.getHeartBeatResult("com.example.maps"));
        // A new tag is still due for itself, but the global key was recorded by the first call, so
        // only SDK is expected.
        assertEquals(HeartBeatResult.SDK, heartBeats.getHeartBeatResult("com.example.ads"));
    }

    @Test
    public void heartBeatsFallDueAgainADayLater() {
        HeartBeatStorage storage = HeartBeatStorage.getInstance(RuntimeEnvironment.getApplication());
        // Thirty days ahead lies beyond any time the earlier test recorded, so both keys are due
        // here, and the call records this time.
        long later = System.currentTimeMillis() + 30 * DAY;
        assertTrue(storage.shouldSendSdkHeartBeat("com.example.maps", later));
        assertTrue(storage.shouldSendGlobalHeartBeat(later));
        // isDue compares the time since the stored value with ONE_DAY_MILLIS using "<", so DAY - 1
        // later is still blocked and exactly DAY later is due again. A false result writes
        // nothing, so the last pair is still measured from later.
        assertFalse(storage.shouldSendSdkHeartBeat("com.example.maps", later + DAY - 1));
        assertFalse(storage.shouldSendGlobalHeartBeat(later + DAY - 1));
        assertTrue(storage.shouldSendSdkHeartBeat("com.example.maps", later + DAY));
        assertTrue(storage.shouldSendGlobalHeartBeat(later + DAY));
    }

    @Test
    public void theUserAgentNamesEachLibraryWithItsVersion() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.intoSet(new LibraryVersion("fire-core", "19.3.0"), LibraryVersion.class),
                Component.intoSet(new LibraryVersion("fire-android", "35"), LibraryVersion.class),
                UserAgentPublisherImpl.component());
        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();
        // The test accepts either order of the two name/version pairs, each joined by "/" and
        // separated by a space.
        assertTrue(userAgent.equals("fire-core/19.3.0 fire-android/35") || userAgent.equals("fire-android/35 fire-core/19.3.0"));
    }
}
