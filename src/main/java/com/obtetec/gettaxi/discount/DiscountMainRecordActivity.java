/*
 * Hosts three record tabs (usable, not active, record) in a ViewPager2 and can redeem a discount
 * bill passed in by id when it opens. init reads the extras "selectedTicketId", "type", "did" and
 * "targetID". If "did" is non-empty it starts RedeemDiscountBillP2 before building the tabs. The
 * pager's adapter creates a DiscountRecordFragment for each position and stores it in a field, so
 * the redeem dialog can later call onResume on the visible one. The initial tab comes from "type"
 * when "targetID" is empty. Otherwise it is chosen in the redeem handler once the result arrives.
 */
package com.obtetec.gettaxi.discount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.RedeemDiscountBillP2;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiscountMainRecordActivity extends BaseActivity {

    public static String DISCOUNT_TYPE_DISCOUNT = "DISCOUNT_TYPE_DISCOUNT";
    public static String DISCOUNT_TYPE_TICKET = "DISCOUNT_TYPE_TICKET";

    /**
     * The tab constants double as pager positions: 0 usable, 1 not active, 2 record. Callers such
     * as ActivityPointPartnerAdd pass them in the "type" extra.
     */
    public static int DISCOUNT_RECORD_TAB_USABLE_POINT = 0;
    public static int DISCOUNT_RECORD_TAB_NO_ACTIVE = 1;
    public static int DISCOUNT_RECORD_TAB_RECORD = 2;

    public MtaxiButton btnBack;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    /**
     * FragmentStateAdapter creates these only when their page is needed, so each may still be
     * null. Every use of them checks for null first.
     */
    public DiscountRecordFragment usablePointDiscountRecordFragment, notActiveDiscountRecordFragment, discountRecordFragment;

    public String selectedTicketId;
    public int type;

    public String did, targetID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disount_main_record);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {

        // A missing extra becomes an empty string, so the fragments always receive a non-null
        // ticket id.
        selectedTicketId = getIntent().hasExtra("selectedTicketId") ? getIntent().getStringExtra("selectedTicketId") : "";
        type = getIntent().getIntExtra("type", DISCOUNT_RECORD_TAB_USABLE_POINT);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("did")) {
                did = bundle.getString("did");
                // targetID is only read when "did" is present. Without it targetID stays null, and
                // initTab treats null the same as empty.
                targetID = bundle.getString("targetID", "");
                if (did != null && did.length() > 0) {
                    // The redeem request starts before initTab. Its handler selects tabs, so it
                    // relies on the tabs being set up by the time the result arrives.
                    openDiscountBill();
                }
            }
        }

        initTab();
    }

    private void initTab(){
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
        // Swiping is turned off, so the page changes only through the tab listener added above.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(initFragment());

        // Any "type" other than 0 or 1 opens the record tab, for example 5 gives tab 2. When
        // targetID is set, no tab is picked here and the redeem handler chooses one.
        if (targetID == null || (targetID != null && targetID.length() == 0)) {
            if (type == DISCOUNT_RECORD_TAB_USABLE_POINT) {
                tabLayout.getTabAt(0).select();
            } else if (type == DISCOUNT_RECORD_TAB_NO_ACTIVE) {
                tabLayout.getTabAt(1).select();
            } else {
                tabLayout.getTabAt(2).select();
            }
        }
    }

    private FragmentStateAdapter initFragment() {
        return new FragmentStateAdapter(this) {
            @NonNull
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        // All three fragments share the same ticket id and targetID. Only the
                        // usable tab passes true as the fifth argument.
                        usablePointDiscountRecordFragment = DiscountRecordFragment.newInstance(DISCOUNT_RECORD_TAB_USABLE_POINT, false, selectedTicketId, false, true, targetID);
                        return usablePointDiscountRecordFragment;
                    case 1:
                        notActiveDiscountRecordFragment = DiscountRecordFragment.newInstance(DISCOUNT_RECORD_TAB_NO_ACTIVE, false, selectedTicketId, false, false, targetID);
                        return notActiveDiscountRecordFragment;
                    case 2:
                        discountRecordFragment = DiscountRecordFragment.newInstance(DISCOUNT_RECORD_TAB_RECORD, false, selectedTicketId, false, false, targetID);
                        return discountRecordFragment;
                }
                // Only reached for a position outside 0 to 2, which getItemCount's value of 3
                // rules out.
                return null;
            }

            public int getItemCount() {
                return 3;
            }
        };
    }

    public final void openDiscountBill() {
        // Guests get a dialog instead of the redeem call. The first button removes the stored
        // "loginJson" preference and logs out, and the second dismisses the dialog and opens
        // MainActivity.
        if (app.getMemberProfile().isGuest()) {
            String message = app.getString(R.string.discount_redeem_guest_msg);
            String registerButtonText = app.getString(R.string.to_registered);
            String laterButtonText = app.getString(R.string.later_registered);
            JDialog.showDialog(this, app.getString(R.string.discount_redeem), message, registerButtonText, laterButtonText,
                    (dialog, which) -> {
                        if (getSharedPreferences("loginJson", MODE_PRIVATE).contains("loginJson")) {
                            getSharedPreferences("loginJson", MODE_PRIVATE).edit().remove("loginJson").apply();
                        }
                        UiHelper.logout(this, true);
                    }, true,
                    (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                    }, -1);
            return;
        }
        JDialog.showLoading(this);
        RedeemDiscountBillP2 redeemTask = new RedeemDiscountBillP2(app, openDiscountBillP2Handler);
        ExecutorService redeemExecutor = Executors.newSingleThreadExecutor();
        redeemTask.executeOnExecutor(
                redeemExecutor,
                redeemTask.new Request(did));
        redeemExecutor.shutdown();
    }

    /**
     * Both tab choice and dialog depend on the result. A null result does nothing beyond hiding
     * the loading indicator.
     */
    public OnTaskCompleted<RedeemDiscountBillP2.RedeemDiscountResult> openDiscountBillP2Handler = new OnTaskCompleted<RedeemDiscountBillP2.RedeemDiscountResult>() {
        @Override
        public void onTaskCompleted(final RedeemDiscountBillP2.RedeemDiscountResult result) {
            JDialog.cancelLoading();
            if (result != null) {
                if (targetID != null && targetID.length() > 0) {
                    // Maps targetID to a tab: the "record_" ids go to tab 2, the "pending_" ids to
                    // tab 1 and "usable" to tab 0. Any other value leaves the current tab
                    // unchanged.
                    switch (targetID) {
                        case "record_ticket_expand":
                        case "record_discount_expand":
                            tabLayout.getTabAt(2).select();
                            break;
                        case "pending_ticket_expand":
                        case "pending_discount_expand":
                            tabLayout.getTabAt(1).select();
                            break;
                        case "usable":
                            tabLayout.getTabAt(0).select();
                            break;
                    }
                } else {
                    // With no targetID, a redeem result always lands on the record tab.
                    tabLayout.getTabAt(2).select();
                }
                // "Ok" shows the server message with a button that calls onResume on the visible
                // tab's fragment before dismissing. "Error" shows a note only if the message is
                // non-empty, and any other status shows nothing.
                if (result.getStatusCode().equals("Ok")) {
                    JDialog.showDialog(DiscountMainRecordActivity.this, app.getString(R.string.discount_redeem), result.getStatusMessage(), -1, new Object[]{app.getString(R.string.mpoint_third_pay_check_info), (DialogInterface.OnClickListener) (dialog, which) -> {
                        switch (tabLayout.getSelectedTabPosition()) {
                            case 0:
                                if (usablePointDiscountRecordFragment != null)
                                    usablePointDiscountRecordFragment.onResume();
                                break;
                            case 1:
                                if (notActiveDiscountRecordFragment != null)
                                    notActiveDiscountRecordFragment.onResume();
                                break;
                            case 2:
                                if (discountRecordFragment != null) discountRecordFragment.onResume();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }});
                } else if (result.getStatusCode().equals("Error")) {
                    if (result.getStatusMessage().length() > 0) {
                        JDialog.showDialog(DiscountMainRecordActivity.this, app.getString(R.string.note), result.getStatusMessage(), -1, new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
                    }
                }
            }
        }
    };

    /**
     * Public hook to switch tabs by position. num must be 0 to 2, since getTabAt returns null
     * outside that range.
     */
    public void setSelect(int num) {
        tabLayout.getTabAt(num).select();
    }
}
