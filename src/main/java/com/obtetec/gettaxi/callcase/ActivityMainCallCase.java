/*
 * Home of a logged-in call-case (courier) account, with three tabs: place an order
 * (CallCaseFragment, kept while the screen lives so a half-filled form stays; the send button
 * submits it), the order history and the bill search (both made anew each time they are shown,
 * so they load fresh). Back closes it and the login screen under it; logging out clears the
 * stored account and returns to login.
 */
package com.obtetec.gettaxi.callcase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.databinding.ActivityMainCallCaseBinding;

public class ActivityMainCallCase extends BaseActivity {

    public ActivityMainCallCaseBinding binding;
    public CallCaseFragment callCaseFragment;
    public Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainCallCaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        callCaseFragment = new CallCaseFragment();
        callCaseFragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());

        binding.btnBack.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        binding.btnLogout.setOnClickListener(v -> {
            getSharedPreferences("CallCase", Context.MODE_PRIVATE).edit()
                    .remove("callCaseAccount").remove("callCasePassword").remove("callCaseExt").apply();
            setResult(RESULT_CANCELED);
            finish();
        });

        // Sends the order filled in on the first tab.
        binding.btnSend.setOnClickListener(v -> callCaseFragment.doCallCase());

        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.call_case_tab_order));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.call_case_tab_record));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.call_case_tab_search_bill));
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
        showTab(0);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public final void showTab(int position) {
        Fragment next;
        if (position == 0) {
            next = callCaseFragment;
        } else if (position == 1) {
            next = new CallCaseHistoryRecordFragment();
        } else {
            next = new CallCaseSearchBill();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            if (currentFragment == callCaseFragment) {
                transaction.hide(currentFragment);
            } else {
                transaction.remove(currentFragment);
            }
        }
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(R.id.layout_container, next);
        }
        transaction.commit();
        currentFragment = next;
        binding.btnSend.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * After an order is placed: shows the order history.
     */
    public void toHistoryRecord() {
        TabLayout.Tab tab = binding.tabLayout.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
    }
}
