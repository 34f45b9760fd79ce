/*
 * Binds a tag chip row from item_rental_car_tag. inflate builds the row, and bind finds the single
 * text_car_tag view under the LinearLayout root and wraps both. If the text view is absent, bind
 * throws with its resource name.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalCarTagBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull TextView textCarTag;

	public static @NonNull ItemRentalCarTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_car_tag, parent, false);
		// attachToParent true needs a non-null parent, since addView is called on it.
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCarTagBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.text_car_tag;
			TextView textCarTag = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCarTag == null) {
				break missingId;
			}

			// The root cast assumes the layout's top element is a LinearLayout.
			return new ItemRentalCarTagBinding((LinearLayout) rootView, textCarTag);
		}
		// With a single lookup, id can only be text_car_tag here.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	public ItemRentalCarTagBinding(@NonNull LinearLayout rootView, @NonNull TextView textCarTag) {
		this.rootView = rootView;
		this.textCarTag = textCarTag;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
