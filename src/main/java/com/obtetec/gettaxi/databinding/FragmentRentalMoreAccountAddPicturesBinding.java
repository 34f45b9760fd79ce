/*
 * Groups a screen for adding front and back pictures. It holds an image button and a label for
 * each side, back and store buttons, and title and description texts.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalMoreAccountAddPicturesBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PressButton btnBack;

  /**
   * btnImgBack and btnImgFront are ImageButtons, separate from the PressButton fields btnBack and
   * btnStore.
   */
  @NonNull
  public final ImageButton btnImgBack;

  @NonNull
  public final ImageButton btnImgFront;

  @NonNull
  public final PressButton btnStore;

  @NonNull
  public final TextView textBack;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textFront;

  @NonNull
  public final TextView textTitle;

  public FragmentRentalMoreAccountAddPicturesBinding(@NonNull ConstraintLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull ImageButton btnImgBack,
      @NonNull ImageButton btnImgFront,
      @NonNull PressButton btnStore,
      @NonNull TextView textBack,
      @NonNull TextView textDescription,
      @NonNull TextView textFront,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnImgBack = btnImgBack;
    this.btnImgFront = btnImgFront;
    this.btnStore = btnStore;
    this.textBack = textBack;
    this.textDescription = textDescription;
    this.textFront = textFront;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalMoreAccountAddPicturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalMoreAccountAddPicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_more_account_add_pictures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalMoreAccountAddPicturesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_img_back;
      ImageButton btnImgBack = ViewBindings.findChildViewById(rootView, id);
      if (btnImgBack == null) {
        break missingId;
      }

      id = R.id.btn_img_front;
      ImageButton btnImgFront = ViewBindings.findChildViewById(rootView, id);
      if (btnImgFront == null) {
        break missingId;
      }

      id = R.id.btn_store;
      PressButton btnStore = ViewBindings.findChildViewById(rootView, id);
      if (btnStore == null) {
        break missingId;
      }

      id = R.id.text_back;
      TextView textBack = ViewBindings.findChildViewById(rootView, id);
      if (textBack == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_front;
      TextView textFront = ViewBindings.findChildViewById(rootView, id);
      if (textFront == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new FragmentRentalMoreAccountAddPicturesBinding((ConstraintLayout) rootView, btnBack, btnImgBack, btnImgFront, btnStore, textBack, textDescription, textFront, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
