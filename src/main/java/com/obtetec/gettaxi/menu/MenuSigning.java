/*
 * Company signing records in two tabs: the usable signing accounts (MenuSigningUsable, with the
 * call-taxi buttons) and the e-bill signings got by QR (SigningUnusedFragment, list from
 * GetEBillList). "page" = "ebqr_redeem" or "isEbqrRedeem" opens the e-bill tab. A "page" with a
 * "ppecomid" (the open-signing link) goes on to MenuPaySigningAuth, whose success closes this
 * screen with RESULT_OK.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.SigningListActivity;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

/**
 * The tab listener drives the content area: each selection replaces the fragment in layout_content
 * through showPage, and the e-bill tab first fetches its list.
 */
public class MenuSigning extends ModuleActivity implements TabLayout.OnTabSelectedListener {

    public MtaxiButton btnBack;
    public TabLayout tabLayout;
    public TextView textEmpty;
    /**
     * True when the intent carries the boolean extra or a "page" of "ebqr_redeem"; it picks the
     * starting tab and is handed to the e-bill list fragment.
     */
    public boolean isEbqrRedeem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_signing);
        btnBack = findViewById(R.id.btn_back);
        tabLayout = findViewById(R.id.tabLayout);
        textEmpty = findViewById(R.id.text_empty);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        isEbqrRedeem = bundle != null && (bundle.getBoolean("isEbqrRedeem") || "ebqr_redeem".equals(bundle.getString("page")));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.menu_signing_tab_usable));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.menu_signing_tab_ebill));
        tabLayout.addOnTabSelectedListener(this);
        // Index 0 is the usable tab and index 1 the e-bill tab, matching the order in which the
        // tabs were added above.
        TabLayout.Tab first = tabLayout.getTabAt(isEbqrRedeem ? 1 : 0);
        if (first != null) {
            // 第一個分頁加入時已被選取,不會再觸發 onTabSelected
            if (first.isSelected()) onTabSelected(first); else first.select();
        }
        // 開通簽單連結:帶公司統編轉到開通頁
        if (bundle != null && bundle.containsKey("page") && bundle.containsKey("ppecomid")) {
            // The whole bundle is forwarded so the auth screen gets both "page" and "ppecomid";
            // request code 1 is the one onActivityResult checks, and the tab page has already been
            // started underneath.
            Intent intent = new Intent(this, MenuPaySigningAuth.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful activation closes this screen as well and passes RESULT_OK up to its own
        // caller; a cancel leaves the tabs on screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Any earlier empty-list message is hidden before the new page is loaded.
        textEmpty.setVisibility(View.GONE);
        if (tab.getPosition() == 0) {
            showPage(new MenuSigningUsable());
        } else {
            // The e-bill list is fetched again on every selection of tab 1; nothing is cached
            // between selections.
            JDialog.showLoading(this, app.getString(R.string.waiting));
            SigningListActivity.getEBillList(app, new OnTaskCompleted<ArrayList<QRSigningItem>>() {
                @Override
                public void onTaskCompleted(ArrayList<QRSigningItem> list) {
                    JDialog.cancelLoading();
                    // The reply can arrive after the user left the screen or switched back to tab
                    // 0; drawing it then would put the e-bill page over the usable page, so it is
                    // dropped.
                    if (isFinishing() || tabLayout.getSelectedTabPosition() != 1) return;
                    if (list == null || list.size() == 0) {
                        // Clears the content area so textEmpty is not covered; a null list means
                        // no reply from the server, an empty list means there are no e-bills.
                        showPage(null);
                        textEmpty.setText(list == null ? app.getString(R.string.no_resp) : app.getString(R.string.esigning_bill_list_empty));
                        textEmpty.setVisibility(View.VISIBLE);
                    } else {
                        showPage(SigningListActivity.newSigningListFragment(list, isEbqrRedeem));
                    }
                }
            });
        }
    }

    // 以 fragment 取代內容區;null 時清空
    public final void showPage(Fragment fragment) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (fragment != null) {
            // commitAllowingStateLoss lets the swap run from the asynchronous list callback even
            // after the activity state has been saved; with a null fragment and nothing shown,
            // nothing happens.
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, fragment).commitAllowingStateLoss();
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does nothing, so tab 1 is not fetched again until another tab
     * has been chosen in between.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
