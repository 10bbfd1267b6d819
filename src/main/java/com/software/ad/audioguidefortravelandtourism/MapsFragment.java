/*
 * Shows a Google map centred on a position passed in the fragment's arguments, and marks that
 * position. onAttach requires the host context to implement OnFragmentInteractionListener.
 * onCreate reads the coordinate strings and hides the activity's floating action button.
 * onCreateView finds or adds a SupportMapFragment under R.id.map and asks it for the map
 * asynchronously. The callback reads lat and lon, so onCreate must have set them before the map is
 * ready; with no arguments both stay empty and a fixed default position is used. The fragment also
 * writes its screen name into MainActivity's static fields.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MapsFragment.OnFragmentInteractionListener} interface.
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    /**
     * Set in onAttach and cleared in onDetach. The interface declares no methods, so this field
     * only confirms the host type.
     */
    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;

    private SupportMapFragment mapFragment;
    GoogleMap map;
    /**
     * An empty lat means no position was given, and the map falls back to the default coordinates.
     * A non-empty lat, and lon with it, must parse with Float.parseFloat.
     */
    String lat = "";
    String lon = "";
    /**
     * Read from the argument keys "lat2" and "lon2" rather than from keys with the field names.
     */
    String destLat = "";
    String destLon = "";
    String apiKey = "YOUR_API_KEY";


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    // Called by default when the Google Map is ready to display content
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (lat.length() > 0) {
        }

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        map.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before the listener check, so the screen name is recorded even when the host is
        // rejected.
        MainActivity.currentScreen = "Maps";
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created without a bundle; every coordinate
        // field then keeps its empty default.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
            lat = getArguments().getString("lat");
            lon = getArguments().getString("lon");
            destLat = getArguments().getString("lat2");
            destLon = getArguments().getString("lon2");
        }
        MainActivity.startFragment = "ListPoiFragment";
        MainActivity.currentScreen = "Maps";
        // Looks in the activity's layout, not the fragment's. The activity must contain a view
        // with id fab, or setVisibility fails on a null reference.
        FloatingActionButton mFab = getActivity().findViewById(R.id.fab);
        mFab.setVisibility(View.INVISIBLE);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onConnectionSuspended(int level) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        // The child manager finds a map fragment declared in the fragment_maps layout. When none
        // is found, a new instance is created and committed under the same container id.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment == null) {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.map,
                            mapFragment = SupportMapFragment.newInstance()).commit();
        }
        if (mapFragment != null)
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Runs once the map is ready. The camera and marker are set here because the
                    // GoogleMap object exists only from this point.
                    if (googleMap != null) {
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        LatLng poiLatLng = new LatLng( 41.890251, 12.492373);
                        // Default target used when no coordinates were passed, for example when
                        // the arguments bundle was missing.
                        LatLng myLatLng = new LatLng( 41.890251, 12.492373);
                        if (lat.length() > 0) {
                            // The values pass through float, which keeps about seven significant
                            // digits. For example, "41.890251" comes back as about 41.89025 once
                            // widened to double.
                            myLatLng = new LatLng( Float.parseFloat(lat), Float.parseFloat(lon));
                        }
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(myLatLng).zoom(15).build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(myLatLng);
                        // The title is the two coordinates joined by " : ", for example "41.890251
                        // : 12.492373" for the default target.
                        marker.title(myLatLng.latitude + " : " + myLatLng.longitude );
                        // Clearing first removes any earlier marker, so only the current position
                        // is marked. The animation keeps the zoom of 15 set by moveCamera.
                        googleMap.clear();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(myLatLng));
                        googleMap.addMarker(marker);
                    }
                }
            });
        return inflater.inflate(R.layout.fragment_maps, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment no longer references the host activity.
        listener = null;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }

}
