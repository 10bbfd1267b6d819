// Stand-in for Google Play services' map renderer, which is not on this machine.
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * The text map has no zoom controls to show.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
