/*
 * Brings the local SQLite "site" table into line with a freshly fetched list of campsites, using
 * the title as the only key, on an AsyncTask background thread. The constructor makes sure the
 * bundled database exists and then opens one writable handle, which every query and write helper
 * shares. doInBackground maps the list by title, reads the titles already stored, splits them into
 * insert, update and delete sets, and applies those sets. onPostExecute closes the handle and
 * passes a change count to the listener. The task must therefore be constructed, with its database
 * opened, before it is executed.
 */
package ie.fenvidex.camping_ireland.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import ie.fenvidex.camping_ireland.DataBaseHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUpdateTask extends AsyncTask<DbUpdateTask.Params, Void, Integer> {

    /**
     * Carries the whole incoming campsite list; doInBackground reads only the first Params passed.
     */
    public static class Params {
        public List<Campsite> campsites;
    }

    private static final String CAMPSITE_TABLE = "site";
	protected static final String TAG = "DbUpdateTask";
    /**
     * Called once on the UI thread from onPostExecute, so it must not be null.
     */
    private final DbUpdatedListener listener;
    private final Context context;
    private final DataBaseHelper dbHelper;
    /**
     * Opened in the constructor, used by every helper below, and closed only in onPostExecute.
     */
    private final SQLiteDatabase db;

    public DbUpdateTask(Context context, DbUpdatedListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        dbHelper = new DataBaseHelper(context);
        try {
            // The update can finish before the first screen has copied the bundled database, and
            // opening it first would leave an empty one in its place.
            dbHelper.createDataBase();
        } catch (IOException e) {
            // Rethrown as an Error so that construction fails outright instead of continuing with
            // no database.
            throw new Error("Unable to create database");
        }
        db = dbHelper.getWritableDatabase();
    }

    @Override
	protected Integer doInBackground(Params... params) {

        // At least one Params must be passed, and this read sits outside the try, so a missing
        // argument is not caught below.
        List<Campsite> campsites = params[0].campsites;
        int totalNum = 0;
        try {
            Map<String, Campsite> campsiteMap = createMap(campsites);
            Set<String> existingTitles = getExistingTitles(dbHelper);
            Log.i(TAG, "Found ["+ existingTitles.size() +"] existing campsites.");
            InsertUpdateDelete changes = findSiteChanges(existingTitles, campsiteMap);
            Log.i(TAG, "DB update required: " + changes.toString());
            // totalNum is assigned only when this call returns, so any exception gives a result of
            // 0, even if some rows were already written.
            totalNum = handleDbUpdates(changes, campsiteMap);

        } catch (Exception e) {
            Log.e(TAG, "Error updating DB", e);
        }
        return totalNum;
    }

    /**
     * Runs inserts, then updates, then deletes; the three sets never share a title, so their order
     * does not change the final rows.
     */
    private int handleDbUpdates(InsertUpdateDelete changes, Map<String, Campsite> campsiteMap) {
        long inserted = handleInserts(changes.getToInsert(), campsiteMap);
        Log.i(TAG, "Inserted ["+inserted+"] new records.");

        long updated = handleUpdates(changes.getToUpdate(), campsiteMap);
        Log.i(TAG, "Updated ["+updated+"] sites.");

        long deleted = handleDeletes(changes.getToDelete(), campsiteMap);
        Log.i(TAG, "Deleted ["+deleted+"] sites.");


        // The result counts inserted plus deleted rows, and updates are only logged; for example,
        // 2 inserted, 5 updated and 1 deleted returns 3.
        return (int) (inserted + deleted);
    }

    /**
     * Builds one row's column values, turning null text fields into "" through emptyIfNull.
     * park_space and park_alsoopen are blanked on every insert and update.
     */
    private ContentValues getDefaultContentValues(final Campsite campsite, final boolean setFavAndSpecials) {
        ContentValues cv = new ContentValues();
        cv.put("title", emptyIfNull(campsite.getTitle()));
        cv.put("catid", campsite.getCatId());
        cv.put("park_description", emptyIfNull(campsite.getDescription()));
        cv.put("park_googlemap", emptyIfNull(campsite.getGoogleMaps()));
        cv.put("park_image", emptyIfNull(campsite.getParkImage()));
        cv.put("park_town", emptyIfNull(campsite.getTown()));
        cv.put("park_county", emptyIfNull(campsite.getCounty()));
        cv.put("park_address", emptyIfNull(campsite.getAddress()));
        cv.put("park_grade", emptyIfNull(campsite.getGrade()));
        cv.put("park_open", emptyIfNull(campsite.getOpeningHours()));
        cv.put("park_phone1", emptyIfNull(campsite.getPhone1()));
        cv.put("park_phone2", emptyIfNull(campsite.getPhone2()));
        cv.put("park_email", emptyIfNull(campsite.getEmail()));
        cv.put("park_website", emptyIfNull(campsite.getWebsite()));
        cv.put("park_size", emptyIfNull(campsite.getParkSize()));
        cv.put("park_num_pitches", emptyIfNull(campsite.getNumPitches()));
        cv.put("park_findus", emptyIfNull(campsite.getFindUs()));

        cv.put("park_space", "");
        cv.put("park_alsoopen", "");

        // Only new records get default favourite and special values
        if (setFavAndSpecials) {
            cv.put("park_mobile_home_hire", 0);
            cv.put("is_favourite", 0);
            cv.put("park_contact", "");
        }
        return cv;
    }

    /**
     * Counts one per title, whatever insert returns.
     */
    private long handleInserts(Set<String> toInsert, Map<String, Campsite> campsiteMap) {
        long num = 0;
        for (String title : toInsert) {
            Campsite item = campsiteMap.get(title);
            ContentValues cv = getDefaultContentValues(item, true);
            db.insert(CAMPSITE_TABLE, null, cv);
            num++;
        }
        return num;
    }

    /**
     * Rows are matched on exact title, so every row sharing that title is overwritten, yet num
     * still grows by one.
     */
    private long handleUpdates(Set<String> toUpdate, Map<String, Campsite> campsiteMap) {
        int num = 0;
        for (String title : toUpdate) {
            Campsite item = campsiteMap.get(title);

            ContentValues cv = getDefaultContentValues(item, false);

            String[] args = new String[1];
            args[0] = title;
            db.update(CAMPSITE_TABLE, cv, " title = ?", args);
            num++;
        }
        return num;
    }

    /**
     * Removes every row whose title equals the one given.
     */
    private long handleDeletes(Set<String> toDelete, Map<String, Campsite> campsiteMap) {
        long num = 0;
        for (String title : toDelete) {
            String[] args = new String[1];
            args[0] = title;
            db.delete(CAMPSITE_TABLE, "title = ?", args);
            num++;
        }
        return num;
    }

    /**
     * Example: stored {A, B} and incoming {B, C} give insert {C}, update {B} and delete {A}.
     */
    private InsertUpdateDelete findSiteChanges(Set<String> existingTitles, Map<String, Campsite> campsiteMap) {
        InsertUpdateDelete changes = new InsertUpdateDelete();

        // Records to be updated or inserted
        for (Campsite item : campsiteMap.values()) {
            String title = item.getTitle();
            if (existingTitles.contains(title)) {
                changes.getToUpdate().add(title);
            } else {
                changes.getToInsert().add(title);
            }
        }

        // Records to be deleted
        for (String existingTitle : existingTitles) {
            if (!campsiteMap.containsKey(existingTitle)) {
                changes.getToDelete().add(existingTitle);
            }
        }
        return changes;
    }

    /**
     * Reads through the shared db handle; a null or empty cursor gives an empty set, and the
     * finally block closes the cursor even if reading throws.
     */
    private Set<String> getExistingTitles(DataBaseHelper controller) {
        Set<String> titles = new HashSet<>();
        controller.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT title, park_county FROM " + CAMPSITE_TABLE, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String title = cursor.getString(cursor.getColumnIndex("title"));
                        titles.add(title);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return titles;
    }

    /**
     * Titles are keys, so when two campsites share a title the later one in the list replaces the
     * earlier one.
     */
    public Map<String, Campsite> createMap(List<Campsite> campsites) {
        Map<String, Campsite> map = new HashMap<>();
        for (Campsite campsite : campsites) {
            map.put(campsite.getTitle(), campsite);
        }
        return map;
    }

    /**
     * The insert and update sets are disjoint by construction, and delete holds only stored titles
     * that are absent from the incoming map.
     */
    private class InsertUpdateDelete {
        private Set<String> toDelete = new HashSet<>();
        private Set<String> toInsert = new HashSet<>();
        private Set<String> toUpdate = new HashSet<>();

        public Set<String> getToDelete() {
            return toDelete;
        }

        public Set<String> getToInsert() {
            return toInsert;
        }

        public Set<String> getToUpdate() {
            return toUpdate;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("To delete=").append(toDelete.size()).append(":").append(toDelete);
            builder.append(", to insert=").append(toInsert.size()).append(":").append(toInsert);
            builder.append(", to update=").append(toUpdate.size()).append(":").append(toUpdate);
            return builder.toString();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (null != db) {
            db.close();
        }
        listener.onDbUpdatedListener(result);
    }

    /** Replaces null with an empty string. */
    private String emptyIfNull(final String val) {
        return (val == null) ? "" : val;
    }

    /**
     * Receives the count of inserted plus deleted rows, or 0 when the update threw.
     */
    public interface DbUpdatedListener {
        public void onDbUpdatedListener(Integer result);
    }
}
