/*
 * The MainMenuAd table of the shared database: the main menu's ads as the server last sent them,
 * one row per ad id with its JSON text. MtaxiDb.DatabaseHelper drives the static onCreate and
 * onUpgrade.
 */
package com.obtetec.gettaxi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MainMenuAdDb extends MtaxiDb {

    public MainMenuAdDb(Context context) {
        super(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists MainMenuAd("
                + "AdId           TEXT primary key,"
                + "Content        TEXT"
                + ");");
    }

    /**
     * The create statement is "if not exists", so running it for any older version is safe.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            onCreate(db);
        }
    }
}
