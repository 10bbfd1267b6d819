/*
 * Exercises MainActivity's navigation drawer and back button. Drawer items are selected through
 * onNavigationItemSelected, then pending work is drained with StartApp.idle. Items that need the
 * user's position show a toast until a pull-down on the list has fetched one. Back leaves the
 * article or the map for the list. On the list, a first back only asks for confirmation, and a
 * second back starts SplashActivity with the exit extra and finishes.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {
    private MainActivity main;

    private void select(int item) throws Exception {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Passes the drawer's own menu item to the handler, so the drawer never has to be opened.
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
        StartApp.idle();
    }

    /** The text that a chooser started last shares. */
    private String shared() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // text being shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        main = StartApp.launch(LAT, LON);
        select(R.id.nav_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About:", shadowOf(about).getTitle());
        assertTrue(shadowOf(about).getMessage().toString().contains("version 1.1."));
    }

    @Test
    public void mapShowsTheUsersPositionOnceThereIsOne() throws Exception {
        main = StartApp.launch(LAT, LON);
        select(R.id.nav_gps);
        // Before any pull-down no position is stored, so the map is refused and the list stays
        // shown.
        assertEquals("No Location found.", ShadowToast.getTextOfLatestToast());
        assertTrue(shownFragment(main) instanceof PoiListFragment);

        StartApp.pullDown(main);
        select(R.id.nav_gps);
        assertTrue(shownFragment(main) instanceof MapsFragment);
        String map = ((TextView) main.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        // The expected coordinates are parsed as float and widened to double, so they print with
        // the float's rounding, as the map text is expected to show them.
        double latitude = Float.parseFloat("41.8925"), longitude = Float.parseFloat("12.4853");
        assertEquals("Camera: " + latitude + ", " + longitude + ", zoom 15.0\nMarker \"" + latitude + " : " + longitude
                + "\" at " + latitude + ", " + longitude, map);
    }

    @Test
    public void speechSettingsOpenFromTheDrawerAndTheToolbar() throws Exception {
        main = StartApp.launch(LAT, LON);
        select(R.id.nav_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        // The drawer item opens the speech settings without setting settingsOpened; only the
        // toolbar action sets the flag, which AppTest clears before each test.
        assertEquals(false, MainActivity.settingsOpened);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(true, MainActivity.settingsOpened);
    }

    @Test
    public void sendSharesTheStoreLink() throws Exception {
        main = StartApp.launch(LAT, LON);
        select(R.id.nav_send);
        // The shared text is the app's store link, built from its package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.software.ad.audioguidefortravelandtourism", shared());
    }

    @Test
    public void shareSharesAMapsLinkToThePosition() throws Exception {
        main = StartApp.launch(LAT, LON);
        select(R.id.nav_share);
        assertEquals("No Location found.", ShadowToast.getTextOfLatestToast());
        StartApp.pullDown(main);
        select(R.id.nav_share);
        // After the pull-down, the shared link is a maps directions address starting at the stored
        // position.
        assertEquals("https://www.google.com/maps/dir/41.8925,12.4853", shared());
    }

    @Test
    public void backFromTheArticleLoadsAnAdThenShowsTheList() throws Exception {
        main = openFirstPlace();
        assertTrue(shownFragment(main) instanceof BrowserFragment);
        main.onBackPressed();
        // Back from the article first shows the static progress dialog while an interstitial
        // loads. The ad fails with "No fill.", and after idling the list is shown again.
        assertEquals("Loading ADS. Please wait...", shadowOf(WikiSearchTask.progressDialog).getMessage().toString());
        assertTrue(WikiSearchTask.progressDialog.isShowing());
        assertTrue(logged("No fill."));
        StartApp.idle();
        assertTrue(shownFragment(main) instanceof PoiListFragment);
    }

    @Test
    public void backFromTheMapShowsTheList() throws Exception {
        main = StartApp.launch(LAT, LON);
        StartApp.pullDown(main);
        select(R.id.nav_gps);
        main.onBackPressed();
        StartApp.idle();
        assertTrue(shownFragment(main) instanceof PoiListFragment);
        // Back on the map returns to the list, and from there back must ask again instead of
        // closing.
        assertBackOnTheListAsksAgain();
    }

    /**
     * A single back on the list shows a snackbar asking for a second back and leaves the activity
     * running. Idling the main looper lets the snackbar appear before its text is read.
     */
    private void assertBackOnTheListAsksAgain() {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Please click BACK again to exit", hint.getText().toString());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void backTwiceOnTheListClosesTheApp() throws Exception {
        main = openFirstPlace();
        main.onBackPressed();
        StartApp.idle();
        assertBackOnTheListAsksAgain();

        // The second back starts SplashActivity with exit set, whose onCreate then calls
        // finishAffinity, and this activity finishes.
        main.onBackPressed();
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("exit", false));
        assertTrue(main.isFinishing());
    }
}
