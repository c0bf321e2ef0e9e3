package ie.fenvidex.camping_ireland;

import java.util.Date;

/**
 * Small helpers shared by the activities.
 */
public class Util {

    private static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;

    /**
     * True once more than the given number of days have passed since lastUpdated, a time in
     * milliseconds since the epoch.
     */
    public static boolean shouldUpdate(long lastUpdated, int days) {
        return new Date().getTime() - lastUpdated > days * MILLIS_PER_DAY;
    }
}
