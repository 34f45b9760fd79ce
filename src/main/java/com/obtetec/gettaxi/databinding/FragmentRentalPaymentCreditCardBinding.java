/*
 * Holds the views of a payment card list screen under a LinearLayout root: back and store
 * PressButtons, and a clickable list inside a SwipeRefreshLayout.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalPaymentCreditCardBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnBack;

  @NonNull
  public PressButton btnStore;

  @NonNull
  public ClickableRecyclerView recyclerView;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns rootView as currently assigned; the field is public and not final.
    return rootView;
  }
}
