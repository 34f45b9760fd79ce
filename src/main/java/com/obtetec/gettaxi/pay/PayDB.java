/*
 * Keeps a local SQLite database of saved payment cards and third-party payment entries,
 * push-notification records, on-car payment prompts, page routing rows and several history tables.
 * A caller builds a PayDB with a Context and must call open() before any query, because almost
 * every method works through the db field that open() fills. close() releases the helper again.
 * The nested DatabaseHelper creates every table at the current schema on a fresh install, and on
 * an older file it runs upgrade steps one after another. Most methods catch their own exceptions
 * and report failure as null, false or an empty list rather than throwing.
 */
package com.obtetec.gettaxi.pay;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.OnCarPromptBean;
import com.obtetec.gettaxi.bean.PageMgrBean;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PushRecBean;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.ws.GetPromptOnCar;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayDB {

    /**
     * Static, so every PayDB instance shares it: only one of them can be inside
     * getWritableDatabase at a time, and that call is where table creation and upgrades run.
     */
    public static final Object dbLock = new Object();
    /**
     * Null until open() succeeds. Every query and write goes through this reference, except
     * insertPageMgr and updateCardToGooglePay, which take an explicit SQLiteDatabase.
     */
    public SQLiteDatabase db;
    public PayDB.DatabaseHelper dbHelper;
    public Context mCtx;
    /**
     * Only assigned at the end of DatabaseHelper.onUpgrade, so it stays null on a fresh install or
     * when no upgrade ran.
     */
    public SharedPreferences prefs;

    public PayDB(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Builds a new helper on every call and asks it for a writable handle. That first request
     * creates the Pay.db tables or upgrades them, so schema work happens here and not in the
     * constructor. Returns this, so construction and opening can be chained.
     */
    public synchronized PayDB open() throws SQLException {
        if (this.dbHelper != null) {
            this.dbHelper.close();
        }
        this.dbHelper = new PayDB.DatabaseHelper(this.mCtx);
        synchronized (dbLock) {
            this.db = this.dbHelper.getWritableDatabase();
        }

        return this;
    }

    /**
     * Closes the helper from the latest open(). open() must have run first, because dbHelper is
     * only set there.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * Returns enabled, 3-D-checked cards whose CardType differs from the argument, in ascending
     * Sorting order. For example, passing ThirdPay returns every stored credit card but no
     * third-party entry. If the query fails, the initial empty list is returned. If a single row
     * fails to map, only that row is dropped.
     */
    public ArrayList<PayCardBean> getCreditCardList(String thirdpay) {
        ArrayList paycardbean = new ArrayList();
        Cursor c = null;

        try {
            // The 17 columns are fetched in a fixed order and read below by position (0 is _id, 16
            // is CardLockMsg), so the projection and the getter indices must change together. The
            // same projection is repeated in every card query in this class.
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, " CardType<>? AND Is3dChecked=? AND IsEnabled=?", new String[]{thirdpay, "1", "1"}, (String) null, (String) null, " Sorting ASC ");
            int count = c.getCount();
            // Replaces the empty list with one sized to the row count.
            paycardbean = new ArrayList(count);

            // Both the row count and moveToNext bound the loop, so at most count rows are read.
            for (int i = 0; i < count && c.moveToNext(); ++i) {
                try {
                    PayCardBean ex = new PayCardBean();
                    ex.setId(c.getString(0));
                    ex.setCardType(c.getString(1));
                    ex.setCardNum(c.getString(2));
                    ex.setCardLimitDate(c.getString(3));
                    ex.setCardAuthNum(c.getString(4));
                    ex.setEncodeNum(c.getString(5));
                    ex.setMemoInfo(c.getString(6));
                    ex.setBankName(c.getString(7));
                    ex.setBonus(c.getInt(8));
                    ex.setSorting(c.getInt(9));
                    ex.setCardPass(c.getString(10));
                    // Flags are stored as integers and only 1 counts as true, so any other stored
                    // value reads as false.
                    ex.setIs3dChecked(c.getInt(11) == 1);
                    ex.setCardKey(c.getString(12));
                    ex.setCardToken(c.getString(13));
                    ex.setIsEnabled(c.getInt(14) == 1);
                    ex.setFilterMode(c.getInt(15));
                    ex.setLockMsg(c.getString(16));
                    paycardbean.add(ex);
                } catch (Exception e) {
                    ;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return paycardbean;
    }

    /**
     * Looks up one card by _id, requiring Is3dChecked=1 but not IsEnabled, so a disabled card is
     * still returned. Returns null when no row matches or the query fails. The finally block
     * closes the cursor on every path, including the early returns.
     */
    public PayCardBean getCreditCard(String id) {
        Cursor c = null;

        try {
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, " _id=? AND Is3dChecked=?", new String[]{id, "1"}, (String) null, (String) null, (String) null);
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                return null;
            } else {
                PayCardBean ex = new PayCardBean();
                ex.setId(c.getString(0));
                ex.setCardType(c.getString(1));
                ex.setCardNum(c.getString(2));
                ex.setCardLimitDate(c.getString(3));
                ex.setCardAuthNum(c.getString(4));
                ex.setEncodeNum(c.getString(5));
                ex.setMemoInfo(c.getString(6));
                ex.setBankName(c.getString(7));
                ex.setBonus(c.getInt(8));
                ex.setSorting(c.getInt(9));
                ex.setCardPass(c.getString(10));
                ex.setIs3dChecked(c.getInt(11) == 1);
                ex.setCardKey(c.getString(12));
                ex.setCardToken(c.getString(13));
                ex.setIsEnabled(c.getInt(14) == 1);
                ex.setFilterMode(c.getInt(15));
                ex.setLockMsg(c.getString(16));
                return ex;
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
     * Finds the first 3-D-checked row whose EncodeNum equals the argument. On a fresh cursor,
     * moveToNext lands on the first row, the same as moveToFirst. Returns null on no match or
     * failure.
     */
    public PayCardBean getCreditCardByEncodeNum(String encodenum) {
        Cursor c = null;

        try {
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, " EncodeNum=? AND Is3dChecked=?", new String[]{encodenum, "1"}, (String) null, (String) null, (String) null);
            if (c.getCount() <= 0 || !c.moveToNext()) {
                return null;
            } else {
                PayCardBean ex = new PayCardBean();
                ex.setId(c.getString(0));
                ex.setCardType(c.getString(1));
                ex.setCardNum(c.getString(2));
                ex.setCardLimitDate(c.getString(3));
                ex.setCardAuthNum(c.getString(4));
                ex.setEncodeNum(c.getString(5));
                ex.setMemoInfo(c.getString(6));
                ex.setBankName(c.getString(7));
                ex.setBonus(c.getInt(8));
                ex.setSorting(c.getInt(9));
                ex.setCardPass(c.getString(10));
                ex.setIs3dChecked(c.getInt(11) == 1);
                ex.setCardKey(c.getString(12));
                ex.setCardToken(c.getString(13));
                ex.setIsEnabled(c.getInt(14) == 1);
                ex.setFilterMode(c.getInt(15));
                ex.setLockMsg(c.getString(16));
                return ex;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            // If the query itself threw, c is still null and the close call throws. That exception
            // is swallowed here, so the method still returns null.
            try {
                c.close();
            } catch (Exception e) {
                ;
            }

        }

        return null;
    }

    /**
     * The same lookup as getCreditCardByEncodeNum, keyed on CardNum. There is no CardType filter,
     * and third-party rows keep their pay id in CardNum, so this can also return a ThirdPay entry.
     */
    public PayCardBean getCreditCardByNum(String num) {
        Cursor c = null;

        try {
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, " CardNum=? AND Is3dChecked=?", new String[]{num, "1"}, (String) null, (String) null, (String) null);
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                return null;
            } else {
                PayCardBean ex = new PayCardBean();
                ex.setId(c.getString(0));
                ex.setCardType(c.getString(1));
                ex.setCardNum(c.getString(2));
                ex.setCardLimitDate(c.getString(3));
                ex.setCardAuthNum(c.getString(4));
                ex.setEncodeNum(c.getString(5));
                ex.setMemoInfo(c.getString(6));
                ex.setBankName(c.getString(7));
                ex.setBonus(c.getInt(8));
                ex.setSorting(c.getInt(9));
                ex.setCardPass(c.getString(10));
                ex.setIs3dChecked(c.getInt(11) == 1);
                ex.setCardKey(c.getString(12));
                ex.setCardToken(c.getString(13));
                ex.setIsEnabled(c.getInt(14) == 1);
                ex.setFilterMode(c.getInt(15));
                ex.setLockMsg(c.getString(16));
                return ex;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                ;
            }

        }

        return null;
    }

    /**
     * Returns every 3-D-checked row whose CardType equals the argument, enabled or not. No ORDER
     * BY is given, so the order is whatever SQLite yields. Returns an empty list on no match or
     * failure.
     */
    public ArrayList<PayCardBean> getCreditCardListByType(String carType) {
        ArrayList result = new ArrayList();
        Cursor c = null;

        try {
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, "CardType=? AND Is3dChecked=?", new String[]{carType, "1"}, (String) null, (String) null, (String) null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    PayCardBean ex = new PayCardBean();
                    ex.setId(c.getString(0));
                    ex.setCardType(c.getString(1));
                    ex.setCardNum(c.getString(2));
                    ex.setCardLimitDate(c.getString(3));
                    ex.setCardAuthNum(c.getString(4));
                    ex.setEncodeNum(c.getString(5));
                    ex.setMemoInfo(c.getString(6));
                    ex.setBankName(c.getString(7));
                    ex.setBonus(c.getInt(8));
                    ex.setSorting(c.getInt(9));
                    ex.setCardPass(c.getString(10));
                    ex.setIs3dChecked(c.getInt(11) == 1);
                    ex.setCardKey(c.getString(12));
                    ex.setCardToken(c.getString(13));
                    ex.setIsEnabled(c.getInt(14) == 1);
                    ex.setFilterMode(c.getInt(15));
                    ex.setLockMsg(c.getString(16));
                    result.add(ex);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * Builds a WHERE clause from a list of payment type names and returns the enabled, 3-D-checked
     * cards that match any of them and whose FilterMode equals the argument. Placeholders and
     * their values are appended in step to cond and paramList, so every ? added to cond must be
     * followed by exactly one paramList.add, in the same order. An empty typeList leaves only the
     * base condition.
     */
    public ArrayList<PayCardBean> getCreditCardListByTypes(ArrayList<String> typeList, int filterMode) {
        ArrayList paramList = new ArrayList(typeList.size() + 1);
        StringBuilder cond = new StringBuilder();
        // Both branches produce the same base condition and the same three values: Is3dChecked=1,
        // IsEnabled=1 and FilterMode equal to filterMode written as a string.
        if (filterMode == 0) {
            cond.append("Is3dChecked=? AND IsEnabled=? AND FilterMode=?");
            paramList.add("1");
            paramList.add("1");
            paramList.add(String.valueOf(filterMode));
        } else {
            cond.append("Is3dChecked=? AND IsEnabled=? AND FilterMode=?");
            paramList.add("1");
            paramList.add("1");
            paramList.add(String.valueOf(filterMode));
        }

        // The OR group is opened only when there is at least one type, so the closing parenthesis
        // added after the loop must use the same test or the SQL becomes unbalanced.
        if (typeList.size() > 0) {
            cond.append(" AND (");
        }

        // Each requested pay type adds one OR-ed condition
        for (int index = 0; index < typeList.size(); ++index) {
            if (index != 0) {
                cond.append(" OR ");
            }

            String type = typeList.get(index);
            // The fixed names are matched case-insensitively through this lower-cased copy, while
            // the creditcard:<digits> pattern below runs on the original string.
            String lowerType = type.toLowerCase();
            // kind stays -1 for any name not listed, which sends that name to the default branch.
            byte kind = -1;
            switch (lowerType) {
                case "googlepay":
                    kind = 4;
                    break;
                // An empty string maps to kind 1, which appends the bare literal 1. Inside the OR
                // group that term is always true, so the whole group then matches every row.
                case "":
                    kind = 1;
                    break;
                case "creditcard":
                    kind = 0;
                    break;
                // androidpay and googlepay (kinds 2 and 4) share one branch that matches the
                // ThirdPay row whose CardNum is androidpay.
                case "androidpay":
                    kind = 2;
                    break;
                case "thirdpay":
                    // Last case, so no break is needed.
                    kind = 3;
            }

            Matcher matcher;
            switch (kind) {
                case 0:
                    // Plain creditcard selects every row that is not a third-party entry.
                    cond.append("CardType<>?");
                    paramList.add("ThirdPay");
                    break;
                case 1:
                    cond.append(1);
                    break;
                case 2:
                case 4:
                    cond.append("(CardType=? AND CardNum=?)");
                    paramList.add("ThirdPay");
                    paramList.add("androidpay");
                    break;
                case 3:
                    cond.append("CardType=?");
                    paramList.add("ThirdPay");
                    break;
                default:
                    // A name such as creditcard:4311 selects non-ThirdPay cards whose CardNum
                    // starts with 4311, through CardNum LIKE '4311%'. Any other name, for example
                    // someid, is taken as a third-party pay id and produces CardType='ThirdPay'
                    // AND CardNum='someid'.
                    matcher = Pattern.compile("creditcard:(\\d+)").matcher(type);
                    if (matcher.find()) {
                        cond.append("(CardType<>? AND CardNum LIKE ?)");
                        paramList.add("ThirdPay");
                        paramList.add(matcher.group(1) + "%");
                    } else {
                        cond.append("(CardType=? AND CardNum=?)");
                        paramList.add("ThirdPay");
                        paramList.add(type);
                    }
            }
        }

        if (typeList.size() > 0) {
            cond.append(")");
        }

        ArrayList cardList = new ArrayList();
        Cursor c = null;

        try {
            // For typeList [creditcard, thirdpay] and filterMode 0, the clause is Is3dChecked=?
            // AND IsEnabled=? AND FilterMode=? AND (CardType<>? OR CardType=?), bound to 1, 1, 0,
            // ThirdPay, ThirdPay.
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, cond.toString(), (String[]) paramList.toArray(new String[0]), (String) null, (String) null, (String) null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    PayCardBean card = new PayCardBean();
                    card.setId(c.getString(0));
                    card.setCardType(c.getString(1));
                    card.setCardNum(c.getString(2));
                    card.setCardLimitDate(c.getString(3));
                    card.setCardAuthNum(c.getString(4));
                    card.setEncodeNum(c.getString(5));
                    card.setMemoInfo(c.getString(6));
                    card.setBankName(c.getString(7));
                    card.setBonus(c.getInt(8));
                    card.setSorting(c.getInt(9));
                    card.setCardPass(c.getString(10));
                    card.setIs3dChecked(c.getInt(11) == 1);
                    card.setCardKey(c.getString(12));
                    card.setCardToken(c.getString(13));
                    card.setIsEnabled(c.getInt(14) == 1);
                    card.setFilterMode(c.getInt(15));
                    card.setLockMsg(c.getString(16));
                    cardList.add(card);
                }
            }
        } catch (Exception e) {
            // On failure, the list is returned with whatever cards were added before the error.
            e.fillInStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return cardList;
    }

    /**
     * Uses the same type-to-condition translation as the overload above, but without the
     * FilterMode term, so cards in every filter mode are returned. With an empty typeList the
     * result is every enabled, 3-D-checked row.
     */
    public ArrayList<PayCardBean> getCreditCardListByTypes(ArrayList<String> typeList) {
        ArrayList paramList = new ArrayList(typeList.size() + 1);
        StringBuilder cond = new StringBuilder();
        cond.append("Is3dChecked=? AND IsEnabled=?");
        paramList.add("1");
        paramList.add("1");
        if (typeList.size() > 0) {
            cond.append(" AND (");
        }

        // Each requested pay type adds one OR-ed condition
        for (int index = 0; index < typeList.size(); ++index) {
            if (index != 0) {
                cond.append(" OR ");
            }

            String type = typeList.get(index);
            String lowerType = type.toLowerCase();
            byte kind = -1;
            switch (lowerType) {
                case "googlepay":
                    kind = 4;
                    break;
                case "":
                    kind = 1;
                    break;
                case "creditcard":
                    kind = 0;
                    break;
                case "androidpay":
                    kind = 2;
                    break;
                case "thirdpay":
                    kind = 3;
            }

            Matcher matcher;
            switch (kind) {
                case 0:
                    cond.append("CardType<>?");
                    paramList.add("ThirdPay");
                    break;
                case 1:
                    cond.append(1);
                    break;
                case 2:
                case 4:
                    cond.append("(CardType=? AND CardNum=?)");
                    paramList.add("ThirdPay");
                    paramList.add("androidpay");
                    break;
                case 3:
                    cond.append("CardType=?");
                    paramList.add("ThirdPay");
                    break;
                default:
                    matcher = Pattern.compile("creditcard:(\\d+)").matcher(type);
                    if (matcher.find()) {
                        cond.append("(CardType<>? AND CardNum LIKE ?)");
                        paramList.add("ThirdPay");
                        paramList.add(matcher.group(1) + "%");
                    } else {
                        cond.append("(CardType=? AND CardNum=?)");
                        paramList.add("ThirdPay");
                        paramList.add(type);
                    }
            }
        }

        if (typeList.size() > 0) {
            cond.append(")");
        }

        ArrayList cardList = new ArrayList();
        Cursor c = null;

        try {
            // For [googlepay], the clause becomes Is3dChecked=? AND IsEnabled=? AND ((CardType=?
            // AND CardNum=?)), bound to 1, 1, ThirdPay, androidpay.
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, cond.toString(), (String[]) paramList.toArray(new String[0]), (String) null, (String) null, (String) null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    PayCardBean ex = new PayCardBean();
                    ex.setId(c.getString(0));
                    ex.setCardType(c.getString(1));
                    ex.setCardNum(c.getString(2));
                    ex.setCardLimitDate(c.getString(3));
                    ex.setCardAuthNum(c.getString(4));
                    ex.setEncodeNum(c.getString(5));
                    ex.setMemoInfo(c.getString(6));
                    ex.setBankName(c.getString(7));
                    ex.setBonus(c.getInt(8));
                    ex.setSorting(c.getInt(9));
                    ex.setCardPass(c.getString(10));
                    ex.setIs3dChecked(c.getInt(11) == 1);
                    ex.setCardKey(c.getString(12));
                    ex.setCardToken(c.getString(13));
                    ex.setIsEnabled(c.getInt(14) == 1);
                    ex.setFilterMode(c.getInt(15));
                    ex.setLockMsg(c.getString(16));
                    cardList.add(ex);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return cardList;
    }

    /**
     * Checks whether the card with this _id is 3-D-checked and falls under any of the given type
     * names, returning it or null. IsEnabled is not tested here. The type names are translated
     * exactly as in getCreditCardListByTypes, after the two base values 1 and id.
     */
    public PayCardBean getCreditCardByIdInTypes(String id, ArrayList<String> typeList) {
        StringBuilder cond = new StringBuilder();
        ArrayList paramList = new ArrayList(typeList.size() + 2);
        cond.append("Is3dChecked=? AND _id=?");
        paramList.add("1");
        paramList.add(id);
        if (typeList.size() > 0) {
            cond.append(" AND (");
        }

        // Each requested pay type adds one OR-ed condition
        for (int index = 0; index < typeList.size(); ++index) {
            if (index != 0) {
                cond.append(" OR ");
            }

            String type = typeList.get(index);
            String lowerType = type.toLowerCase();
            byte kind = -1;
            switch (lowerType) {
                case "googlepay":
                    kind = 4;
                    break;
                case "":
                    kind = 1;
                    break;
                case "creditcard":
                    kind = 0;
                    break;
                case "androidpay":
                    kind = 2;
                    break;
                case "thirdpay":
                    kind = 3;
            }

            Matcher matcher;
            switch (kind) {
                case 0:
                    cond.append("CardType<>?");
                    paramList.add("ThirdPay");
                    break;
                case 1:
                    cond.append(1);
                    break;
                case 2:
                case 4:
                    cond.append("(CardType=? AND CardNum=?)");
                    paramList.add("ThirdPay");
                    paramList.add("androidpay");
                    break;
                case 3:
                    cond.append("CardType=?");
                    paramList.add("ThirdPay");
                    break;
                default:
                    matcher = Pattern.compile("creditcard:(\\d+)").matcher(type);
                    if (matcher.find()) {
                        cond.append("(CardType<>? AND CardNum LIKE ?)");
                        paramList.add("ThirdPay");
                        paramList.add(matcher.group(1) + "%");
                    } else {
                        cond.append("(CardType=? AND CardNum=?)");
                        paramList.add("ThirdPay");
                        paramList.add(type);
                    }
            }
        }

        if (typeList.size() > 0) {
            cond.append(")");
        }

        Cursor c = null;

        PayCardBean found;
        try {
            // With id 12 and [creditcard:5], the values bound are 1, 12, ThirdPay and 5%, so the
            // row is found only if card 12 is not a third-party entry and its CardNum starts with
            // 5.
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, cond.toString(), (String[]) paramList.toArray(new String[0]), (String) null, (String) null, (String) null);
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                return null;
            }

            PayCardBean card = new PayCardBean();
            card.setId(c.getString(0));
            card.setCardType(c.getString(1));
            card.setCardNum(c.getString(2));
            card.setCardLimitDate(c.getString(3));
            card.setCardAuthNum(c.getString(4));
            card.setEncodeNum(c.getString(5));
            card.setMemoInfo(c.getString(6));
            card.setBankName(c.getString(7));
            card.setBonus(c.getInt(8));
            card.setSorting(c.getInt(9));
            card.setCardPass(c.getString(10));
            card.setIs3dChecked(c.getInt(11) == 1);
            card.setCardKey(c.getString(12));
            card.setCardToken(c.getString(13));
            card.setIsEnabled(c.getInt(14) == 1);
            card.setFilterMode(c.getInt(15));
            card.setLockMsg(c.getString(16));
            found = card;
        } catch (Exception e) {
            e.fillInStackTrace();
            return null;
        } finally {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return found;
    }

    /**
     * Third-party entries are rows with CardType ThirdPay whose CardNum holds the pay id. This
     * returns the 3-D-checked entry for payid, enabled or not, or null.
     */
    public PayCardBean getThirdPayByPayId(String payid) {
        Cursor c = null;

        try {
            c = this.db.query("CreditCard", new String[]{"_id", "CardType", "CardNum", "CardLimitDate", "CardAuthNum", "EncodeNum", "CardMemo", "BankName", "Bonus", "Sorting", "CardPass", "Is3dChecked", "CardKey", "CardToken", "IsEnabled", "FilterMode", "CardLockMsg"}, " CardType=? AND CardNum=? AND Is3dChecked=?", new String[]{"ThirdPay", payid, "1"}, (String) null, (String) null, (String) null);
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                return null;
            } else {
                PayCardBean ex = new PayCardBean();
                ex.setId(c.getString(0));
                ex.setCardType(c.getString(1));
                ex.setCardNum(c.getString(2));
                ex.setCardLimitDate(c.getString(3));
                ex.setCardAuthNum(c.getString(4));
                ex.setEncodeNum(c.getString(5));
                ex.setMemoInfo(c.getString(6));
                ex.setBankName(c.getString(7));
                ex.setBonus(c.getInt(8));
                ex.setSorting(c.getInt(9));
                ex.setCardPass(c.getString(10));
                ex.setIs3dChecked(c.getInt(11) == 1);
                ex.setCardKey(c.getString(12));
                ex.setCardToken(c.getString(13));
                ex.setIsEnabled(c.getInt(14) == 1);
                ex.setFilterMode(c.getInt(15));
                ex.setLockMsg(c.getString(16));
                return ex;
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
     * Writes a new CreditCard row from the bean and reports whether SQLite assigned a row id.
     * insert returns -1 when the insert fails, so rowid >= 0 is the success test. _id is left to
     * autoincrement, and Bonus is not written, so it takes the column's default.
     */
    public boolean insertCreditCard(PayCardBean pcb) {
        boolean inserted = false;

        try {
            ContentValues ex = new ContentValues();
            ex.put("CardType", pcb.getCardType());
            ex.put("CardNum", pcb.getCardNum());
            ex.put("CardLimitDate", pcb.getCardLimitDate());
            ex.put("CardAuthNum", pcb.getCardAuthNum());
            ex.put("EncodeNum", pcb.getEncodeNum());
            ex.put("CardMemo", pcb.getMemoInfo());
            ex.put("BankName", pcb.getBankName());
            ex.put("CardPass", pcb.getCardPass());
            ex.put("Sorting", Integer.valueOf(pcb.getSorting()));
            ex.put("Is3dChecked", Integer.valueOf(pcb.is3dChecked() ? 1 : 0));
            ex.put("CardKey", pcb.getCardKey());
            ex.put("CardToken", pcb.getCardToken());
            ex.put("IsEnabled", Integer.valueOf(pcb.isEnabled() ? 1 : 0));
            ex.put("FilterMode", Integer.valueOf(pcb.getFilterMode()));
            ex.put("CardLockMsg", pcb.getLockMsg());
            long rowid = this.db.insert("CreditCard", (String) null, ex);
            inserted = rowid >= 0L;
            return inserted;
        } catch (Exception e) {
            CrashUtil.logException(e);
            return inserted;
        }
    }

    /**
     * Deletes the row with this _id. An unknown id deletes nothing.
     */
    public void deleteCreditCardWhere(String _id) {
        try {
            this.db.delete("CreditCard", " _id=?  ", new String[]{_id});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Deletes every row whose CardType equals the argument, for example all third-party entries
     * when given ThirdPay.
     */
    public void deleteCreditCardType(String thirdpay) {
        try {
            this.db.delete("CreditCard", " CardType=?  ", new String[]{thirdpay});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Removes stored third-party entries whose pay id is no longer in thirdPays, and always keeps
     * the androidpay entry. It opens its own connection and closes the helper in finally, so a
     * caller must call open() again before using this object afterwards.
     */
    public void deleteUnknowThirdPay(ArrayList<ThirdPay> thirdPays) {
        try {
            this.open();
            StringBuilder cond = new StringBuilder();
            ArrayList<String> args = new ArrayList<>();
            args.add("ThirdPay");
            args.add("androidpay");
            Iterator<ThirdPay> iterator = thirdPays.iterator();

            // Keep every third-party payment that is still in the given list
            while (iterator.hasNext()) {
                ThirdPay thirdPay = iterator.next();
                cond.append(" AND CardNum!=?");
                args.add(String.valueOf(thirdPay.getPayId()));
            }

            // For pay ids 5 and 7, the clause is CardType=? AND CardNum!=? AND CardNum!=? AND
            // CardNum!=?, bound to ThirdPay, androidpay, 5, 7. An empty list deletes every
            // ThirdPay row except androidpay.
            this.db.delete("CreditCard", " CardType=? AND CardNum!=?" + cond, args.toArray(new String[0]));
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            try {
                this.close();
            } catch (Exception e) {
                ;
            }

        }

    }

    /**
     * Takes the database as a parameter because onUpgrade calls it with the handle being upgraded.
     * Sets CardNum to Google Pay on every row whose CardType is exactly ANDROIDPAY. SQLite's = on
     * text is case-sensitive by default, so other spellings are left untouched.
     */
    public void updateCardToGooglePay(SQLiteDatabase db) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("CardNum", "Google Pay");
            db.update("CreditCard", ex, " CardType=\'ANDROIDPAY\'", (String[]) null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Overwrites the row with the bean's _id. Bonus, FilterMode and CardLockMsg are not in the
     * values, so their stored contents survive the update.
     */
    public void updateThirdPay(PayCardBean pcb) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("CardType", pcb.getCardType());
            ex.put("CardNum", pcb.getCardNum());
            ex.put("CardLimitDate", pcb.getCardLimitDate());
            ex.put("CardAuthNum", pcb.getCardAuthNum());
            ex.put("EncodeNum", pcb.getEncodeNum());
            ex.put("CardMemo", pcb.getMemoInfo());
            ex.put("BankName", pcb.getBankName());
            ex.put("CardPass", pcb.getCardPass());
            ex.put("Sorting", Integer.valueOf(pcb.getSorting()));
            ex.put("Is3dChecked", Integer.valueOf(pcb.is3dChecked() ? 1 : 0));
            ex.put("CardKey", pcb.getCardKey());
            ex.put("CardToken", pcb.getCardToken());
            ex.put("IsEnabled", Integer.valueOf(pcb.isEnabled() ? 1 : 0));
            this.db.update("CreditCard", ex, " _id=?", new String[]{pcb.getId()});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Removes every card that is not a third-party entry; ThirdPay rows stay.
     */
    public void deleteCreditCard() {
        try {
            this.db.delete("CreditCard", "CardType!=?", new String[]{"ThirdPay"});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Empties ten history and record tables, while CreditCard, PageMgr, OnCarPrompt, MainPage,
     * SlidingPage and SubSlidingPage keep their rows. The deletes do not run in a transaction, so
     * if one throws, the tables after it keep their data.
     */
    public void deleteUserData() {
        try {
            this.db.delete("BasicRec", (String) null, (String[]) null);
            this.db.delete("CouponRec", (String) null, (String[]) null);
            this.db.delete("SigningRec", (String) null, (String[]) null);
            this.db.delete("Payway", (String) null, (String[]) null);
            this.db.delete("WorkState", (String) null, (String[]) null);
            this.db.delete("CreditCardRec", (String) null, (String[]) null);
            this.db.delete("MsgRec", (String) null, (String[]) null);
            this.db.delete("PUSHRec", (String) null, (String[]) null);
            this.db.delete("Dispmsg", (String) null, (String[]) null);
            this.db.delete("WorkList", (String) null, (String[]) null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Changes only CardMemo of the row with this _id; every other column is untouched.
     */
    public void updateCreditCardWhere(String _id, String memo) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("CardMemo", memo);
            this.db.update("CreditCard", ex, " _id=?", new String[]{_id});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Sets only CardLockMsg of the row with this _id. The card readers return it through
     * setLockMsg.
     */
    public void updateCreditCardLockMsg(String _id, String msg) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("CardLockMsg", msg);
            this.db.update("CreditCard", ex, " _id=?", new String[]{_id});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Marks every push record with this NotifyId as seen by setting Status to 1.
     * isNotificationUnread counts only the rows still at 0.
     */
    public void setNotificationStatusSeen(String notifyId) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("Status", Integer.valueOf(1));
            this.db.update("PUSHRec", ex, " NotifyId=?", new String[]{notifyId});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Takes an explicit database so onUpgrade can seed routing rows into the handle being
     * upgraded. db.insert reports failure by returning -1 rather than throwing, so this returns
     * true even when no row was written. It returns false only when an exception escapes, such as
     * one from a null argument.
     */
    public boolean insertPageMgr(SQLiteDatabase db, PageMgrBean pmb) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("Target", pmb.getTarget());
            ex.put("Page1", pmb.getPage1());
            ex.put("Page2", pmb.getPage2());
            ex.put("Page3", pmb.getPage3());
            ex.put("Page4", pmb.getPage4());
            ex.put("Desc", pmb.getDesc());
            db.insert("PageMgr", (String) null, ex);
            return true;
        } catch (Exception e) {
            e.fillInStackTrace();
            return false;
        }
    }

    /**
     * Deletes all PageMgr rows with this Target, working through the db field.
     */
    public void deletePageMgr(String target) {
        try {
            this.db.delete("PageMgr", " Target=?  ", new String[]{target});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Stores one on-car prompt. epay is an int put into a TEXT column, and getPromptByPaymethod
     * parses it back with Integer.parseInt.
     */
    public boolean insertPrompt(GetPromptOnCar gpoc) {
        try {
            ContentValues ex = new ContentValues();
            ex.put("paymethod", gpoc.getPaymethod());
            ex.put("title", gpoc.getTitle());
            ex.put("key1", gpoc.getKey1());
            ex.put("key2", gpoc.getKey2());
            ex.put("key1val", gpoc.getKey1val());
            ex.put("key2val", gpoc.getKey2val());
            ex.put("msgremind", gpoc.getMsgremind());
            ex.put("epay", Integer.valueOf(gpoc.getEpay()));
            this.db.insert("OnCarPrompt", (String) null, ex);
            return true;
        } catch (Exception e) {
            e.fillInStackTrace();
            return false;
        }
    }

    public void deletePrompt() {
        try {
            this.db.delete("OnCarPrompt", (String) null, (String[]) null);
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Reads every stored prompt whatever its paymethod. Returns null both when the table is empty
     * and when anything fails, so callers must test for null rather than for an empty list.
     */
    public ArrayList<OnCarPromptBean> getPromptByPaymethod() {
        Cursor c = null;

        try {
            ArrayList prompts = new ArrayList();
            // A raw query with no arguments; columns are read below by their position in this
            // SELECT.
            c = this.db.rawQuery("SELECT paymethod,title,key1,key2,key1val,key2val,msgremind,epay FROM  OnCarPrompt", (String[]) null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    OnCarPromptBean opb = new OnCarPromptBean();
                    opb.setPaymethod(c.getString(0));
                    opb.setTitle(c.getString(1));
                    opb.setKey1(c.getString(2));
                    opb.setKey2(c.getString(3));
                    opb.setKey1val(c.getString(4));
                    opb.setKey3val(c.getString(5));
                    opb.setMsgremid(c.getString(6));
                    // A non-numeric epay makes parseInt throw, which ends the whole read and
                    // yields null instead of a partial list.
                    opb.setEpay(Integer.parseInt(c.getString(7)));
                    prompts.add(opb);
                }

                return prompts;
            }

            return null;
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
     * Returns the msgId values, newest _When first, in an array as long as the row count. Returns
     * null when the table is empty or the query fails.
     */
    public String[] getMsgRec() {
        String[] ret = null;
        Cursor c = null;

        try {
            c = this.db.query("MsgRec", new String[]{"msgId"}, (String) null, (String[]) null, (String) null, (String) null, "_When DESC");
            if (c.getCount() > 0) {
                ret = new String[c.getCount()];
                int i = 0;

                while (c.moveToNext()) {
                    ret[i] = c.getString(0);
                    ++i;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return ret;
    }

    /**
     * Adds a push record stamped with UiHelper.getNowDateTime() and Status 0, so it counts as unread
     * until setNotificationStatusSeen runs. saveTime is not written and takes the column's
     * default. Returns true unless an exception is thrown.
     */
    public boolean insertPushRec(PushRecBean prb) {
        boolean inserted = false;

        try {
            ContentValues ex = new ContentValues();
            ex.put("NotifyId", prb.getNotifyId());
            ex.put("Title", prb.getTitle());
            ex.put("Msg", prb.getMsg());
            ex.put("K1Name", prb.getK1name());
            ex.put("K1URL", prb.getK1url());
            ex.put("K2Name", prb.getK2name());
            ex.put("K2URL", prb.getK2url());
            ex.put("K3Name", prb.getK3name());
            ex.put("K3URL", prb.getK3url());
            ex.put("Date", UiHelper.getNowDateTime());
            ex.put("Status", Integer.valueOf(0));
            ex.put("PageId", prb.getPageId());
            ex.put("Para", prb.getPara());
            ex.put("Amt", prb.getAmt());
            ex.put("CopyText", prb.getCopyText());
            this.db.insert("PUSHRec", (String) null, ex);
            return true;
        } catch (Exception e) {
            e.fillInStackTrace();
            return inserted;
        }
    }

    /**
     * Returns all push records ordered by Date, newest first. Date is TEXT, so the ordering is by
     * string comparison. Returns an empty list on failure.
     */
    public ArrayList<PushRecBean> getPushRecList() {
        ArrayList ret = new ArrayList();
        Cursor cursor = null;

        try {
            // Status through saveTime are requested as one projection entry, giving 16 columns in total
            cursor = this.db.query("PUSHRec", new String[]{"NotifyId", "Title", "Msg", "K1Name", "K1URL", "K2Name", "K2URL", "K3Name", "K3URL", "Date", "Status, PageId, Para, Amt, saveTime", "CopyText"}, (String) null, (String[]) null, (String) null, (String) null, "Date DESC");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Index 10 is Status, turned into a seen flag that is true only for 1. Indexes
                    // 11 to 14 are PageId, Para, Amt and saveTime, and 15 is CopyText.
                    PushRecBean prb = new PushRecBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), 1 == cursor.getInt(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15));
                    ret.add(prb);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                ;
            }

        }

        return ret;
    }

    /**
     * Deletes every push record with this NotifyId.
     */
    public void deletePushRec(String NotifyId) {
        try {
            this.db.delete("PUSHRec", " NotifyId=?  ", new String[]{NotifyId});
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * True when at least one push record still has Status 0. False when none do, and also when the
     * query fails.
     */
    public boolean isNotificationUnread() {
        Cursor c = null;

        boolean unread;
        try {
            c = this.db.query("PUSHRec", new String[]{"NotifyId"}, "Status=?", new String[]{"0"}, (String) null, (String) null, (String) null);
            unread = c.getCount() > 0;
            return unread;
        } catch (Exception e) {
            CrashUtil.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }

        }

        unread = false;
        return unread;
    }

    /**
     * Owns Pay.db. It creates the full schema on the first open and migrates older files, seeding
     * PageMgr routing rows through the enclosing PayDB's insertPageMgr along the way.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public Context context;

        public DatabaseHelper(Context context) {
            // Version 30 is compared with the version stored in the file, and a lower stored
            // version triggers onUpgrade. A schema change needs a higher number here, a new step
            // at the end of onUpgrade and the matching change in onCreate.
            super(context, "Pay.db", (SQLiteDatabase.CursorFactory) null, 30);
            this.context = context;
        }

        /**
         * Runs once for a new file and creates all sixteen tables at the current schema. onUpgrade
         * is not called for such a file, so every column added by an upgrade step must also appear
         * here. PageMgr starts empty on this path, because the routing rows are seeded only in
         * onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists CreditCard(_id integer primary key autoincrement,CardType TEXT,CardNum TEXT,CardLimitDate TEXT,CardAuthNum TEXT,EncodeNum TEXT,CardMemo TEXT,BankName TEXT,Bonus Integer,Sorting Integer,CardPass TEXT,Is3dChecked Integer,CardKey TEXT,CardToken TEXT,IsEnabled Integer,FilterMode Integer DEFAULT 0,CardLockMsg TEXT);");
            db.execSQL("create table if not exists BasicRec (  _id integer primary key autoincrement ,CarLicenseNum TEXT   ,TakeTaxiDate TEXT   ,CarGroup TEXT   ,CarNo TEXT  ,Fare TEXT  ,Memo TEXT  ,FailedReason TEXT  ,HistoryRowID TEXT,HistoryWorkID TEXT,Business TEXT,PayMethod TEXT,PayMethodUI INTEGER,CouponAllow INTEGER,PayStatus INTEGER,Phone TEXT );");
            db.execSQL("create table if not exists CouponRec (  _id integer primary key autoincrement ,Coupon TEXT   ,Amt TEXT   ,Edate TEXT   ,IsUsed TEXT   ,UsedDate TEXT   ,MobilePhone TEXT,HistoryRowID TEXT,HistoryWorkID TEXT );");
            db.execSQL("create table if not exists Payway (  _id integer primary key autoincrement ,HistoryRowID TEXT,HistoryWorkID TEXT,PayMethod TEXT );");
            db.execSQL("create table if not exists WorkState (  _id integer primary key autoincrement ,WorkID TEXT,DispatchState TEXT,HurryState TEXT,PayState TEXT,_When LONG ,CommentState TEXT ,IsReserve TEXT ,_Reservewhen LONG  );");
            db.execSQL("create table if not exists MainPage (  Id TEXT ,Type TEXT,Img TEXT,link TEXT,Alink TEXT,Astore TEXT,OpenWindows TEXT,PaymentOnly TEXT,PaymentType TEXT,Encrypt TEXT,StoreId TEXT,Phone TEXT ,Gps TEXT ,WebMode TEXT  );");
            db.execSQL("create table if not exists PageMgr (  _id integer primary key autoincrement ,Target TEXT  ,Page1 TEXT  ,Page2 TEXT  ,Page3 TEXT  ,Page4 TEXT  ,Desc TEXT    );");
            db.execSQL("create table if not exists CreditCardRec (  _id integer primary key autoincrement ,HistoryRowID TEXT  ,HistoryWorkID TEXT  ,TradeDate TEXT  ,CarNo TEXT  ,CarLicenseNum TEXT  ,TradeState TEXT  ,Amt TEXT  ,CardNum TEXT   );");
            db.execSQL("create table if not exists SigningRec (  _id integer primary key autoincrement ,_Date TEXT   ,Carno TEXT   ,Fare TEXT   ,CorpId TEXT   ,CorpName TEXT   ,DepId TEXT,Memo TEXT,SigningNo TEXT,Boarding TEXT,Getoff TEXT,HistoryRowID TEXT,HistoryWorkID TEXT );");
            db.execSQL("create table if not exists OnCarPrompt (  _id integer primary key autoincrement ,paymethod TEXT  ,title TEXT  ,key1 TEXT  ,key2 TEXT  ,key1val TEXT  ,key2val TEXT  ,msgremind TEXT  ,epay TEXT   );");
            db.execSQL("create table if not exists MsgRec (  _id integer primary key autoincrement ,msgId TEXT ,_When LONG  );");
            db.execSQL("create table if not exists SlidingPage (  Id TEXT ,Type TEXT,Img BLOB,link TEXT,Alink TEXT,Astore TEXT,OpenWindows TEXT,Phone TEXT ,Gps TEXT ,DynamicName TEXT  );");
            db.execSQL("create table if not exists SubSlidingPage (  _id integer primary key autoincrement ,BenifitOrManual INTEGER DEFAULT 0,Type TEXT,Title TEXT,Link TEXT,PageId TEXT,OpenWindows TEXT );");
            // Rows inserted without them get saveTime 168 and Status 0.
            db.execSQL("create table if not exists PUSHRec (  _id integer primary key autoincrement ,NotifyId TEXT,Title TEXT,Msg TEXT,K1Name TEXT,K1URL TEXT,K2Name TEXT,K2URL TEXT,K3Name TEXT,K3URL TEXT,Date TEXT,Status INTEGER default 0,PageId TEXT,Para TEXT,Amt TEXT,saveTime TEXT default 168,CopyText TEXT );");
            db.execSQL("create table if not exists Dispmsg (  _id integer primary key autoincrement ,WorkId TEXT ,CannedId TEXT ,CannedName TEXT ,CannedUse TEXT  );");
            // WorkId is unique, so inserting a second row with the same WorkId fails.
            db.execSQL("create table if not exists WorkList( _id integer primary key autoincrement,WorkId TEXT not null unique,CreateTime INTEGER default CURRENT_TIMESTAMP,ProcessState INTEGER default 0,DispatchState TEXT default \'\',PayState TEXT default \'\',CarInfo TEXT default \'\',Detail TEXT default \'\');");
        }

        /**
         * Every step is guarded by oldVersion < N, and the steps run in ascending order. A file at
         * version 10 therefore runs the steps for 11 through 30, and one at version 1 runs them
         * all. Most steps swallow SQL errors, so an ALTER that finds its column already present
         * passes quietly.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 files get a fresh WorkState table; its old rows are dropped.
            if (oldVersion < 2) {
                db.execSQL(" drop table if exists WorkState");
                db.execSQL("create table if not exists WorkState (  _id integer primary key autoincrement ,WorkID TEXT,DispatchState TEXT,HurryState TEXT,PayState TEXT,_When LONG ,CommentState TEXT ,IsReserve TEXT ,_Reservewhen LONG  );");
            }

            // Drops six tables with their data and recreates them at the current schema.
            // CreditCard is only created if missing, so existing cards survive. A CreditCard
            // created here already has every later column, so the CreditCard ALTER steps below
            // fail on it and are ignored.
            if (oldVersion < 3) {
                db.execSQL(" drop table if exists BasicRec");
                db.execSQL(" drop table if exists CouponRec");
                db.execSQL(" drop table if exists Payway");
                db.execSQL(" drop table if exists WorkState");
                db.execSQL(" drop table if exists MainPage");
                db.execSQL(" drop table if exists PageMgr");
                db.execSQL("create table if not exists CreditCard(_id integer primary key autoincrement,CardType TEXT,CardNum TEXT,CardLimitDate TEXT,CardAuthNum TEXT,EncodeNum TEXT,CardMemo TEXT,BankName TEXT,Bonus Integer,Sorting Integer,CardPass TEXT,Is3dChecked Integer,CardKey TEXT,CardToken TEXT,IsEnabled Integer,FilterMode Integer DEFAULT 0,CardLockMsg TEXT);");
                db.execSQL("create table if not exists BasicRec (  _id integer primary key autoincrement ,CarLicenseNum TEXT   ,TakeTaxiDate TEXT   ,CarGroup TEXT   ,CarNo TEXT  ,Fare TEXT  ,Memo TEXT  ,FailedReason TEXT  ,HistoryRowID TEXT,HistoryWorkID TEXT,Business TEXT,PayMethod TEXT,PayMethodUI INTEGER,CouponAllow INTEGER,PayStatus INTEGER,Phone TEXT );");
                db.execSQL("create table if not exists CouponRec (  _id integer primary key autoincrement ,Coupon TEXT   ,Amt TEXT   ,Edate TEXT   ,IsUsed TEXT   ,UsedDate TEXT   ,MobilePhone TEXT,HistoryRowID TEXT,HistoryWorkID TEXT );");
                db.execSQL("create table if not exists Payway (  _id integer primary key autoincrement ,HistoryRowID TEXT,HistoryWorkID TEXT,PayMethod TEXT );");
                db.execSQL("create table if not exists WorkState (  _id integer primary key autoincrement ,WorkID TEXT,DispatchState TEXT,HurryState TEXT,PayState TEXT,_When LONG ,CommentState TEXT ,IsReserve TEXT ,_Reservewhen LONG  );");
                db.execSQL("create table if not exists MainPage (  Id TEXT ,Type TEXT,Img TEXT,link TEXT,Alink TEXT,Astore TEXT,OpenWindows TEXT,PaymentOnly TEXT,PaymentType TEXT,Encrypt TEXT,StoreId TEXT,Phone TEXT ,Gps TEXT ,WebMode TEXT  );");
                db.execSQL("create table if not exists PageMgr (  _id integer primary key autoincrement ,Target TEXT  ,Page1 TEXT  ,Page2 TEXT  ,Page3 TEXT  ,Page4 TEXT  ,Desc TEXT    );");
                db.execSQL("create table if not exists CreditCardRec (  _id integer primary key autoincrement ,HistoryRowID TEXT  ,HistoryWorkID TEXT  ,TradeDate TEXT  ,CarNo TEXT  ,CarLicenseNum TEXT  ,TradeState TEXT  ,Amt TEXT  ,CardNum TEXT   );");
            }

            // ALTER TABLE fails when the column already exists, and the empty catch absorbs that.
            if (oldVersion < 4) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN CardMemo TEXT;");
                } catch (SQLException e) {
                    ;
                }
            }

            PageMgrBean pageMgr;
            // Rebuilds PageMgr from scratch and seeds routing rows. Each row names a Target page,
            // the chain of pages Page1 to Page4 leading to it, and a Desc label. insertPageMgr
            // catches its own exceptions, so one failed row does not stop the rest.
            if (oldVersion < 5) {
                try {
                    db.execSQL(" drop table if exists PageMgr");
                    db.execSQL("create table if not exists PageMgr (  _id integer primary key autoincrement ,Target TEXT  ,Page1 TEXT  ,Page2 TEXT  ,Page3 TEXT  ,Page4 TEXT  ,Desc TEXT    );");
                    PageMgrBean cardDetail = new PageMgrBean();
                    cardDetail.setTarget("PayCardMgrDetail");
                    cardDetail.setPage1("OthersMenu");
                    cardDetail.setPage2("PayCardMgr");
                    cardDetail.setPage3("PayCardMgrQuery");
                    cardDetail.setPage4("PayCardMgrDetail");
                    cardDetail.setDesc("新增信用卡");
                    // PayDB.this reaches the enclosing instance; the row goes into the db handle
                    // passed to onUpgrade.
                    PayDB.this.insertPageMgr(db, cardDetail);
                    PageMgrBean couponEnable = new PageMgrBean();
                    couponEnable.setTarget("PayCouponMgrEnable");
                    couponEnable.setPage1("OthersMenu");
                    couponEnable.setPage2("PayCouponMgr");
                    couponEnable.setPage3("PayCouponMgrEnable");
                    couponEnable.setDesc("啟用酬賞券");
                    PayDB.this.insertPageMgr(db, couponEnable);
                    PageMgrBean activityHome = new PageMgrBean();
                    activityHome.setTarget("Activity_Home");
                    activityHome.setPage1("OthersMenu");
                    activityHome.setPage2("Activity_Home");
                    activityHome.setDesc("里程紅利");
                    PayDB.this.insertPageMgr(db, activityHome);
                    PageMgrBean commercial = new PageMgrBean();
                    commercial.setTarget("CommercialMainPage");
                    commercial.setPage1("OthersMenu");
                    commercial.setPage2("CommercialMainPage");
                    commercial.setDesc("好康專區");
                    PayDB.this.insertPageMgr(db, commercial);
                    PageMgrBean signingQuery = new PageMgrBean();
                    signingQuery.setTarget("PaySigningMgrQuery");
                    signingQuery.setPage1("OthersMenu");
                    signingQuery.setPage2("PaySigningMgr");
                    signingQuery.setPage3("PaySigningMgrQuery");
                    signingQuery.setDesc("查詢可用簽單");
                    PayDB.this.insertPageMgr(db, signingQuery);
                    PageMgrBean homeDelivery = new PageMgrBean();
                    homeDelivery.setTarget("HomeDelivery");
                    homeDelivery.setPage1("OthersMenu");
                    homeDelivery.setPage2("HomeDelivery");
                    homeDelivery.setDesc("我餓了外送");
                    PayDB.this.insertPageMgr(db, homeDelivery);
                    PageMgrBean editProfile = new PageMgrBean();
                    editProfile.setTarget("EditProfile");
                    editProfile.setPage2("OthersMenu");
                    editProfile.setPage1("MemberSetting");
                    editProfile.setPage2("SettingMenu");
                    editProfile.setPage3("EditProfile");
                    editProfile.setDesc("修改會員資料");
                    PayDB.this.insertPageMgr(db, editProfile);
                    PageMgrBean share = new PageMgrBean();
                    share.setTarget("ShareWithFriend");
                    share.setPage1("OthersMenu");
                    share.setPage2("ShareWithFriend");
                    share.setDesc("分享");
                    PayDB.this.insertPageMgr(db, share);
                    PageMgrBean dispatch = new PageMgrBean();
                    dispatch.setTarget("DispatchConfirm");
                    dispatch.setPage1("GmapMain");
                    dispatch.setPage2("DispatchConfirm");
                    dispatch.setDesc("叫車");
                    PayDB.this.insertPageMgr(db, dispatch);
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayMCard");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PayCardMgr");
                    pageMgr.setPage3("PayMCard");
                    pageMgr.setDesc("使用178支付");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    e.fillInStackTrace();
                }
            }

            // These three statements share one try. If the CardPass ALTER fails because the column
            // exists, the OnCarPrompt create after it is skipped.
            if (oldVersion < 6) {
                try {
                    db.execSQL("create table if not exists SigningRec (  _id integer primary key autoincrement ,_Date TEXT   ,Carno TEXT   ,Fare TEXT   ,CorpId TEXT   ,CorpName TEXT   ,DepId TEXT,Memo TEXT,SigningNo TEXT,Boarding TEXT,Getoff TEXT,HistoryRowID TEXT,HistoryWorkID TEXT );");
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN CardPass TEXT;");
                    db.execSQL("create table if not exists OnCarPrompt (  _id integer primary key autoincrement ,paymethod TEXT  ,title TEXT  ,key1 TEXT  ,key2 TEXT  ,key1val TEXT  ,key2val TEXT  ,msgremind TEXT  ,epay TEXT   );");
                } catch (SQLException e) {
                    ;
                }
            }

            // Adds MsgRec, which getMsgRec reads.
            if (oldVersion < 7) {
                try {
                    db.execSQL("create table if not exists MsgRec (  _id integer primary key autoincrement ,msgId TEXT ,_When LONG  );");
                } catch (SQLException e) {
                    ;
                }
            }

            // Adds SlidingPage and seeds routing rows for the card, coupon and signing management
            // pages.
            if (oldVersion < 8) {
                try {
                    db.execSQL("create table if not exists SlidingPage (  Id TEXT ,Type TEXT,Img BLOB,link TEXT,Alink TEXT,Astore TEXT,OpenWindows TEXT,Phone TEXT ,Gps TEXT ,DynamicName TEXT  );");
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayCardMgr");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PayCardMgr");
                    pageMgr.setDesc("178支付與信用卡管理");
                    PayDB.this.insertPageMgr(db, pageMgr);
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayCouponMgr");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PayCouponMgr");
                    pageMgr.setDesc("酬賞券管理");
                    PayDB.this.insertPageMgr(db, pageMgr);
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PaySigningMgr");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PaySigningMgr");
                    pageMgr.setDesc("178支付與電子簽單管理");
                    PayDB.this.insertPageMgr(db, pageMgr);
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("SettingMenu");
                    pageMgr.setPage2("OthersMenu");
                    pageMgr.setPage1("SettingMenu");
                    pageMgr.setDesc("會員專區");
                } catch (SQLException e) {
                    ;
                }
            }

            // A second step under the same bound seeds the MemberSetting route in its own try.
            if (oldVersion < 8) {
                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("MemberSetting");
                    pageMgr.setPage2("OthersMenu");
                    pageMgr.setPage1("MemberSetting");
                    pageMgr.setDesc("會員專區");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }
            }

            // Re-seeds MemberSetting with OthersMenu, then MemberSetting, as its page chain.
            if (oldVersion < 9) {
                try {
                    db.delete("PageMgr", " Target=?  ", new String[]{"MemberSetting"});
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("MemberSetting");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("MemberSetting");
                    pageMgr.setDesc("會員專區");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }
            }

            // For files older than 11, re-seeds MemberSetting again and adds the PayCompoundMgr
            // route rows.
            if (oldVersion < 11) {
                try {
                    db.delete("PageMgr", " Target=?  ", new String[]{"MemberSetting"});
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("MemberSetting");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("MemberSetting");
                    pageMgr.setDesc("會員專區");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }

                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayCompoundMgr");
                    pageMgr.setPage2("OthersMenu");
                    pageMgr.setPage1("PayCompoundMgr");
                    pageMgr.setDesc("信用卡簽單酬賞券管理");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }

                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayCompoundMgr");
                    pageMgr.setPage2("OthersMenu");
                    pageMgr.setPage1("PayCompoundMgr");
                    pageMgr.setDesc("信用卡簽單酬賞券管理");
                    db.delete("PageMgr", " Target=?  ", new String[]{"PayCompoundMgr"});
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }
            }

            // Adds PUSHRec at the current schema. On such a file the PUSHRec ALTER steps from 24
            // on fail and are ignored. Also seeds the route to the push detail page.
            if (oldVersion < 12) {
                try {
                    db.execSQL("create table if not exists PUSHRec (  _id integer primary key autoincrement ,NotifyId TEXT,Title TEXT,Msg TEXT,K1Name TEXT,K1URL TEXT,K2Name TEXT,K2URL TEXT,K3Name TEXT,K3URL TEXT,Date TEXT,Status INTEGER default 0,PageId TEXT,Para TEXT,Amt TEXT,saveTime TEXT default 168,CopyText TEXT );");
                } catch (SQLException e) {
                    ;
                }

                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PushDataD");
                    pageMgr.setPage1("GmapMain");
                    pageMgr.setPage2("MemberSetting");
                    pageMgr.setPage3("PushDataList");
                    pageMgr.setPage4("PushDataD");
                    pageMgr.setDesc("推播訊息查閱");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (SQLException e) {
                    ;
                }
            }

            if (oldVersion < 13) {
                try {
                    db.execSQL("ALTER TABLE SigningRec ADD COLUMN Memo TEXT;");
                } catch (SQLException e) {
                    ;
                }
            }

            // The four ALTERs share one try, so an error in any one of them skips the rest of this
            // step.
            if (oldVersion < 14) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN BankName TEXT;");
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN Bonus INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN Sorting INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE BasicRec ADD COLUMN PayStatus INTEGER DEFAULT 0;");
                } catch (SQLException e) {
                    ;
                }
            }

            if (oldVersion < 15) {
                try {
                    db.execSQL("create table if not exists SubSlidingPage (  _id integer primary key autoincrement ,BenifitOrManual INTEGER DEFAULT 0,Type TEXT,Title TEXT,Link TEXT,PageId TEXT,OpenWindows TEXT );");
                } catch (SQLException e) {
                    ;
                }
            }

            if (oldVersion < 16) {
                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayCouponMgrEnable");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PayCompoundMgr");
                    pageMgr.setPage3("PayCouponMgrEnable");
                    pageMgr.setDesc("啟用酬賞券");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (Exception e) {
                    ;
                }
            }

            // Adds a route row in its own try, then four MainPage columns whose ALTERs share one
            // try, where the first failure skips the rest.
            if (oldVersion < 17) {
                try {
                    pageMgr = new PageMgrBean();
                    pageMgr.setTarget("PayMpayPage");
                    pageMgr.setPage1("OthersMenu");
                    pageMgr.setPage2("PayMpayPage");
                    pageMgr.setDesc("愛心捐款");
                    PayDB.this.insertPageMgr(db, pageMgr);
                } catch (Exception e) {
                    ;
                }

                try {
                    db.execSQL("ALTER TABLE MainPage ADD COLUMN PaymentOnly TEXT;");
                    db.execSQL("ALTER TABLE MainPage ADD COLUMN PaymentType TEXT;");
                    db.execSQL("ALTER TABLE MainPage ADD COLUMN Encrypt TEXT;");
                    db.execSQL("ALTER TABLE MainPage ADD COLUMN StoreId TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion < 18) {
                try {
                    db.execSQL("ALTER TABLE MainPage ADD COLUMN WebMode TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion < 19) {
                try {
                    db.execSQL("create table if not exists Dispmsg (  _id integer primary key autoincrement ,WorkId TEXT ,CannedId TEXT ,CannedName TEXT ,CannedUse TEXT  );");
                } catch (Exception e) {
                    ;
                }
            }

            // Passes the handle being upgraded rather than the db field, which open() assigns only
            // after getWritableDatabase returns.
            if (oldVersion < 20) {
                try {
                    PayDB.this.updateCardToGooglePay(db);
                } catch (Exception e) {
                    ;
                }
            }

            // Adds the 3-D check and token columns, with Is3dChecked defaulting to 0. Every card
            // reader requires Is3dChecked=1, so cards from older files stay hidden until that flag
            // is set to 1.
            if (oldVersion < 21) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN Is3dChecked INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN CardToken TEXT;");
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN CardKey TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            // Existing BasicRec rows receive the column's default Phone value.
            if (oldVersion < 22) {
                try {
                    db.execSQL("ALTER TABLE BasicRec ADD COLUMN Phone TEXT DEFAULT \'55178\';");
                } catch (Exception e) {
                    ;
                }
            }

            // Adds WorkList, which deleteUserData clears.
            if (oldVersion < 23) {
                try {
                    db.execSQL("create table if not exists WorkList( _id integer primary key autoincrement,WorkId TEXT not null unique,CreateTime INTEGER default CURRENT_TIMESTAMP,ProcessState INTEGER default 0,DispatchState TEXT default \'\',PayState TEXT default \'\',CarInfo TEXT default \'\',Detail TEXT default \'\');");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion < 24) {
                try {
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN Status INTEGER default 0;");
                } catch (Exception e) {
                    ;
                }
            }

            // IsEnabled defaults to 0 on upgraded files, so getCreditCardList and both
            // getCreditCardListByTypes overloads skip those cards until the column is set to 1.
            if (oldVersion < 25) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN IsEnabled INTEGER DEFAULT 0;");
                } catch (Exception e) {
                    ;
                }
            }

            // The three PUSHRec columns share one try, so the first failure skips the rest.
            if (oldVersion < 26) {
                try {
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN PageId TEXT;");
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN Para TEXT;");
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN Amt TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            // Existing cards get FilterMode 0, so they match getCreditCardListByTypes only when it
            // is called with filterMode 0.
            if (oldVersion < 27) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN FilterMode TEXT DEFAULT 0;");
                } catch (Exception e) {
                    ;
                }
            }

            // Added without a default, so push rows stored before this step hold a null saveTime.
            if (oldVersion < 28) {
                try {
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN saveTime TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            if (oldVersion < 29) {
                try {
                    db.execSQL("ALTER TABLE PUSHRec ADD COLUMN CopyText TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            // The last step. A new schema version continues after it with an oldVersion < 31 step.
            if (oldVersion < 30) {
                try {
                    db.execSQL("ALTER TABLE CreditCard ADD COLUMN CardLockMsg TEXT;");
                } catch (Exception e) {
                    ;
                }
            }

            // After every upgrade, whatever the old version, the chgDateTime entry of the private
            // UserData preferences is reset. commit writes it synchronously, before the database
            // finishes opening.
            PayDB.this.prefs = this.context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
            PayDB.this.prefs.edit().putString("chgDateTime", "").commit();
        }
    }
}
