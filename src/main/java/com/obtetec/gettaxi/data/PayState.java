/*
 * Holds one trip's payment status and fills it piece by piece from JSON replies. set takes the
 * state, timestamp, message and ecid; setPaymethod takes the method and offset details; setCard
 * takes the card and reward flag; setCoupon takes the coupon; setPayStart takes a nested
 * ecid/amount pair. setSigning builds signing and negotiation data from the JSON at once. When an
 * id is present, it also fetches a signing record in the background, replaces that data in the
 * callback and stores the result in WorkDb under the given work id.
 */
package com.obtetec.gettaxi.data;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.SigningGet;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.SigningTask;
import com.obtetec.gettaxi.database.WorkDb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PayState implements Serializable {
	
	/** 9:等待授權許可 */
	private int state;
	
	/** 異動時間戳 */
	private String stateTime;

	private String processState;
	
	private String msg;

	private int paymethod;

    private String paymethodV2;
    private Offset offset;
    private boolean isOffsetEnable;
    private String payDesc;

	private String encodeCardNo; //信用卡卡號
	
	private boolean bonus;
	private int couponAmt;
    private String couponTitle;
    private String coupon_dynamic_flag_flag;
    private String gacha;
    private String callflag;

	private String ecid;

	private PaySigningBean signing;
	private PpeNegoMsgBean nego;
	private String signingString;

	/**
	 * Value of state to compare getState() against when the reply asks for authorization.
	 */
	public static final int PAY_STATE_REQUEST_PERMISSION = 9;

	/** 推播資料資訊 */
	private String payPushTimeStamp;

	private String page;

	private String amt;

	private String encode;

	private HashMap<String, String> dynamicParamMap;

	private String selectedTicketId;

	private int tip;

	private String welfare;

	private String welfareUrl;

	private PayStart payStart;

	/**
	 * Starts most strings as "" and gacha as "0", so their getters return non-null before any JSON
	 * arrives. offset, signing, nego, signingString, dynamicParamMap, coupon_dynamic_flag_flag and
	 * payStart stay null until set.
	 */
	public PayState() {
		state = 0;
		stateTime = "";
		processState = "";
		paymethod = 0;
		paymethodV2 = "";
		encodeCardNo = "";
		bonus = false;
		couponAmt = 0;
		couponTitle = "";
		signing = null;
		nego = null;
		payPushTimeStamp = "";
		amt = "";
		encode = "";
		page = "";
		dynamicParamMap = null;
		selectedTicketId = "";
		tip = 0;
		callflag = "";
		isOffsetEnable = false;
		payDesc = "";
		gacha = "0";
		welfare = "";
		welfareUrl = "";
		payStart = null;
		msg = "";
		ecid = "";
	}
	
	/**
	 * Sets only the listed fields; every other field keeps the Java default of null, 0 or false
	 * rather than the values the no-arg constructor gives.
	 */
	public PayState(int state, String stateTime, String processState, int paymethod, String paymethodV2,
                    String encodeCardNo, boolean bonus, int couponAmt, PaySigningBean signing,PpeNegoMsgBean nego, String signingString, int tip) {
		this.state = state;
		this.stateTime = stateTime;
		this.processState = processState;
		this.paymethod = paymethod;
        this.paymethodV2 = paymethodV2;
		this.encodeCardNo = encodeCardNo;
		this.bonus = bonus;
		this.couponAmt = couponAmt;
		this.signing = signing;
		this.nego = nego;
		this.signingString = signingString;
		this.tip = tip;
	}

	/**
	 * Each key falls back to the current field, so a partial reply updates only what it carries.
	 * For example, {"state":9} sets state to 9 and leaves stateTime, msg and ecid unchanged.
	 */
	public void set(JSONObject json) {
		state = json.optInt("state", state);
		stateTime = json.optString("pay_state_stamp", stateTime);
		msg = json.optString("msg", msg);
		ecid = json.optString("ecid", ecid);
	}

	/**
	 * pay_method and pay_method_v2 keep their old values when absent. offsetEnable, payDesc,
	 * welfare and welfare_url have no fallback, so a missing key overwrites them with "" or false.
	 */
	public void setPaymethod(JSONObject json) {
		paymethod = json.optInt("pay_method", paymethod);
		paymethodV2 = json.optString("pay_method_v2",paymethodV2);
        // offset is replaced only when "offset" is present; a missing offsetName or offsetUrl
        // becomes "".
        if(json.has("offset")){
            offset = new Offset(json.optString("offsetName"),json.optString("offset"),json.optString("offsetUrl"));
        }
        // Only the exact string "1" enables it; "0", "true" or a missing key give false.
        isOffsetEnable = json.optString("offsetEnable").equals("1");
        payDesc = json.optString("payDesc");
        welfare = json.optString("welfare");
        welfareUrl = json.optString("welfare_url");
	}

	public void setTip(int tip){
		this.tip = tip;
	}

	public void setSigning(final String workId, final JSONObject json) {

		// A non-empty id is what triggers the background fetch below.
		String id = json.optString("id", "");
		final String department = json.optString("depno", "");
		final String projectId = json.optString("prj_id", "");
		final String comment = json.optString("reason", "");
		final String reason = json.optString("pp_memo", "");

		// Upper-casing first means both "y" and "Y" count as a negotiation.
		final boolean nego = "Y".equals(json.optString("nego", "" ).toUpperCase());
		// -1 marks a reply with no nego_sn.
		final int negoSn = json.optInt("nego_sn", -1);
		final String negoFare = json.optString("nego_fee", "");
		final String negoOnAddr = json.optString("nego_on_addr", "");
		final String negoOfAddr = json.optString("nego_of_addr", "");
		final String negoRealOnAddr = json.optString("nego_real_on_addr", "");
		final String negoRealOfAddr = json.optString("nego_real_of_addr", "");
		// The on_x/of_x values later become the first LatLng argument, and on_y/of_y the second;
		// missing coordinates become 0.0.
		final double on_x = json.optDouble("on_x", 0.0);
		final double on_y = json.optDouble("on_y", 0.0);
		final double of_x = json.optDouble("of_x", 0.0);
		final double of_y = json.optDouble("of_y", 0.0);
		final int negoOnRadius = json.optInt("on_radius", 0);
		final int negoOfRadius = json.optInt("of_radius", 0);

		//	 拼車使用
		final boolean corideFlag = json.optBoolean("coride_flag", false);
		final boolean isNewVersion = json.optBoolean("isNewVersion", false);
		final String memName = json.optString("mem_name", "");
		final String emCode = json.optString("em_code", "");

		// Built synchronously so signing and nego are already set when this method returns, before
		// any fetch completes. A JSONException is rethrown unchecked to the caller.
		try {
			signing = new PaySigningBean(json);
		        if(corideFlag)
                    signing.setCarpool(corideFlag);

			signing.setSigningTask(new SigningTask(true, json));
			this.nego = new PpeNegoMsgBean(json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Without an id, nothing is fetched and nothing is written to WorkDb.
		if (id.length() > 0) {
			SigningGet t = new SigningGet((TaxiApp) TaxiApp.getAppContext().getApplicationContext(), new OnTaskCompleted<PaySigningBean>() {

				@Override
				public void onTaskCompleted(PaySigningBean result) {
					
					// The fetched bean receives the department, project, reasons and member fields
					// read from the reply. nego is rebuilt from the separate fields only when the
					// nego flag was set; otherwise the JSON-built one from above stays.
					if (result != null) {
						
						result.setSigning(department, projectId, comment, reason, false, memName, emCode);
						signing = result;
						// for nego
						if(nego){
							PayState.this.nego = new PpeNegoMsgBean(negoSn, negoFare,negoOnAddr,negoOfAddr,
									new Address(negoRealOnAddr, new LatLng(on_x,on_y)),
									new Address(negoRealOfAddr, new LatLng(of_x,of_y)),
									negoOnRadius,negoOfRadius);
						}

						// signingString is assigned only on this path; the fallback path leaves it
						// unchanged.
						signingString = json.toString();
						
					} else {
						// A null result repeats the same JSON-based construction as the
						// synchronous step.
						try {
							signing = new PaySigningBean(json);

							if(corideFlag)
                                signing.setCarpool(corideFlag);

							signing.setSigningTask(new SigningTask(true, json));
							PayState.this.nego = new PpeNegoMsgBean(json);
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
					
		            // Stores whichever signing and nego ended up set, along with the raw reply,
		            // under workId; the database is opened for this one update and closed
		            // afterwards.
		            WorkDb workDb = new WorkDb(TaxiApp.getAppContext());
		            workDb.open();
		            workDb.updateSigning(workId, signing, PayState.this.nego, json.toString());
		            workDb.close();
				}
				
			});
			
            // Each call creates its own single-thread executor and passes id as the task's
            // parameter.
            ExecutorService exec = Executors.newSingleThreadExecutor();
            t.executeOnExecutor(exec, id);
            exec.shutdown();
		}
	}

	public void setCard(JSONObject json) {
		encodeCardNo = json.optString("card_no", encodeCardNo);
		// The fallback is built from the current bonus, so a missing cc_reward keeps it. For
		// example, bonus true with no key gives default "1", so bonus stays true.
		bonus = "1".equals(json.optString("cc_reward", bonus ? "1" : "0"));
	}

	public void setCard(String encodeCardNo, boolean bonus) {
		this.encodeCardNo = encodeCardNo;
		this.bonus = bonus;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setProcessState(String stateString){
		this.processState = stateString;
	}

	public void setPaymethod(int paymethod,String paymethodV2) {
		this.paymethod = paymethod;
        this.paymethodV2 = paymethodV2;
	}

	/**
	 * Unlike set, every key here overwrites. A missing amt gives 0, and a missing gacha gives ""
	 * rather than the constructor's "0".
	 */
	public void setCoupon(JSONObject json){
		callflag = json.optString("callflag","");
		gacha = json.optString("gacha");
		couponAmt = json.optInt("amt", 0);
		couponTitle = json.optString("coupon_title");
		coupon_dynamic_flag_flag = json.optString("dynamic_flag_flag");
	}

	/**
	 * Replaces payStart on every call; missing keys become "".
	 */
	public void setPayStart(JSONObject json){
		payStart = new PayStart(json);
	}

	/**
	 * Same effect as setSelectedTicketId.
	 */
	public void setselectedTicketId(String id){
		selectedTicketId = id;
	}

	public int getState() {
		return state;
	}
	
	public String getStateTime() {
		return stateTime;
	}

    public String getMsg(){
        return msg;
    }

	public String getProcessState(){
		return processState;
	}
	
	public int getPaymethod() {
		return paymethod;
	}

    public String getPaymethodV2() {
        return paymethodV2;
    }

    public String getPayDesc(){
        return payDesc;
    }
	
	public String getEncodeCardNo() {
		return encodeCardNo;
	}
	
	public boolean isBonus() {
		return bonus;
	}
		
	public int getCouponAmt() {
		return couponAmt;
	}
	
	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}
	
	public String getCouponTitle() {
		return couponTitle;
	}
	
	public PaySigningBean getSigning(){
		return this.signing;
	}
	
	public PpeNegoMsgBean getNego(){
		return nego;
	}
	
	public String getSigningString() {
		return signingString;
	}

	public void setPayPushTimeStamp(String payPushTimeStamp) {
		this.payPushTimeStamp = payPushTimeStamp;
	}

	public String getPayPushTimeStamp() {
		return payPushTimeStamp;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getPage() {
		return page;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}

	public String getEncode() {
		return encode;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public String getAmt() {
		return amt;
	}

	public void setDynamicParamMap(HashMap<String, String> dynamicParamMap) {
		this.dynamicParamMap = dynamicParamMap;
	}

	public HashMap<String, String> getDynamicParamMap() {
		return dynamicParamMap;
	}

	public void setSelectedTicketId(String selectedTicketId) {
		this.selectedTicketId = selectedTicketId;
	}

	public String getSelectedTicketId() {
		return selectedTicketId;
	}

	public int getTip() {
		return tip;
	}

	public String getCallflag() {
		return callflag;
	}

	public String getCoupon_dynamic_flag_flag() {
		return coupon_dynamic_flag_flag;
	}

	public Offset getOffset() {
		return offset;
	}

	public void setOffset(Offset offset) {
		this.offset = offset;
	}

	public boolean isOffsetEnable() {
		return isOffsetEnable;
	}

	public String getGacha() {
		return gacha;
	}

	public String getWelfare() {return welfare;}

	public String getWelfareUrl() {return welfareUrl;}

	public PayStart getPayStart() { return payStart; }

	public String getEcid() { return ecid; }

	/**
	 * A non-static inner class, so it can only be created through a PayState instance and holds a
	 * reference to it, which is serialized along with it.
	 */
	public class PayStart implements Serializable{

		String ecid;
		String amt;

		public PayStart(){}

		public PayStart(JSONObject json){
			ecid = json.optString("ecid","");
			amt = json.optString("amt","");
		}

		public String getEcid() {return ecid;}

		public String getAmt() {return amt;}
	}
}
