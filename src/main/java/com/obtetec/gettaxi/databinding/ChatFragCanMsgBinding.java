/*
 * Binds chat_frag_can_msg, the canned-message bar: a horizontal scroller and the row that holds
 * one item per message. bind throws a NullPointerException naming the first view missing.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ChatFragCanMsgBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollView scrollCanMsg;

  @NonNull
  public final LinearLayout layoutCanMsg;

  public ChatFragCanMsgBinding(@NonNull LinearLayout rootView, @NonNull HorizontalScrollView scrollCanMsg, @NonNull LinearLayout layoutCanMsg) {
    this.rootView = rootView;
    this.scrollCanMsg = scrollCanMsg;
    this.layoutCanMsg = layoutCanMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatFragCanMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatFragCanMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chat_frag_can_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatFragCanMsgBinding bind(@NonNull View rootView) {
    // Tracks the id of the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.scroll_can_msg;
      HorizontalScrollView scrollCanMsg = ViewBindings.findChildViewById(rootView, id);
      if (scrollCanMsg == null) {
        break missingId;
      }

      id = R.id.layout_can_msg;
      LinearLayout layoutCanMsg = ViewBindings.findChildViewById(rootView, id);
      if (layoutCanMsg == null) {
        break missingId;
      }

      return new ChatFragCanMsgBinding((LinearLayout) rootView, scrollCanMsg, layoutCanMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
