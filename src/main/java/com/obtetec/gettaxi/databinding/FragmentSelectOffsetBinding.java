/*
 * Binds the fragment_select_offset layout to typed fields: a cancel MtaxiButton and a clickable
 * offset list under a LinearLayout root. inflate builds the view tree and hands its root to bind.
 * bind looks up each required child by ID and either returns a fully set binding or throws, naming
 * the first child it could not find. The fields are final, so a binding always points at the views
 * found when it was made.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

public final class FragmentSelectOffsetBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnOffsetCancel;

  @NonNull
  public final ClickableRecyclerView recyclerOffset;

  public FragmentSelectOffsetBinding(@NonNull LinearLayout rootView,
      @NonNull MtaxiButton btnOffsetCancel, @NonNull ClickableRecyclerView recyclerOffset) {
    this.rootView = rootView;
    this.btnOffsetCancel = btnOffsetCancel;
    this.recyclerOffset = recyclerOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectOffsetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectOffsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can make matching layout params. Attaching is done by
    // hand so that root stays the layout's own top view, which bind needs, rather than the parent
    // an attaching inflate returns. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_select_offset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectOffsetBinding bind(@NonNull View rootView) {
    // id holds the first required view that is missing, for the error message.
    int id;
    // Each lookup sets id first, so a break leaves id at the view that was missing, and the checks
    // after it never run.
    missingId: {
      id = R.id.btn_offset_cancel;
      MtaxiButton btnOffsetCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnOffsetCancel == null) {
        break missingId;
      }

      id = R.id.recycler_offset;
      ClickableRecyclerView recyclerOffset = ViewBindings.findChildViewById(rootView, id);
      if (recyclerOffset == null) {
        break missingId;
      }

      // The cast runs only after both children are found, and it throws ClassCastException if the
      // root is not a LinearLayout.
      return new FragmentSelectOffsetBinding((LinearLayout) rootView, btnOffsetCancel,
          recyclerOffset);
    }
    // For example, if btn_offset_cancel is found but recycler_offset is not, id holds
    // R.id.recycler_offset and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
