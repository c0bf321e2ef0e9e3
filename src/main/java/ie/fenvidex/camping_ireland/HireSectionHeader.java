/*
 * Loads into hireTitle, on construction, the titles of sites marked for mobile-home hire, putting
 * each county name once before that county's sites. The query sorts by county and then title, so
 * each county's rows arrive together. A county name is added whenever it differs from the previous
 * row's county.
 */
package ie.fenvidex.camping_ireland;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public class HireSectionHeader {
    Context mContext;
    DataBaseHelper myDbHelper;
    ArrayList<String> hireTitle;


    public HireSectionHeader(Context context) {
        mContext = context;
        loadFromDb();
    }

    private void loadFromDb() {
        // Stays null if rawQuery itself throws SQLException, since the list is created only after
        // the query returns.
        hireTitle = null;
        try {

            myDbHelper = new DataBaseHelper(mContext);

            Cursor cursor = myDbHelper.getReadableDatabase().rawQuery(
                    "SELECT title, park_county FROM site WHERE " +
                            "park_mobile_home_hire = 1 " +
                            "ORDER BY park_county ASC, title ASC",
                    null);
            hireTitle = new ArrayList<String>();
            String checkHeader = "";

            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // check if there is a new county on any site
                            // and show the county name too.
                            String value = cursor.getString(cursor
                                    .getColumnIndex("park_county"));
                            // For example, rows (Cork, A), (Cork, B), (Kerry, C) give the list
                            // [Cork, A, B, Kerry, C].
                            if (!value.equals(checkHeader)) {
                                hireTitle.add(value);
                                checkHeader = value;
                            }
                            hireTitle.add(cursor.getString(cursor.getColumnIndex("title")));

                        } while (cursor.moveToNext());
                    }
                }

            } finally {

                cursor.close();
            }
            myDbHelper.close();


        } catch (SQLException e) {
            myDbHelper.close();
            e.printStackTrace();
        }

    }
}
