/*
 * Robolectric tests of the search tab's CountyNameListFragment. On first start the list shows the
 * counties. A tap on a county swaps in its sites under a county header, and back restores the
 * counties. Typing in the menu's SearchView, or an ACTION_SEARCH intent arriving later or at
 * launch, replaces the list with matching campsite titles, and no_results shows when nothing
 * matches.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.SearchManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class SearchTabTest extends AppTest {

    @Test
    public void firstStartCopiesTheDatabaseAndListsItsCounties() {
        // No database file exists before the first launch, so the counties below must come from a
        // database the launch creates.
        assertFalse(context().getDatabasePath("camping_ireland.db").exists());
        CountyNameListFragment counties = fragment(launchMain().get(), CountyNameListFragment.class);

        assertEquals(Arrays.asList("Cork", "Dublin", "Galway", "Kerry", "Mayo", "Waterford"), items(counties.getListAdapter()));
        ListView list = counties.getListView();
        // Row 3 is Kerry, and its colour image is built from R.drawable.kerry.
        ImageView colours = counties.getListAdapter().getView(3, null, list).findViewById(R.id.imageViewCountyColors);
        assertEquals(R.drawable.kerry, shadowOf(colours.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCountyListsItsCampsitesUntilBack() throws Exception {
        MainActivity activity = launchMain().get();
        CountyNameListFragment counties = fragment(activity, CountyNameListFragment.class);
        ListView list = counties.getListView();

        // The same adapter now holds the Kerry header followed by Kerry's sites. Back goes from
        // this list to the counties without finishing the activity.
        list.performItemClick(null, 3, 0);
        assertEquals(Arrays.asList("Kerry", "Dingle Bay Camping", "Killarney Lakes Caravan Park"), items(counties.getListAdapter()));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Cork", counties.getListAdapter().getItem(0));

        // Position 4 is Mayo. In Mayo's list, row 0 is the header and row 2 is Westport Quay.
        list.performItemClick(null, 4, 0);
        list.performItemClick(null, 2, 0);
        Intent detail = nextStarted(activity);
        assertEquals(CampsiteActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Westport Quay Holiday Park", detail.getStringExtra("campsiteName"));
    }

    @Test
    public void searchFindsTitlesAsYouTypeAndOnSubmit() {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        CountyNameListFragment results = fragment(activity, CountyNameListFragment.class);
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        View noResults = results.getView().findViewById(R.id.no_results);

        // setQuery with submit set to false is the as-you-type path. Lower-case "bay" matches
        // titles containing "Bay", listed in title order.
        searchView.setQuery("bay", false);
        assertEquals(Arrays.asList("Dingle Bay Camping", "Dublin Bay Camping Park", "Tramore Bay Caravan Park"), items(results.getListAdapter()));
        assertEquals(View.GONE, noResults.getVisibility());
        // "bayz" matches nothing, which empties the list and shows no_results.
        searchView.setQuery("bayz", false);
        assertEquals(0, results.getListAdapter().getCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // A submitted search reaches the running activity as a new intent. Results have no header
        // rows, so position 1 is the second title.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "holiday"));
        assertEquals(Arrays.asList("Dunmore East Holiday Park", "Westport Quay Holiday Park"), items(results.getListAdapter()));
        assertEquals(View.GONE, noResults.getVisibility());
        results.getListView().performItemClick(null, 1, 0);
        assertEquals("Westport Quay Holiday Park", nextStarted(activity).getStringExtra("campsiteName"));

        // A search that starts the activity comes before the pager has made the list.
        MainActivity started = launchMain(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "holiday")).get();
        // Even though the search intent arrives before the pager has made the list, the results
        // still appear.
        assertEquals(Arrays.asList("Dunmore East Holiday Park", "Westport Quay Holiday Park"),
                items(fragment(started, CountyNameListFragment.class).getListAdapter()));
    }
}
