/*
 * Holds typed references to the views of the fragment_rent_home layout, so callers never have to
 * look views up by ID themselves. inflate builds the view tree and passes its root to bind; bind
 * can also be called on a tree inflated elsewhere. bind finds eight child views and builds the
 * object only when every one is present. All fields are final, so an instance never changes after
 * construction.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentHomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnAddress;

  @NonNull
  public final PressButton btnBack;

  @NonNull
  public final LinearLayout containerLocations;

  @NonNull
  public final ImageView imgTop;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ConstraintLayout titleBar;

  /**
   * Stores the views as given, with no checks. bind is the path that proves each view exists
   * before it calls this.
   */
  public FragmentRentHomeBinding(@NonNull LinearLayout rootView, @NonNull PressButton btnAddress,
      @NonNull PressButton btnBack, @NonNull LinearLayout containerLocations,
      @NonNull ImageView imgTop, @NonNull LinearLayout layoutAddress,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView textTitle,
      @NonNull ConstraintLayout titleBar) {
    this.rootView = rootView;
    this.btnAddress = btnAddress;
    this.btnBack = btnBack;
    this.containerLocations = containerLocations;
    this.imgTop = imgTop;
    this.layoutAddress = layoutAddress;
    this.refreshLayout = refreshLayout;
    this.textTitle = textTitle;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root takes its layout parameters from it, but the tree is always
    // inflated detached. Inflating with attach on would return the parent rather than the new
    // root, and bind could not use that.
    View root = inflater.inflate(R.layout.fragment_rent_home, parent, false);
    // Attaching by hand keeps root in hand. A true flag with a null parent makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching, so a break leaves id naming the first view
    // not found. For example, if btn_address exists but btn_back does not, id ends as
    // R.id.btn_back and the later views are never checked.
    missingId: {
      id = R.id.btn_address;
      PressButton btnAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnAddress == null) {
        break missingId;
      }

      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.containerLocations;
      LinearLayout containerLocations = ViewBindings.findChildViewById(rootView, id);
      if (containerLocations == null) {
        break missingId;
      }

      id = R.id.img_top;
      ImageView imgTop = ViewBindings.findChildViewById(rootView, id);
      if (imgTop == null) {
        break missingId;
      }

      id = R.id.layout_address;
      LinearLayout layoutAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddress == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentRentHomeBinding((LinearLayout) rootView, btnAddress, btnBack,
          containerLocations, imgTop, layoutAddress, refreshLayout, textTitle, titleBar);
    }
    // getResourceName turns the integer ID into its package:type/entry name, so the message names
    // the view the inflated tree lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
