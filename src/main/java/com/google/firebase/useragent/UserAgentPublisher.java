/*
 * Declares a single method that returns the user-agent string as a whole.
 */
package com.google.firebase.useragent;

public interface UserAgentPublisher {
    String getUserAgent();
}
