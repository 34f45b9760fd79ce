/*
 * Binds a rental-car list row from item_rental_car to typed fields: a favorite PressButton, two
 * container layouts, a ClickableRecyclerView for car pictures, a RecyclerView for tags and four
 * text views. inflate creates the tree and delegates to bind. bind resolves each ID in a fixed
 * order and either builds the binding through the constructor or throws on the first ID it cannot
 * find. Fields are final and public, so callers read the views directly but cannot swap them out.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class ItemRentalCarBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull PressButton btnFavorite;
	public final @NonNull LinearLayout layoutCar;
	public final @NonNull LinearLayout layoutFavorite;
	public final @NonNull ClickableRecyclerView recyclerCarPictures;
	public final @NonNull RecyclerView recyclerTags;
	public final @NonNull TextView textCarOwner;
	public final @NonNull TextView textWishCar;
	public final @NonNull TextView textWishCarStars;
	public final @NonNull TextView textWishCarTotalPrice;

	public static @NonNull ItemRentalCarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_car, parent, false);
		// addView runs only when attachToParent is true, so parent may be null only when it is
		// false.
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCarBinding bind(@NonNull View rootView) {
		int id;
		// In this labeled block, each failed lookup breaks out past the return. That leaves id set
		// to the missing ID, so the code after the block can name it.
		missingId: {
			id = R.id.btn_favorite;
			PressButton btnFavorite = (PressButton) ViewBindings.findChildViewById(rootView, id);
			if (btnFavorite == null) {
				break missingId;
			}

			id = R.id.layout_car;
			LinearLayout layoutCar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutCar == null) {
				break missingId;
			}

			id = R.id.layout_favorite;
			LinearLayout layoutFavorite = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutFavorite == null) {
				break missingId;
			}

			id = R.id.recycler_car_pictures;
			// The cast requires the view with this ID to be a ClickableRecyclerView, not a plain
			// RecyclerView. A plain one fails with ClassCastException rather than the missing-view
			// message.
			ClickableRecyclerView recyclerCarPictures = (ClickableRecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (recyclerCarPictures == null) {
				break missingId;
			}

			id = R.id.recycler_tags;
			RecyclerView recyclerTags = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (recyclerTags == null) {
				break missingId;
			}

			id = R.id.text_car_owner;
			TextView textCarOwner = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCarOwner == null) {
				break missingId;
			}

			id = R.id.text_wish_car;
			TextView textWishCar = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textWishCar == null) {
				break missingId;
			}

			id = R.id.text_wish_car_stars;
			TextView textWishCarStars = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textWishCarStars == null) {
				break missingId;
			}

			id = R.id.text_wish_car_total_price;
			TextView textWishCarTotalPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textWishCarTotalPrice == null) {
				break missingId;
			}

			// The root itself must be a LinearLayout; any other root type throws
			// ClassCastException even though every child was found.
			return new ItemRentalCarBinding((LinearLayout) rootView, btnFavorite, layoutCar,
					layoutFavorite, recyclerCarPictures, recyclerTags, textCarOwner, textWishCar,
					textWishCarStars, textWishCarTotalPrice);
		}
		// getResourceName turns the numeric ID into its package:type/name form for the exception
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	public ItemRentalCarBinding(@NonNull LinearLayout rootView, @NonNull PressButton btnFavorite,
			@NonNull LinearLayout layoutCar, @NonNull LinearLayout layoutFavorite,
			@NonNull ClickableRecyclerView recyclerCarPictures, @NonNull RecyclerView recyclerTags,
			@NonNull TextView textCarOwner, @NonNull TextView textWishCar,
			@NonNull TextView textWishCarStars, @NonNull TextView textWishCarTotalPrice) {
		this.rootView = rootView;
		this.btnFavorite = btnFavorite;
		this.layoutCar = layoutCar;
		this.layoutFavorite = layoutFavorite;
		this.recyclerCarPictures = recyclerCarPictures;
		this.recyclerTags = recyclerTags;
		this.textCarOwner = textCarOwner;
		this.textWishCar = textWishCar;
		this.textWishCarStars = textWishCarStars;
		this.textWishCarTotalPrice = textWishCarTotalPrice;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
