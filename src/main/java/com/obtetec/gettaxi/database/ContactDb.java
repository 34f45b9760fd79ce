/*
 * Keeps a phone contact list (name, phone) in the "contact" table through the db handle inherited
 * from MtaxiDb. The static onCreate and onUpgrade take a raw SQLiteDatabase to create the table.
 * The instance methods read and write rows, and each read closes its cursor in a finally block.
 * Most methods catch exceptions and log them through CrashUtil, returning null, false or an empty
 * list instead of throwing.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtetec.gettaxi.adapter.ContactAdapter;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

public class ContactDb extends MtaxiDb {
  
  private static final String TABLE_CONTACT  = "contact";
  public static final String[] COLUMN_CONTACT = {
    "name",
    "phone"
  };
  /**
   * Phone is the primary key, so a second contact with the same phone is rejected. "if not exists"
   * lets onCreate run again on a database that already has the table.
   */
  private static final String CREATE_TABLE_CONTACT =
    "create table if not exists "    + TABLE_CONTACT + "("
    + COLUMN_CONTACT[0]  + "           TEXT,"
    + COLUMN_CONTACT[1]  + "          TEXT primary key"
    + ");"
    ;
  
  /**
   * SQLiteDatabase.insert returns -1 when a row can't be added, for example when the phone already
   * exists, so this returns false then; any exception is swallowed without logging.
   */
  public boolean insert(ContactAdapter.Contact contact) {
    
    try {
      ContentValues values = new ContentValues();
      values.put(COLUMN_CONTACT[0], contact.getName());
      values.put(COLUMN_CONTACT[1], contact.getPhone());
      
      if (db.insert(TABLE_CONTACT, null, values) >= 0){
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }
  
  /**
   * Returns the first row whose phone matches, or null when none matches or the query fails;
   * indexes 0 and 1 follow COLUMN_CONTACT's order of name and phone.
   */
  public ContactAdapter.Contact getContactByPhone(String phone) {
    Cursor c = null;
    try {
      c = db.query(TABLE_CONTACT, COLUMN_CONTACT, "phone=?", new String[] { phone }, null, null, null);
      if (c.moveToFirst()) {
        return new ContactAdapter.Contact(c.getString(0), c.getString(1));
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
   * Never returns null: a failed query yields an empty list, and a row that can't be read is
   * logged and skipped while the loop goes on.
   */
  public ArrayList<ContactAdapter.Contact> getAll() {
    ArrayList<ContactAdapter.Contact> data = null;
    Cursor c = null;
    try {
      c = db.query(TABLE_CONTACT, COLUMN_CONTACT, null, null, null, null, null);
      data = new ArrayList<ContactAdapter.Contact>(c.getCount());
      
      if (c.getCount() > 0 && c.moveToFirst()) {
        do {
          try {
            data.add(new ContactAdapter.Contact(c.getString(0), c.getString(1)));
          } catch (Exception e) {
            CrashUtil.logException(e);
          }
        } while (c.moveToNext());
      }
    } catch (Exception e) {
      CrashUtil.logException(e);
      data = new ArrayList<ContactAdapter.Contact>();
    } finally {
      if (c != null) {
        c.close();
      }
    }
    return data;
  }
  
  public boolean updateName(String phone, String name) {
    ContentValues val = new ContentValues();
    val.put(COLUMN_CONTACT[0], name);
    int count = db.update(TABLE_CONTACT, val, "phone=?", new String[] { phone });
    return (count > 0);
  }
  
  /**
   * Deletes every row and returns how many were removed, 0 for an empty table.
   */
  public int deleteAll() {
    return db.delete(TABLE_CONTACT, null, null);
  }
  
  public boolean deleteByPhone(String phone) {
    int result = -1;
    try {
      result = db.delete(TABLE_CONTACT, "phone=?", new String[] { phone });
      
    } catch (Exception e) {
      CrashUtil.logException(e);
      return false;
    }
    return (result >= 0);
  }
  
  public ContactDb(Context context) {
    super(context);
  }
  public static void onCreate(SQLiteDatabase db) {
    db.execSQL(CREATE_TABLE_CONTACT);
  }
  
  /**
   * Any database older than version 40 gets the table. For example, 39 to 41 creates it, while 40
   * to 41 does nothing.
   */
  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 40) {
      onCreate(db);
    }
  }
}
