package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' initializer, which no registry here serves: there is nothing to
 * initialise, so it answers success (0).
 */
public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
