/*
 * Checks how MainActivity finds and lists nearby places. A pull-down fetches the position, runs a
 * geosearch against WikipediaStandIn and fills the list nearest first, and pictures load
 * afterwards; the tests count the requests it records. Other tests change Robolectric's
 * permissions, location and network services before start, to see what the user is told when
 * location permission, GPS, the network or any fix is missing.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NearbyPlacesTest extends AppTest {

    /**
     * Renders each row through the adapter and joins its name and distance texts with " | ", so
     * the assertions compare what the user reads.
     */
    private static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt)).getText() + " | " + ((TextView) row.findViewById(R.id.txtdist)).getText());
        }
        return rows;
    }

    private long requestsFor(String part) {
        // Counts the recorded requests whose path contains part, working on a copy of the list.
        return new ArrayList<>(wikipedia.requests).stream().filter(request -> request.contains(part)).count();
    }

    private static String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The messages of the alert dialogs shown so far, progress dialogs left out. */
    private static List<String> alertMessages() {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so the second check is needed to leave
            // progress dialogs out.
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }

    @Test
    public void pullingDownListsThePlacesNearestFirstWithTheirPictures() throws Exception {
        MainActivity main = StartApp.launch(LAT, LON);
        StartApp.pullDown(main);
        List<String> rows = rows(main);
        // Six places lie within 5 km of LAT and LON. The Roman Forum, 4.5 m away, is first, and
        // St. Peter's Basilica, at 2809.6 m, is sixth.
        assertEquals(6, rows.size());
        assertEquals("Roman Forum | dist. 4.5 m", rows.get(0));
        assertEquals("Colosseum | dist. 636.6 m", rows.get(1));
        assertEquals("St. Peter's Basilica | dist. 2809.6 m", rows.get(5));
        // Once the list has rows the pull-down hint is hidden, and the position used is kept in
        // the static strings.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtPullDown).getVisibility());
        assertEquals("41.8925", MainActivity.latitude);
        assertEquals("12.4853", MainActivity.longitude);
        StartApp.idle();
        // Pictures are requested only after idling: one for the Roman Forum and five in all for
        // six rows.
        assertEquals(1, requestsFor("/images/Roman_Forum.png"));
        assertEquals(5, requestsFor("/images/"));

        main.findViewById(R.id.fab).performClick();
        StartApp.idle();
        // The floating button runs the geosearch again, so two are counted, and the list is
        // rebuilt to six rows instead of growing.
        assertEquals(2, requestsFor("list=geosearch"));
        assertEquals(6, rows(main).size());
    }

    @Test
    public void withoutLocationPermissionTheUserIsWarnedThenSentToTheSettings() throws Exception {
        // Only the network permission is granted, so a warning dialog shows and the location
        // permissions are requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.idle();
        assertTrue(shownMessage().startsWith("You can not use this app without enabling the GPS Permissions!"));
        assertTrue(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length > 0);

        // On resume, still without permission, the app shows a toast and opens this app's details
        // settings, addressed by a package URI.
        controller.pause().resume();
        StartApp.idle();
        assertEquals("Please enable GPS.", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.software.ad.audioguidefortravelandtourism", settings.getDataString());
    }

    @Test
    public void gpsOffNoNetworkAndTheWikipediaNoticeAreShown() throws Exception {
        // The GPS provider and the network are switched off before the start, so the checks made
        // during start see them.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = StartApp.launch(LAT, LON);
        // Dialogs are expected in this order: internet, GPS, then the Wikipedia notice, which
        // AppTest enables through showWikipediaNotice.
        assertEquals(List.of("You can not use this app without enabling internet connection!",
                "Your GPS is disabled. Please enable it!", "This app uses Wikipedia to find information."), alertMessages());

        // The GPS dialog is the second-to-last one shown, and its neutral button opens the
        // location source settings.
        AlertDialog gpsDialog = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        gpsDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        StartApp.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // A pull-down with GPS still off shows the GPS dialog once more and nothing else.
        StartApp.pullDown(main);
        assertEquals(List.of("You can not use this app without enabling internet connection!",
                "Your GPS is disabled. Please enable it!", "This app uses Wikipedia to find information.",
                "Your GPS is disabled. Please enable it!"), alertMessages());
    }

    @Test
    public void withNoFixFromAnySourceTheSpinnerCloses() throws Exception {
        // Permissions are granted, but no position comes from any source. The spinner is shown by
        // hand so the test can check that the pull-down closes it, with no coordinates stored and
        // no geosearch sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idle();
        WikiSearchTask.progressDialog.show();
        StartApp.pullDown(main);
        assertFalse(WikiSearchTask.progressDialog.isShowing());
        assertEquals("", MainActivity.latitude);
        assertEquals(0, requestsFor("list=geosearch"));
    }
}
