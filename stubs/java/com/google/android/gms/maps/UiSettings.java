package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UI settings, which no registry here serves: it keeps what it is set to.
 */
public class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
