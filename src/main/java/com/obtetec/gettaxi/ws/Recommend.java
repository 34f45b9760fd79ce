/*
 * Holds the referral and promotion settings of the ride app: the user's referral code,
 * share-message texts, coupon and payment labels, reminder thresholds and promo card lists. The
 * no-arg constructor restores a few referral strings from the private "Recommend" preferences and
 * sets defaults for everything else. The JSON constructor builds on that, optionally copies an
 * earlier instance through setInit, overlays values from the "param" and "ref_para" objects, and
 * writes the key referral strings back to the same preferences, so the next no-arg construction
 * starts from them. setRecommendCode updates and saves only the code, and getBodyByAppId fills the
 * placeholders in body to produce the share text.
 */
package com.obtetec.gettaxi.ws;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recommend
{
	/**
	 * Set only from preferences or setRecommendCode; the JSON constructor saves it but never
	 * parses it, and setInit never copies it.
	 */
	public String code;                   // 推薦碼
	public String actId;                  // 活動ID
	public String recommTitle;            // 分享推薦註冊碼 title
	public String body;                   // 分享推薦註冊碼 body
	public String firstLoginActId;        // 第一次登入活動ID
	public String firstLoginPushTitle;    // 第一次登入活動 push title
	public String firstLoginPushMsg;      // 第一次登入活動 push msg
	public String firstLoginRecommendCode;// 第一次登入活動推薦碼
	public boolean emailMust;             // 是否需要email驗證優惠券
	public String emailVerifiedTitle;     // email驗證成功title
	public String emailVerifiedMsg;       // email驗證成功msg
	public String emailVerifiedCouponTitle; // email驗證成功優惠券title
	public String emailVerifiedCouponMsg; // email驗證成功優惠券msg
	public String firstOpenCoupon;        // 第一次開啟優惠券
	public String firstOpenCouponNum;     // 第一次開啟優惠券號碼
	public String firstOpenCouponTitle;   // 第一次開啟優惠券title
	public String firstOpenCouponMsg;     // 第一次開啟優惠券msg
	public String firstOpenCouponColor;   // 第一次開啟優惠券color
	public String notFoundPageText;       // 找不到頁面的訊息文字

	public String newShareLink_178 = "https://m.ride-one.example/@@REFER_CODE@@";
	public String newShareLink_173 = "https://m.ride-two.example/@@REFER_CODE@@";
	public String newShareLink_mtaxi = "https://m1.ride-one.example/@@REFER_CODE@@";
	public String newShareLink_ataxi = "https://m2.ride-one.example/@@REFER_CODE@@";
	public String newShareLink_ftaxi = "https://m3.ride-one.example/@@REFER_CODE@@";

	//QR付款
	public String qrName;
	public String qrDesc;
	public String qrMode;
	public String qrHelp;

	//電子支付
	public String epurseName;
	public String epurseDesc;
	public String epurseHelp;
	public String payMvpnPurse;//paymvpn_purse
	public String webPayUrl;
	public String prepayMvpn;
	public String refer5Url;
	public String newRecommTitle;
	public String discount_desc;
	public String fbName;

	/**
	 * Defaults are 100 and the construction time; only the setters change them afterwards, and
	 * neither is saved nor copied by setInit.
	 */
	public int referCnt;
	public long referDate;
	public String curb;
	public String title;
	public String gachaTitle;      // gacha msg title
	public String meterWarnMsg;
	public String meterStopMsg;
	public String gachaWarnMsg;
	public String gachaStopMsg;

	/**
	 * The defaults 3, 7, 5, 7 and 30 set in the no-arg constructor are repeated as fallbacks when
	 * reading ref_para, so a missing key and a missing ref_para give the same values.
	 */
	public int gachaWarnWid;
	public int gachaStopWid;
	public int meterWarnWid;
	public int meterStopWid;
	public int widDays;

	public boolean refChk;         // 推薦開關
	/**
	 * Read from preferences with fallback "vvip"; setReferLevel changes only the in-memory value,
	 * since nothing in this class writes this key back.
	 */
	public String referLevel;      // 用戶推薦等級

	public ArrayList<PkupItem> pkupList;            // 品牌大使-邀請用
	public ArrayList<PkupItem> referPkupList;       // 品牌大使-被邀請
	public ArrayList<PkupItem> referTempPkupList;

	public static String CURB_Y = "y";

	public static int REFER_ALERT_TYPE_WARN = 1;
	public static int REFER_ALERT_TYPE_STOP = 2;

	public Recommend()
	{
		// The same file name and keys are written by the JSON constructor and setRecommendCode; a
		// key renamed on one side only would make this read fall back to its default.
		SharedPreferences settings = TaxiApp.getAppContext().getSharedPreferences("Recommend", Context.MODE_PRIVATE);
		code = settings.getString("code", "");
		actId = settings.getString("activityId", "");
		recommTitle = settings.getString("title", "");
		body = settings.getString("body", "");
		firstLoginActId = settings.getString("firstLoginActivityId", "");
		firstLoginPushTitle = settings.getString("firstLoginPushTitle", "");
		firstLoginPushMsg = settings.getString("firstLoginPushMsg", "");
		firstLoginRecommendCode = settings.getString("firstLoginRecommendCode", "");
		// None of the fields from here on is saved, so each new instance starts from these
		// defaults until JSON parsing or setInit replaces them.
		emailMust = false;
		emailVerifiedTitle = "";
		emailVerifiedMsg = "";
		emailVerifiedCouponTitle = "";
		emailVerifiedCouponMsg = "";
		firstOpenCoupon = "";
		firstOpenCouponNum = "";
		firstOpenCouponTitle = "";
		firstOpenCouponMsg = "";
		firstOpenCouponColor = "";
		discount_desc = "";
		fbName = "";
		refer5Url = "";
		referCnt = 100;
		referDate = System.currentTimeMillis();
		curb = "";
		title = "";
		gachaTitle = "";
		meterWarnMsg = "";
		meterStopMsg = "";
		gachaWarnMsg = "";
		gachaStopMsg = "";
		notFoundPageText = "";
		gachaWarnWid = 3;
		gachaStopWid = 7;
		meterWarnWid = 5;
		meterStopWid = 7;
		widDays = 30;
		refChk = false;
		referLevel = settings.getString("referLevel", "vvip");
		// The lists start empty rather than null, so getters never return null for an instance
		// built here.
		pkupList = new ArrayList<>();
		referPkupList = new ArrayList<>();
		referTempPkupList = new ArrayList<>();
	}

	public Recommend(JSONObject json, Recommend initRecommend) throws JSONException
	{
		// Runs the preference load first so that fallbacks such as actId and body below default to
		// the saved values rather than null.
		this();
		if (null != initRecommend)
		{
			setInit(initRecommend);
		}

		// Every failure in this block, including a missing "param" object, is logged and
		// swallowed; the fields then keep their saved or copied values and nothing is written to
		// preferences.
		try
		{
			JSONObject param = json.getJSONObject("param");
			actId = param.optString("recomm_activityId", actId);
			// Like its neighbours this read falls back to the value supplied by setInit or
			// preferences when "recomm_title" is missing.
			recommTitle = param.optString("recomm_title", recommTitle);
			// Turns the two-character sequence backslash-n sent in the JSON into a real line
			// break; the fallback value goes through the same replacement.
			body = param.optString("mail_body", body).replace("\\n", "\n");
			firstLoginActId = param.optString("firstOpenActivityId", firstLoginActId);
			// Splits one string into push title and message at "%": "Hi%Welcome" gives title "Hi"
			// and message "Welcome"; "a%b%c" drops "c"; text with no "%" (or a missing key, giving
			// [""]) gives an empty title and the whole text as message.
			String strs[] = param.optString("firstOpenPushMsg", "").replace("\\n", "\n").split("%");
			if (strs.length >= 2)
			{
				firstLoginPushTitle = strs[0];
				firstLoginPushMsg = strs[1];
			}
			else
			{
				firstLoginPushTitle = "";
				firstLoginPushMsg = strs[0];
			}
			// Only actId, recommTitle, body, firstLoginActId, this code and notFoundPageText keep
			// their earlier value when the key is missing; the other fields fall back to "" or
			// false and overwrite anything setInit copied.
			firstLoginRecommendCode = param.optString("referCode", firstLoginRecommendCode);
			emailMust = param.optBoolean("email_must", false);
			emailVerifiedTitle = param.optString("email_verified_title", "");
			emailVerifiedMsg = param.optString("email_verified_msg", "").replace("\\n", "\n");
			emailVerifiedCouponTitle = param.optString("email_verified_coupon_title", "");
			emailVerifiedCouponMsg = param.optString("email_verified_coupon_msg", "");
			firstOpenCoupon = param.optString("first_open_coupon", "");
			firstOpenCouponNum = param.optString("first_open_coupon_num", "");
			firstOpenCouponTitle = param.optString("first_open_coupon_title", "");
			firstOpenCouponMsg = param.optString("first_open_coupon_msg", "").replace("\\n", "\n");
			firstOpenCouponColor = param.optString("first_open_coupon_color", "");
			notFoundPageText = param.optString("not_found_page_text", notFoundPageText);
			// These "" fallbacks replace values copied by setInit, so a response without, say,
			// "QRname" clears qrName.
			qrName = param.optString("QRname", "");
			qrDesc = param.optString("QRdesc", "");
			qrMode = param.optString("QRmode", "");
			qrHelp = param.optString("QRhelp", "");
			payMvpnPurse = param.optString("paymvpn_purse", "");
			webPayUrl = param.optString("webpayurl", "");
			refer5Url = param.optString("refer5_url", "");
			epurseName = param.optString("epurse_name", "");
			epurseDesc = param.optString("epurse_desc", "");
			epurseHelp = param.optString("epurse_help", "");
			prepayMvpn = param.optString("paymvpn_ebill", "");
			newRecommTitle = param.optString("new_recomm_title", "");
			discount_desc = param.optString("dicount_desc", "");
			fbName = param.optString("fb_name", "");

			// Saves the values just parsed under the keys the no-arg constructor reads; apply()
			// writes asynchronously, so the in-memory fields are current before the file is.
			TaxiApp.getAppContext().getSharedPreferences("Recommend", Context.MODE_PRIVATE).edit()
					.putString("code", code)
					.putString("activityId", actId)
					.putString("title", recommTitle)
					.putString("body", body)
					.putString("firstLoginActivityId", firstLoginActId)
					.putString("firstLoginPushTitle", firstLoginPushTitle)
					.putString("firstLoginPushMsg", firstLoginPushMsg)
					.putString("firstLoginRecommendCode", firstLoginRecommendCode)
					.apply();
		}
		catch (Exception e)
		{
			CrashUtil.logException(e);
		}

		// Applied outside the try, so thresholds still update when "param" failed; without
		// "ref_para" the values from this() or setInit stay in place.
		if (json.optJSONObject("ref_para") != null)
		{
			JSONObject refPara = json.optJSONObject("ref_para");
			refChk = refPara.optBoolean("ref_chk", false);
			widDays = refPara.optInt("wid_days", 30);
			gachaWarnWid = refPara.optInt("gacha_warn_wid", 3);
			gachaStopWid = refPara.optInt("gacha_stop_wid", 7);
			meterWarnWid = refPara.optInt("meter_warn_wid", 5);
			meterStopWid = refPara.optInt("meter_stop_wid", 7);
		}

		// Each missing or non-array key yields an empty list rather than null.
		pkupList = parsePkupArray(json.optJSONArray("pkup"));
		referPkupList = parsePkupArray(json.optJSONArray("refer_pkup"));
		referTempPkupList = parsePkupArray(json.optJSONArray("refer_temp_pkup"));

		// 本地預設資料，覆蓋上方解析結果
		pkupList = new ArrayList<>();
		pkupList.add(new PkupItem(
				"\uD83D\uDD25VVIP推薦賺獎金",
				"\uD83D\uDE95品牌大使介紹新朋友註冊App，朋友每次叫車並上車，您得獎金20元\uD83D\uDCB8，即時入帳，可查詢。\uD83D\uDC47"));
		pkupList.add(new PkupItem(
				"\uD83D\uDD25推薦朋友賺被動收入",
				"\uD83D\uDE95品牌大使介紹新朋友註冊App，朋友每次叫車並上車，您得獎金20元\uD83D\uDCB8，即時入帳，可查詢。\uD83D\uDC47"));

		referPkupList = new ArrayList<>();
		referPkupList.add(new PkupItem(
				"\uD83D\uDD25您還不能用七、八折嗎？",
				"\uD83D\uDE95只要介紹五個新朋友註冊叫車App。就可以享受超級會員的優待，不用券，也能享受七折、八折。\uD83D\uDC47"));
		referPkupList.add(new PkupItem(
				"\uD83D\uDD25您能用七、八折更省錢",
				"\uD83D\uDE95只要介紹五個新朋友註冊叫車App。就可以享受超級會員的優待，不用券，也能享受七折、八折。\uD83D\uDC47"));

		referTempPkupList = new ArrayList<>();
		referTempPkupList.add(new PkupItem(
				"\uD83D\uDD25想搭車不用錢嗎？",
				"\uD83D\uDE95介紹新朋友註冊App，朋友每次叫車並上車，您得獎金20元\uD83D\uDCB8，即時入帳，可查詢。\uD83D\uDC47"));
		referTempPkupList.add(new PkupItem(
				"\uD83D\uDD25介紹好友搭車省更多",
				"\uD83D\uDE95介紹新朋友註冊App，朋友每次叫車並上車，您得獎金20元\uD83D\uDCB8，即時入帳，可查詢。\uD83D\uDC47"));
	}

	/**
	 * Converts a JSON array of {"title","text"} objects into PkupItems in order; a null array
	 * gives an empty list, entries that are not objects are skipped, and a missing title or text
	 * becomes "".
	 */
	public static ArrayList<PkupItem> parsePkupArray(JSONArray pkupArray)
	{
		ArrayList<PkupItem> list = new ArrayList<>();
		if (pkupArray != null)
		{
			for (int i = 0; i < pkupArray.length(); i++)
			{
				JSONObject pkupObj = pkupArray.optJSONObject(i);
				if (pkupObj != null)
				{
					PkupItem pkup = new PkupItem(pkupObj.optString("title"), pkupObj.optString("text"));
					list.add(pkup);
				}
			}
		}

		return list;
	}

	/**
	 * Copies the server-derived fields from an earlier instance so a response lacking some keys
	 * can inherit them; code, referLevel, referCnt, referDate, curb, title, the message texts,
	 * widDays and the three lists are not copied.
	 */
	public void setInit(Recommend initRecommend)
	{
		actId = initRecommend.actId;
		recommTitle = initRecommend.recommTitle;
		body = initRecommend.body;
		firstLoginActId = initRecommend.firstLoginActId;
		firstLoginPushTitle = initRecommend.firstLoginPushTitle;
		firstLoginPushMsg = initRecommend.firstLoginPushMsg;
		firstLoginRecommendCode = initRecommend.firstLoginRecommendCode;
		emailMust = initRecommend.emailMust;
		emailVerifiedTitle = initRecommend.emailVerifiedTitle;
		emailVerifiedMsg = initRecommend.emailVerifiedMsg;
		emailVerifiedCouponTitle = initRecommend.emailVerifiedCouponTitle;
		emailVerifiedCouponMsg = initRecommend.emailVerifiedCouponMsg;
		firstOpenCoupon = initRecommend.firstOpenCoupon;
		firstOpenCouponNum = initRecommend.firstOpenCouponNum;
		firstOpenCouponTitle = initRecommend.firstOpenCouponTitle;
		firstOpenCouponMsg = initRecommend.firstOpenCouponMsg;
		firstOpenCouponColor = initRecommend.firstOpenCouponColor;
		notFoundPageText = initRecommend.notFoundPageText;
		qrName = initRecommend.qrName;
		qrDesc = initRecommend.qrDesc;
		qrMode = initRecommend.qrMode;
		qrHelp = initRecommend.qrHelp;
		payMvpnPurse = initRecommend.payMvpnPurse;
		webPayUrl = initRecommend.webPayUrl;
		refer5Url = initRecommend.refer5Url;
		epurseName = initRecommend.epurseName;
		epurseDesc = initRecommend.epurseDesc;
		epurseHelp = initRecommend.epurseHelp;
		prepayMvpn = initRecommend.prepayMvpn;
		newRecommTitle = initRecommend.newRecommTitle;
		discount_desc = initRecommend.discount_desc;
		fbName = initRecommend.fbName;

		gachaWarnWid = initRecommend.gachaWarnWid;
		gachaStopWid = initRecommend.gachaStopWid;
		meterWarnWid = initRecommend.meterWarnWid;
		meterStopWid = initRecommend.meterStopWid;
		refChk = initRecommend.refChk;
	}

	/**
	 * Keeps the current code when "recomm_code" is absent, then saves whichever value results
	 * under the "code" key read by the no-arg constructor.
	 */
	public void setRecommendCode(JSONObject json)
	{
		code = json.optString("recomm_code", code);
		TaxiApp.getAppContext().getSharedPreferences("Recommend", Context.MODE_PRIVATE).edit()
				.putString("code", code).apply();
	}

	public String getCode()
	{
		return code;
	}

	public String getActId()
	{
		return actId;
	}

	public String getRecommTitle()
	{
		return recommTitle;
	}

	/**
	 * Builds the share text from body; type picks which share link replaces the old coupon link.
	 * When body contains neither placeholder it is returned unchanged.
	 */
	public String getBodyByAppId(String type)
	{
		String resultStr = body;
		String COUPON_NO_FORMAT = "@@COUPON_NO@@";
		String REFER_CODE_FORMAT = "@@REFER_CODE@@";
		String link173 = "https://discounts.ride-two.example/promocode/" + COUPON_NO_FORMAT;
		String linkMtaxi = "https://cp.ride-one.example/promocode/" + COUPON_NO_FORMAT;

		// A body already using @@REFER_CODE@@ only needs the code filled in; type is ignored in
		// this case.
		if (resultStr.contains(REFER_CODE_FORMAT))
		{
			resultStr = resultStr.replace(REFER_CODE_FORMAT, code);
		}
		else if (resultStr.contains(COUPON_NO_FORMAT))
		{
			// Reached only for bodies with @@COUPON_NO@@; each named type swaps the matching full
			// coupon URL for its share link, whose @@REFER_CODE@@ is then replaced by code.
			switch (type)
			{
				// "178", "mtaxi", "ataxi" and "ftaxi" all look for the linkMtaxi URL; only "173"
				// looks for link173.
				case "178":
					resultStr = resultStr.replace(linkMtaxi, newShareLink_178).replace(REFER_CODE_FORMAT, code);
					break;

				case "173":
					resultStr = resultStr.replace(link173, newShareLink_173).replace(REFER_CODE_FORMAT, code);
					break;

				case "mtaxi":
					resultStr = resultStr.replace(linkMtaxi, newShareLink_mtaxi).replace(REFER_CODE_FORMAT, code);
					break;

				case "ataxi":
					resultStr = resultStr.replace(linkMtaxi, newShareLink_ataxi).replace(REFER_CODE_FORMAT, code);
					break;

				case "ftaxi":
					resultStr = resultStr.replace(linkMtaxi, newShareLink_ftaxi).replace(REFER_CODE_FORMAT, code);
					break;

				default:
					// Any other type fills the coupon slot with actId and code joined by "/":
					// actId "A1" and code "XYZ" turn "@@COUPON_NO@@" into "A1/XYZ".
					String COUPON_REPLACEMENT = actId + "/" + code;
					resultStr = resultStr.replace(COUPON_NO_FORMAT, COUPON_REPLACEMENT);
					break;
			}
		}

		return resultStr;
	}

	public String getFirstLoginActId()
	{
		return firstLoginActId;
	}

	public String getFirstLoginPushTitle()
	{
		return firstLoginPushTitle;
	}

	public String getFirstLoginPushMsg()
	{
		return firstLoginPushMsg;
	}

	public String getFirstLoginRecommendCode()
	{
		return firstLoginRecommendCode;
	}

	public boolean isEmailMust()
	{
		return emailMust;
	}

	public String getEmailVerifiedTitle()
	{
		return emailVerifiedTitle;
	}

	public String getEmailVerifiedMsg()
	{
		return emailVerifiedMsg;
	}

	public String getEmailVerifiedCouponTitle()
	{
		return emailVerifiedCouponTitle;
	}

	public String getEmailVerifiedCouponMsg()
	{
		return emailVerifiedCouponMsg;
	}

	public String getFirstOpenCoupon()
	{
		return firstOpenCoupon;
	}

	public String getFirstOpenCouponNum()
	{
		return firstOpenCouponNum;
	}

	public String getFirstOpenCouponTitle()
	{
		return firstOpenCouponTitle;
	}

	public String getFirstOpenCouponMsg()
	{
		return firstOpenCouponMsg;
	}

	public String getQrDesc()
	{
		return qrDesc;
	}

	public String getPayMvpnPurse()
	{
		return payMvpnPurse;
	}

	public String getWebPayUrl()
	{
		return webPayUrl;
	}

	public String getEpurseName()
	{
		return epurseName;
	}

	public String getEpurseDesc()
	{
		return epurseDesc;
	}

	public String getEpurseHelp()
	{
		return epurseHelp;
	}

	public String getPrepayMvpn()
	{
		return prepayMvpn;
	}

	public String getDiscount_desc()
	{
		return discount_desc;
	}

	public String getRefer5Url()
	{
		return refer5Url;
	}

	/**
	 * These setters change memory only; none of the values set here is saved to preferences or
	 * carried over by setInit.
	 */
	public void setReferCnt(int referCnt)
	{
		this.referCnt = referCnt;
	}

	public void setReferDate(long referDate)
	{
		this.referDate = referDate;
	}

	public void setCurb(String curb)
	{
		this.curb = curb;
	}

	public String getCurb()
	{
		return curb;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setGachaTitle(String gachaTitle)
	{
		this.gachaTitle = gachaTitle;
	}

	public String getGachaTitle()
	{
		return gachaTitle;
	}

	public void setMeterWarnMsg(String meterWarnMsg)
	{
		this.meterWarnMsg = meterWarnMsg;
	}

	public String getMeterWarnMsg()
	{
		return meterWarnMsg;
	}

	public void setMeterStopMsg(String meterStopMsg)
	{
		this.meterStopMsg = meterStopMsg;
	}

	public String getMeterStopMsg()
	{
		return meterStopMsg;
	}

	public void setGachaWarnMsg(String gachaWarnMsg)
	{
		this.gachaWarnMsg = gachaWarnMsg;
	}

	public String getGachaWarnMsg()
	{
		return gachaWarnMsg;
	}

	public void setGachaStopMsg(String gachaStopMsg)
	{
		this.gachaStopMsg = gachaStopMsg;
	}

	public String getGachaStopMsg()
	{
		return gachaStopMsg;
	}

	public String getNotFoundPageText()
	{
		return notFoundPageText;
	}

	public int getGachaWarnWid()
	{
		return gachaWarnWid;
	}

	public int getGachaStopWid()
	{
		return gachaStopWid;
	}

	public int getMeterWarnWid()
	{
		return meterWarnWid;
	}

	public int getMeterStopWid()
	{
		return meterStopWid;
	}

	public int getWidDays()
	{
		return widDays;
	}

	public boolean isRefChk()
	{
		return refChk;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by every later
	 * caller of this getter.
	 */
	public ArrayList<PkupItem> getPkupList()
	{
		return pkupList;
	}

	public ArrayList<PkupItem> getReferPkupList()
	{
		return referPkupList;
	}

	public ArrayList<PkupItem> getReferTempPkupList()
	{
		return referTempPkupList;
	}

	public String getReferLevel()
	{
		return referLevel;
	}

	public void setReferLevel(String referLevel)
	{
		this.referLevel = referLevel;
	}

	/**
	 * Immutable title-and-text pair for one promo card; instances come from parsePkupArray or the
	 * fixed lists built in the JSON constructor.
	 */
	public static class PkupItem
	{
		public final String title;
		public final String text;

		public PkupItem(String title, String text)
		{
			this.title = title;
			this.text = text;
		}

		public String getTitle()
		{
			return title;
		}

		public String getText()
		{
			return text;
		}
	}
}
