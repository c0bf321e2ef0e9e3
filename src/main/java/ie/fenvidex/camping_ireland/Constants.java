package ie.fenvidex.camping_ireland;

/**
 * Shared compile-time values; the class holds no state of its own.
 */
public class Constants {
    /** maximum number of images to load per campsite */
    public static final int MAX_IMAGES_PER_CAMPSITE = 8;
}
