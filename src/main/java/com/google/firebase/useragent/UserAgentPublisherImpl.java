/*
 * Builds a user-agent string of space-separated name/version pairs. Versions injected at
 * construction are formatted once into a base string. On every getUserAgent call, the versions
 * held by the shared registry are formatted again and appended. component() wires the injected
 * version set and the registry singleton together.
 */
package com.google.firebase.useragent;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisherImpl implements UserAgentPublisher {
    private final String baseUserAgent;
    private final LibraryVersionRegistry registry;

    UserAgentPublisherImpl(Set<LibraryVersion> libraryVersions, LibraryVersionRegistry registry) {
        this.baseUserAgent = formatLibraryVersions(libraryVersions);
        this.registry = registry;
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory((container) ->
        {
            return new UserAgentPublisherImpl(container.setOf(LibraryVersion.class), LibraryVersionRegistry.getInstance());
        }).build();
    }

    /**
     * Writes each entry as name/version. For example, {a 1.0, b 2.0} gives "a/1.0 b/2.0" in the
     * set's iteration order, and an empty set gives "".
     */
    private static String formatLibraryVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder userAgentBuilder = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraryVersions.iterator();
        while(iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            userAgentBuilder.append(version.getLibraryName());
            userAgentBuilder.append('/');
            userAgentBuilder.append(version.getVersion());
            // The space goes only between entries, so the string never ends with a separator.
            if (iterator.hasNext()) {
                userAgentBuilder.append(' ');
            }
        }
        return userAgentBuilder.toString();
    }

    @Override
    public String getUserAgent() {
        // An empty registry returns the base string unchanged. Otherwise a space and the registry
        // entries are appended, e.g. base "a/1.0" plus registry {c 3.0} gives "a/1.0 c/3.0".
        return this.registry.getRegisteredVersions().isEmpty() ? this.baseUserAgent : this.baseUserAgent + ' ' + formatLibraryVersions(this.registry.getRegisteredVersions());
    }
}
