/*
 * The call-a-taxi-now screen: lists the services (businesses) and their conditions allowed at the
 * pickup point in one list with a section row per business, with fare estimates and busy state
 * from GetCondListBaseFare, and lets the user pick a condition, a tip, an offset, a driver message
 * and a rider for someone else before calling. The pay row opens the pay choice (toPaySelect,
 * request 1) and the coupon row PaySelectCoupon (request 8); a call on a company signing without
 * one opens the pay choice on its company tab. The call runs the pre-call checks, may show the
 * condition's terms (CancelTermFragment), then sends DoDispatch and shows DispatchDialog while the
 * order searches for a car; polling then moves on to CarComing. The shared DispatchActivity
 * dispatchInfo holds the choice; ConditionAdapter calls back into the public methods below.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.ConditionAdapter;
import com.obtetec.gettaxi.asynctask.DoDispatch;
import com.obtetec.gettaxi.asynctask.GetCondListBaseFare;
import com.obtetec.gettaxi.asynctask.GetPreFare;
import com.obtetec.gettaxi.bean.ConditionListBaseFare;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.pay.PaySelectCoupon;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallCarActivity extends DispatchActivity {
    public MtaxiButton btnBack, btnCallCar, btnDriverMsg, btnContact, btnOffset, btnPoint, btnCallCarAgent, btnPay, btnCoupon;
    public TextView textOrigin, textDestination, textServiceFee, textContact;
    public ClickableRecyclerView listCondition;
    public LinearLayoutManager layoutManager;
    public ConditionAdapter adapter;
    public DispatchDialog dispatchDialog;
    /**
     * The tip chosen through showTipChooser, in dollars; "" for none.
     */
    public String tip = "";
    public boolean isCheckPet;
    /**
     * The terms of the selected condition are shown before the first call; a search cancelled
     * in DispatchDialog turns this off, so calling again goes straight out.
     */
    public boolean isShowCancelTermMsg = true;
    /**
     * Pre-fare quotes by fleet id and condition code, as ConditionAdapter reads them.
     */
    public HashMap<String, HashMap<String, PreFare>> preFareMap = new HashMap<>();
    /**
     * The raised quote whose added-fare notice the user went on from; it is not asked again.
     */
    public PreFare addFareAsked;
    public String autoCouponId = "";

    public final OnTaskCompleted<DoDispatch.Result> doDispatchHandler = new OnTaskCompleted<DoDispatch.Result>() {
        @Override
        public void onTaskCompleted(DoDispatch.Result result) {
            JDialog.cancelLoading();
            if (result != null && result.isSuccess() && result.getWorkList() != null && result.getWorkList().size() > 0) {
                // The new works are polled from now on; their state drives DispatchDialog and
                // later the car-coming screen.
                startPollingAllWorkState();
                return;
            }
            dismissDispatchDialog();
            String msg = result != null && !result.isSuccess() && result.getMsg().length() > 0 ? result.getMsg() : app.getString(R.string.call_car_dispatch_api_fail);
            JDialog.showDialog(CallCarActivity.this, app.getString(R.string.note), msg, -1,
                    new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!app.isLoginSuccess()) return;
        setContentView(R.layout.activity_call_car);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) setCallCarAgent();
    }

    @Override
    public void onDestroy() {
        dismissDispatchDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * State 1: no car was found. The failed work leaves the work list (as the other screens do),
     * the waiting dialog closes and the condition's no-car message offers booking instead.
     */
    @Override
    public void onFocusWorkSearchFail() {
        removeWorkByWorkId(app.getFocusWork().getWorkId());
        app.setFocusWork(new com.obtetec.gettaxi.data.Work());
        dismissDispatchDialog();
        getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putLong("last_no_car", System.currentTimeMillis()).apply();
        Condition condition = dispatchInfo.getSelectedCondition();
        String msg = condition != null && condition.getNoCarMsg().length() > 0 ? condition.getNoCarMsg() : app.getString(R.string.call_car_no_car);
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.call_car_to_booking), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    changePage(Page.PAGE_BOOKING, null, null);
                }, app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        // The tip button shows for busy conditions after a failed search.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case 1:
                // The pay choice: its pay method, with the card, signing, offset or welfare chosen.
                dispatchInfo.setPayMethodUi(data.getIntExtra("paymethod", dispatchInfo.getPayUi()));
                if (data.hasExtra("selectedCreditCard")) dispatchInfo.setCreditCard((PayCardBean) data.getSerializableExtra("selectedCreditCard"));
                if (data.hasExtra("selectedOffset")) dispatchInfo.setOffset((Offset) data.getSerializableExtra("selectedOffset"));
                if (data.hasExtra("selectedWelfare")) dispatchInfo.setSelectedWelfare((Welfare) data.getSerializableExtra("selectedWelfare"));
                if (data.getSerializableExtra("signing") != null) {
                    dispatchInfo.setSigning((PaySigningBean) data.getSerializableExtra("signing"));
                    dispatchInfo.setNego((PpeNegoMsgBean) data.getSerializableExtra("nego"));
                }
                setPayRows();
                break;
            case 8:
                // The coupon picked in PaySelectCoupon ("noUse": none) is the call's; fares are
                // asked for again with it.
                PayCouponBean coupon = (PayCouponBean) data.getSerializableExtra("coupon");
                dispatchInfo.setCoupon(coupon == null || "noUse".equals(coupon.getCoupon()) ? null : coupon);
                setPayRows();
                getConditionFare();
                break;
            case 6:
                // Driver message from MsgsActivity.
                if (data.hasExtra("driverCannedMessage")) {
                    dispatchInfo.setDriverText((HashMap<String, DriverCannedMsg>) data.getSerializableExtra("driverCannedMessage"));
                }
                if (data.hasExtra("ps")) dispatchInfo.setExtraMessage(data.getStringExtra("ps"));
                setDriverMessage();
                break;
            case 7:
                // Stops edited in PlaceActivity: fares depend on the route, so they are fetched
                // again.
                if (data.hasExtra("point")) {
                    dispatchInfo.setPoint((ArrayList<Address>) data.getSerializableExtra("point"));
                    preFareMap.clear();
                    setPoint();
                    getConditionFare();
                    setPreFare();
                }
                break;
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnCallCar = findViewById(R.id.btn_call_car);
        btnDriverMsg = findViewById(R.id.btn_driver_msg);
        btnContact = findViewById(R.id.btn_contact);
        btnOffset = findViewById(R.id.btn_offset);
        btnPoint = findViewById(R.id.btn_point);
        btnCallCarAgent = findViewById(R.id.btn_call_car_agent);
        btnPay = findViewById(R.id.btn_pay);
        btnCoupon = findViewById(R.id.btn_coupon);
        textOrigin = findViewById(R.id.text_origin);
        textDestination = findViewById(R.id.text_destination);
        textServiceFee = findViewById(R.id.text_service_fee);
        textContact = findViewById(R.id.text_contact);
        listCondition = findViewById(R.id.list_condition);
    }

    private void setListener() {
        btnBack.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        btnCallCar.setOnClickListener(v -> preDispatch());
        btnCallCarAgent.setOnClickListener(v -> startActivity(new Intent(CallCarActivity.this, ActivityCallCarAgent.class)));
        btnPay.setOnClickListener(v -> toPaySelect(false));
        btnCoupon.setOnClickListener(v -> {
            Condition condition = dispatchInfo.getSelectedCondition();
            Intent intent = new Intent(CallCarActivity.this, PaySelectCoupon.class);
            intent.putExtra("used_coupon", dispatchInfo.getCoupon() != null ? dispatchInfo.getCoupon().getCoupon() : "");
            intent.putExtra("isPreFare", condition != null && condition.isPreFare());
            intent.putExtra("busyBusiness", dispatchInfo.getBusyList());
            if (dispatchInfo.getOffset() != null) intent.putExtra("selectedOffset", dispatchInfo.getOffset());
            startActivityForResult(intent, 8);
        });
        btnPoint.setOnClickListener(v -> {
            Intent intent = new Intent(CallCarActivity.this, PlaceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("point", dispatchInfo.getPoint());
            bundle.putInt("target", dispatchInfo.getPoint().size() > 1 ? dispatchInfo.getPoint().size() - 1 : 1);
            bundle.putSerializable("disp_msg", dispatchInfo.getDriverText());
            intent.putExtras(bundle);
            startActivityForResult(intent, 7);
        });
        btnDriverMsg.setOnClickListener(v -> {
            // MsgsActivity keeps its picks in the call being set up
            app.mTmp.mDispatchInfo = dispatchInfo;
            Intent intent = new Intent(CallCarActivity.this, MsgsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ps", dispatchInfo.getExtraMessage());
            bundle.putSerializable("driverCannedMessage", dispatchInfo.getDriverText());
            intent.putExtras(bundle);
            startActivityForResult(intent, 6);
        });
        btnContact.setOnClickListener(v -> {
            EditContactFragment fragment = new EditContactFragment();
            Bundle args = new Bundle();
            args.putString("phone", dispatchInfo.getContactPhone());
            fragment.setArguments(args);
            fragment.setCallback(contact -> {
                // The call goes out for the chosen rider; none selected calls for oneself.
                dispatchInfo.setContactPhone(contact != null ? contact.getPhone() : "");
                textContact.setText(contact != null ? contact.getName() + " " + contact.getPhone() : app.getString(R.string.call_car_contact_self));
            });
            startFragment(fragment, "editContactFragment", true);
        });
        btnOffset.setOnClickListener(v -> {
            OffsetFragment fragment = new OffsetFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("origin", dispatchInfo.getOrigin());
            if (dispatchInfo.getOffset() != null) bundle.putString("offset", dispatchInfo.getOffset().getId());
            bundle.putString("carGroup", dispatchInfo.getSelectedBusiness() != null ? dispatchInfo.getSelectedBusiness().getBfleetId() : "");
            bundle.putBoolean("isOnCar", false);
            fragment.setArguments(bundle);
            startFragment(fragment, "offsetFragment", true);
            fragment.setCallBackData((Offset offset) -> {
                dispatchInfo.setOffset(offset);
                btnOffset.setText(offset != null && offset.getName().length() > 0 ? offset.getName() : app.getString(R.string.slide_call_offset_select));
            });
        });
        listCondition.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, int id) {
                Condition condition = adapter.getItem(position);
                if (condition.isSection()) return;
                if (!adapter.isConditionEnable(condition)) {
                    checkConditionEnable(condition);
                } else if (condition.getCode().equals(adapter.getSelectCode()) && condition.getBfleetId() != null && condition.getBfleetId().equals(adapter.getSelectBfleetId())) {
                    // A second tap on the selected row opens or closes its full description.
                    adapter.focusItem(!adapter.isFocusItem());
                } else {
                    selectCondition(condition);
                }
            }
        });
    }

    private void init() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.containsKey("dispatchInfo")) {
            dispatchInfo = (DispatchInfo) extras.getSerializable("dispatchInfo");
        }
        if (dispatchInfo == null) dispatchInfo = new DispatchInfo();
        Address current = (Address) extras.getSerializable("currentAddress");
        // the caller's pickup (a page's picked one) is the call's, unless the shared stops start there
        if (current != null && (dispatchInfo.getOrigin() == null || !Objects.equals(current.getLocation(), dispatchInfo.getOrigin().getLocation()))) {
            ArrayList<Address> point = new ArrayList<>();
            point.add(current);
            dispatchInfo.setPoint(point);
        }
        autoCouponId = extras.getString("autoCouponId", "");
        // The coupon a coupon card calls with is the call's coupon, as a pick in PaySelectCoupon is.
        if (app.getCouponList() != null) for (PayCouponBean c : app.getCouponList()) if (autoCouponId.length() > 0 && autoCouponId.equals(c.getCoupon())) dispatchInfo.setCoupon(c);
        if (extras.containsKey("pay")) dispatchInfo.setPayMethodUi(extras.getInt("pay"));
        if (extras.getSerializable("paySigningBean") != null) dispatchInfo.setSigning((PaySigningBean) extras.getSerializable("paySigningBean"));

        adapter = new ConditionAdapter(this, app);
        layoutManager = new LinearLayoutManager(this);
        listCondition.setLayoutManager(layoutManager);
        listCondition.setAdapter(adapter);

        setBusiness();
        setPoint();
        setDriverMessage();
        textContact.setText(app.getString(R.string.call_car_contact_self));
        // The requested or last used condition is selected first; fares follow from the server.
        String business = extras.getString("business", getSharedPreferences("BusSetting", MODE_PRIVATE).getString("last_business", ""));
        String condition = extras.getString("condition", getSharedPreferences("BusSetting", MODE_PRIVATE).getString(business, ""));
        setConditionList(business, condition);
        getConditionFare();
        if (extras.getString("failmsg", "").length() > 0 && extras.getBoolean("isCouponCallCar", false)
                && dispatchInfo.findBusinessIndex(business) < 0) {
            JDialog.showMessage(this, app.getString(R.string.note), extras.getString("failmsg"));
        }
    }

    /**
     * Keeps the configured businesses whose GPS range, if any, holds the pickup point.
     */
    private void setBusiness() {
        ArrayList<Business> business = new ArrayList<>();
        for (Business b : app.getDispatchSettings().getBusiness()) {
            if (b.isGps() && dispatchInfo.getOrigin() != null && !b.getRange().isInArea(dispatchInfo.getOrigin().getLocation())) continue;
            business.add(new Business(b));
        }
        if (business.size() == 0) business.add(new Business());
        dispatchInfo.setBusiness(business);
    }

    /**
     * Rebuilds the list: a section row per business followed by its conditions, then selects
     * the given business and condition, or the first condition when they are not listed.
     */
    private void setConditionList(String bfleetId, String code) {
        ArrayList<Condition> list = new ArrayList<>();
        Condition first = null, selected = null;
        for (Business b : dispatchInfo.getBusiness()) {
            if (b.getBfleetId() == null || b.getBfleetId().length() == 0) continue;
            ArrayList<Condition> conditions = dispatchInfo.getConditionList(b.getBfleetId());
            if (conditions == null || conditions.size() == 0) continue;
            list.add(Condition.sectionHeader(b.getTitle()));
            for (Condition c : conditions) {
                if (c == null) continue;
                // Rows are matched by fleet id and code, so every condition carries its fleet id.
                if (c.getBfleetId() == null) c.setBfleetId(b.getBfleetId());
                list.add(c);
                if (first == null && adapter.isConditionEnable(c)) first = c;
                if (b.getBfleetId().equals(bfleetId) && c.getCode().equals(code)) selected = c;
            }
        }
        adapter.setList(list);
        adapter.setAddUserMsg(dispatchInfo.getAddUserMsg() != null ? dispatchInfo.getAddUserMsg() : "");
        adapter.setBusyBusiness(dispatchInfo.getBusyList());
        adapter.setFare(dispatchInfo.getFareInfoMap(), preFareMap);
        if (selected == null) selected = first;
        if (selected != null) selectCondition(selected);
    }

    /**
     * Asks for the fares and busy state of every listed business; each reply refreshes the list
     * and keeps the current choice.
     */
    private void getConditionFare() {
        if (dispatchInfo.getPoint().size() == 0) return;
        for (Business b : dispatchInfo.getBusiness()) {
            if (b.getBfleetId() == null || b.getBfleetId().length() == 0) continue;
            Condition c = dispatchInfo.getConditionList(b.getBfleetId()).size() > 0 ? dispatchInfo.getConditionList(b.getBfleetId()).get(0) : new Condition();
            GetCondListBaseFare task = new GetCondListBaseFare(app, dispatchInfo, new OnTaskCompleted<ConditionListBaseFare>() {
                @Override
                public void onTaskCompleted(ConditionListBaseFare result) {
                    if (result == null || isDestroy()) return;
                    if (dispatchInfo.getAllPreFareMap() != null) preFareMap.putAll(dispatchInfo.getAllPreFareMap());
                    setConditionList(adapter.getSelectBfleetId(), adapter.getSelectCode());
                }
            });
            ExecutorService fareExecutor = Executors.newSingleThreadExecutor();
            task.executeOnExecutor(fareExecutor, new GetCondListBaseFare.Request(dispatchInfo.getPoint(), b.getBfleetId(),
                    c.getDynamicFlag() != null ? c.getDynamicFlag() : "", "", c.getCarClass() != null ? c.getCarClass() : "",
                    c.isAutoCond(), dispatchInfo.getCoupon(), String.valueOf(dispatchInfo.getTip()), null, true));
            fareExecutor.shutdown();
        }
    }

    /**
     * Makes the condition the choice in dispatchInfo, saves it for next time and highlights it;
     * the adapter then calls setCallCarButton, setPreFare, showOffset, getServiceFee,
     * setIsCheckPet and setTip.
     */
    public final void selectCondition(Condition condition) {
        int bIdx = dispatchInfo.findBusinessIndex(condition.getBfleetId());
        if (bIdx >= 0) dispatchInfo.setBusinessIndex(bIdx);
        dispatchInfo.setCondition(condition.getCode());
        SharedPreferences.Editor editor = getSharedPreferences("BusSetting", MODE_PRIVATE).edit();
        editor.putString("last_business", condition.getBfleetId()).putString(condition.getBfleetId(), condition.getCode()).apply();
        adapter.setSelectCondition(condition.getBfleetId(), condition.getCode());
        setCallCarAgent();
        setPayRows();
    }

    /**
     * The pay row shows the call's pay method of the selected condition (with its card); the
     * coupon row, shown for conditions that take coupons, the call's coupon.
     */
    private void setPayRows() {
        Condition condition = dispatchInfo.getSelectedCondition();
        UiHelper.setPaymethodView(app, btnPay, dispatchInfo.getSelectedPayMethod(), dispatchInfo.getCreditCard(), true, dispatchInfo.getSelectedWelfare());
        btnCoupon.setVisibility(condition != null && condition.isCouponAllow() ? View.VISIBLE : View.GONE);
        btnCoupon.setText(dispatchInfo.getCoupon() != null ? dispatchInfo.getCoupon().getS_txt() : app.getString(R.string.coupon_type_no_use));
    }

    /**
     * Opens the pay choice for the selected condition's pay methods (request 1), on the company
     * tab when toSigning.
     */
    private void toPaySelect(boolean toSigning) {
        Condition condition = dispatchInfo.getSelectedCondition();
        if (condition == null) return;
        toPaySelect(this, dispatchInfo.getPoint(), condition.getPayMethod(), dispatchInfo.getSelectedPayMethod(), dispatchInfo.getSelectedPayTabPosition(),
                toSigning, condition.isPreFare(), false, true, false, false, false, true, false);
    }

    /**
     * Conditions that allow it offer the call-car-agent switch (ActivityCallCarAgent), whose
     * state is shown on the button.
     */
    private void setCallCarAgent() {
        Condition condition = dispatchInfo.getSelectedCondition();
        btnCallCarAgent.setVisibility(condition != null && condition.isShowCallCarAgent() ? View.VISIBLE : View.GONE);
        btnCallCarAgent.setText("1".equals(dispatchInfo.getIsCarCallAgent()) ? app.getString(R.string.call_car_agent_on) : app.getString(R.string.call_car_agent_off));
    }

    private void setPoint() {
        Address origin = dispatchInfo.getOrigin();
        Address dest = dispatchInfo.getDestination();
        textOrigin.setText(origin == null ? "" : origin.getLocaleDisplay().length() > 0 ? origin.getLocaleDisplay() : origin.getDisplay());
        textDestination.setText(dest == null ? app.getString(R.string.call_car_destination_hint) : dest.getLocaleDisplay().length() > 0 ? dest.getLocaleDisplay() : dest.getDisplay());
    }

    private void setDriverMessage() {
        StringBuilder sb = new StringBuilder();
        if (dispatchInfo.getDriverText() != null) {
            for (DriverCannedMsg msg : dispatchInfo.getDriverText().values()) {
                if (msg != null) sb.append(sb.length() > 0 ? "、" : "").append(msg.getCannedName());
            }
        }
        if (dispatchInfo.getExtraMessage() != null && dispatchInfo.getExtraMessage().length() > 0) {
            sb.append(sb.length() > 0 ? "、" : "").append(dispatchInfo.getExtraMessage());
        }
        btnDriverMsg.setText(sb.length() > 0 ? sb.toString() : app.getString(R.string.call_car_driver_msg_hint));
    }

    // ---- called by ConditionAdapter ----

    /**
     * A stopped condition (stop area or stop busy) cannot take a call; its no-car message says
     * why.
     */
    public void checkConditionEnable(Condition condition) {
        String msg = condition.getNoCarMsg().length() > 0 ? condition.getNoCarMsg() : app.getString(R.string.call_car_condition_stop);
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }

    /**
     * Scrolls the list so that row first is at the top; position is the selected row.
     */
    public void conditionSrcoll(int first, int position) {
        layoutManager.scrollToPositionWithOffset(first, 0);
    }

    public void setCallCarButton(String name) {
        btnCallCar.setText(name != null && name.length() > 0 ? app.getString(R.string.call_car_button_name).replace("@name", name) : app.getString(R.string.call_car_button));
    }

    /**
     * A fixed-fare condition needs a quote for the route; a cached one is reused, otherwise
     * GetPreFare asks for it and the list shows it when it arrives.
     */
    public void setPreFare() {
        final Condition condition = dispatchInfo.getSelectedCondition();
        dispatchInfo.setPreFare(null);
        if (condition == null || !condition.isPreFare() || dispatchInfo.getDestination() == null) return;
        final String bfleetId = dispatchInfo.getSelectedBusiness().getBfleetId();
        if (preFareMap.containsKey(bfleetId) && preFareMap.get(bfleetId).containsKey(condition.getCode())) {
            dispatchInfo.setPreFare(preFareMap.get(bfleetId).get(condition.getCode()));
            return;
        }
        GetPreFare task = new GetPreFare(app, new OnTaskCompleted<PreFare>() {
            @Override
            public void onTaskCompleted(PreFare preFare) {
                if (preFare == null || isDestroy()) return;
                if (!preFareMap.containsKey(bfleetId)) preFareMap.put(bfleetId, new HashMap<>());
                preFareMap.get(bfleetId).put(condition.getCode(), preFare);
                if (condition == dispatchInfo.getSelectedCondition()) dispatchInfo.setPreFare(preFare);
                adapter.setFare(null, preFareMap);
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(condition.getPreFareMapApiType(), dispatchInfo.getPoint(),
                condition.getCarClass(), condition.getDiscount(), condition.isReturnTrip(), condition.getDynamicFlag(), condition.getDispatchCond(),
                condition.getFareLock(), condition.getFareCheck(), "", "", "", String.valueOf(dispatchInfo.getPayUi()), "", "", "",
                dispatchInfo.getCoupon() != null ? dispatchInfo.getCoupon().getCoupon() : "", condition.isAutoCond(), false, dispatchInfo.getJsonBookInfo(), dispatchInfo.getTip(), "", false, bfleetId));
    }

    /**
     * The offset (compensation) button shows only for conditions that offer one.
     */
    public void showOffset() {
        Condition condition = dispatchInfo.getSelectedCondition();
        boolean show = condition != null && condition.isShowOffset() && condition.isOffsetEnable();
        btnOffset.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) dispatchInfo.setOffset(null);
    }

    /**
     * Shows the service fee of the order when one is known.
     */
    public void getServiceFee() {
        if (dispatchInfo.getServiceFee() != null && dispatchInfo.getServiceFee().getServiceFee() > 0) {
            textServiceFee.setText(app.getString(R.string.call_car_service_fee).replace("@fee", String.valueOf(dispatchInfo.getServiceFee().getServiceFee())));
            textServiceFee.setVisibility(View.VISIBLE);
        } else {
            textServiceFee.setVisibility(View.GONE);
        }
    }

    public void setIsCheckPet(boolean isCheckPet) {
        this.isCheckPet = isCheckPet;
    }

    /**
     * Applies the chosen tip to the order and to the selected row.
     */
    public void setTip() {
        dispatchInfo.setTip(tip.length() > 0 ? Integer.parseInt(tip) : 0);
        Condition condition = dispatchInfo.getSelectedCondition();
        adapter.setTip(tip, condition != null && condition.isPreFare());
    }

    /**
     * Offers the configured tips (the busy tips while the area is busy) and applies the pick.
     */
    public void showTipChooser() {
        ArrayList<String> tips = app.getDispatchSettings().getBusyTips() != null && app.getDispatchSettings().getBusyTips().size() > 0
                ? app.getDispatchSettings().getBusyTips() : app.getDispatchSettings().getTips();
        if (tips == null || tips.size() == 0) return;
        final String[] items = new String[tips.size() + 1];
        items[0] = app.getString(R.string.call_car_tip_none);
        for (int i = 0; i < tips.size(); i++) items[i + 1] = app.getString(R.string.booking_detail_bottom_fee).replace("@price", tips.get(i));
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.call_car_tip_title_new)
                .setItems(items, (dialog, which) -> {
                    tip = which == 0 ? "" : tips.get(which - 1);
                    setTip();
                })
                .show();
    }

    public void setIsShowCancelTermMsg(boolean isShowCancelTermMsg) {
        this.isShowCancelTermMsg = isShowCancelTermMsg;
    }

    // ---- calling ----

    /**
     * Checks in order, stopping at the first that fails: a guest must log in, the car limit, a
     * "noShow" condition, a fixed-fare condition without destination or quote, a company signing
     * call without its signing; a raised quote (multiple above 1.05) first shows the added-fare
     * notice, once; then the terms of the condition are shown once before the call.
     */
    public final void preDispatch() {
        Condition condition = dispatchInfo.getSelectedCondition();
        if (condition == null || dispatchInfo.getOrigin() == null) return;
        if ("noRegister".equals(condition.getCallCarButton()) || app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(this, false);
        } else if (app.getDispatchSettings().getMaxCar() > 0 && app.getWorkList().size() + 1 > app.getDispatchSettings().getMaxCar()) {
            JDialog.showMessage(this, app.getString(R.string.note), app.getString(R.string.call_car_max_car).replace("@max", String.valueOf(app.getDispatchSettings().getMaxCar())));
        } else if ("noShow".equals(condition.getCallCarButton())) {
            JDialog.showMessage(this, app.getString(R.string.note), condition.getNoCarMsg());
        } else if (condition.isPreFare() && dispatchInfo.getPoint().size() < 2) {
            JDialog.showMessage(this, app.getString(R.string.note), app.getString(R.string.call_car_no_destination));
        } else if (condition.isPreFare() && dispatchInfo.getPreFare() == null) {
            setPreFare();
            JDialog.showMessage(this, app.getString(R.string.note), app.getString(R.string.call_car_no_destination));
        } else if (dispatchInfo.getPayUi() == PayMethod.PAY_UI_EBILL && dispatchInfo.getSigning() == null) {
            toPaySelect(true);
        } else if (condition.isPreFare() && dispatchInfo.getPreFare() != addFareAsked && dispatchInfo.getPreFare().getFareMultiple() != null &&
                dispatchInfo.getPreFare().getFareMultiple().length() > 0 && Double.valueOf(dispatchInfo.getPreFare().getFareMultiple()) > 1.05) {
            PreFare preFare = dispatchInfo.getPreFare();
            PreFareAddFareFragment fragment = new PreFareAddFareFragment();
            Bundle bundle = new Bundle();
            bundle.putString("addFarePercent", preFare.getFareMultiple());
            fragment.setArguments(bundle);
            fragment.setCallBackData(action -> {
                if ("ADD_FARE_ACTION_CALL_CAR".equals(action)) {
                    addFareAsked = preFare;
                    // after the notice has closed, so that the terms, when next, open over the list
                    btnCallCar.post(this::preDispatch);
                } else {
                    for (Condition c : dispatchInfo.getConditionList(condition.getBfleetId())) {
                        if (!c.isPreFare()) {
                            selectCondition(c);
                            break;
                        }
                    }
                }
            });
            startFragment(fragment, "preFareAddFareFragment", true);
        } else if (isShowCancelTermMsg && (condition.getConfirm().length() > 0 || app.getDispatchSettings().getCancelMsg().length() > 0)) {
            CancelTermFragment fragment = new CancelTermFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", condition.getConfirm().length() > 0 ? condition.getConfirm() : app.getDispatchSettings().getCancelMsg());
            bundle.putString("buttonText", condition.getConfirmButton().length() > 0 ? condition.getConfirmButton() : app.getString(R.string.call_car_button));
            fragment.setArguments(bundle);
            // On confirm the fragment runs this callback and then doDispatch.
            fragment.setCallBackData(() -> isShowCancelTermMsg = false);
            startFragment(fragment, "cancelTermFragment", true);
        } else {
            doDispatch();
        }
    }

    /**
     * Sends the order and shows the waiting dialog; the reply arrives in doDispatchHandler.
     */
    public void doDispatch() {
        dismissDispatchDialog();
        dispatchDialog = new DispatchDialog(this, app, dispatchInfo);
        dispatchDialog.show();
        new DoDispatch(app, doDispatchHandler, 1).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo);
        getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("last_dispatch_info", dispatchInfo.toString()).apply();
    }

    private void dismissDispatchDialog() {
        if (dispatchDialog != null && dispatchDialog.isShowing()) {
            try {
                dispatchDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
        dispatchDialog = null;
    }
}
