// Stand-in for the phone and its user at the start: under Robolectric it grants the location
// permissions, makes the position given by -Dlat and -Dlon the phone's last fix, starts the
// launcher, pulls the list down as a user would and prints what the screen shows.
package com.software.ad.audioguidefortravelandtourism;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WikipediaStandIn wikipedia = WikipediaStandIn.start();
        wikipedia.useForApp();
        MainActivity main = launch(Double.parseDouble(System.getProperty("lat", "41.8925")),
                Double.parseDouble(System.getProperty("lon", "12.4853")));
        pullDown(main);
        ListView list = main.findViewById(R.id.list);
        System.out.println("Screen: " + main.getClass().getSimpleName() + " with "
                + main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getClass().getSimpleName()
                + ", " + list.getCount() + " places near "
                + MainActivity.latitude + ", " + MainActivity.longitude);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.txt)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtdist)).getText() + " | "
                    + ((PlaceListAdapter) list.getAdapter()).imageUrls[i]);
        }
        wikipedia.stop();
    }

    /** Grants the location permissions, sets the phone's last fix and starts the launcher. */
    static MainActivity launch(double latitude, double longitude) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        idle();
        return main;
    }

    /** Drags the list down by a finger and lets the search run. */
    static void pullDown(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.pullToRefresh);
        long time = SystemClock.uptimeMillis();
        float y = 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (; y < 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, y, 0));
        // Robolectric draws no frames, so the end of the spinner's animation, which calls the
        // refresh listener, is told to the spinner here as the phone's last frame would tell it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) != activity.findViewById(R.id.list)) {
                onAnimationEnd.invoke(layout.getChildAt(i));
            }
        }
        idle();
    }

    /** Runs the main looper, with time for the helper threads, until nothing is left to do. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}
