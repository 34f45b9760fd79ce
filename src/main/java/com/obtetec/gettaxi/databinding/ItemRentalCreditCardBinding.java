/*
 * Binds a credit-card row from item_rental_credit_card. inflate builds the tree, and bind looks up
 * an add-card ConstraintLayout and then two text views under the LinearLayout root. When all three
 * exist they go to the constructor; the first one missing stops the lookups and throws with its
 * resource name.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalCreditCardBinding implements ViewBinding {
	public final @NonNull LinearLayout rootView;
	public final @NonNull ConstraintLayout layoutAddCard;
	public final @NonNull TextView textCreditCard;
	public final @NonNull TextView textDefaultCreditSetting;

	public static @NonNull ItemRentalCreditCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
		View inflateView = inflater.inflate(R.layout.item_rental_credit_card, parent, false);
		// The view is inflated with attachToRoot false and added afterwards, so parent is required
		// only when attachToParent is true.
		if (attachToParent) parent.addView(inflateView);
		return bind(inflateView);
	}

	public static @NonNull ItemRentalCreditCardBinding bind(@NonNull View rootView) {
		int id;
		missingId: {
			id = R.id.layout_add_card;
			// The cast needs a ConstraintLayout. A LinearLayout or other view group with this ID
			// fails with ClassCastException, not the missing-view message.
			ConstraintLayout layoutAddCard = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
			if (layoutAddCard == null) {
				break missingId;
			}

			id = R.id.text_credit_card;
			TextView textCreditCard = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textCreditCard == null) {
				break missingId;
			}

			id = R.id.text_default_credit_setting;
			TextView textDefaultCreditSetting = (TextView) ViewBindings.findChildViewById(rootView, id);
			if (textDefaultCreditSetting == null) {
				break missingId;
			}

			return new ItemRentalCreditCardBinding((LinearLayout) rootView, layoutAddCard, textCreditCard, textDefaultCreditSetting);
		}
		// Only reached on a break. For example, if layout_add_card and text_credit_card exist but
		// text_default_credit_setting does not, id holds text_default_credit_setting.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}


	public ItemRentalCreditCardBinding(@NonNull LinearLayout rootView,
			@NonNull ConstraintLayout layoutAddCard, @NonNull TextView textCreditCard,
			@NonNull TextView textDefaultCreditSetting) {
		this.rootView = rootView;
		this.layoutAddCard = layoutAddCard;
		this.textCreditCard = textCreditCard;
		this.textDefaultCreditSetting = textDefaultCreditSetting;
	}

	@Override
	public @NonNull LinearLayout getRoot() {
		return rootView;
	}
}
