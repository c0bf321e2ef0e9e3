/*
 * Runs the app's main screen: a four-page ViewPager kept in step with a FragmentTabHost whose tabs
 * carry placeholder fragments, so the tab bar only selects pages while the pager holds the real
 * content. Tab changes move the pager and page changes move the tab. Both update fragmentId, which
 * drives the tab colours, the options menu and back handling. The pager adapter records each
 * page's fragment in fragMap, so search text, search intents and the back key can reach the live
 * search page. On start, a background campsite update is launched when none has been recorded or
 * Util.shouldUpdate allows one, guarded by a static flag.
 */
package ie.fenvidex.camping_ireland;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import ie.fenvidex.camping_ireland.update.CampsiteUpdateTask;

import java.util.Date;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener, SearchView.OnQueryTextListener {

    public static final String PREFS_NAME = "ie.fenvidex.camping_ireland";
    protected static final String TAG = "MainActivity";
    FragmentTabHost tabHost;
    /**
     * These are both page and tab indices. Tabs are added in this order and the adapter builds
     * pages in this order, so one number selects both.
     */
    private static final int SEARCH = 0;
    private static final int SALES = 1;
    private static final int FAVS = 2;
    private static final int MAP = 3;
    /**
     * Static, so it outlives a recreated activity in the same process and keeps onStart from
     * launching a second update. It is cleared only when the update reports back.
     */
    private static boolean isUpdating;
    private SharedPreferences prefs;
    /**
     * Index of the page shown, 0 to 3; both the tab listener and the page listener set it.
     */
    private int fragmentId;
    private ViewPager viewpager;
    private String query = "";
    CampingFragmentPagerAdapter fragmentPagerAdapter =
            new CampingFragmentPagerAdapter(getSupportFragmentManager());
    /**
     * Preference key holding the time of the last finished update, in milliseconds since the
     * epoch; if it is absent, no update has finished.
     */
    private String LAST_UPDATED_KEY = "lastUpdated";

    /**
     * Latest non-empty SearchView text; it becomes null once the box is cleared.
     */
    private String currentQuery = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentId = 0;
        setTitle("");  // removes the application name from the title bar.

        setContentView(R.layout.activity_main);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every created page alive, so the fragments held in
        // fragMap stay the ones on screen while the user switches tabs.
        viewpager.setOffscreenPageLimit(4);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {
                // When the tab changes, this fires onTabChanged. That sets fragmentId, calls
                // setCurrentItem on the page already shown, and refreshes the menu and tab
                // colours.
                tabHost.setCurrentTab(position);

                if (position == SEARCH) {
                    fragmentId = SEARCH;
                } else if (position == SALES) {
                    fragmentId = SALES;
                } else if (position == FAVS) {
                    fragmentId = FAVS;
                } else {
                    // Any position after FAVS is the map, the last of the four pages.
                    fragmentId = MAP;
                    // getItem(3) returns the fragment kept in fragMap when there is one, so this
                    // reaches the instance already shown, a recreated one too, rather than a new one.
                    CampsiteMapFragment theMapFrag = (CampsiteMapFragment) fragmentPagerAdapter.getItem(fragmentId);
                    theMapFrag.initializeMap();
                    theMapFrag.resetViewToEire();

                }

            }
        };

        // keep the tabs in step with the pager
        viewpager.setOnPageChangeListener(onPageChangeListener);

        // register the FragmentPagerAdapter with our ViewPager
        viewpager.setAdapter(fragmentPagerAdapter);

        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // Handles a search intent that launched the activity; later ones arrive through
        // onNewIntent.
        handleIntent(intent);

        // setupMainTabs reads viewpager, so it must run after the pager is found.
        setupMainTabs();
        tabHost.getTabWidget().setDividerDrawable(R.drawable.blue_background_listview);

    }


    //to start up the update in the background when started
    @Override
    public void onStart() {
        super.onStart();

        prefs = this.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        // The default of -1 marks that no update has ever finished, which forces one.
        long lastUpdated = prefs.getLong(LAST_UPDATED_KEY, -1);

        // The flag is checked first, so no second task starts while one runs, whatever the
        // timestamp says.
        if (!isUpdating && (lastUpdated < 0 || (Util.shouldUpdate(lastUpdated, 2)))) {
            Toast.makeText(this, "Checking for updates...", Toast.LENGTH_LONG).show();
            startRssFeedUpdater();
        } else {
            Log.i(TAG, "Not updating, too soon.");
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search intents sent to this activity when it is reused arrive here.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("baz", "onQueryTextSubmit");
        // Returning false lets the SearchView do its default submit: it launches the search intent
        // for the searchable info set in onCreateOptionsMenu, which comes back through
        // handleIntent.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("baz", "onQueryTextChange");
        // An empty box only clears currentQuery; the results shown stay as they are.
        if (TextUtils.isEmpty(newText)) {
            currentQuery = null;
        } else {
            currentQuery = newText;
            // Results reload on every keystroke. The map key is a boxed Integer, and get(SEARCH)
            // autoboxes the int the same way, so the lookup matches the entry the adapter put.
            CountyNameListFragment theCountyObj = (CountyNameListFragment) fragmentPagerAdapter
                    .fragMap.get(SEARCH);

            theCountyObj.loadSearchResults(currentQuery);

        }
        return false;
    }


    private void handleIntent(final Intent intent) {
        // Only ACTION_SEARCH intents are handled, and the query comes from the SearchManager.QUERY
        // extra.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Log.e("BAZ", "intentsearch");
            CountyNameListFragment theCountyObj = (CountyNameListFragment) fragmentPagerAdapter
                    .fragMap.get(SEARCH);
            query = intent.getStringExtra(SearchManager.QUERY);
            // Until the search fragment is in fragMap, the same intent is posted again behind the
            // pager's pending work. The query is then applied once the page exists.
            if (theCountyObj != null) {
                theCountyObj.loadSearchResults(query);
            } else {
                // From onCreate the pager has no pages yet; it makes them at its first layout.
                viewpager.post(new Runnable() {
                    public void run() {
                        handleIntent(intent);
                    }
                });
            }
        }
    }

    private void startRssFeedUpdater() {
        isUpdating = true; // Make sure we don't start another update while this one runs
        CampsiteUpdateTask.Params params = new CampsiteUpdateTask.Params();
        params.appFileDir = getFilesDir();
        // The listener gives the task a Context and receives its start and finish callbacks on
        // this activity.
        CampsiteUpdateTask campsiteUpdateTask = new CampsiteUpdateTask(new CampsiteUpdateTask.UpdatedCampsitesListener() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onCampsitesUpdateStartedListener() {
                Toast.makeText(MainActivity.this, "We're updating your app with the latest campsites...", Toast.LENGTH_LONG).show();

            }

            @Override
            public Context getContext() {
                return MainActivity.this;
            }

            @Override
            public void onUpdatedCampsitesListener(Integer numberUpdated) {
                Log.i(TAG, "Campsite list updated...");
                if (prefs != null) {
                    // commit writes synchronously. The stored time is when the update finished, so
                    // the interval counts from the last completed run.
                    prefs.edit().putLong(LAST_UPDATED_KEY, new Date().getTime()).commit();
                }
                // Clearing the flag here is what lets a later onStart begin another update.
                isUpdating = false;

                if (numberUpdated > 0) {
                    Toast.makeText(MainActivity.this, "You now have the latest list of campsites.", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(MainActivity.this, "No new campsites found, you're up to date.", Toast.LENGTH_SHORT).show();
                }
            }
        }, MainActivity.this);
        campsiteUpdateTask.execute(params);

    }

    /**
     * Asks the user to restart, then relaunches MainActivity in a fresh process. The alarm fires
     * the PendingIntent 100 ms later, and System.exit ends the current process before that.
     */
    private void restartApp() {
        AlertDialog alertDialog = new AlertDialog.Builder(
                MainActivity.this).create();
        alertDialog.setTitle("Campsites Updated");
        alertDialog
                .setMessage("Campsite list updated, please restart app to see the latest campsites!");

        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent mStartActivity = new Intent(
                                MainActivity.this, MainActivity.class);
                        int mPendingIntentId = 123456;
                        // FLAG_CANCEL_CURRENT drops any pending intent already made with this
                        // request code before the new one is created.
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(MainActivity.this,
                                        mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) MainActivity.this
                                .getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC,
                                System.currentTimeMillis() + 100,
                                mPendingIntent);
                        System.exit(0);
                    }
                });
        alertDialog.show();

    }

    private void setupMainTabs() {
        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setOnTabChangedListener(this);

        // Tabs switch their placeholder fragments in realtabcontent; the content users see lives
        // in the pager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tags must match the names onTabChanged compares. The add order gives indices 0 to 3,
        // matching SEARCH, SALES, FAVS and MAP.
        TabHost.TabSpec searchSpec = tabHost.newTabSpec("Search");
        LayoutInflater inflater = getLayoutInflater();
        searchSpec.setIndicator(LayoutInflater.from(this).inflate(R.layout.search_tab_layout, tabHost.getTabWidget(), false));
        tabHost.addTab(searchSpec, DummyFragment.class, null);

        TabHost.TabSpec salesSpec = tabHost.newTabSpec("Sales");
        salesSpec.setIndicator(inflater.inflate(R.layout.sales_tab_layout, tabHost.getTabWidget(), false));
        tabHost.addTab(salesSpec, DummyFragment.class, null);

        TabHost.TabSpec favouritesSpec = tabHost.newTabSpec("Favourites");
        favouritesSpec.setIndicator(inflater.inflate(R.layout.favourites_tab_layout, tabHost.getTabWidget(), false));
        tabHost.addTab(favouritesSpec, DummyFragment.class, null);

        TabHost.TabSpec mapSpec = tabHost.newTabSpec("Map");
        mapSpec.setIndicator(inflater.inflate(R.layout.map_tab_layout, tabHost.getTabWidget(), false));
        tabHost.addTab(mapSpec, DummyFragment.class, null);

        viewpager.setPadding(0, tabHost.getHeight(), 0, 0);

    }

    /**
     * While I created a listener for the onTabChange, we now need to change the
     * colour of the tab text myself
     */
    private void setSelectedTabColor() {
        // Each tab indicator layout must contain tab_textview. The selected tab turns white and
        // the others black.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i != fragmentId) {
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                        .findViewById(R.id.tab_textview);
                tv.setTextColor(Color.BLACK);

            } else {
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                        .findViewById(R.id.tab_textview);
                tv.setTextColor(Color.WHITE);

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("BAZ", "onCreateOptionsMenu mainactivity...");
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater mif = getMenuInflater();

        // The menu is rebuilt from scratch for each tab, and invalidateOptionsMenu in onTabChanged
        // triggers the rebuild. Sales and Favourites get no items of their own here.
        menu.clear();
        int currentTabId = tabHost.getCurrentTab();
        switch (currentTabId) {

            case MAP:
                Log.e("BAZ", "case 3");
                mif.inflate(R.menu.activity_map_menu, menu);
                break;
            case SEARCH:
                Log.e("BAZ", "case 0");
                mif.inflate(R.menu.activity_main, menu);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Get the search menu
                    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
                    // Pointing the searchable info at this activity makes submitted searches come
                    // back as ACTION_SEARCH intents, which handleIntent processes.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                    searchView.setIconifiedByDefault(false);
                    // This activity receives each text change through onQueryTextChange.
                    searchView.setOnQueryTextListener(this);
                }

        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("BAZ", "onOptionsItemSelected");
        switch (item.getItemId()) {

            case R.id.menu_about:
                Log.e("BAZ", "menu_about click...");
                Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
                startActivity(aboutUsIntent);
                return true;
            case R.id.menu_search:
                // Opens the platform search UI; its query returns as an ACTION_SEARCH intent.
                onSearchRequested();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public void onTabChanged(String tabId) {
        Log.e("BAZ", "ontabchanged : " + tabId);
        // Tags that match none of the first three names fall through to the map page.
        if (tabId.equals("Search")) {
            fragmentId = SEARCH;
        } else if (tabId.equals("Sales")) {
            fragmentId = SALES;
        } else if (tabId.equals("Favourites")) {
            fragmentId = FAVS;
        } else {
            fragmentId = MAP;
        }
        // The smooth scroll fires onPageSelected, which sets the same tab again, so the two
        // listeners do not loop.
        viewpager.setCurrentItem(fragmentId, true);
        this.invalidateOptionsMenu();
        setSelectedTabColor();
    }

    @Override
    public void onBackPressed() {
        switch (fragmentId) {
            case SEARCH:

                CountyNameListFragment fragmentToQuery =
                        (CountyNameListFragment) fragmentPagerAdapter
                                .fragMap.get(fragmentId);
                // On the search page, pressing back while a county's campsites are shown returns
                // to the county list instead of leaving the activity.
                if (fragmentToQuery != null && CountyNameListFragment.isShowingCountyCampsites) {
                    fragmentToQuery.hideNoResults();
                    fragmentToQuery.loadCountyNames();
                    return;
                }
                break;
        }

        super.onBackPressed();
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page whose fragment the FragmentManager does
     * not already hold. instantiateItem runs for every page the pager sets up.
     */
    private class CampingFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps a boxed page index to the fragment for that page.
         */
        public HashMap fragMap = new HashMap();

        public CampingFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case SEARCH:
                    // The search and map pages reuse the fragment already in fragMap; sales and
                    // favourites get a new one on each call.
                    if (fragMap.get(position) != null) {
                        f = (CountyNameListFragment) fragMap.get(position);
                        fragMap.put(position, f);
                    } else {
                        f = new CountyNameListFragment();
                        fragMap.put(position, f);
                    }
                    break;
                case SALES:
                    f = new SalesAndHireFragment();
                    fragMap.put(position, f);
                    break;
                case FAVS:
                    f = new FavouritesFragment();
                    fragMap.put(position, f);
                    break;
                case MAP:
                    if (fragMap.get(position) != null) {
                        f = (CampsiteMapFragment) fragMap.get(position);
                        fragMap.put(position, f);
                    } else {
                        f = new CampsiteMapFragment();
                        fragMap.put(position, f);
                    }
                    break;
            }
            return f;
        }

        /**
         * The FragmentManager brings back a recreated activity's pages without getItem, so each
         * page's fragment is kept in fragMap here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object f = super.instantiateItem(container, position);
            // Overwrites whatever getItem stored, so fragMap holds the instance the pager actually
            // uses.
            fragMap.put(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // Four pages: one per tab and per index constant.
            return 4;
        }
    }
}
