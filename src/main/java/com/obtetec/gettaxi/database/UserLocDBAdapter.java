/*
 * Reads saved favorites from a separate userLoc.db file, apart from the shared database the
 * MtaxiDb classes use. The constructor only builds the open helper. getAllFavorite opens the
 * database itself, reads each row's name, address and coordinates into a FavoriteBean, and closes
 * the database in its finally block. Any other use needs open() paired with close(), because
 * close() uses the handle that open() sets.
 */
package com.obtetec.gettaxi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.net.L;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

/**
 * Access helper for the user location database, which holds saved favorite
 * locations.
 */
public class UserLocDBAdapter {

    public static final String DB_NAME = "userLoc.db";
    /**
     * Raising this runs userLocDBOpenHelper.onUpgrade; version 2 is the step that adds lat and
     * lng.
     */
    public static final int DB_VERSION = 2;
    public static final String DB_TABLE = "userLocItems";
    // Database fields
    public static final String KEY_ID = "_id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_ADDR_NAME = "addr_name";
    public static final String KEY_ADDR = "addr";
    public static final String KEY_ADDR_DESC = "addr_desc";
    public static final String KEY_WHEN = "_when";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public final Context mCtx;
    public userLocDBOpenHelper mDbHelper;
    public SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public UserLocDBAdapter(Context ctx) {
        this.mCtx = ctx;
        mDbHelper = new userLocDBOpenHelper(ctx, DB_NAME, null, DB_VERSION);
    }

    /**
     * Close the database.
     */
    public void close() {
        // Needs an earlier open(), because mDb is assigned only there.
        mDb.close();
    }

    /**
     * Open the database writable; if that fails, open it readable.
     *
     * @throws SQLiteException if the database cannot be opened
     */
    public void open() throws SQLiteException {
        try {
            mDb = mDbHelper.getWritableDatabase();
            L.msg("open writable\n");
        } catch (SQLiteException ex) {
            mDb = mDbHelper.getReadableDatabase();
            L.msg("open readable\n");
        }
    }

    /**
     * Returns an empty list when the table is empty or any step fails; rows that fail to convert
     * are logged and skipped. The group, description and time columns are never read.
     */
    public ArrayList<FavoriteBean> getAllFavorite() {
        Cursor cursor;
        ArrayList<FavoriteBean> mList = new ArrayList<FavoriteBean>();
        try {
            open();
            // Follows the order of this projection: cursor index 0 is addr_name, 1 is addr, 2 is
            // lat and 3 is lng.
            cursor = mDb.query(DB_TABLE, new String[]{KEY_ADDR_NAME, KEY_ADDR, KEY_LAT, KEY_LNG}, null, null, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                mList = new ArrayList<FavoriteBean>(cursor.getCount());
                do {
                    try {
                        // The bean gets an empty first argument and the saved name second; the
                        // Address holds only the addr text and the coordinates.
                        mList.add(new FavoriteBean(
                                "",
                                cursor.getString(0),
                                new Address(
                                        cursor.getString(1),
                                        new LatLng(cursor.getDouble(2), cursor.getDouble(3))
                                )
                        ));
                    } catch (Exception ex) {
                        CrashUtil.logException(ex);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            CrashUtil.logException(ex);
        } finally {
            // Closes the database on both the success and the failure paths, so each call opens
            // and closes it once.
            if (mDb != null) {
                close();
            }
        }
        return mList;
    }

    /**
     * Creates and upgrades the user location table.
     */
    public static class userLocDBOpenHelper extends SQLiteOpenHelper {

        public userLocDBOpenHelper(Context context, String name,
                                   SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql;
            // Creates the current version 2 layout directly, lat and lng included, so a fresh
            // database never runs onUpgrade.
            sql = "create table " + DB_TABLE + " ("
                    + KEY_ID + " integer primary key autoincrement,"
                    + KEY_GROUP_ID + " char(4), "
                    + KEY_ADDR_NAME + " varchar(80), "
                    + KEY_ADDR + " varchar(80), "
                    + KEY_ADDR_DESC + " varchar(60),"
                    + KEY_WHEN + " LONG,"
                    + KEY_LAT + " DOUBLE ,"
                    + KEY_LNG + " DOUBLE"
                    + ")";
            db.execSQL(sql);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql;
            // Tables from version 1 gain the lat and lng columns; rows that already exist have no
            // value in them.
            if (oldVersion < 2) {
                sql = "ALTER TABLE " + DB_TABLE + " ADD " + KEY_LAT + " DOUBLE;";
                db.execSQL(sql);
                sql = "ALTER TABLE " + DB_TABLE + " ADD " + KEY_LNG + " DOUBLE;";
                db.execSQL(sql);
            }
        }
    }
}
