/*
 * Lists the balance and usage records for either the M point card (mode "0") or a prepaid signing
 * (mode "2"); the mode comes from the "mode" intent extra. init picks the branch and starts async
 * balance and record tasks, each on its own single-thread executor. Their OnTaskCompleted handlers
 * update the balance text and append records to pointRecordList through the adapter. Scrolling to
 * the bottom requests the next page: the M point path sends the member profile's mPointRecSn,
 * which init resets to empty, and the prepay path sends the sn field taken from the previous
 * response. The record and prepay balance handlers also register a one-shot layout listener that
 * sizes the list to fit above the call-taxi panel.
 */
package com.obtetec.gettaxi.mPoint;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.PointRecordAdapter;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetMPointRecord;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.GetPrePayRecordP2;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PrePayBalance;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * toCallTaxi, used by both call buttons, comes from DispatchActivity.
 */
public class ActivityPointRecord extends DispatchActivity {

    public TextView textBalance; // M點卡或預付款點數餘額
    public TextView textTitle; // 標題
    public MtaxiButton btnBack; // 返回鈕
    public ClickableRecyclerView recyclerView; // 紀錄清單
    public MtaxiButton btnTakeOut; // M點卡兌換說明
    public LinearLayout btnCallTaxi; // M點卡叫車鈕
    public LinearLayout btnCallPrePayTaxi; // 預付款叫車鈕
    public TextView textPointNoneRecord; // 無記錄顯示
    public LinearLayout layoutRecord; // 記錄panel
    public TextView textUnimplementedMsg; // 已使用預付款-未兌現金的點數
    public ConstraintLayout layoutCallTaxi; // 使用M點卡/預付款進行叫車panel

    // 使用M點卡/預付款方式 ("0": M點卡 "2": 新型預付款)
    public String mode;
    // 紀錄查詢sn
    public String sn;

    /**
     * The adapter is built over this list, and records are appended through pointRecordAdapter.add
     * rather than directly.
     */
    public ArrayList<PointRecord> pointRecordList = new ArrayList<>();
    public PointRecordAdapter pointRecordAdapter;
    /**
     * Set only in mode "2". It supplies the company id for both prepay requests, so those requests
     * must not run while it is null.
     */
    public PaySigningBean selectedSigning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_record);

        findView();
        setListener();
        init();
    }

    private void findView() {
        textBalance = (TextView) findViewById(R.id.text_balance);
        textTitle = (TextView) findViewById(R.id.title);
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        recyclerView = (ClickableRecyclerView) findViewById(R.id.recyclerView);
        btnTakeOut = (MtaxiButton) findViewById(R.id.btn_mpoint_take_out);
        textPointNoneRecord = (TextView) findViewById(R.id.text_point_none_record);
        layoutRecord = (LinearLayout) findViewById(R.id.layout_record);
        textUnimplementedMsg = (TextView) findViewById(R.id.text_unimplemented_msg);
        layoutCallTaxi = (ConstraintLayout) findViewById(R.id.layout_call_taxi);
        btnCallTaxi = (LinearLayout) findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = (LinearLayout) findViewById(R.id.btn_call_prepay_taxi);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Always reports RESULT_OK with an empty intent, whatever has loaded.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A page is requested only while scrolling downward and once the list cannot
                // scroll any further down (direction 1). Mode values other than "0" and "2" match
                // no case, so no request is made.
                if (dy > 0) { // 正往下滑動
                    if (!recyclerView.canScrollVertically(1)) { // 滑動到底端
                        switch (mode) {
                            case "0": // M點卡
                                getMPointRecord();
                                break;
                            case "2": // 新型預付款
                                getPrePayRecord();
                                break;
                        }
                    }
                }
            }
        });
        btnTakeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the redeem page URL. appendQueryParameter URL-encodes each value, such as
                // the phone number and uuid.
                final Uri.Builder builder = Uri.parse("https://wallet.example/P_AmountRedeem").buildUpon();
                builder.appendQueryParameter("custPhone", app.getPhone());
                builder.appendQueryParameter("appId", app.getString(R.string.appTypeNew));
                builder.appendQueryParameter("uuid", app.getUuid());
                builder.appendQueryParameter("osType", "android");
                String url = builder.toString();
                MWebView.open(ActivityPointRecord.this, app.getString(R.string.mpoint_record_take_out_url), url);
            }
        });
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps mode to callTaxiType: "0" gives 5 and "2" gives 4. Any other value also
                // gives 5. Both call buttons use this same mapping and differ only in the boolean
                // passed to toCallTaxi: false here, true for btnCallPrePayTaxi.
                int callTaxiType;
                switch (mode) {
                    case "0":
                        callTaxiType = 5; // M點卡叫車
                        break;
                    case "2":
                        callTaxiType = 4; // 新型預付卡叫車
                        break;
                    default:
                        callTaxiType = 5;
                        break;
                }
                toCallTaxi(ActivityPointRecord.this, null, false,
                        callTaxiType, null);
            }
        });
        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int callTaxiType;
                switch (mode) {
                    case "0":
                        callTaxiType = 5; // M點卡叫車
                        break;
                    case "2":
                        callTaxiType = 4; // 新型預付卡叫車
                        break;
                    default:
                        callTaxiType = 5;
                        break;
                }
                toCallTaxi(ActivityPointRecord.this, null, true,
                        callTaxiType, null);
            }
        });
    }

    private void init() {
        // A guest is sent through UiHelper.loginLaterAct, and no balance or records are loaded.
        if (app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(this, false);
        } else {
            if ("173".equals(app.getString(R.string.appTypeNew))) {
                textBalance.setTextColor(getResources().getColor(R.color.text_btn));
            }
            // Clears the M point paging cursor so the first getMPointRecord call starts from the
            // beginning.
            app.getMemberProfile().setmPointRecSn("");
            Intent intent = getIntent();
            mode = intent.getStringExtra("mode");
            // The adapter is attached before any request starts, so the handlers always have an
            // adapter to add to.
            initRecordAdapter();
            // With a null mode, the call-taxi panel stays in its layout state and nothing is
            // fetched.
            if (mode != null) {
                switch (mode) {
                    case "0":
                        layoutCallTaxi.setVisibility(View.VISIBLE);
                        textTitle.setText(app.getString(R.string.mpoint_record_title));
                        getMPointBalance();
                        getMPointRecord();
                        break;
                    case "2":
                        layoutCallTaxi.setVisibility(View.VISIBLE);

                        btnTakeOut.setVisibility(View.GONE); // 預付款不顯示M點卡兌換說明按鈕
                        textTitle.setText(app.getString(R.string.prepay_signing_record_title));
                        selectedSigning = (PaySigningBean) intent.getSerializableExtra("signing");
                        // An empty sn marks the first prepay page. The record handler clears the
                        // adapter when sn is empty.
                        sn = "";
                        // Both prepay calls dereference selectedSigning, so without a "signing"
                        // extra nothing is requested.
                        if (selectedSigning != null) {
                            getPrePayBalance();
                            getPrePayRecord();
                        }
                        break;
                }
            }
        }
    }

    public final void initRecordAdapter() {
        pointRecordAdapter = new PointRecordAdapter(this, pointRecordList);
        recyclerView.setAdapter(pointRecordAdapter);
    }

    /**
     * 取得折抵記錄餘額
     */
    private void getMPointBalance() {
        // The loading dialog shown here is cancelled by getMPointBalanceHandler, even when the
        // response is null.
        JDialog.showLoading(this);
        GetMPointBalance getMPointBalance = new GetMPointBalance(app, getMPointBalanceHandler);
        // Every call creates a new single-thread executor for this one task.
        getMPointBalance.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    public OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {
        @Override
        public void onTaskCompleted(MPointBalance response) {
            JDialog.cancelLoading();
            if (response != null) {
                // A non-empty errMsg is shown in a dialog and leaves the balance text unchanged. A
                // null response changes nothing on screen.
                if (response.getErrMsg().length() > 0) {
                    showInvalidDialog(response.getErrMsg());
                } else {
                    // Fills the "@point" placeholder in the template. For example, a balance of
                    // 120 replaces "@point" with "120".
                    textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(response.getBalance())));
                }
            }
        }
    };

    /**
     * 取得M點卡折抵紀錄
     */
    public final void getMPointRecord() {
        GetMPointRecord getMPointRecord = new GetMPointRecord(app, getMPointRecordHandler);
        // Sends the phone, OS type, app type, version name and the current mPointRecSn as the
        // paging cursor.
        getMPointRecord.executeOnExecutor(Executors.newSingleThreadExecutor(),
                getMPointRecord.new Request(app.getPhone(), "android", app.getString(R.string.appTypeNew), app.getVersionName(), app.getMemberProfile().getmPointRecSn()));
    }

    public OnTaskCompleted<ArrayList<PointRecord>> getMPointRecordHandler = new OnTaskCompleted<ArrayList<PointRecord>>() {
        @Override
        public void onTaskCompleted(ArrayList<PointRecord> response) {
            // Registers the sizing listener again for each page. It removes itself after one
            // layout pass, so it runs once per registration.
            layoutCallTaxi.getViewTreeObserver().addOnGlobalLayoutListener(layoutCallTaxiGlobalFocusChangeListener);
            if (response != null) {
                // A null or empty page leaves the no-record text visible and the list unchanged.
                if (response.size() > 0) {
                    textPointNoneRecord.setVisibility(View.GONE);
                    pointRecordAdapter.getItemCount();
                    addRecordList(response);
                }
            }
        }
    };

    // PrePay Start
    /**
     * 取得預付款餘額
     */
    private void getPrePayBalance() {
        JDialog.showLoading(this);
        GetPrePayBalanceP2 getPrePayBalanceP2 = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
        // The prepay balance is looked up by the selected signing's company id.
        getPrePayBalanceP2.executeOnExecutor(Executors.newSingleThreadExecutor(), getPrePayBalanceP2.new Request(selectedSigning.getCompanyId()));
    }

    public OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 response) {
            layoutCallTaxi.getViewTreeObserver().addOnGlobalLayoutListener(layoutCallTaxiGlobalFocusChangeListener);
            JDialog.cancelLoading();
            if (response != null) {
                if (response.isSuccess()) {
                    textPointNoneRecord.setVisibility(View.GONE);
                    textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(response.getBalance())));
                    if (mode.equals("2")) {
                        textUnimplementedMsg.setVisibility(View.VISIBLE);
                        textUnimplementedMsg.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", String.valueOf(response.getPendingBalance())));
                    }
                    // A zero balance still shows "0" in the text, and a dialog is added on top of
                    // it.
                    if (response.getBalance() == 0) {
                        showInvalidDialog(app.getString(R.string.discount_record_none_balance));
                    }
                }
            }
        }
    };

    public OnTaskCompleted<PrePayBalance> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalance>() {
        @Override
        public void onTaskCompleted(PrePayBalance prePayBalance) {
            if (prePayBalance != null) {
                if (prePayBalance.isSuccess()) {
                    textPointNoneRecord.setVisibility(View.GONE);
                    textBalance.setText(app.getString(R.string.discount_balance).replace("@point", String.valueOf(prePayBalance.getBalance())));
                    if (mode.equals("5")) {
                        textUnimplementedMsg.setVisibility(View.VISIBLE);
                        textUnimplementedMsg.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", String.valueOf(prePayBalance.getUnalidated_opts())));
                    }
                    if (prePayBalance.getBalance() == 0) {
                        showInvalidDialog(app.getString(R.string.discount_record_none_balance));
                    }
                }
            }
            JDialog.cancelLoading();
        }
    };

    /**
     * 取得預付款折抵紀錄
     */
    public final void getPrePayRecord() {
        GetPrePayRecordP2 getPrePayRecordP2 = new GetPrePayRecordP2(app, getPrePayRecordP2Handler);
        // Sends the company id, the current sn as the paging cursor, and an empty third value.
        getPrePayRecordP2.executeOnExecutor(Executors.newSingleThreadExecutor(), getPrePayRecordP2.new Request(selectedSigning.getCompanyId(), String.valueOf(sn), ""));
    }

    public OnTaskCompleted<GetPrePayRecordP2.Response> getPrePayRecordP2Handler = new OnTaskCompleted<GetPrePayRecordP2.Response>() {
        @Override
        public void onTaskCompleted(GetPrePayRecordP2.Response response) {
            layoutCallTaxi.getViewTreeObserver().addOnGlobalLayoutListener(layoutCallTaxiGlobalFocusChangeListener);
            if (response != null) {
                // The no-record text is hidden for any non-null response, including a failed one.
                textPointNoneRecord.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    // When sn is empty this is a first page, so earlier entries are cleared before
                    // new ones are added.
                    if (sn.length() == 0) {
                        pointRecordAdapter.clear();
                    }
                    // A returned sn of "0" means no more pages: nothing is added, sn is kept, and
                    // a toast appears only while the activity is alive. Trace: sn "" gets response
                    // sn "37", the list is added and sn becomes "37"; the next bottom scroll sends
                    // "37", and a reply of "0" shows the toast.
                    if (!response.getSn().equals("0")) {
                        addRecordList(response.getList());
                        sn = response.getSn();
                    } else {
                        if (!isFinishing() && !isDestroy()) {
                            Toast.makeText(ActivityPointRecord.this, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed response shows its message in a note dialog whose only button
                    // dismisses it.
                    JDialog.showDialog(ActivityPointRecord.this, app.getString(R.string.note), response.getMsg(),-1,
                            new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    });
                }
            }
        }
    };
    // PrePay End

    public final void addRecordList(ArrayList<PointRecord> recordList) {
        // Appends each record in the given order to the end of the adapter's data, after existing
        // entries.
        for (int i = 0; i < recordList.size(); i++) {
            pointRecordAdapter.add(recordList.get(i));
        }
    }

    private void showInvalidDialog(String msg) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }});
    }

    /**
     * Runs once after the next layout pass, when both views have real heights, and then removes
     * itself.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutCallTaxiGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setHeight();
            layoutCallTaxi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private void setHeight() {
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // Sets the list height to the record panel height minus the call-taxi panel height. For
        // example, 1200 − 300 = 900 px keeps the list from running under the panel.
        layoutParams.height = layoutRecord.getHeight() - layoutCallTaxi.getHeight();
        recyclerView.setLayoutParams(layoutParams);
    }
}
