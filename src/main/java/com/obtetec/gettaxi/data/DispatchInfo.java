/*
 * Holds the state of one ride request as it is assembled: route points, the list of businesses
 * with the selected index, payment choices, fees, messages, and per-fleet caches of conditions,
 * pre-fares, gacha coupons and fetch times. Most members are plain accessors. The real logic is in
 * resolving the selected business, the selected condition and the selected pay method. A fleet's
 * conditions come from conditionMap once updateConditionMap has filled it, and otherwise from the
 * Business object itself, so findCondition(Business, String), findConditionByPay and setCondition
 * return different results depending on whether that update has run. Serialization uses default
 * field handling, so the transient preFare is dropped and every other field is written.
 */
package com.obtetec.gettaxi.data;

import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.EstimateFare;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.ServiceFee;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.ws.StopMission;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchInfo implements Serializable {
    private int tip = 0;
    private ArrayList<Business> business = null;
    /**
     * Index into business. setBusinessIndex resets it to 0 on any out-of-range value, and
     * getSelectedBusiness clamps it back into range before reading.
     */
    private int businessIndex = 0;
	/**
	 * Pay method code compared with PayMethod.getPayUi(). The value -1 makes getSelectedPayMethod
	 * return an empty PayMethod, although setPayMethodUi itself only stores values of 0 or more.
	 */
	private int payUi = 0;
    private int selectedPayTabPosition=0;
    private String businessForm = null;
    private PayCardBean creditCard = null;
    private boolean creditCardBonus = false;
    private PaySigningBean signing = null;
    private PaySigningBean reimburseSigning;
    private PayCardBean reimburseCardBean;
    private PpeNegoMsgBean nego = null;
    private PayCouponBean coupon = null;
    /**
     * Route stops. Index 0 is the origin, and the last index is the destination once there are at
     * least two entries. The origin and destination setters never touch entries in between.
     */
    private ArrayList<Address> point = new ArrayList<>(2);
    private String extraMessage = "";
    private String extraMessageHail;
    private String extraMessageCallcar;
    private HashMap<String, DriverCannedMsg> driverText = new HashMap<>();
    private Welfare selectedWelfare;
    /**
     * Being transient, this field is skipped by default serialization and comes back null after
     * deserialization.
     */
    public transient PreFare preFare = null;
    private EstimateFare estimateFare = null;
    private Condition selectedCondition;
    private HashMap<String, StopMission> stopMissions;
    private long noshowStopTime;
    private long cancelStopTime;
    private long latecancelStopTime;
    private String setId = "0";
    private String isCarCallAgent = "0";
    public static final String MODE_CALL_CAR_AGENT_DISABLE = "0";
    public static final String MODE_CALL_CAR_AGENT_ENABLE = "1";
    private String jsonBookInfo = null;
    private Offset offset;
    private ServiceFee serviceFee;
    private boolean isGpsEnable = false;
    private boolean isOffsetEnable = false;
    private String meterExtJson;
    /**
     * Kept as JSON text rather than a JSONObject. Both getFixFareRequest and setFixFareRequest
     * convert at the boundary.
     */
    private String fixFareRequest = null;
    private String inDispatchMsg = "";
    private boolean isDiscount = false;
    private boolean isOriginEditCustom = false;
    private boolean isPayLock = false;
    /**
     * Filtered condition lists keyed by bfleetId, built by updateConditionMap. When an entry
     * exists, getConditionList returns it in place of the business's own list.
     */
    private HashMap<String, ArrayList<Condition>> conditionMap = new HashMap<>();
    private ArrayList<String> busyList = null;
    private HashMap<String, Long> lastGetConditionTimeMap = new HashMap<>();
    private HashMap<String,GachaCoupon> gachaCouponMap = new HashMap<>();
    private HashMap<String, EstimateFare> fareInfoMap = null;
    /**
     * Outer key is a bfleetId or organization key; getPreFareMap reads it with the selected
     * business's bfleetId. The inner maps are stored as given.
     */
    private HashMap<String, HashMap<String,PreFare>> preFareMap = new HashMap<>();
    private String fareId=null;
    private String extDat="";
    private String addUserMsg="";
    private String contactPhone="";
    private boolean isCheckOrigin=false;
    private String voucher="";

    public DispatchInfo() {
    }

    public ArrayList<Address> getPoint() {
        return point;
    }

    public int getBusinessIndex() {
        return businessIndex;
    }

    public String getBusinessForm() {
        return businessForm;
    }

    /**
     * Returns null for an empty route. It can also return null when setDestination has put a
     * placeholder at index 0.
     */
    public Address getOrigin() {
        if (point.size() == 0)
            return null;
        else
            return point.get(0);
    }

    /**
     * On an empty list the origin is appended as index 0; otherwise only index 0 is replaced, and
     * the rest of the route is kept.
     */
    public void setOrigin(Address origin) {
        if (point.size() == 0)
            point.add(origin);
        else
            point.set(0, origin);
    }

    /**
     * A single-entry route counts as origin only, so [A] yields null even though A is also the
     * last entry.
     */
    public Address getDestination() {
        if (point.size() < 2)
            return null;
        else
            return point.get(point.size()-1);
    }

    /**
     * Traces: for an empty list plus D the list becomes [null, D]; [A] plus D becomes [A, D]; and
     * [A, B, C] plus D becomes [A, B, D]. Passing null removes the last entry only when there are
     * at least two, so [A, D] becomes [A] and [A] is left unchanged.
     */
    public void setDestination(Address destination) {
        if (destination != null) {
            if (point.isEmpty())
                point.add(null); // fake Origin
            if (point.size() == 1)
                point.add(destination);
            else
                point.set(point.size()-1, destination);
        } else {
            if (point.size() < 2)
                return;
            else
                point.remove(point.size()-1);
        }
    }

    public String getExtraMessage() {
        return extraMessage;
    }
    public boolean getCreditCardBonus() { return creditCardBonus; }
    public HashMap<String, DriverCannedMsg> getDriverText() {
        return driverText;
    }
    public ArrayList<Business> getBusiness() {
        return business;
    }
    /**
     * Delegates to ArrayList.get, so the business list must be set and the index must be in range.
     */
    public Business getBusiness(int businessIdx) {
        return business.get(businessIdx);
    }
    public PayCardBean getCreditCard() {
        return creditCard;
    }

    public PaySigningBean getSigning() {
        return signing;
    }

    public PpeNegoMsgBean getNego() {
        return nego;
    }

    public PayCouponBean getCoupon() {
        return coupon;
    }
    public void setBusiness(ArrayList<Business> business) {
        this.business = business;
    }
    public void setBusinessForm(String businessForm) {
        this.businessForm = businessForm;
    }
    public void setCreditCard(PayCardBean cardInfo) { this.creditCard = cardInfo; }
    public void setCreditCardBonus(boolean creditCardBonus) { this.creditCardBonus = creditCardBonus; }

    public void setSigning(PaySigningBean signingInfo) {
        signing = signingInfo;
    }
    public void setReimburseSigning(PaySigningBean signingInfo){
        this.reimburseSigning=signingInfo;
    }
    public PaySigningBean getReimburseSigning(){
        return reimburseSigning;
    }
    public void setNego(PpeNegoMsgBean negoInfo) {
        nego = negoInfo;
    }
    public void setCoupon(PayCouponBean couponInfo) {
        coupon = couponInfo;
    }
    public void setPoint(ArrayList<Address> address) {
        this.point = address;
    }
    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public void setDriverText(HashMap<String,DriverCannedMsg> driverText) {
        this.driverText = driverText;
    }
    public void setTip(int tip) {
        this.tip = tip;
    }
    public boolean isCreditCardBonus() {
        return creditCardBonus;
    }
    public int getTip() {
        return tip;
    }
    public Welfare getSelectedWelfare() {
        return selectedWelfare;
    }
    public void setSelectedWelfare(Welfare selectedWelfare) {
        this.selectedWelfare = selectedWelfare;
    }
    /**
     * Falls back to index 0 and returns false for a negative index, a null list, or an index at or
     * past the end. For example, with three businesses, 5 stores 0 and returns false, while 2
     * stores 2 and returns true.
     */
    public boolean setBusinessIndex(int businessIndex) {
        if (businessIndex < 0 || business==null) {
            this.businessIndex = 0;
            return false;
        }

        if (businessIndex >= business.size()) {
            this.businessIndex = 0;
            return false;
        }

        this.businessIndex = businessIndex;
        return true;
    }

    /**
     * A negative code is stored as 0 and reported with false, so payUi never holds a negative
     * value after this call.
     */
    public boolean setPayMethodUi(int payUi) {

        if (payUi >= 0) {
            this.payUi = payUi;
			return true;
		} else {
            this.payUi = 0;
			return false;
		}
    }

    public  int getPayUi(){
        return  payUi;
    }

    // get rid of the duplicate payMethod
    public ArrayList<PayMethod> getAllPayMethod() {
        ArrayList<PayMethod> result = new ArrayList<>();
        // Always works on the "pack-taxi" business rather than the selected one. The business list
        // must contain that bfleetId, because the index is passed straight to getBusiness.
        int currentBusinessIdx=findBusinessIndex("pack-taxi");

        // The lookup goes through getConditionList, so a filtered list in conditionMap is searched
        // when one exists. When the condition is found, its pay methods are returned without
        // merging.
        Condition condition=findCondition(getBusiness(currentBusinessIdx),"coupon_B_compPay_Mtaxi");

        if(condition!=null)
        {
            result = condition.getPayMethod();
            return result;
        }

        // Otherwise the pay methods of the business's own conditions (not conditionMap) are
        // merged, keeping the first PayMethod seen per payUi. For example, conditions offering
        // payUi [1, 2] and [2, 3] give [1, 2, 3], and the 2 comes from the first condition.
        for (Condition condition_ : getBusiness(currentBusinessIdx).getCondition()) {
            for (PayMethod payMethod : condition_.getPayMethod()) {
                boolean isDup = false;
                for (PayMethod resultPay : result) {
                    if (resultPay.getPayUi() == payMethod.getPayUi()) {
                        isDup = true;
                        break;
                    }
                }

                if (!isDup) {
                    result.add(payMethod);
                }
            }
        }
        return result;
    }



    /**
     * Searches the selected business's resolved condition list for an equal code. If the list is
     * null or empty, or nothing matches, selectedCondition keeps its previous value. A selected
     * business must exist.
     */
    public void setCondition(String code) {
       if(getConditionList(getSelectedBusiness().getBfleetId())!=null&&getConditionList(getSelectedBusiness().getBfleetId()).size()>0)
       {
           for(Condition condition: getConditionList(getSelectedBusiness().getBfleetId()))
           {
               if(condition!=null&&condition.getCode().equals(code))
               {
                   this.selectedCondition=condition;
                   break;
               }
           }
       }
    }

    /**
     * Returns null when there are no businesses. Otherwise the stored index is clamped and written
     * back: with three businesses and index 7, businessIndex becomes 2 and the third business is
     * returned.
     */
    public final Business getSelectedBusiness() {
        if(business==null||business.isEmpty()) return null;
        if(businessIndex<0) businessIndex=0;
        else if(businessIndex>=business.size()) businessIndex=business.size()-1;
        return business.get(businessIndex);
    }

    /**
     * Decides in order. A payUi of -1 or no businesses gives an empty PayMethod. Then the offset
     * id or welfare case gives the EasyCard method. Otherwise the first pay method of the selected
     * condition whose payUi matches is returned, and an empty PayMethod if none matches.
     */
    public PayMethod getSelectedPayMethod() {

		if(payUi==-1||business==null)
        {
            return new PayMethod();
        }

		// Because && binds tighter than ||, a non-null selectedWelfare alone takes this branch,
		// whatever the offset holds. The offset test needs both a non-null id and one of the two
		// listed ids.
		if(offset!=null&&
				offset.getId()!=null&&
					(offset.getId().equals("taoyuanpregnantcoupon")
							||offset.getId().equals("nantoupregnantcoupon"))||selectedWelfare!=null)
		{
            return PayMethod.PayMethodEasyCard();
		}
		else {
			if (getSelectedCondition() == null || getSelectedCondition().getPayMethod() == null)
				return new PayMethod();
			else {
				for (PayMethod payMethod : getSelectedCondition().getPayMethod()) {
					if (payMethod.getPayUi() == payUi) {
						return payMethod;
					}
				}
			}
			return new PayMethod();
        }
    }

    /**
     * Each call to getAllPayMethod rebuilds the merged list from the "pack-taxi" business, and the
     * first PayMethod with a matching payUi is returned. The result is null when no pay method
     * matches.
     */
    public PayMethod findPaymethodAll(int payUi) {

        if (getAllPayMethod() == null) {
            return null;
        } else {
            for (PayMethod payMethod : getAllPayMethod()) {
                if (payUi == payMethod.getPayUi())
                    return payMethod;
            }
        }

        return null;
    }

    /**
     * Linear search that returns the first business with an equal bfleetId, or -1. The business
     * list must not be null.
     */
    public final int findBusinessIndex(String bfleet_Id) {
        for (int i = 0; i < business.size(); i++) {
            if (business.get(i).getBfleetId().equals(bfleet_Id)) {
                return i;
            }
        }

        return -1;
    }

    // return payMethod index
    public int findPaymethodIndex(Condition condition, int payUi) {
        ArrayList<PayMethod> payMethods = condition.getPayMethod();

        for (int i = 0; i < payMethods.size(); i++) {
            if (payUi == payMethods.get(i).getPayUi()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A null condition or no matching payUi both give null, so callers can pass a lookup result in
     * directly.
     */
    public PayMethod findPaymethod(Condition condition, int payUi) {
		if(condition != null) {
			for (PayMethod payMethod : condition.getPayMethod()) {
				if (payUi == payMethod.getPayUi()) {
					return payMethod;
				}
			}
		}

        return null;
    }

    public Condition getSelectedCondition() {
        return selectedCondition;
    }

    public PreFare getPreFare() {
        return preFare;
    }

    public void setPreFare(PreFare preFare) {
        this.preFare = preFare;
    }

    public void setEstimateFare(EstimateFare estimateFare) {
        this.estimateFare = estimateFare;
    }
    public EstimateFare getEstimateFare() {
        return estimateFare;
    }
    public HashMap<String, StopMission> getStopMissions() {
        return stopMissions;
    }
    public StopMission getStopMissions(String businessForm) {
        return stopMissions.get(businessForm);
    }
    public void setStopMissions(HashMap<String, StopMission> stopMissions) {this.stopMissions = stopMissions;}
    public long getNoshowStopTime() {
        return noshowStopTime;
    }
    public void setNoshowStopTime(long noshowStopTime) {
        this.noshowStopTime = noshowStopTime;
    }
    public long getCancelStopTime() {
        return cancelStopTime;
    }
    public void setCancelStopTime(long cancelStopTime) {
        this.cancelStopTime = cancelStopTime;
    }
    public long getLatecancelStopTime() {
        return latecancelStopTime;
    }
    public String getExtraMessageHail() {
        return extraMessageHail;
    }
    public void setExtraMessageHail(String extraMessageHail) {
        this.extraMessageHail = extraMessageHail;
    }
    public void setLatecancelStopTime(long latecancelStopTime) {
        this.latecancelStopTime = latecancelStopTime;
    }
    public String getExtraMessageCallcar() {
        return extraMessageCallcar;
    }
    public void setExtraMessageCallcar(String extraMessageCallcar) {
        this.extraMessageCallcar = extraMessageCallcar;
    }
    public String getSetId() {
        return setId;
    }
    public void setSetId(String setId) {
        this.setId = setId;
    }
    public void setJsonBookInfo(String json) { jsonBookInfo = json; }
    public String getJsonBookInfo() { return jsonBookInfo; }

    /**
     * Reads the business's own condition list and ignores conditionMap. This makes it the way to
     * reach conditions that updateConditionMap filtered out.
     */
    public Condition findOriginCondition(Business business,String code){
        ArrayList<Condition> conditions = business.getCondition();
        for (int i = 0; i < conditions.size(); i++) {
            if(conditions.get(i)!=null&&code.equals(conditions.get(i).getCode())){
                return conditions.get(i);
            }
        }

        return null;
    }

    /**
     * Goes through getConditionList, so once conditionMap holds an entry for this fleet, only the
     * conditions kept there can be found.
     */
    public Condition findCondition(Business business, String code) {
        ArrayList<Condition> conditions = getConditionList(business.getBfleetId());
        for (int i = 0; i < conditions.size(); i++) {
            if(conditions.get(i)!=null&&code.equals(conditions.get(i).getCode())){
                return conditions.get(i);
            }
        }

        return null;
    }

    /**
     * Returns the first condition in the resolved list that offers a pay method with this payUi,
     * or null.
     */
    public Condition findConditionByPay(Business business, int payUi) {
        ArrayList<Condition> conditions = getConditionList(business.getBfleetId());
        for (int i = 0; i < conditions.size(); i++) {
            if(conditions.get(i)!=null&&findPaymethod(conditions.get(i),payUi)!=null){
                return conditions.get(i);
            }
        }

        return null;
    }

        public void setExtDat(String extdat)
        {
            extDat = extdat;
        }
        /**
         * Parses on every call and returns null for null or empty text. Malformed text surfaces as
         * an unchecked RuntimeException that wraps the JSONException.
         */
        public JSONObject getExtDat()
        {
            if(extDat != null && extDat.length() > 0)
            {
                try {
                    return new JSONObject(extDat);
                }catch (JSONException ex){
                    throw new RuntimeException(ex);
                }
            } else
                return null;
        }
        public void setMeterExtJson(String meterExtJson) {
           this.meterExtJson = meterExtJson;
        }
        public String getMeterExtJson(){
           return meterExtJson;
        }

        /**
         * Only default serialization is performed, so transient preFare is skipped and every other
         * field, including the maps, is written as is.
         */
        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.defaultWriteObject();
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
        }

    public void setIsCarCallAgent(String isCarCallAgent){
        this.isCarCallAgent=isCarCallAgent;
    }
    public String  getIsCarCallAgent(){
        return isCarCallAgent;
    }
    public void setSelectedPayTabPosition(int selectedPayTabPosition) {
        this.selectedPayTabPosition = selectedPayTabPosition;
    }
    public int getSelectedPayTabPosition(){
        return selectedPayTabPosition;
    }

    public void setReimburseCardBean(PayCardBean reimburseCardBean){
        this.reimburseCardBean=reimburseCardBean;
    }

    public PayCardBean getReimburseCardBean(){
        return reimburseCardBean;
    }
    public void setServiceFee(ServiceFee fee) {
        this.serviceFee = fee;
    }
    public ServiceFee getServiceFee() {
        return serviceFee;
    }


    public void setOffset(Offset offset) {
        this.offset = offset;
    }
    public Offset getOffset() {
        return offset;
    }

    public void setGpsEnable(boolean gpsEnable) {
        isGpsEnable = gpsEnable;
    }
    public boolean isGpsEnable() {
        return  isGpsEnable;
    }

    public void setOffsetEnable(boolean offsetEnable) {
        isOffsetEnable = offsetEnable;
    }
    public boolean isOffsetEnable() {
        return isOffsetEnable;
    }

    /**
     * A null request is stored as an empty string, which getFixFareRequest then turns back into
     * null.
     */
    public void setFixFareRequest(JSONObject request) {
        this.fixFareRequest = (request != null ? request.toString() : "");
    }

    /**
     * Parses the stored text on every call, so each caller gets a new JSONObject. Malformed text
     * throws the checked JSONException.
     */
    public JSONObject getFixFareRequest() throws JSONException {
        if(this.fixFareRequest != null && this.fixFareRequest.length() > 0) {
            return new JSONObject(this.fixFareRequest);
        }
        return null;
    }

    public void setInDispatchMsg(String inDispatchMsg) {
        this.inDispatchMsg = inDispatchMsg;
    }

    public String getInDispatchMsg() {
        return inDispatchMsg;
    }

    public void setDiscount(boolean discount) {
        isDiscount = discount;
    }
    public boolean isDiscount() {
       return isDiscount;
    }


    public void setOriginEditCustom(boolean originEditCustom) {
        isOriginEditCustom = originEditCustom;
    }
    public boolean isOriginEditCustom() {
        return isOriginEditCustom;
    }

    public void setIsPayLock(boolean isPayLock) {
        this.isPayLock = isPayLock;
    }
    public boolean isPayLock() {
        return isPayLock;
    }

    public String getAddUserMsg(){
        // Never returns null, even after setAddUserMsg(null).
        return addUserMsg != null ? addUserMsg : "";
    }

    public void setAddUserMsg(String addUserMsg) {
        this.addUserMsg = addUserMsg;
    }

    public void setContactPhone(String contactPhone){
        this.contactPhone=contactPhone;
    }

    public String getContactPhone(){
        return contactPhone;
    }

    public void setCheckOrigin(boolean checkOrigin) {
        this.isCheckOrigin = checkOrigin;
    }

    public boolean isCheckOrigin() {
        return isCheckOrigin;
    }

    /**
     * Rebuilds one fleet's condition list. Keys of conditionCodes are show groups, walked in
     * insertion order, and each value lists condition codes. Every code is resolved through
     * findCondition(String, String, String), which also sets a stop flag on the condition for
     * "stop_busy", "stop_area" or "stop_offaddr" groups. Codes that do not resolve are skipped.
     */
    public void updateConditionMap(String bfleetId,LinkedHashMap<String,ArrayList<String>> conditionCodes,ArrayList<String> busyList) {
        ArrayList<Condition> conditions = new ArrayList<>();

        for (String show : conditionCodes.keySet()) {
            ArrayList<String> postShow = conditionCodes.get(show);
            for (String code : postShow) {
                Condition condition=findCondition(bfleetId,show,code);
                if(condition!=null) {
                    // A condition is kept if it is a pre-fare condition, has an autotip of 0 or
                    // less, or belongs to a show group other than "busy". For example, code X with
                    // autotip 50 and show "busy" goes to the else branch.
                    if (condition.isPreFare() || condition.getAutotip() <= 0 || !condition.getShow().equals("busy")) {
                        conditions.add(findCondition(bfleetId,show,code));
                    } else {
                        // busy auto-tip conditions are only kept while the stored busy list allows "vip"
                        if (this.busyList != null && this.busyList.contains("vip"))
                            conditions.add(findCondition(bfleetId,show,code));
                        else
                            continue;
                    }
                }
            }
        }

        // The whole list for the fleet is replaced. An empty list is still stored, and it then
        // hides the business's own conditions from getConditionList.
        if(conditionMap.containsKey(bfleetId)){
            conditionMap.replace(bfleetId,conditions);
        }
        else
            conditionMap.put(bfleetId,conditions);
    }

    /**
     * Sets autotip on every condition with this code across all businesses' own condition lists,
     * not only the selected business. Nothing happens when no businesses are set.
     */
    public void setConditionAutotip(String code,int maxTip) {
        if(business==null) return;

        for (Business business_ : business) {
            for (Condition condition : business_.getCondition()) {
                if (condition.getCode().equals(code)) {
                    condition.setAutotip(maxTip);
                }
            }
        }
    }

    /**
     * Falls back to the business's own list when no filtered entry exists. In that case the
     * bfleetId must belong to a loaded business, because the index from findBusinessIndex goes
     * straight to getBusiness.
     */
    public ArrayList<Condition> getConditionList(String bfleetId){
        if(conditionMap.containsKey(bfleetId)) return conditionMap.get(bfleetId);

        return getBusiness(findBusinessIndex(bfleetId)).getCondition();
    }

    /**
     * Uses the business with this bfleetId, and falls back to the selected business when the id is
     * null or unknown. The first condition with an equal code is returned.
     */
    public final Condition findCondition(String bfleetId,String show,String code){
        Business businessTmp = null;

        if(bfleetId != null) {
            int businessIdx = findBusinessIndex(bfleetId);
            if (businessIdx >= 0)
                businessTmp = getBusiness(businessIdx);
        }

        if(businessTmp == null)
            businessTmp = getSelectedBusiness();

        Condition result=null;
        for(Condition condition:businessTmp.getCondition()){
            if(condition.getCode().equals(code)) {
                result = condition;
                break;
            }
        }

        if(result!=null)
        {
            // This mutates the shared Condition object, so the flag stays set for every holder of
            // it. Any other show value leaves the flags untouched.
            switch (show) {
                case "stop_busy":
                    result.setStopBusy(true);
                    break;
                case "stop_area":
                    result.setStopArea(true);
                    break;
                case "stop_offaddr":
                    result.setStop_offaddr(true);
                    break;
            }
        }

        return result;
    }

    /**
     * updateConditionMap reads this stored list, not its own busyList argument. Call this first so
     * that busy auto-tip conditions are filtered against the current list.
     */
    public void updateBusyList(ArrayList<String> busyList){
        this.busyList=busyList;
    }

    public ArrayList<String> getBusyList() {
        return busyList;
    }


    public void setFareInfoMap(HashMap<String, EstimateFare> fareInfoMap) {
        this.fareInfoMap = fareInfoMap;
    }
    public HashMap<String, EstimateFare> getFareInfoMap() {
        return fareInfoMap;
    }

    /**
     * A null orgKey first discards every stored entry and then stores prefare under the null key.
     * Any other key replaces or adds just its own entry.
     */
    public void setPreFareMap(String orgKey, HashMap<String, PreFare> prefare){

        if(orgKey == null)
            preFareMap = new HashMap<>();

        if(preFareMap.containsKey(orgKey)){
            preFareMap.replace(orgKey,prefare);
        }
        else
            preFareMap.put(orgKey, prefare);
    }
    public HashMap<String, HashMap<String,PreFare>> getAllPreFareMap() {
        return preFareMap;
    }

    /**
     * Looks up the selected business's bfleetId and returns null if nothing is stored for it. A
     * selected business must exist.
     */
    public HashMap<String,PreFare> getPreFareMap() {
        if(preFareMap != null && preFareMap.containsKey(getSelectedBusiness().getBfleetId()))
            return preFareMap.get(getSelectedBusiness().getBfleetId());

        return null;
    }

    public void setLastGetConditionTimeMap(HashMap<String, Long> lastGetConditionTimeMap) {
        this.lastGetConditionTimeMap = lastGetConditionTimeMap;
    }

    /**
     * Records the time per organization, overwriting any earlier value.
     */
    public void setLastGetConditionTime(String organization,long time) {
       if(lastGetConditionTimeMap.containsKey(organization))
            lastGetConditionTimeMap.replace(organization,time);
        else
           lastGetConditionTimeMap.put(organization,time);
    }

    /**
     * Returns 0 when no time was recorded or the map was set to null, so callers see the
     * conditions as never fetched.
     */
    public long getLastGetConditionTime(String organization) {
        if(lastGetConditionTimeMap!=null&&lastGetConditionTimeMap.containsKey(organization)) {
            return lastGetConditionTimeMap.get(organization);
        }
        return  0;
    }

    public void setFareId(String fareId){
        this.fareId=fareId;
    }
    public String getFareId(){
        return fareId;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing DispatchInfo,
     * and serializing a coupon also writes that DispatchInfo.
     */
    public class GachaCoupon implements Serializable {
        private String couponOverMsg="";
        private String dynamicFlag="";

        public String getCouponOverMsg()
        {
            return couponOverMsg;
        }

        public String getDynamicFlag()
        {
            return dynamicFlag;
        }

        public GachaCoupon(){

        }

        /**
         * optString yields an empty string for a missing key. A null subFleet keeps both fields as
         * empty strings.
         */
        public GachaCoupon(JSONObject subFleet) {
            if(null != subFleet){
                couponOverMsg = subFleet.optString("coupon_overmsg");
                dynamicFlag = subFleet.optString("dynamic_flag");
            }
        }
    }

    /**
     * Overwrites any earlier coupon for this bfleetId.
     */
    public void setGachaCoupon(String bfleetId, JSONObject subFleet){
       GachaCoupon gachaCoupon=new GachaCoupon(subFleet);
       gachaCouponMap.put(bfleetId,gachaCoupon);
    }

    public GachaCoupon getGachaCoupon(){
        return gachaCouponMap.get(getSelectedBusiness().getBfleetId());
    }

    /**
     * Both one-liners require a coupon stored for the selected business's bfleetId. Unlike
     * getGachaCouponDflag, they do no null check.
     */
    public String getGachaCouponCouponOverMsg(){ return gachaCouponMap.get(getSelectedBusiness().getBfleetId()).getCouponOverMsg(); }
    public String getGachaCouponPreFareDflag(){ return gachaCouponMap.get(getSelectedBusiness().getBfleetId()).getDynamicFlag(); }
    /**
     * Maps the stored dynamic flag to a two-character code. For example, "Y8" gives "P8", and both
     * "P" and "Y9" give "P_". An unmatched flag or no coupon for the selected business gives an
     * empty string.
     */
    public String getGachaCouponDflag() {
        GachaCoupon gachaCoupon = gachaCouponMap.get(getSelectedBusiness().getBfleetId());
        if(gachaCoupon==null) {
            return "";
        }

        switch (gachaCoupon.getDynamicFlag()) {
            case "P":
                return "P_";
            case "YD":
                return "PD";
            case "Y0":
                return "0_";
            case "Y9":
                return "P_";
            case "Y8":
                return "P8";
            case "Y7":
                return "P7";
        }

        return "";
    }

    public HashMap<String,GachaCoupon> getGachaCouponMap(){
        return gachaCouponMap;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getVoucher() {
        return voucher;
    }
}
