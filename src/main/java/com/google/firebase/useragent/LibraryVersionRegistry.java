/*
 * Keeps one process-wide set of library versions, reached through a single lazily created shared
 * instance. Callers in the package read it through getRegisteredVersions.
 */
package com.google.firebase.useragent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {
    private final Set<LibraryVersion> libraryVersions = new HashSet();
    private static volatile LibraryVersionRegistry instance;

    LibraryVersionRegistry() {
    }

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * only one instance is created even when threads race on first use.
     */
    public static LibraryVersionRegistry getInstance() {
        LibraryVersionRegistry result = instance;
        if (result == null) {
            synchronized(LibraryVersionRegistry.class) {
                result = instance;
                if (result == null) {
                    instance = result = new LibraryVersionRegistry();
                }
            }
        }

        return result;
    }

    Set<LibraryVersion> getRegisteredVersions() {
        synchronized(this.libraryVersions) {
            // The unmodifiable view is backed by the live set, so later changes to the set show
            // through it. The lock covers only the creation of the view.
            return Collections.unmodifiableSet(this.libraryVersions);
        }
    }
}
