// Stand-in for Google Play services' map renderer, which is not on this machine: it shows, as
// plain text, the camera's target and zoom and each marker's title and position.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        show();
    }

    /**
     * Jumps at once, like moveCamera; the real map animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
        show();
    }

    /**
     * Returns nothing, where the real map returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Camera: " + cameraPosition.target + ", zoom " + cameraPosition.zoom);
        for (MarkerOptions marker : markers) {
            text.append("\nMarker \"").append(marker.getTitle()).append("\" at ").append(marker.getPosition());
        }
        view.setText(text);
    }
}
