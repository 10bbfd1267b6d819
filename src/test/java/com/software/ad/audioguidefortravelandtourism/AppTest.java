package com.software.ad.audioguidefortravelandtourism;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Starts the Wikipedia stand-in for each test and clears the state that the app keeps in statics.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Near the Roman Forum: six places of the stand-in lie within 5 km. */
    static final double LAT = 41.8925, LON = 12.4853;
    WikipediaStandIn wikipedia;

    @Before
    public void startWikipedia() throws Exception {
        wikipedia = WikipediaStandIn.start();
        wikipedia.useForApp();
        AppSettings settings = AppSettings.getInstance();
        settings.interstitialCounter = 0;
        settings.flag = false;
        settings.showWikipediaNotice = true;
        MainActivity.latitude = "";
        MainActivity.longitude = "";
        MainActivity.textToSpeech = null;
        MainActivity.settingsOpened = false;
        WikiSearchTask.progressDialog = null;
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowLog.clear();
    }

    @After
    public void stopWikipedia() {
        wikipedia.stop();
    }

    /** Lists the places near LAT, LON and taps the first row, the Roman Forum. */
    static MainActivity openFirstPlace() throws Exception {
        MainActivity main = StartApp.launch(LAT, LON);
        StartApp.pullDown(main);
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StartApp.idle();
        return main;
    }

    static Fragment shownFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    static boolean logged(String message) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(message));
    }
}
