/*
 * Lets the member choose a reimbursement credit card from two lists, company cards and personal
 * cards, both read from PayDB, and stores the choice under "selected_reimburse_card_Id" in the
 * BankSetting preferences. On start it asks SigningListGetV3 for signing entries. If none come
 * back, it shows an explanation dialog whose confirm button opens the reimburse page, and it first
 * fetches that page's URL through GetPaymentRedirection when the member profile has none cached.
 * Buttons call a taxi with or without prepay through the inherited toCallCar, add a card through
 * PayNewCreditCard, or open the reimburse page directly. Any change of card rebuilds both lists.
 */
package com.obtetec.gettaxi.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.PayCardAdapter;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReimburseActivity extends DispatchActivity {
    public MtaxiButton btnBack, btnNewCreditCard, btnUrl;
    public LinearLayout btnCallTaxi, btnCallPrePayTaxi;

    public ListView listCompanyCard, listPersonCard;
    public PayCardAdapter companyCardAdapter, personCardAdapter;
    /**
     * Assigned in init before either list is built; the item listeners write the chosen card id
     * into it.
     */
    public SharedPreferences bankSetting;
    /**
     * Set from a list tap, or by setCreditCardList when a loaded card's id matches the stored id.
     */
    public PayCardBean selectedPayCardBean;
    public Address address;
    public FusedLocationProviderClient locationClient;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse);

        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 comes from the add-card button; both lists are reloaded only when
        // PayNewCreditCard returns OK with a card_id extra, so the new card appears.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data.hasExtra("card_id")) {
            setCreditCardList(true);
            setCreditCardList(false);
        }
    }

    private void findView() {
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        btnNewCreditCard = (MtaxiButton) findViewById(R.id.btn_new_credit_card);
        btnUrl = (MtaxiButton) findViewById(R.id.btn_url);
        btnCallTaxi = (LinearLayout) findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = (LinearLayout) findViewById(R.id.btn_call_prepay_taxi);
        listCompanyCard = (ListView) findViewById(R.id.list_company_card);
        listPersonCard = (ListView) findViewById(R.id.list_person_card);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReimburseActivity.this.finish();
            }
        });

        btnUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JDialog.showLoading(ReimburseActivity.this);

                // A cached reimburse URL is opened at once and the network request is skipped;
                // otherwise the fetched URL is cached in the member profile before it is opened.
                if (app.getMemberProfile().getReimburseUrl() != null
                        && app.getMemberProfile().getReimburseUrl().length() > 0) {
                    JDialog.cancelLoading();
                    MWebView.open(ReimburseActivity.this, "", app.getMemberProfile().getReimburseUrl());
                    return;
                }

                GetPaymentRedirection redirection = new GetPaymentRedirection(app, new OnTaskCompleted<String>() {
                    @Override
                    public void onTaskCompleted(String response) {
                        JDialog.cancelLoading();

                        // An empty or null response opens nothing; the loading dialog is still
                        // cancelled.
                        if (response != null && response.length() > 0) {
                            app.getMemberProfile().setReimburseUrl(response);
                            MWebView.open(ReimburseActivity.this, "", response);
                        }
                    }
                });
                // Each request gets its own new single-thread executor, so it does not queue
                // behind other AsyncTasks.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                redirection.executeOnExecutor(executor,
                        redirection.new Request(8));
                executor.shutdown();
            }
        });

        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCallCar(ReimburseActivity.this, address, false, 8, null);
            }
        });

        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the call-taxi button except the boolean argument is true; both pass 8
                // and the address field.
                toCallCar(ReimburseActivity.this, address, true, 8, null);
            }
        });

        btnNewCreditCard.setOnClickListener(view -> {
            Intent addCard = new Intent(ReimburseActivity.this, PayNewCreditCard.class);
            Bundle bundle = new Bundle();
            // filterMode 8 matches the filter value used for the company list in
            // setCreditCardList.
            bundle.putInt("filterMode", 8);
            addCard.putExtras(bundle);
            startActivityForResult(addCard, 100);
        });

        listCompanyCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 傳入選擇的卡別
                selectedPayCardBean = (PayCardBean) adapterView.getItemAtPosition(i);
                // One stored id serves both lists, so both are rebuilt and each adapter receives
                // the new id; choosing a card in one list replaces any choice in the other.
                bankSetting.edit().putString("selected_reimburse_card_Id", selectedPayCardBean.getId()).apply();
                setCreditCardList(true);
                setCreditCardList(false);
            }
        });

        listPersonCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 傳入選擇的卡別
                selectedPayCardBean = (PayCardBean) adapterView.getItemAtPosition(i);
                bankSetting.edit().putString("selected_reimburse_card_Id", selectedPayCardBean.getId()).apply();
                setCreditCardList(true);
                setCreditCardList(false);
            }
        });
    }

    private void init() {
        // 預設卡號
        bankSetting = getSharedPreferences("BankSetting", MODE_PRIVATE);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // The signing lookup runs before the lists are filled; its result arrives later on
        // getSigningListHandler.
        getSigningListV3("4");
        setCreditCardList(true);
        setCreditCardList(false);
    }

    public final void setCreditCardList(boolean isCompany) {
        // 選擇資料型態為信用卡
        ArrayList<String> stringType = new ArrayList<>();
        stringType.add("creditcard");

        PayDB payDB = new PayDB(ReimburseActivity.this);
        payDB.open();
        // The company list is read with filter 8 and the personal list with 0; the database is
        // opened and closed on every call.
        ArrayList<PayCardBean> listCards = payDB.getCreditCardListByTypes(stringType, isCompany ? 8 : 0);
        payDB.close();

        // With nothing saved, the lookup returns the empty default, and selectedPayCardBean
        // changes only if some card's id equals the stored value.
        String selectedCardId = this.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("selected_reimburse_card_Id", "");
        if (listCards != null && listCards.size() > 0) {
            for (PayCardBean cardBean : listCards) {
                if (cardBean.getId().equals(selectedCardId)) {
                    setSelectedPayCard(cardBean);
                    break;
                }
            }
        }

        // A new adapter is built on every call and receives the stored id, so redrawing both lists
        // after a tap moves the selection mark.
        if (isCompany) {
            companyCardAdapter = new PayCardAdapter(app, ReimburseActivity.this, listCards, selectedCardId);
            listCompanyCard.setAdapter(companyCardAdapter);
            setListViewHeight(listCompanyCard, companyCardAdapter);
        } else {
            personCardAdapter = new PayCardAdapter(app, ReimburseActivity.this, listCards, selectedCardId);
            listPersonCard.setAdapter(personCardAdapter);
            setListViewHeight(listPersonCard, personCardAdapter);
        }
    }

    private void getSigningListV3(String locatDistrictCode) {
        JDialog.showLoading(this);

        SigningListGetV3 signingListGet = new SigningListGetV3(app, getSigningListHandler);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        signingListGet.executeOnExecutor(executor,
                signingListGet.new Request(locatDistrictCode, ""));
        executor.shutdown();
    }

    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> paySigningBeans) {
            JDialog.cancelLoading();

            // A non-empty list leaves the screen unchanged. An empty or null list with a cached
            // non-empty reimburse URL shows the alert at once; with no cached URL it fetches one
            // first, and the alert then comes from getPaymentRedirectionHandler.
            if (paySigningBeans == null || paySigningBeans.size() == 0) {
                if (app.getMemberProfile().getReimburseUrl() != null
                        && (app.getMemberProfile().getReimburseUrl() == null || app.getMemberProfile().getReimburseUrl().length() != 0)) {

                    showReimburseErrorAlert();

                } else {
                    getPaymentRedirection();
                }
            }
        }
    };

    public final OnTaskCompleted<String> getPaymentRedirectionHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String response) {
            JDialog.cancelLoading();

            // The alert is shown only after a non-empty URL is cached, so its confirm button has a
            // page to open; an empty response shows nothing.
            if (response != null && response.length() > 0) {
                app.getMemberProfile().setReimburseUrl(response);
                showReimburseErrorAlert();
            }
        }
    };

    public final void showReimburseErrorAlert() {
        // Skipped once the activity is destroyed, because the callback can arrive after the screen
        // has closed.
        if (!isDestroy()) {
            JDialog.showDialog(ReimburseActivity.this, app.getString(R.string.note)
                    , app.getString(R.string.reimburse_signing_bill_none_info),
                    -1,
                    app.getString(R.string.reimburse_signing_bill_none_info_detail),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 轉頁
                            if (app.getMemberProfile().getReimburseUrl() != null
                                    && app.getMemberProfile().getReimburseUrl().length() > 0) {
                                MWebView.open(ReimburseActivity.this, app.getString(R.string.reimburse_signing_bill_apply), app.getMemberProfile().getReimburseUrl());
                            }
                            dialog.dismiss();
                        }
                    },
                    app.getString(R.string.understand),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        }
    }

    @SuppressLint("NewApi")
    private void getPaymentRedirection() {
        if (!isDestroy()) {
            JDialog.showLoading(this);

            GetPaymentRedirection redirection = new GetPaymentRedirection(app, getPaymentRedirectionHandler);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            redirection.executeOnExecutor(executor,
                    redirection.new Request(8));
            executor.shutdown();
        }
    }

    // Sets the ListView height to the total height of all its items
    public final void setListViewHeight(ListView listView, PayCardAdapter listViewAdapter) {
        listView.setAdapter(listViewAdapter);

        int height = 0;
        // Each item gets an extra 0.5 dp, turned into pixels through the system density, plus 1
        // pixel.
        double compressedItemHeight = 0.5;
        float scale = Resources.getSystem().getDisplayMetrics().density;
        for (int i = 0; i < listViewAdapter.getCount(); i++) {
            View listItem = listViewAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // The compound assignment casts the running sum back to int. For example, items 100 px
            // high at density 3 give 0 + 101.5 → 101, then 102; the second item gives 102 + 101.5
            // → 203, then 204.
            height += listItem.getMeasuredHeight() + compressedItemHeight * scale;
            height += 1;
        }
        // This changes the LayoutParams height in place and does not call requestLayout, so the
        // new height applies on the next layout pass.
        listView.getLayoutParams().height = height;
    }

    /**
     * Only updates the field; it neither saves the choice to BankSetting nor rebuilds the lists.
     */
    public void setSelectedPayCard(PayCardBean selectedPayCard) {
        this.selectedPayCardBean = selectedPayCard;
    }
}
