/*
 * Holds the views of a support chat screen: close and send buttons, a message input, a clickable
 * message list and a title bar, all under a LinearLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalMoreSupportChatBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final PressButton btnSend;

  @NonNull
  public final EditText editTextMsg;

  @NonNull
  public final ClickableRecyclerView listMsg;

  @NonNull
  public final ConstraintLayout titleBar;

  public FragmentRentalMoreSupportChatBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull PressButton btnSend,
      @NonNull EditText editTextMsg,
      @NonNull ClickableRecyclerView listMsg,
      @NonNull ConstraintLayout titleBar) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSend = btnSend;
    this.editTextMsg = editTextMsg;
    this.listMsg = listMsg;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns whatever rootView holds at the time of the call, because the fields are public and
    // not final and any holder of the binding may reassign them.
    return rootView;
  }

  @NonNull
  public static FragmentRentalMoreSupportChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalMoreSupportChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_more_support_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalMoreSupportChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_send;
      PressButton btnSend = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new FragmentRentalMoreSupportChatBinding((LinearLayout) rootView, btnClose, btnSend, editTextMsg, listMsg, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
