/*
 * Binds activity_call_case_info_edit, the hand-typed sender or receiver: back and confirm buttons
 * and the six input fields. bind throws a NullPointerException naming the first view missing.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ActivityCallCaseInfoEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final EditText editCompany;

  @NonNull
  public final EditText editContact;

  @NonNull
  public final EditText editAddress;

  @NonNull
  public final EditText editTel;

  @NonNull
  public final EditText editExtension;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final MtaxiButton btnConfirm;

  public ActivityCallCaseInfoEditBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnBack, @NonNull TextView textTitle, @NonNull EditText editCompany, @NonNull EditText editContact, @NonNull EditText editAddress, @NonNull EditText editTel, @NonNull EditText editExtension, @NonNull EditText editPhone, @NonNull MtaxiButton btnConfirm) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.textTitle = textTitle;
    this.editCompany = editCompany;
    this.editContact = editContact;
    this.editAddress = editAddress;
    this.editTel = editTel;
    this.editExtension = editExtension;
    this.editPhone = editPhone;
    this.btnConfirm = btnConfirm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCallCaseInfoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCallCaseInfoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_call_case_info_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCallCaseInfoEditBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.edit_company;
      EditText editCompany = ViewBindings.findChildViewById(rootView, id);
      if (editCompany == null) {
        break missingId;
      }

      id = R.id.edit_contact;
      EditText editContact = ViewBindings.findChildViewById(rootView, id);
      if (editContact == null) {
        break missingId;
      }

      id = R.id.edit_address;
      EditText editAddress = ViewBindings.findChildViewById(rootView, id);
      if (editAddress == null) {
        break missingId;
      }

      id = R.id.edit_tel;
      EditText editTel = ViewBindings.findChildViewById(rootView, id);
      if (editTel == null) {
        break missingId;
      }

      id = R.id.edit_extension;
      EditText editExtension = ViewBindings.findChildViewById(rootView, id);
      if (editExtension == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      MtaxiButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      return new ActivityCallCaseInfoEditBinding((ConstraintLayout) rootView, btnBack, textTitle, editCompany, editContact, editAddress, editTel, editExtension, editPhone, btnConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
