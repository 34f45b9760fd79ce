/*
 * Groups an account screen under a FrameLayout root with a pull-to-refresh container. It holds
 * texts for name, phone, email, birthday, address and ID card number, and six ConstraintLayout
 * rows for name, birthday, address, ID card, ID card number and licence.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalMoreAccountBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final PressButton btnBack;

  /**
   * btnEmailVerified, btnIdCard and btnLicense are TextViews, not PressButtons, even though their
   * names start with btn.
   */
  @NonNull
  public final TextView btnEmailVerified;

  @NonNull
  public final TextView btnIdCard;

  @NonNull
  public final TextView btnLicense;

  /**
   * The rows are typed as ConstraintLayout, so any code that reads their layout parameters gets
   * ConstraintLayout parameters.
   */
  @NonNull
  public final ConstraintLayout layoutAddress;

  @NonNull
  public final ConstraintLayout layoutBirthday;

  @NonNull
  public final ConstraintLayout layoutIdCard;

  @NonNull
  public final ConstraintLayout layoutIdCardNumber;

  @NonNull
  public final ConstraintLayout layoutLicense;

  @NonNull
  public final ConstraintLayout layoutName;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textBirthday;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textIdCardNumber;

  @NonNull
  public final TextView textName;

  @NonNull
  public final TextView textPhone;

  public FragmentRentalMoreAccountBinding(@NonNull FrameLayout rootView,
      @NonNull PressButton btnBack,
      @NonNull TextView btnEmailVerified,
      @NonNull TextView btnIdCard,
      @NonNull TextView btnLicense,
      @NonNull ConstraintLayout layoutAddress,
      @NonNull ConstraintLayout layoutBirthday,
      @NonNull ConstraintLayout layoutIdCard,
      @NonNull ConstraintLayout layoutIdCardNumber,
      @NonNull ConstraintLayout layoutLicense,
      @NonNull ConstraintLayout layoutName,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textAddress,
      @NonNull TextView textBirthday,
      @NonNull TextView textEmail,
      @NonNull TextView textIdCardNumber,
      @NonNull TextView textName,
      @NonNull TextView textPhone) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEmailVerified = btnEmailVerified;
    this.btnIdCard = btnIdCard;
    this.btnLicense = btnLicense;
    this.layoutAddress = layoutAddress;
    this.layoutBirthday = layoutBirthday;
    this.layoutIdCard = layoutIdCard;
    this.layoutIdCardNumber = layoutIdCardNumber;
    this.layoutLicense = layoutLicense;
    this.layoutName = layoutName;
    this.refreshLayout = refreshLayout;
    this.textAddress = textAddress;
    this.textBirthday = textBirthday;
    this.textEmail = textEmail;
    this.textIdCardNumber = textIdCardNumber;
    this.textName = textName;
    this.textPhone = textPhone;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalMoreAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalMoreAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_more_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalMoreAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_back;
      PressButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_email_verified;
      TextView btnEmailVerified = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailVerified == null) {
        break missingId;
      }

      id = R.id.btn_id_card;
      TextView btnIdCard = ViewBindings.findChildViewById(rootView, id);
      if (btnIdCard == null) {
        break missingId;
      }

      id = R.id.btn_license;
      TextView btnLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnLicense == null) {
        break missingId;
      }

      id = R.id.layout_address;
      ConstraintLayout layoutAddress = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddress == null) {
        break missingId;
      }

      id = R.id.layout_birthday;
      ConstraintLayout layoutBirthday = ViewBindings.findChildViewById(rootView, id);
      if (layoutBirthday == null) {
        break missingId;
      }

      id = R.id.layout_id_card;
      ConstraintLayout layoutIdCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutIdCard == null) {
        break missingId;
      }

      id = R.id.layout_id_card_number;
      ConstraintLayout layoutIdCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutIdCardNumber == null) {
        break missingId;
      }

      id = R.id.layout_license;
      ConstraintLayout layoutLicense = ViewBindings.findChildViewById(rootView, id);
      if (layoutLicense == null) {
        break missingId;
      }

      id = R.id.layout_name;
      ConstraintLayout layoutName = ViewBindings.findChildViewById(rootView, id);
      if (layoutName == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_address;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
        break missingId;
      }

      id = R.id.text_birthday;
      TextView textBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textBirthday == null) {
        break missingId;
      }

      id = R.id.text_email;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.text_id_card_number;
      TextView textIdCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (textIdCardNumber == null) {
        break missingId;
      }

      id = R.id.text_name;
      TextView textName = ViewBindings.findChildViewById(rootView, id);
      if (textName == null) {
        break missingId;
      }

      id = R.id.text_phone;
      TextView textPhone = ViewBindings.findChildViewById(rootView, id);
      if (textPhone == null) {
        break missingId;
      }

      return new FragmentRentalMoreAccountBinding((FrameLayout) rootView, btnBack, btnEmailVerified, btnIdCard, btnLicense, layoutAddress, layoutBirthday, layoutIdCard, layoutIdCardNumber, layoutLicense, layoutName, refreshLayout, textAddress, textBirthday, textEmail, textIdCardNumber, textName, textPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
