/*
 * Binds R.layout.fragment_chat_room_list: a LinearLayout root containing a LinearLayout, a
 * ClickableRecyclerView and two TextViews. bind finds the four by id and returns a binding only
 * when all exist; inflate just creates the views and calls bind.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentChatRoomListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutMsg;

  @NonNull
  public final ClickableRecyclerView recyclerChatRoomList;

  @NonNull
  public final TextView textMsg;

  @NonNull
  public final TextView textTitle;

  /**
   * Copies the references straight into final fields; only bind checks that they are present.
   */
  public FragmentChatRoomListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutMsg, @NonNull ClickableRecyclerView recyclerChatRoomList,
      @NonNull TextView textMsg, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.layoutMsg = layoutMsg;
    this.recyclerChatRoomList = recyclerChatRoomList;
    this.textMsg = textMsg;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attachment.
   */
  @NonNull
  public static FragmentChatRoomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches because false is hard-coded, so bind always gets the layout's own
   * root. When attachToParent is true, the root is added with addView, which needs parent to be
   * non-null.
   */
  @NonNull
  public static FragmentChatRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_chat_room_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Search order is layout_msg, recycler_chat_room_list, text_msg, text_title; with only
   * text_title missing, three lookups succeed and the fourth breaks out.
   */
  @NonNull
  public static FragmentChatRoomListBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.layout_msg;
      LinearLayout layoutMsg = ViewBindings.findChildViewById(rootView, id);
      if (layoutMsg == null) {
        break missingId;
      }

      id = R.id.recycler_chat_room_list;
      ClickableRecyclerView recyclerChatRoomList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChatRoomList == null) {
        break missingId;
      }

      id = R.id.text_msg;
      TextView textMsg = ViewBindings.findChildViewById(rootView, id);
      if (textMsg == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // ClassCastException follows if the root is not a LinearLayout.
      return new FragmentChatRoomListBinding((LinearLayout) rootView, layoutMsg, recyclerChatRoomList,
          textMsg, textTitle);
    }
    // getResourceName resolves the int id left by the failed lookup into a readable name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
