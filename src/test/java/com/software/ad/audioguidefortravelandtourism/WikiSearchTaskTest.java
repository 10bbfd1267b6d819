/*
 * Runs WikiSearchTask directly for each action string against WikipediaStandIn and checks the
 * String array it returns. Fields inside an entry are joined with "{". Each run goes through the
 * serial executor and waits on get, so the background work has finished before the assertions. The
 * tests expect a missing result to show either as null entries or as a null array, depending on
 * the action.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WikiSearchTaskTest extends AppTest {

    private static String[] run(WikiSearchTask task) throws Exception {
        // get blocks until the background work returns; any follow-up posted to the main thread
        // still waits for the looper, which is why the fine test idles it.
        return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
    }

    private static String[] run(String action, String latitude, String longitude, String pageId) throws Exception {
        // This form passes an action, latitude, longitude and page id. Other tests use the
        // two-string form with a page address or title.
        return run(new WikiSearchTask(RuntimeEnvironment.getApplication(), action, latitude, longitude, pageId));
    }

    @Test
    public void searchpoiGivesThePlacesWithinFiveKilometresNearestFirst() throws Exception {
        String[] places = run("searchpoi", "41.8925", "12.4853", "0");
        // Six places within 5 km come first, nearest first, as title{page id{distance in
        // m{latitude{longitude, followed by three null slots. Near 0,0 nothing is found, and the
        // result is just three nulls.
        assertEquals(9, places.length);
        assertEquals("Roman Forum{40446{4.5{41.892464{12.485325", places[0]);
        assertEquals("St. Peter's Basilica{24563{2809.6{41.902167{12.453937", places[5]);
        assertArrayEquals(new String[3], new String[]{places[6], places[7], places[8]});
        assertArrayEquals(new String[3], run("searchpoi", "0", "0", "0"));
    }

    @Test
    public void gethtmlGivesTheBodyLineByLine() throws Exception {
        // gethtml takes the page address and returns the whole page in one entry, with each line
        // followed by a newline.
        String[] page = run(new WikiSearchTask(RuntimeEnvironment.getApplication(), "gethtml", wikipedia.baseUrl() + "/wiki/Colosseum"));
        assertTrue(page[0].contains("\n<h1>Colosseum</h1>\n"));
        assertTrue(page[0].endsWith("</body></html>\n"));
    }

    @Test
    public void pageLookupsGiveTheAddressesPictureAndId() throws Exception {
        String base = wikipedia.baseUrl();
        // getpageurl gives the page, edit and page addresses joined by "{", then a null slot. The
        // unknown id 1 gives a single null.
        assertArrayEquals(new String[]{base + "/wiki/Roman_Forum{" + base + "/w/index.php?title=Roman_Forum&action=edit{" + base
                + "/wiki/Roman_Forum", null}, run("getpageurl", "0", "0", "40446"));
        // getimgurl gives the title, the picture address and the file name.
        assertArrayEquals(new String[]{"Roman Forum{" + base + "/images/Roman_Forum.png{Roman_Forum.png", null},
                run("getimgurl", "0", "0", "40446"));
        // A page without a picture keeps its title, with a single space in each of the other two
        // fields.
        assertArrayEquals(new String[]{"Piazza Navona{ { ", null}, run("getimgurl", "0", "0", "59112"));
        assertArrayEquals(new String[1], run("getpageurl", "0", "0", "1"));
        assertArrayEquals(new String[]{"61829", null},
                run(new WikiSearchTask(RuntimeEnvironment.getApplication(), "getpageid", "Trevi_Fountain")));
        // getpageid turns a title into its page id, and an unknown title gives one null entry.
        assertArrayEquals(new String[1], run(new WikiSearchTask(RuntimeEnvironment.getApplication(), "getpageid", "Atlantis")));
    }

    @Test
    public void fineClosesTheSpinnerAndAnUnknownActionGivesNothing() throws Exception {
        WikiSearchTask.progressDialog = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // fine returns null, and once the main looper runs the progress dialog is dismissed. An
        // unknown action returns an empty array, not null.
        assertNull(run("fine", "0", "0", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(WikiSearchTask.progressDialog.isShowing());
        assertArrayEquals(new String[0], run("nothing", "0", "0", null));
    }

    @Test
    public void getbtslocationAsksTheCellServiceForThePhonesPosition() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without READ_PHONE_STATE the task asks the activity for it and returns null.
        assertNull(run(new WikiSearchTask(activity, "getbtslocation", "0", "0", "7174")));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permissions granted but no cell location set, the result is still null.
        assertNull(run(new WikiSearchTask(activity, "getbtslocation", "0", "0", "7174")));
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1000, 20051);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCellLocation(cell);
        // With a GSM cell set, the task asks the /glm/mmap service and returns latitude{longitude;
        // for cid 1 the test expects null.
        assertArrayEquals(new String[]{"41.890251{12.492373"}, run(new WikiSearchTask(activity, "getbtslocation", "0", "0", "7174")));
        assertTrue(wikipedia.requests.contains("/glm/mmap"));
        cell.setLacAndCid(1000, 1);
        assertNull(run(new WikiSearchTask(activity, "getbtslocation", "0", "0", "7174")));
    }

    @Test
    public void withoutTheServiceEachActionGivesNoResult() throws Exception {
        // With WikipediaStandIn stopped, gethtml returns null, and each lookup returns the same
        // shape it gives for an input that matches nothing.
        wikipedia.stop();
        assertNull(run(new WikiSearchTask(RuntimeEnvironment.getApplication(), "gethtml", wikipedia.baseUrl() + "/wiki/Colosseum")));
        assertArrayEquals(new String[3], run("searchpoi", "41.8925", "12.4853", "0"));
        assertArrayEquals(new String[1], run("getpageurl", "0", "0", "40446"));
        assertArrayEquals(new String[1], run("getimgurl", "0", "0", "40446"));
        assertArrayEquals(new String[1], run(new WikiSearchTask(RuntimeEnvironment.getApplication(), "getpageid", "Colosseum")));
    }
}
