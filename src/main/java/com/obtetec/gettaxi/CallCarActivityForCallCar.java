/*
 * Shows the ride-call screen: the businesses and call conditions allowed at the pickup point
 * appear as tabs and as one flat list, the user's choice is saved and restored, and the call
 * buttons send the request through DoDispatch. setBusiness filters the configured businesses by
 * GPS range, busy state, restricted-area state and recent scheme data, then setBusinessTab and
 * setCondition rebuild the tabs and list and reselect the last choice. The busy list and
 * restricted-area flag arrive from background tasks, and each arrival runs setBusiness again. An
 * idle CountDownTimer closes the screen; every touch restarts it, and it is paused while a
 * dispatch request runs.
 */
package com.obtetec.gettaxi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.adapter.ConditionAdapterForCallCar;
import com.obtetec.gettaxi.asynctask.ChkLatLngBusy;
import com.obtetec.gettaxi.asynctask.DoDispatch;
import com.obtetec.gettaxi.asynctask.GetDiscountRegion;
import com.obtetec.gettaxi.asynctask.GetEmail;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Business;
import com.obtetec.gettaxi.data.BusySwitch;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.ws.StopMission;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.Triple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Executors;

public class CallCarActivityForCallCar extends DispatchActivity {

    /**
     * Holds one tab per filtered business; each tab's tag is the flat-list index of that
     * business's first condition, so picking a tab can jump straight into listCondition.
     */
    public TabLayout tabBusiness;
    /**
     * Flat list of every condition of every filtered business, in business order, fed by adapter
     * as Triple(condition, business index, condition index within that business).
     */
    public ClickableRecyclerView listCondition;
    /**
     * Idle timer created lazily in startCallcarTimer; it calls finish() when it runs out, so the
     * screen closes if nobody touches it for the configured timeout.
     */
    public CountDownTimer timerReturn;
    public ConditionAdapterForCallCar adapter;
    public MtaxiButton btnClose, btnHelp, btnMenu, btnPay, btnOther, btnCallCar, btnCallCarMultiple;
    /**
     * Both hold System.currentTimeMillis() stamps and start at 0. lastTimeShowEditDestAlert stops
     * the edit-destination prompt from repeating for the same no-car event.
     * lastTimeGetBusyBusiness throttles busy checks to one every two minutes.
     */
    public long lastTimeShowEditDestAlert, lastTimeGetBusyBusiness;
    /**
     * checkCardSoonExpired is set once the user chooses to go on with a card that expires soon, so
     * that check is skipped when preDispatch runs again. isTabChange tells the tab listener that
     * the list, not the user, moved the tab. isInhibitArea is the restricted-area result used to
     * drop conditions.
     */
    public boolean checkCardSoonExpired, isTabChange = false, isInhibitArea = false;
    /**
     * Busy flags returned by ChkLatLngBusy; setBusiness compares each condition's busy flag
     * against this list to apply its "busy"/"notbusy" show rule, and preDispatch uses it to offer
     * a busy switch.
     */
    public ArrayList<String> busyBusiness = new ArrayList<>();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When login has not succeeded, setup stops after the super call: no layout, views,
        // listeners or filtering are set up.
        if (!app.isLoginSuccess()) return;
        setContentView(R.layout.activity_call_car_for_callcar);
        // The order matters: setListener needs the views from findView, and init fills the adapter
        // and tabs, which fires the listeners that setListener registers.
        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with result code 2 is handled: the busy-switch prompt is shown and a
        // busy check is attempted, which runs only if the last result is more than two minutes
        // old.
        if (requestCode == 0 && resultCode == 2) {
            showBusySwitchDialog();
            doCheckBusy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The idle timer runs only while the screen is visible; onStop cancels it so it cannot
        // finish the activity in the background.
        startCallcarTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCallcarTimer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen cancels and restarts the countdown, so the timeout
        // counts from the last interaction and not from when the screen opened.
        stopCallcarTimer();
        startCallcarTimer();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFocusWorkSearchFail() {}

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        btnHelp = findViewById(R.id.btn_help);
        btnMenu = findViewById(R.id.btn_personal);
        btnPay = findViewById(R.id.btn_pay);
        btnOther = findViewById(R.id.btn_other);
        btnCallCar = findViewById(R.id.btn_call_car);
        btnCallCarMultiple = findViewById(R.id.btn_call_car_multiple);
        tabBusiness = findViewById(R.id.tab_business);
        listCondition = findViewById(R.id.list_condition);
    }

    private void setListener() {
        // Close simply finishes the activity; no selection or dispatch state is cleared here.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            // The help button does nothing on click, and init hides it.
            public void onClick(View v) {}
        });
        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });
        btnCallCar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rejects the call when existing jobs plus the new one would exceed the car limit.
                // Example: max 3 with 2 jobs, 2 + 1 = 3 is not above 3, so preDispatch(1) runs;
                // with 3 jobs, 4 > 3 and the dialog shows the limit and the current count.
                if (app.getWorkList().size() + 1 > app.getDispatchSettings().getMaxCar()) {
                    JDialog.showDialog(CallCarActivityForCallCar.this,
                            null,
                            String.format("最多能叫 %d 台車，您已經叫 %d 台車",
                                    app.getDispatchSettings().getMaxCar(), app.getWorkList().size()),
                            -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {}});
                } else {
                    // The single-car button runs the preDispatch checks, which end in doDispatch.
                    preDispatch(1);
                }
            }
        });
        btnCallCarMultiple.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a fresh dialog on each click that offers two or three cars, each checked
                // against the same car limit as the single-car button.
                final Dialog dialog = new Dialog(CallCarActivityForCallCar.this);
                dialog.setContentView(R.layout.dialog_call_car_multiple_for_call_car);
                MtaxiButton btnClose = dialog.findViewById(R.id.btn_close);
                MtaxiButton btnCallCar2 = dialog.findViewById(R.id.btn_call_car_2);
                MtaxiButton btnCallCar3 = dialog.findViewById(R.id.btn_call_car_3);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnCallCar2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Same limit rule as the single button, with two new cars: max 3 and 2
                        // jobs gives 4 > 3, so only the limit message appears and the dialog stays
                        // open.
                        if (app.getWorkList().size() + 2 > app.getDispatchSettings().getMaxCar()) {
                            JDialog.showDialog(CallCarActivityForCallCar.this,
                                    null,
                                    String.format("最多能叫 %d 台車，您已經叫 %d 台車",
                                            app.getDispatchSettings().getMaxCar(), app.getWorkList().size()),
                                    -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {}});
                        } else {
                            // The dialog is dismissed only after the call checks start; on the limit
                            // message it stays so the user can pick a smaller count.
                            preDispatch(2);
                            dialog.dismiss();
                        }
                    }
                });
                btnCallCar3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Three new cars: with max 5 and 2 jobs, 2 + 3 = 5 is allowed; with 3
                        // jobs, 6 > 5 shows the limit message.
                        if (app.getWorkList().size() + 3 > app.getDispatchSettings().getMaxCar()) {
                            JDialog.showDialog(CallCarActivityForCallCar.this,
                                    null,
                                    String.format("最多能叫 %d 台車，您已經叫 %d 台車",
                                            app.getDispatchSettings().getMaxCar(), app.getWorkList().size()),
                                    -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {}});
                        } else {
                            preDispatch(3);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
        tabBusiness.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When a list click moved the tab, the list has already chosen the exact
                // condition. Without this early return the tab handler would override it with that
                // business's first condition.
                if (isTabChange) {
                    isTabChange = false;
                    return;
                }
                // The tag is the flat index of the business's first condition (see
                // setBusinessTab), so the user's tab pick selects that condition and scrolls the
                // list to it.
                Integer position = (Integer) tab.getTag();
                selectCondition(position, true);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // TabLayout reports selecting an already-selected tab as a reselect rather than a
                // select, so the flag set by a list click must also be cleared here, or the next
                // real tab pick would be ignored.
                if (isTabChange) {
                    isTabChange = false;
                }
            }
        });
        listCondition.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, int id) {
                // Set before select() so the tab listener ignores the tab change this click
                // causes; the Triple's second value is the business index, which is also that
                // business's tab position.
                isTabChange = true;
                tabBusiness.getTabAt(adapter.getItem(position).getSecond()).select();
                // No scroll here because the tapped row is already on screen.
                selectCondition(position, false);
            }
        });
    }

    private void init() {
        // These buttons are hidden on this screen, so their click handlers, where set, are never
        // reached from it.
        btnPay.setVisibility(View.GONE);
        btnOther.setVisibility(View.GONE);
        btnHelp.setVisibility(View.GONE);
        adapter = new ConditionAdapterForCallCar(this);
        listCondition.setAdapter(adapter);
        // The first build runs with an empty busy list and isInhibitArea false; the background
        // results below trigger rebuilds once they arrive.
        setBusiness();
        // Asks on a background executor whether the pickup location is a restricted area. A null
        // result leaves isInhibitArea untouched, and only a true result rebuilds, because false
        // matches the value the first build already used.
        new GetDiscountRegion(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                if (result != null) {
                    isInhibitArea = result;
                    if (isInhibitArea) {
                        setBusiness(); // 重新過濾呼叫方式
                    }
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo.getOrigin().getLocation());
        // A "search_fail" extra opens the busy-switch prompt as soon as the screen is built.
        if (getIntent().getBooleanExtra("search_fail", false)) {
            showBusySwitchDialog();
        }
    }

    /**
     * Builds the list of businesses the user may pick from, stores it in dispatchInfo, then
     * rebuilds the tabs and condition list. It runs again whenever busy or restricted-area data
     * changes, so each run starts from app.getDispatchSettings() and not from the last filtered
     * list.
     */
    private void setBusiness() {
        ArrayList<Business> business = new ArrayList<>(app.getDispatchSettings().getBusiness().size());
        for (Business b : app.getDispatchSettings().getBusiness()) {
            //計算business的gps，並過濾掉在範圍外的item
            if (b.isGps()) {
                // A GPS business whose range does not contain the pickup point is dropped before
                // any of its conditions are looked at.
                if (!b.getRange().isInArea(dispatchInfo.getOrigin().getLocation())) {
                    continue;
                }
            }
            // The removals below go through newB's condition list rather than through b's, so each
            // rebuild starts from the configured conditions.
            Business newB = new Business(b);
            ArrayList<Condition> newC = newB.getCondition();

            //依gps、忙線狀態及禁止區域過濾condition
            Iterator<Condition> it = newC.iterator();
            while (it.hasNext()) {
                Condition c = it.next();
                // A condition is removed when any rule hits: GPS range misses the pickup; it shows
                // only when busy but its flag is not busy; it shows only when not busy but its
                // flag is busy; or the area is restricted and the condition is flagged for that
                // check. Example: a "busy" condition with flag X stays only while busyBusiness
                // contains X.
                if ((c.isGps() && !c.getRange().isInArea(dispatchInfo.getOrigin().getLocation()))
                        || (c.getShow().equals("busy") && !busyBusiness.contains(c.getBusyFlag()))
                        || (c.getShow().equals("notbusy") && busyBusiness.contains(c.getBusyFlag()))
                        || (isInhibitArea && c.isInhibitCheck())) {
                    it.remove();
                }
            }
            // A business whose conditions were all filtered out gets no tab.
            if (newC.size() > 0) {
                business.add(newB);
            }
        }
        //判斷schemeData進行最後的過濾
        if (app.getSchemeData() != null && System.currentTimeMillis() - app.getSchemeData().getLong("time", 0) <= 600000) {
            BaseBundle sd = app.getSchemeData();
            // Missing keys read as empty strings, and an empty value turns off that narrowing.
            String bidOnly = sd.getString("business_only", "");
            String cidOnly = sd.getString("condition_only", "");

            if (!bidOnly.isEmpty()) {
                for (Business b : business) {
                    // Looks for the business whose fleet id equals business_only; only the first
                    // match is used because of the break below.
                    if (b.getBfleetId().equals(bidOnly)) {
                        boolean found = false;
                        if (!cidOnly.isEmpty()) {
                            for (Condition c : b.getCondition()) {
                                // When condition_only also matches, the whole list is replaced by
                                // a single business holding only that one condition, so the user
                                // can pick nothing else.
                                if (c.getCode().equals(cidOnly)) {
                                    found = true;
                                    business = new ArrayList<>(1);
                                    Business acceptBusiness = Business.copyWithoutCondition(b);
                                    acceptBusiness.getCondition().add(c);
                                    business.add(acceptBusiness);
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            business = new ArrayList<>(1);
                            business.add(b);
                        }
                        break;
                    }
                }
            }
        }
        // With no business left, an empty Business is added so that setCondition's get(0) on the
        // business list has an element.
        if (business.size() == 0) {
            business.add(new Business());
        }
        dispatchInfo.setBusiness(business);
        setBusinessTab();
        setCondition();
    }

    private void setBusinessTab() {
        // Tabs are rebuilt from scratch on every setBusiness, and addTab(..., false) adds them
        // unselected; setCondition picks the tab afterwards.
        tabBusiness.removeAllTabs();
        for (int i = 0, c = 0; i < dispatchInfo.getBusiness().size(); i++) {
            Business business = dispatchInfo.getBusiness().get(i);
            // c is the running total of earlier businesses' conditions. Example: businesses with
            // 3, 2 and 4 conditions get tags 0, 3 and 5, which are their first rows in the flat
            // list.
            tabBusiness.addTab(tabBusiness.newTab().setText(business.getTitle()).setTag(Integer.valueOf(c)), false);
            c += business.getCondition().size();
        }
    }

    /**
     * Restores the last choice from "BusSetting": "last_business" holds a fleet id, and a key
     * equal to that fleet id holds its last condition code; both are written by selectCondition.
     */
    private void setCondition() {
        // A placeholder business has no conditions, so the list is cleared and nothing is selected.
        if (dispatchInfo.getBusiness().get(0).getCondition().isEmpty()) {
            adapter.setList(new ArrayList<Triple<Condition, Integer, Integer>>());
            return;
        }
        SharedPreferences sp = getSharedPreferences("BusSetting", MODE_PRIVATE);
        String lastBusiness = sp.getString("last_business", "");
        int businessIndex = dispatchInfo.findBusinessIndex(lastBusiness);
        // The default choice is the first condition of the first business, used when the saved
        // business is no longer in the filtered list.
        Condition selectedCondition = dispatchInfo.getConditionList(dispatchInfo.getBusiness().get(0).getBfleetId()).get(0);
        if (businessIndex >= 0) {
            String lastCondition = sp.getString(lastBusiness, "");
            // The saved business is still present, so the pick becomes its saved condition as
            // found by findCondition.
            selectedCondition = dispatchInfo.findCondition(dispatchInfo.getBusiness(businessIndex), lastCondition);
        } else {
            businessIndex = 0;
        }
        // Counts all conditions first only to size the flat list.
        int n = 0;
        for (Business b : dispatchInfo.getBusiness()) {
            n += b.getCondition().size();
        }
        ArrayList<Triple<Condition, Integer, Integer>> conditions = new ArrayList<>(n);
        int selectIndex = 0;
        for (int bi = 0; bi < dispatchInfo.getBusiness().size(); bi++) {
            Business business = dispatchInfo.getBusiness().get(bi);
            for (int ci = 0; ci < business.getCondition().size(); ci++) {
                // Records the flat index of the saved condition; if nothing matches, selectIndex
                // stays 0, the first row.
                if (bi == businessIndex && business.getCondition().get(ci).getCode().equals(selectedCondition.getCode())) {
                    selectIndex = conditions.size();
                }
                // Each row keeps its business index and index within that business, which
                // selectCondition and the list click use to map a row back to a business and tab.
                conditions.add(new Triple<>(business.getCondition(ci), bi, ci));
            }
        }
        adapter.setList(conditions);
        // Selecting the tab fires onTabSelected when the tab changes, which selects that
        // business's first row; the call below then sets the row that was actually saved.
        tabBusiness.getTabAt(businessIndex).select();
        selectCondition(selectIndex, true);
    }

    /**
     * Makes the row at the flat position the active choice: it highlights it, sets the business
     * index and condition code on dispatchInfo, and saves both to "BusSetting" for setCondition to
     * restore next time.
     */
    private void selectCondition(Integer position, boolean scroll) {
        adapter.setSelected(position);
        dispatchInfo.setBusinessIndex(adapter.getItem(position).getSecond());
        dispatchInfo.setCondition(adapter.getItem(position).getFirst().getCode());
        getSharedPreferences("BusSetting", MODE_PRIVATE).edit()
                .putString("last_business", dispatchInfo.getSelectedBusiness().getBfleetId())
                .putString(dispatchInfo.getSelectedBusiness().getBfleetId(), dispatchInfo.getSelectedCondition().getCode())
                .apply();
        if (scroll) {
            listCondition.scrollToPosition(position);
        }
        // Every selection may refresh busy data; the two-minute gate in doCheckBusy is what keeps
        // this from looping, since a fresh result calls setBusiness, which selects again.
        doCheckBusy();
    }

    private void doCheckBusy() {
        // Skips the request if the last successful busy check is under 120000 ms (two minutes)
        // old; the stamp starts at 0, so the first call always runs.
        if (System.currentTimeMillis() - lastTimeGetBusyBusiness > 120000) {
            new ChkLatLngBusy(app, new OnTaskCompleted<ArrayList<String>>() {
                @Override
                public void onTaskCompleted(ArrayList<String> result) {
                    // A null result keeps the old busy list and stamp, so the next selection tries
                    // again. A result records the time before setBusiness, so the selection that
                    // rebuild makes does not send another request.
                    if (result != null) {
                        busyBusiness = result;
                        lastTimeGetBusyBusiness = System.currentTimeMillis();
                        setBusiness();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo.getOrigin().getLocation());
        }
    }

    private void startCallcarTimer() {
        if (timerReturn == null) {
            // The timeout setting is in seconds and is read only once, when the timer is first
            // built; later changes to the setting do not affect an existing timer.
            timerReturn = new CountDownTimer(app.getDispatchSettings().getCallCarInfo().getTimeout() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    finish();
                }
            };
        }
        // start() restarts the countdown from its full length, so calling it again resets the idle
        // window.
        timerReturn.start();
    }

    private void stopCallcarTimer() {
        if (timerReturn != null) {
            timerReturn.cancel();
        }
    }

    /**
     * Runs the pre-call checks in order: the first one that fails shows its dialog and stops, and
     * only a request that passes every check reaches doDispatch. Some branches call preDispatch
     * again after the user acts, so this order decides which prompt is seen first.
     */
    private void preDispatch(final int dispatchCount) {

        // A condition marked "noRegister", or a guest profile, sends the user to the login flow
        // instead of calling.
        if ("noRegister".equals(dispatchInfo.getSelectedCondition().getCallCarButton()) || app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(this, false);
        }
        //noShow的條件沒辦法出車
        else if ("noShow".equals(dispatchInfo.getSelectedCondition().getCallCarButton())) {
            // A "noShow" condition cannot take a call; its own no-car message is shown.
            JDialog.showDialog(this, null, dispatchInfo.getSelectedCondition().getNoCarMsg(), -1,
                    new Object[] {app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
        }
        else if (app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(this, false);
        }
        //電子信箱確認
        else if (dispatchInfo.getSelectedCondition().getMailCheck().equals("Y") && !app.getMemberProfile().isMailConfirm()) {
            // The condition needs a confirmed email and the profile has none: GetEmail refreshes
            // the state, a true result runs all checks again from the top, and anything else
            // points the user to MenuMember.
            JDialog.showLoading(this);
            new GetEmail(app, new OnTaskCompleted<Boolean>() {
                public void onTaskCompleted(Boolean result) {
                    if (result != null && result) {
                        preDispatch(dispatchCount);
                    } else {
                        JDialog.showDialog(CallCarActivityForCallCar.this,
                                null,
                                app.getString(R.string.call_car_email_check_msg),
                                -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CallCarActivityForCallCar.this, MenuMember.class);
                                startActivity(intent);
                            }
                        }});
                    }
                    // The loading spinner is cancelled after either outcome, including when the
                    // repeated preDispatch has already moved on.
                    JDialog.cancelLoading();
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor());
        }
        else if (dispatchInfo.getSelectedCondition().isPreFare() && dispatchInfo.getPoint().size() < 2) {
            // A condition that needs a fare estimate must have a destination, meaning at least two
            // points (pickup plus destination).
            JDialog.showDialog(this, null, app.getString(R.string.call_car_no_destination), -1,
                    new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
        }
        //預估車資失敗
        else if (dispatchInfo.getSelectedCondition().isPreFare() && dispatchInfo.getPreFare() == null) {
            // There is a destination but no fare estimate, so the same no-destination message is
            // shown.
            JDialog.showDialog(this, null, app.getString(R.string.call_car_no_destination), -1,
                    new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
        }
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_CREDITCARD && dispatchInfo.getCreditCard() == null) {
            // Pay UI 1 here is the mode that requires a saved credit card; with no card chosen the
            // user is only told to pick one.
            JDialog.showMessage(this, app.getString(R.string.note), app.getString(R.string.call_car_credit_card_not_selected));
        }
        //信用卡過期
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_CREDITCARD && dispatchInfo.getCreditCard() != null
                && dispatchInfo.getCreditCard().isExpired() > 0) {
            // isExpired() above 0 is treated as expired: the change button deletes the card from
            // PayDB, clears it from dispatchInfo and opens PayNewCreditCard to add a new one.
            JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.call_car_card_expired),
                    -1, new Object[]{app.getString(R.string.call_car_card_date_change),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PayDB payDB = new PayDB(CallCarActivityForCallCar.this);
                                    payDB.open();
                                    payDB.deleteCreditCardWhere(dispatchInfo.getCreditCard().getId());
                                    payDB.close();
                                    dispatchInfo.setCreditCard(null);
                                    Intent intent = new Intent(CallCarActivityForCallCar.this, PayNewCreditCard.class);
                                    startActivity(intent);
                                }
                            }});
        }
        //信用卡即將過期
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_CREDITCARD && dispatchInfo.getCreditCard() != null
                && dispatchInfo.getCreditCard().isExpired() == 0 && !checkCardSoonExpired) {
            // isExpired() equal to 0 is the will-expire case. "Later" sets checkCardSoonExpired
            // and runs the checks again, which then pass this branch; "change" replaces the card
            // the same way as the expired case.
            JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.call_car_card_will_expired),
                    -1, new Object[]{app.getString(R.string.later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            checkCardSoonExpired = true;
                            preDispatch(dispatchCount);
                        }
                    }, app.getString(R.string.call_car_card_date_change),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PayDB payDB = new PayDB(CallCarActivityForCallCar.this);
                                    payDB.open();
                                    payDB.deleteCreditCardWhere(dispatchInfo.getCreditCard().getId());
                                    payDB.close();
                                    dispatchInfo.setCreditCard(null);
                                    Intent intent = new Intent(CallCarActivityForCallCar.this, PayNewCreditCard.class);
                                    startActivity(intent);
                                }
                            }});
        }
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_EBILL && dispatchInfo.getSigning() == null) {
            // Pay UI 4 needs a signing record, and the next checks read it, so this branch comes
            // before them.
            JDialog.showMessage(this, app.getString(R.string.note), app.getString(R.string.esigning_not_selected));
        }
        //不在企業用車的時間區段內
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_EBILL && !dispatchInfo.getSigning().isRideTime()) {
            // Outside the signing's allowed ride time, its own message is shown.
            JDialog.showDialog(this, app.getString(R.string.note), dispatchInfo.getSigning().getRideTimeMsg(),
                    -1, new Object[]{app.getString(R.string.ok)});
        }
        //企業用車之信用卡方式未選擇信用卡
        else if (dispatchInfo.getSelectedPayMethod().getPayUi() == PayMethod.PAY_UI_EBILL && dispatchInfo.getSigning().getMode().equals("3") && dispatchInfo.getCreditCard() == null) {
            // A signing in mode "3" also needs a credit card; the dialog offers to open the pay
            // selection screen.
            showCreditSigningNoCreditCardDialog();
        }
        //沒車且沒修改過目的地
        else if (dispatchInfo.getPoint().size() < 2 && System.currentTimeMillis() - 180000 <
                getSharedPreferences("PickTeam", MODE_PRIVATE).getLong("last_no_car", 0) &&
                (lastTimeShowEditDestAlert < getSharedPreferences("PickTeam", MODE_PRIVATE).getLong("last_no_car", 0))) {
            // Prompts once per no-car event: no destination, "last_no_car" in "PickTeam" within
            // the last 180000 ms (three minutes), and the prompt not shown since that time.
            // Example: no car at t, retry at t+60s with the last prompt before t shows it;
            // showEditDestDialog then stamps the time, so the next retry skips it.
            showEditDestDialog();
        }
        //忙線且有可切換的叫車方式
        else if (busyBusiness.contains(dispatchInfo.getSelectedCondition().getBusyFlag())
                && dispatchInfo.getSelectedCondition().getStopCallCar() == 1
                && app.getDispatchSettings().getBusySwitch().get(dispatchInfo.getSelectedCondition().getBusyJump()) != null) {
            // A busy condition that stops calls (getStopCallCar() == 1) and has a busy-switch
            // entry offers the switch instead of calling.
            showBusySwitchDialog();
        }
        else if (dispatchInfo.getNoshowStopTime() > System.currentTimeMillis()) {
            // An active no-show stop blocks calling and shows the configured message with its end
            // time, formatted in a 24-hour clock (HH) with Locale.TAIWAN.
            JDialog.showDialog(this, null,
                    String.format("%s %s", app.getDispatchSettings().getNoshowStopMsg(),
                            new SimpleDateFormat("yyyy年M月d日HH時mm分", Locale.TAIWAN).format(
                                    new Date(dispatchInfo.getNoshowStopTime()))),
                    -1, new Object[]{app.getString(R.string.iknow)});
        }
        else if (dispatchInfo.getCancelStopTime() > System.currentTimeMillis()) {
            // Same rule for a cancellation stop with its own message and end time.
            JDialog.showDialog(this, null,
                    String.format("%s %s", app.getDispatchSettings().getCancelStopMsg(),
                            new SimpleDateFormat("yyyy年M月d日HH時mm分", Locale.TAIWAN).format(
                                    new Date(dispatchInfo.getCancelStopTime()))),
                    -1, new Object[]{app.getString(R.string.iknow)});
        }
        else if (dispatchInfo.getLatecancelStopTime() > System.currentTimeMillis()) {
            // Same rule for a late-cancellation stop; the three stop checks run in this order, so
            // only the first active one is shown.
            JDialog.showDialog(this, null,
                    String.format("%s %s", app.getDispatchSettings().getLatecancelStopMsg(),
                            new SimpleDateFormat("yyyy年M月d日HH時mm分", Locale.TAIWAN).format(
                                    new Date(dispatchInfo.getLatecancelStopTime()))),
                    -1, new Object[]{app.getString(R.string.iknow)});
        }

        // 出車任務時間設定檢查
        else if (dispatchInfo.getStopMissions() != null) {
            String dynamicFlag = dispatchInfo.getSelectedCondition().getDynamicFlag();
            // Stop missions are keyed by the selected condition's dynamic flag; no mission for
            // that flag falls through to a direct dispatch below.
            StopMission stopMission = dispatchInfo.getStopMissions(dynamicFlag);

            if (stopMission != null) {
                try{
                    String startTime = stopMission.getStartTime();
                    String msg = stopMission.getMsg();
                    // When compareToDate is false, the dialog uses the "after" button and only
                    // dismisses; when true, the "before" button dismisses and then dispatches.
                    // Both paths return, so the fallback dispatch below runs only when there is no
                    // mission or an exception is thrown.
                    if( !UiHelper.compareToDate(stopMission.getStartTime()) ) {
                        String btnKey = stopMission.getAfterkey();
                        JDialog.showDialog(this, app.getString(R.string.note), startTime + msg , btnKey,
                                null,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                false, null, -1);
                        return;
                    }
                    else{
                        String btnKey = stopMission.getBeforekey();
                        JDialog.showDialog(this, app.getString(R.string.note), startTime + msg , btnKey,
                                null,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doDispatch(dispatchCount);
                                    }
                                },
                                false, null, -1);
                        return;
                    }

                }catch (Exception error){
                    // A failure while reading or showing the mission is logged and then falls
                    // through to doDispatch, so the call still goes out.
                    CrashUtil.logException(error);
                }

            }
            doDispatch(dispatchCount);
        }
        else {
            doDispatch(dispatchCount);
        }
    }

    private void doDispatch(final int dispatchCount) {
        // The idle timer is stopped so the screen cannot close while the request runs;
        // doDispatchHandler restarts it on failure.
        stopCallcarTimer();
        JDialog.showLoading(this);
        // The request runs on its own single-thread executor, with the chosen car count, and
        // reports to doDispatchHandler.
        new DoDispatch(app, doDispatchHandler, dispatchCount).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo);
        // The dispatch info is saved as text under "last_dispatch_info" right after the task
        // starts, whatever its result turns out to be.
        getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("last_dispatch_info", dispatchInfo.toString()).apply();
    }

    /**
     * Tells the user a credit card must be chosen for the credit signing mode; the second button
     * opens the pay selection screen with the current points, pay methods and tab position.
     */
    private void showCreditSigningNoCreditCardDialog() {
        JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.esigning_creditpay_not_selected),
                -1, new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, app.getString(R.string.esigning_creditpay_selected_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toPaySelect(CallCarActivityForCallCar.this,
                                dispatchInfo.getPoint(), dispatchInfo.getSelectedCondition().getPayMethod(),
                                dispatchInfo.getSelectedPayMethod(), dispatchInfo.getSelectedPayTabPosition(),
                                true, dispatchInfo.getSelectedCondition().isPreFare(), false,
                                true, false, false, false, true, false);
                        dialog.dismiss();
                    }
                }});
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private void showEditDestDialog() {
        // Stamped before showing, so preDispatch's check against "last_no_car" skips the prompt
        // for the same no-car event.
        lastTimeShowEditDestAlert = System.currentTimeMillis();
        JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.call_car_edit_destination_msg),
                app.getString(R.string.iknow), app.getString(R.string.to_edit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null point is appended at the end as the empty destination slot, and
                        // "target" 1 points the place picker at that slot; the list is passed with
                        // request code 7.
                        dispatchInfo.getPoint().add(dispatchInfo.getPoint().size(), null);
                        Intent intent = new Intent(CallCarActivityForCallCar.this, PlaceActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("point", dispatchInfo.getPoint());
                        data.putInt("target", 1);
                        data.putSerializable("disp_msg", dispatchInfo.getDriverText());
                        intent.putExtras(data);
                        startActivityForResult(intent, 7);
                    }
                }, -1);
    }

    private void showBusySwitchDialog() {
        // The switch entry is keyed by the selected condition's busy-jump value; without an entry
        // only the no-car message is shown.
        final BusySwitch busySwitch = app.getDispatchSettings().getBusySwitch().get(dispatchInfo.getSelectedCondition().getBusyJump());
        if (busySwitch != null) {
            try {
                JDialog.showDialog(CallCarActivityForCallCar.this,
                        app.getString(R.string.note),
                        busySwitch.getMessage(),
                        app.getString(R.string.iknow),
                        app.getString(R.string.call_car_busy_switch_switch),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String errMsg;
                                    // The target business must be in the current filtered list; a
                                    // missing one (index below 0) gives the business-switch
                                    // failure message.
                                    int bIdx = dispatchInfo.findBusinessIndex(busySwitch.getSwitchBusiness());
                                    if (bIdx >= 0 && bIdx < dispatchInfo.getBusiness().size()) {
                                        Business business = dispatchInfo.getBusiness(bIdx);
                                        Condition condition = dispatchInfo.findCondition(business, busySwitch.getSwitchCondition());
                                        // Both targets were found: the selection moves to them,
                                        // the per-business condition is saved, and the target tab
                                        // is selected.
                                        if (condition != null) {
                                            dispatchInfo.setBusinessIndex(bIdx);
                                            dispatchInfo.setCondition(condition.getCode());
                                            writeSelection();
                                            isTabChange = true;
                                            tabBusiness.getTabAt(bIdx).select();
                                            return;
                                        } else {//condition switch fail
                                            // Test users also see the target ids, so a wrong
                                            // switch setting can be traced from the message.
                                            errMsg = app.getString(R.string.call_car_switch_condition_fail) + (app.getMemberProfile().isTestUser() ?
                                                    (busySwitch.getSwitchBusiness() + " > " + busySwitch.getSwitchCondition()) : "");
                                        }
                                    } else { //bussiness switch fail
                                        errMsg = app.getString(R.string.call_car_switch_business_fail) + (app.getMemberProfile().isTestUser() ?
                                                (busySwitch.getSwitchBusiness()) : "");
                                    }
                                    JDialog.showDialog(CallCarActivityForCallCar.this, app.getString(R.string.note), errMsg,
                                            -1, new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }});
                                } catch (Exception e) {
                                    // Any exception while switching shows the switch's own failure
                                    // message instead.
                                    JDialog.showDialog(CallCarActivityForCallCar.this,
                                            app.getString(R.string.note),
                                            busySwitch.getFailMessage(),
                                            app.getString(R.string.iknow),
                                            null,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }, false, null, -1);
                                }
                            }
                        }, -1);
            } catch (Exception e) {}
        } else { //補上沒這個的switch condition but get busy
            // Busy but with no switch entry: the selected condition's no-car message is shown.
            JDialog.showDialog(this, app.getString(R.string.note), dispatchInfo.getSelectedCondition().getNoCarMsg(),
                    -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }});
        }
    }

    /**
     * Saves only the per-business condition key; unlike selectCondition, it does not write
     * "last_business".
     */
    private void writeSelection() {
        Business business = dispatchInfo.getSelectedBusiness();
        Condition condition = dispatchInfo.getSelectedCondition();

        getSharedPreferences("BusSetting", MODE_PRIVATE).edit()
                .putString(business.getBfleetId(), condition.getCode())
                .apply();
    }

    public final OnTaskCompleted<DoDispatch.Result> doDispatchHandler = new OnTaskCompleted<DoDispatch.Result>() {
        public void onTaskCompleted(DoDispatch.Result result) {
            // Success needs a non-null result marked successful with at least one job in its work
            // list; only then does the screen move on through changeView.
            if (result != null && result.isSuccess() && result.getWorkList() != null && result.getWorkList().size() > 0) {
                changeView();
            } else if (result != null && !result.isSuccess() && result.getMsg().length() > 0) {
                JDialog.showDialog(CallCarActivityForCallCar.this, app.getString(R.string.note),
                        result.getMsg(),
                        -1, new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                startCallcarTimer();
            } else {
                // Any other result, including null or success with an empty work list, shows the
                // generic dispatch failure and restarts the idle timer.
                JDialog.showDialog(CallCarActivityForCallCar.this, app.getString(R.string.note),
                        app.getString(R.string.call_car_dispatch_api_fail),
                        -1, new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                startCallcarTimer();
            }
            // The loading shown by doDispatch is always cancelled, whichever branch ran.
            JDialog.cancelLoading();
        }
    };
}
