/*
 * Routes the app to the right screen each time this activity resumes. The first source is a
 * pending scheme bundle, chosen by its "page" value. The second is a temporary page bean.
 * Otherwise the state of the focused work decides. onCreate loads the work list from the database
 * when the app holds none, and focusNewestWork picks the newest work as the focus. Each screen is
 * started with startActivityForResult using its own request code: 0 dispatch, 2 car driving, 5 on
 * car, 6 rating. onActivityResult then either drops the rated work or closes the task.
 */
package com.obtetec.gettaxi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtetec.gettaxi.bean.TmpPageBean;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.view.MtaxiActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Task controller
 * <p>
 * 1. Control way of the focus signs <br>
 * 2. Redirect to show cases <br>
 *
 */
public class Controller extends MtaxiActivity {

    @Override
    public void resumeState() {

    }

    @Override
    public void startPollingAllWorkState() {


    }

    @Override
    public void resumeFromBackground() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The work list is read from the database only while the app holds none, so later
        // creations reuse the list already in memory.
        if (app.getWorkList() == null) {
            WorkDb dbHelper = new WorkDb(this);
            // The helper must be opened before getAll and closed after it; the loaded map is
            // handed to the app and outlives the helper.
            dbHelper.open();
            app.setWorkList(dbHelper.getAll());
            dbHelper.close();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.setIsEnableNoMeter(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scheme routing runs first; every case that returns skips the temporary-bean check and
        // the work-state routing below.
        if (app.getSchemeData() != null) {
            Bundle bundle = app.getSchemeData();
            String targetPage = bundle.getString("page", "");
            // The routing key is dropped before the switch, so it is not forwarded to the target
            // page. open_signing, bookingnocar and ebqr_redeem put their own value back for their
            // screen.
            bundle.remove("page");
            // getString with a default never yields null here, so a missing key gives "" and
            // matches no case. Unmatched values fall out of the switch and continue to the checks
            // below.
            switch (targetPage) {
                case "blacklist_drv":
                    changePage(Page.PAGE_BLACKLIST_DRV, null, null);
                    return;
                case "mgm_diplomat":
                    changePage(Page.PAGE_MGM_DIPLOMAT, bundle, null);
                    return;
                case "mpayqr":
                    changePage(Page.PAGE_MPAY_QR, null, null);
                    return;
                case "csr_entry":
                    changePage(Page.PAGE_HELP, null, null);
                    return;
                case "opencoupon":
                    // opencoupon and chkcoupon share the coupon page and differ only in the tab
                    // index: 0 for opencoupon, 1 for chkcoupon.
                    bundle.putInt("tabPosition", 0);
                    changePage(Page.PAGE_COUPON, bundle, null);
                    return;
                case "chkcoupon":
                    bundle.putInt("tabPosition", 1);
                    changePage(Page.PAGE_COUPON, bundle, null);
                    return;
                case "dpurse_buy":
                    changePage(Page.PAGE_POINT_PARTNER_ADD, bundle, null);
                    return;
                case "payconfirm":
                case "PayMpayMainPage":
                    changePage(Page.PAGE_MPAY, bundle, null);
                    return;
                case "mpointpaycomfirm":
                    changePage(Page.PAGE_MPOINTADD, bundle, null);
                    return;
                case "mpoint_add":
                    changePage(Page.PAGE_MPOINT_ADD, bundle, null);
                    return;
                case "mpoint_record":
                    changePage(Page.PAGE_MPOINTRECORD, bundle, null);
                    return;
                case "discount_usable":
                    changePage(Page.PAGE_DISCOUNTUSABLEPOINT, bundle, null);
                    return;
                case "discount_add":
                    changePage(Page.PAGE_DISCOUNTADD, bundle, null);
                    return;
                case "discount_record":
                case "discount_bill_open":
                    changePage(Page.PAGE_DISCOUNTRECORD, bundle, null);
                    return;
                case "profile":
                case "setemail":
                    changePage(Page.PAGE_PROFILE, null, null);
                    return;
                case "bookinggeneral":
                    // The booking cases reuse one page and select its mode through the "type"
                    // extra; bookingestimate sends the same "General" type as bookinggeneral.
                    bundle.putString("type", "General");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "bookingstatelist":
                    bundle.putString("type", "bookingstatelist");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "bookingestimate":
                    bundle.putString("type", "General");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "my":
                    changePage(Page.PAGE_MY, bundle, null);
                    return;
                case "share_coupon":
                    changePage(Page.PAGE_SHARE, null, null);
                    return;
                case "bookingairportpickup":
                    bundle.putString("type", "AirportPickUp");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "bookingairportseeoff":
                    bundle.putString("type", "AirportSeeOff");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "bookingtour":
                    bundle.putString("type", "Tour");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "bookingdelivery":
                    bundle.putString("type", "Delivery");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "zendesk":
                    // open the support page after a short delay
                    new Handler().postDelayed(() -> changePage(Page.PAGE_ZENDESK, bundle, null), 1000L);
                    return;
                case "prepay_signing":
                    changePage(Page.PAGE_PREPAY_SIGNING_CHARGE, null, null);
                    return;
                case "open_signing":
                    bundle.putString("page", "open_signing");
                    changePage(Page.PAGE_MPAYVOUCHER, bundle, null);
                    return;
                case "mpayvoucher":
                    changePage(Page.PAGE_MPAYVOUCHER, bundle, null);
                    return;
                case "setcredit":
                    bundle.putString("toPage", "toSetCredit");
                    changePage(Page.PAGE_CREDIT, bundle, null);
                    return;
                case "booking":
                    changePage(Page.PAGE_BOOKING, null, null);
                    return;
                case "web":
                    // Without a "url" extra nothing is opened. A missing title is passed as an
                    // empty string.
                    if (bundle.containsKey("url")) {
                        MWebView.open(this, bundle.containsKey("title") ? bundle.getString("title") : "", bundle.getString("url"));
                    }
                    return;
                case "traveltour":
                    bundle.putString("type", "TourList");
                    changePage(Page.PAGE_BOOKING, bundle, null);
                    return;
                case "paymethod":
                    toDispatch(bundle);
                    return;
                case "favoriteaddress":
                    changePage(Page.PAGE_FAVORITE_ADDRESS, bundle, null);
                    return;
                case "refer_reward":
                    bundle.putString("action", "refer_reward");
                    changePage(Page.PAGE_SHARE, bundle, null);
                    return;
                case "pushRecord":
                    changePage(Page.PAGE_PUSH_RECORD, bundle, null);
                    return;
                case "bookingnocar":
                    bundle.putString("page", "bookingnocar");
                    toDispatch(bundle);
                    return;
                case "remind":
                    toDispatch(bundle);
                    return;
                case "callcase":
                    changePage(Page.PAGE_CALL_CASE, bundle, null);
                    return;
                case "ebqr_redeem":
                    bundle.putString("page", "ebqr_redeem");
                    toDispatch(bundle);
                    return;
                case "webcallcar":
                    changePage(Page.PAGE_WEB_CAR_CAR, bundle, null);
                    return;
                case "wid_call_cs":
                    // The focus is replaced by the newest work in four cases: there is none, its
                    // non-empty id is no longer in the work list, a positive car limit is reached,
                    // or the package name matches the call-car package and the focus is in state 5
                    // or 6. An empty id, as on a placeholder Work, is not treated as missing.
                    if (app.getFocusWork() == null ||
                            !app.getWorkList().containsKey(app.getFocusWork().getWorkId()) &&
                                    !"".equals(app.getFocusWork().getWorkId()) ||
                            app.getDispatchSettings().getMaxCar() > 0 &&
                                    app.getWorkList().size() >= app.getDispatchSettings().getMaxCar() ||
                            "com.obtetec.callcar".equals(getPackageName()) &&
                                    (app.getFocusWork().getState() == 5 || app.getFocusWork().getState() == 6)) {
                        focusNewestWork();
                    }
                    app.setPage("wid_call_cs");
                    // break, not return, so this case also runs the temporary-bean check and then
                    // reaches toCurrentView with the page marker set.
                    break;
                case "taxi_order_detail":
                    changePage(Page.PAGE_TRAVEL_DETAIL, bundle, null);
                    return;
                case "wid_chatroom":
                    if (app.getFocusWork() == null
                            || !app.getWorkList().containsKey(app.getFocusWork().getWorkId()) &&
                            !"".equals(app.getFocusWork().getWorkId())
                            || app.getDispatchSettings().getMaxCar() > 0 && app.getWorkList().size() >= app.getDispatchSettings().getMaxCar()
                            || "com.obtetec.callcar".equals(getPackageName()) &&
                            (app.getFocusWork().getState() == 5
                                    || app.getFocusWork().getState() == 6)) {
                        focusNewestWork();
                    }
                    // After refocusing, a focus without a work id, such as the placeholder from
                    // focusNewestWork, has no conversation to open, so the travel detail page is
                    // shown instead.
                    if (app.getFocusWork() == null ||
                            app.getFocusWork().getWorkId() == null ||
                            app.getFocusWork().getWorkId().length() == 0) {
                        changePage(Page.PAGE_TRAVEL_DETAIL, bundle, null);
                        return;
                    }
                    app.setPage("wid_chatroom");
                    break;
                case "wid_call_driver":
                    if (app.getFocusWork() == null ||
                            !app.getWorkList().containsKey(app.getFocusWork().getWorkId()) &&
                                    !"".equals(app.getFocusWork().getWorkId()) ||
                            app.getDispatchSettings().getMaxCar() > 0 &&
                                    app.getWorkList().size() >= app.getDispatchSettings().getMaxCar() ||
                            "com.obtetec.callcar".equals(getPackageName()) &&
                                    (app.getFocusWork().getState() == 5 ||
                                            app.getFocusWork().getState() == 6)) {
                        focusNewestWork();
                    }
                    if (app.getFocusWork() == null ||
                            app.getFocusWork().getWorkId() == null ||
                            app.getFocusWork().getWorkId().length() == 0) {
                        changePage(Page.PAGE_TRAVEL_DETAIL, bundle, null);
                        return;
                    }
                    app.setPage("wid_call_driver");
                    break;
                case "dispatch":
                    // A placeholder Work is created only when nothing is focused; an existing
                    // focus is kept as it is.
                    if (app.getFocusWork() == null) {
                        app.setFocusWork(new Work());
                    }
                    toDispatch(bundle);
                    return;
                case "chatroom":
                    if (app.getFocusWork() == null || !app.getWorkList().containsKey(app.getFocusWork().getWorkId()) &&
                            !"".equals(app.getFocusWork().getWorkId()) ||
                            app.getDispatchSettings().getMaxCar() > 0 &&
                                    app.getWorkList().size() >= app.getDispatchSettings().getMaxCar() ||
                            "com.obtetec.callcar".equals(getPackageName()) &&
                                    (app.getFocusWork().getState() == 5 ||
                                            app.getFocusWork().getState() == 6)) {
                        focusNewestWork();
                    }
                    // Unlike the wid_ cases, chatroom always opens its page directly, even when
                    // the focus ends up as an empty placeholder.
                    changePage(Page.PAGE_CHATROOM, bundle, null);
                    return;
            }
        }

        // The bean is cleared only after a matched target is handled; a bean with any other target
        // stays set and routing falls through to the work state.
        if (app.getTmpPageBean() != null) {
            TmpPageBean tmpPageBean = app.getTmpPageBean();
            final String target = tmpPageBean.getTarget();
            switch (target) {
                case "PayCouponMgrEnable":
                    Bundle b = new Bundle();
                    b.putString("coupon", tmpPageBean.getCouponNum());
                    b.putBoolean("auto_open", tmpPageBean.isAutoOpenCoupon());
                    changePage(Page.PAGE_COUPON, b, null);
                    app.setTmpPageBean(null);
                    return;
                case "PayMpayMainPage":
                    Bundle mpayBundle = new Bundle();
                    mpayBundle.putString("qrid", tmpPageBean.getQrid());
                    mpayBundle.putString("encode", tmpPageBean.getEncode());
                    mpayBundle.putString("amt", tmpPageBean.getAmount());
                    mpayBundle.putString("old", tmpPageBean.getOldFare());
                    changePage(Page.PAGE_MPAY, mpayBundle, null);
                    app.setTmpPageBean(null);
                    return;
            }
        }

        // at its car limit the call-car build keeps the work that its grid or a driver's taking focused
        if (app.getFocusWork() == null || !app.getWorkList().containsKey(app.getFocusWork().getWorkId()) &&
                !"".equals(app.getFocusWork().getWorkId()) ||
                app.getDispatchSettings().getMaxCar() > 0 && !TaxiApp.isCallCar() &&
                        app.getWorkList().size() >= app.getDispatchSettings().getMaxCar() ||
                "com.obtetec.callcar".equals(getPackageName()) &&
                        (app.getFocusWork().getState() == 5 ||
                                app.getFocusWork().getState() == 6)) {
            // This variant leaves out the car-limit clause when TaxiApp.isCallCar() is true,
            // unlike the scheme cases above.
            focusNewestWork();
        }
        // The focus is non-null here: either the condition above was false, which requires a
        // focus, or focusNewestWork guarantees one.
        toCurrentView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chooses the newest work as the focus. When the call-car build has on-car expiry enabled,
     * works in state 5 or 6 are removed first.
     */
    public final void focusNewestWork() {
        app.setFocusWork(null);
        // Iteration runs over a copy, so it.remove only affects the copy; removeWorkByWorkId is
        // what changes the app's own list.
        Map<String, Work> workList = new HashMap<String, Work>(
                app.getWorkList());
        if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null
                && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
            Iterator<Map.Entry<String, Work>> it = workList.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, Work> entry = it.next();
                Work work = entry.getValue();
                switch (work.getState()) {
                    case 5:
                    case 6:
                        it.remove();
                        removeWorkByWorkId(work.getWorkId());
                        break;
                }
            }
        }
        // Keeps the work with the largest createTime. For example, works created at 100, 250 and
        // 180 leave the 250 one focused. Equal times keep whichever the HashMap yields first.
        for (Map.Entry<String, Work> entry : workList.entrySet()) {
            if (app.getFocusWork() == null) {
                app.setFocusWork(entry.getValue());
            } else if (entry.getValue().getCreateTime() > app.getFocusWork().getCreateTime()) {
                app.setFocusWork(entry.getValue());
            }
        }
        // An empty or fully expired list leaves a blank Work as the focus, so callers never see
        // null after this method.
        if (app.getFocusWork() == null) {
            app.setFocusWork(new Work());
        }
    }

    /**
     * Requires a non-null focus. A missing dispatch state or an empty work id always goes to
     * dispatch. Otherwise the work state picks the screen.
     */
    public final void toCurrentView() {
        if (app.getFocusWork().getDispatchState() == null || app.getFocusWork().getWorkId().length() == 0) {
            toDispatch(null);
            return;
        }
        // States 1, 7, 9 and 100 go to dispatch, 2 to 4 to car driving, 5 to on car, and 6 or -1
        // to rating unless the work is read-only. Any other state starts no screen.
        switch (app.getFocusWork().getState()) {
            case 7:
                toDispatch(null);
                return;
            case 1:
                toDispatch(null);
                return;
            case 9:
            case 100:
                toDispatch(null);
                return;
            case 2:
            case 3:
            case 4:
                toCarDriving(null);
                return;
            case 5:
                toOnCar(null);
                return;
            case 0:
                // A state 0 work whose process state is 6 is removed and unfocused before dispatch
                // opens; toDispatch accepts a null focus.
                if (app.getFocusWork().getDispatchState().getProcessState() == 6) {
                    removeWorkByWorkId(app.getFocusWork().getWorkId());
                    app.setFocusWork(null);
                }
                toDispatch(null);
                return;
            case 6:
            case -1:
                if (app.getFocusWork() == null ||
                        app.getFocusWork().getDispatchState().getReadOnly().equals("1")) {
                    if (app.getFocusWork() != null) {
                        removeWorkByWorkId(app.getFocusWork().getWorkId());
                        app.setFocusWork(null);
                    }
                    toDispatch(null);
                    return;
                }
                // Rating is started with request code 6, which onActivityResult uses to remove
                // this work afterwards.
                toRating(null);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the rating page drops the finished work; any other page closes the task
        switch (requestCode) {
            // Only the rating screen uses code 6. No screen is started here; onResume runs
            // afterwards and routes to the next newest work.
            case 6:
                if (app.getFocusWork() != null) {
                    removeWorkByWorkId(app.getFocusWork().getWorkId());
                    app.setFocusWork(null);
                }
                break;

            default:
                // Codes 0, 2 and 5 come from the dispatch, car-driving and on-car screens, so
                // leaving any of them ends the whole task.
                finishAndRemoveTask();
                break;
        }
    }

    /**
     * setClass retargets and returns the activity's own launch intent, so extras added here stay
     * on it for later navigation calls. The searching screen is used only for a focused state 0
     * work with an id; otherwise, including a null focus, the main screen opens.
     */
    public final void toDispatch(Bundle b) {
        // the call-car build's searching work has its own screen
        Intent intent = getIntent().setClass(this, TaxiApp.isCallCar() && app.getFocusWork() != null && app.getFocusWork().getWorkId().length() > 0
                && app.getFocusWork().getState() == 0 ? InDispatchForCallCar.class : com.obtetec.gettaxi.callcar.MainActivity.class);
        if (b != null) {
            intent.putExtras(b);
        }
        // Request code 0 makes onActivityResult finish the task when this screen returns.
        startActivityForResult(intent, 0);
    }

    public final void toCarDriving(Bundle b) {
        // The call-car build opens its own car-coming screen; code 2 falls to the default branch
        // of onActivityResult.
        Intent intent = getIntent().setClass(this, TaxiApp.isCallCar() ? CarComingForCallCar.class : com.obtetec.gettaxi.callcar.CarComing.class);
        if (b != null) {
            intent.putExtras(b);
        }
        startActivityForResult(intent, 2);
        // Chat button status is reset after the driving screen is launched.
        com.obtetec.gettaxi.chatting.item.ChatMsgButton.getInstance().resetAllStatus();
    }

    public final void toOnCar(Bundle b) {
        Intent intent = getIntent().setClass(this, com.obtetec.gettaxi.callcar.OnCar.class);
        if (b != null) {
            intent.putExtras(b);
        }
        // Code 5 also falls to the default branch, so returning from the on-car screen closes the
        // task.
        startActivityForResult(intent, 5);
    }

    public final void toRating(Bundle b) {
        Intent intent = getIntent().setClass(this, com.obtetec.gettaxi.callcar.Rating.class);
        // A fresh bundle holds the extras, so b itself is not modified.
        Bundle extras = new Bundle();
        if (b != null) {
            extras.putAll(b);
        }
        // Written after copying b, so the focused work's id replaces any work_id that b carried;
        // the focus must be non-null here.
        extras.putString("work_id", app.getFocusWork().getWorkId());
        intent.putExtras(extras);
        startActivityForResult(intent, 6);
    }
}
