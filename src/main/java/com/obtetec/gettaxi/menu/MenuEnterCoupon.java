/*
 * Hosts the coupon screen as tabs over a ViewPager: one tab for entering a coupon code, one for
 * the coupon list and, except for the "123" and "168" app types, one for points. onCreate binds
 * the views, sets the button listeners and then builds the pager before the tabs so that the tab
 * titles match the pages. The "tabPosition" intent extra picks the opening page. When it is zero
 * or absent, the intent extras are handed to the first fragment and an optional
 * FragmentSkipInterface is asked to move the pager.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.ViewPagerFragmentAdapter;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;
import java.util.List;

public class MenuEnterCoupon extends ModuleActivity {
    public MtaxiButton btnBack,
            btnHelp;
    public LinearLayout btnShare;
    public MtaxiButton btnShareInfo;
    public ViewPager mViewPager;
    public TabLayout cTablayout;
    public ViewPagerFragmentAdapter myFragmentAdapter ;
    /**
     * Titles are appended in setTabLayout in the same order as the fragments in setViewPager, so
     * index i of both lists names the same page.
     */
    public List<String> tabs = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_enter_coupon);
        findView();
        setListener();
        init();
    }
    private void init() {
        setViewPager();
        // setupWithViewPager creates tabs from the adapter; setTabLayout then removes them and
        // adds its own titled tabs, so it must run after this call.
        cTablayout.setupWithViewPager(mViewPager);
        setTabLayout();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 for a missing key, so an absent "tabPosition" takes the else branch
            // just like an explicit 0.
            if (extras.getInt("tabPosition") != 0) {
                int i = extras.getInt("tabPosition");
                cTablayout.getTabAt(i-1).select();
                mViewPager.setCurrentItem(i);
            }else {
                mViewPager.setCurrentItem(0);
                skipToFragment();
                myFragmentAdapter.getItem(0).setArguments(extras);
            }
        }
        // The help button is hidden for these three app types; the others keep it.
        if (app.getString(R.string.appTypeNew).equals("123") ||
                app.getString(R.string.appTypeNew).equals("168") ||
                app.getString(R.string.appTypeNew).equals("tmcCallCar")) {
            btnHelp.setVisibility(View.GONE);
        }
    }
    private void findView() {
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        cTablayout = (TabLayout) findViewById(R.id.tab_coupon);
        btnHelp = (MtaxiButton) findViewById(R.id.btn_help);
        btnShare = (LinearLayout) findViewById(R.id.btn_share);
        btnShareInfo = (MtaxiButton) findViewById(R.id.btn_share_info);

    }

    public void setTabLayout() {
        cTablayout.removeAllTabs() ;
        tabs.add(app.getString(R.string.menu_coupon_edit_num_title)) ;
        tabs.add(app.getString(R.string.menu_coupon_list_title)) ;
        // These two app types get only two tabs, which must match the two pages setViewPager
        // builds for them.
        if (app.getString(R.string.appTypeNew).equals("123") ||
                app.getString(R.string.appTypeNew).equals("168")) {
            // do nothing
        } else {
            tabs.add(app.getString(R.string.menu_coupon_point_title)) ;
        }
        for(int i=0;i<tabs.size();i++){
            TabLayout.Tab tab=cTablayout.newTab().setText(tabs.get(i));
            cTablayout.addTab(tab);
        }
    }
    private void setViewPager() {
        MenuCouponFragmentEnter enterTab = new MenuCouponFragmentEnter();
        MenuCouponFragmentUse useTab = new MenuCouponFragmentUse();
        MenuCouponFragmentPoint pointTab = new MenuCouponFragmentPoint();
        List<Fragment> fragmentList=new ArrayList<>();
        fragmentList.add(enterTab);
        fragmentList.add(useTab);
        // This check must stay the same as the one in setTabLayout, or the tab count and page
        // count would differ.
        if (app.getString(R.string.appTypeNew).equals("123") ||
                app.getString(R.string.appTypeNew).equals("168")) {
            // do nothing
        } else {
            fragmentList.add(pointTab);
        }
        myFragmentAdapter=new ViewPagerFragmentAdapter(getSupportFragmentManager(),fragmentList);
        mViewPager.setAdapter(myFragmentAdapter);
    }
    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web view is opened only when the help URL resource is non-empty; otherwise
                // the tap does nothing.
                if (app.getString(R.string.coupon_help_url) != null && app.getString(R.string.coupon_help_url).length() > 0) {
                    MWebView.open(MenuEnterCoupon.this, null, app.getString(R.string.menu_coupon_title), app.getString(R.string.coupon_help_url), true);
                }
            }
        });

        // The share layout and the separate share-info button both open the same share page.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });
        btnShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });

    }
    /**
     * Stays null until setFragmentSkipInterface is called; skipToFragment does nothing while it is
     * null.
     */
    public FragmentSkipInterface mFragmentSkipInterface;
    public void setFragmentSkipInterface(FragmentSkipInterface fragmentSkipInterface){
        this.mFragmentSkipInterface = fragmentSkipInterface;
    }
    public void skipToFragment(){
        if (mFragmentSkipInterface!=null){
            mFragmentSkipInterface.gotoFragment(mViewPager);
        }
    }
    /**
     * Lets another component receive the ViewPager and choose which page to show.
     */
    public interface FragmentSkipInterface{
        void gotoFragment(ViewPager mViewPager);
    }
}
