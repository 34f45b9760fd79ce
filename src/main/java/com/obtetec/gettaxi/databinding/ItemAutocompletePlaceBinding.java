/*
 * Binds the autocomplete place row layout. inflate builds the view tree and passes it to bind,
 * which looks up each required child by ID and wraps the views in an immutable holder. bind throws
 * instead of returning a partial binding when a child is missing. The root LinearLayout also
 * serves as layoutAutocomplete, so both fields name the same view.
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

public final class ItemAutocompletePlaceBinding implements ViewBinding {
  /**
   * Holds the same object as layoutAutocomplete when the binding is built by bind.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final LinearLayout layoutAutocomplete;

  @NonNull
  public final LinearLayout layoutNoResult;

  @NonNull
  public final TextView textNoResult;

  @NonNull
  public final TextView textPrimary;

  @NonNull
  public final TextView textSecondary;

  /**
   * Stores the views exactly as given; only bind checks first that each one was found.
   */
  public ItemAutocompletePlaceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutAddress, @NonNull LinearLayout layoutAutocomplete,
      @NonNull LinearLayout layoutNoResult, @NonNull TextView textNoResult,
      @NonNull TextView textPrimary, @NonNull TextView textSecondary) {
    this.rootView = rootView;
    this.layoutAddress = layoutAddress;
    this.layoutAutocomplete = layoutAutocomplete;
    this.layoutNoResult = layoutNoResult;
    this.textNoResult = textNoResult;
    this.textPrimary = textPrimary;
    this.textSecondary = textSecondary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAutocompletePlaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent is used only to create layout params. Attaching is
    // done separately by addView, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_autocomplete_place, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAutocompletePlaceBinding bind(@NonNull View rootView) {
    // The first required child that is missing is reported by its resource name.
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that was not found. The
    // success path returns from inside the block and never reaches the throw.
    missingId: {
      id = R.id.layout_address;
      LinearLayout layoutAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddress == null) {
        break missingId;
      }

      // No lookup is done here; the root itself becomes layoutAutocomplete. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout layoutAutocomplete = (LinearLayout) rootView;

      id = R.id.layout_no_result;
      LinearLayout layoutNoResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoResult == null) {
        break missingId;
      }

      id = R.id.text_no_result;
      TextView textNoResult = ViewBindings.findChildViewById(rootView, id);
      if (textNoResult == null) {
        break missingId;
      }

      id = R.id.text_primary;
      TextView textPrimary = ViewBindings.findChildViewById(rootView, id);
      if (textPrimary == null) {
        break missingId;
      }

      id = R.id.text_secondary;
      TextView textSecondary = ViewBindings.findChildViewById(rootView, id);
      if (textSecondary == null) {
        break missingId;
      }

      return new ItemAutocompletePlaceBinding((LinearLayout) rootView, layoutAddress,
          layoutAutocomplete, layoutNoResult, textNoResult, textPrimary, textSecondary);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
