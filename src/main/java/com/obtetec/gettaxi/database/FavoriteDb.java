/*
 * Stores saved places by name, keeping each Address as JSON text written by Address.toJson and
 * read back with Address.fromJson. Reads parse that JSON per row, and a row that fails to parse is
 * logged and skipped, not fatal. getAll leaves out the entries whose names equal the localized
 * home and company labels, so those must be fetched with getByName. When the table is first
 * created, onCreate also copies the favorites held by UserLocDBAdapter into it.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteDb extends MtaxiDb{
  
  private static final String TABLE_FAVORITE = "favorite";
  public static final String[] TABLE_COLUMN = { "id", "name", "address" };
  /**
   * id is assigned by SQLite; name is not null and unique, so a second favorite with an existing
   * name is rejected by the database.
   */
  private static final String CREATE_TABLE_FAVORITE = "create table if not exists " + TABLE_FAVORITE + "("
    + TABLE_COLUMN[0] + "             INTEGER primary key autoincrement,"
    + TABLE_COLUMN[1] + "           TEXT not null unique,"
    + TABLE_COLUMN[2] + "        TEXT not null" + ");";
  
  /**
   * The Context is needed to resolve the localized home and company labels compared against the
   * name column. On a failed query the result is an empty list, never null.
   */
  public ArrayList<FavoriteBean> getAll(Context context) {
    ArrayList<FavoriteBean> data = null;
    Cursor c = null;
    try {
      c = db.query(TABLE_FAVORITE, TABLE_COLUMN, null, null, null, null, null);
      data = new ArrayList<FavoriteBean>(c.getCount());
      if (c.moveToFirst()) {
        do {
          try {
            // home and company entries are left out of the list
            if (!c.getString(1).equals(context.getString(R.string.favorite_home)) && !c.getString(1).equals(context.getString(R.string.favorite_company))){
              data.add(new FavoriteBean(c.getString(0), c.getString(1), Address.fromJson(new JSONObject(c.getString(2)))));
            }
          } catch (Exception e) {
            CrashUtil.logException(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      CrashUtil.logException(e);
      data = new ArrayList<FavoriteBean>();
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return data;
  }
  
  /**
   * Returns null when no row has this name, or when its address JSON can't be parsed.
   */
  public FavoriteBean getByName(String name) {
    Cursor c = null;
    try {
      c = db.query(TABLE_FAVORITE, TABLE_COLUMN, "name=?", new String[] { name }, null, null, null);
      
      if (c.moveToFirst()) {
        return new FavoriteBean(c.getString(0), c.getString(1), Address.fromJson(new JSONObject(c.getString(2))));
      }
    } catch (Exception e) {
      CrashUtil.logException(e);
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }
  
  /**
   * The argument is matched against each address's getDisplay() text, not against the name column.
   * Every row is parsed in table order, and the first match is returned, or null if none matches.
   */
  public FavoriteBean getByFull(String display) {
    Cursor c = null;
    try {
      c = db.query(TABLE_FAVORITE, TABLE_COLUMN, null, null, null, null, null);
      
      if (c.moveToFirst()) {
        do {
          try {
            if (Address.fromJson(new JSONObject(c.getString(2))).getDisplay().equals(display)){
              return new FavoriteBean(c.getString(0), c.getString(1), Address.fromJson(new JSONObject(c.getString(2))));
            }
          } catch (Exception e) {
            CrashUtil.logException(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      CrashUtil.logException(e);
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }
  
  /**
   * No id is given, so SQLite assigns one. insert yields -1 on failure, such as a duplicate name,
   * which makes this return false.
   */
  public boolean insert(String name, Address address) {
    try {
      ContentValues values = new ContentValues();
      values.put(TABLE_COLUMN[1], name);
      values.put(TABLE_COLUMN[2], address.toJson().toString());
      long result = db.insert(TABLE_FAVORITE, null, values);
      
      return (result >= 0);
    } catch (Exception e) {
      CrashUtil.logException(e);
      return false;
    }
  }
  
  /**
   * Replaces both the name and the address of the row with this id; the new name must still be
   * unique.
   */
  public boolean updateById(String id, String name, Address address) {
    try {
      ContentValues val = new ContentValues();
      val.put(TABLE_COLUMN[1], name);
      val.put(TABLE_COLUMN[2], address.toJson().toString());
      int count = db.update(TABLE_FAVORITE, val, "id=?", new String[] { id });
      
      return (count > 0);
    } catch (Exception e) {
      CrashUtil.logException(e);
    }
    return false;
  }
  
  /**
   * True only when at least one row was removed, so clearing an already empty table returns false.
   */
  public boolean deleteAll() {
    try {
      return (db.delete(TABLE_FAVORITE, null, null) > 0);
    } catch (Exception e) {
      CrashUtil.logException(e);
    }
    return false;
  }
  
  public boolean deleteById(String id) {
    try {
      int result = db.delete(TABLE_FAVORITE, "id=?", new String[] { id });
      return (result > 0);
    } catch (Exception e) {
      CrashUtil.logException(e);
    }
    return false;
  }
  public FavoriteDb(Context context) {
    super(context);
  }
  
  /**
   * Runs with the raw handle passed in, since the table is created during schema setup. Each
   * copied row is a separate insert, so a name that clashes with the unique constraint is rejected
   * without ending the loop. An exception while reading the old store stops the copy, keeps the
   * rows inserted so far and is ignored.
   */
  public static void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_FAVORITE);
    // copy favorites kept by UserLocDBAdapter into the new table
    try {
      UserLocDBAdapter dbHelper = new UserLocDBAdapter(TaxiApp.getAppContext());
      dbHelper.open();
      List<FavoriteBean> data = dbHelper.getAllFavorite();
      for (FavoriteBean item : data){
        ContentValues val = new ContentValues();
        val.put(FavoriteDb.TABLE_COLUMN[1], item.getName());
        val.put(FavoriteDb.TABLE_COLUMN[2], item.getAddress().toJson().toString());
        db.insert(FavoriteDb.TABLE_FAVORITE, null, val);
      }
      dbHelper.close();
    } catch (Exception e) {}
  }
  
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Databases older than version 14 get the table and the one-time copy from UserLocDBAdapter.
    if (oldVersion < 14) {
      onCreate(db);
    }
  }
}
