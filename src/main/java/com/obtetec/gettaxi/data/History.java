/*
 * Models one taxi order record (points, driver, rating, price, complaint and booking fields) and
 * provides static helpers that build address suggestion lists from stored order history and saved
 * locations. The point list is the shared core: index 0 is the origin and the last element is the
 * destination only when there are at least two points. The helpers open HistoryDb or
 * HistoryLocationDb, read everything, and close the database again. They filter, de-duplicate and
 * reorder the results by use count or by distance from the current GPS position. Incomplete
 * addresses are geocoded asynchronously, written back to the database, and added to the same
 * result list once the geocoding result arrives.
 */
package com.obtetec.gettaxi.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.HistoryLocationDb;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.Triple;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class History implements Serializable {
	/**
	 * Only the full restore constructor assigns id, so every other constructor leaves it at -1.
	 */
	private long id = -1;
	private String workId;
	private long createTime;
	private ArrayList<Address> point;		//起點(必須), 終點(可有可無)
	private String dispCannedMsg, dispMemo;
	private String mid, driver;
	private transient BitmapDrawable driverImg;
	private int rating; //派車服務滿意度
	private String cannedMsg, comment;
	private boolean emailAgree;
	private String memo;
	private int price;
	private String paymethod;
	private String carClass;
	private String csPhone;		//(提供的) 客服電話
	private String mvpn;
	private String drvDisplay;
	private String score;

	private int tips;
	/**
	 * Stored as an int. isReadOnly() treats only the value 1 as true, and getReadOnly() returns
	 * the raw number.
	 */
	private int isReadOnly;
	private boolean isSpecifyDrv;
	private boolean isBlackDriver;
	private String date;
	private String ratingTypeId;
	private String ratingRecallId;
	private String newComplaintLostComment;	//遺失物
	private String newComplaintLostRecallId;	//遺失物
	private String newComplaintDriverMode;		//舉發
	private String newComplaintDriverComment;	//舉發
	private String newComplaintDriverTypeId;		//舉發
	private String newComplaintDriverRecallId;	//舉發

	private int state;
	private int newComplaintCount;
	private int callCarTips;
	private boolean isHide;
	private String afltid;
	private boolean conditionVertical;
	private transient JSONObject book;
	private String coupon;
	private String groupId; //服務大類
	private boolean isContactedDrv = false;	//是否已聯絡司機
	private boolean isPreFare = false;	//是否有預估車資
	private String conversationId;
	private boolean isTwdd;
	private String bookType;	//單子類型
	private String bookId;	//單子ID

	/**
	 * Chains to the workId constructor with an empty workId, so every default set there applies
	 * here too.
	 */
	public History() {
		this("");
	}

	public History(String workId) {
		this.workId = workId;
		// The creation time is taken from the wall clock in milliseconds at construction.
		this.createTime = System.currentTimeMillis();
		this.point = new ArrayList<>();
		this.dispCannedMsg = "";
		this.dispMemo = "";
		this.mid = "";
		this.driver = "";
		this.driverImg = null;
		this.rating = 0;
		this.cannedMsg = "";
		this.comment = "";
		this.emailAgree = false;
		this.memo = "";
		this.price = 0;
		this.paymethod = "";
		// The default customer-service phone depends on the appTypeNew string resource, read
		// through TaxiApp.getAppContext(), so that context must be available whenever a History is
		// built through this path.
		if(TaxiApp.getAppContext().getString(R.string.appTypeNew).equals("173"))
			this.csPhone = "0200000000";
		else
			this.csPhone = "50000";
		this.mvpn = "";
		this.drvDisplay = "";
		this.score = "";
		this.tips = 0;
		this.isReadOnly = 0;
		this.isSpecifyDrv = false;
		this.isBlackDriver = false;
		this.date = "";
		this.ratingTypeId = "";
		this.ratingRecallId = "";

		// New orders start in state 0. The two-argument constructor below starts in state 6
		// instead.
		this.state = 0;
		this.newComplaintCount = 0;
		this.callCarTips = 0;
		this.isHide = false;
		this.afltid = "";
		this.conditionVertical = false;
		this.book = null;
		this.coupon = "";
		this.groupId = "";
		this.isContactedDrv = false;
		this.isPreFare = false;
		this.conversationId = "";
		this.isTwdd = false;
		this.bookType = "";
		this.bookId = "";
	}

	/**
	 * Uses the same defaults as the workId constructor, except that state is 6.
	 */
	public History(String workId, boolean isCancel) {
		this.workId = workId;
		this.createTime = System.currentTimeMillis();
		this.point = new ArrayList<>();
		this.dispCannedMsg = "";
		this.dispMemo = "";
		this.mid = "";
		this.driver = "";
		this.driverImg = null;
		this.rating = 0;
		this.cannedMsg = "";
		this.comment = "";
		this.emailAgree = false;
		this.memo = "";
		this.price = 0;
		this.paymethod = "";
		if(TaxiApp.getAppContext().getString(R.string.appTypeNew).equals("173"))
			this.csPhone = "0200000000";
		else
			this.csPhone = "50000";
		this.mvpn = "";
		this.drvDisplay = "";
		this.score = "";
		this.tips = 0;
		this.isReadOnly = 0;
		this.isSpecifyDrv = false;
		this.isBlackDriver = false;
		this.date = "";
		this.ratingTypeId = "";
		this.ratingRecallId = "";

		this.state = 6;
		this.newComplaintCount = 0;
		this.callCarTips = 0;
		this.isHide = false;
		this.afltid = "";
		this.conditionVertical = false;
		this.book = null;
		this.coupon = "";
		this.groupId = "";
		this.isContactedDrv = false;
		this.isPreFare = false;
		this.conversationId = "";
		this.bookType = "";
		this.bookId = "";
		this.isTwdd = false;
	}

	/**
	 * Builds the points from plain display strings with no location object. dest must be non-null:
	 * an empty dest leaves only the origin, so getDestAddr returns "" and getDestPosition returns
	 * null.
	 */
	public History(String workId, String date, String orig, String dest, String driver, boolean isBlackDriver) {
		this();
		this.workId = workId;
		this.date = date;
		ArrayList<Address> points = new ArrayList<>();
		points.add(new Address(orig, null));
		if (dest.length() > 0)
			points.add(new Address(dest, null));
		this.point = points;
		this.driver = driver;
		this.isBlackDriver = isBlackDriver;
	}

	/**
	 * Starts from the no-argument defaults and then overrides them. The caller's point list is
	 * stored by reference, so later changes to that list show up in this record.
	 */
	public History(String workId, long createTime, ArrayList<Address> point, int price, String paymethod, String driver) {
		this();
		this.workId = workId;
		this.createTime = createTime;
		this.point = point;
		this.price = price;
		this.paymethod = paymethod;
		this.driver = driver;
	}

	/**
	 * The int flags become booleans, with any nonzero value meaning true (for example, 2 gives
	 * true).
	 */
	public History(String workId, ArrayList<Address> point, String dispCannedMsg, String dispMemo, int price, String paymethod, String csPhone, int isSpecifyDrv, int isBlackDriver, int callCarTips, String coupon, boolean isPreFare) {
		this(workId);
		this.workId = workId;
		this.point = point;
		this.dispCannedMsg = dispCannedMsg;
		this.dispMemo = dispMemo;
		this.price = price;
		this.paymethod = paymethod;
		this.csPhone = csPhone;
		this.isSpecifyDrv = isSpecifyDrv == 0 ? false : true;
		this.isBlackDriver = isBlackDriver == 0 ? false : true;
		this.callCarTips = callCarTips;
		this.coupon = coupon;
		this.isPreFare = isPreFare;
	}

	/**
	 * The full restore constructor does not chain to the others, so fields missing from the
	 * parameter list keep Java defaults: date and book stay null, and every string is exactly what
	 * the caller passes.
	 */
	public History(long id, String workId, long createTime, ArrayList<Address> point, String dispCannedMsg, String dispMemo,
				   String mid, String driver, BitmapDrawable driverImg, int rating, String cannedMsg, String comment,
				   boolean emailAgree, String memo, int price, String paymethod, String csPhone, String mvpn,
				   String drvDisplay, String score, int tips, int isReadOnly, int isSpecifyDrv, int isBlackDriver,
				   String ratingTypeId, String ratingRecallId, String newComplaintLostComment, String newComplaintLostRecallId,
				   String newComplaintDriverMode, String newComplaintDriverComment, String newComplaintDriverTypeId, String newComplaintDriverRecallId,
				   int state, int newComplaintCount, int callCarTips, boolean isHide, String afltid, boolean conditionVertical,
				   String coupon, String carClass, String groupId, boolean isContactedDrv, boolean isPreFare, String conversationId, boolean isTwdd, String bookType, String bookId) {
		this.id = id;
		this.workId = workId;
		this.createTime = createTime;
		this.point = point;
		this.dispCannedMsg = dispCannedMsg;
		this.dispMemo = dispMemo;
		this.mid = mid;
		this.driver = driver;
		this.driverImg = driverImg;
		this.rating = rating;
		this.cannedMsg = cannedMsg;
		this.comment = comment;
		this.emailAgree = emailAgree;
		this.memo = memo;
		this.price = price;
		this.paymethod = paymethod;
		this.csPhone = csPhone;
		this.mvpn = mvpn;
		this.drvDisplay = drvDisplay;
		this.score = score;
		this.tips = tips;
		this.isReadOnly = isReadOnly;
		this.isSpecifyDrv = isSpecifyDrv == 0 ? false : true;
		this.isBlackDriver = isBlackDriver == 0 ? false : true;
		this.ratingTypeId = ratingTypeId;
		this.ratingRecallId = ratingRecallId;

		this.newComplaintLostComment = newComplaintLostComment;
		this.newComplaintLostRecallId = newComplaintLostRecallId;
		this.newComplaintDriverMode = newComplaintDriverMode;
		this.newComplaintDriverComment = newComplaintDriverComment;
		this.newComplaintDriverTypeId = newComplaintDriverTypeId;
		this.newComplaintDriverRecallId = newComplaintDriverRecallId;
		this.state = state;
		this.newComplaintCount = newComplaintCount;
		this.callCarTips = callCarTips;
		this.isHide = isHide;
		this.afltid = afltid;
		this.conditionVertical = conditionVertical;
		this.coupon = coupon;
		this.carClass = carClass;
		this.groupId = groupId;

		this.isContactedDrv = isContactedDrv;
		this.isPreFare = isPreFare;
		this.conversationId = conversationId;
		this.isTwdd = isTwdd;
		// A null bookType or bookId is normalised to "", so records built here never hold null in
		// these two fields.
		this.bookType = bookType == null ? "" : bookType;
		this.bookId = bookId == null ? "" : bookId;
	}

	/**
	 * Appends instead of replacing. With [origin], one call produces [origin, dest]; a second call
	 * produces three points, and the newest becomes the destination. On an empty list, dest lands
	 * at index 0 and is read as the origin.
	 */
	public void setDestination(Address dest) {
		point.add(dest);
	}

	/**
	 * Updates the four rating fields together, overwriting any earlier rating.
	 */
	public void setRating(int rating, String cannedMsg, String comment, boolean emailAgree) {
		this.rating = rating;
		this.cannedMsg = cannedMsg;
		this.comment = comment;
		this.emailAgree = emailAgree;
	}

	public void setMemo(String memo){
		this.memo = memo;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public long getId() {
		return id;
	}

	public String getWorkId() {
		return workId;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * The origin is index 0. A null or empty point list yields "" instead of failing.
	 */
	public String getOrigAddr() {
		return point != null && point.size() != 0 ? point.get(0).getDisplay() : "";
	}

	/**
	 * Returns null when there are no points at all.
	 */
	public LatLng getOrigPosition() {
		if(point.size() < 1)
			return null;
		return point.get(0).getLocation();
	}

	public String getDestAddr() {
		try {
			// The destination is the last point, but only when there are at least two. [A] yields
			// "", and [A, B, C] yields C's display. Any exception also maps to "".
			return point.size() < 2 ? "" : point.get(point.size() - 1).getDisplay();
		} catch (Exception e) {
			return "";
		}
	}

	public LatLng getDestPosition() {
		// Applies the same two-point rule as getDestAddr, returning null instead of "".
		if(point.size() < 2)
			return null;
		return point.get(point.size() - 1).getLocation();
	}

	public String getDispCannedMsg() {
		return dispCannedMsg;
	}

	public String getDispMemo() {
		return dispMemo;
	}

	public String getMid() {
		return mid;
	}

	public String getDriver() {
		return driver;
	}

	public BitmapDrawable getDriverImg() {
		return driverImg;
	}

	public int getRating() {
		return rating;
	}

	public String getCannedMsg() {
		return cannedMsg;
	}

	public String getComment() {
		return comment;
	}

	public boolean isEmailAgree() {
		return emailAgree;
	}

	public String getMemo() {
		return memo;
	}

	public int getPrice() {
		return price;
	}

	public String getPaymethod() {
		return paymethod;
	}

	public String getCsPhone() {
		return csPhone;
	}

	public String getMvpn() {
		return mvpn;
	}

	public String getDrvDisplay() {
		return drvDisplay;
	}

	public String getScore() {
		return score;
	}

	/**
	 * Returns the live list, not a copy. filterHistoryAddr relies on this to write geocoded
	 * addresses back into an order.
	 */
	public ArrayList<Address> getPoint() {
		return point;
	}

	public int getTips() {
		return tips;
	}

	public int getReadOnly() {
		return isReadOnly;
	}

	public boolean isReadOnly() {
		return isReadOnly == 1;
	}

	public int getState() {
		return state;
	}

	public void setBook(JSONObject book) {
		this.book = book;
	}

	public JSONObject getBook() {
		return book;
	}

	public String getCoupon() {
		return coupon;
	}

	public boolean isContactedDrv() {
		return isContactedDrv;
	}


	/**
	 * Both hooks delegate to default serialization for every non-transient field; book is written
	 * as its JSON text, and driverImg is not carried.
	 */
	private void writeObject (ObjectOutputStream stream) throws IOException{
		stream.defaultWriteObject();
		stream.writeObject(book != null ? book.toString() : null);
	}

	private void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException{
		stream.defaultReadObject();
		String bookStr = (String) stream.readObject();
		try {
			book = bookStr != null ? new JSONObject(bookStr) : null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Opens HistoryDb, reads every order through getAll(mapApp), and closes it before returning.
	 */
	public static ArrayList<History> getHistoryList(Context context, TaxiApp mapApp) {
		HistoryDb db = new HistoryDb(context);
		db.open();
		ArrayList<History> list = db.getAll(mapApp);
		db.close();
		return list;
	}

	/**
	 * Each triple holds an address plus the canned message and memo that were stored with it, as
	 * inserted by filterHistoryAddr.
	 */
	public static ArrayList<Triple<Address, String, String>> getHistoryLocationList(Context context) {
		HistoryLocationDb db = new HistoryLocationDb(context);
		db.open();
		ArrayList<Triple<Address, String, String>> list = db.getAll();
		db.close();
		return list;
	}

	/**
	 * Ranks saved locations by how often the same display text occurs, most frequent first, then
	 * moves at most one entry near the current position to the end.
	 */
	public static ArrayList<Triple<Address, String, String>> getHistoryLocationListByCount(Context context) {
		HistoryLocationDb db = new HistoryLocationDb(context);
		db.open();
		ArrayList<Triple<Address, String, String>> list = db.getAll();
		db.close();

		Map<Triple<Address, String, String>, Integer> countMap = new HashMap<>();
		// Entries are grouped by display text, and the first triple seen for a display becomes the
		// map key. For displays A, B, A the counts are A:2 and B:1. The key scan is linear per
		// item, so the work grows quadratically with list size.
		for(Triple<Address, String, String> triple : list){
			if(countMap.size() == 0) {
				countMap.put(triple, 1);
			} else {
				boolean isExist = false;
				Triple<Address, String, String> existItem = null;
				for(Triple<Address, String, String> item : countMap.keySet()){
					if(item.getFirst().getDisplay().equals(triple.getFirst().getDisplay())){
						isExist = true;
						existItem = item;
						break;
					}
				}
				if(isExist){
					countMap.put(existItem, countMap.get(existItem) + 1);
				} else {
					countMap.put(triple, 1);
				}
			}
		}

		Map.Entry<Triple<Address, String, String>, Integer>[] entryVector = countMap.entrySet().toArray(new Map.Entry[0]);
		// Comparing entry2 to entry1 sorts by count in descending order. Arrays.sort on objects is
		// stable, so ties keep HashMap iteration order, which is unspecified.
		Arrays.sort(entryVector, new Comparator() {
			@Override
			public int compare(Object entry1, Object entry2) {
				//要根據每一個項目的value進行排序
				return ((Map.Entry<Object, Comparable>)entry2).getValue().compareTo(((Map.Entry<Object, Comparable>)entry1).getValue());
			}
		});

		ArrayList<Triple<Address, String, String>> returnData = new ArrayList<>();
		for(Map.Entry<Triple<Address, String, String>, Integer> data : entryVector) {
			returnData.add(data.getKey());
		}

		// Only the first entry whose LocationUtil distance from the current position is under 200
		// is moved to the end. When no current position is available, the order is left unchanged.
		Triple<Address, String, String> gpsData = null;
		//判斷是否有常用地站在gps上，有的話排到最後一筆
		for(ListIterator<Triple<Address, String, String>> it = returnData.listIterator(); it.hasNext(); ) {
			Triple<Address, String, String> item = it.next();
			if (LocationUtil.getCurrentLatLng(context) != null && LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), item.getFirst().getLocation()) < 200) {
				gpsData = item;
				it.remove();
				break;
			}
		}
		if (gpsData != null) {
			returnData.add(gpsData);
		}
		return returnData;
	}

	/**
	 * Returns the first entry whose distance from the current position is under 50, or null when
	 * none qualifies or no position is available. The list itself is not modified.
	 */
	public static Triple<Address, String, String> get50mCommonlyHistoryAddress(Context context, ArrayList<Triple<Address, String, String>> myList) {
		//判斷是否有站在自定義常用地小於50m
		for(ListIterator<Triple<Address, String, String>> it = myList.listIterator(); it.hasNext(); ) {
			Triple<Address, String, String> item = it.next();
			if (LocationUtil.getCurrentLatLng(context) != null && LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), item.getFirst().getLocation()) < 50) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Mutates and returns the same list, moving the first entry within distance 200 of the current
	 * position to the end, as in getHistoryLocationListByCount.
	 */
	public static ArrayList<Triple<Address, String, String>> filter200mHistoryAddress(Context context, ArrayList<Triple<Address, String, String>> inputData) {
		Triple<Address, String, String> gpsData = null;
		for (ListIterator<Triple<Address, String, String>> it = inputData.listIterator(); it.hasNext(); ) {
			Triple<Address, String, String> item = it.next();
			if (LocationUtil.getCurrentLatLng(context) != null && LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), item.getFirst().getLocation()) < 200) {
				gpsData = item;
				it.remove();
				break;
			}
		}
		if (gpsData != null) {
			inputData.add(gpsData);
		}
		return inputData;
	}

	/**
	 * Collects distinct addresses from every point of every stored order, attaches the order's
	 * canned message and memo to origins only, and saves longer addresses into HistoryLocationDb.
	 */
	public static ArrayList<Triple<Address, String, String>> filterHistoryAddr(Context context, TaxiApp mapApp) {
		ArrayList<Triple<Address, String, String>> histData = new ArrayList<>(30);
		try{
			ArrayList<History> orderList = getHistoryList(context, mapApp);
			for(History item : orderList) {
				if(item.getPoint() != null){
					// The size check runs per point, so once the list holds more than 30 entries,
					// the remaining points and orders add nothing, though the outer loop keeps
					// iterating.
					for(int point_i = 0; point_i < item.getPoint().size() && histData.size() <= 30; point_i++){
						Address address = item.getPoint().get(point_i);
						// Skips hidden points, blank displays, and points with a zero latitude or
						// longitude. getLocation() must be non-null for points that reach this
						// check.
						if(address != null && address.isVisible() && address.getDisplay().length() != 0 && address.getLocation().latitude != 0 && address.getLocation().longitude != 0){
							boolean isHave = false;
							// Treats an address as complete when it has a country, a non-null
							// getDph() and a display. A display containing "航廈" counts as complete
							// only when isB330() or isB320() is true.
							if(!address.getCountry().equals("") && address.getDph() != null && !address.getDisplay().equals("") && (!address.getDisplay().contains("航廈") || address.isB330() || address.isB320())){
								// Duplicates are detected by getAddress(), not by display text.
								// The scan continues through the whole list even after a match.
								for (int i = 0; i < histData.size(); i++) {
									Address remote = histData.get(i).getFirst();
									if (remote.getAddress().equals(address.getAddress()))
										isHave = true;
								}
								if (!isHave) {
									// The message and memo fields are filled only for the origin
									// (point 0). Every other point gets empty strings.
									histData.add(new Triple(address, point_i == 0 ? item.getDispCannedMsg() : "", point_i == 0 ? item.getDispMemo() : ""));
									HistoryLocationDb db = new HistoryLocationDb(context);
									db.open();
									// The triple is always added to the returned list, but it is
									// persisted only when its display is longer than 8 characters.
									// The database is opened and closed for each new address.
									if (address.getDisplay().length() > 8)
										db.insert(address, point_i == 0 ? item.getDispCannedMsg() : "", point_i == 0 ? item.getDispMemo() : "");
									db.close();
								}
							} else {
								// Address is incomplete: geocode it, then save and add it when the result arrives
								JDialog.showLoading(context);
								// Copied into a final local because the anonymous callback may
								// only capture effectively final variables, and point_i keeps
								// changing.
								int finalPoint_i = point_i;
								ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
								// Each incomplete address gets its own Geocoding task on a new
								// single-thread executor, queried with getAddress(). Each task
								// shows one loading dialog, which the callback cancels.
								new Geocoding(mapApp, new OnTaskCompleted<Address>() {
									@Override
									public void onTaskCompleted(Address result) {
										JDialog.cancelLoading();
										if (result != null) {
											// Only country, district, street and postal code are
											// copied from the result onto the same Address object
											// the order holds. The set() call stores it back, and
											// updatePoint persists the whole point list under the
											// order's workId.
											address.setCountry(result.getCountry());
											address.setDistrict(result.getDistrict());
											address.setStreet(result.getStreet());
											address.setPostalCode(result.getPostalCode());
											item.getPoint().set(finalPoint_i, address);
											HistoryDb db = new HistoryDb(context);
											db.open();
											db.updatePoint(item.getWorkId(), item.getPoint());
											db.close();

											// Repeats the de-duplication and insert logic against
											// the same histData list that was returned. Entries
											// added here can therefore appear after the caller
											// already holds the list.
											boolean isHave = false;
											for (int i = 0; i < histData.size(); i++) {
												Address remote = histData.get(i).getFirst();
												if (remote.getAddress().equals(address.getAddress()))
													isHave = true;
											}
											if (!isHave) {
												histData.add(new Triple(address, finalPoint_i == 0 ? item.getDispCannedMsg() : "", finalPoint_i == 0 ? item.getDispMemo() : ""));
												HistoryLocationDb locationDb = new HistoryLocationDb(context);
												locationDb.open();
												if (address.getDisplay().length() > 8)
													locationDb.insert(address, finalPoint_i == 0 ? item.getDispCannedMsg() : "", finalPoint_i == 0 ? item.getDispMemo() : "");
												locationDb.close();
											}

										}
									}
								}, mapApp.getMapApiSetting().getType()).executeOnExecutor(geocodeExecutor, address.getAddress());
								geocodeExecutor.shutdown();
							}
						}
					}

				}

			}
		}catch (Exception e){}

		// Any exception stops the scan silently, and whatever had been collected by then is
		// returned.
		return histData;
	}

	/**
	 * Builds a suggestion list from saved locations and de-duplicates it by display text rather
	 * than getAddress(). Incomplete entries are geocoded and updated by address. The list is
	 * sorted nearest-first when a position is known; otherwise the stored order is reversed.
	 */
	@NonNull
	public static ArrayList<Triple<Address,String,String> > filterHistoryLocationOrderByGPSList(Context context, TaxiApp mapApp) {
		ArrayList<Triple<Address, String, String>> histData = new ArrayList<>(30);
		try{
			ArrayList<Triple<Address, String, String>> orderList = getHistoryLocationList(context);
			for (Triple<Address, String, String> item : orderList) {
				if (item.getFirst() != null) {
					Address address = item.getFirst();
					if (address != null && address.isVisible() && address.getDisplay().length() != 0 && address.getLocation().latitude != 0 && address.getLocation().longitude != 0) {
						boolean isHave = false;
						// Uses the same completeness rule as filterHistoryAddr, including the "航廈"
						// exception.
						if (!address.getCountry().equals("") && address.getDph() != null && !address.getDisplay().equals("") && (!address.getDisplay().contains("航廈") || address.isB330() || address.isB320())) {
							for (int i = 0; i < histData.size(); i++) {
								Address remote = histData.get(i).getFirst();
								if (remote.getDisplay().equals(address.getDisplay()))
									isHave = true;
							}
							if (!isHave) {
								// Re-wraps the stored triple so the saved message and memo strings
								// are kept as they were.
								histData.add(new Triple(item.getFirst(), item.getSecond(), item.getThird()));
							}
						} else {
							// Address is incomplete: geocode it, then update and add it when the result arrives
							JDialog.showLoading(context);
							ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
							new Geocoding(mapApp, new OnTaskCompleted<Address>() {
								@Override
								public void onTaskCompleted(Address result) {
									JDialog.cancelLoading();
									if (result != null) {
										address.setCountry(result.getCountry());
										address.setDistrict(result.getDistrict());
										address.setStreet(result.getStreet());
										address.setPostalCode(result.getPostalCode());
										HistoryLocationDb db = new HistoryLocationDb(context);
										db.open();
										// Persists the geocoded fields back to the location table,
										// matching the row by address.
										db.updateByAddress(address);
										db.close();

										boolean isHave = false;
										for (int i = 0; i < histData.size(); i++) {
											Address remote = histData.get(i).getFirst();
											if (remote.getDisplay().equals(address.getDisplay()))
												isHave = true;
										}
										if (!isHave) {
											// If this callback runs after the sort below, the
											// entry is appended at the end, outside the distance
											// ordering.
											histData.add(new Triple(item.getFirst(), item.getSecond(), item.getThird()));
										}
									}
								}
							}, mapApp.getMapApiSetting().getType()).executeOnExecutor(geocodeExecutor, address.getAddress());
							geocodeExecutor.shutdown();
						}
					}
				}
			}

			// Sorts by ascending distance from the current position, which is re-read on every
			// comparison. Distances 500, 120 and 900 end up ordered as 120, 500, 900.
			if (LocationUtil.getCurrentLatLng(context) != null) {
				Collections.sort(histData, new Comparator<Triple<Address, String, String>>() {
					@Override
					public int compare(Triple<Address, String, String> o1, Triple<Address, String, String> o2) {
						return LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), o1.getFirst().getLocation()) < LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), o2.getFirst().getLocation()) ? -1 : LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), o1.getFirst().getLocation()) > LocationUtil.getDistance(LocationUtil.getCurrentLatLng(context), o2.getFirst().getLocation()) ? 1 : 0;
					}
				});
			} else {
				// With no position available, the stored order is reversed, so the last row
				// returned by getAll comes first.
				Collections.reverse(histData);
			}
		}catch (Exception e){}

		// The list is created before the try block, so a non-null list is returned even when an
		// exception cuts the scan short.
		return histData;
	}

	public void setSpecifyDrv(boolean isSpecifyDrv) {
		this.isSpecifyDrv = isSpecifyDrv;
	}

	public boolean isSpecifyDrv() {
		return isSpecifyDrv;
	}

	public boolean isBlackDriver() {
		return isBlackDriver;
	}

	public String getDate() {
		return date;
	}

	public String getRatingTypeId() {
		return ratingTypeId;
	}

	public String getRatingRecallId() {
		return ratingRecallId;
	}

	public String getNewComplaintLostComment() {
		return newComplaintLostComment;
	}

	public String getNewComplaintLostRecallId() {
		return newComplaintLostRecallId;
	}

	public String getNewComplaintDriverMode() {
		return newComplaintDriverMode;
	}

	public String getNewComplaintDriverComment() {
		return newComplaintDriverComment;
	}

	public String getNewComplaintDriverTypeId() {
		return newComplaintDriverTypeId;
	}

	public String getNewComplaintDriverRecallId() {
		return newComplaintDriverRecallId;
	}

	public int getNewComplaintCount() {
		return newComplaintCount;
	}

	public int getCallCarTips() {
		return callCarTips;
	}

	public boolean isHide() {
		return isHide;
	}
	public String getAfltid() {
		return afltid;
	}

	public boolean isConditionVertical() {
		return conditionVertical;
	}

	public String getCarClass() { return carClass; }

	public String getGroupId() { return groupId; }

	public boolean isPreFare() { return isPreFare; }

	public String getConversationId() { return conversationId; }

	public boolean isTwdd() {return isTwdd; }

	public void setTwdd(boolean twdd) { isTwdd = twdd; }

	/**
	 * Guards against null, returning "" instead.
	 */
	public String getBookType() { return bookType != null ? bookType : ""; }

	public String getBookId() { return bookId != null ? bookId : ""; }
}
