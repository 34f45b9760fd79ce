/*
 * Pairs a filter Button with a clickable order list under a LinearLayout root. All three fields
 * are public and not final.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalHistoryOrderListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * This is a plain Button, not a PressButton like those in the other bindings.
   */
  @NonNull
  public final Button btnFilter;

  @NonNull
  public final ClickableRecyclerView recyclerView;

  public FragmentRentalHistoryOrderListBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnFilter,
      @NonNull ClickableRecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnFilter = btnFilter;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalHistoryOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalHistoryOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_history_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalHistoryOrderListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_filter;
      Button btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      ClickableRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentRentalHistoryOrderListBinding((LinearLayout) rootView, btnFilter, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
