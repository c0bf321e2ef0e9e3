/*
 * Immutable value for one map marker: the constructor sets the title, the subtitle and the
 * coordinates, and the getters only read them back.
 */
package ie.fenvidex.camping_ireland;

/**
 * One campsite on the map: its title, its "Town, County" line and its coordinates.
 */
public class CampsiteMarker {

    private final String mLabel;
    private final String mSubLabel;
    /**
     * Degrees as given to the constructor; nothing here checks their range or sign.
     */
    private final double mLatitude;
    private final double mLongitude;

    public CampsiteMarker(String label, String subLabel, double latitude, double longitude) {
        this.mLabel = label;
        this.mSubLabel = subLabel;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getmLabel() {
        return mLabel;
    }

    public String getmSubLabel() {
        return mSubLabel;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
