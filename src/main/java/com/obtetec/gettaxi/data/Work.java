/*
 * Holds one taxi job: its id, creation time, dispatch and pay state, car info, fare-update
 * strings, chat ring items and dispatch info, and it can be serialized. Every constructor first
 * runs the no-arg one, which sets text fields to empty and object fields to null. Only the
 * constructor that takes a workId, and the full restoring constructor, supply DispatchState,
 * PayState and CarInfo objects. setProcessState and setProcessPayState change the in-memory state
 * first and then write the same value to WorkDb under workId, opening and closing a WorkDb for
 * each call.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.ChatRxRingItem;
import com.obtetec.gettaxi.database.WorkDb;

import java.io.Serializable;
import java.util.ArrayList;

public class Work implements Serializable {

	private String workId = "";
	private long createTime = System.currentTimeMillis();
	private DispatchState dispatchState = null;
	private PayState payState = null;
	private CarInfo carInfo = null;
	private String detail = "";
	private String fixfareUdt = "";
	/**
	 * Not reset by any constructor, so it stays false until setPrefareUpdate is called.
	 */
	private boolean prefareUpdate;
	private String extraMidUdt = "";
	/**
	 * Null until setRingList is called, so getRingList can return null.
	 */
	private ArrayList<ChatRxRingItem> ringList = null;
	private DispatchInfo dispatchInfo = null;
	
	
	/**
	 * Gives the work new DispatchState, PayState and CarInfo objects so that the state getters and
	 * setters have something to act on; createTime is the moment of construction.
	 */
	public Work (String workId) {
		this();
		this.workId = workId;
		this.createTime = System.currentTimeMillis();
		this.dispatchState = new DispatchState();
		this.payState = new PayState();
		this.carInfo = new CarInfo();
		this.fixfareUdt = "";
		this.extraMidUdt = "";
		this.ringList = null;
	
		this.detail = "";
	}
	
	public Work (String workId, DispatchInfo dinfo) {
		this(workId);
		this.dispatchInfo = dinfo;
	}
	
	/**
	 * Leaves workId empty and the state objects null, so getState and getProcessState return -1
	 * and setProcessState does nothing for such a work.
	 */
	public Work (DispatchInfo dinfo) {
		this();
		this.dispatchInfo = dinfo;
	}
	
	public Work () {
		super();
		this.workId = "";
		this.createTime = System.currentTimeMillis();
		this.dispatchState = null;
		this.payState = null;
		this.carInfo = null;
		this.detail = "";
		this.fixfareUdt = "";
		this.extraMidUdt = "";
		this.ringList = null;
		this.dispatchInfo = null;
	}
	
	/**
	 * Restores a work from stored values; createTime is taken as given, not reset to now, and
	 * ringList stays null.
	 */
	public Work(String workId, long createTime, DispatchState dispatchState,
			PayState payState, CarInfo carInfo, String detail, String fixfareUdt, String extraMidUdt, DispatchInfo dispatchInfo) {
		this();
		this.workId = workId;
		this.createTime = createTime;
		this.dispatchState = dispatchState;
		this.payState = payState;
		this.carInfo = carInfo;
		this.detail = detail;
		this.fixfareUdt = fixfareUdt;
		this.extraMidUdt = extraMidUdt;
		this.dispatchInfo = dispatchInfo;
	}


	public String getDetail()
	{
		return detail;
	}
	
	public void setDetail(String _detail)
	{
		detail = _detail;
	}
	
	public String getWorkId() {
		return workId;
	}

	public long getCreateTime() {
		return createTime;
	}

	/**
	 * Returns -1 when there is no DispatchState, as after the no-arg or DispatchInfo-only
	 * constructor; otherwise returns the value kept by DispatchState.
	 */
	public int getState() {
		if(dispatchState == null)
			return -1;
		return dispatchState.getState();
	}

	public DispatchState getDispatchState() {
		return dispatchState;
	}

	public PayState getPayState() {
		return payState;
	}

	public CarInfo getCarInfo() {
		return carInfo;
	}

	public int getProcessState(){
		if(dispatchState == null)
			return -1;
		return dispatchState.getProcessState();
	}
	
	/**
	 * Does nothing when dispatchState is null; otherwise it updates memory first and then persists
	 * the value to WorkDb, keyed by workId.
	 */
	public void setProcessState(int newProcessState){
		if(dispatchState != null){
			dispatchState.setProcessState(newProcessState);
			
			WorkDb db = new WorkDb(TaxiApp.getAppContext());

			db.open();
			db.updateProcessState(workId, newProcessState);
			db.close();
		}
	}

	/**
	 * Writes the string to PayState and then to WorkDb under the same workId, so the stored and
	 * in-memory pay state match.
	 */
	public void setProcessPayState(String state){
		if(payState != null){
			payState.setProcessState(state);

			WorkDb db = new WorkDb(TaxiApp.getAppContext());
			
			db.open();
			db.updateProcessPayState(workId, state);
			db.close();
		}
	}

	

	public void setFixfareUdt(String fixfareUdt) {
		this.fixfareUdt = fixfareUdt;
	}
	
	public String getFixfareUdt() {
		return this.fixfareUdt;
	}
	
	public boolean isPrefareUpdate() {
		return prefareUpdate;
	}

	public void setPrefareUpdate(boolean prefareUpdate) {
		this.prefareUpdate = prefareUpdate;
	}
	
	public void setExtraMidUdt(String extraMidUdt) {
		this.extraMidUdt = extraMidUdt;
	}
	
	public String getExtraMidUdt() {
		return this.extraMidUdt;
	}

	public ArrayList<ChatRxRingItem> getRingList() {
		return ringList;
	}

	public void setRingList(ArrayList<ChatRxRingItem> ringList) {
		this.ringList = ringList;
	}

	public DispatchInfo getDispatchInfo() {
		return dispatchInfo;
	}
}
