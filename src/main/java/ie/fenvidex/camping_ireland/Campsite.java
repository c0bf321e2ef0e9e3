/*
 * Loads one campsite's details from the site table of the bundled SQLite database into
 * package-visible fields that CampsiteActivity reads directly. The constructor runs the whole
 * query at once, so each field is filled or left null before the object is used.
 * toggleFavouriteStatus then flips the in-memory favourite flag and writes it back to the same
 * row. Both the constructor and toggleFavouriteStatus open a fresh DataBaseHelper and close it
 * afterwards.
 */
package ie.fenvidex.camping_ireland;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Campsite {

    protected static final String TAG = "CampsiteActivity";
    Context mContext;
    DataBaseHelper myDbHelper;

    String campsiteName;

    String findus;
    String description;
    String park_contact;
    String park_open;
    String park_website;
    String park_email;
    String park_stars;
    String park_image;
    String park_num_pitches;
    String park_size;
    String park_phone1;
    String[] images;
    Boolean isFavourite;
    String latitude, longitude;


    /**
     * Looks the campsite up by exact title with a bound parameter. If several rows share the
     * title, the loop overwrites the fields on each pass and the last row wins. If no row matches,
     * every field stays null, isFavourite included. An SQLException is logged and swallowed.
     */
    public Campsite(String campsiteName, Context mContext) {
        this.campsiteName = campsiteName;
        this.mContext = mContext;

        myDbHelper = new DataBaseHelper(this.mContext);
        try {
            SQLiteDatabase camping = myDbHelper.getReadableDatabase();
            String query = "SELECT * FROM site where title = ?";
            Cursor myresult = camping.rawQuery(query, new String[]{this.campsiteName});
            if (myresult != null) {
                // A failure while reading closes the cursor before the error is rethrown. On
                // normal completion the cursor is closed below, along with the helper.
                try {
                    if (myresult.moveToFirst()) {
                        do {
                            findus = myresult.getString(myresult
                                    .getColumnIndex("park_findus"));
                            description = myresult.getString(myresult
                                    .getColumnIndex("park_description"));
                            park_contact = myresult.getString(myresult
                                    .getColumnIndex("park_contact"));
                            park_open = myresult.getString(myresult
                                    .getColumnIndex("park_open"));
                            park_website = myresult.getString(myresult
                                    .getColumnIndex("park_website"));
                            park_email = myresult.getString(myresult
                                    .getColumnIndex("park_email"));
                            park_stars = myresult.getString(myresult
                                    .getColumnIndex("park_grade"));
                            park_image = myresult.getString(myresult
                                    .getColumnIndex("park_image"));
                            park_num_pitches = myresult.getString(myresult
                                    .getColumnIndex("park_num_pitches"));
                            park_size = myresult.getString(myresult
                                    .getColumnIndex("park_size"));
                            park_phone1 = myresult.getString(myresult
                                    .getColumnIndex("park_phone1"));
                            // is_favourite is an integer flag: 0 means not a favourite, and any
                            // other value, such as the 1 written by toggleFavouriteStatus, means
                            // favourite.
                            int favourite = myresult.getInt(myresult
                                    .getColumnIndex("is_favourite"));
                            if (favourite == 0) {
                                isFavourite = false;
                            } else {
                                isFavourite = true;
                            }

                            String latlng = myresult.getString(myresult
                                    .getColumnIndex("park_googlemap"));
                            // park_googlemap holds "lat,lng" text, and values of five characters
                            // or fewer leave latitude and longitude null. For example, "53.3,-6.2"
                            // splits into the strings "53.3" and "-6.2".
                            if (latlng != null) {
                                if (latlng.length() > 5) {
                                    String[] coords = latlng.split(",");
                                    latitude = coords[0];
                                    longitude = coords[1];
                                }
                            }
                        } while (myresult.moveToNext());
                    }
                } catch (Throwable e) {
                    myresult.close();
                    throw e;
                }
            }
            myresult.close();
            myDbHelper.close();
        } catch (SQLException sqle) {
            Log.e(TAG, "SQL error...", sqle);
        }



    }

    /**
     * Flips the flag first, then writes the new value as 1 or 0 to every row with this title.
     * Callers read isFavourite afterwards to update the UI. An SQLException is rethrown, and by
     * then the in-memory flag has already changed.
     */
    public void toggleFavouriteStatus() {
        try {
            isFavourite = !isFavourite;

            myDbHelper = new DataBaseHelper(mContext);
            SQLiteDatabase camping = myDbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("is_favourite", isFavourite ? 1 : 0);
            camping.update("site",
                    cv,
                    "title = ?",
                    new String[] { campsiteName });
            myDbHelper.close();

        } catch (SQLException sqle) {
            throw sqle;
        }
    }

}
