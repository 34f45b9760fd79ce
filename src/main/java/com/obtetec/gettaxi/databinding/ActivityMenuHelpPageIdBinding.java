/*
 * Binds the help page layout to typed views. inflate creates the tree from
 * R.layout.activity_menu_help_page_id and hands its root to bind. bind resolves thirteen children
 * by id in a fixed order and aborts at the first one it cannot find. Only when every lookup
 * succeeds does it cast the root to LinearLayout and build the immutable binding, whose getRoot
 * returns that root.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ActivityMenuHelpPageIdBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout only after every child lookup has succeeded.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final MtaxiButton btnFirst;

  @NonNull
  public final MtaxiButton btnSecond;

  @NonNull
  public final LinearLayout layoutFirst;

  @NonNull
  public final LinearLayout layoutSecond;

  @NonNull
  public final TextView textFirstMsg;

  @NonNull
  public final TextView textFirstTitle;

  @NonNull
  public final TextView textSecondMsg;

  @NonNull
  public final TextView textSecondTitle;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ConstraintLayout titleBar;

  /**
   * Typed only as View, so any widget carrying this id satisfies the lookup in bind.
   */
  @NonNull
  public final View view;

  @NonNull
  public final View view2;

  /**
   * Plain field assignment with no validation; bind is the path that guarantees every argument was
   * actually found.
   */
  public ActivityMenuHelpPageIdBinding(@NonNull LinearLayout rootView,
      @NonNull MtaxiButton btnBack, @NonNull MtaxiButton btnFirst, @NonNull MtaxiButton btnSecond,
      @NonNull LinearLayout layoutFirst, @NonNull LinearLayout layoutSecond,
      @NonNull TextView textFirstMsg, @NonNull TextView textFirstTitle,
      @NonNull TextView textSecondMsg, @NonNull TextView textSecondTitle,
      @NonNull TextView textTitle, @NonNull ConstraintLayout titleBar, @NonNull View view,
      @NonNull View view2) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFirst = btnFirst;
    this.btnSecond = btnSecond;
    this.layoutFirst = layoutFirst;
    this.layoutSecond = layoutSecond;
    this.textFirstMsg = textFirstMsg;
    this.textFirstTitle = textFirstTitle;
    this.textSecondMsg = textSecondMsg;
    this.textSecondTitle = textSecondTitle;
    this.textTitle = textTitle;
    this.titleBar = titleBar;
    this.view = view;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuHelpPageIdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout parameters are not resolved
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuHelpPageIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the layout's own root rather than the parent;
    // attaching, when asked for, happens in the next step.
    View root = inflater.inflate(R.layout.activity_menu_help_page_id, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuHelpPageIdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // Each lookup first stores its id, so a break leaves id at the view that failed; if btn_back
    // and btn_first are found but btn_second is absent, id ends as R.id.btn_second.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById walks the root's descendants and yields null when no view has the id.
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_first;
      MtaxiButton btnFirst = ViewBindings.findChildViewById(rootView, id);
      if (btnFirst == null) {
        break missingId;
      }

      id = R.id.btn_second;
      MtaxiButton btnSecond = ViewBindings.findChildViewById(rootView, id);
      if (btnSecond == null) {
        break missingId;
      }

      id = R.id.layout_first;
      LinearLayout layoutFirst = ViewBindings.findChildViewById(rootView, id);
      if (layoutFirst == null) {
        break missingId;
      }

      id = R.id.layout_second;
      LinearLayout layoutSecond = ViewBindings.findChildViewById(rootView, id);
      if (layoutSecond == null) {
        break missingId;
      }

      id = R.id.text_first_msg;
      TextView textFirstMsg = ViewBindings.findChildViewById(rootView, id);
      if (textFirstMsg == null) {
        break missingId;
      }

      id = R.id.text_first_title;
      TextView textFirstTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFirstTitle == null) {
        break missingId;
      }

      id = R.id.text_second_msg;
      TextView textSecondMsg = ViewBindings.findChildViewById(rootView, id);
      if (textSecondMsg == null) {
        break missingId;
      }

      id = R.id.text_second_title;
      TextView textSecondTitle = ViewBindings.findChildViewById(rootView, id);
      if (textSecondTitle == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.view_2;
      // The id resource is view_2 while the field is view2; a missing view reports the resource
      // name, view_2.
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here, only after all
      // thirteen children were found.
      return new ActivityMenuHelpPageIdBinding((LinearLayout) rootView, btnBack, btnFirst, btnSecond,
          layoutFirst, layoutSecond, textFirstMsg, textFirstTitle, textSecondMsg, textSecondTitle,
          textTitle, titleBar, view, view2);
    }
    // getResourceName converts the int id into a readable package:type/name string so the message
    // identifies the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the view name, and no partial binding is
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
