/*
 * Binds one extra-service row from item_rental_checkout_extraservice: a select CheckBox, a
 * quantity Spinner with its container, the row container and four text views for name,
 * description, price and quantity. inflate builds the tree and delegates to bind, which resolves
 * eight IDs beneath the root in a fixed order. The binding is constructed only when all eight are
 * found; the first missing ID stops the remaining lookups and is reported by resource name in a
 * NullPointerException. The binding stores references only and does not touch the Spinner's
 * adapter or the CheckBox state.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalCheckoutExtraserviceBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull CheckBox btnSelect;
	public final @NonNull LinearLayout layoutExtraservice;
	public final @NonNull LinearLayout layoutQuantity;
	public final @NonNull Spinner spinnerQuantity;
	public final @NonNull TextView textDescription;
	public final @NonNull TextView textName;
	public final @NonNull TextView textPrice;
	public final @NonNull TextView textQuantity;

	public static @NonNull ItemRentalCheckoutExtraserviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_checkout_extraservice, parent, false);
		// parent must be non-null when attachToParent is true. Otherwise it may be null, and the
		// row is returned unattached.
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCheckoutExtraserviceBinding bind(@NonNull View rootView) {
		int id;
		// Each check breaks out of this block on null, so the throw below sees the failed id. For
		// example, a row without spinner_quantity stops after three successful lookups and reports
		// spinner_quantity.
		missingId: {
			id = R.id.btn_Select;
			CheckBox btnSelect = (CheckBox) ViewBindings.findChildViewById(rootView, id);
			if (btnSelect == null) {
				break missingId;
			}

			id = R.id.layout_extraservice;
			LinearLayout layoutExtraservice = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutExtraservice == null) {
				break missingId;
			}

			id = R.id.layout_quantity;
			LinearLayout layoutQuantity = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutQuantity == null) {
				break missingId;
			}

			id = R.id.spinner_quantity;
			// The view must be a Spinner; another widget type under this ID throws
			// ClassCastException instead of the missing-view message.
			Spinner spinnerQuantity = (Spinner) ViewBindings.findChildViewById(rootView, id);
			if (spinnerQuantity == null) {
				break missingId;
			}

			id = R.id.text_description;
			TextView textDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDescription == null) {
				break missingId;
			}

			id = R.id.text_name;
			TextView textName = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textName == null) {
				break missingId;
			}

			id = R.id.text_price;
			TextView textPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textPrice == null) {
				break missingId;
			}

			id = R.id.text_quantity;
			TextView textQuantity = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textQuantity == null) {
				break missingId;
			}

			return new ItemRentalCheckoutExtraserviceBinding((LinearLayout) rootView, btnSelect,
					layoutExtraservice, layoutQuantity, spinnerQuantity, textDescription, textName,
					textPrice, textQuantity);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	/**
	 * Takes the views as given and only stores them; the NonNull annotations are not enforced
	 * here.
	 */
	public ItemRentalCheckoutExtraserviceBinding(@NonNull LinearLayout rootView,
			@NonNull CheckBox btnSelect, @NonNull LinearLayout layoutExtraservice,
			@NonNull LinearLayout layoutQuantity, @NonNull Spinner spinnerQuantity,
			@NonNull TextView textDescription, @NonNull TextView textName,
			@NonNull TextView textPrice, @NonNull TextView textQuantity) {
		this.rootView = rootView;
		this.btnSelect = btnSelect;
		this.layoutExtraservice = layoutExtraservice;
		this.layoutQuantity = layoutQuantity;
		this.spinnerQuantity = spinnerQuantity;
		this.textDescription = textDescription;
		this.textName = textName;
		this.textPrice = textPrice;
		this.textQuantity = textQuantity;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
