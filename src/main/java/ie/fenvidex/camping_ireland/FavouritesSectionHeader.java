/*
 * Builds the favourites list shown in the favourites screen. It reads rows marked as favourites,
 * ordered by county and then title. A county name is inserted before the first title of each
 * county, so rows (Cork, A), (Cork, B), (Kerry, C) become [Cork, A, B, Kerry, C]. Loading happens
 * in the constructor. removeCampsite writes to the database and then reloads, so favsTitle is
 * current after either call.
 */
package ie.fenvidex.camping_ireland;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Returns arraylist of row items in favourites listview
 */
public class FavouritesSectionHeader {
    /* Declare vars */
    Context mContext;
    DataBaseHelper myDbHelper;
    ArrayList<String> favsTitle;

    public FavouritesSectionHeader(Context context) {
        mContext = context;

        loadFromDb();
    }

    private void loadFromDb() {
        favsTitle = null;
        try {
            myDbHelper = new DataBaseHelper(mContext);
            String query = "SELECT title, park_county FROM site WHERE is_favourite = 1 ORDER BY park_county ASC, title ASC";
            SQLiteDatabase db = myDbHelper.getReadableDatabase();
            Cursor dbCursor = db.rawQuery(query, null);
            favsTitle = new ArrayList<String>();
            String lastCounty = "";
            String county;
            if (dbCursor != null)
                if (dbCursor.moveToFirst()) {
                    try {
                        do {
                            county = dbCursor.getString(dbCursor.getColumnIndex("park_county"));
                            // The ORDER BY puts each county's titles together, so one header per
                            // county only needs a comparison with the previous row.
                            if (!county.equals(lastCounty)) {
                                favsTitle.add(county);
                                lastCounty = county;
                            }
                            favsTitle.add(dbCursor.getString(dbCursor.getColumnIndex("title")));
                        } while (dbCursor.moveToNext());
                    } finally {
                        dbCursor.close();
                    }
                }
            dbCursor.close();
            // A new helper is made per call and closed here, so no handle is held between loads.
            myDbHelper.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    public void removeCampsite(String name) {
        try {
            myDbHelper = new DataBaseHelper(mContext);
            SQLiteDatabase db = myDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_favourite", 0);
            // Matches by title, so every row with that exact title loses its favourite flag.
            db.update("site", values, "title = ?", new String[]{name});
            myDbHelper.close();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
        // Reloads so favsTitle no longer contains the removed title, or its county header when it
        // was that county's last favourite.
        loadFromDb();
    }
}
