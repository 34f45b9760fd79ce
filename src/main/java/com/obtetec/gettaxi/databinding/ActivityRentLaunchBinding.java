/*
 * Inflates R.layout.activity_rent_launch and binds it into typed fields: a ConstraintLayout root
 * and one ProgressBar. Both inflate overloads lead into bind. bind looks up the progress bar by id
 * under the given root and builds the binding. If that view is absent, it throws an exception that
 * names the missing resource id.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ActivityRentLaunchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressbar;

  public ActivityRentLaunchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRentLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attach false yields a detached root, with no parent-derived
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRentLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater with attach set to false, so it only shapes layout
    // parameters. The view is added below only when attachToParent is true, which means parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.activity_rent_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRentLaunchBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup break out and fall through to the exception, while
    // success returns from inside the block.
    missingId: {
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityRentLaunchBinding((ConstraintLayout) rootView, progressbar);
    }
    // getResourceName turns the numeric id into its resource name, so the error message names the
    // view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
