/*
 * Binds the activity_menu_other layout to typed fields. inflate builds the view tree, bind finds
 * each required child by id, and the constructor stores them in final fields. Callers use inflate,
 * or bind on a tree they already inflated, and then read the fields and getRoot. After a
 * successful bind, no field is null.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ActivityMenuOtherBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final ImageButton btnNotifyIcon;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityMenuOtherBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnClose,
      @NonNull ImageButton btnNotifyIcon, @NonNull TabLayout tabLayout,
      @NonNull ConstraintLayout titleBar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnNotifyIcon = btnNotifyIcon;
    this.tabLayout = tabLayout;
    this.titleBar = titleBar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuOtherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuOtherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that the returned view is this layout's own root, which bind
    // needs. With true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.activity_menu_other, parent, false);
    if (attachToParent) {
      // When attachToParent is true, the parent must be non-null or this call throws. The
      // one-argument inflate avoids this by passing null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuOtherBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the error can name the first missing view.
    int id;
    // Lookups run in the order btn_close, btnNotifyIcon, tabLayout, title_bar, viewPager. Any
    // break skips the return, so the code after this block runs only when a view was missing.
    missingId: {
      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnNotifyIcon;
      ImageButton btnNotifyIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifyIcon == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityMenuOtherBinding((LinearLayout) rootView, btnClose, btnNotifyIcon,
          tabLayout, titleBar, viewPager);
    }
    // Turns the recorded id into its resource name, so if tabLayout is absent the message names
    // tabLayout rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
