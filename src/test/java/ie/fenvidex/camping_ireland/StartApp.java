/*
 * Starts the parks-feed server, launches MainActivity with a launcher intent and prints each tab's
 * label and the county list. It then waits for the update and prints the latest toast's text. The
 * server is stopped in a finally block, even when a step throws.
 */
package ie.fenvidex.camping_ireland;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import feedhost.FeedServer;

/**
 * The README's start command, not a test: starts the app as its launcher does, with the feed
 * stand-in running, and prints what its first screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        FeedServer feed = FeedServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() drives the activity through create, start and resume until it is visible.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            TabWidget tabs = ((FragmentTabHost) activity.findViewById(R.id.tabhost)).getTabWidget();
            StringBuilder screen = new StringBuilder("Tabs:");
            // Each tab's label is read from its tab_textview child.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                screen.append(" [").append(((TextView) tabs.getChildAt(i).findViewById(R.id.tab_textview)).getText()).append(']');
            }
            screen.append("\nCounties:");
            ListAdapter counties = fragment(activity, CountyNameListFragment.class).getListAdapter();
            for (int i = 0; i < counties.getCount(); i++) {
                screen.append("\n  ").append(counties.getItem(i));
            }
            System.out.println(screen);
            awaitUpdate();
            // If no toast has been shown, this prints "Update: null".
            System.out.println("Update: " + ShadowToast.getTextOfLatestToast());
        } finally {
            feed.stop();
        }
    }
}
