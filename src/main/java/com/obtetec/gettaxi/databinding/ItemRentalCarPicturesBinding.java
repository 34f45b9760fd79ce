/*
 * Binds a picture row whose layout root is itself the ImageView, so rootView and imgWishCar are
 * the same view object.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.R;

public final class ItemRentalCarPicturesBinding implements ViewBinding {
	public final @NonNull ImageView rootView;
	public final @NonNull ImageView imgWishCar;

	public static @NonNull ItemRentalCarPicturesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_car_pictures, parent, false);
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCarPicturesBinding bind(@NonNull View rootView) {
		// An explicit null check takes the place of the ID search, because there are no children
		// to look up, only the root.
		if (rootView == null) {
			throw new NullPointerException("rootView");
		}

		// The same view is passed twice. A root that is not an ImageView throws ClassCastException
		// here.
		return new ItemRentalCarPicturesBinding((ImageView) rootView, (ImageView) rootView);
	}


	public ItemRentalCarPicturesBinding(@NonNull ImageView rootView,
			@NonNull ImageView imgWishCar) {
		this.rootView = rootView;
		this.imgWishCar = imgWishCar;
	}

	@Override
	public @NonNull ImageView getRoot() {
		return rootView;
	}
}
