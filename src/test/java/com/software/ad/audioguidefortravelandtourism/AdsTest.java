/*
 * Checks how MainActivity asks for ad consent and requests ads, reading the outcome from
 * ShadowLog. The stored consent answer in SharedPreferences decides whether the consent form opens
 * and which banner kind is requested. A call counter decides when an interstitial is requested.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {

    /** Stores the user's answer to the consent form, as the consent library keeps it on the phone. */
    private static void storeConsent(String status) {
        // commit writes the answer synchronously, so it is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE)
                .edit().putString("consent_status", status).commit();
    }

    @Test
    public void withNoStoredConsentTheFormIsLoadedAndOpened() throws Exception {
        StartApp.launch(LAT, LON);
        assertTrue(logged("Requesting Consent: onConsentFormLoaded"));
        assertTrue(logged("Requesting Consent: onConsentFormOpened"));
        assertFalse(logged("banner request"));
    }

    @Test
    public void eachResumeOfTheListRequestsTheBannerThatTheStoredConsentAllows() throws Exception {
        storeConsent("PERSONALIZED");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With PERSONALIZED stored, the form is skipped and the banner request fails with the
        // logged "No fill." error.
        assertTrue(logged("Personalized banner request: LoadAdError(3): No fill."));
        assertFalse(logged("Requesting Consent"));

        // The stored answer is changed without recreating the activity. The log is cleared so that
        // only the request made by the next resume can match.
        storeConsent("NON_PERSONALIZED");
        ShadowLog.clear();
        controller.pause().resume();
        assertTrue(logged("Non-personalized banner request: LoadAdError(3): No fill."));
    }

    @Test
    public void theInterstitialIsRequestedOnTheFirstCallAndEveryTenth() throws Exception {
        MainActivity main = StartApp.launch(LAT, LON);
        for (int call = 1; call <= 21; call++) {
            main.loadInterstitialAd(false);
        }
        // Starting from counter 0, which AppTest resets, 21 calls are expected to request on calls
        // 1, 11 and 21, giving three "No fill." lines under tag gd. The counter still counts every
        // call.
        assertEquals(3, ShadowLog.getLogsForTag("gd").stream().filter(log -> log.msg.equals("No fill.")).count());
        assertEquals(21, AppSettings.getInstance().interstitialCounter);
    }
}
