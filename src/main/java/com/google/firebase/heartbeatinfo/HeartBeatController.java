/*
 * Decides which kind of heartbeat is due for a caller by asking a storage object whether an SDK
 * heartbeat and a global heartbeat should be sent now. The two answers are folded into one result.
 * component() registers a factory that needs a Context and the set of heartbeat sources. The
 * factory goes through the private constructor, which wraps storage creation in a Lazy and builds
 * a single-thread executor. getHeartBeatResult is the only path that reads the storage.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatController implements HeartBeatInfo {
    private static final ThreadFactory threadFactory = (runnable) -> {
        return new Thread(runnable, "heartbeat-information-executor");
    };
    private Provider<HeartBeatStorage> storageProvider;
    private final Set<HeartBeatSource> providers;
    private final Executor executor;

    private HeartBeatController(final Context context, Set<HeartBeatSource> providers) {
        // Lazy defers HeartBeatStorage.getInstance until the first get() call, so building the
        // controller does not touch storage.
        this(new Lazy(() -> {
            return HeartBeatStorage.getInstance(context);
        }), providers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
    }

    /**
     * Package-private so storage and executor can be passed in directly rather than built from a
     * Context.
     */
    HeartBeatController(Provider<HeartBeatStorage> storageProvider, Set<HeartBeatSource> providers, Executor executor) {
        this.storageProvider = storageProvider;
        this.providers = providers;
        this.executor = executor;
    }

    public static Component<HeartBeatInfo> component() {
        return Component.builder(HeartBeatInfo.class).add(Dependency.required(Context.class)).add(Dependency.setOf(HeartBeatSource.class)).factory((container) -> {
            return new HeartBeatController(container.get(Context.class), container.setOf(HeartBeatSource.class));
        }).build();
    }

    @Override
    public HeartBeatInfo.HeartBeatResult getHeartBeatResult(String clientPackageName) {
        // One timestamp is read and passed to both checks, so both judge the same instant.
        long now = System.currentTimeMillis();
        boolean shouldSendSdkHeartBeat = this.storageProvider.get().shouldSendSdkHeartBeat(clientPackageName, now);
        boolean shouldSendGlobalHeartBeat = this.storageProvider.get().shouldSendGlobalHeartBeat(now);
        // Both due gives COMBINED, only global gives GLOBAL, only SDK gives SDK, and neither gives
        // NONE.
        if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
            return HeartBeatResult.COMBINED;
        } else if (shouldSendGlobalHeartBeat) {
            return HeartBeatResult.GLOBAL;
        } else {
            return shouldSendSdkHeartBeat ? HeartBeatResult.SDK : HeartBeatResult.NONE;
        }
    }
}
