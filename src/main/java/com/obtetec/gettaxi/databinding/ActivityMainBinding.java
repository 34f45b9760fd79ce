/*
 * Binds the main screen layout to typed view fields. inflate builds the view tree from
 * R.layout.activity_main and passes its root to bind. bind looks up each required child by id and
 * stops at the first one that is missing, throwing an exception that names its resource. When
 * every view is found, it passes them all to the constructor. Every field is final and set once,
 * so one binding instance stays tied to one inflated tree, and getRoot returns the outer
 * LinearLayout that the caller puts on screen.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot hands back this same object.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MtaxiButton btnChatting;

  @NonNull
  public final ImageView imgArrowDown;

  @NonNull
  public final ImageView imgVvipCert;

  /**
   * bind does not look this up by id; it fills it with the root view itself, so layoutContent and
   * rootView always refer to the same LinearLayout when built through bind.
   */
  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout layoutMain;

  @NonNull
  public final LinearLayout layoutTopSpace;

  @NonNull
  public final ClickableRecyclerView listAutocomplete;

  @NonNull
  public final ClickableRecyclerView listFavorite;

  @NonNull
  public final ClickableRecyclerView listHistory;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ClickableRecyclerView recyclerForm;

  @NonNull
  public final ClickableRecyclerView recyclerService;

  @NonNull
  public final NestedScrollView slideLayout;

  @NonNull
  public final TextView textHint;

  @NonNull
  public final TextView textNoDbHint;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final LinearLayout viewPoints;

  /**
   * Only stores the references and checks nothing, so the non-null contract depends on the caller,
   * normally bind, passing views from one tree.
   */
  public ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnChatting,
      @NonNull ImageView imgArrowDown, @NonNull ImageView imgVvipCert,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout layoutMain,
      @NonNull LinearLayout layoutTopSpace, @NonNull ClickableRecyclerView listAutocomplete,
      @NonNull ClickableRecyclerView listFavorite, @NonNull ClickableRecyclerView listHistory,
      @NonNull ImageView logo, @NonNull ClickableRecyclerView recyclerForm,
      @NonNull ClickableRecyclerView recyclerService, @NonNull NestedScrollView slideLayout,
      @NonNull TextView textHint, @NonNull TextView textNoDbHint,
      @NonNull ConstraintLayout titleBar, @NonNull LinearLayout viewPoints) {
    this.rootView = rootView;
    this.btnChatting = btnChatting;
    this.imgArrowDown = imgArrowDown;
    this.imgVvipCert = imgVvipCert;
    this.layoutContent = layoutContent;
    this.layoutMain = layoutMain;
    this.layoutTopSpace = layoutTopSpace;
    this.listAutocomplete = listAutocomplete;
    this.listFavorite = listFavorite;
    this.listHistory = listHistory;
    this.logo = logo;
    this.recyclerForm = recyclerForm;
    this.recyclerService = recyclerService;
    this.slideLayout = slideLayout;
    this.textHint = textHint;
    this.textNoDbHint = textNoDbHint;
    this.titleBar = titleBar;
    this.viewPoints = viewPoints;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout parameters for the root, while
    // attaching stays off; with attach on, inflate would return the parent instead of the layout's
    // own root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound after any attach; it is the same view object either way.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that could not be found.
    int id;
    // id is reassigned just before each lookup, so at a break it holds the id that failed; for
    // example, if btn_chatting is found but img_arrow_down is not, control leaves here with id
    // equal to R.id.img_arrow_down.
    missingId: {
      id = R.id.btn_chatting;
      // findChildViewById searches the descendants of rootView and returns null when no view
      // carries the id, which is the signal for every check below.
      MtaxiButton btnChatting = ViewBindings.findChildViewById(rootView, id);
      if (btnChatting == null) {
        break missingId;
      }

      id = R.id.img_arrow_down;
      ImageView imgArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowDown == null) {
        break missingId;
      }

      id = R.id.img_vvip_cert;
      ImageView imgVvipCert = ViewBindings.findChildViewById(rootView, id);
      if (imgVvipCert == null) {
        break missingId;
      }

      // No lookup happens here, so id still names img_vvip_cert; a root that is not a LinearLayout
      // fails with a ClassCastException rather than the missing-view message.
      LinearLayout layoutContent = (LinearLayout) rootView;

      id = R.id.layout_main;
      LinearLayout layoutMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.layout_top_space;
      LinearLayout layoutTopSpace = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopSpace == null) {
        break missingId;
      }

      id = R.id.list_autocomplete;
      ClickableRecyclerView listAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (listAutocomplete == null) {
        break missingId;
      }

      id = R.id.list_favorite;
      ClickableRecyclerView listFavorite = ViewBindings.findChildViewById(rootView, id);
      if (listFavorite == null) {
        break missingId;
      }

      id = R.id.list_history;
      ClickableRecyclerView listHistory = ViewBindings.findChildViewById(rootView, id);
      if (listHistory == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.recycler_form;
      ClickableRecyclerView recyclerForm = ViewBindings.findChildViewById(rootView, id);
      if (recyclerForm == null) {
        break missingId;
      }

      id = R.id.recycler_service;
      ClickableRecyclerView recyclerService = ViewBindings.findChildViewById(rootView, id);
      if (recyclerService == null) {
        break missingId;
      }

      id = R.id.slide_layout;
      NestedScrollView slideLayout = ViewBindings.findChildViewById(rootView, id);
      if (slideLayout == null) {
        break missingId;
      }

      id = R.id.text_hint;
      TextView textHint = ViewBindings.findChildViewById(rootView, id);
      if (textHint == null) {
        break missingId;
      }

      id = R.id.text_no_db_hint;
      TextView textNoDbHint = ViewBindings.findChildViewById(rootView, id);
      if (textNoDbHint == null) {
        break missingId;
      }

      id = R.id.title_bar;
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.view_points;
      LinearLayout viewPoints = ViewBindings.findChildViewById(rootView, id);
      if (viewPoints == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null, so no binding is ever built with
      // a missing child.
      return new ActivityMainBinding((LinearLayout) rootView, btnChatting, imgArrowDown,
          imgVvipCert, layoutContent, layoutMain, layoutTopSpace, listAutocomplete, listFavorite,
          listHistory, logo, recyclerForm, recyclerService, slideLayout, textHint, textNoDbHint,
          titleBar, viewPoints);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; an id
    // unknown to the resources would make this call itself throw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
