/*
 * Turns the new-contact layout into one object with a typed reference for each required view.
 * inflate builds the view tree from R.layout.fragment_new_contact and passes its root to bind.
 * bind looks up every child by id and either builds the binding or throws, naming the first id it
 * could not find. The binding keeps no state other than the final view fields set by the
 * constructor. bind can also be called directly on a tree that was inflated somewhere else.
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
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentNewContactBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final MtaxiButton btnNext;

  @NonNull
  public final AppCompatCheckBox checkbox;

  @NonNull
  public final EditText editName;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView textPaySelect;

  /**
   * Stores each view exactly as given, with no lookups or checks, so a caller that skips bind must
   * pass views that belong to this layout.
   */
  public FragmentNewContactBinding(@NonNull ConstraintLayout rootView,
      @NonNull MtaxiButton btnClose, @NonNull MtaxiButton btnNext,
      @NonNull AppCompatCheckBox checkbox, @NonNull EditText editName, @NonNull EditText editPhone,
      @NonNull LinearLayout layoutContent, @NonNull TextView textPaySelect) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNext = btnNext;
    this.checkbox = checkbox;
    this.editName = editName;
    this.editPhone = editPhone;
    this.layoutContent = layoutContent;
    this.textPaySelect = textPaySelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a
   * container, and the caller must add it to one.
   */
  @NonNull
  public static FragmentNewContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself rather than the
    // parent. The parent, when given, still shapes the root's layout params, and the root is added
    // by hand just below.
    View root = inflater.inflate(R.layout.fragment_new_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewContactBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error names the missing view.
    int id;
    // A failed lookup breaks out of this labeled block, which skips the return and falls through
    // to the throw. Lookups run in the order shown, so if both btn_close and btn_next are absent,
    // the error names btn_close.
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_next;
      MtaxiButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.checkbox;
      AppCompatCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.edit_name;
      EditText editName = ViewBindings.findChildViewById(rootView, id);
      if (editName == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.text_pay_select;
      TextView textPaySelect = ViewBindings.findChildViewById(rootView, id);
      if (textPaySelect == null) {
        break missingId;
      }

      return new FragmentNewContactBinding((ConstraintLayout) rootView, btnClose, btnNext, checkbox,
          editName, editPhone, layoutContent, textPaySelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
