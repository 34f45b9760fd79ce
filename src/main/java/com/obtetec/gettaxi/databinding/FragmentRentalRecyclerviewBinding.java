/*
 * Holds the views of a generic list screen under a LinearLayout root: a clickable RecyclerView in
 * a SwipeRefreshLayout, and a textNoValue TextView beside it.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentRentalRecyclerviewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ClickableRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView textNoValue;

  public FragmentRentalRecyclerviewBinding(@NonNull LinearLayout rootView,
      @NonNull ClickableRecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView textNoValue) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.textNoValue = textNoValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the field as it stands, since nothing here sets it.
    return rootView;
  }

  @NonNull
  public static FragmentRentalRecyclerviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalRecyclerviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_recyclerview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalRecyclerviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      ClickableRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_no_value;
      TextView textNoValue = ViewBindings.findChildViewById(rootView, id);
      if (textNoValue == null) {
        break missingId;
      }

      return new FragmentRentalRecyclerviewBinding((LinearLayout) rootView, recyclerView, refreshLayout, textNoValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
