/*
 * Inflates R.layout.activity_rent_main and binds a BottomNavigationView plus a container field
 * alongside the ConstraintLayout root. Both inflate overloads delegate to bind. bind performs a
 * single child lookup, for bottomNav. If bottomNav is absent, bind throws with the missing id's
 * resource name. Otherwise it returns a binding in which container is the root view itself.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obtetec.gettaxi.R;

public final class ActivityRentMainBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ConstraintLayout container;

  public ActivityRentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRentMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach false, the inflated root stays detached and gets no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, because attach is false. The root is added
    // by hand below only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_rent_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRentMainBinding bind(@NonNull View rootView) {
    int id;
    // A missing bottomNav breaks out of this labeled block to the exception path; otherwise the
    // method returns from inside it.
    missingId: {
      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      // container is the root itself cast to ConstraintLayout, so container and rootView always
      // refer to the same view. Only bottomNav needs a lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ActivityRentMainBinding((ConstraintLayout) rootView, bottomNav, container);
    }
    // getResourceName converts the failing id into a readable resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
