/*
 * Reads dispatch history from its own file, dispatchHistory.db, at schema version 9, in the table
 * dispatchItems. The caller constructs the adapter, calls open() to set mDb, reads with
 * getAllHistoryCursor and then calls close(). The nested open helper builds the full table for a
 * new file. For an older file it adds the missing columns one version step at a time.
 */
package com.obtetec.gettaxi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.net.L;

public class HistoryDBAdapter
{
  /**
   * Null until open() succeeds; both the query and close() depend on it.
   */
  public SQLiteDatabase mDb;
  public historyDBOpenHelper mDbHelper;

  /**
   * Returns every row in insertion order (_id ascending). Cursor column indexes follow this
   * array's order, and the caller must close the cursor.
   */
  public Cursor getAllHistoryCursor() 
  {
  	return mDb.query("dispatchItems", 
      new String[] {
    		"_id",           "work_id",      "group_id",    "mem_id",    "addr", 
    		"addr_desc",     "car_group",    "car_no",      "car_delay", "flag",
    		"arrival_addr",  "cost",         "memo",        "_when",     "condition",
        "lat",           "lng",          "car_group_name", "rating",   "canned_msg", 
        "dispmsgs",      "mid",         "dest_lat",     "dest_lng", "PayMethod", "PayMethodTitle", "emailagree"
      },
      null,
      null, 
      null,
      null, 
      "_id asc"
    );
  }
  
  public void close() 
  {
    mDb.close();
  } 
  
  /**
   * If a writable handle can't be had, it falls back to a read-only one; an SQLiteException from
   * that fallback reaches the caller.
   */
  public void open() throws SQLiteException 
  {
    try 
    {
      mDb = mDbHelper.getWritableDatabase();
    } 
    catch (SQLiteException ex) 
    {
      mDb = mDbHelper.getReadableDatabase();
    } 
  }
  
  public HistoryDBAdapter(Context context) 
  {
  	// Version 9 must match the last step in onUpgrade; raising it makes SQLiteOpenHelper run
  	// onUpgrade on existing files.
  	mDbHelper = new historyDBOpenHelper(context, "dispatchHistory.db", null, 9);
  }
  
  public static class historyDBOpenHelper extends SQLiteOpenHelper 
  {
  	public historyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
  	{
  		super(context, name, factory, version);
  	}
  	
	  @Override
	public void onCreate(SQLiteDatabase db) 
    {
	    // Creates the whole table in one statement for a new file, so onUpgrade runs only for
	    // files that already exist. The index on work_id speeds up lookups by work id.
	    db.execSQL("create table dispatchItems (_id integer primary key autoincrement,work_id varchar(20),group_id char(4),mem_id varchar(15),addr varchar(80),addr_desc varchar(60),car_group char(4),car_no varchar(6),car_delay long,flag INTEGER,arrival_addr varchar(80),cost INTEGER,memo varchar(80),_when LONG,condition varchar(120) default '',lat DOUBLE,lng DOUBLE,car_group_name varchar(30),rating INTEGER,canned_msg varchar(200),dispmsgs varchar(2000),mid varchar(30),dest_lat DOUBLE,dest_lng DOUBLE, PayMethod INTEGER, PayMethodTitle TEXT, emailagree INTEGER default 0)");
	    db.execSQL("create index if not exists dispatchItems_work_id on dispatchItems(work_id desc)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	L.msg("Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data\n");
      
      // The checks are separate ifs, not else-ifs, so the steps add up. A file at version 5 runs
      // the blocks for below 6, 7, 8 and 9 in order, adding dispmsgs, mid, dest_lat, dest_lng,
      // PayMethod, PayMethodTitle and emailagree.
      if (oldVersion < 2) {
        db.execSQL("ALTER TABLE dispatchItems ADD COLUMN condition varchar(120) not null default ''");
      }
      
      if (oldVersion < 3) {
        db.execSQL("ALTER TABLE dispatchItems ADD lat DOUBLE;");
        db.execSQL("ALTER TABLE dispatchItems ADD lng DOUBLE;");
      }
      
      if (oldVersion < 4) {
        db.execSQL("ALTER TABLE dispatchItems ADD car_group_name varchar(30);");
      }
      
      if (oldVersion < 5) {
        db.execSQL("ALTER TABLE dispatchItems ADD rating INTEGER;");
        db.execSQL("ALTER TABLE dispatchItems ADD canned_msg varchar(200);");
      }
      
      if (oldVersion < 6) {
        db.execSQL("ALTER TABLE dispatchItems ADD dispmsgs varchar(2000);");
      }
      
      if (oldVersion < 7) {
        db.execSQL("ALTER TABLE dispatchItems ADD mid varchar(30);");
        db.execSQL("ALTER TABLE dispatchItems ADD dest_lat DOUBLE;");
        db.execSQL("ALTER TABLE dispatchItems ADD dest_lng DOUBLE;");
      }
      
      if (oldVersion < 8) {
        // Existing rows get PayMethod -1 and an empty PayMethodTitle through the column defaults.
        db.execSQL("ALTER TABLE dispatchItems ADD PayMethod INTEGER default -1;");
        db.execSQL("ALTER TABLE dispatchItems ADD PayMethodTitle TEXT default '';");
      }
      
      if (oldVersion < 9) {
        db.execSQL("ALTER TABLE dispatchItems ADD emailagree INTEGER default 0;");
      }
    }
  }
}
