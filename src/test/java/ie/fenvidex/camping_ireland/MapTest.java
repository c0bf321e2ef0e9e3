package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class MapTest extends AppTest {

    @Test
    public void mapTabMarksEverySiteWithCoordinates() {
        MainActivity activity = launchMain().get();
        // The map page asks for location permission when the app starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        GoogleMap map = fragment(activity, CampsiteMapFragment.class).map;

        assertEquals(9, map.getMarkers().size());
        assertNull(markerOf(map, "Dingle Bay Camping"));
        assertEquals(53.526936, map.getCameraTarget().latitude, 0);
        assertEquals(-7.963389, map.getCameraTarget().longitude, 0);
        assertEquals(6, map.getCameraZoom(), 0);

        Marker knock = markerOf(map, "Knock Caravan & Camping Park");
        assertEquals(R.drawable.pin, knock.getIcon().resourceId);
        map.clickMarker(knock);
        assertEquals(53.7906, map.getCameraTarget().latitude, 0);
        View callout = map.getInfoWindow();
        assertEquals("Knock Caravan & Camping Park", ((TextView) callout.findViewById(R.id.callout_title)).getText().toString());
        assertEquals("Knock, Mayo", ((TextView) callout.findViewById(R.id.callout_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, callout.findViewById(R.id.callout_button).getVisibility());
        map.clickInfoWindow(knock);
        assertEquals("Knock Caravan & Camping Park", nextStarted(activity).getStringExtra("campsiteName"));

        shadowOf(activity).clickMenuItem(R.id.menu_map_sat);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.menu_map_ter);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.menu_map_normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        assertFalse(map.isMyLocationEnabled());
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(map.isMyLocationEnabled());
        assertEquals(9, map.getMarkers().size());
    }

    @Test
    public void oneSitesMapShowsOnlyItsMarkerWithoutLinks() throws Exception {
        CampsiteActivity campsite = openCampsite("Westport Quay Holiday Park");
        campsite.findViewById(R.id.mapButton).performClick();
        CampsiteMapActivity mapActivity = start(nextStarted(campsite));
        shadowOf(mapActivity).clearNextStartedActivities();
        GoogleMap map = fragment(mapActivity, CampsiteMapFragment.class).map;

        assertEquals(1, map.getMarkers().size());
        Marker westport = markerOf(map, "Westport Quay Holiday Park");
        map.clickMarker(westport);
        assertEquals("Westport, Mayo", ((TextView) map.getInfoWindow().findViewById(R.id.callout_subtitle)).getText().toString());
        assertEquals(View.GONE, map.getInfoWindow().findViewById(R.id.callout_button).getVisibility());
        map.clickInfoWindow(westport);
        assertNull(nextStarted(mapActivity));
    }

    private static Marker markerOf(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }
}
