/*
 * The reserved-travel tab of MenuHistory. Selecting the tab makes MenuHistory push the booking
 * history list (BookingStateList) over the screen, so the page itself only holds a short note
 * about what the tab shows.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;

/**
 * 預約訂車紀錄
 */
public class MenuFragmentReserveTravel extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu_reserve_travel, container, false);
	}
}
