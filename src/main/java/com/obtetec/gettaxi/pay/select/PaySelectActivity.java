/*
 * Shows a payment-category picker: a row of tabs drives a non-swipeable pager with one fragment
 * per category (person, welfare, offset, discount, company, reimburse). init reads the caller's
 * Intent extras into public fields, builds payCategoryList, then the tabs, then the pager adapter,
 * and finally preselects a tab, in that order. Each later tab tap goes through onTabSelected,
 * which checks the app's pay-group settings against the selected Condition and may show a dialog
 * that either reverts to oldTab or accepts the new tab. Choosing the reimburse tab fetches a
 * signing list and may fall back to a payment-redirection fetch and an alert. Results go back to
 * the caller through setResult on the launching Intent.
 */
package com.obtetec.gettaxi.pay.select;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.PaySelectSigningFragment;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tab listener is what moves the pager, because paging by swipe is disabled; the page-change
 * callbacks below are left empty.
 */
public class PaySelectActivity extends MtaxiActivity
        implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    public NonSwipeableViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab that the pay-group dialogs reselect when the user keeps the current choice; initTab
     * clears it, and setCurrentTab and setTabSelected fill it.
     */
    public TabLayout.Tab oldTab;
    public MtaxiButton btnBack, btnOnlySigning;
    public TextView textOnlySigning;
    /**
     * Count of categories that initTab skipped in voucher-only mode; it is subtracted from
     * selectedPayTabPosition there and added back by the only-signing button.
     */
    public int removeCount;
    /**
     * isOnlyVoucher comes from the "isLockUnSelectedTab" extra and limits the tabs to voucher and
     * reimburse; isLockReimburse is passed straight to the reimburse fragment.
     */
    public boolean isOnlyVoucher, isLockReimburse;

    /**
     * Starts as the caller's index into the full six-entry payCategoryList (default -1) and is
     * shifted by removeCount to index the visible tabs, e.g. a raw 5 (reimburse) with 4 tabs
     * removed becomes 1.
     */
    public int selectedPayTabPosition;

    /**
     * Defaults to "normal" in init; the value "signing" makes the back button hand the chosen
     * credit card back to the caller.
     */
    public String mode;

    public ArrayList<PayMethod> payMethodList;
    public ArrayList<MPayMethodItem> mPayMethodList;
    public int selectedPaymethodUi;
    public PayCardBean selectedCreditCard;

    public String selectedCardId;
    /**
     * These values match the indices of the categories in initPayCategoryList: person 0, discount
     * 3, company 4, reimburse 5.
     */
    public static int PAY_SELECT_PERSON = 0, PAY_SELECT_REIMBURSE = 5, PAY_SELECT_DISCOUNT = 3, PAY_SELECT_COMPANY = 4;

    /**
     * Display names in the fixed order set by initPayCategoryList; the alert texts index it by tab
     * position, by tab tag and by the fixed indices 1 and 2.
     */
    public ArrayList<String> payCategoryList;

    public Condition selectedCondition;
    /**
     * Compared with a pay group's dflag list in onTabSelected; an empty value skips that check.
     */
    public String selectedDflag = "";
    public boolean isLockDiscount, isLockOther, isLockThirdPay, isLockGooglePay, isLockSigning, isLockOffset, isDestLock, isOriginLock, isPreFare, isBooking, isDispatchCallCar;
    public PaySigningBean paySigningBean;
    public String selectedTicketId;

    public Welfare selectedWelfare;
    public Offset selectedOffset;
    public boolean isLockWelfare;
    public Address originAddr;
    public ArrayList<Address> point;

    /**
     * False while tabs are being built and preselected, so onTabSelected skips every pay-group
     * check during setup; setCurrentTab sets it true at its end.
     */
    public boolean isSetCurrentTab = false;
    /**
     * True when the latest tab tap raised a pay-group dialog, whatever the user answers; read
     * through isShowPayGroupAlert().
     */
    public boolean isShowPayGroupAlert;
    public PaySelectSigningFragment paySelectSigningFragment;
    public PpeNegoMsgBean negoMsgBean;
    /**
     * Set to "discount" by the only-signing button and returned as the "modeSwitch" extra on back
     * and when the offset is cleared.
     */
    public String modeSwitch;
    public boolean toSigningTab, hasDphWid;
    /**
     * Flag kept only for the getter and setter named after the reimburse card.
     */
    public boolean refreshPersonCreditCard;
    private static final ExecutorService REQUEST_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // findView must run before setListener and init, since both dereference the views it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_select);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        textOnlySigning = (TextView) findViewById(R.id.text_only_signing);
        btnOnlySigning = (MtaxiButton) findViewById(R.id.btn_only_signing);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The badge shows only when the "referLevel" entry in the "Recommend" preferences equals
        // "vvip"; a missing entry reads as "" and hides it.
        boolean vvipCert = "vvip".equals(app.getSharedPreferences("Recommend", MODE_PRIVATE).getString("referLevel", ""));
        View certView = findViewById(R.id.img_vvip_cert);
        // findViewById returns null when the layout has no such id, hence the check.
        if (certView != null) certView.setVisibility(vvipCert ? View.VISIBLE : View.GONE);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switched mode travels back with RESULT_CANCELED on the same Intent that
                // launched this screen.
                if (modeSwitch != null && modeSwitch.length() > 0) {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("modeSwitch", modeSwitch);
                    intent.putExtras(bundle);
                    setResult(RESULT_CANCELED, intent);
                }
                // mode is never null here because init defaults it to "normal";
                // autoSelectCreditCard then calls setResult again with RESULT_OK, and the later
                // call is the result the caller gets.
                if (mode.equals("signing") && selectedCreditCard != null) // 如果是簽單or信用卡先選券，回首頁時如果有選擇信用卡 自動帶入首頁
                    autoSelectCreditCard();
                finish();
            }
        });

        // Leaves voucher-only mode and rebuilds the full set of six tabs and pages.
        btnOnlySigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeSwitch = "discount";
                isOnlyVoucher = false;
                // Old tabs are dropped first, so initTab does not append a second set.
                tabLayout.removeAllTabs();
                // Restores the raw index before initTab runs; example: raw 4 was shown as 0 with
                // removeCount 4, so it goes back to 4, and initTab now subtracts 0.
                selectedPayTabPosition += removeCount;//最後可選擇的Tab
                initTab();
                // A new adapter replaces the old one, so the pager's count goes from 2 to six
                // pages.
                initViewPager(payMethodList, mPayMethodList);
                // initTab has just cleared isSetCurrentTab, so this voucher selection skips the
                // pay-group checks; setCurrentTab then selects the restored index.
                setTabSigning();
                setCurrentTab();
                textOnlySigning.setVisibility(isOnlyVoucher ? View.VISIBLE : View.GONE);
                btnOnlySigning.setVisibility(isOnlyVoucher ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Copies every Intent extra into fields before any tab or fragment is built, because initTab,
     * the adapter and setCurrentTab read the fields and not the Intent.
     */
    private void init() {
        Intent intent = getIntent();
        payMethodList = (ArrayList<PayMethod>) intent.getSerializableExtra("paymethod");
        mPayMethodList = (ArrayList<MPayMethodItem>) intent.getSerializableExtra("mpaymethod");
        // -1 means no payment method was passed; the value goes to several fragments and back out
        // in the offset callback.
        selectedPaymethodUi = intent.getIntExtra("payUi", -1);
        selectedCardId = intent.getStringExtra("selected_card_id");
        selectedCondition = intent.hasExtra("selectedCondition") ? (Condition) intent.getSerializableExtra("selectedCondition") : null;
        selectedDflag = intent.hasExtra("selectedDflag") ? intent.getStringExtra("selectedDflag") : "";
        selectedPayTabPosition = intent.getIntExtra("selectedPayTabPosition", -1);
        isOnlyVoucher = intent.getBooleanExtra("isLockUnSelectedTab", false);
        mode = intent.hasExtra("mode") ? intent.getStringExtra("mode") : "normal";
        originAddr = intent.hasExtra("originAddr") ? (Address) intent.getSerializableExtra("originAddr") : null;
        point = intent.hasExtra("point") ? (ArrayList<Address>) intent.getSerializableExtra("point") : null;
        isLockThirdPay = intent.getBooleanExtra("isLockThirdPay", false);
        // Welfare and offset are locked unless the caller sends false, while the other locks
        // default to unlocked.
        isLockWelfare = intent.getBooleanExtra("isLockWelfare", true);
        isLockOffset = intent.getBooleanExtra("isLockOffset", true);
        isLockOther = intent.getBooleanExtra("isLockOther", false);
        isLockGooglePay = intent.getBooleanExtra("isLockGooglePay", false);
        isLockSigning = intent.getBooleanExtra("isLockSigning", false);
        isOriginLock = intent.hasExtra("isOriginLock") ? intent.getBooleanExtra("isOriginLock", false) : false;
        isDestLock = intent.hasExtra("isDestLock")? intent.getBooleanExtra("isDestLock", false) : false;
        isPreFare = intent.getBooleanExtra("isPreFare", false);
        isBooking = intent.getBooleanExtra("isBooking", false);
        paySigningBean = intent.hasExtra("signing") ? (PaySigningBean) intent.getSerializableExtra("signing") : null;
        negoMsgBean = intent.hasExtra("nego") ? (PpeNegoMsgBean) intent.getSerializableExtra("nego") : null;
        selectedTicketId = intent.getStringExtra("selectedTicketId");
        selectedWelfare = (Welfare) intent.getSerializableExtra("selectedWelfare");
        selectedOffset = (Offset) intent.getSerializableExtra("selectedOffset");
        isDispatchCallCar = intent.getBooleanExtra("isDispatchCallCar", false);
        toSigningTab = intent.hasExtra("toSigningTab") ? intent.getBooleanExtra("toSigningTab", false) : false;
        hasDphWid =  intent.hasExtra("hasDphWid") ? intent.getBooleanExtra("hasDphWid", false) : false;
        // Order matters: initTab iterates payCategoryList, the adapter's getItem reads the tab
        // tags, and setCurrentTab needs both tabs and pages.
        initPayCategoryList();
        initTab();
        initViewPager(payMethodList, mPayMethodList);
        setCurrentTab();

        //企業簽單直接開啟企業簽單付款方式頁面
        if (toSigningTab){
            // Runs after setCurrentTab has set isSetCurrentTab, so this voucher selection does go
            // through the pay-group checks in onTabSelected.
            setTabSigning();
        }
        //單一選項tab
        btnOnlySigning.setTextColor(getString(R.string.appTypeNew).equals("173") ? getResources().getColor(R.color.green) : getResources().getColor(R.color.Light_Red));
        textOnlySigning.setTextColor(getString(R.string.appTypeNew).equals("173") ? getResources().getColor(R.color.green) : getResources().getColor(R.color.Light_Red));
        textOnlySigning.setVisibility(isOnlyVoucher ? View.VISIBLE : View.GONE);
        btnOnlySigning.setVisibility(isOnlyVoucher ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Restores the plain style and black icon of the tab that lost focus.
        setTabUnSelected(tab);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            viewPager.setCurrentItem(tab.getPosition());
            isShowPayGroupAlert = false;

            // Branch 1: the previous tab's pay group lists the tapped tab's tag in its exclude
            // list; every branch needs isSetCurrentTab and a selectedCondition.
            if (isSetCurrentTab && selectedCondition != null && app.getPaySettings().getPayGroupHashMap() != null
                    && oldTab != null && oldTab.getTag() != null
                    && app.getPaySettings().getPayGroupHashMap().containsKey(oldTab.getTag())
                    && app.getPaySettings().getPayGroupHashMap().get(oldTab.getTag()).getExclude() != null
                    && app.getPaySettings().getPayGroupHashMap().get(oldTab.getTag()).getExclude().contains(tab.getTag())) {

                isShowPayGroupAlert = true;

                // The previous category's name is taken from oldTab.
                String alertMsg = app.getString(R.string.call_car_pay_group_exclude).replace("@pay_group", getCategoryName(tab)).replace("@old_pay_group", getCategoryName(oldTab));

                // The first button keeps the old choice by reselecting oldTab, which runs this
                // method again for that tab; the second accepts the tapped tab.
                JDialog.showDialog(this, app.getString(R.string.note), alertMsg, -1, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oldTab.select();
                        setTabSelected(oldTab);
                        dialog.dismiss();
                    }
                }, app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTabSelected(tab);
                        // Category "4" is what the signing-list request receives for the reimburse
                        // tab.
                        if (tab.getTag().toString().equals("reimburse"))
                            getSigningListV3("4");

                        dialog.dismiss();
                    }
                });
            } else if (isSetCurrentTab && selectedCondition != null && selectedOffset != null
                    && app.getPaySettings().getPayGroupHashMap() != null
                    && app.getPaySettings().getPayGroupHashMap().containsKey("pregnant")
                    && app.getPaySettings().getPayGroupHashMap().get("pregnant").getExclude() != null
                    && app.getPaySettings().getPayGroupHashMap().get("pregnant").getExclude().contains(tab.getTag())) {

                isShowPayGroupAlert = true;

                // Index 2 is the offset category name in payCategoryList.
                String alertMsg = app.getString(R.string.call_car_pay_group_exclude).replace("@pay_group", getCategoryName(tab)).replace("@old_pay_group", payCategoryList.get(2));

                JDialog.showDialog(this, app.getString(R.string.note), alertMsg, -1, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oldTab.select();
                        setTabSelected(oldTab);
                        dialog.dismiss();
                    }
                }, app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTabSelected(tab);
                        // Accepting drops both the chosen offset and the chosen welfare.
                        selectedOffset = null;
                        selectedWelfare = null;
                        if (tab.getTag().toString().equals("reimburse"))
                            getSigningListV3("4");

                        dialog.dismiss();
                    }
                });
            } else if (isSetCurrentTab && selectedCondition != null && selectedCondition.getPayGroup() != null && selectedCondition.getPayGroup().size() > 0) {

                boolean isExist = false;
                for (String item : selectedCondition.getPayGroup()) {
                    if (item.equals(tab.getTag())) {
                        isExist = true;
                        break;
                    }
                }

                if (isExist) {
                    setTabSelected(tab);
                    if (tab.getTag().toString().equals("reimburse"))
                        getSigningListV3("4");
                } else {
                    isShowPayGroupAlert = true;

                    String alertMsg = app.getString(R.string.call_car_pay_not_pay_group).replace("@pay_group", getCategoryName(tab));

                    JDialog.showDialog(this, app.getString(R.string.note), alertMsg, -1, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oldTab.select();
                            setTabSelected(oldTab);
                            dialog.dismiss();
                        }
                    }, app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTabSelected(tab);
                            if (tab.getTag().toString().equals("reimburse"))
                                getSigningListV3("4");

                            dialog.dismiss();
                        }
                    });
                }

            } else if (isSetCurrentTab && selectedCondition != null
                    && app.getPaySettings().getPayGroupHashMap() != null
                    && app.getPaySettings().getPayGroupHashMap().containsKey(tab.getTag())
                    && app.getPaySettings().getPayGroupHashMap().get(tab.getTag()).getDflag() != null
                    && selectedDflag.length() > 0 && !app.getPaySettings().getPayGroupHashMap().get(tab.getTag()).getDflag().contains(selectedDflag)) {

                isShowPayGroupAlert = true;

                String alertMsg = app.getString(R.string.call_car_pay_not_pay_group).replace("@pay_group", getCategoryName(tab));

                JDialog.showDialog(this, app.getString(R.string.note), alertMsg, -1, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oldTab.select();
                        setTabSelected(oldTab);
                        dialog.dismiss();
                    }
                }, app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTabSelected(tab);
                        if (tab.getTag().toString().equals("reimburse"))
                            getSigningListV3("4");

                        dialog.dismiss();
                    }
                });
            } else if (isSetCurrentTab && selectedCondition != null && selectedWelfare != null
                    && app.getPaySettings().getPayGroupHashMap() != null
                    && app.getPaySettings().getPayGroupHashMap().containsKey("welfare")
                    && app.getPaySettings().getPayGroupHashMap().get("welfare").getExclude() != null
                    && app.getPaySettings().getPayGroupHashMap().get("welfare").getExclude().contains(tab.getTag())) {

                isShowPayGroupAlert = true;

                // Index 1 is the welfare category name.
                String alertMsg = app.getString(R.string.call_car_pay_group_exclude).replace("@pay_group", getCategoryName(tab)).replace("@old_pay_group", payCategoryList.get(1));

                JDialog.showDialog(this, app.getString(R.string.note), alertMsg, -1, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oldTab.select();
                        setTabSelected(oldTab);
                        dialog.dismiss();
                    }
                }, app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTabSelected(tab);
                        selectedOffset = null;
                        selectedWelfare = null;
                        if (tab.getTag().toString().equals("reimburse"))
                            getSigningListV3("4");
                        dialog.dismiss();
                    }
                });
            } else {
                setTabSelected(tab);
                if (tab.getTag().toString().equals("reimburse"))
                    getSigningListV3("4");
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Builds one tab per category and gives it a tag key (personal, welfare, pregnant, discount,
     * voucher, reimburse) that the adapter, the pay-group map lookups and the styling methods all
     * match against.
     */
    private void initTab() {
        // Registers this activity once per build; the reset flags keep selection events from
        // running checks until setCurrentTab finishes.
        tabLayout.addOnTabSelectedListener(this);
        isSetCurrentTab = false;
        removeCount = 0;
        oldTab = null;
        for (String tabCategory : payCategoryList) {

            TabLayout.Tab tab;
            // Each tab's custom view is an inflated MtaxiButton whose top drawable is the black
            // icon; setTabSelected swaps it to white.
            MtaxiButton tabText = (MtaxiButton) LayoutInflater.from(this).inflate(R.layout.tab_pay_select, null);
            String tabTag = "";
            if (tabCategory.equals(app.getString(R.string.pay_select_category_person))) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_black, 0, 0);
                tabTag = "personal";
            } else if (tabCategory.equals(app.getString(R.string.pay_select_category_welfare))) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_black, 0, 0);
                tabTag = "welfare";
            } else if (tabCategory.equals(app.getString(R.string.pay_select_category_offset))) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_black, 0, 0);
                tabTag = "pregnant";
            } else if (tabCategory.equals(app.getString(R.string.pay_select_category_discount))) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_black, 0, 0);
                tabTag = "discount";
            } else if (tabCategory.equals(app.getString(R.string.pay_select_category_company))) {
                tabTag = "voucher";
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_black, 0, 0);
            } else if (tabCategory.equals(app.getString(R.string.pay_select_category_reimburse))) {
                tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_black, 0, 0);
                tabTag = "reimburse";
            }
            //字數超過二個字時斷行
            if (tabCategory.length() > 2) {
                tabCategory = tabCategory.substring(0, 2) + "\n" + tabCategory.substring(2, tabCategory.length());
            }

            tabText.setText(tabCategory);
            //新建tab
             tab = tabLayout.newTab().setCustomView(tabText).setTag(tabTag);
            if (tab != null) {
                //根據是否只出現voucher的tab來加入付款方式
                if (isOnlyVoucher) {
                    if (tabTag.equals("voucher") || tabTag.equals("reimburse")) {//如果是voucher或reimburse，就加入
                        tabLayout.addTab(tab);
                    } else {//如果不是就計算共刪掉幾個tab
                        // With six distinct names, voucher-only mode always skips 4 tabs.
                        removeCount += 1;
                    }
                } else {
                    tabLayout.addTab(tab);
                }
            }
        }

        //扣掉被拿掉的tab數
        if (this.selectedPayTabPosition - removeCount >= 0) {
            this.selectedPayTabPosition -= removeCount;//最後可選擇的Tab
        }
    }

    /**
     * The parameters are passed on to the fragments; the adapter reads every other value from the
     * fields at the moment a page is created.
     */
    public final void initViewPager(final ArrayList<PayMethod> payMethodList, final ArrayList<MPayMethodItem> mPayMethod) {
        // 註冊監聽器
        viewPager.addOnPageChangeListener(this);
        // A limit of size minus one keeps all pages alive, so fragments are not rebuilt when the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(payCategoryList.size() - 1);
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public BaseFragment getItem(int i) {
                // Pages are picked by the tag of the tab at the same index, so tabs and pages must
                // be in the same order and the tabs must exist first.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab.getTag().equals("welfare")) {
                    return PaySelectWelfareFragment.newInstance(originAddr, selectedWelfare, isLockWelfare, isDispatchCallCar,selectedCondition);
                } else if (tab.getTag().equals("pregnant")) {
                    PaySelectOffsetFragment fragment = PaySelectOffsetFragment.newInstance(selectedPaymethodUi, originAddr, selectedOffset, selectedWelfare, isLockOffset, isDispatchCallCar,selectedCondition);
                    fragment.setCallBackData(new PaySelectOffsetFragment.CallBackData() {
                        @Override
                        public void callBackData(@Nullable Offset offset) {
                            selectedOffset = offset;
                            if (offset == null) {
                                //回傳上頁
                                Intent intent = getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("paymethod", selectedPaymethodUi);
                                bundle.putSerializable("selectedWelfare", null);
                                bundle.putSerializable("selectedOffset", null);
                                if (modeSwitch != null && modeSwitch.length() > 0)
                                    bundle.putString("modeSwitch", modeSwitch);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                    return fragment;

                } else if (tab.getTag().equals("discount")) {
                    return PaySelectDiscountFragment.newInstance(payMethodList, mPayMethod, selectedPaymethodUi, isLockDiscount, selectedTicketId,
                            selectedCondition);
                } else if (tab.getTag().equals("voucher")) {
                    // The fragment is kept in a field so setSigningBtnComplete can reach it later.
                    paySelectSigningFragment = PaySelectSigningFragment.Companion.newInstance(point, payMethodList, mPayMethod, selectedPaymethodUi, isLockSigning, toSigningTab
                            , paySigningBean, negoMsgBean, isPreFare, isBooking, isOriginLock, isDestLock, isDispatchCallCar,selectedCondition);
                    return paySelectSigningFragment;
                } else if (tab.getTag().equals("reimburse")) {
                    return PaySelectReimburseFragment.newInstance(payMethodList, mPayMethod, selectedPaymethodUi, isLockReimburse,selectedCondition);
                } else {
                    // Used for "personal" and for any unmatched tag; its callback records the card
                    // that the back button may return.
                    PaySelectPersonFragment Fragment = PaySelectPersonFragment.newInstance(payMethodList, mPayMethod, selectedPaymethodUi,
                            selectedCardId, mode, originAddr, isLockOther, isLockThirdPay, isLockGooglePay, selectedCondition);
                    Fragment.setCallBackData(new PaySelectPersonFragment.CallBackData() {
                        @Override
                        public void callBackData(PayCardBean cardBean) {
                            selectedCreditCard = cardBean;
                        }

                    });
                    return Fragment;
                }
            }

            @Override
            public int getCount() {
                // 2 matches the voucher and reimburse tabs that initTab adds in voucher-only mode.
                if (isOnlyVoucher) {
                    return 2;
                }
                return payCategoryList.size();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Preselects the starting tab and, in voucher-only mode, dims and blocks the tabs outside the
     * voucher/reimburse pair.
     */
    public final void setCurrentTab() {
        // Example: with 2 tabs, indices up to 1 pass this test.
        if (this.selectedPayTabPosition < tabLayout.getTabCount()) {//所選的元件位置不要超出畫面中所有元件的個數

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // A chosen welfare makes the welfare tab selected no matter which index was
                // passed.
                if (selectedWelfare != null && tab.getTag() != null && tab.getTag().equals("welfare")) {
                    tab.select();
                    setTabSelected(tab);
                    if (oldTab == null){
                        oldTab = tab;
                    }
                } else {

                    if (i == selectedPayTabPosition) {
                        // For index 2 the checks are turned on before select, so onTabSelected
                        // runs them with oldTab being this same tab.
                        if (selectedPayTabPosition == 2) {
                            isSetCurrentTab = true;
                            oldTab = tab;
                        }

                        // The first added tab is already selected, and select() on it only
                        // triggers onTabReselected, which does nothing; hence the direct
                        // setTabSelected call.
                        tab.select();
                        setTabSelected(tab);
                        viewPager.setCurrentItem(selectedPayTabPosition);
                        if (oldTab == null){
                            oldTab = tab;
                        }
                    } else if (isOnlyVoucher && this.selectedPayTabPosition >= 0) {
                        // Blocks every tab unless the selected tab and this tab are the
                        // voucher/reimburse pair in either order.
                        if (!(tabLayout.getTabAt(this.selectedPayTabPosition).getTag().equals("voucher") && tab.getTag().equals("reimburse")) &&
                                !(tabLayout.getTabAt(this.selectedPayTabPosition).getTag().equals("reimburse") && tab.getTag().equals("voucher"))) {
                            tab.getCustomView().setAlpha(0.5F);
                            // Child 0 of the TabLayout is the strip that holds the tab views;
                            // returning true consumes every touch, so the tab cannot be tapped.
                            LinearLayout tabLayout = (LinearLayout) this.tabLayout.getChildAt(0);
                            View tabChild = tabLayout.getChildAt(i);
                            tabChild.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    return true;
                                }
                            });
                        }
                    }
                }
            }
        }
        // From here on, user taps go through the pay-group checks.
        isSetCurrentTab = true;
    }

    private void setTabSelected(TabLayout.Tab tab) {
        // Records the tab as oldTab and gives it the selected style: a red rounded outline, text
        // color chosen by the app type, and the white icon that matches its tag.
        oldTab = tab;
        if (tab.getCustomView() != null) {
            MtaxiButton tabText = tab.getCustomView().findViewById(R.id.tab);
            tabText.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner_50));
            tabText.setTextColor(getResources().getColor(getString(R.string.appTypeNew).equals("173") ?
                    R.color.text_btn : R.color.Light_Red));
            if (tab.getTag() != null) {
                if (tab.getTag().toString().equals("personal")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_white, 0, 0);
                } else if (tab.getTag().toString().equals("welfare")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_white, 0, 0);
                } else if (tab.getTag().toString().equals("pregnant")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_white, 0, 0);
                } else if (tab.getTag().toString().equals("discount")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_white, 0, 0);
                } else if (tab.getTag().toString().equals("voucher")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_white, 0, 0);
                } else if (tab.getTag().toString().equals("reimburse")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_white, 0, 0);
                }
            }
        }
    }

    private void setTabUnSelected(TabLayout.Tab tab) {

        if (tab.getCustomView() != null) {
            MtaxiButton tabText = tab.getCustomView().findViewById(R.id.tab);
            tabText.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
            tabText.setTextColor(getResources().getColor(R.color.black));
            if (tab.getTag() != null) {
                if (tab.getTag().toString().equals("personal")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_person_black, 0, 0);
                } else if (tab.getTag().toString().equals("welfare")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_welfare_black, 0, 0);
                } else if (tab.getTag().toString().equals("pregnant")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_offset_black, 0, 0);
                } else if (tab.getTag().toString().equals("discount")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_discount_black, 0, 0);
                } else if (tab.getTag().toString().equals("voucher")) {
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_company_black, 0, 0);
                } else if (tab.getTag().toString().equals("reimburse"))
                    tabText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pay_reimburse_black, 0, 0);
            }
        }
    }

    public final void initPayCategoryList() {
        // The order is relied on by the index constants, by setCurrentTab's index 2 and by the
        // alert lookups at indices 1 and 2.
        payCategoryList = new ArrayList<>();
        payCategoryList.add(app.getString(R.string.pay_select_category_person));
        payCategoryList.add(app.getString(R.string.pay_select_category_welfare));
        payCategoryList.add(app.getString(R.string.pay_select_category_offset));
        payCategoryList.add(app.getString(R.string.pay_select_category_discount));
        payCategoryList.add(app.getString(R.string.pay_select_category_company));
        payCategoryList.add(app.getString(R.string.pay_select_category_reimburse));
    }

    public final void autoSelectCreditCard() { // 回傳信用卡
        // Adds the card onto the launching Intent, which may already carry modeSwitch from the
        // back button.
        Intent returnIntent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedCreditCard", selectedCreditCard);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
    }

    /**
     * Stores a flag that only the matching getter reads.
     */
    public void setRefreshReimburseCreditCard(boolean refresh) {
        refreshPersonCreditCard = refresh;
    }

    public boolean getRefreshReimburseCreditCard() {
        return refreshPersonCreditCard;
    }

    public void getSigningListV3(final String payCategory) {
        // Shows a loading dialog and runs the request on a shared single-thread executor; the
        // result arrives in getSigningListHandler.
        JDialog.showLoading(this);
        SigningListGetV3 signingListGetV3 = new SigningListGetV3(app, getSigningListHandler);
        signingListGetV3.executeOnExecutor(REQUEST_EXECUTOR, signingListGetV3.new Request(payCategory, ""));
    }

    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {

        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> response) {
            JDialog.cancelLoading();
            if (response != null && response.size() != 0) {

            } else {
                // Given the first test, the second one reduces to the URL being non-empty, so the
                // alert needs a non-null, non-empty URL.
                if (app.getMemberProfile().getReimburseUrl() != null && (app.getMemberProfile().getReimburseUrl() == null || app.getMemberProfile().getReimburseUrl().length() != 0)) {
                    showReimburseErrorAlert(app.getString(R.string.reimburse_signing_bill_none_info));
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
            if (response != null && response.length() > 0) {
                app.getMemberProfile().setReimburseUrl(response);
                showReimburseErrorAlert(app.getString(R.string.reimburse_signing_bill_none_info));
            }
        }
    };

    private void getPaymentRedirection() {

        // Skipped once the activity is destroyed, so no loading dialog is attached to a dead
        // screen.
        if (!isDestroy()) {
            JDialog.showLoading(this);
            GetPaymentRedirection getPaymentRedirection = new GetPaymentRedirection(app, getPaymentRedirectionHandler);
            getPaymentRedirection.executeOnExecutor(REQUEST_EXECUTOR,
                    getPaymentRedirection.new Request(8));
        }
    }

    private void showReimburseErrorAlert(String alertMessage) {

        if (!isDestroy()) {
            JDialog.showDialog(this, app.getString(R.string.note), app.getString(R.string.reimburse_signing_bill_none_info),
                    -1, app.getString(R.string.reimburse_signing_bill_none_info_detail), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {
                                MWebView.open(PaySelectActivity.this, app.getString(R.string.reimburse_signing_bill_apply), app.getMemberProfile().getReimburseUrl());
                            }
                            dialog.dismiss();
                        }
                    }, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    public void setTabPerson() {
        // Index 0 is the person tab only when all six tabs are shown; in voucher-only mode it is
        // voucher.
        tabLayout.getTabAt(0).select();
    }

    public void setTabSigning() {
        // Selects the first tab tagged "voucher" and does nothing when no such tab exists.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i).getTag().equals("voucher")) {
                tabLayout.getTabAt(i).select();
                return;
            }
        }
    }

    public Offset getSelectedOffset() {
        if (selectedOffset != null) {
            return selectedOffset;
        } else {
            return null;
        }
    }

    public void setSigningBtnComplete(boolean isEnable) {
        // Does nothing until the adapter has created the company fragment.
        if (paySelectSigningFragment != null) {
            paySelectSigningFragment.setBtnComplete(isEnable);
        }
    }

    public String getSelectedTab() {
        // Returns the name in payCategoryList that matches the selected tab's tag, or "" when the
        // list or the tabs are empty.
        if (payCategoryList != null && tabLayout != null && payCategoryList.size() > 0 && tabLayout.getTabCount() > 0) {
            return getCategoryName(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
        } else {
            return "";
        }
    }

    private String getCategoryName(TabLayout.Tab tab) {
        // Tag keys in the same order as initPayCategoryList.
        int index = Arrays.asList("personal", "welfare", "pregnant", "discount", "voucher", "reimburse").indexOf(String.valueOf(tab.getTag()));
        return index >= 0 ? payCategoryList.get(index) : "";
    }

    public boolean isShowPayGroupAlert() {
        return isShowPayGroupAlert;
    }

    public String getModeSwitch() {
        return modeSwitch;
    }

    public boolean isHasDphWid() {
        // Set from the "hasDphWid" extra in init, false when it is absent.
        return hasDphWid;
    }


}
