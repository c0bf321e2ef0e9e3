/*
 * Checks that createDataBase, run over an older database file, leaves the bundled sites in place
 * while carrying favourites across by title.
 */
package ie.fenvidex.camping_ireland;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;

public class DataBaseHelperTest extends AppTest {

    @Test
    public void upgradeBringsTheBundledSitesAndKeepsFavourites() throws Exception {
        File path = context().getDatabasePath("camping_ireland.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE site (title TEXT, park_county TEXT, is_favourite INTEGER)");
        old.execSQL("INSERT INTO site VALUES ('Dingle Bay Camping', 'Kerry', 1), ('Old Park', 'Clare', 1), ('Tramore Bay Caravan Park', 'Waterford', 0)");
        old.setVersion(7);
        old.close();

        DataBaseHelper helper = new DataBaseHelper(context());
        helper.createDataBase();
        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(10, DatabaseUtils.queryNumEntries(db, "site"));
        assertEquals("Dingle Bay Camping", DatabaseUtils.stringForQuery(db, "SELECT group_concat(title) FROM site WHERE is_favourite = 1", null));
        // The Clifden hire park is Connemara in Galway, and its find-us column holds a single
        // space rather than null.
        assertEquals("Galway|Connemara Shore Caravan Park| ", DatabaseUtils.stringForQuery(db,
                "SELECT park_county || '|' || title || '|' || park_findus FROM site WHERE park_mobile_home_hire = 1 AND park_town = 'Clifden'", null));
    }
}
