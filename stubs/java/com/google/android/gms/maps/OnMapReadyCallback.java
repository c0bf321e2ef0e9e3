package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' callback, which no registry here serves: handed the map once it is
 * ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
