/*
 * Robolectric tests of the favourites tab, the hire list opened from the sales-and-hire page, and
 * the About page opened from the menu. The lists put each county's name as a header row, followed
 * by that county's sites in title order. A click on a site row opens its detail screen with the
 * title in the campsiteName extra, while a click on a header opens nothing.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

public class OtherScreensTest extends AppTest {

    @Test
    public void favouritesTabListsRemovesAndOpensFavourites() throws IOException {
        // Creates the database before the UPDATE, so that three sites are marked favourite before
        // the activity starts.
        new DataBaseHelper(context()).createDataBase();
        execute("UPDATE site SET is_favourite = 1 WHERE title IN (?, ?, ?)",
                "Dingle Bay Camping", "Killarney Lakes Caravan Park", "Blarney Woods Camping");
        MainActivity activity = launchMain().get();
        FavouritesFragment favourites = fragment(activity, FavouritesFragment.class);
        ListView list = favourites.getView().findViewById(R.id.favourites_listview);
        View noFavs = favourites.getView().findViewById(R.id.noFavs);
        assertEquals(Arrays.asList("Cork", "Blarney Woods Camping", "Kerry", "Dingle Bay Camping", "Killarney Lakes Caravan Park"), items(list.getAdapter()));
        assertEquals(View.GONE, noFavs.getVisibility());

        // Position 2 is the Kerry header and opens nothing. Position 4 is Killarney Lakes.
        list.performItemClick(null, 2, 0);
        assertNull(nextStarted(activity));
        list.performItemClick(null, 4, 0);
        assertEquals("Killarney Lakes Caravan Park", nextStarted(activity).getStringExtra("campsiteName"));

        // Long-clicks Blarney Woods, at position 1, and confirms the dialog. Once idle() has run,
        // the flag is cleared in the database and the Cork header goes too, since Cork has no
        // favourite left.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", query("SELECT is_favourite FROM site WHERE title = ?", "Blarney Woods Camping"));
        assertEquals(Arrays.asList("Kerry", "Dingle Bay Camping", "Killarney Lakes Caravan Park"), items(list.getAdapter()));

        execute("UPDATE site SET is_favourite = 0");
        // onResume reads the favourites again. With none left the list is empty and the noFavs
        // view shows.
        favourites.onResume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, noFavs.getVisibility());
    }

    @Test
    public void hireListGroupsHireSitesByCounty() throws Exception {
        MainActivity activity = launchMain().get();
        fragment(activity, SalesAndHireFragment.class).getView().findViewById(R.id.hireButton).performClick();
        HireListActivity hire = start(nextStarted(activity));
        ListView list = hire.findViewById(R.id.hirelistactivity_listview);
        assertEquals(Arrays.asList("Cork", "Blarney Woods Camping", "Galway", "Connemara Shore Caravan Park",
                "Kerry", "Killarney Lakes Caravan Park", "Mayo", "Achill Seal Caves", "Westport Quay Holiday Park",
                "Waterford", "Dunmore East Holiday Park"), items(list.getAdapter()));
        // Reads the action bar container's private mBackground field to check which drawable the
        // header was built from.
        Drawable bar = ReflectionHelpers.getField(hire.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(R.drawable.mobile_header, shadowOf(bar).getCreatedFromResId());

        // Rows 0, 6 and 9 are the Cork, Mayo and Waterford headers. Row 7 is also expected to open
        // nothing.
        for (int header : new int[]{0, 6, 7, 9}) {
            list.performItemClick(null, header, 0);
            assertNull(nextStarted(hire));
        }
        list.performItemClick(null, 1, 0);
        assertEquals("Blarney Woods Camping", nextStarted(hire).getStringExtra("campsiteName"));
        list.performItemClick(null, 10, 0);
        Intent dunmore = nextStarted(hire);
        assertEquals("Dunmore East Holiday Park", dunmore.getStringExtra("campsiteName"));
        // Starting the detail screen for Dunmore East shows its size as "4 acres".
        assertEquals("4 acres", ((TextView) start(dunmore).findViewById(R.id.sizeNumber)).getText().toString());
    }

    @Test
    public void aboutFromTheMenuShowsTheBundledPage() throws Exception {
        MainActivity activity = launchMain().get();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AboutUsActivity about = start(nextStarted(activity));
        WebView web = about.findViewById(R.id.about_us_webview);
        // The page loads from the app's raw resources. The second check confirms the resource can
        // be found by the name that the URL uses.
        assertEquals("file:///android_res/raw/about_us.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(R.raw.about_us, about.getResources().getIdentifier("about_us", "raw", about.getPackageName()));
    }
}
