/*
 * Launches the main screen and checks its crash-reporting setup and its four tabs: their labels,
 * their widths after a 480 by 800 layout, and that selecting in either the tab bar or the pager
 * moves the other. The selected label is white and the others are black.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;

import io.fabric.sdk.android.Fabric;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithFourTabsKeptInStepWithThePager() {
        MainActivity activity = launchMain().get();
        // The last recorded Fabric setup used the application context and had a Crashlytics kit
        // first.
        assertSame(context(), Fabric.last.context);
        assertTrue(Fabric.last.kits[0] instanceof Crashlytics);

        FragmentTabHost tabHost = activity.findViewById(R.id.tabhost);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabWidget tabs = tabHost.getTabWidget();
        String[] labels = {"Search", "Sales", "Favourites", "Map"};
        assertEquals(labels.length, tabs.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(tabs, i).getText().toString());
        }
        View window = activity.getWindow().getDecorView();
        // Measures and lays out the window at 480 by 800 so the tabs get real widths; each of the
        // four must then be at least 100 pixels wide.
        window.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        for (int i = 0; i < labels.length; i++) {
            assertTrue(tabs.getChildAt(i).getWidth() >= 100);
        }
        assertSelected(tabs, 0);

        // Clicking a tab moves the pager to the same index.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertSelected(tabs, 2);

        // Moving the pager moves the tab host's current tab, so the two stay in step in both
        // directions.
        pager.setCurrentItem(1);
        assertEquals(1, tabHost.getCurrentTab());
        assertSelected(tabs, 1);
    }

    private static TextView label(TabWidget tabs, int i) {
        return tabs.getChildAt(i).findViewById(R.id.tab_textview);
    }

    /**
     * Checks every label's colour: white at the selected index and black everywhere else.
     */
    private static void assertSelected(TabWidget tabs, int selected) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(i == selected ? Color.WHITE : Color.BLACK, label(tabs, i).getCurrentTextColor());
        }
    }
}
