/*
 * Exposes a publicly assignable root LinearLayout as the ViewBinding root; getRoot returns
 * whatever rootView holds.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemRatingRecordBinding implements ViewBinding {
	public @NonNull LinearLayout rootView;

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
