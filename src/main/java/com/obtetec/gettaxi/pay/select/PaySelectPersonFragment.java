/*
 * Builds the personal payment-method picker shown inside PaySelectActivity. From its arguments it
 * reads either a PayMethod list or an MPayMethodItem list, and sorts the entries into cash, credit
 * card, androidpay, third-party and other sections. Each section's ListView is filled from those
 * arguments or from cards stored in PayDB. Tapping a row runs a chain of checks: dispatch in
 * progress, bank allow-list, missing bindings and the selected Condition. The tap then opens a
 * binding screen, shows a dialog, or writes the choice into the activity's own Intent as RESULT_OK
 * and finishes. The lock flags, creditLock and payMethodCreditCard are shared state between the
 * list builders, and onActivityResult rebuilds lists when the card or binding screens return with
 * request codes 100 and 200.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.PayCardAdapter;
import com.obtetec.gettaxi.adapter.PaymethodAdapter;
import com.obtetec.gettaxi.asynctask.GetCreditPayBlackList;
import com.obtetec.gettaxi.bean.CreditCardMaintenance;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.pay.PayNewEZPay;
import com.obtetec.gettaxi.pay.PayNewPxPay;
import com.obtetec.gettaxi.pay.iCashPay.PayNewICashPay;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Several result paths cast activity to PaySelectActivity without an instanceof check, so the
 * fragment must be hosted by that activity.
 */
public class PaySelectPersonFragment extends BaseFragment {

    /**
     * Holds the arguments captured in init; setPayList reads getArguments again into a local of
     * the same name instead of using this field.
     */
    public Bundle bundle;
    /**
     * Re-read from the arguments on every setPayList call, with false when the key is absent; only
     * get178List consults it, while getPayList decides through creditLock instead.
     */
    public boolean isLockThirdPay;
    /**
     * Only read in get178List, where true suppresses the whole "other" section.
     */
    public boolean isLockOther;
    /**
     * Can be forced to true in the MPayMethodItem path when pay settings disable it; the next
     * setPayList call resets it from the arguments first.
     */
    public boolean isLockGooglePay = false;
    public View root;
    /**
     * Both layouts start GONE in findView and become visible only through showCreditCard and
     * showCash.
     */
    public LinearLayout layoutCreditCard, layoutCash;

    /**
     * Hosts both listViewThirdPay and listViewOther, so showThirdPay and showOther each make it
     * visible.
     */
    public ConstraintLayout layoutOther;
    public ListView listViewCreditCard, listViewCash, listViewOther, listViewThirdPay, listViewGooglePay;
    /**
     * Comes from the arguments, defaulting to -1, and is passed to PaymethodAdapter; it is set to
     * 1 whenever a card is returned as the result.
     */
    public int selectedPaymethodUi;
    /**
     * The argument value is replaced by the card_id returned from PayNewCreditCard. It is handed
     * to every PayCardAdapter and, in signing mode, drives autoSelectCreditCard.
     */
    public String selectedCardId;
    /**
     * Falls back to "normal" when the argument is absent; only "signing" changes behaviour, in
     * setCreditCardList.
     */
    public String mode;
    /**
     * The ezPay and pxPay binding screens open only when this is non-null, and it is forwarded to
     * them as "originAddr".
     */
    public Address address;
    public MtaxiButton btnNewCreditCard;
    public boolean isAddCreditCard = false;
    /**
     * Keeps the first payUi 1 entry and is cleared only before the rebuild on request 100. In
     * get178List a non-null value skips the credit-card, androidpay and third-party sections. It is
     * also the method checked against selectedCondition when a card is tapped.
     */
    public PayMethod payMethodCreditCard = null;
    /**
     * Preferences named "BankSetting". The chosen card id is written under "id", and an empty
     * "PxPayToken" means pxPay still needs binding.
     */
    public SharedPreferences bankSetting;
    private static final ExecutorService blackListExecutor = Executors.newSingleThreadExecutor();
    /**
     * Only filled in the MPayMethodItem path, from a "bankAllowedList" argument that newInstance
     * does not put. When null or empty, no bank check is made.
     */
    public ArrayList<PartnerSalesItem.BankAllowed> bankAllowedList;
    /**
     * Card types taken from the credit-card PayMethod. It decides which sections getPayList shows
     * and, when non-null, which types setThirdPayList loads from PayDB.
     */
    public ArrayList<String> creditLock;
    public Condition selectedCondition;
    /**
     * Copied from PaySelectActivity when the fragment becomes visible, and forwarded as
     * "selectedOffset" in every result.
     */
    public Offset selectedOffset;
    /**
     * Packs every input under the keys that init and setPayList read back. Both lists are always
     * put, even when null, so setPayList tells them apart by a null value rather than a missing
     * key.
     */
    public static PaySelectPersonFragment newInstance(ArrayList<PayMethod> paymethod,
                                                      ArrayList<MPayMethodItem> mpaymethod, int selectedPaymethodUi,
                                                      String cardId, String mode, Address origAddr, boolean isLockOther,
                                                      boolean isLockThirdPay, boolean isLockGooglePay, Condition selectedCondition) {

        PaySelectPersonFragment fragment = new PaySelectPersonFragment();
        Bundle args = new Bundle();
        args.putSerializable("paymethod", paymethod);
        args.putInt("selectedPaymethodUi", selectedPaymethodUi);
        args.putSerializable("mpaymethod", mpaymethod);
        args.putString("selected_card_id", cardId);
        args.putString("mode", mode);
        args.putSerializable("originAddr", origAddr);
        args.putBoolean("isLockOther", isLockOther);
        args.putBoolean("isLockThirdPay", isLockThirdPay);
        args.putBoolean("isLockGooglePay",isLockGooglePay);
        args.putSerializable("selectedCondition", selectedCondition);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the callback rebuilds listViewGooglePay from PayDB so rows bound
        // elsewhere show up. It refills the adapter even while that list is hidden.
        ThirdPay.checkGooglePay(activity,() -> {
            //讓畫面刷新
            setGooglePayList();
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(activity != null)
            if(((PaySelectActivity)activity).getSelectedOffset() != null){
                selectedOffset = ((PaySelectActivity)activity).getSelectedOffset();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from btnNewCreditCard. The intent is only read on RESULT_OK, and
        // without a "card_id" extra nothing changes.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra("card_id")) {
                    selectedCardId = data.getStringExtra("card_id");
                    payMethodCreditCard = null;
                    // Rebuilds every section so the new card id is highlighted by the adapters,
                    // then flags the activity to refresh its reimburse card.
                    setPayList();

                    if(activity != null)
                       ((PaySelectActivity)activity).setRefreshReimburseCreditCard(true);
                }
            }
        }
        // Request 200 comes from the PayNewEZPay binding screen; only the third-party rows depend
        // on that binding, so only they are rebuilt.
        if(requestCode == 200){
            if(resultCode == Activity.RESULT_OK){
                //更新paylist
                  setThirdPayList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_pay_select_person, container, false);

        // The order matters: setListener and init both use the views that findView looks up, and
        // init fills the lists.
        findView();
        setListener();
        init();

        return root;
    }

    /**
     * Hides every optional section so that only the ones chosen by the list builders appear. The
     * credit-card and cash lists are governed by their parent layouts instead.
     */
    private void findView(){

        btnNewCreditCard = root.findViewById(R.id.btn_new_credit_card);

        layoutCreditCard = root.findViewById(R.id.layout_paymethod_credit_card);
        layoutCreditCard.setVisibility(View.GONE);
        layoutCash = root.findViewById(R.id.layout_paymethod_cash);
        layoutCash.setVisibility(View.GONE);
        layoutOther = root.findViewById(R.id.layout_paymethod_other);
        layoutOther.setVisibility(View.GONE);


        listViewCreditCard = root.findViewById(R.id.list_credit_card);
        listViewGooglePay = root.findViewById(R.id.list_google_play);
        listViewGooglePay.setVisibility(View.GONE);
        listViewCash = root.findViewById(R.id.list_cash);
        listViewThirdPay = root.findViewById(R.id.list_third_pay);
        listViewThirdPay.setVisibility(View.GONE);
        listViewOther = root.findViewById(R.id.list_other);
        listViewOther.setVisibility(View.GONE);
    }

    private void setListener() {
        // Also triggered through performClick from the mpoint dialog in returnPaymethod, so both
        // paths come back through request 100.
        btnNewCreditCard.setOnClickListener(view -> startActivityForResult(new Intent(activity,PayNewCreditCard.class),100));

        listViewCreditCard.setOnItemClickListener((adapterView, view, i, l) -> {
            // Credit-card rows are PayCardBean items, and each is checked against the blacklist by
            // its card token before it is accepted.
            PayCardBean selectedCreditCard = (PayCardBean) adapterView.getItemAtPosition(i);
            GetCreditPayBlackList blackListTask = new GetCreditPayBlackList(app, new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    JDialog.cancelLoading();
                    // A non-empty message means the card is refused: the message is shown and no
                    // result is returned. A null or empty result accepts the card.
                    if (result != null && result.length() > 0) {
                        JDialog.showDialog(activity, app.getString(R.string.note), result, -1, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                    }else {
                        returnCreditCardPaymethod(selectedCreditCard);
                    }
                }
            });
            // Every tap runs its blacklist request on one shared single-thread executor.
            blackListTask.executeOnExecutor(blackListExecutor, blackListTask.new Request(selectedCreditCard.getCardToken()));
        });

        // androidpay rows skip the blacklist check and go straight to the shared card-result path.
        listViewGooglePay.setOnItemClickListener((adapterView, view, i, l) -> {
            returnCreditCardPaymethod((PayCardBean) adapterView.getItemAtPosition(i));
        });

        // Cash and "other" rows hold PayMethod items, not cards, so they share the returnPaymethod
        // listener.
        listViewCash.setOnItemClickListener(returnPaymethod());

        listViewThirdPay.setOnItemClickListener((adapterView, view, i, l) -> returnCreditCardPaymethod((PayCardBean) adapterView.getItemAtPosition(i)));

        listViewOther.setOnItemClickListener(returnPaymethod());
    }


    private void init() {
        // activity must already be attached, because the preferences lookup below dereferences it.
        bundle = getArguments();
        bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        // -1 is used when the caller gave no current selection.
        selectedPaymethodUi = bundle.getInt("selectedPaymethodUi", -1);
        selectedCardId = bundle.getString("selected_card_id");

        if(bundle.containsKey("mode"))
        mode = bundle.getString("mode");
        else {
            mode = "normal";
        }

        if (bundle.containsKey("originAddr"))
            address = (Address) bundle.getSerializable("originAddr");
        if(bundle.containsKey("selectedCondition")){
            selectedCondition = (Condition) bundle.getSerializable("selectedCondition");
        }

        // mode and selectedCardId are assigned above because setCreditCardList, reached from
        // setPayList, reads both. The maintenance notice is shown after the lists are built.
        setPayList();
        checkCreditCardMaintenance();
    }

    /**
     * Shows the alert of the active maintenance only when pay settings exist and report one. The
     * dialog just dismisses; no card row is hidden.
     */
    public final void checkCreditCardMaintenance() {
        if (app != null && app.getPaySettings() != null) {
            CreditCardMaintenance maintenance = app.getPaySettings().getActiveCreditCardMaintenance();
            if (maintenance != null) {
                JDialog.showDialog(activity,app.getString(R.string.note),maintenance.getAlertMsg(),-1,new Object[]{app.getString(R.string.understand),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }});
            }
        }

    }

    /**
     * Called from init and after a new card is added. The "paymethod" list takes priority over
     * "mpaymethod", and when neither holds a non-null list the screen finishes. The binding alerts
     * run after either path.
     */
    private void setPayList() {
        Bundle bundle = getArguments();
        if(bundle.containsKey("isLockThirdPay"))
        isLockThirdPay = bundle.getBoolean("isLockThirdPay",false);
        else {
            isLockThirdPay = false;
        }

        if(bundle.containsKey("isLockOther"))
        isLockOther = bundle.getBoolean("isLockOther",false);
        else {
            isLockOther = false;
        }

        if(bundle.containsKey("isLockGooglePay"))
            isLockGooglePay = bundle.getBoolean("isLockGooglePay",false);
        else {
            isLockGooglePay = false;
        }

        if (bundle.containsKey("paymethod") && bundle.getSerializable("paymethod") != null) {
            ArrayList<PayMethod> paymethodList = (ArrayList<PayMethod>) bundle.getSerializable("paymethod");
            getPayList(paymethodList);
        } else if (bundle.containsKey("mpaymethod") && (ArrayList<MPayMethodItem>) bundle.getSerializable("mpaymethod") != null) {

            if(bundle.containsKey("bankAllowedList"))
            bankAllowedList = (ArrayList<PartnerSalesItem.BankAllowed>) bundle.getSerializable("bankAllowedList");
            else
                bankAllowedList = null;
            //原生google 關閉
            if(app.getPaySettings().IsDisableGooglePay())
                isLockGooglePay = true;
            // creditLock is not set on this path, so setThirdPayList later loads the "ThirdPay"
            // type.
            ArrayList<MPayMethodItem> mPayMethodItems = (ArrayList<MPayMethodItem>) bundle.getSerializable("mpaymethod");
            get178List(mPayMethodItems);
        } else {
            finish();
        }

        showEZPayBindingAlert();
        showPxPayBindingAlert();
    }

    /**
     * Groups entries by payUi: 0 is cash, 1 is credit card (only the first one is kept, together
     * with its creditLock), and 2, 5 and 6 are "other"; other values are ignored. For example,
     * payUi values [0,1,5,1] give one cash row, the credit card from the first 1, and one "other"
     * row. A null or empty list shows nothing.
     */
    private void getPayList(ArrayList<PayMethod> payMethod) {
        if (payMethod != null && payMethod.size() > 0) {
            ArrayList<PayMethod> paymethodListCash = new ArrayList<>();
            ArrayList<PayMethod> paymethodListOther = new ArrayList<>();

            boolean isHaveCash = false;
            boolean isHaveCreditCard = false;
            boolean isHaveOther = false;

            for (PayMethod payMethodItem : payMethod) {
                switch (payMethodItem.getPayUi()) {
                    case 0:
                        isHaveCash = true;
                        paymethodListCash.add(payMethodItem);
                        break;
                    case 1:
                        isHaveCreditCard = true;
                        if(payMethodCreditCard == null) {
                            payMethodCreditCard = payMethodItem;
                            creditLock = payMethodCreditCard.getCreditLock();
                        }
                        break;
                    case 5:
                    case 6:
                    case 2:
                    {
                        isHaveOther = true;
                        paymethodListOther.add(payMethodItem);
                        break;
                    }
                }
            }

            if (isHaveCash)
                showCash(paymethodListCash);
            if (isHaveCreditCard) {

                // With creditLock null the first test short-circuits and the card section is
                // shown. Otherwise it needs "creditcard" or an empty-string entry.
                if(creditLock == null || creditLock != null && creditLock.contains("creditcard") || creditLock.contains("")) {
                    showCreditCard();
                }

                // For example, creditLock ["linepay"] hides the card section and shows the
                // third-party list, with androidpay only when "" or "androidpay" is also present.
                // A null creditLock shows only the card section.
                if(creditLock != null && !creditLock.contains("creditcard")){

                    if(creditLock.contains("") || creditLock.contains("androidpay"))
                        showGooglePay();

                    showThirdPay();
                }
            }
            if (isHaveOther)
                showOther(paymethodListOther);

        }
    }

    /**
     * Converts MPayMethodItem by getmType, passing position i as the first PayMethod argument.
     * Type 0 becomes payUi 0 and type 2 with code "mpoint" becomes payUi 5; both go into the list
     * shown under "other", since this path never calls showCash. Type 1 builds the credit-card
     * method once.
     */
    private void get178List(ArrayList<MPayMethodItem> payMethod) {
        ArrayList<PayMethod> paymethodList = new ArrayList<>();
        if (payMethod != null && payMethod.size() > 0) {
            for (int i = 0; i < payMethod.size(); i++) {

                switch (payMethod.get(i).getmType()) {
                    case 0: // 現金
                        paymethodList.add(new PayMethod(i, payMethod.get(i).getmTitle(), 0, false));
                        break;
                    case 1: // 信用卡
                        if(payMethodCreditCard == null) {
                            payMethodCreditCard = new PayMethod(i, payMethod.get(i).getmTitle(), 1, false);
                            showCreditCard();


                            if(!isLockGooglePay)
                                showGooglePay();

                            if(!isLockThirdPay)
                                showThirdPay();
                        }

                        break;
                    case 2:
                        if (payMethod.get(i).getmCode().equals("mpoint")) {
                            paymethodList.add(new PayMethod(i, payMethod.get(i).getmTitle(), 5, false));
                        }
                        break;
                }
            }

            if(paymethodList.size() > 0 && !isLockOther){
                showOther(paymethodList);
            }
        }
    }


    /**
     * Gives the ListView a fixed height equal to the sum of its rows, so every row is laid out
     * without the list scrolling on its own. A null or empty list leaves the previous adapter and
     * height untouched.
     */
    public final void setPayAdapter(ListView listView, ArrayList<PayMethod> list) {
        if (list != null && list.size() > 0) {
            PaymethodAdapter adapter = new PaymethodAdapter(app, activity, list, selectedPaymethodUi);
            listView.setAdapter(adapter);
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                // measure(0, 0) is an unspecified measure. The += on an int truncates after each
                // row, so at density 3 with 120 px rows the total goes 0 → 122 → 244, not 245.
                totalHeight += listItem.getMeasuredHeight() + (0.5 * Resources.getSystem().getDisplayMetrics().density + 1);
            }
            listView.getLayoutParams().height = totalHeight;
        }
    }

    public final void showCreditCard() {
        layoutCreditCard.setVisibility(View.VISIBLE);
        setCreditCardList();
    }


    public final void showGooglePay() {
        listViewGooglePay.setVisibility(View.VISIBLE);
        setGooglePayList();
    }

    public final void showThirdPay() {
        // The third-party list lives in layoutOther, so that layout must be visible too.
        layoutOther.setVisibility(View.VISIBLE);
        listViewThirdPay.setVisibility(View.VISIBLE);
        setThirdPayList();
    }

    public final void showCash(ArrayList<PayMethod> list) {
        layoutCash.setVisibility(View.VISIBLE);
        setPayAdapter(listViewCash, list);
    }

    public final void showOther(ArrayList<PayMethod> list) {
        layoutOther.setVisibility(View.VISIBLE);
        listViewOther.setVisibility(View.VISIBLE);
        setPayAdapter(listViewOther, list);
    }

    /**
     * Loads "creditcard" entries from PayDB and reorders them so that cards without a lock message
     * come first and locked ones last, each group keeping the database order. Locked cards stay
     * tappable and still go through the blacklist check.
     */
    private void setCreditCardList() {
        ArrayList<String> creditCard = new ArrayList<>();
        //添加creditcard
        creditCard.add("creditcard");
        PayDB payDB = new PayDB(activity);
        payDB.open();
        ArrayList<PayCardBean> paycardList = payDB.getCreditCardListByTypes(creditCard,0);
        payDB.close();
        ArrayList<PayCardBean> unLockList = new ArrayList<>();
        ArrayList<PayCardBean> lockList = new ArrayList<>();
        for (PayCardBean bean : paycardList){
            if(bean.getLockMsg() != null && bean.getLockMsg().length() > 0){
                //鎖定
                lockList.add(bean);
            }else {
                //解鎖
                unLockList.add(bean);
            }
        }
        // paycardList is reused as the adapter's list after the reorder.
        paycardList.clear();
        paycardList.addAll(unLockList);
        paycardList.addAll(lockList);

        PayCardAdapter adapter = new PayCardAdapter(app, activity, paycardList, selectedCardId);
        listViewCreditCard.setAdapter(adapter);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listViewCreditCard);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + (0.5 * Resources.getSystem().getDisplayMetrics().density + 1);
        }
        listViewCreditCard.getLayoutParams().height = totalHeight;

        // In signing mode, when a current card id exists, the matching card is pushed to
        // callBackData immediately after the list is built.
        if(mode.equals("signing") && listViewCreditCard.getAdapter().getCount() > 0){

            if(selectedCardId != null)
            autoSelectCreditCard();
        }

    }

    /**
     * Keeps only "ThirdPay" entries whose card number is "androidpay". The adapter is always
     * replaced, so an empty result leaves a zero-height list.
     */
    public final void setGooglePayList() {

        ArrayList<PayCardBean> cardList = new ArrayList<>();
        PayDB payDB = new PayDB(activity);
        payDB.open();
        //只取出綁定的googlePay
        ArrayList<PayCardBean> paycardList = payDB.getCreditCardListByType("ThirdPay");

        payDB.close();

        for (int i = 0; i < paycardList.size(); i++){
            //綁定
            if("androidpay".equals(paycardList.get(i).getCardNum())) {
                cardList.add(paycardList.get(i));
            }
        }

        PayCardAdapter adapter = new PayCardAdapter(app, activity, cardList, selectedCardId);
        listViewGooglePay.setAdapter(adapter);

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listViewGooglePay);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + (0.5 * Resources.getSystem().getDisplayMetrics().density + 1);
        }
        listViewGooglePay.getLayoutParams().height = totalHeight;
    }

    /**
     * Loads the creditLock types when present, otherwise the "ThirdPay" type. A row is kept only
     * if it is not "androidpay" or "gluck-02", is enabled, and has a true flag under its card
     * number in ThirdPaySetting.
     */
    public final void setThirdPayList() {

        ArrayList<PayCardBean> cardList = new ArrayList<>();
        PayDB payDB = new PayDB(activity);
        payDB.open();

        ArrayList<PayCardBean> paycardList;
        if(creditLock != null) {
            paycardList = payDB.getCreditCardListByTypes(creditLock);
        }else {
            paycardList = payDB.getCreditCardListByType("ThirdPay");
        }

        payDB.close();


        SharedPreferences thirdPaySetting = activity.getSharedPreferences("ThirdPaySetting", Context.MODE_PRIVATE);

        for (int i = 0; i < paycardList.size(); i++){
            //綁定
            boolean isLock = thirdPaySetting.getBoolean(paycardList.get(i).getCardNum(), false);

            if(!"androidpay".equals(paycardList.get(i).getCardNum()) && paycardList.get(i).isEnabled() && !"gluck-02".equals(paycardList.get(i).getCardNum())) {

                // "gluck-tpe" is dropped whenever a Condition is selected whose code is not
                // "special_pregnant_TPE"; with no Condition it is kept.
                if(paycardList.get(i).getCardNum().equals("gluck-tpe")) {
                   if(selectedCondition != null && !selectedCondition.getCode().equals("special_pregnant_TPE"))
                       continue;
                }

                // The icashpay check below runs even when this flag keeps the row out of the list.
                if (isLock)
                cardList.add(paycardList.get(i));

                //判斷icashpay資訊是否正確
               if("icashpay".equals(paycardList.get(i).getCardNum()) && paycardList.get(i).getCardToken().length() == 0) {
                   ThirdPay.checkICashPayBindingInfo(activity,false);
               }

            }
        }

        PayCardAdapter adapter = new PayCardAdapter(app, activity, cardList, selectedCardId);
        listViewThirdPay.setAdapter(adapter);

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listViewThirdPay);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + (0.5 * Resources.getSystem().getDisplayMetrics().density + 1);
        }
        listViewThirdPay.getLayoutParams().height = totalHeight;

    }

    /**
     * Applies gates in order and returns at the first that blocks: the dispatch switch, the bank
     * allow-list, then the ezPay, pxPay and icashpay binding checks (guests are sent to login
     * first), and finally the Condition check. Only then is the card written into the activity's
     * Intent as paymethod 1.
     */
    public final void returnCreditCardPaymethod(PayCardBean selectedCreditCard) {

        //默認不在派遣中 則不檢查
        if (activity instanceof PaySelectActivity) {
            // When a dispatch is in progress and its current payMethod is not cash (payUi 0),
            // switching to pluspay, linepay, jkos or androidpay is refused with a notice.
            // Switching away from cash is allowed.
            if (((PaySelectActivity) activity).isHasDphWid()) {
                if (app.getFocusWork() != null)
                    if (app.getFocusWork().getDispatchInfo() != null)
                        if (app.getFocusWork().getDispatchInfo().getSelectedPayMethod() != null) {
                            if (app.getFocusWork().getDispatchInfo().getSelectedPayMethod().getPayUi() != 0) {
                                //如果切換paymethod中 不為現金才可以跳出提示訊息
                                switch (selectedCreditCard.getCardNum()) {
                                    case "pluspay":
                                    case "linepay":
                                    case "jkos":
                                    case "androidpay": {
                                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.pay_select_on_car_change_third_pay),
                                                -1, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }});
                                        return;
                                    }
                                }
                            }
                        }

            }
        }

        // An empty or null allow-list skips the check. On failure isBankAllowed has already shown
        // the dialog, so this only returns.
        if(bankAllowedList != null && bankAllowedList.size() > 0){
            if(!isBankAllowed(selectedCreditCard))
                return;
        }


        String icashpay = app.getString(R.string.mpay_icash_pay);
        if(icashpay.equals(selectedCreditCard.getCardNum())){
            // The row's token is replaced by the one stored in PayDB, so the icashpay binding
            // check further down judges the stored token.
            selectedCreditCard.setCardToken(ThirdPay.getICashBeanFromDB(activity).getCardToken());
        }

        //判斷綁定
        String ezPay = app.getString(R.string.mpay_ez_pay);
        // ezPay needs binding when the row has no token and an address is known. PayNewEZPay
        // answers on request 200, which rebuilds the third-party list.
        if(ezPay.equals(selectedCreditCard.getCardNum()) && selectedCreditCard.getCardToken().length() == 0 && address != null) {
            //增加未登入提示
            if (app.getMemberProfile().isGuest()) {
                UiHelper.loginLaterAct(activity, false);
                return;
            }

            Intent intent = new Intent(activity, PayNewEZPay.class);
            Bundle bundle = new Bundle();
            bundle.putString("page","paymethod");
            bundle.putSerializable("originAddr",address);
            intent.putExtras(bundle);
            startActivityForResult(intent, 200);
            return;
        }

        //判斷綁定
        String pxPay = app.getString(R.string.mpay_px_pay);
        // pxPay binding is judged by the "PxPayToken" preference rather than the row's token, and
        // opens PayNewPxPay with request 400.
        if(pxPay.equals(selectedCreditCard.getCardNum()) && bankSetting.getString("PxPayToken", "").length() == 0 && address != null) {
            //增加未登入提示
            if (app.getMemberProfile().isGuest()) {
                UiHelper.loginLaterAct(activity, false);
                return;
            }

            Intent intent = new Intent(activity, PayNewPxPay.class);
            Bundle bundle = new Bundle();
            bundle.putString("page","paymethod");
            bundle.putSerializable("originAddr",address);
            intent.putExtras(bundle);
            startActivityForResult(intent, 400);
            return;
        }


        String icashPay = app.getString(R.string.mpay_icash_pay);
        // Treats a null, empty or literal "null" token as unbound. Unlike ezPay and pxPay, it does
        // not require an address and may forward a null "originAddr".
        if(icashPay.equals(selectedCreditCard.getCardNum()) && (selectedCreditCard.getCardToken() == null || selectedCreditCard.getCardToken().length() == 0 || selectedCreditCard.getCardToken().equals("null"))) {
            //增加未登入提示
            if (app.getMemberProfile().isGuest()) {
                UiHelper.loginLaterAct(activity, false);
                return;
            }

            Intent intent = new Intent(activity, PayNewICashPay.class);
            Bundle bundle = new Bundle();
            bundle.putString("page","paymethod");
            bundle.putSerializable("originAddr",address);
            intent.putExtras(bundle);
            startActivityForResult(intent, 300);
            return;
        }

        //嘗試改變信用卡，等待有狀況下不允許
        if(selectedCondition != null){
            // Judged on the payUi of payMethodCreditCard (1), not on the tapped card. When the
            // Condition allows no payUi 1 method, the user chooses between keeping the current
            // method and changing anyway.
            if(payDisableCondition(payMethodCreditCard)){
                JDialog.showDialog(activity, app.getString(R.string.note)
                        , app.getString(R.string.pay_select_disable_condition), -1
                        , new Object[]{app.getString(R.string.pay_select_disable_condition_not_change),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, app.getString(R.string.change),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Choosing to change returns the same result as the normal path
                                // below, plus "paySwitch" true.
                                selectedPaymethodUi = 1;
                                Intent intent = activity.getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("paymethod", selectedPaymethodUi);
                                bundle.putString("card_id", selectedCreditCard.getId());
                                bundle.putSerializable("selectedCreditCard", selectedCreditCard);
                                bundle.putSerializable("selectedWelfare", null);

                                if(selectedOffset != null){
                                    bundle.putSerializable("selectedOffset", selectedOffset);
                                }

                                // The chosen card id is persisted to BankSetting before the result
                                // is returned.
                                bankSetting.edit().putString("id", selectedCreditCard.getId()).apply();
                                bundle.putBoolean("paySwitch",true);

                                if(((PaySelectActivity)activity).getModeSwitch() != null && ((PaySelectActivity)activity).getModeSwitch().length() > 0){
                                    bundle.putString("modeSwitch", ((PaySelectActivity)activity).getModeSwitch());
                                }

                                intent.putExtras(bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }});
                return;
            }
        }
        selectedPaymethodUi = 1;
        // The result reuses the activity's own launch Intent with the new extras added.
        // "selectedWelfare" is always cleared and "modeSwitch" is copied only when non-empty.
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        bundle.putInt("paymethod", selectedPaymethodUi);
        bundle.putString("card_id", selectedCreditCard.getId());
        bundle.putSerializable("selectedCreditCard", selectedCreditCard);
        bundle.putSerializable("selectedWelfare", null);
        if(selectedOffset != null){
            bundle.putSerializable("selectedOffset", selectedOffset);
        }

        bankSetting.edit().putString("id", selectedCreditCard.getId()).apply();
        if(((PaySelectActivity)activity).getModeSwitch() != null && ((PaySelectActivity)activity).getModeSwitch().length() > 0){
            bundle.putString("modeSwitch", ((PaySelectActivity)activity).getModeSwitch());
        }

        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the shared tap handler for cash and "other" rows. The row's payUi becomes the
     * "paymethod" result, no card id is sent, and selectedPaymethodUi is not updated here.
     */
    public final AdapterView.OnItemClickListener returnPaymethod() {
        return (adapterView, view, i, l) -> {
            PayMethod selectedPaymethod = (PayMethod) adapterView.getItemAtPosition(i);

            if(activity instanceof  PaySelectActivity){
                // During a dispatch, picking mpoint (payUi 5) requires a selected credit card that
                // has no lock message. Otherwise a dialog offers to add a card through
                // btnNewCreditCard.
                if(((PaySelectActivity)activity).isHasDphWid()) {
                    //乘客使用mpoint?
                    if (selectedPaymethod.getPayUi() == 5) {

                        //用戶正在派遣中

                        PayDB payDB = new PayDB(app);
                        payDB.open();
                        ArrayList<String> list = new ArrayList<>();
                        list.add("creditcard");

                        PayCardBean bean = UiHelper.getSelectedCreditCard(app, list);

                        payDB.close();

                        //判斷是否有信用卡
                        if (bean == null || (bean.getLockMsg() != null && bean.getLockMsg().length() > 0)) {
                            //無使用信用卡 或者信用卡被鎖
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.pay_select_on_car_change_mpoint_without_credit_card), -1, new Object[]{
                                    app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }, app.getString(R.string.call_car_pay_lock_msg_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    btnNewCreditCard.performClick();
                                    dialogInterface.dismiss();
                                    //點選設定
                                }
                            }});
                            return;
                        }

                    }
                }
            }

            if(selectedCondition != null){
                // Same Condition rule as for cards: the row's payUi must appear among the
                // Condition's pay methods, or the user is asked before the switch goes ahead.
                if(payDisableCondition(selectedPaymethod)){


                    JDialog.showDialog(activity, app.getString(R.string.note)
                            , app.getString(R.string.pay_select_disable_condition), -1
                            , new Object[]{app.getString(R.string.pay_select_disable_condition_not_change),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, app.getString(R.string.change),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = activity.getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("paymethod", selectedPaymethod.getPayUi());
                                    bundle.putSerializable("selectedWelfare", null);
                                    if(selectedOffset != null){
                                        bundle.putSerializable("selectedOffset", selectedOffset);
                                    }

                                    if(((PaySelectActivity)activity).getModeSwitch() != null && ((PaySelectActivity)activity).getModeSwitch().length() > 0){
                                        bundle.putString("modeSwitch", ((PaySelectActivity)activity).getModeSwitch());
                                    }

                                    intent.putExtras(bundle);
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }});
                    return;
                }
            }

            // Result without any Condition conflict; it carries the row's payUi plus the offset
            // and modeSwitch extras as in the card path.
            Intent intent = activity.getIntent();
            Bundle bundle = new Bundle();
            bundle.putInt("paymethod", selectedPaymethod.getPayUi());
            bundle.putSerializable("selectedWelfare", null);
            if(selectedOffset != null){
                bundle.putSerializable("selectedOffset", selectedOffset);
            }
            if(((PaySelectActivity)activity).getModeSwitch() != null && ((PaySelectActivity)activity).getModeSwitch().length() > 0){
                bundle.putString("modeSwitch", ((PaySelectActivity)activity).getModeSwitch());
            }
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            finish();
        };
    }

    /** 判斷bankAllowed */
    private boolean isBankAllowed(PayCardBean selectedCreditCard) {

        // Entries with a null pin list are skipped. An entry matches when its type equals the card
        // type and one pin, written as a decimal string, equals the first six characters of
        // getCardNum; pin 123456 matches a number starting "123456". String.valueOf drops leading
        // zeros, so a pin stored as 12345 can never match a six-character prefix.
        String bankName = "";

        for (PartnerSalesItem.BankAllowed bankAllowed : bankAllowedList){
            if(bankAllowed.getCardPin() == null)
                continue;
            if(bankAllowed.getType().equals(selectedCreditCard.getCardType())){
                // The last entry with a matching type supplies the bank name; if no type matches,
                // the name stays empty in the message.
                bankName = bankAllowed.getBankName();
                for (Integer cardPin : bankAllowed.getCardPin()){
                    if(String.valueOf(cardPin).equals(selectedCreditCard.getCardNum().substring(0,6))){
                        return true;
                    }
                }
            }
        }

        // On failure the notice names the bank in place of "@bankname", and confirming it finishes
        // the screen. false is returned right away without waiting for the dialog.
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.point_partner_valid_card_msg).replace("@bankname",bankName), -1
                , new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog,which) -> {
                    dialog.dismiss();
                    finish();
                }}
        );
        return false;
    }

    private void showEZPayBindingAlert(){
        // Reacts once to a scheme "mode" equal to the ezPay string: the key is removed before the
        // success dialog, so later setPayList calls do not show it again.
        if(app.getSchemeData() !=null){
            if(app.getSchemeData().getString("mode") != null){
                if(app.getString(R.string.mpay_ez_pay).equals(app.getSchemeData().getString("mode"))) {
                    app.getSchemeData().remove("mode");
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.mpay_ez_pay_binding_success), -1
                            , new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> {dialog.dismiss();}}
                    );
                }
            }
        }
    }

    public final void showPxPayBindingAlert(){
        // Same one-shot pattern as the ezPay alert, keyed on the pxPay string.
        if(app.getSchemeData() !=null){
            if(app.getSchemeData().getString("mode") != null){
                if(app.getString(R.string.mpay_px_pay).equals(app.getSchemeData().getString("mode"))) {
                    app.getSchemeData().remove("mode");
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.mpay_px_pay_binding_success), -1
                            , new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> {dialog.dismiss();}}
                    );
                }
            }
        }
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins. If nothing
     * matches, null is passed on. callBackData must be set before the view is created, because
     * this runs from onCreateView.
     */
    private void autoSelectCreditCard() {
        PayCardAdapter payCardAdapter = (PayCardAdapter)listViewCreditCard.getAdapter();
        List<PayCardBean> list = payCardAdapter.getList();
        PayCardBean selectedCreditCard = null;
        for (PayCardBean bean : list){
            if(bean.getId().equals(selectedCardId))
                selectedCreditCard = bean;
        }

        callBackData.callBackData(selectedCreditCard);
    }

    /**
     * Returns true when no pay method in the selected Condition shares the given payUi. For
     * example, a Condition allowing payUi 0 and 5 makes a credit card (payUi 1) return true, and
     * an empty Condition list also returns true. selectedCondition must be non-null.
     */
    private boolean payDisableCondition(PayMethod payMethod){
        for (int i=0 ; i< selectedCondition.getPayMethod().size();i++){
            if(selectedCondition.getPayMethod(i).getPayUi() == payMethod.getPayUi()){
                return false;
            }
        }
        //全不合
        return true;
    }


    /**
     * Receives the card picked automatically in signing mode.
     */
    public CallBackData callBackData;

    public interface CallBackData{

        void callBackData(PayCardBean cardBean);

    }

    /**
     * Must be called before onCreateView runs for signing mode to deliver its card.
     */
    public void setCallBackData(CallBackData callBackData) {
        this.callBackData = callBackData;
    }

}
