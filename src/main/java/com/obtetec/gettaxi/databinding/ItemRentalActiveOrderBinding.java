/*
 * Binds an inflated rental-order row to typed references. inflate builds the view tree from
 * item_rental_active_order and hands it to bind. bind looks up the car image and five text views
 * by ID under the root, then passes them, with the root cast to LinearLayout, to the constructor.
 * The first lookup that comes back null stops the search and throws an exception naming that ID,
 * so a returned binding always has every field set. The object only holds references and never
 * sets any view content.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalActiveOrderBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull ImageView imgCar;
	public final @NonNull TextView textCarLocation;
	public final @NonNull TextView textCarName;
	public final @NonNull TextView textCarPlateNo;
	public final @NonNull TextView textDays;
	public final @NonNull TextView textStatusMessage;

	public static @NonNull ItemRentalActiveOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		// Passing parent with attachToRoot false lets the inflater build layout params from the
		// parent without attaching the view. When attachToParent is true the view is added on the
		// next line, so parent must then be non-null or addView throws.
		View inflateView = inflater.inflate(R.layout.item_rental_active_order, parent, false);
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalActiveOrderBinding bind(@NonNull View rootView) {
		// id is reassigned before each lookup, so after a break it holds the ID that failed. For
		// example, a row that lacks text_days but has the first four views reports text_days.
		int id;
		missingId: {
			id = R.id.img_car;
			ImageView imgCar = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (imgCar == null) {
				break missingId;
			}

			id = R.id.text_car_location;
			TextView textCarLocation = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCarLocation == null) {
				break missingId;
			}

			id = R.id.text_car_name;
			TextView textCarName = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCarName == null) {
				break missingId;
			}

			id = R.id.text_car_plate_no;
			TextView textCarPlateNo = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCarPlateNo == null) {
				break missingId;
			}

			id = R.id.text_days;
			TextView textDays = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDays == null) {
				break missingId;
			}

			id = R.id.text_status_message;
			TextView textStatusMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textStatusMessage == null) {
				break missingId;
			}

			return new ItemRentalActiveOrderBinding((LinearLayout) rootView, imgCar, textCarLocation,
					textCarName, textCarPlateNo, textDays, textStatusMessage);
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	public ItemRentalActiveOrderBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCar,
			@NonNull TextView textCarLocation, @NonNull TextView textCarName,
			@NonNull TextView textCarPlateNo, @NonNull TextView textDays,
			@NonNull TextView textStatusMessage) {
		this.rootView = rootView;
		this.imgCar = imgCar;
		this.textCarLocation = textCarLocation;
		this.textCarName = textCarName;
		this.textCarPlateNo = textCarPlateNo;
		this.textDays = textDays;
		this.textStatusMessage = textStatusMessage;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
