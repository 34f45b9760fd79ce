/*
 * Holds the views of an order message screen under a LinearLayout root: a send control, a text
 * input and a clickable message list.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalOrderMessageBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  /**
   * btnSend is declared as a TextView rather than a button type, so only TextView methods are
   * available through it; click listeners still work because any View takes one.
   */
  @NonNull
  public TextView btnSend;

  @NonNull
  public EditText editTextMsg;

  @NonNull
  public ClickableRecyclerView listMsg;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
