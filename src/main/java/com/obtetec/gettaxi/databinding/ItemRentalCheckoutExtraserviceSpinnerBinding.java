/*
 * Holds a publicly assignable root LinearLayout and returns it unchanged as the ViewBinding root
 * through getRoot.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemRentalCheckoutExtraserviceSpinnerBinding implements ViewBinding {
	public @NonNull LinearLayout rootView;

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
