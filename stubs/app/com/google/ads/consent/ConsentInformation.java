// Stand-in for Google's consent library, which is not served here: with no consent server to ask,
// it answers the status stored on the phone (UNKNOWN until one is stored) and that the user may be
// in the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    static final String PREFERENCES_NAME = "mobileads_consent";
    static final String CONSENT_STATUS_KEY = "consent_status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        String status = preferences.getString(CONSENT_STATUS_KEY, ConsentStatus.UNKNOWN.name());
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
