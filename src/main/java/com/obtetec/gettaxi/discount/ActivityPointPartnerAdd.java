/*
 * Shows the purchasable point packages for one partner, lets a signed-in member pick one and hands
 * the choice to the payment flow. onCreate binds views, wires listeners and then runs init, which
 * reads the "pid" extra and starts the GetPartnerSalesItem task. The task's result lands in
 * getPartnerSalesHandler, which fills the shared adapter and sets selectedSaleItem. The pay button
 * and the row listener both read and write selectedSaleItem and selectedIndex. When the payment
 * page returns RESULT_OK, a dialog reports the points added and offers a jump to the record tab of
 * DiscountMainRecordActivity.
 */
package com.obtetec.gettaxi.discount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.PartnerSalesItemAdapter;
import com.obtetec.gettaxi.asynctask.GetPartnerSalesItem;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.gettaxi.pay.PayMpayMainPage;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityPointPartnerAdd extends MtaxiActivity {
    /**
     * Request code that onActivityResult matches to recognise the return from PayMpayMainPage.
     */
    public final int REQUEST_THIRD_PAY_CONFIRM = 0;

    public MtaxiButton btnBack, btnPay, btnRecord;
    public TextView textMsg;
    public ClickableRecyclerView recyclerSaleItem;

    /**
     * Starts empty and backs the adapter. The handler replaces the reference, but the adapter is
     * refilled through clear and addAll, so it never holds the new list object itself.
     */
    public ArrayList<PartnerSalesItem.SaleItems> saleItemList = new ArrayList<>();
    public PartnerSalesItemAdapter partnerSalesItemAdapter;

    /**
     * Null until a successful load or a row tap. The handler clears it on a 400 reply, and the pay
     * button does nothing while it is null.
     */
    public PartnerSalesItem.SaleItems selectedSaleItem;
    public ArrayList<PartnerSalesItem.BankAllowed> bankAllowedList;
    public String mode,pid;
    /**
     * Defaults to 0, so the adapter's initial highlight matches the handler's default choice of
     * saleItemList.get(0).
     */
    public int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_partner_add);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        textMsg = findViewById(R.id.text_msg);
        btnPay = findViewById(R.id.btn_pay);
        btnRecord = findViewById(R.id.btn_record);
        recyclerSaleItem = findViewById(R.id.recyclerView_sale_item);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the login prompt before any payment starts, even when an item
                // is selected.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(ActivityPointPartnerAdd.this, false);
                    return;
                }
                if (selectedSaleItem != null) {
                    toPayConfirm();
                }
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityPointPartnerAdd.this, DiscountMainRecordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD);
                intent.putExtras(bundle);
                ActivityPointPartnerAdd.this.startActivity(intent);
            }
        });

        recyclerSaleItem.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View clickedView, int position, int viewType) {
                // The adapter highlight and selectedSaleItem are updated together, so the
                // highlighted row is always the one that gets paid for.
                selectedIndex = position;
                partnerSalesItemAdapter.setSelectIndex(selectedIndex);
                selectedSaleItem = partnerSalesItemAdapter.getItem(position);
            }
        });
    }

    private void init() {
        // A guest returns here before the request runs and before initAdapter, so no list is ever
        // loaded for guests.
        if(app.getMemberProfile().isGuest()){
            UiHelper.loginLaterAct(ActivityPointPartnerAdd.this, false);
            return;
        }
        pid = getIntent().getExtras().getString("pid");
        // The load starts before the adapter exists. The handler calls clear and addAll on
        // partnerSalesItemAdapter, so initAdapter must stay in this method to have run before the
        // result arrives.
        getPartnerSalesItem(pid);
        mode = "5";
        initAdapter();
    }

    private void initAdapter(){
        partnerSalesItemAdapter = new PartnerSalesItemAdapter(this, saleItemList, selectedIndex);
        recyclerSaleItem.setAdapter(partnerSalesItemAdapter);
    }

    private void toPayConfirm() {
        Intent intent = new Intent(ActivityPointPartnerAdd.this, PayMpayMainPage.class);
        // Gives the payment page a fresh TmpMpayBean on app, so no state is carried over from an
        // earlier payment.
        app.mTmpMpayBean = new TmpMpayBean();
        Bundle bundle = new Bundle();
        bundle.putString("mode", this.mode);
        bundle.putSerializable("mpaymethod", MPayMethodItem.tmpThirdPayMPayMethodItem());
        bundle.putString("encode", "2");
        // The same getPrepayMvpn value is sent as both "qrid" and "sid".
        bundle.putString("qrid", app.getRecommend().getPrepayMvpn());
        bundle.putString("sid", app.getRecommend().getPrepayMvpn());
        // Amount is passed as a string, for example an item with amount 500 sends "500". Only the
        // pay button calls this method, and it checks that selectedSaleItem is not null first.
        bundle.putString("amt", String.valueOf(selectedSaleItem.getAmount()));
        bundle.putSerializable("selectedSaleItem", selectedSaleItem);
        bundle.putSerializable("bankAllowedList", bankAllowedList);
        bundle.putString("pid", pid);
        bundle.putBoolean("isAddPoint", true);
        intent.putExtras(bundle);
        ActivityPointPartnerAdd.this.startActivityForResult(intent, REQUEST_THIRD_PAY_CONFIRM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_THIRD_PAY_CONFIRM) {
            if (resultCode == RESULT_OK) {
                // The "@points" placeholder is replaced with the selected item's points, for
                // example 300 gives the text with "300" in it. The first button only dismisses the
                // dialog, and the second opens the record tab.
                JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.point_partner_add_point_alert_msg).replace("@points", String.valueOf(selectedSaleItem.getPoints())), -1, new Object[]{app.getString(R.string.point_partner_add_point_continue), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss(), app.getString(R.string.prepay_signing_record), (DialogInterface.OnClickListener) (dialog, which) -> {
                    Intent intent = new Intent(ActivityPointPartnerAdd.this, DiscountMainRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD);
                    intent.putExtras(bundle);
                    ActivityPointPartnerAdd.this.startActivity(intent);
                }});
            }
        }
    }

    public final void getPartnerSalesItem(String pid){
        JDialog.showLoading(this);
        GetPartnerSalesItem salesTask = new GetPartnerSalesItem(app, getPartnerSalesHandler);
        // A new single-thread executor is created for each call, so every load runs on its own
        // thread.
        ExecutorService salesExecutor = Executors.newSingleThreadExecutor();
        salesTask.executeOnExecutor(salesExecutor, salesTask.new Request(pid));
        salesExecutor.shutdown();
    }

    public final OnTaskCompleted<PartnerSalesItem> getPartnerSalesHandler = new OnTaskCompleted<PartnerSalesItem>() {
        @Override
        public void onTaskCompleted(final PartnerSalesItem result) {
            JDialog.cancelLoading();
            if (result != null) {
                // Only a 200 reply with at least one item enables payment, and the first item
                // becomes the default selection. A 200 reply with an empty list, or any other
                // code, leaves the text and buttons as they were.
                if(result.getStateCode() == 200 && result.getSaleItems() != null && result.getSaleItems().size() > 0){
                    textMsg.setText(result.getTitle());

                    bankAllowedList = result.getBankAllowedList();
                    saleItemList = result.getSaleItems();
                    selectedSaleItem = saleItemList.get(0);

                    partnerSalesItemAdapter.clear();
                    partnerSalesItemAdapter.addAll(saleItemList);

                    btnPay.setAlpha(1);
                    btnPay.setEnabled(true);
                }else if(result.getStateCode() == 400 && result.getTitle().length() > 0){
                    textMsg.setText(result.getTitle());
                    selectedSaleItem = null;

                    btnPay.setAlpha(0.3f);
                    btnPay.setEnabled(false);
                }
            }
        }
    };

}
