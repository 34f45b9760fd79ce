/*
 * Wraps a row's root LinearLayout for ViewBinding; getRoot simply returns the public, assignable
 * rootView field.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemRecentRecordBinding implements ViewBinding {
	public @NonNull LinearLayout rootView;

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
