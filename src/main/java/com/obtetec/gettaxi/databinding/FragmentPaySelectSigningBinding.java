/*
 * Gives typed access to a layout made of a ListView, a TabLayout paired with a ViewPager2, two
 * plain line views and a completion button. inflate builds R.layout.fragment_pay_select_signing
 * and passes its root to bind. bind resolves all seven children by id and throws, naming the id,
 * at the first one that is missing. Once built, the binding only holds final references, and
 * getRoot returns the ConstraintLayout that owns them.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentPaySelectSigningBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnComplete;

  @NonNull
  public final LinearLayout layoutDiscountContent;

  @NonNull
  public final ListView listDiscount;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final View viewTabBottomLine;

  @NonNull
  public final View viewTabTopLine;

  /**
   * Assigns each argument to its field unchanged. The constructor checks nothing, so each field's
   * correctness rests on bind or on the caller.
   */
  public FragmentPaySelectSigningBinding(@NonNull ConstraintLayout rootView,
      @NonNull MtaxiButton btnComplete, @NonNull LinearLayout layoutDiscountContent,
      @NonNull ListView listDiscount, @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
      @NonNull View viewTabBottomLine, @NonNull View viewTabTopLine) {
    this.rootView = rootView;
    this.btnComplete = btnComplete;
    this.layoutDiscountContent = layoutDiscountContent;
    this.listDiscount = listDiscount;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.viewTabBottomLine = viewTabBottomLine;
    this.viewTabTopLine = viewTabTopLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and without attaching. The caller later places getRoot
   * into a container.
   */
  @NonNull
  public static FragmentPaySelectSigningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaySelectSigningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the result is the layout root rather than the parent. When
    // attachToParent is true, the explicit addView below places the root into the parent.
    View root = inflater.inflate(R.layout.fragment_pay_select_signing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaySelectSigningBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, so the error names the missing view.
    int id;
    // Every lookup that returns null breaks out of this labeled block to the throw below. The
    // return at the end is reached only when all seven views were found.
    missingId: {
      id = R.id.btn_complete;
      MtaxiButton btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.layout_discount_content;
      LinearLayout layoutDiscountContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscountContent == null) {
        break missingId;
      }

      id = R.id.list_discount;
      ListView listDiscount = ViewBindings.findChildViewById(rootView, id);
      if (listDiscount == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // viewTabBottomLine and viewTabTopLine are looked up as plain View, so any view class
      // declared at these ids is accepted.
      id = R.id.view_tab_bottom_line;
      View viewTabBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (viewTabBottomLine == null) {
        break missingId;
      }

      id = R.id.view_tab_top_line;
      View viewTabTopLine = ViewBindings.findChildViewById(rootView, id);
      if (viewTabTopLine == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout. A root of any other type fails here with
      // ClassCastException instead of the missing-view error.
      return new FragmentPaySelectSigningBinding((ConstraintLayout) rootView, btnComplete,
          layoutDiscountContent, listDiscount, tabLayout, viewPager, viewTabBottomLine,
          viewTabTopLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
