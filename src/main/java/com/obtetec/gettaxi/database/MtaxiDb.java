/*
 * Base class for the table classes that share one SQLite file: a single helper creates and
 * upgrades every table, and open() gives each instance its db handle. Subclasses need open()
 * called before any query, since db stays null until then.
 */
package com.obtetec.gettaxi.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.util.CrashUtil;

abstract class MtaxiDb {
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Raising 47 triggers onUpgrade, which passes the old version to every table's own
            // onUpgrade so each runs its own threshold steps.
            super(context, "mtaxi.db", null, 47);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            HistoryDb.onCreate(db);
            WorkDb.onCreate(db);
            MainMenuAdDb.onCreate(db);
            FavoriteDb.onCreate(db);
            SigningDb.onCreate(db);
            HistoryLocationDb.onCreate(db);
            ContactDb.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            HistoryDb.onUpgrade(db, oldVersion, newVersion);
            WorkDb.onUpgrade(db, oldVersion, newVersion);
            MainMenuAdDb.onUpgrade(db, oldVersion, newVersion);
            FavoriteDb.onUpgrade(db, oldVersion, newVersion);
            SigningDb.onUpgrade(db, oldVersion, newVersion);
            HistoryLocationDb.onUpgrade(db, oldVersion, newVersion);
            ContactDb.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public Context context;

    public DatabaseHelper dbHelper;
    /**
     * Static, so opening is serialized across all instances and subclasses, not just within one
     * object.
     */
    public static final Object dbLock = new Object();
    public SQLiteDatabase db;

    public MtaxiDb(Context ctx) {
        context = ctx;
    }

    /**
     * Any Throwable is logged and not rethrown, leaving db as it was, so the caller goes on and a
     * later query fails.
     */
    public synchronized void open() throws SQLException {
        try {
            dbHelper = new DatabaseHelper(context);
            synchronized (dbLock) {
                db = dbHelper.getReadableDatabase();
            }
        } catch (Throwable e) {
            CrashUtil.logException(e);
        }
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
