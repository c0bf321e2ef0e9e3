/*
 * Holds the app's maps-receive permission name as a string constant for code to reference.
 */
package ie.fenvidex.camping_ireland;

/**
 * Manifest permissions of the application
 */
public final class Manifest {

    public final static class permission {

        public static final java.lang.String MAPS_RECEIVE = "ie.fenvidex.camping_ireland.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
