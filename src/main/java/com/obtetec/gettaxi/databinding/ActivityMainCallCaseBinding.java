/*
 * Binds activity_main_call_case, the courier account's home: back and log-out buttons, title, the
 * tab bar, the send-order button and the container of the tab's fragment. bind throws a NullPointerException naming the
 * first view missing.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ActivityMainCallCaseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final MtaxiButton btnLogout;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MtaxiButton btnSend;

  @NonNull
  public final FrameLayout layoutContainer;

  public ActivityMainCallCaseBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnBack, @NonNull TextView textTitle, @NonNull MtaxiButton btnLogout, @NonNull TabLayout tabLayout, @NonNull MtaxiButton btnSend, @NonNull FrameLayout layoutContainer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.textTitle = textTitle;
    this.btnLogout = btnLogout;
    this.tabLayout = tabLayout;
    this.btnSend = btnSend;
    this.layoutContainer = layoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainCallCaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainCallCaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_call_case, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainCallCaseBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MtaxiButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.btn_send;
      MtaxiButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.layout_container;
      FrameLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      return new ActivityMainCallCaseBinding((ConstraintLayout) rootView, btnBack, textTitle, btnLogout, tabLayout, btnSend, layoutContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
