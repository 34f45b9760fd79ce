/*
 * Stores address history in the HistoryLocation table of the shared database that MtaxiDb opens,
 * and converts each row to and from an Address plus two extra strings. Lookup, update and delete
 * all find rows through the full column, which insert fills from Address.getDisplay(). Both
 * readers select columns in TABLE_COLUMN order, so the numeric cursor indices in getAll and
 * getByFull follow that array, not the create statement. MtaxiDb.DatabaseHelper drives the static
 * onCreate and onUpgrade, and an instance needs open() called before any query so that db is set.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.Triple;

import java.util.ArrayList;

public class HistoryLocationDb extends MtaxiDb {
    /**
     * Projection used by both readers, so cursor index i is TABLE_COLUMN[i]. Its order differs
     * from the create statement: localeDisplay is last here but follows precise there. Adding or
     * moving a name shifts every later index in getAll and getByFull; for example, index 18 is
     * pageId and 36 is localeDisplay.
     */
    public static final String[] TABLE_COLUMN ={
            "id",
            "address",
            "full",
            "name",
            "postalCode",
            "country",
            "district",
            "street",
            "number",
            "latitude",
            "longitude",
            "navi",
            "visible",
            "desc",
            "precise",
            "driverMsg",
            "userMsg",
            "guideUrl",
            "pageId",
            "cond",
            "condFlag",
            "dynamicFlag",
            "dynamicFlagFlag",
            "fleetId",
            "fleetIdFlag",
            "alert",
            "url",
            "dispCannedMsg",
            "dispMemo",
            "action",
            "preMessage",
            "postMessage",
            "startTime",
            "endTime",
            "abortTime",
            "specialRegion",
            "localeDisplay"
    };

    /**
     * Only stores the context; db stays unset until open() is called on the base class.
     */
    public HistoryLocationDb(Context context) {
        super(context);
    }

    /**
     * Creates the table with the full current column set, and if not exists makes this a no-op
     * when the table is already there. Text columns default to '', the flag columns to 1 and
     * abortTime to 60, so fields that insert leaves out read back as '', true or 60 rather than
     * null.
     */
    public static void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists HistoryLocation("
                + "id                             INTEGER primary key autoincrement,"
                + "address                        TEXT default '',"
                + "full                           TEXT default '',"
                + "name                           TEXT default '',"
                + "postalCode                     TEXT default '',"
                + "country                        TEXT default '',"
                + "district                       TEXT default '',"
                + "street                         TEXT default '',"
                + "number                         TEXT default '',"
                + "latitude                       REAL,"
                + "longitude                      REAL,"
                + "navi                           TEXT default '',"
                + "visible                        INTEGER default 1,"
                + "desc                           TEXT default '',"
                + "precise                        TEXT default '',"
                + "localeDisplay                  TEXT default '',"
                + "driverMsg                      TEXT default '',"
                + "userMsg                        TEXT default '',"
                + "guideUrl                       TEXT default '',"
                + "pageId                         TEXT default '',"
                + "cond                           TEXT default '',"
                + "condFlag                       INTEGER default 1,"
                + "dynamicFlag                    TEXT default '',"
                + "dynamicFlagFlag                INTEGER default 1,"
                + "fleetId                        TEXT default '',"
                + "fleetIdFlag                    INTEGER default 1,"
                + "alert                          TEXT default '',"
                + "url                            TEXT default '',"
                + "dispCannedMsg                  TEXT default '',"
                + "dispMemo                       TEXT default '',"
                + "action                         TEXT default '',"
                + "preMessage                     TEXT default '',"
                + "postMessage                    TEXT default '',"
                + "startTime                      TEXT default '',"
                + "endTime                        TEXT default '',"
                + "abortTime                      INTEGER default 60,"
                + "specialRegion                  INTEGER default 1"
                + ");";
        db.execSQL(sql);
    }

    /**
     * Applies schema steps cumulatively by old version: each block runs when the stored database
     * predates its threshold, so an upgrade from 32 runs the blocks for 33, 34 and 36. Versions
     * with no block here (35 and 37 to 47) change nothing in this table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below 31 the table is created through onCreate's if-not-exists statement, already with
        // every current column, so the later steps do not apply.
        if (oldVersion < 31) {
            onCreate(db);
            return;
        }
        if (oldVersion < 32) {
            String sql;
            sql = "ALTER TABLE HistoryLocation ADD COLUMN pageId TEXT;";
            db.execSQL(sql);
        }
        // Adds the six columns that the readers turn into Address.Danger; abortTime gets the same
        // default of 60 as in onCreate.
        if (oldVersion < 33) {
            String sql;
            sql = "ALTER TABLE HistoryLocation ADD COLUMN action TEXT;";
            db.execSQL(sql);

            sql = "ALTER TABLE HistoryLocation ADD COLUMN preMessage TEXT default '';";
            db.execSQL(sql);

            sql = "ALTER TABLE HistoryLocation ADD COLUMN postMessage TEXT default '';";
            db.execSQL(sql);

            sql = "ALTER TABLE HistoryLocation ADD COLUMN startTime TEXT default '';";
            db.execSQL(sql);

            sql = "ALTER TABLE HistoryLocation ADD COLUMN endTime TEXT default '';";
            db.execSQL(sql);

            sql = "ALTER TABLE HistoryLocation ADD COLUMN abortTime INTEGER default 60;";
            db.execSQL(sql);
        }
        if (oldVersion < 34) {
            String sql = "ALTER TABLE HistoryLocation ADD COLUMN specialRegion INTEGER default 1;";
            db.execSQL(sql);
        }
        if (oldVersion < 36) {
            String sql = "ALTER TABLE HistoryLocation ADD COLUMN localeDisplay TEXT default '';";
            db.execSQL(sql);
        }
    }

    /**
     * Reads every row, in whatever order the query returns them since no sort is given, into a
     * Triple of the Address, the dispCannedMsg text (index 27) and the dispMemo text (index 28).
     */
    public ArrayList<Triple<Address, String, String>> getAll() {
        Cursor mCursor = null;
        ArrayList<Triple<Address, String, String>> addresses = new ArrayList<>();

        try {
            mCursor = db.query("HistoryLocation", TABLE_COLUMN, null, null, null, null, null);
            // Presizes the list to the row count; with zero rows moveToFirst fails and the empty
            // list is returned.
            addresses = new ArrayList<>(mCursor.getCount());
            if (mCursor.moveToFirst()) {
                do {
                    // A row that fails to convert is logged and skipped, so one bad row does not
                    // drop the rest of the list.
                    try {
                        // Integer flags count as true only when exactly 1: index 12 is visible,
                        // and 20, 22 and 24 are the Dph flags. Latitude and longitude are indices
                        // 9 and 10, and pageId (18) is passed after the Dph rather than in column
                        // order.
                        Address address = new Address(
                                mCursor.getString(1),
                                mCursor.getString(2),
                                mCursor.getString(3),
                                mCursor.getString(4),
                                mCursor.getString(5),
                                mCursor.getString(6),
                                mCursor.getString(7),
                                mCursor.getString(8),
                                new LatLng(
                                        mCursor.getDouble(9),
                                        mCursor.getDouble(10)
                                ),
                                mCursor.getString(11),
                                mCursor.getInt(12) == 1 ? true : false,
                                mCursor.getString(13),
                                mCursor.getString(14),
                                new Address.Guide(
                                        mCursor.getString(15),
                                        mCursor.getString(16),
                                        mCursor.getString(17)
                                ),
                                new Address.Dph(
                                        mCursor.getString(19),
                                        mCursor.getInt(20) == 1 ? true : false,
                                        mCursor.getString(21),
                                        mCursor.getInt(22) == 1 ? true : false,
                                        mCursor.getString(23),
                                        mCursor.getInt(24) == 1 ? true : false,
                                        mCursor.getString(25),
                                        mCursor.getString(26)
                                ),
                                mCursor.getString(18),
                                new Address.Danger(
                                        mCursor.getString(29),
                                        mCursor.getString(30),
                                        mCursor.getString(31),
                                        mCursor.getString(32),
                                        mCursor.getString(33),
                                        mCursor.getInt(34)
                                ),
                                mCursor.getInt(35) == 1,
                                mCursor.getString(36)
                        );
                        addresses.add(new Triple<>(
                                address,
                                mCursor.getString(27),
                                mCursor.getString(28)
                        ));
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            // A query or cursor failure discards any rows read so far, and the caller gets an
            // empty list.
            CrashUtil.logException(e);
            addresses = new ArrayList<>();
        } finally {
            // Closes the cursor on every path, including exits through an exception.
            if (mCursor != null) mCursor.close();
        }

        return addresses;
    }

    /**
     * Matches on the full column, which holds the display text written by insert. Only the first
     * matching row is read, so other rows with the same display text are ignored. Returns null
     * when nothing matches or when reading fails.
     */
    public Triple<Address, String, String> getByFull(String full) {
        Cursor mCursor = null;
        Triple<Address, String, String> entry = null;
        try {
            mCursor = db.query("HistoryLocation", TABLE_COLUMN, "full=?", new String[]{full}, null, null, null);
            // No match returns null; the finally block still closes the cursor.
            if (!mCursor.moveToFirst())
                return null;

            // Uses the same index mapping as getAll, so both must change together whenever
            // TABLE_COLUMN changes.
            entry = new Triple<Address, String, String>(new Address(
                    mCursor.getString(1),
                    mCursor.getString(2),
                    mCursor.getString(3),
                    mCursor.getString(4),
                    mCursor.getString(5),
                    mCursor.getString(6),
                    mCursor.getString(7),
                    mCursor.getString(8),
                    new LatLng(mCursor.getDouble(9), mCursor.getDouble(10)),
                    mCursor.getString(11),
                    mCursor.getInt(12) == 1,
                    mCursor.getString(13),
                    mCursor.getString(14),
                    new Address.Guide(
                            mCursor.getString(15),
                            mCursor.getString(16),
                            mCursor.getString(17)
                    ),
                    new Address.Dph(
                            mCursor.getString(19),
                            mCursor.getInt(20) == 1,
                            mCursor.getString(21),
                            mCursor.getInt(22) == 1,
                            mCursor.getString(23),
                            mCursor.getInt(24) == 1,
                            mCursor.getString(25),
                            mCursor.getString(26)
                    ),
                    mCursor.getString(18),
                    new Address.Danger(
                            mCursor.getString(29),
                            mCursor.getString(30),
                            mCursor.getString(31),
                            mCursor.getString(32),
                            mCursor.getString(33),
                            mCursor.getInt(34)
                    ),
                    mCursor.getInt(35) == 1,
                    mCursor.getString(36)
            ),
                    mCursor.getString(27),
                    mCursor.getString(28)
            );
        } catch (Exception e) {
            // Returns null after a failure, because addresses is assigned only once the whole
            // Triple has been built.
            CrashUtil.logException(e);
        } finally {
            if (mCursor != null) mCursor.close();
        }

        return entry;
    }

    /**
     * Adds a new row and returns true unless insert reports -1 or an exception is thrown. There is
     * no check for an existing row with the same display text, so repeated calls add repeated
     * rows, and getAll returns each of them.
     */
    public boolean insert(Address address, String dispCannedMsg, String dispMemo) {
        try {
            ContentValues content = new ContentValues();

            content.put("address", address.getAddress());
            content.put("full", address.getDisplay());
            content.put("name", address.getName());
            content.put("postalCode", address.getPostalCode());
            content.put("country", address.getCountry());
            content.put("district", address.getDistrict());
            content.put("street", address.getStreet());
            content.put("number", address.getNumber());
            // If getLocation() is null, the exception is caught below and the method returns false
            // without inserting.
            content.put("latitude", address.getLocation().latitude);
            content.put("longitude", address.getLocation().longitude);
            content.put("navi", address.getNavi());
            content.put("visible", address.isVisible() ? 1 : 0);
            content.put("desc", address.getDesc());
            content.put("precise", address.getPrecise());
            // A null Guide leaves the three guide columns at their '' defaults.
            if (address.getGuide() != null) {
                content.put("driverMsg", address.getGuide().getDriverMsg());
                content.put("userMsg", address.getGuide().getUserMsg());
                content.put("guideUrl", address.getGuide().getGuideUrl());
            }
            // dispCannedMsg, dispMemo and pageId are written only inside this block. When the Dph
            // is null those three columns stay '', even if message arguments were passed.
            if (address.getDph() != null) {
                content.put("cond", address.getDph().getCond());
                content.put("condFlag", address.getDph().isCondFlag() ? 1 : 0);
                content.put("dynamicFlag", address.getDph().getDynamicFlag());
                content.put("dynamicFlagFlag", address.getDph().isDynamicFlagFlag() ? 1 : 0);
                content.put("fleetId", address.getDph().getFleetId());
                content.put("fleetIdFlag", address.getDph().isFleetIdFlag() ? 1 : 0);
                content.put("alert", address.getDph().getAlert());
                content.put("url", address.getDph().getUrl());
                content.put("dispCannedMsg", dispCannedMsg);
                content.put("dispMemo", dispMemo);
                content.put("pageId", address.getPageId());
            }
            // Without a Danger, the danger text columns stay '' and abortTime stays 60.
            if (address.getDanger() != null) {
                content.put("action", address.getDanger().getAction());
                content.put("preMessage", address.getDanger().getPreMessage());
                content.put("postMessage", address.getDanger().getPostMessage());
                content.put("startTime", address.getDanger().getStartTime());
                content.put("endTime", address.getDanger().getEndTime());
                content.put("abortTime", address.getDanger().getAbortTime());
            }
            // Stores a Boolean, which both readers turn back into true only when it reads as the
            // integer 1.
            content.put("specialRegion", address.isSpecialRegion());
            // A null or empty locale display is left out, keeping the '' default.
            if (address.getLocaleDisplay() != null && address.getLocaleDisplay().length() > 0) {
                content.put("localeDisplay", address.getLocaleDisplay());
            }

            // The autoincrement id is not supplied, so SQLite assigns it; insert returns the new
            // row id, or -1 on failure.
            long rowId = db.insert("HistoryLocation", null, content);
            return (rowId >= 0);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return false;
        }
    }

    /**
     * Updates every row whose full column equals address.getDisplay(). It never changes address,
     * full, name, latitude, longitude, pageId, the danger columns, specialRegion or the two
     * message columns. Returns true even when no row matched, because zero affected rows still
     * satisfies >= 0; only an exception gives false.
     */
    public boolean updateByAddress(Address address) {
        try {
            ContentValues args = new ContentValues();

            args.put("postalCode", address.getPostalCode());
            args.put("country", address.getCountry());
            args.put("district", address.getDistrict());
            args.put("street", address.getStreet());
            args.put("number", address.getNumber());
            args.put("navi", address.getNavi());
            args.put("visible", address.isVisible() ? 1 : 0);
            args.put("desc", address.getDesc());
            args.put("precise", address.getPrecise());
            if (address.getGuide() != null) {
                args.put("driverMsg", address.getGuide().getDriverMsg());
                args.put("userMsg", address.getGuide().getUserMsg());
                args.put("guideUrl", address.getGuide().getGuideUrl());
            }
            // Needs a non-null Dph; otherwise the exception path returns false and no row changes.
            args.put("cond", address.getDph().getCond());
            args.put("condFlag", address.getDph().isCondFlag() ? 1 : 0);
            args.put("dynamicFlag", address.getDph().getDynamicFlag());
            args.put("dynamicFlagFlag", address.getDph().isDynamicFlagFlag() ? 1 : 0);
            args.put("fleetId", address.getDph().getFleetId());
            args.put("fleetIdFlag", address.getDph().isFleetIdFlag() ? 1 : 0);
            args.put("alert", address.getDph().getAlert());
            args.put("url", address.getDph().getUrl());
            // A null or empty locale display is left out, so the stored value stays as it was.
            if (address.getLocaleDisplay() != null && address.getLocaleDisplay().length() > 0) {
                args.put("localeDisplay", address.getLocaleDisplay());
            }

            int count = db.update("HistoryLocation", args, "full=?", new String[]{address.getDisplay()});
            return (count >= 0);
        } catch (Exception e) {
            CrashUtil.logException(e);
            return false;
        }
    }

    /**
     * Returns true only when at least one row was deleted; an empty table or any exception gives
     * false.
     */
    public boolean deleteAll() {
        try {
            return db.delete("HistoryLocation", null, null) > 0 ? true : false;
        } catch (Exception e) {

        }

        return  false;
    }

    /**
     * Unlike deleteAll, returns true even when no row matched. Exceptions are not caught here and
     * reach the caller.
     */
    public boolean deleteByDisplay(String full) {
        return db.delete("HistoryLocation", "full=?", new String[] {full}) >= 0;
    }
}
