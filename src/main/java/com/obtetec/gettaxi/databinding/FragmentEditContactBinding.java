/*
 * Wraps the views of the fragment_edit_contact layout so callers reach them through typed final
 * fields instead of repeated lookups. inflate builds the view tree, attaches it to a parent only
 * on request, and always hands the new root to bind. bind looks up ten child views by id in a
 * fixed order, stops at the first one that is absent and throws, and otherwise passes every
 * reference to the constructor. The binding holds references only, and the views stay in the
 * hierarchy they were inflated into.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentEditContactBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnAddContact;

  @NonNull
  public final MtaxiButton btnClose;

  @NonNull
  public final MtaxiButton btnContactList;

  @NonNull
  public final MtaxiButton btnNext;

  @NonNull
  public final MtaxiButton btnPermission;

  @NonNull
  public final EditText editSearch;

  @NonNull
  public final ConstraintLayout layoutRecycler;

  @NonNull
  public final ClickableRecyclerView recycler;

  @NonNull
  public final TextView title;

  @NonNull
  public final FrameLayout titleBar;

  public FragmentEditContactBinding(@NonNull LinearLayout rootView,
      @NonNull MtaxiButton btnAddContact, @NonNull MtaxiButton btnClose,
      @NonNull MtaxiButton btnContactList, @NonNull MtaxiButton btnNext,
      @NonNull MtaxiButton btnPermission, @NonNull EditText editSearch,
      @NonNull ConstraintLayout layoutRecycler, @NonNull ClickableRecyclerView recycler,
      @NonNull TextView title, @NonNull FrameLayout titleBar) {
    this.rootView = rootView;
    this.btnAddContact = btnAddContact;
    this.btnClose = btnClose;
    this.btnContactList = btnContactList;
    this.btnNext = btnNext;
    this.btnPermission = btnPermission;
    this.editSearch = editSearch;
    this.layoutRecycler = layoutRecycler;
    this.recycler = recycler;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditContactBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout parameters declared on the layout's root are not resolved against any
    // container, and the result is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because inflating with true returns the parent instead of
    // the new root, and bind needs the layout's own root; the parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_edit_contact, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditContactBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each lookup sets id first, then breaks out on null; only when all ten are found does control
    // reach the return.
    missingId: {
      id = R.id.btn_add_contact;
      MtaxiButton btnAddContact = ViewBindings.findChildViewById(rootView, id);
      if (btnAddContact == null) {
        break missingId;
      }

      id = R.id.btn_close;
      MtaxiButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_contact_list;
      MtaxiButton btnContactList = ViewBindings.findChildViewById(rootView, id);
      if (btnContactList == null) {
        break missingId;
      }

      id = R.id.btn_next;
      MtaxiButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_permission;
      MtaxiButton btnPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnPermission == null) {
        break missingId;
      }

      id = R.id.edit_search;
      EditText editSearch = ViewBindings.findChildViewById(rootView, id);
      if (editSearch == null) {
        break missingId;
      }

      id = R.id.layout_recycler;
      ConstraintLayout layoutRecycler = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecycler == null) {
        break missingId;
      }

      id = R.id.recycler;
      ClickableRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_bar;
      FrameLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // rootView must itself be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentEditContactBinding((LinearLayout) rootView, btnAddContact, btnClose,
          btnContactList, btnNext, btnPermission, editSearch, layoutRecycler, recycler, title,
          titleBar);
    }
    // Example: if btn_close is absent but btn_add_contact is present, the break leaves id at
    // R.id.btn_close and the message ends with that resource's full name; ids earlier in the
    // order are always reported first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
