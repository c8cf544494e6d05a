package com.dorrovia.compass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Date;

public class MyDbAdapter {
    private static final String TABLE_LIST = "list";	        //建物列表

    private static final String DATABASE_NAME = "building_list";
    /**
     * Raising this runs onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "MyDbAdapter";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private String orderBy = "position";
    private String orderDirection = "";
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// The _id column is the row key that Android cursor adapters expect, and
        	// fetchBuildings selects it.
        	db.execSQL("CREATE TABLE "+TABLE_LIST+" (_id integer primary key autoincrement, " +
            		"addr1 text not null, addr2 text not null, angle integer not null, " +
            		"sitdoor text not null, " +
            		"year integer not null, " +
            		"result9 text not null, " +
            		"position integer not null default 0, " +
            		"lastmodified timestamp NOT NULL default CURRENT_TIMESTAMP );");
           
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Every version change drops the table, so all saved buildings are lost.
            db.execSQL("DROP TABLE IF EXISTS "+TABLE_LIST);
            onCreate(db);
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public MyDbAdapter(Context ctx) {
        this.mCtx = ctx;
        orderBy = "position";
        orderDirection = "";
    }

    /**
     * Open the databases. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public MyDbAdapter open() throws SQLException {
        // Building a new helper on each call means opening again replaces the earlier one. Getting
        // the database runs onCreate on first use.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // This is only valid after open(). It also closes the handle returned by getDatabase.
        mDbHelper.close();
    }


    /**
     * Create a new building using the data provided. If the building is
     * successfully created return the new rowId for that building, otherwise return
     * a -1 to indicate failure.
     * 
     * @param addr1 Address 1 of the building.
     * @param addr2 Address 2 of the building.
     * @return rowId or -1 if failed
     */
    public long createBuilding(String addr1, String addr2, int angle, int year, String result9, String sitdoor) {
    	Date now = new Date();
    	Timestamp ts = new Timestamp(now.getTime());
    	
        // get max position
    	Cursor c = mDb.rawQuery("SELECT max(position) as mp FROM list", null);
    	c.moveToFirst();
    	// New rows go after the current highest position, e.g. a max of 4 gives position 5. On an
    	// empty table max() is NULL, so the first row's position comes from how the cursor reads
    	// that NULL.
    	int pos = c.getInt(0)+1;
    	c.close();
    	
    	ContentValues initialValues = new ContentValues();
        initialValues.put("addr1", addr1);
        initialValues.put("addr2", addr2);
        initialValues.put("angle", angle );
        initialValues.put("year", year );
        initialValues.put("result9", result9 );
        initialValues.put("sitdoor", sitdoor );
        initialValues.put("position", pos );
        // This overrides the column default. The default CURRENT_TIMESTAMP is UTC, but this text
        // is the device's local time.
        initialValues.put("lastmodified", ts.toString() );

        return mDb.insert(TABLE_LIST, null, initialValues);
    }

    /**
     * Delete the building with the given rowId
     *
     * @param rowId id of building to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteBuilding(long rowId) {

        // This returns true only when a row with this id existed.
        return mDb.delete(TABLE_LIST, "_id=" + rowId, null) > 0;
    }

    /**
     * Return a Cursor over the list of all buildings in the database
     * 
     * @return Cursor over all buildings
     */
    public Cursor fetchBuildings() throws SQLException {
        // The order values are pasted straight into the SQL. They must be a column name plus ASC,
        // DESC or empty. An empty direction sorts ascending.
        return mDb.rawQuery("SELECT _id,addr1,addr2,result9,position,date(lastmodified) as time FROM list ORDER BY "+orderBy+" "+orderDirection, null);
    }

    /**
     * Return a Cursor positioned at the building that matches the given rowId
     * 
     * @param rowId id of building to retrieve
     * @return Cursor positioned to matching building, if found
     */
    public Cursor fetchBuilding(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, TABLE_LIST, null, "_id=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // When no row matches, the cursor is empty and moveToFirst fails, so callers must
            // check the count before reading.
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Update the building using the details provided. The building to be updated is
     * specified using the rowId, and it is altered to use the addr1 and addr2
     * values passed in
     * 
     * @param rowId id of building to update
     * @param addr1 Address 1 of the building value to set
     * @param addr2 Address 2 of the building value to set
     * @return true if the building was successfully updated, false otherwise
     */
    public boolean updateBuilding(long rowId, String addr1, String addr2) {
    	Date now = new Date();
    	Timestamp ts = new Timestamp(now.getTime());
    	
        ContentValues args = new ContentValues();
        args.put("addr1", addr1);
        args.put("addr2", addr2);
        // Only the addresses and the timestamp change. Angle, year, sitdoor and position keep
        // their values.
        args.put("lastmodified", ts.toString());

        return mDb.update(TABLE_LIST, args, "_id=" + rowId, null) > 0;
    }
    
    /**
     * Both values end up verbatim in the ORDER BY clause of fetchBuildings, so they must be a
     * column name and a direction keyword or empty.
     */
    public void setOrder(String orderBy, String orderDirection){
    	this.orderBy = orderBy;
    	this.orderDirection = orderDirection;
    }
    
    public String getOrderBy(){
    	return(orderBy);
    }
    
    public String getOrderDirection(){
    	return(orderDirection);
    }
    
    public SQLiteDatabase getDatabase(){
    	return(mDb);
    }
    
    public String exportToXml(String path){
    	ImportExport im = new ImportExport(path);
    	im.exportToXml(mDb, TABLE_LIST, mCtx);
    	return(im.getResult());
    }
    
    public String importFromXml(String path){
    	ImportExport im = new ImportExport(path);
    	im.importFromXml(mDb, TABLE_LIST, mCtx);

    	return(im.getResult());
    }


}
