/*
 * Hosts three history tabs in a ViewPager for common travel, reserved travel and booking
 * reminders, backed by MenuFragmentCommonTravel, MenuFragmentReserveTravel and
 * MenuFragmentBookingRemindList. All three receive this activity's intent extras as arguments.
 * init reads an optional BookingRemind and tab index, builds the pager, links the TabLayout to it,
 * then rebuilds the tabs and selects the starting one. Selecting the reserved-travel tab also
 * pushes a BookingStateList fragment in history mode, whose callback moves selection back to the
 * first tab.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.ViewPagerFragmentAdapter;
import com.obtetec.gettaxi.booking.BookingStateList;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能選單->搜尋紀錄->訂車歷史
 */
public class MenuHistory extends BaseActivity {

	public MtaxiButton btnBack;
	public ViewPager viewPager;
	public TabLayout tablayout;
	public BookingRemind bookingRemind;
	/**
	 * Becomes -1 when extras exist without "tabIndex"; stays 0 when there are no extras.
	 */
	public int tabIndex;
	public List<String> tabs = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_history);
		findView();
		setListener();
		init();
	}

	private void init() {
		BaseBundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("bookingRemind")) {
				bookingRemind = (BookingRemind) bundle.get("bookingRemind");
			}
			tabIndex = bundle.getInt("tabIndex", -1);
		}
        isChangingView = false;
		setViewPager();
		// setupWithViewPager must come before setTabLayout, which discards the tabs it creates and
		// adds labelled ones.
		tablayout.setupWithViewPager(viewPager);

		setTabLayout();
	}

	private void findView() {
		btnBack = findViewById(R.id.btn_back);
		viewPager = findViewById(R.id.viewPager);
		tablayout = findViewById(R.id.tab_travel);
	}

	public void setTabLayout() {
		// tabs is a field that this method appends to, and init is its only caller here.
		tablayout.removeAllTabs();
		tabs.add(app.getString(R.string.menu_history_tab_common_travel));
		tabs.add(app.getString(R.string.menu_history_tab_reserve_travel));
		tabs.add(app.getString(R.string.menu_history_tab_booking_remind));
		for (int i = 0; i < tabs.size(); i++) {
			TabLayout.Tab tab = tablayout.newTab().setText(tabs.get(i));
			tablayout.addTab(tab);
		}
		// A BookingRemind forces tab 1. Otherwise a positive index is selected, for example 2 for
		// reminders, while 0 or -1 leave the first tab.
		if (bookingRemind != null) {
			tablayout.getTabAt(1).select();
		} else if (tabIndex > 0) {
			tablayout.getTabAt(tabIndex).select();
		}
	}

	private void setViewPager() {
		Fragment commonTravelTab = new MenuFragmentCommonTravel();
		Fragment reserveTravelTab = new MenuFragmentReserveTravel();
		Fragment bookingRemindTab = new MenuFragmentBookingRemindList();
		// One shared extras object is given to all three fragments, which read keys such as "csid"
		// and "csd" from it.
		Bundle arguments = getIntent().getExtras();
		commonTravelTab.setArguments(arguments);
		reserveTravelTab.setArguments(arguments);
		bookingRemindTab.setArguments(arguments);
		List<Fragment> fList = new ArrayList<>();
		fList.add(commonTravelTab);
		fList.add(reserveTravelTab);
		fList.add(bookingRemindTab);
		ViewPagerFragmentAdapter pagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), fList);
		viewPager.setAdapter(pagerAdapter);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Matches on the localized label rather than position. Since setListener runs
				// before init, an initial selection of tab 1 by setTabLayout also triggers this.
				if (tab.getText() != null && tab.getText().equals(app.getString(R.string.menu_history_tab_reserve_travel))) {
					BookingStateList bookingStateList = new BookingStateList();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isBookingHistory", true);
					bookingStateList.setArguments(bundle);
					startFragment(bookingStateList, "bookingState", true);
					bookingStateList.setCallBackData(new BookingStateList.CallBackData() {
						@Override
						public void callBackData(boolean huselessData) {
							// The boolean argument is ignored; any callback sends the user back to
							// the first tab.
							tablayout.getTabAt(0).select();
						}
					});
				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same as the common-travel fragment: RESULT_OK for request 90 closes this screen with
		// RESULT_OK, so the success reaches its caller.
		if (requestCode == 90) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
