/*
 * Holds the views of a support chat screen: close and send buttons, a message input, a clickable
 * message list and a title bar, all under a LinearLayout root.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalMoreSupportChatBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnSend;

  @NonNull
  public EditText editTextMsg;

  @NonNull
  public ClickableRecyclerView listMsg;

  @NonNull
  public ConstraintLayout titleBar;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns whatever rootView holds at the time of the call, because the fields are public and
    // not final and any holder of the binding may reassign them.
    return rootView;
  }
}
