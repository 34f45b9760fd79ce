/*
 * Groups the views of an address entry screen: a clearable edit field, an autocomplete list, a
 * progress bar, and a text and a view for adding an address from a map. The fields are public and
 * not final, so each holds whatever value was last stored in it.
 */
package com.obtetec.gettaxi.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.view.ClearableEditText;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.PressButton;

public final class FragmentRentalAddressAddBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public ClearableEditText editAddress;

  @NonNull
  public ClickableRecyclerView listAutocomplete;

  @NonNull
  public ProgressBar loadingProgress;

  @NonNull
  public TextView textAddAddressFromMap;

  @NonNull
  public View viewAddAddressFromMap;

  /**
   * Returns rootView as it stands at the moment of the call.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
