/*
 * Stores and reads the app's ride-history records in the SQLite table "History", one row per
 * workId, and creates or migrates that table's schema. A row is first written by insert with valid
 * = 0 (or by insertTwddHistory, or copied from the old history file by onCreate, with valid = 1),
 * and becomes visible to getAll, getByWorkId,
 * getDriverHistory and getSuccessListCount only once update(Work) sets valid to 1. The many
 * single-column update methods all key on workId, except updateIsBlackListDriver, which keys on
 * driver. Every read copies columns by position into the History constructor, so the projection
 * array and the argument order must stay in step. onCreate and onUpgrade are static and receive
 * the database directly, while the instance methods use the db handle inherited from MtaxiDb.
 */
package com.obtetec.gettaxi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.util.CrashUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class HistoryDb extends MtaxiDb {

	public HistoryDb(Context context) {
		super(context);
	}

	/**
	 * 新增一筆History到DB中
	 * 
	 * @param history
	 * @return 新增是否順利
	 */
	public boolean insert(History history) {
		// Builds a full row from the History object; columns not put here (origAddr, csPhone,
		// state and so on) take the defaults declared in onCreate.
		ContentValues values = new ContentValues();
		values.put("workId", history.getWorkId());
		values.put("createTime", history.getCreateTime());
		values.put("point",
				Address.ArrayToJson(history.getPoint()).toString());
		values.put("dispCannedMsg", history.getDispCannedMsg());
		values.put("dispMemo", history.getDispMemo());
		values.put("mid", history.getMid());
		values.put("driver", history.getDriver());
		// The driver image is stored as PNG bytes in the driverImg blob column; when the image is
		// null the column is left out and stays NULL, which the readers turn back into a null
		// drawable.
		if (history.getDriverImg() != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			history.getDriverImg()
					.getBitmap()
					.compress(Bitmap.CompressFormat.PNG, 100, stream);
			values.put("driverImg", stream.toByteArray());
		}
		values.put("rating", history.getRating());
		values.put("cannedMsg", history.getCannedMsg());
		values.put("comment", history.getComment());
		// Booleans are stored as 1/0 integers, and the readers compare against 1 or 0 to rebuild
		// them.
		values.put("emailAgree", history.isEmailAgree() ? 1 : 0);
		values.put("memo", history.getDispMemo());
		values.put("price", history.getPrice());
		values.put("paymethod", history.getPaymethod());
		// valid = 0 keeps the new row hidden from every valid=1 query until update(Work) later
		// sets valid to 1 for the same workId.
		values.put("valid", 0);
		values.put("tips", history.getTips());
		values.put("readOnly", history.getReadOnly());
		values.put("isSpecifyDrv", history.isSpecifyDrv() ? 1 : 0);
		values.put("conditionVertical", true);
		values.put("coupon", history.getCoupon());
		values.put("isTwdd", history.isTwdd() ? 1 : 0);
		// SQLiteDatabase.insert returns -1 on failure, for example when the workId already exists,
		// because onCreate declares workId unique not null; that case yields false.
		return db.insert("History", null, values) >= 0 ? true : false;
	}

	/**
	 * 新增一筆有效（valid = 1）的History到DB中
	 * 
	 * @param history
	 * @return 新增是否順利
	 */
	public boolean insertTwddHistory(History history) {
		// Writes the same columns as insert, differing only in that valid is 1, so the row is
		// visible to the readers at once without a later update(Work).
		ContentValues values = new ContentValues();
		values.put("workId", history.getWorkId());
		values.put("createTime", history.getCreateTime());
		values.put("point",
				Address.ArrayToJson(history.getPoint()).toString());
		values.put("dispCannedMsg", history.getDispCannedMsg());
		values.put("dispMemo", history.getDispMemo());
		values.put("mid", history.getMid());
		values.put("driver", history.getDriver());
		if (history.getDriverImg() != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			history.getDriverImg()
					.getBitmap()
					.compress(Bitmap.CompressFormat.PNG, 100, stream);
			values.put("driverImg", stream.toByteArray());
		}
		values.put("rating", history.getRating());
		values.put("cannedMsg", history.getCannedMsg());
		values.put("comment", history.getComment());
		values.put("emailAgree", history.isEmailAgree() ? 1 : 0);
		values.put("memo", history.getDispMemo());
		values.put("price", history.getPrice());
		values.put("paymethod", history.getPaymethod());
		values.put("valid", 1);
		values.put("tips", history.getTips());
		values.put("readOnly", history.getReadOnly());
		values.put("isSpecifyDrv", history.isSpecifyDrv() ? 1 : 0);
		values.put("conditionVertical", true);
		values.put("coupon", history.getCoupon());
		values.put("isTwdd", history.isTwdd() ? 1 : 0);
		return db.insert("History", null, values) >= 0 ? true : false;
	}

	/**
	 * 返回所有有效的History List，依建立時間由新到舊排序
	 * 
	 * @return List<History>(僅有效的)
	 */
	public ArrayList<History> getAll(TaxiApp app) {
		Cursor cursor = null;
		try {
			// Column positions in this projection are the indices read below (0 id, 2 createTime,
			// 13 driverImg, 26 point, 39 state, 44 conditionVertical, 51 isTwdd, 53 bookId); a new
			// column must be appended at the end, or every later index shifts.
			cursor = db.query("History", new String[] { "id", "workId",
					"createTime", "origAddr", "origLat", "origLng",
					"destAddr", "destLat", "destLng",
					"dispCannedMsg", "dispMemo", "mid", "driver",
					"driverImg", "rating", "cannedMsg", "comment",
					"emailAgree", "memo", "price", "paymethod",
					"csPhone", "mvpn", "drvDisplay", "valid",
					"score", "point", "tips", "readOnly",
					"isSpecifyDrv", "isBlackDriver", "ratingTypeId",
					"ratingRecallId", "newComplaintLostComment",
					"newComplaintLostRecallId", "newComplaintDriverMode",
					"newComplaintDriverComment",
					"newComplaintDriverTypeId",
					"newComplaintDriverRecallId", "state",
					"newComplaintCount", "callCarTips", "isHide",
					"afltid", "conditionVertical", "coupon",
					"carClass", "groupId", "isContactedDrv",
					"isPreFare", "conversationId", "isTwdd",
					"bookType", "bookId" },
					"valid=?", new String[] { String.valueOf(1) },
					null, null, "createTime DESC");
			ArrayList<History> list = new ArrayList<History>(cursor.getCount());
			// With no valid rows this returns an empty list at once, so the trimming step below
			// never runs on an empty result.
			if (cursor.getCount() == 0)
				return new ArrayList<History>();

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					BitmapDrawable driverImg;
					// A NULL or zero-length blob gives a null driverImg; otherwise the bytes are
					// decoded with BitmapFactory and wrapped with the app context's resources.
					if (cursor.getBlob(13) != null && cursor.getBlob(13).length > 0) {
						driverImg = new BitmapDrawable(TaxiApp.getAppContext()
								.getResources(), BitmapFactory.decodeByteArray(
								cursor.getBlob(13), 0, cursor.getBlob(13).length));
					} else
						driverImg = null;

					// A failure while building one History, such as a point value that is not a
					// JSON array, skips only that row; the row is neither added to the list nor
					// counted for trimming.
					try {
						// Arguments are passed in the order the History constructor expects, not
						// in projection order: index 24 (valid) and indices 3 to 8 are not passed
						// at all, and 25 (score) comes after 23.
						History history = new History(cursor.getLong(0),
								cursor.getString(1),
								cursor.getLong(2),
								(Address.ArrayFromJson(new JSONArray(cursor.getString(26)))),
								cursor.getString(9),// dispCannedMsg
								cursor.getString(10),// dispMemo
								cursor.getString(11),// mid
								cursor.getString(12),// driver
								driverImg,
								cursor.getInt(14),// rating
								cursor.getString(15),// cannedMsg
								cursor.getString(16),// comment
								cursor.getInt(17) == 1 ? true : false,// emailAgree
								cursor.getString(18),// memo
								cursor.getInt(19),// price
								cursor.getString(20),// paymethod
								cursor.getString(21),// csPhone
								cursor.getString(22),// mvpn
								cursor.getString(23),// drvDisplay
								cursor.getString(25),// score
								cursor.getInt(27),// tips
								cursor.getInt(28),// readOnly
								cursor.getInt(29),// isSpecifyDrv
								cursor.getInt(30),// isBlackDrivers
								cursor.getString(31),// ratingTypeId,
								cursor.getString(32),// ratingRecallId,
								cursor.getString(33),// newComplaintLostComment,
								cursor.getString(34),// newComplaintLostRecallId,
								cursor.getString(35),// newComplaintDriverMode,
								cursor.getString(36),// newComplaintDriverComment,
								cursor.getString(37),// newComplaintDriverTypeId,
								cursor.getString(38),// newComplaintDriverRecallId,
								cursor.getInt(39),// state
								cursor.getInt(40),// newComplaintCount
								cursor.getInt(41),// callCarTips
								cursor.getInt(42) == 0 ? false : true,// isHide
								cursor.getString(43),// afltid
								cursor.getInt(44) == 0 ? false : true,
								cursor.getString(45),// coupon
								cursor.getString(46),// carClass
								cursor.getString(47),// groupId
								cursor.getInt(48) == 0 ? false : true,// isContactedDrv
								cursor.getInt(49) == 0 ? false : true,// isPreFare
								cursor.getString(50), //conversationId
								cursor.getInt(51) == 1 ? true : false,// isTwdd
								cursor.getString(52),  //bookType
								cursor.getString(53) //bookId
								);
						// Because the query sorts by createTime DESC, the list runs newest to
						// oldest, and its last element is always the oldest row parsed so far.
						list.add(history);
					} catch (Exception e) {
					}

					// 如果交易明細（HistoryList）的數量超過設定上限時，會依據填入時間
					// 由最舊的History依序刪除（Set>HistoryList），使HistoryList數量
					// 仍保持在設定上限以內
					if (cursor.moveToNext() == false) {
						// The end-of-cursor check doubles as the loop exit, and trimming runs only
						// there. Example: with 12 parsed rows and a saving count of 10,
						// removeCount is 2 and the two oldest rows are deleted from both the table
						// and the list; with a saving count of 12 or more, nothing is removed.
						if (list.size() > 0
								&& (list.size() - app.getDispatchSettings().getHistorySavingCounts()) > 0) {
							int removeCount = list.size() - app
									.getDispatchSettings().getHistorySavingCounts();
							for (int i = 0; i < removeCount; i++) {
								// deleteByWorkId removes the table row first, and then the same
								// element is dropped from the list, so the returned list matches
								// what is left in the table.
								deleteByWorkId(list.get(list.size() - 1).getWorkId());
								list.remove(list.size() - 1);
							}
						}
						// The break is the only way out of the do/while(true) loop, so it must
						// stay inside the moveToNext() == false branch.
						break;
					}
				} while (true);
			}
			return list;
		} catch (Exception e) {
			// Any failure outside the per-row catch, including one from deleteByWorkId, is logged;
			// control then falls to the empty list returned after finally.
			CrashUtil.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return new ArrayList<History>();
	}

	/**
	 * 計算建立時間在指定天數內、且state不為100或7的有效History數量
	 * 
	 * @param days
	 * @return 符合條件的數量
	 */
	public int getSuccessListCount(int days) {
		Cursor cursor = null;
		try {
			// Same projection as getAll, so the same column indices apply.
			cursor = db.query("History", new String[] { "id", "workId",
					"createTime", "origAddr", "origLat", "origLng",
					"destAddr", "destLat", "destLng",
					"dispCannedMsg", "dispMemo", "mid", "driver",
					"driverImg", "rating", "cannedMsg", "comment",
					"emailAgree", "memo", "price", "paymethod",
					"csPhone", "mvpn", "drvDisplay", "valid",
					"score", "point", "tips", "readOnly",
					"isSpecifyDrv", "isBlackDriver", "ratingTypeId",
					"ratingRecallId", "newComplaintLostComment",
					"newComplaintLostRecallId", "newComplaintDriverMode",
					"newComplaintDriverComment",
					"newComplaintDriverTypeId",
					"newComplaintDriverRecallId", "state",
					"newComplaintCount", "callCarTips", "isHide",
					"afltid", "conditionVertical", "coupon",
					"carClass", "groupId", "isContactedDrv",
					"isPreFare", "conversationId", "isTwdd",
					"bookType", "bookId" }, "valid=?",
					new String[] { String.valueOf(1) }, null, null,
					"createTime DESC");
			ArrayList<History> successList = new ArrayList<History>(
					cursor.getCount());
			// Zero valid rows gives a count of 0 without reading any columns.
			if (cursor.getCount() == 0)
				return 0;
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					BitmapDrawable driverImg;
					if (cursor.getBlob(13) != null && cursor.getBlob(13).length > 0) {
						driverImg = new BitmapDrawable(TaxiApp.getAppContext()
								.getResources(), BitmapFactory.decodeByteArray(
								cursor.getBlob(13), 0, cursor.getBlob(13).length));
					} else
						driverImg = null;
					// The driver image decoded above is used only to build the History that gets
					// counted; a decode or JSON failure inside this try simply leaves the row
					// uncounted.
					try {
						Calendar createTime = Calendar.getInstance();
						createTime.setTimeInMillis(cursor.getLong(2));
						// The age in days is truncated by TimeUnit.DAYS.convert. Example: a row
						// created 36 hours ago gives 1, so it is counted when days is 1; a row
						// created 47 hours ago also gives 1, and one created 48 hours ago gives 2.
						int ageInDays = (int) TimeUnit.DAYS.convert(Calendar
								.getInstance().getTime().getTime()
								- createTime.getTime().getTime(),
								TimeUnit.MILLISECONDS);
						// A row counts only if its age is within days and its state (index 39) is
						// neither 100 nor 7; rows still at the schema default of -1 are counted.
						if (ageInDays <= days && cursor.getInt(39) != 100
								&& cursor.getInt(39) != 7)
							successList.add(new History(
									cursor.getLong(0),// id
									cursor.getString(1),// workId
									cursor.getLong(2),// createTime
									(Address.ArrayFromJson(new JSONArray(cursor
											.getString(26)))),// point
									cursor.getString(9),// dispCannedMsg
									cursor.getString(10),// dispMemo
									cursor.getString(11),// mid
									cursor.getString(12),// driver
									driverImg,
									cursor.getInt(14),// rating
									cursor.getString(15),// cannedMsg
									cursor.getString(16),// comment
									cursor.getInt(17) == 1 ? true : false,// emailAgree
									cursor.getString(18),// memo
									cursor.getInt(19),// price
									cursor.getString(20),// paymethod
									cursor.getString(21),// csPhone
									cursor.getString(22),// mvpn
									cursor.getString(23),// drvDisplay
									cursor.getString(25),// score
									cursor.getInt(27),// tips
									cursor.getInt(28),// readOnly
									cursor.getInt(29),// isSpecifyDrv
									cursor.getInt(30),// isBlackDrivers
									cursor.getString(31),// ratingTypeId
									cursor.getString(32),// ratingRecallId
									cursor.getString(33),// newComplaintLostComment
									cursor.getString(34),// newComplaintLostRecallId
									cursor.getString(35),// newComplaintDriverMode
									cursor.getString(36),// newComplaintDriverComment
									cursor.getString(37),// newComplaintDriverTypeId
									cursor.getString(38),// newComplaintDriverRecallId
									cursor.getInt(39),// state
									cursor.getInt(40),// newComplaintCount
									cursor.getInt(41),// callCarTips
									cursor.getInt(42) == 0 ? false : true,// isHide
									cursor.getString(43),// afltid
									cursor.getInt(44) == 0 ? false : true,
									cursor.getString(45),// coupon
									cursor.getString(46),// carClass
									cursor.getString(47),// groupId
									cursor.getInt(48) == 0 ? false : true,// isContactedDrv
									cursor.getInt(49) == 0 ? false : true, // isPreFare
									cursor.getString(50), // conversationId
									cursor.getInt(51) == 1 ? true : false,// isTwdd
									cursor.getString(52), //bookType
									cursor.getString(53) // bookId
									));

					} catch (Exception e) {

					}
				} while (cursor.moveToNext());
			}
			// The result is the number of History objects built, so rows whose construction threw
			// an exception are left out of the count.
			return successList.size();

		} catch (Exception e) {
			CrashUtil.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}

	/**
	 * 依WorkId找History
	 * 
	 * @param workId
	 * @return 找到的History
	 */
	public History getByWorkId(String workId) {
		Cursor cursor = null;
		try {
			// workId is unique in the schema, so at most one row can match; the createTime
			// ordering only matters if that constraint is missing.
			cursor = db.query("History", new String[] { "id", "workId",
					"createTime", "origAddr", "origLat", "origLng",
					"destAddr", "destLat", "destLng",
					"dispCannedMsg", "dispMemo", "mid", "driver",
					"driverImg", "rating", "cannedMsg", "comment",
					"emailAgree", "memo", "price", "paymethod",
					"csPhone", "mvpn", "drvDisplay", "valid",
					"score", "point", "tips", "readOnly",
					"isSpecifyDrv", "isBlackDriver", "ratingTypeId",
					"ratingRecallId", "newComplaintLostComment",
					"newComplaintLostRecallId", "newComplaintDriverMode",
					"newComplaintDriverComment",
					"newComplaintDriverTypeId",
					"newComplaintDriverRecallId", "state",
					"newComplaintCount", "callCarTips", "isHide",
					"afltid", "conditionVertical", "coupon",
					"carClass", "groupId", "isContactedDrv",
					"isPreFare", "conversationId", "isTwdd",
					"bookType", "bookId" }, "workId=? AND "
					+ "valid=?", new String[] { workId,
					String.valueOf(1) }, null, null, "createTime"
					+ " DESC");
			// If no valid row has this workId, the method falls through to return null.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				BitmapDrawable driverImg;
				if (cursor.getBlob(13) != null && cursor.getBlob(13).length > 0) {
					driverImg = new BitmapDrawable(TaxiApp.getAppContext()
							.getResources(), BitmapFactory.decodeByteArray(
							cursor.getBlob(13), 0, cursor.getBlob(13).length));
				} else
					driverImg = null;
				// A malformed point column makes the JSONArray constructor throw here; the outer
				// catch logs it and the method returns null.
				return new History(cursor.getLong(0),
						cursor.getString(1),
						cursor.getLong(2),
						(Address.ArrayFromJson(new JSONArray(cursor.getString(26)))),
						cursor.getString(9),// dispCannedMsg
						cursor.getString(10),// dispMemo
						cursor.getString(11), // mid
						cursor.getString(12),// driver
						driverImg,
						cursor.getInt(14),// rating
						cursor.getString(15),// cannedMsg
						cursor.getString(16),// comment
						cursor.getInt(17) == 1 ? true : false,// emailAgree
						cursor.getString(18),// memo
						cursor.getInt(19),// price
						cursor.getString(20),// paymethod
						cursor.getString(21),// csphone
						cursor.getString(22),// mvpn
						cursor.getString(23),// drvDisplay
						cursor.getString(25), // score
						cursor.getInt(27),// tips
						cursor.getInt(28),// readOnly
						cursor.getInt(29),// isSpecifyDrv
						cursor.getInt(30),// isBlackDrivers
						cursor.getString(31),// ratingTypeId
						cursor.getString(32),// ratingRecallId
						cursor.getString(33),// newComplaintLostComment
						cursor.getString(34),// newComplaintLostRecallId
						cursor.getString(35),// newComplaintDriverMode
						cursor.getString(36),// newComplaintDriverComment
						cursor.getString(37),// newComplaintDriverTypeId
						cursor.getString(38),// newComplaintDriverRecallId
						cursor.getInt(39),// state
						cursor.getInt(40),// newComplaintCount
						cursor.getInt(41),// callCarTips
						cursor.getInt(42) == 0 ? false : true,// isHide
						cursor.getString(43),// afltid,
						cursor.getInt(44) == 0 ? false : true,
						cursor.getString(45),// coupon
						cursor.getString(46),// carClass
						cursor.getString(47),// groupId
						cursor.getInt(48) == 0 ? false : true,// isContactedDrv
						cursor.getInt(49) == 0 ? false : true, // isPreFare
						cursor.getString(50), //conversationId
						cursor.getInt(51) == 1 ? true : false,// isTwdd
						cursor.getString(52), //bookType
						cursor.getString(53) //bookId
				);
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// null means either no valid row for this workId or a failure while reading it.
		return null;
	}

	/**
	 * 取得相同車號的history
	 * 
	 * @param driver
	 *            車號
	 * @return 取得的有效History
	 */
	public ArrayList<History> getDriverHistory(String driver) {
		Cursor cursor = null;
		try {
			// The one string joining "isBlackDriver, ratingTypeId, ratingRecallId" turns into
			// three columns once the projection is joined into SQL, so the indices still run 0 to
			// 53 exactly as in getAll.
			cursor = db.query("History", new String[] { "id", "workId",
					"createTime", "origAddr", "origLat", "origLng",
					"destAddr", "destLat", "destLng",
					"dispCannedMsg", "dispMemo", "mid", "driver",
					"driverImg", "rating", "cannedMsg", "comment",
					"emailAgree", "memo", "price", "paymethod",
					"csPhone", "mvpn", "drvDisplay", "valid",
					"score", "point", "tips", "readOnly",
					"isSpecifyDrv","isBlackDriver" + ", " + "ratingTypeId" + ", " + "ratingRecallId",
					"newComplaintLostComment", "newComplaintLostRecallId",
					"newComplaintDriverMode", "newComplaintDriverComment",
					"newComplaintDriverTypeId", "newComplaintDriverRecallId",
					"state","newComplaintCount", "callCarTips", "isHide",
					"afltid", "conditionVertical", "coupon",
					"carClass", "groupId", "isContactedDrv",
					"isPreFare", "conversationId", "isTwdd",
					"bookType", "bookId"}, "driver"
					+ "=? AND " + "valid" + "=?", new String[] { driver,
					String.valueOf(1) }, null, null, "createTime"
					+ " DESC");
			// Unlike getAll, this result is never trimmed to the saving count, and no rows are
			// deleted.
			ArrayList<History> list = new ArrayList<History>(cursor.getCount());
			if (cursor.getCount() == 0)
				return new ArrayList<History>();

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				BitmapDrawable driverImg;
				// driverImg is declared outside the loop but is set again on every row, so no
				// image carries over from one row to the next.
				do {
					if (cursor.getBlob(13) != null && cursor.getBlob(13).length > 0) {
						driverImg = new BitmapDrawable(TaxiApp.getAppContext()
								.getResources(), BitmapFactory.decodeByteArray(
								cursor.getBlob(13), 0, cursor.getBlob(13).length));
					} else
						driverImg = null;
					try {
						// A row that fails to build is skipped by the catch below, and the loop
						// goes on to the next row.
						list.add(new History(cursor.getLong(0),
								cursor.getString(1),
								cursor.getLong(2),
								Address.ArrayFromJson(new JSONArray(cursor
										.getString(26))),
								cursor.getString(9),// dispCannedMsg
								cursor.getString(10),// dispMemo
								cursor.getString(11),// mid
								cursor.getString(12),// driver
								driverImg,
								cursor.getInt(14),// rating
								cursor.getString(15),// cannedMsg
								cursor.getString(16),// comment
								cursor.getInt(17) == 1 ? true : false,// emailAgree
								cursor.getString(18),// memo
								cursor.getInt(19),// price
								cursor.getString(20),// paymethod
								cursor.getString(21),// csphone
								cursor.getString(22),// mvpn
								cursor.getString(23),// drvDisplay
								cursor.getString(25),// score
								cursor.getInt(27),// tips
								cursor.getInt(28),// readOnly
								cursor.getInt(29),// isSpecifyDrv
								cursor.getInt(30),// isBlackDrivers
								cursor.getString(31),// ratingTypeId
								cursor.getString(32),// ratingRecallId
								cursor.getString(33),// newComplaintLostComment
								cursor.getString(34),// newComplaintLostRecallId
								cursor.getString(35),// newComplaintDriverMode
								cursor.getString(36),// newComplaintDriverComment
								cursor.getString(37),// newComplaintDriverTypeId
								cursor.getString(38),// newComplaintDriverRecallId
								cursor.getInt(39),// state
								cursor.getInt(40),// newComplaintCount
								cursor.getInt(41),// callCarTips
								cursor.getInt(42) == 0 ? false : true,// isHide
								cursor.getString(43),// afltid
								cursor.getInt(44) == 0 ? false : true,
								cursor.getString(45),// coupon
								cursor.getString(46),// carClass
								cursor.getString(47),// groupId
								cursor.getInt(48) == 0 ? false : true,// isContactedDrv
								cursor.getInt(49) == 0 ? false : true, // isPreFare
								cursor.getString(50), //conversationId
								cursor.getInt(51) == 1 ? true : false,// isTwdd
								cursor.getString(52), //bookType
								cursor.getString(53) //bookId
								));
					} catch (Exception e) {

					}

				} while (cursor.moveToNext());
			}

			return list;
		} catch (Exception e) {
			CrashUtil.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// An empty list is returned, rather than null, after a logged failure, so callers can
		// always iterate the result.
		return new ArrayList<History>();
	}

	/**
	 * 用work的派車及車輛資訊更新DB，並設為有效
	 * 
	 * @param work
	 * @return 更新是否順利
	 */
	public boolean update(Work work) {
		try {
			// Overwrites the dispatch and car fields of the existing row that has this workId;
			// nothing is inserted if no such row exists.
			ContentValues values = new ContentValues();
			values.put("workId", work.getWorkId());
			values.put("csPhone", work.getDispatchState().getServicePhone());
			values.put("origAddr", work.getDispatchState().getOrigAddr());
			values.put(
					"point",
					Address.ArrayToJson(work.getDispatchState().getPoint())
							.toString());
			values.put("drvDisplay", work.getCarInfo().getDrvDisplay());
			values.put("mid", work.getCarInfo().getMid());
			values.put("driver", work.getCarInfo().getCarId());
			values.put("mvpn", work.getCarInfo().getCarNo5());
			values.put("score", work.getCarInfo().getRating());
			// Setting valid to 1 is what makes a row written by insert visible to the read
			// methods.
			values.put("valid", 1);
			values.put("callCarTips", work.getPayState().getTip());
			values.put("afltid", work.getCarInfo().getAfltidName());
			// carClass is stored as "black" when isNotNormalYellowTaxi() is true, and otherwise as
			// an empty string.
			values.put("carClass", (work.getCarInfo().isNotNormalYellowTaxi())?"black":"");
			values.put("groupId", work.getCarInfo().getGroupId());
			String bookType = work.getDispatchState().getBookType();
			String bookId = work.getDispatchState().getBookId();
			// bookType and bookId are written only when non-null, so a null value keeps whatever
			// the row already holds.
			if (bookType != null){
				values.put("bookType", bookType);
			}
			if (bookId != null){
				values.put("bookId", bookId);
			}
			// SQLiteDatabase.update returns the number of rows changed, so the result is true even
			// when no row has this workId; it is false only when an exception is thrown, for
			// example a null getDispatchState() or getCarInfo().
			return (db.update("History", values, "workId=?", new String[] { work
					.getWorkId() }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新History的point
	 * 
	 * @param workId
	 * @param point
	 * @return 更新是否順利
	 */
	public boolean updatePoint(String workId, ArrayList<Address> point) {
		try {
			ContentValues values = new ContentValues();
			// The list is stored as the JSON text from Address.ArrayToJson, the same format the
			// readers parse back with Address.ArrayFromJson.
			values.put("point", Address.ArrayToJson(point).toString());
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新車單的state
	 * 
	 * @param workId
	 * @param state
	 * @return 更新是否順利
	 */
	public boolean updateState(String workId, int state) {
		try {
			ContentValues values = new ContentValues();
			// Writes state without looking at valid; getSuccessListCount leaves out rows whose
			// state is 100 or 7.
			values.put("state", state);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新車單的新投訴數量
	 * 
	 * @param workId
	 * @param newComplaintCount
	 * @return 更新是否順利
	 */
	public boolean updateNewComplaintCount(String workId,
			int newComplaintCount) {
		try {
			ContentValues values = new ContentValues();
			values.put("newComplaintCount", newComplaintCount);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新客戶修改的memo
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateMemo(String workId, String memo) {
		try {
			ContentValues values = new ContentValues();
			values.put("memo", memo);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新客戶填寫的評價
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateRating(String workId, int rating, String comment,
			boolean emailAgree, String ratingTypeId, String ratingRecallId) {
		try {
			ContentValues values = new ContentValues();
			values.put("rating", rating);
			values.put("comment", comment);
			// ContentValues stores the boolean as 1 or 0, which the readers compare with 1 to
			// rebuild emailAgree.
			values.put("emailAgree", emailAgree);
			values.put("ratingTypeId", ratingTypeId);
			values.put("ratingRecallId", ratingRecallId);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新此司機所有History的isBlackDriver
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateIsBlackListDriver(String driver, int isBlackDriver) {
		try {
			ContentValues values = new ContentValues();
			values.put("isBlackDriver", isBlackDriver);
			// Updates every row for this driver, not a single workId, so all of that driver's
			// history rows carry the same isBlackDriver value.
			return (db.update("History", values, "driver=?",
					new String[] { driver }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 將此車單的isContactedDrv設為1
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateIsContactedDrv(String workId) {
		try {
			ContentValues values = new ContentValues();
			// The string "1" goes into an INTEGER column; readers use getInt and treat any
			// non-zero value as true.
			values.put("isContactedDrv", "1");
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新客戶填寫的comment、emailAgree、ratingTypeId、ratingRecallId
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateComment(String workId, String comment,
			boolean emailAgree, String ratingTypeId, String ratingRecallId) {
		try {
			ContentValues values = new ContentValues();
			// Same as updateRating, except that the rating column is left unchanged.
			values.put("comment", comment);
			values.put("emailAgree", emailAgree);
			values.put("ratingTypeId", ratingTypeId);
			values.put("ratingRecallId", ratingRecallId);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}


	/**
	 * 更新客戶填寫的遺失物comment、recallId
	 * @param workId
	 * @param newComplaintLostComment
	 * @param newComplaintLostRecallId
	 * @return 更新是否順利
	 */
	public boolean updateNewComplaintLostComment(String workId, String newComplaintLostComment,
			String newComplaintLostRecallId) {
		try {
			ContentValues values = new ContentValues();
			values.put("newComplaintLostComment", newComplaintLostComment);
			values.put("newComplaintLostRecallId", newComplaintLostRecallId);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	

	/**
	 * 更新車資及付款方式，price > 0、paymethod 非空時才更新該欄位
	 * 
	 * @param workId
	 * @param price
	 * @param paymethod
	 * @return 更新是否順利
	 */
	public boolean updatePay(String workId, int price, String paymethod) {
		try {
			ContentValues values = new ContentValues();
			// Each field is written only when meaningful, so a price of 0 or a negative price
			// keeps the stored price, including the -1 set by updateForCallcar.
			if (price > 0)
				values.put("price", price);
			if (paymethod != null && paymethod.length() > 0)
				values.put("paymethod", paymethod);
			// If price <= 0 and paymethod is null or empty, values is empty; SQLiteDatabase.update
			// rejects empty values with an exception, which the catch turns into false.
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);

		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新客戶給計程車司機的小費
	 * 
	 * @return 更新是否順利
	 */
	public boolean updateTip(String workId, int tip) {
		try {
			ContentValues values = new ContentValues();
			values.put("tips", tip);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 將車單的price設為-1
	 * 
	 * @param workId
	 * @return 更新是否順利
	 */
	public boolean updateForCallcar(String workId) {
		try {
			ContentValues values = new ContentValues();
			// The stored price becomes -1; because updatePay only writes prices above 0, later
			// calls that pass 0 leave the -1 in place.
			values.put("price", -1);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);

		} catch (Exception e) {

		}
		return false;
	}

	public boolean updateScore(String workId, String score) {
		try {
			ContentValues values = new ContentValues();
			values.put("score", score);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	public boolean updateIsHide(String workId, boolean isHide) {
		try {
			ContentValues values = new ContentValues();
			// Stored as 1/0 and read back at index 42, where any non-zero value means true.
			values.put("isHide", isHide ? 1 : 0);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新read only狀態
	 * 
	 * @param workId
	 * @param readOnly
	 * @return 更新是否順利
	 */
	public boolean updateReadOnly(String workId, int readOnly) {
		try {
			ContentValues values = new ContentValues();
			values.put("readOnly", readOnly);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 更新isPreFare
	 * 
	 * @param workId
	 * @param isPreFare
	 * @return 更新是否順利
	 */
	public boolean updateIsPreFare(String workId, boolean isPreFare) {
		try {
			ContentValues values = new ContentValues();
			// The boolean is stored by ContentValues as 1/0, which the readers rebuild at index 49
			// with != 0.
			values.put("isPreFare", isPreFare);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	public boolean updateConversationId(String workId, String conversationId){
		try {
			ContentValues values = new ContentValues();
			values.put("conversationId", conversationId);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {
		
		}
		return false;
	}
	
	public String getConversationIdByWorkId (String workId){
		Cursor c = null;
		try{
			// Unlike getByWorkId, this lookup does not filter on valid, so it also finds rows
			// written by insert that are not yet valid.
			c = db.query("History", new String[] { "conversationId" }, "workId"
					+ "=?", new String[] { workId }, null, null, null);
			if (c.moveToFirst()) {
				// A row that never had a conversationId set returns the column default of an empty
				// string, not null; null is returned only when no row matches or the read fails.
				return c.getString(0);
			}
			return null;
		}catch (Exception e){
			CrashUtil.logException(e);
			return null;
		}finally{
			if (c != null) c.close();
		}
	}

	/**
	 * 將車單的付款方式設為取消叫車
	 * 
	 * @param workId
	 * @return 更新是否順利
	 */
	public boolean setCancel(String workId) {
		try {
			ContentValues values = new ContentValues();
			// Marks the cancellation by overwriting paymethod with this fixed text; price and
			// state are not touched.
			values.put("paymethod", "取消叫車");
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 設定車單狀態
	 * 
	 * @param workId
	 * @param state
	 * @return 更新是否順利
	 */
	public boolean setAbort(String workId, int state) {
		try {
			ContentValues values = new ContentValues();
			// Writes the state column exactly as updateState does.
			values.put("state", state);
			return (db.update("History", values, "workId=?",
					new String[] { workId }) >= 0);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 清除所有交易明細
	 * 
	 * @return 刪除結果
	 */
	public boolean deleteAll() {
		try {
			// true only when at least one row was deleted, so an already empty table gives false.
			return db.delete("History", null, null) > 0 ? true : false;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 依WorkId刪除交易明細
	 * 
	 * @param workId
	 * @return 刪除的筆數
	 */
	public int deleteByWorkId(String workId) {
		// Returns the number of deleted rows (0 when none match); exceptions are not caught here
		// and pass to the caller, which getAll's outer catch handles.
		return db.delete("History", "workId=?", new String[] { workId });
	}

	/**
	 * 建立History table，並將舊版HistoryDBAdapter的資料搬移過來
	 * 
	 * @param db
	 */
	public static void onCreate(SQLiteDatabase db) {
		// workId is declared unique not null, which is what makes insert fail on a duplicate and
		// lets the workId-keyed updates target a single row. The defaults here (valid 0, state -1,
		// the empty strings) are what rows receive when an insert or a migration leaves a column
		// out.
		String CREATE_TABLE_HISTORY = "create table if not exists "
				+ "History" + "("
				+ "id                            INTEGER primary key autoincrement,"
				+ "workId                        TEXT unique not null,"
				+ "createTime                    INTEGER,"
				+ "csPhone                       TEXT,"
				+ "valid                         INTEGER default 0,"
				+ "state                         INTEGER default -1,"
				+ "newComplaintCount             INTEGER default 0,"
				+ "origAddr                      TEXT default '',"
				+ "origLat                       REAL,"
				+ "origLng                       REAL,"
				+ "destAddr                      TEXT default '',"
				+ "destLat                       REAL,"
				+ "destLng                       REAL,"
				+ "point                         TEXT,"
				+ "dispCannedMsg                 TEXT default '',"
				+ "dispMemo                      TEXT default '',"
				+ "drvDisplay                    TEXT default '',"
				+ "mid                           TEXT default '',"
				+ "driver                        TEXT default '黃色計程車',"
				+ "mvpn                          TEXT default '',"
				+ "driverImg                     NONE,"
				+ "score                         TEXT,"
				+ "rating                        INTEGER default 0,"
				+ "cannedMsg                     TEXT default '',"
				+ "comment                       TEXT default '',"
				+ "emailAgree                    INTEGER default 0,"
				+ "memo                          TEXT default '',"
				+ "price                         INTEGER default 0,"
				+ "paymethod                     TEXT default '',"
				+ "callCarTips                   INTEGER default 0,"
				+ "tips                          INTEGER default 0,"
				+ "readOnly                      INTEGER default 0,"
				+ "isSpecifyDrv                  INTEGER default 0,"
				+ "isBlackDriver                 INTEGER default 0,"
				+ "ratingTypeId                  TEXT default '',"
				+ "ratingRecallId                TEXT default '',"
				+ "newComplaintLostComment       TEXT default '',"
				+ "newComplaintLostRecallId      TEXT default '',"
				+ "newComplaintDriverMode        TEXT default '',"
				+ "newComplaintDriverComment     TEXT default '',"
				+ "newComplaintDriverTypeId      TEXT default '',"
				+ "newComplaintDriverRecallId    TEXT default '',"
				+ "isHide                        INTEGER default 0,"
				+ "afltid                        TEXT default '',"
				+ "conditionVertical             INTEGER default 0,"
				+ "coupon                        TEXT default '',"
				+ "carClass                      TEXT default '',"
				+ "groupId                       TEXT default '',"
				+ "isContactedDrv                INTEGER default 0,"
				+ "isPreFare                     INTEGER default 0,"
				+ "conversationId                TEXT default '',"
				+ "bookType                      TEXT default '',"
				+ "bookId                        TEXT default '',"
				+ "isTwdd                        INTEGER default 0" + ");";
		// "if not exists" lets onUpgrade call this on an older database without failing when the
		// table is already there.
		db.execSQL(CREATE_TABLE_HISTORY);
		// Old data is copied in only after the table exists; any failure while opening or reading
		// the HistoryDBAdapter is swallowed, so table creation itself still succeeds.
		HistoryDBAdapter oldHistoryDb = null;
		Cursor cursor = null;
		try {

			oldHistoryDb = new HistoryDBAdapter(
					TaxiApp.getAppContext());
			oldHistoryDb.open();
			cursor = oldHistoryDb.getAllHistoryCursor();
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {

					ContentValues values = new ContentValues();
					// The old cursor is read by fixed positions, so these indices depend on the
					// column order returned by getAllHistoryCursor.
					values.put("workId", cursor.getString(1));
					values.put("createTime", cursor.getLong(13));
					values.put("origAddr", cursor.getString(4));
					values.put("origLat", cursor.getDouble(15));
					values.put("origLng", cursor.getDouble(16));
					values.put("destAddr", cursor.getString(10));
					values.put("destLat", cursor.getDouble(22));
					values.put("destLng", cursor.getDouble(23));
					// A ride kept before the old file had dispmsgs has none; it keeps the column's
					// default '', which the history list builds its text from.
					if (!cursor.isNull(20))
						values.put("dispCannedMsg", cursor.getString(20));
					values.put("dispMemo", cursor.getString(5));
					values.put("mid", cursor.getString(21));
					// Migrated rows get this fixed driver text and an empty paymethod rather than
					// values from the old data. They are marked valid, so the valid=1 readers list
					// them as they list the rows an upgrade keeps.
					values.put("valid", 1);
					values.put("driver", "司機");
					values.put("rating", cursor.getInt(18));
					values.put("cannedMsg", cursor.getString(19));
					values.put("comment", cursor.getString(14));
					values.put("emailAgree", 1 == cursor.getInt(26) ? true
							: false);
					values.put("memo", cursor.getString(12));
					values.put("price", cursor.getInt(11));
					values.put("paymethod", "");
					// Each insert result is ignored, so a row that breaks the workId constraint is
					// dropped silently and the copy continues with the next row.
					db.insert("History", null, values);
				} while (cursor.moveToNext());
				// The readers build each row from its point, which the upgrade fills the same way.
				addrToPoint(db);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
			if (oldHistoryDb != null) {
				try {
					oldHistoryDb.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 依舊版本號逐步新增History table的欄位
	 * 
	 * @param db
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Databases older than version 2 have no History table, so the whole table is created;
		// every other version falls into the chain of ALTER steps below.
		if (oldVersion < 2) {
			onCreate(db);
		} else {
			// The checks are cumulative, not exclusive. Example: oldVersion 40 runs the blocks for
			// < 41, < 42, < 44, < 45, < 46 and < 47, while oldVersion 3 runs every block from < 6
			// onward.
			if (oldVersion < 3) {
				String sql = "ALTER TABLE History ADD COLUMN csPhone TEXT;";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN mvpn TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN drvDisplay TEXT default '';";
				db.execSQL(sql);
			}

			if (oldVersion < 6) {
				String sql = "ALTER TABLE History ADD COLUMN score TEXT default '';";
				db.execSQL(sql);
				// The new valid column defaults to 0, which would hide every existing row from the
				// valid=1 queries.
				sql = "ALTER TABLE History ADD COLUMN valid INTEGER default 0;";
				db.execSQL(sql);

				ContentValues values = new ContentValues();
				values.put("valid", 1);
				// Marking all existing rows valid keeps them visible after the upgrade.
				db.update("History", values, null, null);
			}

			// After the point column is added, addrToPoint fills it from the old address and
			// coordinate columns; any failure here is swallowed so the later ALTER steps still
			// run.
			if (oldVersion < 9) {
				try {
					String sql = "ALTER TABLE History ADD COLUMN point TEXT;";
					db.execSQL(sql);
					addrToPoint(db);
				} catch (Exception e) {

				}
			}

			if (oldVersion < 19) {
				String sql = "ALTER TABLE History ADD COLUMN tips INTEGER default 0;";
				db.execSQL(sql);
			}

			if (oldVersion < 22) {
				String sql = "ALTER TABLE History ADD COLUMN readOnly INTEGER default 0;";
				db.execSQL(sql);
			}

			if (oldVersion < 24) {
				String sql = "ALTER TABLE History ADD COLUMN isSpecifyDrv INTEGER default 0;";
				db.execSQL(sql);
			}
			if (oldVersion < 25) {
				String sql = "ALTER TABLE History ADD COLUMN isBlackDriver INTEGER default 0;";
				db.execSQL(sql);
			}
			if (oldVersion < 26) {
				String sql = "ALTER TABLE History ADD COLUMN ratingTypeId TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN ratingRecallId TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintLostComment TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintLostRecallId TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintDriverMode TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintDriverComment INTEGER default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintDriverTypeId TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintDriverRecallId TEXT default '';";
				db.execSQL(sql);
				
			}
			if (oldVersion < 28) {
				String sql = "ALTER TABLE History ADD COLUMN state INTEGER default -1;";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN newComplaintCount INTEGER default 0;";
				db.execSQL(sql);
			}
			if (oldVersion < 29) {
				String sql = "ALTER TABLE History ADD COLUMN callCarTips INTEGER default 0;";
				db.execSQL(sql);
			}

			if (oldVersion < 35) {
				String sql = "ALTER TABLE History ADD COLUMN isHide INTEGER default 0;";
				db.execSQL(sql);
			}
			
			if (oldVersion < 37) {
				String sql = "ALTER TABLE History ADD COLUMN afltid TEXT default '';";
				db.execSQL(sql);
			}
			
			if (oldVersion < 38) {
				String sql = "ALTER TABLE History ADD COLUMN conditionVertical INTEGER default 0;";
				db.execSQL(sql);
			}
			
			if (oldVersion < 39) {
				String sql = "ALTER TABLE History ADD COLUMN coupon TEXT default '';";
				db.execSQL(sql);
			}

			if (oldVersion < 41) {
				String sql = "ALTER TABLE History ADD COLUMN carClass TEXT default '';";
				db.execSQL(sql);
				sql = "ALTER TABLE History ADD COLUMN groupId TEXT default '';";
				db.execSQL(sql);

			}
			if (oldVersion < 42) {
				String sql = "ALTER TABLE History ADD COLUMN isContactedDrv INTEGER default 0;";
				db.execSQL(sql);
			}

			// From here on each ALTER is wrapped so that an SQLException, such as one for a column
			// that already exists, does not stop the rest of the upgrade.
			if (oldVersion < 44) {
				try {
					String sql = "ALTER TABLE History ADD COLUMN isPreFare INTEGER default 0;";
					db.execSQL(sql);
				} catch (SQLException e) {
				}
			}

			if (oldVersion < 45) {
				try {
					String sql = "ALTER TABLE History ADD COLUMN conversationId TEXT default '';";
					db.execSQL(sql);
				} catch (SQLException e) {
				}
			}

			if (oldVersion < 46) {
				try {
					String sql = "ALTER TABLE History ADD COLUMN bookType TEXT default '';";
					db.execSQL(sql);
					sql = "ALTER TABLE History ADD COLUMN bookId TEXT default '';";
					db.execSQL(sql);
				} catch (SQLException e) {
				}
			}
			
			if (oldVersion < 47) {
				try {
					String sql = "ALTER TABLE History ADD COLUMN isTwdd INTEGER default 0;";
					db.execSQL(sql);
				} catch (SQLException e) {
				}
			}
		}

	}

	/**
	 * 將舊DB資料的起訖地址及經緯度轉成point
	 * 
	 * @param db
	 */
	public static void addrToPoint(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Only rows whose point is NULL or empty are selected, so rows that already have a
			// point are left as they are.
			cursor = db.query("History", new String[] { "id",
					"origAddr", "origLat", "origLng", "destAddr",
					"destLat", "destLng" }, "point"
					+ " IS NULL OR " + "point" + "=''", null, null, null, null);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					LatLng origPoint = null;
					// A coordinate pair counts only when both latitude and longitude are non-zero.
					// Example: lat 25.0 with lng 0 gives a null origPoint.
					if (cursor.getDouble(2) != 0
							&& cursor.getDouble(3) != 0)
						origPoint = new LatLng(cursor.getDouble(2),
								cursor.getDouble(3));

					LatLng destPoint = null;
					if (cursor.getDouble(5) != 0
							&& cursor.getDouble(6) != 0)
						destPoint = new LatLng(cursor.getDouble(5),
								cursor.getDouble(6));

					ArrayList<Address> point = new ArrayList<Address>(2);
					// A point list is written only when the row has a non-empty origin address and
					// a usable origin point; otherwise the row keeps an empty point.
					if (cursor.getString(1).length() > 0 && origPoint != null) {
						point.add(new Address(
								cursor.getString(1),
								origPoint));
						// The destination is added as a second entry only after the origin, so a
						// row with a destination but no origin gets no point at all.
						if (cursor.getString(4).length() > 0
								&& destPoint != null) {
							point.add(new Address(
									cursor.getString(4),
									destPoint));
						}
						ContentValues values = new ContentValues();
						values.put("point",
								Address.ArrayToJson(point).toString());
						// The update is keyed by the autoincrement id rather than workId, because
						// the cursor selected rows by id.
						db.update("History", values, "id=?",
								new String[] { cursor.getString(0) });
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure while converting is logged, and the rows after it are left unconverted.
			CrashUtil.logException(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
}
