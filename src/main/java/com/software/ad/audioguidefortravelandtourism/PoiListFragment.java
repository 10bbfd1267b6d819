/*
 * Finds points of interest near the device and shows them as a list, opening a page in
 * BrowserFragment when an item is tapped; it also manages ad consent, banner ads and
 * interstitials. onResume checks consent, wires the pull-to-refresh and floating button, then
 * calls requestLocation, which checks permissions, registers for GPS updates and reads a last
 * known position from the fused client, then from GPS, then from the network provider. A position
 * found this way goes through loadPoisDelayed to loadPois on the UI thread. loadPois runs
 * WikiSearchTask lookups one after another and fills parallel arrays that back the list adapter.
 * State is shared through static fields of MainActivity and WikiSearchTask, the AppSettings
 * singleton, and MainActivity.currentScreen, which every load path checks first.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

/**
 * A {@link Fragment} subclass that handle the poi list view and the refresh button.
 * Activities that contain this fragment must implement the
 * {@link PoiListFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class PoiListFragment extends Fragment implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Host activity cast in onAttach and cleared in onDetach; no method of it is called here.
     */
    private OnFragmentInteractionListener listener;
    /**
     * Reassigned in several methods, sometimes to the activity and sometimes to the application
     * context, so its kind depends on which method ran last.
     */
    Context context;
    private String fragmentName = "ListPoiFragment";
    private String secondParam;
    /**
     * Set to this fragment by requestLocation and passed to LocationManager both to register and
     * to remove updates; stays null until requestLocation gets past the permission check.
     */
    public LocationListener locationListener = null;
    /**
     * Holds the last interstitial that loaded, or null after a failed load; it is shown as soon as
     * it arrives.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    Boolean initialFlag = true;
    /**
     * The arrays are parallel: one index describes one place across title, distance, icon, page
     * id, image URL and coordinates, and the list adapter and click handler read them by list
     * position.
     */
    Integer[] imageResIds = new Integer[0];
    String[] titles = new String[0];
    String[] distances = new String[0];
    String[] pageIds = new String[0];
    String[] imageUrls = new String[0];
    String[] latitudes = new String[0];
    String[] longitudes = new String[0];
    private FusedLocationProviderClient fusedLocationClient;
    private ConsentForm consentForm;
    /**
     * Static, so every instance shares one manager; it is null until requestLocation gets past its
     * permission check, which is why onPause tests it first.
     */
    public static LocationManager locationManager;
    /**
     * Holds a view inflated in onCreateView and is used only as the anchor for the waiting
     * snackbar.
     */
    View fragmentView = null;
    /**
     * Device position as decimal strings, empty until a location fix arrives; loadPoisDelayed
     * hands them to loadPois.
     */
    public String latitude = "", longitude = "";
    /**
     * Position of the last completed load; loadPois returns early when asked to load the same pair
     * again, and the floating button clears lastLatitude to force a reload.
     */
    String lastLatitude = "", lastLongitude = "";
    /**
     * Limits the GPS-disabled dialog and the permission warning to one showing; refresh and the
     * floating button set it back to true.
     */
    Boolean showGpsWarning = true;
    String logTag = "gd";


    /**
     * Shows an interstitial on only one call in ten. The shared counter goes up on every call,
     * including the nine that return early. With interstitialCounter at 0 the ad path runs and the
     * counter becomes 1; calls at 1 through 9 return; the call at 10 runs it again. A negative
     * counter gives a negative remainder, which also counts as "not greater than zero" and runs
     * the ad path.
     */
    void loadInterstitialAd(Boolean arePersonalizedAdsEligible){
        try {
            // The counter lives in the AppSettings singleton, so it is shared by every caller.
            int appOpenedActivityIndex = AppSettings.getInstance().interstitialCounter;
            int remainder=(appOpenedActivityIndex%10);
            AppSettings.getInstance().interstitialCounter = appOpenedActivityIndex + 1;
            if(remainder>0){
                return;
            }
            // Clicking the floating button runs the handler set in onResume, which clears
            // lastLatitude and starts a fresh location search.
            FloatingActionButton fab = getActivity().findViewById(R.id.fab);
            fab.performClick();
            final AdRequest adRequest;
            // Personalized ads use a plain request; otherwise the request carries the npa extras
            // from createNpaBundle.
            if (arePersonalizedAdsEligible) {
                adRequest = new AdRequest.Builder().build();
            }else {
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, createNpaBundle())
                        .build();
            }
                // Loading is asynchronous; one of the two callbacks runs later on the load result.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(getActivity().getApplicationContext(), "cca-app-pub-0000000000000000/0000000000", adRequest,
                        new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.i(logTag, loadAdError.getMessage());
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd aInterstitialAd) {
                                interstitialAd = aInterstitialAd;
                                // The interstitial is shown as soon as it loads, using the
                                // activity current at that moment.
                                aInterstitialAd.show(getActivity());
                                Log.i(logTag, "onAdLoaded");
                            }
                        });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    void loadPois(String latitude, String longitude) {
        // An empty latitude skips the screen check and the view updates and goes straight to the
        // duplicate-position test.
        if (latitude.length() > 0) {
            // If the user has moved to another screen, the progress dialog is closed and nothing
            // is loaded.
            if (!(MainActivity.currentScreen.equals("ListPoiFragment"))) {
                if(WikiSearchTask.progressDialog!=null)WikiSearchTask.progressDialog.dismiss();
                return;
            }
            getView().findViewById(R.id.txtPullDown).setVisibility(View.INVISIBLE);
            // Publishes the position to MainActivity's static fields for other screens.
            MainActivity.latitude = latitude;
            MainActivity.longitude = longitude;
        }

        // Loading continues only when the position differs from the last load; an identical pair
        // returns here, so a repeated fix for the same spot does not search again.
        if(!latitude.equals(lastLatitude) || !longitude.equals(lastLongitude)){

        } else  return;

        lastLatitude = latitude;
        lastLongitude= longitude;
        // Resets five of the arrays so the new results replace the old list rather than adding to
        // it.
        imageResIds = new Integer[] {};
        titles = new String[] {};
        distances = new String[] {};
        pageIds = new String[] {};
        imageUrls = new String[] {};
        MainActivity.swipeRefreshLayout = getView().findViewById(R.id.pullToRefresh);
        context = getActivity();
        // Poi search based on the above latitude and longitude
        WikiSearchTask wikiSearchTask = new WikiSearchTask(context, "searchpoi", latitude, longitude, "0");
        try {
            // get() blocks until the search task finishes; the serial executor runs queued
            // WikiSearchTasks one at a time in submission order.
            String[] poiSearches = wikiSearchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
            for (int wikiPoiSearchItemsCounter = 0; wikiPoiSearchItemsCounter < poiSearches.length; wikiPoiSearchItemsCounter++) {

                // Null entries are skipped; every other entry grows all seven arrays by one slot.
                if (poiSearches[wikiPoiSearchItemsCounter]!=null) {


                    titles = Arrays.copyOf(titles, titles.length + 1);
                    distances = Arrays.copyOf(distances, distances.length + 1);
                    imageResIds = Arrays.copyOf(imageResIds, imageResIds.length + 1);
                    pageIds = Arrays.copyOf(pageIds, pageIds.length + 1);
                    imageUrls = Arrays.copyOf(imageUrls, imageUrls.length + 1);
                    latitudes = Arrays.copyOf(latitudes, latitudes.length + 1);
                    longitudes = Arrays.copyOf(longitudes, longitudes.length + 1);
                    // Each result is one string with fields separated by "{": title, page id,
                    // distance in metres, latitude, longitude. For example "Tower{42{350{45.1{9.2"
                    // gives title "Tower", page id "42", distance "dist. 350 m" and coordinates
                    // 45.1 and 9.2.
                    String[] poiSearchItems = poiSearches[wikiPoiSearchItemsCounter].split("\\{");
                    titles[wikiPoiSearchItemsCounter] = poiSearchItems[0];
                    pageIds[wikiPoiSearchItemsCounter] = poiSearchItems[1];
                    distances[wikiPoiSearchItemsCounter] = "dist. " + poiSearchItems[2] + " m";
                    latitudes[wikiPoiSearchItemsCounter] = poiSearchItems[3];
                    longitudes[wikiPoiSearchItemsCounter] = poiSearchItems[4];
                    // Every row starts with the gallery icon; the image URL lookup below may add a
                    // picture.
                    imageResIds[wikiPoiSearchItemsCounter] = R.drawable.ic_menu_gallery;

                    // Image url of the poi page
                    WikiSearchTask wikiImageUrlSearchTask = new WikiSearchTask(context, "getimgurl", "0", "0", pageIds[wikiPoiSearchItemsCounter]);
                    try {
                        String[] strarrayImageUrls = wikiImageUrlSearchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
                        // A failed lookup gives [null], and the placeholder stays.
                        if (strarrayImageUrls!=null && strarrayImageUrls[0]!=null) {
                            poiSearchItems = strarrayImageUrls[0].split("\\{");
                            // The URL is the second "{"-separated field; a single space there is
                            // treated as no image and leaves the slot null.
                            if (!poiSearchItems[1].equals(" ")) {
                                imageUrls[wikiPoiSearchItemsCounter] = poiSearchItems[1];
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The "fine" task goes on the same serial executor after all lookups, and get() waits
        // until it finishes.
        WikiSearchTask wikiFinishTask = new WikiSearchTask(context, "fine", "0", "0", null);
        try {
            wikiFinishTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // pageIds is set to an array at the start of the load and Arrays.copyOf never returns
        // null, so this branch always runs: the refresh spinner stops and pull-to-refresh is
        // turned off.
        if (pageIds != null) {
            MainActivity.swipeRefreshLayout.setRefreshing(false);
            MainActivity.swipeRefreshLayout.setEnabled(false);
        }

        final FragmentActivity act = getActivity();
        // The boolean and imageUrls are passed on to PlaceListAdapter; rows whose URL slot is
        // still null have only the placeholder icon.
        PlaceListAdapter adapter = new PlaceListAdapter(act, titles, distances, imageResIds, true, imageUrls);
        ListView list = getView().findViewById(R.id.list);
        list.setAdapter(adapter);

        // The tap handler reads the arrays when the tap happens, so it always uses the newest
        // results.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                try {
                    context = getActivity();
                    if (pageIds == null) return;
                    // A blocking lookup turns the tapped page id into a page URL, which is the
                    // first "{"-separated field of the first result.
                    WikiSearchTask wikiPageUrlSearchTask = new WikiSearchTask(context, "getpageurl", "0", "0", pageIds[position]);
                    String[] strarrayPageUrls = wikiPageUrlSearchTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR).get();
                    if (strarrayPageUrls!=null) {
                        if (strarrayPageUrls[0] != null) {
                            String[] strPageUrls = strarrayPageUrls[0].split("\\{");
                            String page = strPageUrls[0];
                            // Calls progressDialog without a null check, so this line assumes
                            // WikiSearchTask has already created its static dialog; the dialog
                            // shows while the page opens.
                            if(WikiSearchTask.progressDialog.isShowing() == false)WikiSearchTask.progressDialog.show();
                            Bundle bundle = new Bundle();
                            // The bundle carries the page URL, title and id, the device position
                            // under Lat/Lon, and the place's own coordinates under
                            // Latitudine/Longitudine.
                            bundle.putString("url", page);
                            bundle.putString("titolo", titles[position]);
                            bundle.putString("pageid", pageIds[position]);
                            bundle.putString("Lat", PoiListFragment.this.latitude);
                            bundle.putString("Lon", PoiListFragment.this.longitude);
                            bundle.putString("Latitudine", latitudes[position]);
                            bundle.putString("Longitudine", longitudes[position]);
                            Fragment fragment = new BrowserFragment();
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Replacing the content of fragment_frame moves this list out of view,
                            // and its onPause then stops location updates.
                            transaction.replace(R.id.fragment_frame, fragment);
                            transaction.commit();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
        // GPS updates stop after each completed load; the next requestLocation registers them
        // again.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * display an GPS warning on the screen
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed without pressing OK, and OK opens the system location
        // settings.
        builder.setMessage("Your GPS is disabled. Please enable it!").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showWikipediaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String msg = "This app uses Wikipedia to find information.";
        // Shown once per app run, controlled by AppSettings.showWikipediaNotice in
        // requestLocation.
        builder.setMessage(msg).setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * load() is asynchronous; the form appears only when onConsentFormLoaded calls
     * showConsentFormIfReady, and the choice is applied in onConsentFormClosed.
     */
    private void showConsentForm(boolean loadAd) {
        try {
            URL privacyUrl;
            try {
                privacyUrl = new URL("http://developer.example/idiomwidget_privacy_policy.html");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A null URL is passed to the builder if the address fails to parse.
                privacyUrl = null;
            }

            consentForm = new ConsentForm.Builder(getActivity(), privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean adFree) {
                            Log.d(logTag, "Requesting Consent: onConsentFormClosed");
                            // If the user picks the ad-free option, or the status is still
                            // UNKNOWN, neither banner nor interstitial is requested.
                            if (adFree) {
                                Log.d(logTag, "Requesting Consent: User prefers AdFree");
                            } else {
                                Log.d(logTag, "Requesting Consent: Requesting consent again");
                                switch (consentStatus) {
                                    case UNKNOWN:
                                        break;
                                    case NON_PERSONALIZED:
                                        showNonPersonalizedAds();
                                        // loadAd is the flag from checkConsent; when it is false
                                        // only the banner is loaded.
                                        if(loadAd)loadInterstitialAd(false);
                                        break;
                                    case PERSONALIZED:
                                        showPersonalizedAds();
                                        if(loadAd)loadInterstitialAd(true);
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                            Log.d(logTag, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                        }

                        @Override
                        public void onConsentFormLoaded() {
                            Log.d(logTag, "Requesting Consent: onConsentFormLoaded");
                            showConsentFormIfReady();
                        }

                        @Override
                        public void onConsentFormOpened() {
                            Log.d(logTag, "Requesting Consent: onConsentFormOpened");
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();

            consentForm.load();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows the form only if showConsentForm has built it; otherwise the attempt is only logged.
     */
    private void showConsentFormIfReady(){
        try{

            if (consentForm == null) {
                Log.d(logTag, "Consent form is null");
            }
            if (consentForm != null) {
                Log.d(logTag, "Showing consent form");
                consentForm.show();
            } else {
                Log.d(logTag, "Not Showing consent form");
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the banner with the AdMob "npa"="1" extra, the signal AdMob uses for a
     * non-personalized request.
     */
    private void showNonPersonalizedAds() {
        try {
            AdView mAdView = getActivity().findViewById(R.id.adView);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");


            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            mAdView.loadAd(adRequest);

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the banner with a plain request, which allows personalized ads.
     */
    private void showPersonalizedAds() {
        try {
            AdView mAdView = getActivity().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);

        }catch(Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Method for stop requesting location.
     */
    private void stopLocationUpdates() {
        // locationListener is null until requestLocation passes its permission check, and
        // removeUpdates is never called with null.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The static manager is null if requestLocation never passed the permission check.
        if (locationManager != null) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadPois, loadPoisDelayed and checkConsent all test this value; setting it here lets
        // them run on this screen.
        MainActivity.currentScreen = "ListPoiFragment";
        // false requests the banner ad only, never an interstitial.
        checkConsent(false);

        final SwipeRefreshLayout refreshLayout = getView().findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps lastLatitude, so if the position has not changed loadPois returns
                // early and the list stays as it is.
                showGpsWarning = true;
                PoiListFragment.this.requestLocation();
                refreshLayout.setRefreshing(false);
            }
        });
        final FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGpsWarning = true;
                // Clearing lastLatitude makes the next loadPois treat even an unchanged position
                // as new and search again.
                lastLatitude = "";
                Snackbar.make(view, "Searching points of interest", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                PoiListFragment.this.requestLocation();
            }
        });
        fab.setVisibility(View.VISIBLE);

        // Each resume starts a location search, so returning to this screen refreshes the list.
        requestLocation();
    }

    void loadPoisDelayed() {
        // Leaving the screen before the fix arrives cancels the load and closes the progress
        // dialog.
        if (!(MainActivity.currentScreen.equals("ListPoiFragment"))) {
            if(WikiSearchTask.progressDialog!=null)WikiSearchTask.progressDialog.dismiss();
            return;
        }

        // A set AppSettings.flag consumes exactly one load: it is cleared and this call returns
        // without searching.
        if (AppSettings.getInstance().flag) {
            AppSettings.getInstance().flag = false;
            return;
        }
        if (WikiSearchTask.progressDialog != null) {
            WikiSearchTask.progressDialog.show();
        }
        // The worker thread only posts loadPois to the UI thread, since loadPois touches views;
        // the one-second sleep happens after the post.
        Thread thread = new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPois(latitude, longitude);
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Checks the location permissions and requests the user's position.
     */
    void requestLocation(){

        try {
            MainActivity.currentScreen = "ListPoiFragment";

            context = getActivity().getApplicationContext();
            // The search needs fine location, coarse location and network-state permissions; if
            // any is missing, the dialog closes, the user is warned and fine and coarse location
            // are requested with code 1.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
                checkLocationPermissions();
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

                return;
            } else {
                // Uses the application context to get the location manager, which is shared
                // through the static field.
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                locationListener = this;
                ((MainActivity) getActivity()).locationListener = locationListener;
                // With GPS off the search still goes on: it falls back to the fused client and the
                // network provider below.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (showGpsWarning) showGpsDisabledDialog();
                    showGpsWarning = false;
                }
                if (AppSettings.getInstance().showWikipediaNotice) {
                    showWikipediaDialog();
                    AppSettings.getInstance().showWikipediaNotice = false;
                }
                // Updates need at least 1000 ms and 50 m between them; each fix goes to
                // onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, locationListener);
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // The fused client answers asynchronously; the callback runs on the activity and
                // chooses the position source.
                fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            longitude = "" + location.getLongitude();
                            latitude = "" + location.getLatitude();
                            loadPoisDelayed();
                        } else {
                            if(locationManager != null){
                                // Permissions are checked again in the callback; if one is
                                // missing, only coarse location is requested, with code 112.
                                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                                        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                    if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
                                    checkLocationPermissions();
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_ACCESS_COARSE_LOCATION);
                                } else {
                                    Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    if (l != null) {
                                        longitude = "" + l.getLongitude();
                                        latitude = "" + l.getLatitude();
                                        loadPoisDelayed();
                                    }else {
                                        Location lnetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                        if(lnetwork!=null){
                                            longitude = "" + lnetwork.getLongitude();
                                            latitude = "" + lnetwork.getLatitude();
                                            loadPoisDelayed();
                                        }else{
                                            if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
                                        }
                                    }
                                }
                            }else{
                                if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
                            }
                        }
                    }
                });
            }

            if (longitude == null) {
                Snackbar.make(fragmentView, "Waiting GPS signal...", Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Asks the consent SDK for the current status for this publisher id and picks the ad mode;
     * loadAd also requests an interstitial.
     */
    public void checkConsent(final Boolean loadAd){
        try {
            // Uses contains rather than equals, so any screen name holding "ListPoiFragment"
            // passes.
            if (!(MainActivity.currentScreen.contains("ListPoiFragment"))) return;

            ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
            String[] publisherIds = {"pub-0000000000000000"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            Log.d(logTag, "Showing Personalized ads");
                            showPersonalizedAds();
                            if(loadAd)loadInterstitialAd(true);
                            break;
                        case NON_PERSONALIZED:
                            Log.d(logTag, "Showing Non-Personalized ads");
                            showNonPersonalizedAds();
                            if(loadAd)loadInterstitialAd(false);
                            break;
                        case UNKNOWN:
                            Log.d(logTag, "Requesting Consent");
                            // UNKNOWN shows the consent form only for users in the EEA or whose
                            // region is unknown; everyone else gets personalized banners without a
                            // form.
                            if (ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown()) {
                                showConsentForm(loadAd);
                            } else {
                                showPersonalizedAds();
                            }
                            break;
                    }

                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                }
            });
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A new bundle each call with the AdMob "npa"="1" extra, used for non-personalized
     * interstitial requests.
     */
    public Bundle createNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;

    }
    /**
     * True when an active network exists and is connected or connecting; false when there is no
     * active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Request codes passed to requestPermissions so results can be told apart from the code 1 used
     * in requestLocation.
     */
    final static int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 112;
    final static int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 42;
    /**
     * Returns true only when fine location is granted and no early return happened in the coarse
     * branch; each failing path first closes the progress dialog.
     */
    boolean checkLocationPermissions(){
        Boolean rval = false;
        int finePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (coarsePermission!= PackageManager.PERMISSION_GRANTED) {
            if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again, so that case shows a warning.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Alternates: the first call shows the warning dialog and clears showGpsWarning;
                // the next call sets it again, shows a toast and opens this app's settings screen.
                if(showGpsWarning) {
                    context = getActivity();
                    final AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
                    String title = "Warning!";
                    String Alert = "You can not use this app without enabling the GPS Permissions!\nTo locate nearby monuments, the GPS must be enabled. The data will be used only for this purpose and will not be shared or disseminated.";
                    alertDialogHelper.showDialog(title, Alert, R.mipmap.icona2, false, null, null);
                    showGpsWarning = false;
                    return false;
                } else
                {
                    showGpsWarning=true;
                    Toast.makeText(getActivity(), "Please enable GPS.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                    return false;
                }
            } else {
                // When the rationale applies, both permissions are requested with code 42 and the
                // method goes on to the fine check instead of returning.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
        // If fine permission is missing and the rationale applies, no branch returns early, so
        // rval stays false.
        if (finePermission == PackageManager.PERMISSION_GRANTED) {
            rval = true;
        } else {
            if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Same alternation as the coarse branch, with a shorter warning text.
                if(showGpsWarning) {
                    context = getActivity();
                    final AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
                    String title = "Warning!";
                    String Alert = "You can not use this app without enabling the GPS Permissions!";
                    alertDialogHelper.showDialog(title, Alert, R.mipmap.icona2, false, null, null);
                    showGpsWarning = false;
                    return false;
                }else{
                    Toast.makeText(getActivity(), "Please enable GPS.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));
                    startActivity(intent);
                    showGpsWarning = true;
                    return false;
                }
            }
        }
        return rval;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Writes this screen's name into the activity's intent extras under "Fragment".
        getActivity().getIntent().putExtra("Fragment", "ListPoiFragment");
    }

    /**
     * Each fix is turned into strings and compared with the last loaded position, but neither
     * outcome changes any field or starts a load; lists are loaded only from requestLocation's
     * last-known-location paths.
     */
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        String latitude = "" + lat;
        String longitude = "" + lon;
        if (latitude.equals(lastLatitude) && longitude.equals(lastLongitude)) {
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onAttach has already run.
        context = getActivity().getApplicationContext();
        if (getArguments() != null) {
            // The arguments can replace the default fragment name; a bundle without the key sets
            // it to null.
            fragmentName = getArguments().getString("Fragment");
            this.secondParam = getArguments().getString("param2");
        }
        // Clears MainActivity's static startFragment.
        MainActivity.startFragment = "";

       // Without a connection a warning is shown, but creation goes on.
       if (!isNetworkAvailable()) {
            if(WikiSearchTask.progressDialog!=null && WikiSearchTask.progressDialog.isShowing())WikiSearchTask.progressDialog.dismiss();
            context = getActivity();
            final AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context);
            String title = "Warning!";
            String Alert = "You can not use this app without enabling internet connection!";
            alertDialogHelper.showDialog(title, Alert, R.mipmap.icona2, false, null, null);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Two separate views are inflated: fragmentView keeps the first, the second is returned
        // and becomes getView(), which the load and refresh code search for their widgets.
        fragmentView = inflater.inflate(R.layout.fragment_list_poi, container, false);
        return inflater.inflate(R.layout.fragment_list_poi, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not kept.
        listener = null;
    }

}
