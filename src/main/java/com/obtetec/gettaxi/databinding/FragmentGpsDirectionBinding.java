/*
 * Gives typed access to the views of the fragment_gps_direction layout, including a nested
 * ItemHintBinding for the hint section. inflate builds the tree with the parent used only for
 * layout parameters, attaches it if asked, then passes the new root to bind. bind looks up each
 * required child in a fixed order and throws on the first absent one; the content layout is not
 * looked up at all but is the root itself. The constructor stores the resulting references
 * unchanged.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class FragmentGpsDirectionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final MtaxiButton btnChange;

  @NonNull
  public final MtaxiButton btnGpsDirectionCheck;

  @NonNull
  public final MtaxiButton btnRetarget;

  @NonNull
  public final EditText editContact;

  @NonNull
  public final ImageView imgCenter;

  @NonNull
  public final LinearLayout layoutContact;

  /**
   * Always the same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final LinearLayout layoutGpsDirection;

  /**
   * A child binding rather than a view; its own views are resolved by ItemHintBinding.bind on the
   * view with id layout_hint.
   */
  @NonNull
  public final ItemHintBinding layoutHint;

  @NonNull
  public final ConstraintLayout layoutMap;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView textAddress;

  @NonNull
  public final TextView textMsg;

  @NonNull
  public final TextView textTitle;

  /**
   * Assigns fields only; no argument is checked, so completeness relies on bind.
   */
  public FragmentGpsDirectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MtaxiButton btnBack, @NonNull MtaxiButton btnChange,
      @NonNull MtaxiButton btnGpsDirectionCheck, @NonNull MtaxiButton btnRetarget,
      @NonNull EditText editContact, @NonNull ImageView imgCenter,
      @NonNull LinearLayout layoutContact, @NonNull ConstraintLayout layoutContent,
      @NonNull LinearLayout layoutGpsDirection, @NonNull ItemHintBinding layoutHint,
      @NonNull ConstraintLayout layoutMap, @NonNull FrameLayout mapContainer,
      @NonNull TextView textAddress, @NonNull TextView textMsg, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChange = btnChange;
    this.btnGpsDirectionCheck = btnGpsDirectionCheck;
    this.btnRetarget = btnRetarget;
    this.editContact = editContact;
    this.imgCenter = imgCenter;
    this.layoutContact = layoutContact;
    this.layoutContent = layoutContent;
    this.layoutGpsDirection = layoutGpsDirection;
    this.layoutHint = layoutHint;
    this.layoutMap = layoutMap;
    this.mapContainer = mapContainer;
    this.textAddress = textAddress;
    this.textMsg = textMsg;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGpsDirectionBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached; callers must add getRoot to a hierarchy themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGpsDirectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root; with true, inflate would return the
    // parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_gps_direction, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGpsDirectionBinding bind(@NonNull View rootView) {
    // Kept outside the block so the failing id survives the break and names the missing view.
    int id;
    // Any null lookup jumps past the return to the exception at the end.
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_change;
      MtaxiButton btnChange = ViewBindings.findChildViewById(rootView, id);
      if (btnChange == null) {
        break missingId;
      }

      id = R.id.btn_gps_direction_check;
      MtaxiButton btnGpsDirectionCheck = ViewBindings.findChildViewById(rootView, id);
      if (btnGpsDirectionCheck == null) {
        break missingId;
      }

      id = R.id.btn_retarget;
      MtaxiButton btnRetarget = ViewBindings.findChildViewById(rootView, id);
      if (btnRetarget == null) {
        break missingId;
      }

      id = R.id.edit_contact;
      EditText editContact = ViewBindings.findChildViewById(rootView, id);
      if (editContact == null) {
        break missingId;
      }

      id = R.id.img_center;
      ImageView imgCenter = ViewBindings.findChildViewById(rootView, id);
      if (imgCenter == null) {
        break missingId;
      }

      id = R.id.layout_contact;
      LinearLayout layoutContact = ViewBindings.findChildViewById(rootView, id);
      if (layoutContact == null) {
        break missingId;
      }

      // No lookup here: the root itself serves as layoutContent, and the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout layoutContent = (ConstraintLayout) rootView;

      id = R.id.layout_gps_direction;
      LinearLayout layoutGpsDirection = ViewBindings.findChildViewById(rootView, id);
      if (layoutGpsDirection == null) {
        break missingId;
      }

      id = R.id.layout_hint;
      // Found as a plain View because only the nested binding needs it; a null still reports
      // layout_hint through id.
      View layoutHint = ViewBindings.findChildViewById(rootView, id);
      if (layoutHint == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives a real view; anything
      // it throws propagates directly and is not described by this method's message.
      ItemHintBinding binding_layoutHint = ItemHintBinding.bind(layoutHint);

      id = R.id.layout_map;
      ConstraintLayout layoutMap = ViewBindings.findChildViewById(rootView, id);
      if (layoutMap == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.text_address;
      TextView textAddress = ViewBindings.findChildViewById(rootView, id);
      if (textAddress == null) {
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

      // Only reached once every lookup has succeeded; the root is cast again, matching
      // layoutContent.
      return new FragmentGpsDirectionBinding((ConstraintLayout) rootView, btnBack, btnChange,
          btnGpsDirectionCheck, btnRetarget, editContact, imgCenter, layoutContact, layoutContent,
          layoutGpsDirection, binding_layoutHint, layoutMap, mapContainer, textAddress, textMsg,
          textTitle);
    }
    // Example: if text_msg is missing but every earlier id is present, id still equals
    // R.id.text_msg and the message carries that resource's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
