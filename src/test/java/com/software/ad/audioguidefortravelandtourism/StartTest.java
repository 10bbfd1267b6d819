/*
 * Checks the app's two entry points: the main screen after launch, with its list, toolbar, drawer
 * and closed spinner; and SplashActivity started with the exit extra.
 */
package com.software.ad.audioguidefortravelandtourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsThePlacesListWithToolbarAndDrawer() throws Exception {
        MainActivity main = StartApp.launch(LAT, LON);
        assertTrue(shownFragment(main) instanceof PoiListFragment);
        assertNotNull(main.getSupportActionBar());
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertNotNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));
        assertFalse(WikiSearchTask.progressDialog.isShowing());
        // The list screen is tracked under the string "ListPoiFragment", and the test pins that
        // exact value.
        assertEquals("ListPoiFragment", MainActivity.currentScreen);
    }

    @Test
    public void splashStartedWithExitClosesTheApp() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("exit", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exit).setup().get();
        assertTrue(splash.isFinishing());
        // finishAffinity runs and returns before startActivity, so no MainActivity is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
