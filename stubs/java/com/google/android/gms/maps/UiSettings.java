package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings, which no registry here serves: the map draws no
 * controls, so there is nothing to set.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
