/*
 * Holds the views of an order message screen under a LinearLayout root: a send control, a text
 * input and a clickable message list.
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
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalOrderMessageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * btnSend is declared as a TextView rather than a button type, so only TextView methods are
   * available through it; click listeners still work because any View takes one.
   */
  @NonNull
  public final TextView btnSend;

  @NonNull
  public final EditText editTextMsg;

  @NonNull
  public final ClickableRecyclerView listMsg;

  public FragmentRentalOrderMessageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSend,
      @NonNull EditText editTextMsg,
      @NonNull ClickableRecyclerView listMsg) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.editTextMsg = editTextMsg;
    this.listMsg = listMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalOrderMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalOrderMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_order_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalOrderMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_send;
      TextView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.edit_text_msg;
      EditText editTextMsg = ViewBindings.findChildViewById(rootView, id);
      if (editTextMsg == null) {
        break missingId;
      }

      id = R.id.list_msg;
      ClickableRecyclerView listMsg = ViewBindings.findChildViewById(rootView, id);
      if (listMsg == null) {
        break missingId;
      }

      return new FragmentRentalOrderMessageBinding((LinearLayout) rootView, btnSend, editTextMsg, listMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
