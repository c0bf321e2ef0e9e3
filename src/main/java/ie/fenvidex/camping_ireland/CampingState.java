/*
 * Application subclass that registers Crashlytics with Fabric when the process starts. It also
 * holds two process-wide locations, one from the network and one from GPS, through plain getters
 * and setters; both start null and are only stored, never checked.
 */
package ie.fenvidex.camping_ireland;

import android.app.Application;
import android.location.Location;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CampingState extends Application {

    private Location netLoc;
    private Location gpsLoc;


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    public Location getNetLoc() {
        return netLoc;
    }

    public void setNetLoc(Location location) {
        this.netLoc = location;
    }

    public Location getGpsLoc() {
        return gpsLoc;
    }

    public void setGpsLoc(Location location) {
        this.gpsLoc = location;
    }

}
