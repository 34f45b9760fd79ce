/*
 * Groups a member area with account and help buttons, a member image, a name text and a
 * pull-to-refresh container, all as public non-final fields.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalMoreBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PressButton btnAccount;

  @NonNull
  public final PressButton btnHelp;

  @NonNull
  public final ImageView imgMember;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textMineName;

  public FragmentRentalMoreBinding(@NonNull FrameLayout rootView,
      @NonNull PressButton btnAccount,
      @NonNull PressButton btnHelp,
      @NonNull ImageView imgMember,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textMineName) {
    this.rootView = rootView;
    this.btnAccount = btnAccount;
    this.btnHelp = btnHelp;
    this.imgMember = imgMember;
    this.refreshLayout = refreshLayout;
    this.textMineName = textMineName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalMoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_account;
      PressButton btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btn_help;
      PressButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.img_member;
      ImageView imgMember = ViewBindings.findChildViewById(rootView, id);
      if (imgMember == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_mine_name;
      TextView textMineName = ViewBindings.findChildViewById(rootView, id);
      if (textMineName == null) {
        break missingId;
      }

      return new FragmentRentalMoreBinding((FrameLayout) rootView, btnAccount, btnHelp, imgMember, refreshLayout, textMineName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
