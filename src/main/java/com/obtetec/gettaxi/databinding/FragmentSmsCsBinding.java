/*
 * Binds the fragment_sms_cs layout to typed fields: close and complete MtaxiButtons, a phone
 * EditText and a message TextView under a ConstraintLayout root. inflate creates the tree from the
 * layout resource and passes its root to bind. bind finds all four children by ID in a fixed order
 * and builds the binding. If any child is missing it throws, naming the first absent ID. The final
 * fields then keep the views found at bind time.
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

public final class FragmentSmsCsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final MtaxiButton btnComplete;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final TextView textMsg;

  public FragmentSmsCsBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnClose,
      @NonNull MtaxiButton btnComplete, @NonNull EditText editPhone, @NonNull TextView textMsg) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnComplete = btnComplete;
    this.editPhone = editPhone;
    this.textMsg = textMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmsCsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the caller adds the root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmsCsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added by hand so that bind receives the layout's top view,
    // not the parent, which an attaching inflate would return. A true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_sms_cs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmsCsBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    // Checks run in the order btn_close, btn_complete, edit_phone, text_msg; a break leaves id at
    // the one not found.
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      MtaxiButton btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      // edit_phone must resolve to an EditText; a view of another type under that ID fails the
      // cast that the generic findChildViewById call makes.
      id = R.id.edit_phone;
      EditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only once all four children are found, and it fails with
      // ClassCastException for any other root type.
      return new FragmentSmsCsBinding((ConstraintLayout) rootView, btnClose, btnComplete,
          editPhone, textMsg);
    }
    // For example, if btn_close and btn_complete exist but edit_phone does not, id is
    // R.id.edit_phone, and text_msg is never checked, so only edit_phone's resource name
    // appears.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
