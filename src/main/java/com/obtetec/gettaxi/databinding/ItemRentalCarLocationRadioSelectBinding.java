/*
 * Binds one delivery-location choice row from item_rental_car_location_radio_select: a
 * RadioButton, its container layout and four text views for name, address, description and fee.
 * inflate builds the tree and passes it to bind. bind looks up each view by ID beneath the root in
 * declaration order and hands all of them, with the root cast to LinearLayout, to the constructor.
 * Any ID that resolves to null ends the lookups and throws with that ID's resource name, so no
 * partly filled binding is ever returned.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalCarLocationRadioSelectBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull RadioButton btnSelect;
	public final @NonNull LinearLayout layoutLocationRadioSelect;
	public final @NonNull TextView textDeliveryAddress;
	public final @NonNull TextView textDeliveryDescription;
	public final @NonNull TextView textDeliveryFee;
	public final @NonNull TextView textDeliveryName;

	public static @NonNull ItemRentalCarLocationRadioSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_car_location_radio_select, parent, false);
		// When attaching, parent must be non-null. The false passed to inflate keeps the inflater
		// from attaching the view a second time.
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCarLocationRadioSelectBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			// btn_select is checked first, so a row missing several views reports btn_select
			// before any of the text views.
			id = R.id.btn_select;
			RadioButton btnSelect = (RadioButton) ViewBindings.findChildViewById(rootView, id);
			if (btnSelect == null) {
				break missingId;
			}

			id = R.id.layout_location_radio_select;
			LinearLayout layoutLocationRadioSelect = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutLocationRadioSelect == null) {
				break missingId;
			}

			id = R.id.text_delivery_address;
			TextView textDeliveryAddress = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDeliveryAddress == null) {
				break missingId;
			}

			id = R.id.text_delivery_description;
			TextView textDeliveryDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDeliveryDescription == null) {
				break missingId;
			}

			id = R.id.text_delivery_fee;
			TextView textDeliveryFee = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDeliveryFee == null) {
				break missingId;
			}

			id = R.id.text_delivery_name;
			TextView textDeliveryName = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDeliveryName == null) {
				break missingId;
			}

			return new ItemRentalCarLocationRadioSelectBinding((LinearLayout) rootView, btnSelect,
					layoutLocationRadioSelect, textDeliveryAddress, textDeliveryDescription,
					textDeliveryFee, textDeliveryName);
		}
		// Reached only through a break. id here is the last ID assigned, which is the one not
		// found; for example, it is text_delivery_fee when the four views before it exist.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	/**
	 * Public, so a caller already holding the views can build a binding without lookups. No null
	 * checks are made here.
	 */
	public ItemRentalCarLocationRadioSelectBinding(@NonNull LinearLayout rootView,
			@NonNull RadioButton btnSelect, @NonNull LinearLayout layoutLocationRadioSelect,
			@NonNull TextView textDeliveryAddress, @NonNull TextView textDeliveryDescription,
			@NonNull TextView textDeliveryFee, @NonNull TextView textDeliveryName) {
		this.rootView = rootView;
		this.btnSelect = btnSelect;
		this.layoutLocationRadioSelect = layoutLocationRadioSelect;
		this.textDeliveryAddress = textDeliveryAddress;
		this.textDeliveryDescription = textDeliveryDescription;
		this.textDeliveryFee = textDeliveryFee;
		this.textDeliveryName = textDeliveryName;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
