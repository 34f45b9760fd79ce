/*
 * Binds the four required children of the fragment_menu_invite_qry layout, whose root is a
 * LinearLayout, to final fields. inflate creates the tree, attaches it to a parent only on
 * request, and hands the layout root to bind. bind checks layout_failure_title, layout_msg, list
 * and text_msg in that order and throws for the first one absent.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class FragmentMenuInviteQryBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout layoutFailureTitle;

  @NonNull
  public final LinearLayout layoutMsg;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView textMsg;

  /**
   * Stores the given references as they are; bind is what guarantees none is null.
   */
  public FragmentMenuInviteQryBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout layoutFailureTitle, @NonNull LinearLayout layoutMsg,
      @NonNull RecyclerView list, @NonNull TextView textMsg) {
    this.rootView = rootView;
    this.layoutFailureTitle = layoutFailureTitle;
    this.layoutMsg = layoutMsg;
    this.list = list;
    this.textMsg = textMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuInviteQryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuInviteQryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout root, not the parent; attachment is done
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_menu_invite_qry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuInviteQryBinding bind(@NonNull View rootView) {
    // Outlives the labeled block so the failing lookup's id is still known after a break.
    int id;
    missingId: {
      id = R.id.layout_failure_title;
      ConstraintLayout layoutFailureTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutFailureTitle == null) {
        break missingId;
      }

      id = R.id.layout_msg;
      LinearLayout layoutMsg = ViewBindings.findChildViewById(rootView, id);
      if (layoutMsg == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws.
      return new FragmentMenuInviteQryBinding((LinearLayout) rootView, layoutFailureTitle,
          layoutMsg, list, textMsg);
    }
    // Example: with list missing, the message ends in the resource name for R.id.list, and
    // text_msg is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
