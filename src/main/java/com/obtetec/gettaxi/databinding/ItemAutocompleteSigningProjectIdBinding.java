/*
 * Holds a TextView root in a public field, which getRoot returns as the ViewBinding root view.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemAutocompleteSigningProjectIdBinding implements ViewBinding {
  @NonNull
  public TextView rootView;

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

}
