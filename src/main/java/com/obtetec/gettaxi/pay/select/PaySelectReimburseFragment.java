/*
 * Runs the reimburse payment tab: a company card list and a personal card list read from the local
 * PayDB, plus buttons to add a card or open a reimburse web page. init and setCompanyList read the
 * newInstance arguments, decide from the pay-method lists whether the reimburse section is shown,
 * and then fill both lists. Tapping a card stores its id under selected_reimburse_card_Id in the
 * BankSetting preferences, keeps it in selectedPayCard and hands it back to the hosting
 * PaySelectActivity through setResult. The activity's refresh flag ties the add-card button to
 * onResume, which reloads both lists once a card has been added.
 */
package com.obtetec.gettaxi.pay.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.PayCardAdapter;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every handler casts activity to PaySelectActivity, so the host must be that class or the casts
 * throw ClassCastException.
 */
public class PaySelectReimburseFragment extends BaseFragment {
    public View root;

    public ConstraintLayout layoutReimburse;

    public ListView listCompanyCard, listPersonCard;
    public MtaxiButton btnNewCreditCard, btnUrl;

    public PayCardAdapter companyCardAdapter, personCardAdapter;

    /**
     * Stays null until setCreditCardList finds the saved id or the user taps a card; setResult
     * sends whatever it holds back to the caller.
     */
    public PayCardBean selectedPayCard;
    /**
     * Written only in setResult, always as 8, the payUi value this fragment treats as reimburse.
     */
    public int selectedPaymethodUi;

    /**
     * Set by the scans in getPayList and get178List, and it decides whether layoutReimburse is
     * visible.
     */
    public boolean hasReimburse;

    public Condition selectedCondition;
    /**
     * Read from the arguments in setCompanyList; while it is true, get178List skips reimburse
     * items.
     */
    public boolean isLockSigning;

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when the activity's refresh flag is set, which the add-card button does,
        // and the reimburse tab is the selected one, so resuming on another tab leaves these lists
        // alone.
        if (activity != null && ((PaySelectActivity) activity).getRefreshReimburseCreditCard() && ((PaySelectActivity) activity).getSelectedTab().equals(app.getString(R.string.pay_select_category_reimburse))) {
            ((PaySelectActivity) activity).getSigningListV3("4");

            // Both lists are rebuilt because a new card may belong to either one; the flag is
            // cleared afterwards so later resumes skip the reload.
            setCreditCardList(true);
            setCreditCardList(false);

            ((PaySelectActivity) activity).setRefreshReimburseCreditCard(false);
        }
    }

    /**
     * setCompanyList uses payList first and falls back to mPayList only when payList is absent or
     * null; selectedCondition is optional for init.
     */
    public static PaySelectReimburseFragment newInstance(ArrayList<PayMethod> payList, ArrayList<MPayMethodItem> mPayList, int selectedPayUI, boolean isLockSigning, Condition selectedCondition) {
        PaySelectReimburseFragment fragment = new PaySelectReimburseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("paymethod", payList);
        bundle.putSerializable("mpaymethod", mPayList);
        bundle.putInt("selectedPaymethodUi", selectedPayUI);
        bundle.putBoolean("isLockSigning", isLockSigning);
        bundle.putSerializable("selectedCondition", selectedCondition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pay_select_reimburse, container, false);

        // findView has to run before init, because init fills the list views that findView binds.
        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        listCompanyCard = root.findViewById(R.id.list_company_card);
        listPersonCard = root.findViewById(R.id.list_person_card);
        btnNewCreditCard = root.findViewById(R.id.btn_new_credit_card);
        layoutReimburse = root.findViewById(R.id.layout_reimburse);
        btnUrl = root.findViewById(R.id.btn_url);
    }

    private void setListener() {
        listCompanyCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                final PayCardBean selectedPayCard = (PayCardBean) parent.getItemAtPosition(position);
                // A non-empty lock message blocks the choice: the message is shown and nothing is
                // stored or returned.
                if (selectedPayCard.getLockMsg() != null && selectedPayCard.getLockMsg().length() > 0) {
                    JDialog.showDialog(activity, app.getString(R.string.note), selectedPayCard.getLockMsg(), -1, new Object[]{
                            app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }});
                    return;
                }

                // With an offset selected the user must confirm first. The change option stores
                // and returns the card exactly as the direct path below does, and setResult writes
                // a null selectedOffset. The other option closes the screen without setting a
                // result.
                if (((PaySelectActivity) activity).getSelectedOffset() != null) { // selected offset does not support this payment
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getDispatchSettings().getOffsetNotSupportPay(), -1, new Object[]{
                            app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PayCardBean selectedPayCard = (PayCardBean) parent.getItemAtPosition(position);

                            SharedPreferences.Editor mEditor = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit();
                            mEditor.putString("selected_reimburse_card_Id", selectedPayCard.getId()).apply();

                            setSelectedPayCard(selectedPayCard);
                            setResult();
                        }
                    }, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            dialogInterface.dismiss();
                        }
                    }});
                    return;
                }

                // Saving the id lets setCreditCardList preselect this card the next time the lists
                // are built.
                SharedPreferences.Editor mEditor = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit();
                mEditor.putString("selected_reimburse_card_Id", selectedPayCard.getId()).apply();

                setSelectedPayCard(selectedPayCard);
                setResult();
            }
        });
        listPersonCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                final PayCardBean selectedPayCard = (PayCardBean) parent.getItemAtPosition(position);
                if (selectedPayCard.getLockMsg() != null && selectedPayCard.getLockMsg().length() > 0) {
                    JDialog.showDialog(activity, app.getString(R.string.note), selectedPayCard.getLockMsg(), -1, new Object[]{
                            app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }});
                    return;
                }

                // Same flow as the company list, except that declining calls setTabPerson on the
                // activity instead of finishing.
                if (((PaySelectActivity) activity).getSelectedOffset() != null) { // selected offset does not support this payment
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getDispatchSettings().getOffsetNotSupportPay(), -1, new Object[]{
                            app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PayCardBean selectedPayCard = (PayCardBean) parent.getItemAtPosition(position);

                            SharedPreferences.Editor mEditor = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit();
                            mEditor.putString("selected_reimburse_card_Id", selectedPayCard.getId()).apply();

                            setSelectedPayCard(selectedPayCard);
                            setResult();
                        }
                    }, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((PaySelectActivity) activity).setTabPerson();
                        }
                    }});
                    return;
                }

                SharedPreferences.Editor mEditor = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).edit();
                mEditor.putString("selected_reimburse_card_Id", selectedPayCard.getId()).apply();

                setSelectedPayCard(selectedPayCard);
                setResult();
            }
        });
        btnNewCreditCard.setOnClickListener(listener -> {
            ((PaySelectActivity) activity).setRefreshReimburseCreditCard(true);
            Intent intent = new Intent(activity, PayNewCreditCard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("filterMode", 8);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 100);
        });
        btnUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A URL already cached on the member profile opens at once; otherwise
                // GetPaymentRedirection fetches one, caches it on the profile and opens it, and a
                // null or empty reply does nothing.
                if (app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {
                    MWebView.open(activity, "", app.getMemberProfile().getReimburseUrl());
                } else {
                    GetPaymentRedirection task = new GetPaymentRedirection(app, new OnTaskCompleted<String>() {
                        @Override
                        public void onTaskCompleted(String url) {
                            if (url != null && url.length() > 0) {
                                app.getMemberProfile().setReimburseUrl(url);
                                MWebView.open(activity, "", url);
                            }
                        }
                    });

                    // Every click that misses the cache creates a fresh single-thread executor to
                    // run the task.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    task.executeOnExecutor(executor, task.new Request(8));
                    executor.shutdown();
                }
            }
        });
    }

    public boolean isAddCreditCard = false;

    private void init() {
        Bundle bundle = getArguments();
        // Without this key selectedCondition stays null.
        if (bundle.containsKey("selectedCondition")) {
            this.selectedCondition = (Condition) bundle.getSerializable("selectedCondition");
        }

        // Cleared before setCompanyList, so only the scans there can turn it on.
        hasReimburse = false;

        setCompanyList();
    }

    private void setCompanyList() {
        Bundle bundle = getArguments();
        // Must be set before get178List runs, because that scan checks it.
        isLockSigning = false;
        if (bundle.containsKey("isLockSigning")) {
            isLockSigning = bundle.getBoolean("isLockSigning", false);
        }

        ArrayList<PayMethod> payList = null;
        ArrayList<MPayMethodItem> mPayList = null;

        // Only one source is scanned: payList when it is present and non-null, otherwise mPayList,
        // and with neither the fragment finishes.
        if (bundle.containsKey("paymethod") && (payList = (ArrayList<PayMethod>) bundle.getSerializable("paymethod")) != null) {
            getPayList(payList);
        } else if (bundle.containsKey("mpaymethod") && (mPayList = (ArrayList<MPayMethodItem>) bundle.getSerializable("mpaymethod")) != null) {
            get178List(mPayList);
        } else {
            finish();
        }

        // Example: a payList holding one item with payUi 8 sets hasReimburse and shows the
        // section; a list with no 8 hides it.
        layoutReimburse.setVisibility(hasReimburse ? View.VISIBLE : View.GONE);

        setCreditCardList(true);
        setCreditCardList(false);
    }

    private void getPayList(ArrayList<PayMethod> payList) {

        if (payList != null && payList.size() > 0) {
            for (PayMethod pay : payList) {
                // Only payUi 8 counts, and a match does not end the loop.
                switch (pay.getPayUi()) {
                    case 8:
                        hasReimburse = true;
                        break;
                }
            }
        }
    }

    private void get178List(ArrayList<MPayMethodItem> mPayList) {

        if (mPayList != null && mPayList.size() > 0) {
            for (int i = 0; i < mPayList.size(); i++) {
                // An item counts as reimburse only when its type is 3, its code is "reimburse" and
                // signing is not locked.
                if (mPayList.get(i).getmType() == 3 && mPayList.get(i).getmCode().equals("reimburse") && !isLockSigning) {

                    new PayMethod(i, mPayList.get(i).getmTitle(), 8, false);
                    hasReimburse = true;
                }
            }
        }
    }

    /**
     * Builds one list of creditcard-type cards, passing 8 for the company list and 0 for the
     * personal list as the query's filter argument.
     */
    private void setCreditCardList(boolean isCompany) {
        ArrayList<String> cardTypes = new ArrayList<>();
        cardTypes.add("creditcard");

        // The database is opened and closed around a single query, so no connection stays open
        // between calls.
        PayDB db = new PayDB(activity);
        db.open();
        ArrayList<PayCardBean> creditCardList = db.getCreditCardListByTypes(cardTypes, isCompany ? 8 : 0);
        db.close();

        // Both lists look up the same saved id, the one written by the last card tap.
        String cardId = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("selected_reimburse_card_Id", "");

        if (creditCardList != null && creditCardList.size() > 0) {
            // Stops at the first card whose id matches. If none matches, selectedPayCard keeps its
            // earlier value, so building both lists lets either one restore the selection.
            for (PayCardBean card : creditCardList) {
                if (card.getId().equals(cardId)) {
                    setSelectedPayCard(card);
                    break;
                }
            }
        }

        if (isCompany) {
            // The adapter receives the saved id along with the cards.
            companyCardAdapter = new PayCardAdapter(app, activity, creditCardList, cardId);
            listCompanyCard.setAdapter(companyCardAdapter);
            setListViewHeight(listCompanyCard, companyCardAdapter);
        } else {
            personCardAdapter = new PayCardAdapter(app, activity, creditCardList, cardId);
            listPersonCard.setAdapter(personCardAdapter);
            setListViewHeight(listPersonCard, personCardAdapter);
        }
    }

    /**
     * Gives the list view a fixed height that fits all of its rows, found by measuring each row
     * under unspecified constraints.
     */
    private void setListViewHeight(final ListView listView, final PayCardAdapter adapter) {
        listView.setAdapter(adapter);

        // calculate and set list height
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            // The compound += casts the double sum back to int, so the fraction is dropped at each
            // step: at density 3, a 100 px row adds 102.5, so two rows give 102 and then 204.
            totalHeight += listItem.getMeasuredHeight() +
                    0.5 * Resources.getSystem().getDisplayMetrics().density + 1;
        }

        // Only the height of the existing layout params is changed.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
    }

    public void setSelectedPayCard(PayCardBean selectedPayCard) {
        this.selectedPayCard = selectedPayCard;
    }

    /**
     * Fills the activity's own launching intent and returns it with Activity.RESULT_OK before
     * closing; selectedOffset and selectedWelfare are put as null
     * entries next to the chosen card.
     */
    public void setResult() {
        selectedPaymethodUi = 8;

        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();

        bundle.putInt("paymethod", selectedPaymethodUi);
        bundle.putSerializable("selectReimbursedCard", selectedPayCard);

        bundle.putSerializable("selectedOffset", null);

        bundle.putSerializable("selectedWelfare", null);

        // modeSwitch is passed through only when the activity holds a non-empty value.
        if (((PaySelectActivity) activity).getModeSwitch() != null && ((PaySelectActivity) activity).getModeSwitch().length() > 0) {
            bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
        }
        intent.putExtras(bundle);

        activity.setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
