package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker images, which no registry here serves.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
