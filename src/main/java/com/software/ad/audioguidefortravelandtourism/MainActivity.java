/*
 * Hosts the app's main screen: a navigation drawer with a toolbar, and a fragment container that
 * starts with the POI list. State is shared through static fields (speech engine, current screen
 * name, last coordinates, app context) and through the AppSettings singleton's flag and
 * interstitial counter. Speech is stopped on drawer selection, back, pause and stop. A shared
 * progress dialog held in WikiSearchTask is shown in onCreate or onBackPressed and dismissed in
 * onResume. A back press from the browser screen also requests an interstitial ad.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BrowserFragment.FragmentListener, PoiListFragment.OnFragmentInteractionListener, MapsFragment.OnFragmentInteractionListener {

    /**
     * currentScreen is set to "MainActivity" in onCreate and to "Splash" on exit. onBackPressed
     * and onPause call equals on it, so it must be non-null by then.
     */
    public static String startFragment, currentScreen;
    public static TextToSpeech textToSpeech;
    public static Context appContext;
    public static Boolean settingsOpened = false;
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Coordinates are kept as strings. An empty latitude means no location yet, which the GPS and
     * share menu items check by length.
     */
    public static String latitude = "", longitude = "";
    /**
     * Assigned only by the load callbacks in loadInterstitialAd.
     */
    private InterstitialAd interstitialAd;
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    private boolean hasAccelerometer = false, hasMagnetometer = false;
    private float[] rotationMatrix = new float[9];
    private float[] orientationValues = new float[3];
    private float azimuth = 0;
    /**
     * Passed to removeUpdates on PoiListFragment's location manager when back is pressed.
     */
    LocationListener locationListener = null;

    Boolean locationEnabled = true;
    Integer[] poiIds = {};
    String[] poiNames = {};
    String[] poiDescriptions = {};
    String[] poiImages = {};
    String[] poiLinks = {};
    String logTag = "gd";
    /**
     * Set by the first back press on the list screen so the second press exits. It is cleared 5
     * seconds after onCreate, and on back presses from the browser or map screens.
     */
    boolean backPressedOnce = false;

    /**
     * interstitialCounter rises by one on every call, but an ad is requested only when its value before
     * the increment is a multiple of 10. Starting from 0, calls 1, 11, 21 and so on load an ad.
     */
    void loadInterstitialAd(final Boolean arePersonalizedAdsEligible) {
        try {
            // load an ad only on every 10th call
            int indx = AppSettings.getInstance().interstitialCounter;
            int rest = indx % 10;
            indx++;
            if (rest > 0) {
                AppSettings.getInstance().interstitialCounter = indx;
                return;
            }
            AppSettings.getInstance().interstitialCounter = indx;

            // admob: interstitial ad
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            final String adUnitId = "ca-app-pub-0000000000000000/0000000000";
            final AdRequest adRequest;
            // A personalized request uses the default builder. Otherwise the bundle from
            // createAdRequestBundle is attached as AdMob network extras. onBackPressed always
            // passes false.
            if (arePersonalizedAdsEligible == true) {
                adRequest = new AdRequest.Builder().build();
            } else {
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, createAdRequestBundle()).build();
            }

            // Loading is asynchronous. interstitialAd is set only in these callbacks and reset to
            // null on failure. A loaded ad is shown at once; when it closes, onResume dismisses the
            // spinner.
            InterstitialAd.load(this, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Handle the error
                            Log.i(logTag, adError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            ad.show(MainActivity.this);
                            Log.i(logTag, "onAdLoaded");
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Bundle createAdRequestBundle() {
        Bundle adExtras = new Bundle();
        // The AdMob extra "npa" set to "1" asks for non-personalized ads.
        adExtras.putString("npa", "1");
        return adExtras;
    }

    void setFullscreen() {
        // Below Jelly Bean the window fullscreen flag is used. From Jelly Bean on, the status bar
        // is hidden through the decor view's system UI flag.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            // Jelly Bean and later: hide the status bar through the decor view
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Speech is stopped before handling the item, so any drawer selection silences it.
        try {
            if (MainActivity.textToSpeech != null) {
                MainActivity.textToSpeech.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id == R.id.nav_about) {
            // Kept as the shown version if the package lookup throws NameNotFoundException.
            String versionName = "1.0";
            try {
                String packageName = "com.software.ad.audioguidefortravelandtourism";
                versionName = this.getPackageManager()
                        .getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this);
            // Replaces the "{x}" placeholder in the about text with the version name.
            String message = getString(R.string.AboutMsg).replace("{x}", versionName);
            alertDialogHelper.showDialog(getString(R.string.About) + ":", message, R.mipmap.icona2, false, null, null);

        } else if (id == R.id.nav_gps) {
            // Without a location only a toast appears. Otherwise a MapsFragment given "lat" and
            // "lon" arguments replaces the container's content.
            if (latitude.length() <= 0) {
                Toast.makeText(MainActivity.this, "No Location found.", Toast.LENGTH_SHORT).show();
            } else {
                if (MainActivity.textToSpeech != null) {
                    MainActivity.textToSpeech.stop();
                }
                Bundle bundle = new Bundle();
                bundle.putString("lat", latitude);
                bundle.putString("lon", longitude);
                MapsFragment mapsFragment = new MapsFragment();
                mapsFragment.setArguments(bundle);
                FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                FragmentTransaction t = fragmentManager.beginTransaction();
                t.replace(R.id.fragment_frame, mapsFragment);
                t.commit();
            }

        } else if (id == R.id.nav_settings) {
            // Opens the system text-to-speech settings by action string in a new task. Unlike the
            // options menu path, it does not set settingsOpened.
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (id == R.id.nav_send) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.software.ad.audioguidefortravelandtourism");
            startActivity(Intent.createChooser(shareIntent, "Select:"));

        } else if (id == R.id.nav_share) {
            if (latitude.length() <= 0) {
                Toast.makeText(MainActivity.this, "No Location found.", Toast.LENGTH_SHORT).show();
            } else {
                if (MainActivity.textToSpeech != null) {
                    MainActivity.textToSpeech.stop();
                }
                // Builds a directions link from the stored coordinates, e.g. latitude "45.1" and
                // longitude "9.2" give ".../maps/dir/45.1,9.2", and shares it through a chooser.
                String url = "https://www.google.com/maps/dir/"+latitude + "," + longitude;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Select:"));
            }
        }

        // The drawer closes after every selection, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Clears the flag that onResume sets, so the next onCreate shows its loading spinner.
        AppSettings.getInstance().flag = false;
        try {
            if (MainActivity.textToSpeech != null) {
                MainActivity.textToSpeech.stop();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Location updates are stopped only if PoiListFragment's static manager exists; failures
        // are printed and ignored.
        if (PoiListFragment.locationManager != null) {
            try {
                PoiListFragment.locationManager.removeUpdates(locationListener);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        if (MainActivity.currentScreen.equals("BrowserFragment")) {
            backPressedOnce = false;
            // The spinner is built on appContext, the activity stored in onCreate, and stays up
            // until onResume dismisses it.
            WikiSearchTask.progressDialog = new ProgressDialog(MainActivity.appContext);
            WikiSearchTask.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WikiSearchTask.progressDialog.setMessage("Loading ADS. Please wait...");
            WikiSearchTask.progressDialog.setIndeterminate(true);
            WikiSearchTask.progressDialog.setCanceledOnTouchOutside(false);
            WikiSearchTask.progressDialog.show();
            loadInterstitialAd(false);
        }
        // The map screen shows the spinner too, but requests no ad.
        if (MainActivity.currentScreen.equals("Maps")) {
            backPressedOnce = false;
            WikiSearchTask.progressDialog = new ProgressDialog(this);
            WikiSearchTask.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WikiSearchTask.progressDialog.setMessage("Loading. Please wait...");
            WikiSearchTask.progressDialog.setIndeterminate(true);
            WikiSearchTask.progressDialog.setCanceledOnTouchOutside(false);
            WikiSearchTask.progressDialog.show();
        }
        // The launching intent must carry a "Fragment" extra, because equals is called on the
        // value read here.
        String sfragment = getIntent().getStringExtra("Fragment");

        // When launched for "ListPoiFragment", back works as press-twice-to-exit. Otherwise back
        // replaces the container's content with a new POI list.
        if (sfragment.equals("ListPoiFragment") && startFragment != "ListPoiFragment") {
            if (!backPressedOnce) {
                backPressedOnce = true;
                Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            } else {
                // On the second press an open drawer is closed first; only a press with the drawer
                // shut exits.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // Exits by launching SplashActivity with "exit" set to true, using NO_HISTORY
                    // and CLEAR_TOP and with transitions disabled around startActivity, then
                    // finishes this activity.
                    super.onBackPressed();
                    currentScreen = "Splash";
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("exit", true);
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        } else {
            PoiListFragment poiListFragment= new PoiListFragment();
            FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(R.id.fragment_frame, poiListFragment);
            t.commit();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Fullscreen
        setFullscreen();

        // Stored statically so onBackPressed can build its progress dialog on an activity context.
        MainActivity.appContext = this;
        // Runs once on the main thread 5 seconds after creation. It does not cancel a later
        // press-twice sequence.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                backPressedOnce = false;
            }
        }, 5000);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction t = fragmentManager.beginTransaction();
        // add puts the first POI list in the container. Later switches use replace.
        t.add(R.id.fragment_frame, new PoiListFragment());
        t.commit();
        currentScreen = "MainActivity";

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Configura toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar with no title text.
        getSupportActionBar().setTitle(null);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar button, and syncState makes the icon match
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The flag is set true by onResume and false here and in onBackPressed. An activity
        // created again after a resume, without a back press in between, skips this spinner.
        if (!AppSettings.getInstance().flag) {
            WikiSearchTask.progressDialog = new ProgressDialog(MainActivity.this);
            WikiSearchTask.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WikiSearchTask.progressDialog.setMessage("Loading. Please wait...");
            WikiSearchTask.progressDialog.setIndeterminate(true);
            WikiSearchTask.progressDialog.setCanceledOnTouchOutside(false);
            WikiSearchTask.progressDialog.show();
        }

        AppSettings.getInstance().flag = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Recorded only on this path, before opening the system text-to-speech settings.
            settingsOpened = true;
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
            if (MainActivity.currentScreen.equals("BrowserFragment")) {
            }
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the shared spinner left showing by onCreate or onBackPressed, e.g. when
        // returning from an interstitial ad.
        ProgressDialog dlg = WikiSearchTask.progressDialog;
        if (dlg != null && dlg.isShowing()) {
            WikiSearchTask.progressDialog.dismiss();
        }
        // Marks that a resume happened, which lets the next onCreate skip its spinner.
        AppSettings.getInstance().flag = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Speech is stopped again on stop, in case it was started after onPause.
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
        }
        super.onStop();
    }

}
