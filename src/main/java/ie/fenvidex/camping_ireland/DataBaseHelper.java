package ie.fenvidex.camping_ireland;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Helper class to deal with the database
 */
public class DataBaseHelper extends SQLiteOpenHelper{
	
	private static final String TAG = SQLiteOpenHelper.class.getSimpleName(); // Tag just for the LogCat window
	//destination path (location) of our database on device
	private static String DB_PATH = "/data/data/ie.fenvidex.camping_ireland/databases/";
	/**
	 * Must match the asset file name, because the copy and the open both use this name.
	 */
	private static String DB_NAME ="camping_ireland.db";
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which brings in the
     * asset's data and restores favourites.
     */
    private static final int DB_VERSION = 8;

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */	
	 public DataBaseHelper(Context context) {
		
	 	 super(context, DB_NAME, null, DB_VERSION);
	     this.myContext = context;
	     DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	     Log.d(TAG , "datasehelper constructor got called");
	 }	
	
	/**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
	 public void createDataBase() throws IOException
	 {
		 Log.d(TAG , "createdatabase got called");
		 // Only the first run copies; later runs keep the on-device file, including its
		 // favourites.
		 boolean dbExist = checkDataBase();
	 	 if(dbExist){
	 		 Log.d(TAG , "database already exists...");
	 	 }else{
     	 	//By calling this method and empty database will be created into the default system path
             getReadableDatabase();
             close();
	        	// The getReadableDatabase call above creates the databases directory and an empty
	        	// file, so FileOutputStream can open the path. Its handle is closed first, so none is
	        	// left open on the file that the copy replaces.
	        	try {
	    			copyDataBase(DB_PATH + DB_NAME);
	    		} catch (IOException e) {
	        		throw new Error("Error copying database");
	        	}
	 	 }
	 }	
	
	/**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
	 private boolean checkDataBase(){		 
		 Log.d(TAG , "checkdatabase got called");		 
	 	 SQLiteDatabase checkDB = null;	 
	 	 try{
	 		 String myPath = DB_PATH + DB_NAME;
	 		 // Opening fails with SQLiteException when the file is absent, which is treated as not
	 		 // yet copied.
	 		 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);	 		
	 	 }catch(SQLiteException e){	 		 
	 	 	//database doesn't exist yet.	 		
	 	 }
	 	 if(checkDB != null){
	 		 checkDB.close();
	 	 }	 
	 	 return checkDB != null ? true : false;
	 }

	/**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
	 private void copyDataBase(String outFileName) throws IOException
	 {
		  Log.d(TAG , "copydatabase got called");
		  // Open your local db as the input stream
		  InputStream myInput = myContext.getAssets().open(DB_NAME);
	    // Open the output file as the output stream
	      OutputStream myOutput = new FileOutputStream(outFileName);
	    // transfer bytes from the inputfile to the outputfile
	      byte[] buffer = new byte[1024];
	      int length;
	      // read returns -1 at end of stream. Copying goes in 1 KB chunks, e.g. a 10,500-byte file
	      // takes 11 reads.
	      while ((length = myInput.read(buffer))>0){
	      	myOutput.write(buffer, 0, length);
	      }
	    // Close the streams
	      myOutput.flush();
	      myOutput.close();
	      myInput.close();
	 }
	
	 public void openDataBase() throws SQLException{		 
		 Log.d(TAG , "opendatabase got called");		 
		//Open the database
        String myPath = DB_PATH + DB_NAME;
	 	// This read-only handle is used here only so close() can release it; queries go through
	 	// getReadableDatabase().
	 	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);	 
	 }	
	 
	 @Override
	 public synchronized void close() {	 
	    // Closes the separately opened handle before the helper's own.
	    if(myDataBase != null)
		    myDataBase.close();	 
	    super.close();	 
	 }

    /**
     * Upgrade the database.
     * All favourites from the preceding db are added to the new db.
     * @param oldDatabase The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
	@Override
	public void onUpgrade(SQLiteDatabase oldDatabase, int oldVersion, int newVersion) {
		Log.d(TAG , "onUpgrade got called");
        /* Remember the current favourites so they can be marked again after the copy */
        ArrayList<String> existingFavList = new ArrayList<String>();
        // Favourites are read from the old table before the asset's data replaces it; without this
        // step every favourite would be lost on upgrade.
        Cursor dbCursor = oldDatabase.rawQuery("SELECT title FROM site WHERE is_favourite = 1", null);
        if (dbCursor != null){
            if (dbCursor.moveToFirst()) {
                try {
                    do {
                        existingFavList.add(dbCursor.getString(dbCursor.getColumnIndex("title")));
                    } while (dbCursor.moveToNext());
                } finally {
                    dbCursor.close();
                }
            }
        }
        dbCursor.close();
		// The open file can't be overwritten, nor another attached inside SQLiteOpenHelper's
		// transaction, so the asset is copied beside it and its rows are moved in through this
		// handle. A copy failure is only logged; the upgrade continues with the old data.
		String newPath = DB_PATH + DB_NAME + ".new";
		try {
			copyDataBase(newPath);
			SQLiteDatabase newDatabase = SQLiteDatabase.openDatabase(newPath, null, SQLiteDatabase.OPEN_READONLY);
			oldDatabase.execSQL("DROP TABLE IF EXISTS site");
			oldDatabase.execSQL(DatabaseUtils.stringForQuery(newDatabase, "SELECT sql FROM sqlite_master WHERE name = ?", new String[]{"site"}));
			Cursor rows = newDatabase.rawQuery("SELECT * FROM site", null);
			while (rows.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(rows, row);
				oldDatabase.insert("site", null, row);
			}
			rows.close();
			newDatabase.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SQLiteDatabase.deleteDatabase(new File(newPath));
        // Updates run on the handle SQLiteOpenHelper passed in and match by title; a title absent
        // from the new data updates no rows.
        if (!existingFavList.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("is_favourite", 1);
            for (String favItem : existingFavList) {
                Log.i(TAG, "updating new db with favourite: " + favItem);
                oldDatabase.update("site", values, "title = ?", new String[]{favItem});
            }
        }
	}

	/**
	 * Left empty because the schema and data come from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	
}
