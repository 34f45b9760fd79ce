/*
 * Binds the activity_msgs layout to typed fields. inflate creates the view tree, bind resolves six
 * required children by id, and the constructor keeps them in final fields. A caller inflates once,
 * or binds an existing tree, and reads the fields and getRoot afterwards. A successful bind
 * guarantees that every field is non-null.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ActivityMsgsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final AppCompatCheckBox checkboxEnableNoneMeter;

  @NonNull
  public final LinearLayout dispDriverLayout;

  @NonNull
  public final LinearLayout layoutEnableNoneMeter;

  @NonNull
  public final MtaxiButton layoutOK;

  @NonNull
  public final ConstraintLayout titleBar;

  public ActivityMsgsBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnBack,
      @NonNull AppCompatCheckBox checkboxEnableNoneMeter, @NonNull LinearLayout dispDriverLayout,
      @NonNull LinearLayout layoutEnableNoneMeter, @NonNull MtaxiButton layoutOK,
      @NonNull ConstraintLayout titleBar) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.checkboxEnableNoneMeter = checkboxEnableNoneMeter;
    this.dispDriverLayout = dispDriverLayout;
    this.layoutEnableNoneMeter = layoutEnableNoneMeter;
    this.layoutOK = layoutOK;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMsgsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMsgsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attach keeps the return value as the inflated root, which bind must
    // receive. Attaching, if requested, is done separately just below.
    View root = inflater.inflate(R.layout.activity_msgs, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails here with NullPointerException.
      // inflate(inflater) always uses null and false, so it never reaches this line.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMsgsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the first missing view.
    int id;
    // Six lookups run in the order btn_back, checkbox_enable_none_meter, disp_driver_layout,
    // layout_enable_none_meter, layoutOK, title_bar. The first null breaks out and skips the
    // return, so the later views are never searched.
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.checkbox_enable_none_meter;
      AppCompatCheckBox checkboxEnableNoneMeter = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEnableNoneMeter == null) {
        break missingId;
      }

      id = R.id.disp_driver_layout;
      LinearLayout dispDriverLayout = ViewBindings.findChildViewById(rootView, id);
      if (dispDriverLayout == null) {
        break missingId;
      }

      id = R.id.layout_enable_none_meter;
      LinearLayout layoutEnableNoneMeter = ViewBindings.findChildViewById(rootView, id);
      if (layoutEnableNoneMeter == null) {
        break missingId;
      }

      id = R.id.layoutOK;
      MtaxiButton layoutOK = ViewBindings.findChildViewById(rootView, id);
      if (layoutOK == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reaching here means all six lookups succeeded. The cast assumes the layout root is a
      // LinearLayout and throws ClassCastException otherwise.
      return new ActivityMsgsBinding((LinearLayout) rootView, btnBack, checkboxEnableNoneMeter,
          dispDriverLayout, layoutEnableNoneMeter, layoutOK, titleBar);
    }
    // id still holds the failed lookup's id. For example, if btn_back and the checkbox were found
    // but disp_driver_layout was not, it holds disp_driver_layout's id, and getResourceName gives
    // its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
