/*
 * Shows the discount-ticket picker inside payment selection: three pager pages (usable tickets,
 * not yet active, history) that only the tabs can switch. The arguments decide whether the
 * discount option is offered and already chosen, built either from a PayMethod list or from
 * MPayMethodItem entries. Those flags must be settled before the pages are created, because each
 * page reads them at creation. When a usable ticket is picked, the callback runs credit-card,
 * offset and pay-condition checks against the hosting activity, sometimes through dialogs. It ends
 * by returning the chosen payment UI code and ticket id as the activity's result.
 */
package com.obtetec.gettaxi.pay.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.discount.DiscountRecordFragment;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class PaySelectDiscountFragment extends BaseFragment {

    public View root;
    public LinearLayout layoutDiscountContent;

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public View viewTabTopLine, viewTabBottomLine;

    // 我的折扣(DiscountPay, mPoint 共用)
    public int selectedPaymethodUi;
    public boolean isSelectedDiscount, isLockDiscount =  false;            // 被鎖定時之後 list 不可取代此 view 不可點
    /**
     * Ticket id from the caller, read with an empty-string default and handed to every page so the
     * current choice can be shown.
     */
    public String selectedTicketId;
    /**
     * Pay conditions of the order; null when the argument is absent, which skips every condition
     * check in the ticket callback.
     */
    public Condition selectedCondition;
    public DiscountRecordFragment discountRecordFragment;
    /**
     * Entries with UI code 7 built by getPayList or get178List; the ticket callback always uses
     * the first element.
     */
    public ArrayList<PayMethod> payList;

    /**
     * Packs everything into the arguments bundle; setDiscountPayUI uses paymethod when it is
     * non-null and falls back to mpaymethod only otherwise.
     */
    public static PaySelectDiscountFragment newInstance(ArrayList<PayMethod> paymethod, ArrayList<MPayMethodItem> mPayMethodItems
            , int paymethodUi, boolean isLockDiscount, String ticketId, Condition condition) {
        PaySelectDiscountFragment fragment = new PaySelectDiscountFragment();
        Bundle args = new Bundle();
        args.putSerializable("paymethod", paymethod);
        args.putSerializable("mpaymethod", mPayMethodItems);
        args.putInt("selectedPaymethodUi", paymethodUi);
        args.putBoolean("isLockDiscount", isLockDiscount);
        args.putString("selectedTicketId", ticketId);
        args.putSerializable("selectedCondition", condition);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pay_select_discount, container, false);

        // findView must come first, because the list helpers called from init change the
        // visibility of these views.
        findView();
        setListener();
        init();

        return root;
    }

    private void findView(){
        layoutDiscountContent = root.findViewById(R.id.layout_discount_content);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
        viewTabTopLine = root.findViewById(R.id.view_tab_top_line);
        viewTabBottomLine = root.findViewById(R.id.view_tab_bottom_line);
    }

    private void setListener(){}

    private void init(){
        Bundle bundle = getArguments();
        // Defaults to -1, which never equals the UI code 7 of discount entries, so
        // isSelectedDiscount then stays false.
        selectedPaymethodUi = bundle.getInt("selectedPaymethodUi", -1);

        selectedTicketId = bundle.getString("selectedTicketId", "");
        if (bundle.containsKey("selectedCondition")){
            selectedCondition = (Condition) bundle.getSerializable("selectedCondition");
        }

        // Runs before initTab so isLockDiscount and isSelectedDiscount are settled when the pages
        // read them.
        setDiscountPayUI();
        // Always true here, so the usable-ticket tab is selected first.
        initTab(true);
    }

    public final void setDiscountPayUI(){
        Bundle bundle = getArguments();
        // Read here and not in init, because getPayList and get178List consult the flag while
        // building the list.
        isLockDiscount = bundle.containsKey("isLockDiscount") ? bundle.getBoolean("isLockDiscount", false) : false;
        if (bundle.containsKey("paymethod") && bundle.getSerializable("paymethod") != null) {
            ArrayList<PayMethod> paymethodList = (ArrayList<PayMethod>) bundle.getSerializable("paymethod");
            getPayList(paymethodList);

        } else if (bundle.containsKey("mpaymethod") && bundle.getSerializable("mpaymethod") != null) {
            ArrayList<MPayMethodItem> mPayMethodItems = (ArrayList<MPayMethodItem>) bundle.getSerializable("mpaymethod");
            get178List(mPayMethodItems);
        } else {
            finish();
        }
    }

    public final void getPayList(ArrayList<PayMethod> payMethodList){
        if (payMethodList != null && payMethodList.size() > 0) {
            payList = new ArrayList<>();
            for (PayMethod payMethod : payMethodList) {
                // Only UI code 7 entries are kept, so setPayAdapter marks the discount selected
                // exactly when selectedPaymethodUi is also 7.
                if (payMethod.getPayUi() == 7) {
                    payList.add(payMethod);
                }else {
                    continue;
                }
            }

            if (payList.size() > 0 && !isLockDiscount) {
                setPayAdapter(payList);
            }else {
                // No discount entry, or the caller locked the discount: the tab strip and its
                // divider lines are hidden and the lock is forced on, so the usable-ticket page is
                // created locked.
                tabLayout.setVisibility(View.GONE);
                viewTabTopLine.setVisibility(View.GONE);
                viewTabBottomLine.setVisibility(View.GONE);
                isLockDiscount = true;
            }
        }
    }

    public final void get178List(ArrayList<MPayMethodItem> mPayMethodItems){
        if (mPayMethodItems != null && mPayMethodItems.size() > 0) {
            payList = new ArrayList<>();
            for (int i = 0; i < mPayMethodItems.size(); i++) {
                // An entry qualifies when its type is 3 and its code is "discount"; it becomes a
                // PayMethod with its list index as first argument and 7 as third. While
                // isLockDiscount is set no entry is taken, so a locked call always ends in the
                // hidden branch.
                if (mPayMethodItems.get(i).getmType() == 3 && mPayMethodItems.get(i).getmCode().equals("discount") && !isLockDiscount){
                    PayMethod payMethod = new PayMethod(i, mPayMethodItems.get(i).getmTitle(), 7, false);
                    payList.add(payMethod);
                }
            }

            if (payList.size() > 0 && !isLockDiscount) {
                setPayAdapter(payList);
            }else {
                // Unlike getPayList, this hides the whole discount area and leaves isLockDiscount
                // as the caller passed it.
                layoutDiscountContent.setVisibility(View.GONE);
            }
        }
    }

    private void setPayAdapter(ArrayList<PayMethod> payMethodList){
        if (payMethodList != null && payMethodList.size() > 0) {
            // Only the first entry is compared. For example, selectedPaymethodUi 7 against an
            // entry of code 7 sets isSelectedDiscount, while -1 leaves it false. Nothing here sets
            // it back to false.
            PayMethod pay = payMethodList.get(0);
            if (pay.getPayUi() == selectedPaymethodUi){
                isSelectedDiscount = true;
            }
        }
    }

    public final void initTab(boolean isDiscount) {
        // The pager follows the tab strip only through this listener.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Swiping is disabled, so the tabs are the only way to change page.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        //將discountRecordFragment參考起來，可與activity中的payList互動
                        discountRecordFragment = DiscountRecordFragment.newInstance(DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT
                                , true, selectedTicketId, isLockDiscount, isSelectedDiscount, "");
                        // Only the usable-ticket page gets this callback and the caller's lock
                        // flag; pages 1 and 2 are always created unlocked. The parameter
                        // selectedTicketId shadows the field, so every result below carries the
                        // ticket just picked.
                        discountRecordFragment.setCallBackData(new DiscountRecordFragment.CallBackData() {
                            @Override
                            public void callBackData(String selectedTicketId) {

                                // 確認口袋帳戶資料
                                if (activity instanceof PaySelectActivity && ((PaySelectActivity) activity).isHasDphWid()){

                                    // When the host reports isHasDphWid, a usable credit card is
                                    // required. The selected card, filtered to "creditcard", is
                                    // looked up between opening and closing the pay database.
                                    PayDB db = new PayDB(app);
                                    db.open();
                                    ArrayList<String> filter = new ArrayList<>();
                                    filter.add("creditcard");
                                    PayCardBean card = UiHelper.getSelectedCreditCard(app, filter);
                                    db.close();

                                    // No card, or a card with a non-empty lock message, blocks the
                                    // choice. The dialog offers dismissal or opening
                                    // PayNewCreditCard, and no result is set either way.
                                    if (card == null || (card.getLockMsg() != null && card.getLockMsg().length() > 0)){

                                        JDialog.showDialog(activity
                                                , app.getString(R.string.note)
                                                , app.getString(R.string.pay_select_on_car_change_dpoint_without_credit_card)
                                                , -1
                                                , new Object[]{app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay)
                                                        , new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                        , app.getString(R.string.call_car_pay_lock_msg_setting)
                                                        , new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent(activity, PayNewCreditCard.class);
                                                                startActivity(intent);
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                });

                                        return;
                                    }
                                }

                                // 檢查使用折扣後是否會卡 Offset
                                if (((PaySelectActivity) activity).getSelectedOffset() != null){

                                    // A selected offset cannot be combined with the discount. The
                                    // first button switches to the discount anyway; the second
                                    // closes the picker without setting a result.
                                    JDialog.showDialog(activity, app.getString(R.string.note), app.getDispatchSettings().getOffsetNotSupportPay(), -1
                                            , new Object[]{app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay)
                                                    , new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            PayMethod selectPayMethod = payList.get(0);
                                                            Intent intent = activity.getIntent();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("paymethod", selectPayMethod.getPayUi());
                                                            bundle.putString("selectedTicketId", selectedTicketId);
                                                            // Welfare and offset are put as null so the host
                                                            // drops any earlier choice. paySwitch is added only
                                                            // when a condition exists, and it is true when the
                                                            // discount is not among the condition's methods.
                                                            bundle.putSerializable("selectedWelfare", null);

                                                            // clear welfare & offset
                                                            bundle.putSerializable("selectedOffset", null);
                                                            if(selectedCondition != null){
                                                                bundle.putBoolean("paySwitch", payDisableCondition(selectPayMethod));
                                                            }

                                                            // modeSwitch is passed back only when the host holds
                                                            // a non-empty value.
                                                            if (((PaySelectActivity) activity).getModeSwitch() != null){
                                                                if (((PaySelectActivity) activity).getModeSwitch().length() > 0){
                                                                    bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
                                                                }
                                                            }

                                                            intent.putExtras(bundle);
                                                            activity.setResult(Activity.RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    }
                                                    , app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay)
                                                    , new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            finish();
                                                            dialog.dismiss();
                                                        }
                                                    }
                                            });

                                    return;
                                }


                                PayMethod selectPayMethod = payList.get(0);
                                // With a condition present, and the host not reporting its
                                // pay-group alert, a discount outside the allowed methods asks the
                                // user to confirm. Unlike the offset path, this result carries
                                // neither the offset key nor paySwitch.
                                if (selectedCondition != null  &&!(((PaySelectActivity) activity).isShowPayGroupAlert()) && payDisableCondition(selectPayMethod)){

                                    JDialog.showDialog(activity,  app.getString(R.string.note)
                                            , app.getString(R.string.pay_select_disable_condition), -1
                                            , new Object[]{app.getString(R.string.pay_select_disable_condition_not_change)
                                                    , new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                    , app.getString(R.string.change)
                                                    , new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Intent intent = activity.getIntent();

                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("paymethod", selectPayMethod.getPayUi());
                                                            bundle.putString("selectedTicketId", selectedTicketId);
                                                            bundle.putSerializable("selectedWelfare", null);

                                                            if (((PaySelectActivity) activity).getModeSwitch() != null){
                                                                if (((PaySelectActivity) activity).getModeSwitch().length() > 0){
                                                                    bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
                                                                }
                                                            }
                                                            intent.putExtras(bundle);
                                                            activity.setResult(Activity.RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    }});

                                    return;
                                }

                                // All checks passed: the result goes straight back with the UI
                                // code of payList's first entry and the picked ticket.
                                Intent intent = activity.getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("paymethod", selectPayMethod.getPayUi());
                                bundle.putString("selectedTicketId", selectedTicketId);
                                bundle.putSerializable("selectedWelfare", null);

                                if (((PaySelectActivity) activity).getModeSwitch() != null){
                                    if (((PaySelectActivity) activity).getModeSwitch().length() > 0){
                                        bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
                                    }
                                }

                                intent.putExtras(bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                finish();

                            }
                        });
                        // Kept in discountRecordFragment, which is overwritten each time the pager
                        // creates page 0.
                        return discountRecordFragment;
                    case 1:
                        return DiscountRecordFragment.newInstance(DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_NO_ACTIVE, true, selectedTicketId, false, isSelectedDiscount, "");
                    case 2:
                        return DiscountRecordFragment.newInstance(DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD, true, selectedTicketId, false, isSelectedDiscount, "");
                    default:
                        // Not reached while getItemCount returns 3.
                        return null;
                }
            }

            @Override
            public int getItemCount() {
                return 3; // Number of tabs
            }

        });

        // 設定初始顯示的 Tab
        tabLayout.getTabAt(isDiscount ? 0 : 1).select();
    }

    /**
     * @param paymethod 目前訂單的付款方式
     * 回傳是否不在可以使用的付款方式內
     * */
    public final boolean payDisableCondition(PayMethod paymethod){
        // Starts as true and turns false at the first condition method whose UI code matches. For
        // example, condition codes 1 and 7 against a discount of 7 return false, codes 1 and 3
        // return true, and an empty list returns true. selectedCondition must be non-null, and
        // every caller checks this first.
        boolean cannotPay = true;
        for (int i = 0; i < selectedCondition.getPayMethod().size(); i++) {
            if (selectedCondition.getPayMethod(i).getPayUi() == paymethod.getPayUi()) {
                cannotPay = false;
                break;
            }
        }
        return cannotPay;
    }
}
