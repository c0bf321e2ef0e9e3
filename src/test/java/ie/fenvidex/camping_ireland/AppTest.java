package ie.fenvidex.camping_ireland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: starting the app's screens as the app starts them, and reading its
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the launcher activity as for a start within 2 days of an update, so no update runs. */
    static ActivityController<MainActivity> buildMain(Intent intent) {
        context().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("lastUpdated", new Date().getTime()).commit();
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static ActivityController<MainActivity> launchMain() {
        return launchMain(null);
    }

    /** Starts the launcher activity, with the intent given or the launcher's. */
    static ActivityController<MainActivity> launchMain(Intent intent) {
        ActivityController<MainActivity> controller = buildMain(intent).setup();
        // Drops the map page's request for location permission, so a test sees what it starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    /** Starts the activity that an intent asks for, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens a campsite's detail as the lists do, once the first start has copied the database. */
    static CampsiteActivity openCampsite(String name) throws IOException {
        new DataBaseHelper(context()).createDataBase();
        Intent intent = new Intent(context(), CampsiteActivity.class).putExtra("campsiteName", name);
        return Robolectric.buildActivity(CampsiteActivity.class, intent).setup().get();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    static String query(String sql, String... args) {
        return DatabaseUtils.stringForQuery(new DataBaseHelper(context()).getReadableDatabase(), sql, args);
    }

    static void execute(String sql, Object... args) {
        new DataBaseHelper(context()).getWritableDatabase().execSQL(sql, args);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the feed update has stored its time, for 30 s at most. */
    static void awaitUpdate() throws InterruptedException {
        SharedPreferences prefs = context().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        await(() -> prefs.contains("lastUpdated"));
    }

    /** Lets the main looper run until done holds, for 30 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = new Date().getTime() + 30000; !done.getAsBoolean() && new Date().getTime() < end; ) {
            idle();
            Thread.sleep(20);
        }
    }
}
