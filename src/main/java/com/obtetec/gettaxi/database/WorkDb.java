/*
 * Persists taxi work orders in a SQLite table named Work and rebuilds Work objects from its rows.
 * insert and update flatten a Work's dispatch state, pay state, car info and optional pre-fare
 * into ContentValues keyed through the column array, while the narrow update methods change only a
 * few columns of the row matched by workId. getAll and getWorkById query with that same array as
 * projection, so cursor positions equal array indexes, and each decoded row gets a flag copied
 * from HistoryDb. The static onCreate and onUpgrade build the table or add columns step by step as
 * the schema version grows. Most methods swallow errors and report them as false, null or an empty
 * map instead of throwing.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.util.CrashUtil;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Table helper for Work rows. Every instance method uses the db handle inherited from MtaxiDb, and
 * rows are always addressed by workId, which the schema marks unique and not null.
 */
public class WorkDb extends MtaxiDb {

    /**
     * Statements run in array order by the version 8 upgrade step, after couponAmt is added; each
     * entry is one complete ALTER.
     */
    public static final String[] ALTER_TABLE_ADD_PREFARE =  new String[] {
        "ALTER TABLE Work ADD COLUMN fare INTEGER ;",
        "ALTER TABLE Work ADD COLUMN tollFare INTEGER ;",
        "ALTER TABLE Work ADD COLUMN oldFare INTEGER ;",
        "ALTER TABLE Work ADD COLUMN rawFare INTEGER ;",
        "ALTER TABLE Work ADD COLUMN uuid TEXT;",
        "ALTER TABLE Work ADD COLUMN discountFormula TEXT;",
        "ALTER TABLE Work ADD COLUMN dynamicFlag TEXT;",
        "ALTER TABLE Work ADD COLUMN dispatchCond TEXT;",
        "ALTER TABLE Work ADD COLUMN routeMin TEXT;",
        "ALTER TABLE Work ADD COLUMN carClass TEXT;",
        "ALTER TABLE Work ADD COLUMN discount TEXT;",
        "ALTER TABLE Work ADD COLUMN returnTrip TEXT;",
        "ALTER TABLE Work ADD COLUMN needTime TEXT;",
        "ALTER TABLE Work ADD COLUMN routeApi TEXT;"
    };

    /**
     * Statements for the version 11 upgrade step. They run in array order inside one try, so a
     * failing entry, such as a column that already exists, skips every entry after it.
     */
    public static final String[] ALTER_TABLE_ADD_PREFARE_3_35 = new String[]{
        "ALTER TABLE Work ADD COLUMN dynamicFlagFlag TEXT ;",
        "ALTER TABLE Work ADD COLUMN memo TEXT ;",
        "ALTER TABLE Work ADD COLUMN travelLength INTEGER ;",
        "ALTER TABLE Work ADD COLUMN dispatchCondFlag TEXT;",
        "ALTER TABLE Work ADD COLUMN travelTime INTEGER ;",
        "ALTER TABLE Work ADD COLUMN drvMsg TEXT;",
        "ALTER TABLE Work ADD COLUMN drvFare TEXT;",
        "ALTER TABLE Work ADD COLUMN drvIncome TEXT;",
        "ALTER TABLE Work ADD COLUMN fareCheck TEXT;",
        "ALTER TABLE Work ADD COLUMN fareLock TEXT;",
        "ALTER TABLE Work ADD COLUMN drvEnterMax TEXT;",
        "ALTER TABLE Work ADD COLUMN discountFlag TEXT;",
        "ALTER TABLE Work ADD COLUMN amt TEXT;",
        "ALTER TABLE Work ADD COLUMN callFlag TEXT;"
    };

    /**
     * Run by the version 13 step with a separate try per statement, so an existing signing column
     * does not stop nego from being added.
     */
    public static final String[] ALTER_TABLE_ADD_SIGNING =  new String[] {
            "ALTER TABLE Work ADD COLUMN signing TEXT;",
            "ALTER TABLE Work ADD COLUMN nego TEXT;"
    };
    /**
     * Run by the version 21 step inside a single try, so a failure on the first entry skips the
     * second.
     */
    public static final String[] ALTER_TABLE_ADD_COUPON_DYNAMIC_FLAG =  new String[] {
            "ALTER TABLE Work ADD COLUMN couponDynamicFlag TEXT;",
            "ALTER TABLE Work ADD COLUMN couponDynamicFlagFlag TEXT;"
    };
    /**
     * Used only to open a HistoryDb while decoding rows; when null, that lookup is skipped and the
     * twdd flag is not set by this class.
     */
    public Context mContext = null;
    /**
     * Column names in projection order. Queries pass this array as the projection, so cursor index
     * i is column[i] whatever order onCreate declares the columns in, and the writers use the same
     * indexes: 35 is point, 71 signing, 73 signing_detail, 82 onCarAskTime. Inserting or
     * reordering an entry shifts every positional read in getAll and getWorkById, so new names
     * belong at the end, with a matching column in onCreate and an upgrade step.
     */
    public String[] column = new String[] {
            "id",
            "workId",
            "createTime",
            "detailVersion",
            "state",
            "processState",
            "origAddr",
            "origLat",
            "origLng",
            "destAddr",
            "destLat",
            "destLng",
            "csPhone",
            "payState",
            "payStateVersion",
            "processPayState",
            "paymethod",
            "paymethodV2",
            "encodeCardNo",
            "bonus",
            "mid",
            "carLat",
            "carLng",
            "carNo",
            "mvpn",
            "carBrand",
            "carSubBrand",
            "carColor",
            "driverName",
            "x1Notify",
            "rating",
            "driverImgUrl",
            "licenseImgUrl",
            "carImgUrl",
            "drvDisplay",
            "point",
            "carDoor",
            "carYear",
            "arrivePoint",
            "couponAmt",
            "fare",
            "tollFare",
            "dynamicFlagFlag",
            "memo",
            "uuid",
            "travelLength",
            "dynamicFlag",
            "dispatchCondFlag",
            "travelTime",
            "oldFare",
            "dispatchCond",
            "rawFare",
            "routeApi",
            "carClass",
            "discount",
            "returnTrip",
            "needTime",
            "drvMsg",
            "drvFare",
            "discountFormula",
            "routeMin",
            "drvIncome",
            "fareLock",
            "fareCheck",
            "drvEnterMax",
            "discountFlag",
            "amt",
            "callFlag",
            "upd_time",
            "car_delay",
            "afltidName",
            "signing",
            "nego",
            "signing_detail",
            "fixfare_udt",
            "extra_mid_udt",
            "oldTerminal",
            "newMidFlag",
            "couponDynamicFlag",
            "couponDynamicFlagFlag",
            "couponOverMsg",
            "tip",
            "onCarAskTime"
    };
    /**
     * Hands the context to MtaxiDb and keeps it for the HistoryDb lookups done while reading rows.
     */
    public WorkDb(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Adds one row built from the whole Work and returns true when SQLite reports a row id. A
     * second insert with the same workId breaks the unique constraint, db.insert then returns -1
     * and the result is false. Any exception, such as a null dispatch state, pay state or car
     * info, also ends in false, with nothing written.
     */
    public boolean insert(Work work, String signing) {
        boolean ret = false;
        try {
            // state is dereferenced on the next lines, so a Work without a dispatch state throws
            // here and the catch turns it into false.
            DispatchState state = work.getDispatchState() ;
            PayState payState = work.getPayState() ;
            CarInfo carInfo = work.getCarInfo() ;
            PreFare preFare = state.getPreFare();
            ContentValues initialValues = new ContentValues();
            initialValues.put(column[1], work.getWorkId());
            initialValues.put(column[2], work.getCreateTime());
            initialValues.put(column[3], work.getDetail());
            // This key differs in case from column[74]; SQLite matches column names without regard
            // to case, so the value lands in fixfare_udt.
            initialValues.put("fixFare_udt", work.getFixfareUdt());
            initialValues.put(column[75], work.getExtraMidUdt());
            {
                initialValues.put(column[4], state.getState());
                initialValues.put(column[5], state.getProcessState());
                // The car-found time is stored in upd_time (index 68) and the delay in car_delay
                // (index 69).
                initialValues.put(column[68], state.getCarFoundTime());
                initialValues.put(column[69], state.getCarDelay());

                // The point list is stored as JSON array text; both readers parse it back with
                // JSONArray and Address.ArrayFromJson, so this column must stay valid JSON for a
                // row to load.
                initialValues.put(column[35], Address.ArrayToJson(state.getPoint()).toString());
                initialValues.put(column[38], state.getArrivePoint());

                initialValues.put(column[12], state.getServicePhone());
            }

            {
                initialValues.put(column[13], payState.getState());
                initialValues.put(column[14], payState.getStateTime());
                initialValues.put(column[15], payState.getProcessState());
                initialValues.put(column[16], payState.getPaymethod());
                initialValues.put(column[17], payState.getPaymethodV2());
                initialValues.put(column[18], payState.getEncodeCardNo());
                // Booleans are kept as 1 or 0; the readers treat only the value 1 as true.
                initialValues.put(column[19], payState.isBonus() ? 1 : 0);
                initialValues.put(column[39], payState.getCouponAmt());
                // A signing bean already held by the pay state supplies both signing (its text
                // form) and signing_detail (its signing string); nego is written only together
                // with a signing.
                if (payState.getSigning() != null) {
                    initialValues.put(column[71], payState.getSigning().toString());
                    initialValues.put(column[73], payState.getSigningString());
                    if (payState.getNego() != null) {
                        initialValues.put(column[72], payState.getNego().toString());
                    }
                }
                // Runs after the block above, so a non-empty argument replaces both columns. For
                // example, with a pay-state signing present and signing = "abc", signing and
                // signing_detail both end as "abc" while nego keeps the bean's text.
                if (signing != null && signing.length() > 0) {
                    initialValues.put(column[71], signing);
                    initialValues.put(column[73], signing);
                }
                initialValues.put(column[20], carInfo.getMid());
                // Without a location the coordinates are left out, so the new row holds NULL
                // there, which the readers turn into a missing driver point.
                if (carInfo.getLocation() != null) {
                    initialValues.put(column[21], carInfo.getLocation().latitude);
                    initialValues.put(column[22], carInfo.getLocation().longitude);
                }
                initialValues.put(column[23], carInfo.getCarId());
                initialValues.put(column[24], carInfo.getCarNo5());
                initialValues.put(column[25], carInfo.getCarBrand());
                initialValues.put(column[26], carInfo.getCarSubbrand());
                initialValues.put(column[27], carInfo.getCarColor());
                initialValues.put(column[28], carInfo.getGivenName());
                initialValues.put(column[29], carInfo.getX1Notify());
                initialValues.put(column[30], carInfo.getRating());
                initialValues.put(column[31], carInfo.getDriverImage());
                initialValues.put(column[33], carInfo.getCarImage());
                initialValues.put(column[32], carInfo.getLicenseImage());
                initialValues.put(column[34], carInfo.getDrvDisplay());
                initialValues.put(column[36], carInfo.getDoor());
                initialValues.put(column[37], carInfo.getCarYear());
                initialValues.put(column[70], carInfo.getAfltidName());
                initialValues.put(column[76], work.getCarInfo().getOldTerminal());
                initialValues.put(column[77], work.getCarInfo().getNewMidFlag());
                initialValues.put(column[81], work.getPayState().getTip());
                initialValues.put(column[82], work.getDispatchState().getOnCarAskTime());
            }
            // With a pre-fare every fare column is filled. memo is always written as an empty
            // string, and distance and duration come from the pre-fare's direction; a null
            // direction or route API throws here and the whole insert returns false.
            if (preFare != null) {
                initialValues.put(column[40], preFare.getFare());
                initialValues.put(column[41], preFare.getTollFare());
                initialValues.put(column[42], preFare.getDynamicFlagFlag());
                initialValues.put(column[43], "");
                initialValues.put(column[44], preFare.getUuid());
                initialValues.put(column[45], preFare.getDirection().getDistance());
                initialValues.put(column[46], preFare.getDynamicFlag());
                initialValues.put(column[47], preFare.getDiscountFlag());
                initialValues.put(column[48], preFare.getDirection().getDuration());
                initialValues.put(column[49], preFare.getOldFare());
                initialValues.put(column[50], preFare.getDispatchCond());
                initialValues.put(column[51], preFare.getRawFare());
                initialValues.put(column[52], preFare.getRouteApi().name());
                initialValues.put(column[53], preFare.getCarClass());
                initialValues.put(column[54], preFare.getDiscountMode());
                initialValues.put(column[55], preFare.getReturnTrip());
                initialValues.put(column[56], preFare.getNeedTime());
                initialValues.put(column[57], preFare.getDrvMsg());
                // drvFare receives the pre-fare's fare value, the same number written to fare
                // above.
                initialValues.put(column[58], preFare.getFare());
                initialValues.put(column[59], preFare.getDiscountFormula());
                initialValues.put(column[60], preFare.getRouteMin());
                initialValues.put(column[61], preFare.getDrvIncome());
                initialValues.put(column[62], preFare.getFareLock());
                initialValues.put(column[63], preFare.getFareCheck());
                initialValues.put(column[64], preFare.getDrvEnterMax());
                initialValues.put(column[65], preFare.getDiscountFlag());
                initialValues.put(column[66], preFare.getAmt());
                initialValues.put(column[67], preFare.getCallflag());
                initialValues.put(column[78], preFare.getCouponDynamicFlag());
                initialValues.put(column[79], preFare.getCouponDynamicFlagFlag());

            } else {
                // Without a pre-fare only this list is set to NULL; the other fare columns, such
                // as travelLength, drvMsg and callFlag, are not in the value set and so stay at
                // their NULL default on a new row.
                initialValues.putNull(column[40]);
                initialValues.putNull(column[41]);
                initialValues.putNull(column[49]);
                initialValues.putNull(column[51]);
                initialValues.putNull(column[44]);
                initialValues.putNull(column[59]);
                initialValues.putNull(column[46]);
                initialValues.putNull(column[50]);
                initialValues.putNull(column[60]);
                initialValues.putNull(column[53]);
                initialValues.putNull(column[54]);
                initialValues.putNull(column[55]);
                initialValues.putNull(column[56]);
                initialValues.putNull(column[52]);
                initialValues.putNull(column[78]);
                initialValues.putNull(column[79]);
            }
            // SQLiteDatabase.insert returns the new row id, or -1 when SQLite rejects the row, for
            // instance on a duplicate workId.
            long rowId = db.insert("Work", null, initialValues);
            ret = rowId >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Loads every row into a map keyed by workId. For each row it rebuilds PreFare, the signing
     * beans, DispatchState, PayState and CarInfo by cursor position, then copies a twdd flag from
     * HistoryDb. An empty table, or an exception outside the inner guarded parts, returns an empty
     * map even when earlier rows were already decoded.
     */
    public HashMap<String, Work> getAll() {
        Cursor cursor = null;
        try {
            // Passing column as the projection is what makes every numeric getter below line up
            // with the array indexes.
            cursor = db.query("Work", column, null, null, null, null, null);
            // getCount is checked first so an empty table falls through to the empty map at the
            // end instead of entering the loop.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                HashMap<String, Work> result = new HashMap<String, Work>(cursor.getCount());
                do {
                    // A coordinate that reads as exactly 0 on either axis counts as no location:
                    // latitude 25.04 with longitude 0 gives a null driver point, as does a row
                    // whose coordinates were never written.
                    LatLng driverPoint = (cursor.getDouble(21) == 0 || cursor.getDouble(22) == 0) ? null : new LatLng(cursor.getDouble(21), cursor.getDouble(22));
                    PreFare preFare = null;
                    try {
                        // Arguments follow PreFare's constructor order by cursor position. If
                        // construction throws, preFare stays null and the row still loads without
                        // a pre-fare.
                        preFare = new PreFare(cursor.getInt(40), cursor.getInt(41), cursor.getString(42), cursor.getString(43), cursor.getString(44), cursor.getInt(45), cursor.getString(46), cursor.getString(47), cursor.getInt(48), cursor.getInt(49), cursor.getString(50), cursor.getInt(51), cursor.getString(52), cursor.getString(53), cursor.getString(54), cursor.getString(55), cursor.getString(56), cursor.getString(57), cursor.getString(58), cursor.getString(59), cursor.getString(60), cursor.getString(61), cursor.getString(62), cursor.getString(63), cursor.getString(64), cursor.getString(65), cursor.getString(66), cursor.getString(67),cursor.getString(78),cursor.getString(79),cursor.getString(80));
                    } catch (Exception e) {
                    }
                    // Signing text is parsed into a bean only when non-empty, and nego only once a
                    // signing bean exists; if PaySigningBean throws both stay null, and if only
                    // PpeNegoMsgBean throws the signing bean is kept.
                    String signingString = cursor.getString(71);
                    String negoString = cursor.getString(72);
                    PpeNegoMsgBean ppeNegoMsgBean = null;
                    PaySigningBean paySigningBean = null;
                    try {
                        if (signingString != null && signingString.length() > 0) {
                            paySigningBean = new PaySigningBean(signingString);
                            if (negoString != null && negoString.length() > 0) {
                                ppeNegoMsgBean = new PpeNegoMsgBean(negoString);
                            }
                        }
                    } catch(Exception e) {
                    }
                    // The point column must hold JSON array text: if JSONArray cannot parse it,
                    // the exception reaches the outer catch and the whole map is discarded. bonus
                    // is decoded as the int 1, couponAmt and tip as ints, and fixfare_udt and
                    // extra_mid_udt are read as strings after an empty-string argument.
                    Work entry = new Work(cursor.getString(1), cursor.getLong(2),
                            new DispatchState(cursor.getInt(4), cursor.getInt(5), cursor.getString(12), Address.ArrayFromJson(new JSONArray(cursor.getString(35))), preFare,
                                    cursor.getInt(38), cursor.getLong(68), cursor.getInt(69), cursor.getString(82)),
                            new PayState(cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getInt(16), cursor.getString(17), cursor.getString(18), cursor.getInt(19) == 1, cursor.getInt(39),
                                    paySigningBean, ppeNegoMsgBean, cursor.getString(73),cursor.getInt(81)),
                            new CarInfo(driverPoint, cursor.getString(20), cursor.getString(23), cursor.getString(24), cursor.getString(25), cursor.getString(26),
                                    cursor.getString(27), cursor.getString(28), cursor.getString(29), cursor.getString(30), cursor.getString(31), cursor.getString(32),
                                    cursor.getString(33), cursor.getString(34), cursor.getString(36), cursor.getString(37),cursor.getString(70),cursor.getString(76),cursor.getString(77)), "",
                            cursor.getString(74), cursor.getString(75) ,null);
                    // Opens a separate HistoryDb for each row to copy its twdd flag; the local
                    // variable named db hides the inherited field only inside this block. A
                    // missing history row leaves the flag untouched, and any failure in the lookup
                    // is ignored.
                    if (mContext != null) {
                        try {
                            HistoryDb db = new HistoryDb(mContext);
                            db.open();
                            History history = db.getByWorkId(entry.getWorkId());
                            if (history != null) {
                                entry.getDispatchState().setTwdd(history.isTwdd());
                            }

                            db.close();
                        } catch (Exception e) {
                        }
                    }
                    // Rows whose workId is null or empty are skipped, so the map can hold fewer
                    // entries than the cursor had rows; because workId is unique, no key is
                    // overwritten.
                    if (entry.getWorkId() != null && !entry.getWorkId().isEmpty()) {
                        result.put(entry.getWorkId(), entry);
                    }
                } while (cursor.moveToNext());
                return result;
            }
        } catch (Exception e) {
            // Logged through CrashUtil, then the finally block closes the cursor and the empty map
            // below is returned.
            CrashUtil.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fallback for an empty table or a failed read, so callers always get a map and never
        // null.
        return new HashMap<String, Work>(3);
    }

    /**
     * Decodes the single row matching workId the same way getAll decodes each row and returns it,
     * or null when no row matches or reading fails. Because workId is unique, at most one row can
     * match.
     */
    public Work getWorkById(String workId) {
        Work workEntry = null;
        Cursor cursor = null;
        try {
            // workId is bound as a selection argument; a null workId makes the bind throw, which
            // ends in the catch and a null result.
            cursor = db.query("Work", column, "workId=?", new String[] {workId}, null, null, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                HashMap<String, Work> result = new HashMap<String, Work>(cursor.getCount());
                // Same zero test as in getAll: either coordinate equal to 0 means no driver point.
                LatLng driverPoint = (cursor.getDouble(21) == 0 || cursor.getDouble(22) == 0) ? null : new LatLng(cursor.getDouble(21), cursor.getDouble(22));
                PreFare preFare = null;
                try {
                    // A failure here is swallowed so the work still loads, just without a
                    // pre-fare.
                    preFare = new PreFare(cursor.getInt(40), cursor.getInt(41), cursor.getString(42), cursor.getString(43), cursor.getString(44), cursor.getInt(45), cursor.getString(46), cursor.getString(47), cursor.getInt(48), cursor.getInt(49), cursor.getString(50), cursor.getInt(51), cursor.getString(52), cursor.getString(53), cursor.getString(54), cursor.getString(55), cursor.getString(56), cursor.getString(57), cursor.getString(58), cursor.getString(59), cursor.getString(60), cursor.getString(61), cursor.getString(62), cursor.getString(63), cursor.getString(64), cursor.getString(65), cursor.getString(66), cursor.getString(67),cursor.getString(78),cursor.getString(79),cursor.getString(80));
                } catch (Exception e) {
                }
                String signingString = cursor.getString(71);
                String negoString = cursor.getString(72);
                PpeNegoMsgBean ppeNegoMsgBean = null;
                PaySigningBean paySigningBean = null;
                try {
                    if (signingString != null && signingString.length() > 0) {
                        paySigningBean = new PaySigningBean(signingString);
                        if (negoString != null && negoString.length() > 0) {
                            ppeNegoMsgBean = new PpeNegoMsgBean(negoString);
                        }
                    }
                } catch(Exception e) {
                }
                // A point value that JSONArray rejects throws past this line into the outer catch,
                // and the method then returns null instead of a partial Work.
                Work entry = new Work(cursor.getString(1), cursor.getLong(2),
                        new DispatchState(cursor.getInt(4), cursor.getInt(5), cursor.getString(12), Address.ArrayFromJson(new JSONArray(cursor.getString(35))), preFare,
                                cursor.getInt(38), cursor.getLong(68), cursor.getInt(69), cursor.getString(82)),
                        new PayState(cursor.getInt(13), cursor.getString(14), cursor.getString(15), cursor.getInt(16), cursor.getString(17), cursor.getString(18), cursor.getInt(19) == 1, cursor.getInt(39),
                                paySigningBean, ppeNegoMsgBean, cursor.getString(73),cursor.getInt(81)),
                        new CarInfo(driverPoint, cursor.getString(20), cursor.getString(23), cursor.getString(24), cursor.getString(25), cursor.getString(26),
                                cursor.getString(27), cursor.getString(28), cursor.getString(29), cursor.getString(30), cursor.getString(31), cursor.getString(32),
                                cursor.getString(33), cursor.getString(34), cursor.getString(36), cursor.getString(37),cursor.getString(70),cursor.getString(76),cursor.getString(77)), "",
                        cursor.getString(74), cursor.getString(75) ,null);
                // Copies twdd from the history row with the same workId, if there is one; errors
                // in this lookup are ignored and the entry is still returned.
                if (mContext != null) {
                    try {
                        HistoryDb db = new HistoryDb(mContext);
                        db.open();
                        History history = db.getByWorkId(entry.getWorkId());
                        if (history != null) {
                            entry.getDispatchState().setTwdd(history.isTwdd());
                        }

                        db.close();
                    } catch (Exception e) {
                    }
                }
                return entry;
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Still null here when no row matched or an exception was caught.
        return workEntry;
    }

    /**
     * Removes the row for workId and returns true only when at least one row went away; no match
     * or any error gives false. The selection spells WorkId with a capital W, which SQLite matches
     * to workId because column names ignore case.
     */
    public boolean deleteByWorkId(String workId) {
        try {
            return db.delete("Work", "WorkId=?", new String[]{workId}) > 0;
        } catch (Exception e) {
        }
        return false;
    }

    // Removes work created more than eight hours ago.
    public boolean deleteExpiredWork() {
        try {
            // createTime is compared as epoch milliseconds: with now at 1,000,000,000 the cutoff
            // is 971,200,000, so a row created at 970,000,000 is removed and one at 980,000,000
            // stays. Rows whose createTime is NULL fail the comparison and are kept.
            return db.delete("Work", "CreateTime<?", new String[]{String.valueOf(System.currentTimeMillis() - 28800000L)}) > 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clears the table; returns false both when it was already empty and on error, so false does
     * not mean rows remain.
     */
    public boolean deleteAll() {
        try {
            return db.delete("Work", null, null) > 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rewrites the row matching work's workId from the whole Work. Unlike insert there is no try,
     * so a null part of the Work, a null route API or an SQLite error propagates to the caller.
     * Any row count of zero or more gives true, so a workId with no stored row still reports
     * success.
     */
    public boolean update(Work work, String signing) {
        DispatchState state = work.getDispatchState() ;
        PayState payState = work.getPayState() ;
        CarInfo carInfo = work.getCarInfo() ;
        PreFare preFare = state.getPreFare();
        // processPayState, onCarAskTime, oldTerminal, newMidFlag, fixfare_udt and extra_mid_udt
        // are never put into this set, so values stored by insert or the narrow setters survive a
        // full update.
        ContentValues initialValues = new ContentValues();
        initialValues.put(column[1], work.getWorkId());
        initialValues.put(column[2], work.getCreateTime());
        initialValues.put(column[3], work.getDetail());
        initialValues.put(column[35], Address.ArrayToJson(state.getPoint()).toString());
        initialValues.put(column[4], state.getState());
        initialValues.put(column[5], state.getProcessState());
        initialValues.put(column[12], state.getServicePhone());
        initialValues.put(column[68], state.getCarFoundTime());
        initialValues.put(column[69], state.getCarDelay());

        initialValues.put(column[13], payState.getState());
        initialValues.put(column[14], payState.getStateTime());
        initialValues.put(column[16], payState.getPaymethod());
        initialValues.put(column[17], payState.getPaymethodV2());
        initialValues.put(column[18], payState.getEncodeCardNo());
        initialValues.put(column[19], payState.isBonus() ? 1 : 0);
        initialValues.put(column[39], payState.getCouponAmt());
        // Only a non-empty signing argument changes signing and signing_detail; the pay state's
        // own signing and nego beans are not consulted here, so the stored ones stay otherwise.
        if (signing != null && signing.length() > 0) {
            initialValues.put(column[71], signing);
            initialValues.put(column[73], signing);
        }
        initialValues.put(column[81], payState.getTip());
        initialValues.put(column[20], carInfo.getMid());
        // A null location leaves the stored car coordinates as they were rather than clearing
        // them.
        if (carInfo.getLocation() != null) {
            initialValues.put(column[21], carInfo.getLocation().latitude);
            initialValues.put(column[22], carInfo.getLocation().longitude);
        }
        initialValues.put(column[23], carInfo.getCarId());
        initialValues.put(column[24], carInfo.getCarNo5());
        initialValues.put(column[25], carInfo.getCarBrand());
        initialValues.put(column[26], carInfo.getCarSubbrand());
        initialValues.put(column[27], carInfo.getCarColor());
        initialValues.put(column[28], carInfo.getApplicant());
        initialValues.put(column[29], carInfo.getX1Notify());
        initialValues.put(column[30], carInfo.getRating());
        initialValues.put(column[31], carInfo.getDriverImage());
        initialValues.put(column[33], carInfo.getCarImage());
        initialValues.put(column[32], carInfo.getLicenseImage());
        initialValues.put(column[34], carInfo.getDrvDisplay());
        initialValues.put(column[36], carInfo.getDoor());
        initialValues.put(column[37], carInfo.getCarYear());
        initialValues.put(column[70], carInfo.getAfltidName());
        initialValues.put(column[38], state.getArrivePoint());

        // travelLength and travelTime are not refreshed here, unlike in insert and updatePreFare;
        // those columns keep their stored values.
        if (preFare != null) {
            initialValues.put(column[40], preFare.getFare());
            initialValues.put(column[41], preFare.getTollFare());
            initialValues.put(column[42], preFare.getDynamicFlagFlag());
            initialValues.put(column[43], "");
            initialValues.put(column[44], preFare.getUuid());
            initialValues.put(column[46], preFare.getDynamicFlag());
            initialValues.put(column[47], preFare.getDiscountFlag());

            initialValues.put(column[49], preFare.getOldFare());
            initialValues.put(column[50], preFare.getDispatchCond());
            initialValues.put(column[51], preFare.getRawFare());
            initialValues.put(column[52], preFare.getRouteApi().name());
            initialValues.put(column[53], preFare.getCarClass());
            initialValues.put(column[54], preFare.getDiscountMode());
            initialValues.put(column[55], preFare.getReturnTrip());
            initialValues.put(column[56], preFare.getNeedTime());
            initialValues.put(column[57], preFare.getDrvMsg());
            initialValues.put(column[58], preFare.getFare());
            initialValues.put(column[59], preFare.getDiscountFormula());
            initialValues.put(column[60], preFare.getRouteMin());
            initialValues.put(column[61], preFare.getDrvIncome());
            initialValues.put(column[62], preFare.getFareLock());
            initialValues.put(column[63], preFare.getFareCheck());
            initialValues.put(column[64], preFare.getDrvEnterMax());
            initialValues.put(column[65], preFare.getDiscountFlag());
            initialValues.put(column[66], preFare.getAmt());
            initialValues.put(column[67], preFare.getCallflag());

            initialValues.put(column[78], preFare.getCouponDynamicFlag());
            initialValues.put(column[79], preFare.getCouponDynamicFlagFlag());
        } else {
            // These NULLs clear the stored core fare fields; the fare columns outside this list
            // keep their previous values.
            initialValues.putNull(column[40]);
            initialValues.putNull(column[41]);
            initialValues.putNull(column[49]);
            initialValues.putNull(column[51]);
            initialValues.putNull(column[44]);
            initialValues.putNull(column[59]);
            initialValues.putNull(column[46]);
            initialValues.putNull(column[50]);
            initialValues.putNull(column[60]);
            initialValues.putNull(column[53]);
            initialValues.putNull(column[54]);
            initialValues.putNull(column[55]);
            initialValues.putNull(column[56]);
            initialValues.putNull(column[52]);
            initialValues.putNull(column[78]);
            initialValues.putNull(column[79]);
        }
        return db.update("Work", initialValues, "workId=?", new String[]{work.getWorkId()}) >= 0;
    }

    /**
     * Sets processState alone; returns true whenever the statement runs, even if no row has this
     * workId, and false only on an exception.
     */
    public boolean updateProcessState(String workId, int state) {
        boolean ret = false;
        try {
            ContentValues args = new ContentValues();
            args.put(column[5], state);
            ret = db.update("Work", args, "workId=?", new String[]{workId}) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Stores processPayState as text; update never writes this column, so the value set here stays
     * through full updates.
     */
    public boolean updateProcessPayState(String workId, String processPayState) {
        boolean ret = false;
        try {
            ContentValues args = new ContentValues();
            args.put(column[15], processPayState);
            ret = db.update("Work", args, "workId=?", new String[]{workId}) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Changes the four payment columns together; bonus is stored as 1 or 0 to match how the
     * readers decode it.
     */
    public boolean updatePaymethod(String workId, int paymethod, String paymethodV2, String encodeCardNo, boolean bonus) {
        boolean ret = false;
        try {
            ContentValues args = new ContentValues();
            args.put(column[16], paymethod);
            args.put(column[17], paymethodV2);
            args.put(column[18], encodeCardNo);
            args.put(column[19], bonus ? 1 : 0);
            ret = db.update("Work", args, "workId=?", new String[]{workId}) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Replaces the fare columns of one row, including travelLength and travelTime from the
     * pre-fare's direction. With a null preFare the value set is empty, which
     * SQLiteDatabase.update rejects with an exception, so the method returns false and the row is
     * unchanged; stored fares are not cleared, unlike in update.
     */
    public boolean updatePreFare(String workId, PreFare preFare) {
        boolean ret = false;
        try {
            ContentValues initialValues = new ContentValues();
            if (preFare != null) {
                initialValues.put(column[40], preFare.getFare());
                initialValues.put(column[41], preFare.getTollFare());
                initialValues.put(column[42], preFare.getDynamicFlagFlag());
                initialValues.put(column[43], "");
                initialValues.put(column[44], preFare.getUuid());
                // getDirection and getRouteApi must return non-null values; otherwise the
                // exception is caught and false is returned with nothing written.
                initialValues.put(column[45], preFare.getDirection().getDistance());
                initialValues.put(column[46], preFare.getDynamicFlag());
                initialValues.put(column[47], preFare.getDiscountFlag());
                initialValues.put(column[48], preFare.getDirection().getDuration());
                initialValues.put(column[49], preFare.getOldFare());
                initialValues.put(column[50], preFare.getDispatchCond());
                initialValues.put(column[51], preFare.getRawFare());
                initialValues.put(column[52], preFare.getRouteApi().name());
                initialValues.put(column[53], preFare.getCarClass());
                initialValues.put(column[54], preFare.getDiscountMode());
                initialValues.put(column[55], preFare.getReturnTrip());
                initialValues.put(column[56], preFare.getNeedTime());
                initialValues.put(column[57], preFare.getDrvMsg());
                // drvFare again takes the fare value, as in insert.
                initialValues.put(column[58], preFare.getFare());
                initialValues.put(column[59], preFare.getDiscountFormula());
                initialValues.put(column[60], preFare.getRouteMin());
                initialValues.put(column[61], preFare.getDrvIncome());
                initialValues.put(column[62], preFare.getFareLock());
                initialValues.put(column[63], preFare.getFareCheck());
                initialValues.put(column[64], preFare.getDrvEnterMax());
                initialValues.put(column[65], preFare.getDiscountFlag());
                initialValues.put(column[66], preFare.getAmt());
                initialValues.put(column[67], preFare.getCallflag());
                initialValues.put(column[78], preFare.getCouponDynamicFlag());
                initialValues.put(column[79], preFare.getCouponDynamicFlagFlag());
            }
            ret = db.update("Work", initialValues, "workId=?", new String[]{workId}) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Sets or clears the signing columns. With a non-null paySigningBean, the signing string, not
     * the bean, goes to both signing and signing_detail, and nego is written or cleared to match
     * ppeNegoMsgBean. With a null bean, signing and nego become NULL while signing_detail keeps
     * its last value.
     */
    public boolean updateSigning(String workId, PaySigningBean paySigningBean, PpeNegoMsgBean ppeNegoMsgBean, String signing) {
        boolean ret = false;
        try {
            ContentValues args = new ContentValues();
            if (paySigningBean != null) {
                args.put(column[71], signing);
                args.put(column[73], signing);
                if (ppeNegoMsgBean != null) {
                    args.put(column[72], ppeNegoMsgBean.toString());
                } else {
                    args.putNull(column[72]);
                }
            } else {
                args.putNull(column[71]);
                args.putNull(column[72]);
            }
            ret = db.update("Work", args, "workId=?", new String[]{workId}) >= 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Writes onCarAskTime for one row; the row count and any error are discarded, so callers
     * cannot tell whether a row matched.
     */
    public void updateOnCarAskTime(String workId, String onCarAskTime) {
        try {
            ContentValues args = new ContentValues();
            args.put(column[82], onCarAskTime);
            db.update("Work", args, " workId=?", new String[]{workId});
        } catch (Exception e) {
        }
    }

    /**
     * Reads back only onCarAskTime. Returns null when no row matches, when the stored value is
     * NULL, or on error; the error is logged first.
     */
    public String getOnCarAskTimeByWorkId(String workId) {
        String onCarAskTime = null;
        Cursor cursor = null;
        try {
            // Single-column projection, so the value sits at cursor index 0.
            cursor = db.query("Work", new String[]{"onCarAskTime"}, "workId=?", new String[]{workId}, null, null, null);
            if (cursor.moveToFirst()) {
                onCarAskTime = cursor.getString(0);
            }
        } catch (Exception e) {
            CrashUtil.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return onCarAskTime;
    }

    /**
     * Creates the table with every current column. The declared order differs from the column
     * array, which does no harm because reads always name columns in the projection. "if not
     * exists" makes a repeat call a no-op, and the unique not-null workId is what makes a
     * duplicate insert fail.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists Work("
            + "id                 INTEGER primary key autoincrement,"
            + "workId             TEXT unique not null,"
            + "createTime         INTEGER,"
            + "detailVersion      TEXT default '',"
            + "state              INTEGER default 0,"
            + "processState       INTEGER default 0,"
            + "origAddr           TEXT default '',"
            + "origLat            REAL,"
            + "origLng            REAL,"
            + "destAddr           TEXT default '',"
            + "destLat            REAL,"
            + "destLng            REAL,"
            + "csPhone            TEXT,"
            + "point              TEXT,"
            + "arrivePoint        INTEGER default 0,"
            + "upd_time           INTEGER default 0,"
            + "car_delay          INTEGER default 0,"
            + "extra_mid_udt      TEXT default '',"
            + "payState           INTEGER default 0,"
            + "payStateVersion    TEXT default '',"
            + "processPayState    TEXT default '',"
            + "paymethod          INTEGER default 0,"
            + "paymethodV2        TEXT default '',"
            + "encodeCardNo       TEXT default '',"
            + "bonus              INTEGER default 0,"
            + "couponAmt          INTEGER default -1,"
            + "signing            TEXT,"
            + "nego               TEXT,"
            + "signing_detail     TEXT,"
            + "fare               INTEGER,"
            + "tollFare           INTEGER,"
            + "oldFare            INTEGER,"
            + "rawFare            INTEGER,"
            + "uuid               TEXT,"
            + "discountFormula    TEXT,"
            + "dynamicFlag        TEXT,"
            + "dispatchCond       TEXT,"
            + "routeMin           TEXT,"
            + "carClass           TEXT,"
            + "discount           TEXT,"
            + "returnTrip         TEXT,"
            + "needTime           TEXT,"
            + "routeApi           TEXT,"
            + "fixfare_udt        TEXT default '',"
            + "dynamicFlagFlag    TEXT,"
            + "memo               TEXT,"
            + "travelLength       INTEGER,"
            + "dispatchCondFlag   TEXT,"
            + "travelTime         INTEGER,"
            + "drvMsg             TEXT,"
            + "drvFare            TEXT,"
            + "drvIncome          TEXT,"
            + "fareLock           TEXT,"
            + "fareCheck          TEXT,"
            + "drvEnterMax        TEXT,"
            + "discountFlag       TEXT,"
            + "amt                TEXT,"
            + "callFlag           TEXT,"
            + "mid                      TEXT default '',"
            + "carLat                   REAL,"
            + "carLng                   REAL,"
            + "carNo                    TEXT default '',"
            + "mvpn                     TEXT default '',"
            + "carBrand                 TEXT default '',"
            + "carSubBrand              TEXT default '',"
            + "carColor                 TEXT default '',"
            + "driverName               TEXT default '',"
            + "x1Notify                 TEXT default '',"
            + "rating                   TEXT default '',"
            + "driverImgUrl             TEXT default '',"
            + "carImgUrl                TEXT default '',"
            + "licenseImgUrl            TEXT default '',"
            + "drvDisplay               TEXT default '',"
            + "carDoor                  TEXT default '',"
            + "carYear                  TEXT default '',"
            + "afltidName               TEXT default '',"
            + "oldTerminal              TEXT default '',"
            + "newMidFlag               TEXT default '',"
            + "couponDynamicFlag        TEXT default '',"
            + "couponDynamicFlagFlag    TEXT default '',"
            + "couponOverMsg            TEXT default '',"
            + "tip                   INTEGER default 0,"
            + "onCarAskTime            TEXT default ''"

                + ");");
    }

    /**
     * Brings an older table up to the current column set. The version checks are not exclusive, so
     * every step above the old version runs in order: from version 12, the steps for 13, 15, 16,
     * 17, 18, 21, 27, 29 and 30 all apply. An ALTER that adds a column already present raises an
     * SQLite error, which the try blocks swallow, so a repeated step leaves the table as it was.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 4 the table is created and the method returns early, skipping every ALTER;
        // create-if-not-exists leaves an already existing table unchanged.
        if (oldVersion < 4) {
            onCreate(db);
            return;
        }

        // Each column has its own try, so one existing column does not block the other two.
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN point TEXT;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN carDoor TEXT;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN carYear TEXT;");
            } catch (Exception e) {
            }
        }

        if (oldVersion < 7) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN upd_time INTEGER default 0;");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN car_delay INTEGER default 0;");
            } catch (Exception e) {
            }
        }

        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN arrivePoint INTEGER default 0;");
            } catch (Exception e) {
            }
            // One try covers couponAmt and the whole ALTER_TABLE_ADD_PREFARE array, so if
            // couponAmt already exists none of the fare columns are attempted in this step.
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN couponAmt INTEGER default -1;");
                for (String sql : ALTER_TABLE_ADD_PREFARE) {
                    db.execSQL(sql);
                }
            } catch (Exception e) {
            }
        }
        if(oldVersion < 10){
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN afltidName TEXT default '';");
            } catch (Exception e) {
            }
        }

        if(oldVersion < 11){
            try {
                // The loop sits inside one try: the first failing statement stops the rest of the
                // array.
                for (String sql : ALTER_TABLE_ADD_PREFARE_3_35) {
                    db.execSQL(sql);
                }
            } catch (Exception e) {
            }
        }
        if (oldVersion < 13) {
            // Here the try is per statement, so each column is attempted independently.
            for (String sql : ALTER_TABLE_ADD_SIGNING) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        }

        if (oldVersion < 15) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN signing_detail TEXT;");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 16) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN fixfare_udt TEXT default '';");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 17) {
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN extra_mid_udt TEXT default '';");
            } catch (Exception e) {
            }
            // 新增欄位：當前車輛的 old terminal
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN oldTerminal TEXT default '';");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 18) {
            // 新增欄位：當前車輛的 newmid_flag
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN newMidFlag TEXT default '';");
            } catch (Exception e) {
            }
        }

        if (oldVersion < 21) {
            try {
                // Single try around the loop, so a failure on couponDynamicFlag skips
                // couponDynamicFlagFlag.
                for (String sql : ALTER_TABLE_ADD_COUPON_DYNAMIC_FLAG) {
                    db.execSQL(sql);
                }
            } catch (Exception e) {
            }
        }
        if(oldVersion < 27){
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN couponOverMsg TEXT default '';");
            } catch (Exception e) {
            }
        }
        if(oldVersion < 29){
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN tip INTEGER default 0;");
            } catch (Exception e) {
            }
        }
        // Latest step; a new column needs a step here with a higher version, plus a declaration in
        // onCreate and an entry at the end of column.
        if(oldVersion < 30){
            try {
                db.execSQL("ALTER TABLE Work ADD COLUMN onCarAskTime TEXT default '';");
            } catch (Exception e) {
            }
        }

    }

}
