/*
 * Lists campsites in two levels that share one list view. First it shows the distinct county
 * names. Tapping a county swaps in that county's campsite titles, and tapping a title opens
 * CampsiteActivity. Typing in the search view replaces the list with titles that contain the
 * query. The static flag isShowingCountyCampsites records which level is shown, and every click is
 * routed by it. The database helper is created and opened in onCreate and closed in onDestroy, so
 * all loading methods rely on that lifecycle order.
 */
package ie.fenvidex.camping_ireland;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class CountyNameListFragment extends ListFragment implements SearchView.OnQueryTextListener {
    /* Define vars */
    private String currentQuery = null;
	private ArrayList<String> temp;
	private DataBaseHelper myDbHelper;
    /**
     * Static, so every instance shares it. It is false while the list holds county names and true
     * while it holds campsite titles, whether search results or one county's sites.
     */
    public static boolean isShowingCountyCampsites = false;

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("baz", "onQueryTextSubmit");
        // Returning false leaves the submit to the SearchView's own handling; results are already
        // loaded as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("baz", "onQueryTextChange");
        // An empty query only clears currentQuery. The list keeps the results last shown, and the
        // county names are not reloaded.
        if (TextUtils.isEmpty(newText)) {
            currentQuery = null;
        }
        else {
            currentQuery = newText;
            loadSearchResults(currentQuery);
        }
        return false;
    }

    /**
     * Looks up no_results in the fragment's view on each call, so the view must already be
     * created.
     */
    private void displayNoResults() {
        View root = getView();
        TextView noResults = (TextView) root.findViewById(R.id.no_results);
        noResults.setVisibility(View.VISIBLE);
    }

    public void hideNoResults() {
        View root = getView();
        TextView noResults = (TextView) root.findViewById(R.id.no_results);
        noResults.setVisibility(View.GONE);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// createDataBase copies the bundled database on first run and must finish before any
		// query. A copy failure surfaces as an Error, which ordinary Exception handlers do not
		// catch.
		myDbHelper = new DataBaseHelper(getActivity());
		 
        try {	 
        	myDbHelper.createDataBase();	 
	 	} catch (IOException ioe) {	 
	 		throw new Error("Unable to create database");	 
	 	}
	 	try {
	 		myDbHelper.openDataBase();
	 	}
        catch(SQLException sqle) { throw sqle; }

        /* Get county names from DB */
        loadCountyNames();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_list_view, container, false);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

    /* Get search results from the DB */
    public void loadSearchResults(String query) {
		// The query is bound as an argument and wrapped in % for a substring match. For example,
		// "lake" matches "Lakeside Park", since SQLite LIKE ignores ASCII case; a % or _ typed by
		// the user also acts as a wildcard.
		String sql = "SELECT title FROM site WHERE title like ? ORDER BY title";
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		Cursor dbCursor = db.rawQuery(sql, new String[]{"%" + query + "%"});

		temp = new ArrayList<String>();

		if (dbCursor != null)
            if (dbCursor.moveToFirst()) {
                try {
                    do {
                        temp.add(dbCursor.getString(dbCursor.getColumnIndex("title")));
                        System.out.println("title is : " +  dbCursor.getString(dbCursor.getColumnIndex("title")));
                    } while (dbCursor.moveToNext());
                } finally {
                    dbCursor.close();
                }
            }
        dbCursor.close();
        // Zero matches shows the no_results text; the empty adapter is still installed, so the
        // list is cleared.
        if (temp.size() == 0) {
            displayNoResults();
        }
        else {
            hideNoResults();
        }
        String[] counties = new String[temp.size()];
        SearchResultArrayAdapter searchResultArrayAdapter = new SearchResultArrayAdapter(getActivity(), temp.toArray(counties));
        /* Set the list adapter of this activity to the above adapter */
        setListAdapter(searchResultArrayAdapter);
        // Search results are campsite titles, so a tap on one must open the campsite rather than
        // drill into a county.
        isShowingCountyCampsites = true;
	}
	
	/* Get list of counties from the DB */
	public void loadCountyNames() {
        try {
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            // DISTINCT with ORDER BY gives each county once, alphabetically, as the first-level
            // list.
            Cursor dbCursor = db.rawQuery("SELECT DISTINCT park_county FROM site ORDER BY park_county", null);

            temp = new ArrayList<String>();

            if (dbCursor != null)
                if (dbCursor.moveToFirst()) {
                    try {
                        do {
                            temp.add(dbCursor.getString(dbCursor.getColumnIndex("park_county")));
                        } while (dbCursor.moveToNext());
                    } finally {
                        dbCursor.close();
                    }
                }
		dbCursor.close();
        // When no counties come back, the current adapter and flag are left untouched.
        if (temp.size() != 0) {
            String[] counties = new String[temp.size()];
            CountyListArrayAdapter countyListAdapter = new CountyListArrayAdapter(getActivity(), temp.toArray(counties));
            /* Set the list adapter of this activity to the above adapter */
            setListAdapter(countyListAdapter);
            isShowingCountyCampsites = false;
        }
        } catch (Exception ex) {
            // Any exception while querying or building the adapter only shows a short toast; the
            // list keeps its previous contents.
            Toast.makeText(getActivity(), "Try Latter", Toast.LENGTH_SHORT).show();
        }
    }

    /* Handle click event on a campsite */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		/* what city was selected */
		if (isShowingCountyCampsites == false) {
            // In county mode the tapped item is a county name, used as the bound park_county
            // value.
            String selectedItem = (String) getListAdapter().getItem(position);

            String query = "SELECT title FROM site WHERE park_county = ? ORDER BY title";

            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            Cursor dbCursor = db.rawQuery(query, new String[]{selectedItem});

            temp = new ArrayList<String>();
            // The county name goes first so FavouritesListAdapter renders it as a header row,
            // since it recognises county names. Tapping "Clare" gives ["Clare", title1, title2,
            // ...].
            temp.add(selectedItem);

            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    try {
                        do {
                            temp.add(dbCursor.getString(dbCursor.getColumnIndex("title")));
                        } while (dbCursor.moveToNext());
                    } finally {
                        dbCursor.close();
                    }
                }
            }
            dbCursor.close();
            FavouritesListAdapter favAdapter = new FavouritesListAdapter(getActivity(), temp);
            /* Set the list adapter of this activity to the above adapter */
            setListAdapter(favAdapter);
            isShowingCountyCampsites = true;
        }
		else {
            // In campsite mode the item is a title; county header rows make themselves clickable,
            // so taps on them do not reach here.
            String selectedItem = (String) getListAdapter().getItem(position);
            Intent i = new Intent(getActivity(), CampsiteActivity.class);
            i.putExtra("campsiteName", selectedItem);
            startActivity(i);
        }
	}

    @Override
    public void onDestroy() {
        // Releases the database handles opened in onCreate.
        if (myDbHelper != null) {
            myDbHelper.close();
        }
        super.onDestroy();
    }
}
