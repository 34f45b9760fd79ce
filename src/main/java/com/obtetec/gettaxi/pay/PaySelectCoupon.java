/*
 * Shows the user's coupons in a list and returns the chosen one to the caller. init reads the
 * caller's filters from the intent: region flags, busy business types, welfare and offset
 * restrictions, and VVIP availability. It then either reuses the app-wide cached coupon list or
 * fetches a fresh one with GetCouponV8. orderCouponList marks each coupon's region and busy state,
 * puts usable coupons before disabled ones, and adds the synthetic VVIP and no-use entries at the
 * top. A tap either explains why a coupon cannot be used or returns it as the coupon extra with
 * RESULT_OK; closing returns RESULT_CANCELED.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.CouponAdapter;
import com.obtetec.gettaxi.asynctask.GetCouponV8;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.data.PaySettings;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaySelectCoupon extends ModuleActivity {

    public MtaxiButton btnClose, btnRefresh;
    public ClickableRecyclerView couponRecyclerView;

    /**
     * couponList is handed to the adapter once in initCouponAdapter; later loads refill the
     * adapter through clear and addAll.
     */
    public ArrayList<PayCouponBean> couponList = new ArrayList<>();
    public CouponAdapter couponAdapter;
    /**
     * Replaced in init by the couponFlagList extra, so it becomes null when the caller did not
     * pass one.
     */
    public ArrayList<String> couponFlagList = new ArrayList<>();
    public String couponType, usedCoupon;
    public boolean isEnableVVIP, isPreFare;
    public ArrayList<String> regionEnableFlagList, busyBusiness;
    public ArrayList<String> welfareDflagList;
    public String welfare;
    public Offset selectedOffset;

    /**
     * Returns RESULT_CANCELED with no data, so the caller can tell a dismissal from a chosen
     * coupon.
     */
    public View.OnClickListener close = v -> {
        setResult(RESULT_CANCELED);
        finish();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select_coupon);

        setView();
        setListener();
        init();
    }

    private void setView() {
        btnClose = findViewById(R.id.btn_close);
        btnRefresh = findViewById(R.id.btn_refresh);
        couponRecyclerView = findViewById(R.id.recyclerView_coupon);
    }

    private void setListener() {
        btnClose.setOnClickListener(close);

        // The checks run in a fixed order and only the first failing one shows its dialog: region,
        // then busy, then welfare group, then offset group. A coupon passing all of them is
        // returned to the caller.
        couponRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int part) {
                PayCouponBean couponData = couponAdapter.getItem(position);

                // The message is whatever isRegionDisable stored from app's couponAlert; it stays
                // unset when no alert entry matched the callflag.
                if (!couponData.isRegionEnable()) {
                    JDialog.showDialog(PaySelectCoupon.this, app.getString(R.string.note),
                            couponData.getRegionDisableMsg(),
                            app.getString(R.string.iknow), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);
                } else if (!couponData.isBusyEnable()) {
                    JDialog.showDialog(PaySelectCoupon.this, app.getString(R.string.note),
                            app.getString(R.string.coupon_check_busy_msg),
                            app.getString(R.string.iknow), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);

                } else if (welfareDflagList != null && welfareDflagList.size() > 0 && isLockPayGroup(couponData, "welfare")) {
                    JDialog.showDialog(PaySelectCoupon.this, app.getString(R.string.note),
                            app.getString(R.string.welfare_pay_disable).replace("@welfare", welfare),
                            app.getString(R.string.understand), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);
                } else if (selectedOffset != null && isLockPayGroup(couponData, "pregnant")) {
                    JDialog.showDialog(PaySelectCoupon.this, app.getString(R.string.note),
                            app.getString(R.string.slide_call_offset_coupon_disable),
                            app.getString(R.string.understand), null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);
                } else {
                    // The launching intent is reused as the result, so the caller gets back its
                    // own extras plus the coupon.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("coupon", couponData);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        couponRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll (dy > 0) that can no longer move further down shows the
                // bottom-of-list toast, and it can repeat on each such scroll event.
                if (dy > 0) {
                    if (!couponRecyclerView.canScrollVertically(1)) {
                        Toast.makeText(PaySelectCoupon.this, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears couponTimeStamp in PickTeam before fetching; this path calls getCouponV8
                // directly and skips the three-minute cache check in init.
                app.getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("couponTimeStamp", "").apply();

                getCouponV8();
            }
        });
    }

    private void init() {
        app = (TaxiApp) getApplicationContext();
        Intent intent = getIntent();

        // Missing extras become empty strings, so CouponAdapter receives a non-null usedCoupon.
        couponType = intent.getStringExtra("coupon_type");
        if (couponType == null) {
            couponType = "";
        }

        couponFlagList = (ArrayList<String>) intent.getSerializableExtra("couponFlagList");

        usedCoupon = intent.getStringExtra("used_coupon");
        if (usedCoupon == null) {
            usedCoupon = "";
        }
        isEnableVVIP = intent.getBooleanExtra("isEnableVVIP", false);
        isPreFare = intent.getBooleanExtra("isPreFare", false);
        regionEnableFlagList = (ArrayList<String>) intent.getSerializableExtra("regionEnableFlagList");
        busyBusiness = (ArrayList<String>) intent.getSerializableExtra("busyBusiness");
        // welfare and its flag list are read only when welfareDflag exists; otherwise
        // welfareDflagList stays null and the welfare check on tap never runs.
        if (intent.hasExtra("welfareDflag")) {
            welfare = intent.getStringExtra("welfare");
            welfareDflagList = (ArrayList<String>) intent.getSerializableExtra("welfareDflag");
        }
        if (intent.hasExtra("selectedOffset")) {
            selectedOffset = (Offset) intent.getSerializableExtra("selectedOffset");
        }

        // The adapter must exist before any load, because orderCouponList writes straight into it.
        initCouponAdapter();

        // use the cached coupons if they were fetched within the last three minutes
        if (app.getCouponList() != null
                && app.getCouponList().size() > 1
                && System.currentTimeMillis() - app.getSharedPreferences("PickTeam", MODE_PRIVATE).getLong("last_get_coupon", 0) < 180000) {

            // A cache of one or no coupons is never reused. A missing last_get_coupon defaults to
            // 0, which makes the difference the whole current time, so a fetch runs instead. A
            // cache stored, say, 120000 ms ago passes the 180000 limit.
            orderCouponList(app.getCouponList());
        } else {
            getCouponV8();
        }
    }

    public final void initCouponAdapter() {
        couponAdapter = new CouponAdapter(this, couponList, usedCoupon);
        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        couponRecyclerView.setAdapter(couponAdapter);
    }

    /**
     * The loading dialog is shown only while the activity is alive, and the handler cancels it
     * either way. A new single-thread executor runs each request.
     */
    private void getCouponV8() {
        if (!isDestroy() && !isFinishing()) {
            JDialog.showLoading(this, app.getString(R.string.waiting));
        }
        GetCouponV8 getCouponV8 = new GetCouponV8(app, getCouponV8Handler);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        getCouponV8.executeOnExecutor(executor, getCouponV8.new Request("", "D", "0"));
        executor.shutdown();
    }

    /**
     * A non-null list, even an empty one, replaces the app cache and is ordered; an empty list
     * leaves only the synthetic entries. A null list shows a no-response dialog that closes the
     * screen when dismissed.
     */
    public OnTaskCompleted<ArrayList<PayCouponBean>> getCouponV8Handler = new OnTaskCompleted<ArrayList<PayCouponBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PayCouponBean> couponDataList) {
            JDialog.cancelLoading();

            if (couponDataList != null) {
                app.setCouponList(couponDataList);
                orderCouponList(couponDataList);
            } else {
                JDialog.showDialog(PaySelectCoupon.this, app.getString(R.string.note), app.getString(R.string.no_resp),
                        app.getString(R.string.iknow), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, false, null, -1);
            }
        }
    };

    /**
     * All enable flags are true, so this entry passes the region and busy tap checks;
     * isCouponEnableWelfare also always accepts the coupon value VVIP.
     */
    public final PayCouponBean addVVIPCoupon() {
        PayCouponBean couponBean = new PayCouponBean();
        couponBean.setCoupon("VVIP");
        couponBean.setEdate("");
        couponBean.setBusyEnable(true);
        couponBean.setRegionEnable(true);
        couponBean.setConditionEnable(true);
        couponBean.setS_txt(app.getString(R.string.coupon_type_vvip));
        return couponBean;
    }

    /**
     * Built like the VVIP entry but with coupon value noUse, which the welfare and offset checks
     * likewise always accept.
     */
    public final PayCouponBean addUnusedCoupon() {
        PayCouponBean couponBean = new PayCouponBean();
        couponBean.setCoupon("noUse");
        couponBean.setEdate("");
        couponBean.setBusyEnable(true);
        couponBean.setRegionEnable(true);
        couponBean.setConditionEnable(true);
        couponBean.setS_txt(app.getString(R.string.coupon_type_no_use));
        return couponBean;
    }

    /**
     * Flags are reset to true first because cached beans are reused across calls and may carry
     * earlier results. Example: input [c1 region-disabled, c2 usable] with isEnableVVIP true gives
     * [VVIP, noUse, c2, c1]; with it false the result is [noUse, c2, c1].
     */
    public final void orderCouponList(ArrayList<PayCouponBean> couponDataList) {

        ArrayList<PayCouponBean> couponAdapterList = new ArrayList<>();
        ArrayList<PayCouponBean> couponEnableList = new ArrayList<>();
        ArrayList<PayCouponBean> couponDisableList = new ArrayList<>();

        if (couponDataList != null && couponDataList.size() > 0) {
            for (PayCouponBean couponData : couponDataList) {
                couponData.setRegionEnable(true);
                couponData.setBusyEnable(true);
                couponData.setConditionEnable(true);
                // The || short-circuits, so a region-disabled coupon never reaches isBusyDisable
                // and keeps busyEnable true.
                if (isRegionDisable(couponData) || isBusyDisable(couponData)) {
                    couponDisableList.add(couponData);
                } else {
                    couponEnableList.add(couponData);
                }
            }

            couponAdapterList.addAll(couponEnableList);
            couponAdapterList.addAll(couponDisableList);
        }
        if (isEnableVVIP) {
            couponAdapterList.add(0, addVVIPCoupon());
        }
        // noUse goes just after VVIP when VVIP is present, at index 1, and at the head otherwise.
        couponAdapterList.add(isEnableVVIP ? 1 : 0, addUnusedCoupon());

        couponAdapter.clear();

        couponAdapter.addAll(couponAdapterList);
    }

    /**
     * A null regionEnableFlagList disables nothing. Otherwise a coupon whose callflag is absent
     * from the list is disabled, including a null callflag unless the list holds null. The disable
     * message is looked up in app's couponAlert by callflag.
     */
    public final boolean isRegionDisable(PayCouponBean couponData) {
        if (regionEnableFlagList != null && !regionEnableFlagList.contains(couponData.getCallflag())) {
            couponData.setRegionEnable(false);

            if (couponData.getCallflag() != null) {
                LinkedHashMap<String, String> couponAlert = app.getCouponAlert();
                if (couponAlert.containsKey(couponData.getCallflag())) {
                    couponData.setRegionDisableMsg(couponAlert.get(couponData.getCallflag()));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first busy type that matches the coupon's callflag: pd85 with K, vip
     * with G, A or B, pa85 with H, diamond with I, and super with F. Other busy strings are
     * skipped. A null or empty list, or a null callflag, disables nothing.
     */
    public final boolean isBusyDisable(PayCouponBean couponData) {
        String busy;
        if (busyBusiness != null && busyBusiness.size() > 0 && couponData.getCallflag() != null) {
            for (int i = 0; i < busyBusiness.size(); i++) {
                busy = busyBusiness.get(i);
                switch (busy) {
                    case "pd85":
                        if (couponData.getCallflag().equals("K")) {
                            couponData.setBusyEnable(false);
                            return true;
                        }
                        break;
                    case "vip":
                        if (couponData.getCallflag().equals("G")
                                || couponData.getCallflag().equals("A")
                                || couponData.getCallflag().equals("B")) {
                            couponData.setBusyEnable(false);
                            return true;
                        }
                        break;
                    case "pa85":
                        if (couponData.getCallflag().equals("H")) {
                            couponData.setBusyEnable(false);
                            return true;
                        }
                        break;
                    case "diamond":
                        if (couponData.getCallflag().equals("I")) {
                            couponData.setBusyEnable(false);
                            return true;
                        }
                        break;
                    case "super":
                        if (couponData.getCallflag().equals("F")) {
                            couponData.setBusyEnable(false);
                            return true;
                        }
                        break;
                }
            }
        }
        return false;
    }

    public final boolean isLockPayGroup(PayCouponBean couponData, String key) {
        boolean disable = true;
        HashMap<String, PaySettings.PayGroup> payGroupHashMap = app.getPaySettings().getPayGroupHashMap();
        if (payGroupHashMap != null && app.getPaySettings().getPayGroupHashMap().containsKey(key)
                && app.getPaySettings().getPayGroupHashMap().get(key).getDflag() != null
                && app.getPaySettings().getPayGroupHashMap().get(key).getDflag().size() > 0) {
            for (String did : app.getPaySettings().getPayGroupHashMap().get(key).getDflag()) {
                if (isCouponEnableWelfare(did, couponData)) {
                    disable = false;
                }
            }
        }
        return disable;
    }

    public final boolean isCouponEnableWelfare(String did, PayCouponBean couponData) {
        if (couponData != null) {
            if (couponData.getCoupon().equals("VVIP")
                    || couponData.getCoupon().equals("noUse")) {
                return true;
            } else return couponData.getCallflag() != null
                    && (couponData.getCallflag().equals("A")
                    || couponData.getCallflag().equals("B")
                    || (did.equals("P_") && couponData.getCallflag().equals("G"))
                    || (did.equals("P8") && couponData.getCallflag().equals("I"))
                    || (did.equals("P7") && couponData.getCallflag().equals("F")));
        }
        return false;
    }
}
