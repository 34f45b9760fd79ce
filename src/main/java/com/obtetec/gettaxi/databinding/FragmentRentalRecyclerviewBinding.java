/*
 * Holds the views of a generic list screen under a LinearLayout root: a clickable RecyclerView in
 * a SwipeRefreshLayout, and a textNoValue TextView beside it.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalRecyclerviewBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public ClickableRecyclerView recyclerView;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textNoValue;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the field as it stands, since nothing here sets it.
    return rootView;
  }
}
