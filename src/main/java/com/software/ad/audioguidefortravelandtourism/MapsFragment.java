package com.software.ad.audioguidefortravelandtourism;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.a_2 {

    private OnFragmentInteractionListener listener;
    private String param1;
    private String param2;

    private SupportMapFragment mapFragment;
    GoogleMap map;
    /**
     * Coordinates are kept as strings. An empty lat means no position was passed, and only then is
     * the fixed fallback used. lon is parsed together with lat, so it must hold a number whenever
     * lat is non-empty.
     */
    String lat = "";
    String lon = "";
    String destLat = "";
    String destLon = "";
    String apiKey = "YOUR_API_KEY";


    @Override
    public void F0(com.google.android.gms.common.b_2 connectionResult) {

    }

    @Override
    public void N0() {
        super.N0();
    }

    @Override
    public void O0(Bundle savedInstanceState) {
        super.O0(savedInstanceState);
    }

    @Override
    public void P0(Bundle savedInstanceState) {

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
        // This marker is added whenever this fragment's own map becomes ready, whatever lat holds.
        map.addMarker(new MarkerOptions().position(sydney).L("Marker in Sydney"));
        map.e(CameraUpdateFactory.newLatLng(sydney));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity.currentScreen = "Maps";
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // The host context must implement OnFragmentInteractionListener; any other host fails
            // here at attach time.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        // Bundle.getString gives null for a missing key, and lat.length() is called later, so a
        // supplied bundle needs a "lat" entry. With no bundle at all, lat keeps its empty default.
        if (t() != null) {
            param1 = t().getString("param1");
            param2 = t().getString("param2");
            lat = t().getString("lat");
            lon = t().getString("lon");
            destLat = t().getString("lat2");
            destLon = t().getString("lon2");
        }
        MainActivity.startFragment = "ListPoiFragment";
        MainActivity.currentScreen = "Maps";
        FloatingActionButton mFab = h().findViewById(R.id.fab);
        // INVISIBLE hides the button but keeps its layout space, unlike GONE.
        mFab.setVisibility(View.INVISIBLE);
        super.q0(savedInstanceState);
    }


    @Override
    public void t0(int level) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        mapFragment = (SupportMapFragment) u().g0(R.id.map);
        // A new SupportMapFragment is made only when the lookup finds none. The assignment inside
        // the call keeps mapFragment non-null for getMapAsync below.
        if (mapFragment == null) {
            D().l()
                    .n(R.id.map,
                            mapFragment = SupportMapFragment.newInstance()).g();
        }
        if (mapFragment != null)
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        googleMap.d().a(true);
                        LatLng poiLatLng = new LatLng( 41.890251, 12.492373);
                        LatLng myLatLng = new LatLng( 41.890251, 12.492373);
                        if (lat.length() > 0) {
                            // Float keeps about seven significant digits, so a value like
                            // 41.890251 can come back a few millionths of a degree off.
                            myLatLng = new LatLng( Float.parseFloat(lat), Float.parseFloat(lon));
                        }
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(myLatLng).e(15).build();
                        googleMap.e(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        MarkerOptions m1 = new MarkerOptions();
                        m1.position(myLatLng);
                        m1.L(myLatLng.k + " : " + myLatLng.l );
                        googleMap.c();
                        googleMap.b(CameraUpdateFactory.newLatLng(myLatLng));
                        googleMap.addMarker(m1);
                    }
                }
            });
        return inflater.inflate(R.layout.fragment_maps, container, false);

    }

    @Override
    public void w0() {
        super.w0();
    }

    @Override
    public void z0() {
        super.z0();
        // Clears the host reference taken in onAttach.
        listener = null;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }

}
