/*
 * Keeps one account id per company id in the signing table of the shared database, with lookup,
 * listing, insert, update and clear operations. CompanyId is the primary key, so each company has
 * at most one row. A second insert for the same company fails and returns false, while
 * updateAccountId changes the existing row.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtetec.gettaxi.bean.SigningAccountId;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

public class SigningDb extends MtaxiDb {
    /**
     * Readers use this order, so cursor index 0 is CompanyId and 1 is AccountId.
     */
    public final static String[] COLUMN_SIGNING = {
            "CompanyId",
            "AccountId",
    };

    public SigningDb(Context context) {
        super(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists signing("
                + "CompanyId           TEXT primary key,"
                + "AccountId           TEXT"
                + ");";
        db.execSQL(sql);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases older than 23 run onCreate here, and if not exists makes it a no-op when
        // the table already exists.
        if (oldVersion < 23) {
            onCreate(db);
        }
    }

    /**
     * 新增記錄
     *
     * @param signingAccountId
     * @return true if inserted
     */
    public boolean insert(SigningAccountId signingAccountId) {
        try {
            ContentValues content = new ContentValues();
            content.put("CompanyId", signingAccountId.getCompanyId());
            content.put("AccountId", signingAccountId.getAccountId());
            // A duplicate CompanyId breaks the primary key, so insert returns -1 and this method
            // returns false. Other exceptions also give false, without logging.
            long rowId = db.insert("signing", null, content);
            return rowId >= 0;
        } catch(Exception e) {

        }
        return false;
    }

    /**
     * 更新該筆資料
     * @param companyId
     * @param accountId
     * @return true if updated
     */
    public boolean updateAccountId(String companyId, String accountId) {
        ContentValues args = new ContentValues();
        args.put("AccountId", accountId);
        // Returns false when no row has that company id, so the caller can insert it.
        // Exceptions reach the caller.
        return db.update("signing", args, "CompanyId=?", new String[]{ companyId }) > 0;
    }
    /**
     * 取得該筆資料
     * @param companyId
     * @return  SigningAccountId, or null if not found
     */
    public SigningAccountId getSigningMember(String companyId) {
        Cursor mCursor = null;
        try {
            mCursor = db.query("signing", COLUMN_SIGNING, "CompanyId=?", new String[]{companyId}, null, null, null);
            // CompanyId is the key, so at most one row can match; null covers both no match and a
            // failure.
            if (!mCursor.moveToFirst())
                return null;
            return new SigningAccountId(mCursor.getString(0), mCursor.getString(1));
        } catch (Exception e) {
            CrashUtil.logException(e);
        } finally {
            if (mCursor != null) mCursor.close();
        }
        return null;
    }
    /**
     * 取出所有資料
     */
    public ArrayList<SigningAccountId> getAll() {
        Cursor mCursor = null;
        ArrayList<SigningAccountId> arrayList;
        try {
            mCursor = db.query("signing", COLUMN_SIGNING, null, null, null, null, null);
            arrayList = new ArrayList<SigningAccountId>(mCursor.getCount());

            // With no rows the list stays empty; a row that fails to convert is logged and
            // skipped.
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    try {
                        arrayList.add(new SigningAccountId(mCursor.getString(0), mCursor.getString(1)));
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            // A query failure gives an empty list, never null.
            CrashUtil.logException(e);
            arrayList = new ArrayList<SigningAccountId>();
        } finally {
            if (mCursor != null) mCursor.close();
        }

        return arrayList;
    }

    /**
     * 清空所有資料
     * @return the number of rows deleted
     */
    public int deleteAll() {
        // Exceptions are not caught here, unlike in insert.
        return db.delete("signing", null, null);
    }
}
