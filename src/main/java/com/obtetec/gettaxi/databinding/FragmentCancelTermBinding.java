/*
 * Binds R.layout.fragment_cancel_term, a ConstraintLayout root with three MtaxiButtons, two
 * LinearLayouts and two TextViews. inflate produces the view tree and hands it to bind. bind looks
 * up each of the seven children by id and builds the binding only when all are present; otherwise
 * it throws NullPointerException naming the first one not found.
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

public final class FragmentCancelTermBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MtaxiButton btnBack;

  @NonNull
  public final MtaxiButton btnComplete;

  @NonNull
  public final MtaxiButton btnUrl;

  /**
   * Both LinearLayout fields must resolve to LinearLayout views in the layout; any other class
   * under layout_button or layout_contact_drv raises ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final LinearLayout layoutContactDrv;

  @NonNull
  public final TextView textMsg;

  @NonNull
  public final TextView textTitle;

  /**
   * Assigns the root and the seven views directly; nothing here rejects null, so callers that skip
   * bind take on that check.
   */
  public FragmentCancelTermBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnBack,
      @NonNull MtaxiButton btnComplete, @NonNull MtaxiButton btnUrl,
      @NonNull LinearLayout layoutButton, @NonNull LinearLayout layoutContactDrv,
      @NonNull TextView textMsg, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnComplete = btnComplete;
    this.btnUrl = btnUrl;
    this.layoutButton = layoutButton;
    this.layoutContactDrv = layoutContactDrv;
    this.textMsg = textMsg;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no parent and no attachment.
   */
  @NonNull
  public static FragmentCancelTermBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false in the inflater call, so the returned root is the layout's own view
   * and not parent. Attaching, when requested, is a separate addView and needs a non-null parent.
   */
  @NonNull
  public static FragmentCancelTermBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cancel_term, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are resolved in the order btn_back, btn_complete, btn_url, layout_button,
   * layout_contact_drv, text_msg, text_title. For example, if btn_url is missing, only btn_back
   * and btn_complete were checked, and id holds btn_url when the block breaks.
   */
  @NonNull
  public static FragmentCancelTermBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      id = R.id.btn_back;
      MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      MtaxiButton btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.btn_url;
      MtaxiButton btnUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnUrl == null) {
        break missingId;
      }

      id = R.id.layout_button;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layout_contact_drv;
      LinearLayout layoutContactDrv = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactDrv == null) {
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

      // Casting throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new FragmentCancelTermBinding((ConstraintLayout) rootView, btnBack, btnComplete,
          btnUrl, layoutButton, layoutContactDrv, textMsg, textTitle);
    }
    // The id left from the failed lookup is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
