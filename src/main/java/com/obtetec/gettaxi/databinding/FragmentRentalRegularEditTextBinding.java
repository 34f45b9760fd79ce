/*
 * Holds the views of a single text field editing screen under a LinearLayout root: back and store
 * PressButtons, one EditText and two title TextViews.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalRegularEditTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final PressButton btnStore;

  @NonNull
  public final EditText edittext;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textTitleSmall;

  public FragmentRentalRegularEditTextBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull PressButton btnStore,
      @NonNull EditText edittext,
      @NonNull TextView textTitle,
      @NonNull TextView textTitleSmall) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnStore = btnStore;
    this.edittext = edittext;
    this.textTitle = textTitle;
    this.textTitleSmall = textTitleSmall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the public rootView field as currently assigned.
    return rootView;
  }

  @NonNull
  public static FragmentRentalRegularEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalRegularEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_regular_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalRegularEditTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_store;
      PressButton btnStore = ViewBindings.findChildViewById(rootView, id);
      if (btnStore == null) {
        break missingId;
      }

      id = R.id.edittext;
      EditText edittext = ViewBindings.findChildViewById(rootView, id);
      if (edittext == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_title_small;
      TextView textTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (textTitleSmall == null) {
        break missingId;
      }

      return new FragmentRentalRegularEditTextBinding((LinearLayout) rootView, btnBack, btnStore, edittext, textTitle, textTitleSmall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
