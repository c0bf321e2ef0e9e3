/*
 * Robolectric tests of the map page, on the main screen's fourth tab and on a single campsite's
 * own map screen. Each test reaches the GoogleMap held by CampsiteMapFragment and drives it
 * through clickMarker and clickInfoWindow, then reads its markers, camera, map type, callout view
 * and my-location flag. MapView hands the map over in a task posted to the main looper, so the map
 * stays null until queued tasks run. Two tests depend on that timing: one checks that the map tab
 * and its menu work before the map arrives, and one checks what happens after the screen is
 * recreated.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MapTest extends AppTest {

    @Test
    public void mapTabMarksEverySiteWithCoordinates() {
        MainActivity activity = launchMain().get();
        // The map page asks for location permission when the app starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        GoogleMap map = fragment(activity, CampsiteMapFragment.class).map;

        // Nine sites get a marker. Dingle Bay Camping, which other tests find in the data, is
        // expected to get none.
        assertEquals(9, map.getMarkers().size());
        assertNull(markerOf(map, "Dingle Bay Camping"));
        // Before any tap, the camera sits at this target with zoom 6.
        assertEquals(53.526936, map.getCameraTarget().latitude, 0);
        assertEquals(-7.963389, map.getCameraTarget().longitude, 0);
        assertEquals(6, map.getCameraZoom(), 0);

        Marker knock = markerOf(map, "Knock Caravan & Camping Park");
        assertEquals(R.drawable.pin, knock.getIcon().resourceId);
        // This GoogleMap never moves the camera on a tap by itself, so the new latitude must come
        // from the app's own marker listener.
        map.clickMarker(knock);
        assertEquals(53.7906, map.getCameraTarget().latitude, 0);
        // The callout is the adapter's getInfoWindow view, or its getInfoContents view when that
        // returns null.
        View callout = map.getInfoWindow();
        assertEquals("Knock Caravan & Camping Park", ((TextView) callout.findViewById(R.id.callout_title)).getText().toString());
        assertEquals("Knock, Mayo", ((TextView) callout.findViewById(R.id.callout_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, callout.findViewById(R.id.callout_button).getVisibility());
        map.clickInfoWindow(knock);
        // A tap on the callout opens the site's detail screen, naming the site in the campsiteName
        // extra.
        assertEquals("Knock Caravan & Camping Park", nextStarted(activity).getStringExtra("campsiteName"));

        shadowOf(activity).clickMenuItem(R.id.menu_map_sat);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.menu_map_ter);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.menu_map_normal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // My-location stays off until the permission result arrives. The result array holds two
        // grants, matching the two permissions the request is expected to ask for.
        assertFalse(map.isMyLocationEnabled());
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs any tasks the grant posted before the flag is read.
        idle();
        assertTrue(map.isMyLocationEnabled());
        // The marker count is still nine, so handling the grant adds no duplicate markers.
        assertEquals(9, map.getMarkers().size());
    }

    @Test
    public void oneSitesMapShowsOnlyItsMarkerWithoutLinks() throws Exception {
        CampsiteActivity campsite = openCampsite("Westport Quay Holiday Park");
        campsite.findViewById(R.id.mapButton).performClick();
        CampsiteMapActivity mapActivity = start(nextStarted(campsite));
        // Clears the detail-screen start, so the null check at the end can only see a start caused
        // by the callout tap.
        shadowOf(mapActivity).clearNextStartedActivities();
        GoogleMap map = fragment(mapActivity, CampsiteMapFragment.class).map;

        assertEquals(1, map.getMarkers().size());
        Marker westport = markerOf(map, "Westport Quay Holiday Park");
        map.clickMarker(westport);
        assertEquals("Westport, Mayo", ((TextView) map.getInfoWindow().findViewById(R.id.callout_subtitle)).getText().toString());
        // On a single site's map the callout has no button, and a tap on the callout starts
        // nothing.
        assertEquals(View.GONE, map.getInfoWindow().findViewById(R.id.callout_button).getVisibility());
        map.clickInfoWindow(westport);
        assertNull(nextStarted(mapActivity));
    }

    @Test
    public void theMapTabAndItsMenuWaitForTheMap() {
        // The activity is created, started and resumed, but its window is not yet attached. The
        // next line attaches the decor view so the pager can lay out its pages.
        MainActivity activity = buildMain(null).create().start().resume().get();
        // Shows the window and runs its tasks one by one, until the pager has made its pages but
        // the map has not yet been handed over.
        activity.getWindowManager().addView(activity.getWindow().getDecorView(), activity.getWindow().getAttributes());
        // The cap of 100 tasks keeps the loop finite. It stops once five fragments exist, which is
        // before the posted getMapAsync task has delivered the map.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().getFragments().size() < 5; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        CampsiteMapFragment mapPage = fragment(activity, CampsiteMapFragment.class);
        assertNull(mapPage.map);

        ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
        // The map tab is selected and a map-type menu item is clicked while the map is still null.
        // Neither may fail, and once idle() runs the posted task, all nine markers must be
        // present.
        shadowOf(activity).clickMenuItem(R.id.menu_map_sat);
        idle();
        assertEquals(9, mapPage.map.getMarkers().size());
    }

    @Test
    public void aRecreatedMainScreenResetsTheMapItShows() {
        ActivityController<MainActivity> controller = launchMain();
        // Recreation builds a new activity, so the tabs and map are looked up again afterwards.
        controller.recreate();
        TabWidget tabs = ((FragmentTabHost) controller.get().findViewById(R.id.tabhost)).getTabWidget();
        tabs.getChildAt(3).performClick();
        GoogleMap map = fragment(controller.get(), CampsiteMapFragment.class).map;
        map.clickMarker(markerOf(map, "Knock Caravan & Camping Park"));

        // Leaving the map tab and coming back must put the camera back on its default target. The
        // Knock tap had moved it away.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(3).performClick();
        assertEquals(53.526936, map.getCameraTarget().latitude, 0);
    }

    /**
     * Returns the first marker whose title equals the given one, or null when none matches.
     */
    private static Marker markerOf(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }
}
