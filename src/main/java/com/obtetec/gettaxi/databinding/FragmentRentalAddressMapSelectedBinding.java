/*
 * Groups the views of an address picked on a map: close, complete and retarget buttons, an
 * editable address field and a centre image. Each public, non-final field holds whatever was last
 * stored in it.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalAddressMapSelectedBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnComplete;

  @NonNull
  public PressButton btnRetarget;

  @NonNull
  public EditText editAddress;

  @NonNull
  public ImageView imgCenter;

  /**
   * Returns the current rootView value.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
