/*
 * Picks a sender or receiver for a courier order from the account's past orders: a "Pickup" tab
 * (CallCaseAddressPickup) and a "Delivery" tab (CallCaseAddressDelivery). The extras give the
 * account, the id of the address chosen so far and the tab to start on ("tabIndex"); the chosen
 * address goes back to the order screen from the tab's fragment.
 */
package com.obtetec.gettaxi.callcase;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.databinding.ActivityCallCaseAddressHistoryBinding;

public class ActivityCallCaseAddressHistory extends BaseActivity {

    public ActivityCallCaseAddressHistoryBinding binding;
    public String userAccount, userPassword, userExtension, callCaseAddressId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCallCaseAddressHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        userAccount = extras.getString("userAccount", "");
        userPassword = extras.getString("userPassword", "");
        userExtension = extras.getString("userExtension", "");
        Object id = extras.getSerializable("callCaseAddressId");
        callCaseAddressId = id != null ? id.toString() : "";
        int tabIndex = extras.getInt("tabIndex", 0);

        binding.btnBack.setOnClickListener(v -> finish());
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.call_case_tab_pickup));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.call_case_tab_delivery));
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (tabIndex == 1) {
            binding.tabLayout.getTabAt(1).select();
        } else {
            showTab(0);
        }
    }

    public final void showTab(int position) {
        // Not on the back stack, so a fragment's finish() closes this screen with its result.
        Fragment fragment = position == 1
                ? CallCaseAddressDelivery.newInstance(userAccount, userPassword, userExtension, callCaseAddressId)
                : CallCaseAddressPickup.newInstance(userAccount, userPassword, userExtension, callCaseAddressId);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
    }
}
