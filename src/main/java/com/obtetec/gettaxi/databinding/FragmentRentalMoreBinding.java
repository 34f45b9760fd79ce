/*
 * Groups a member area with account and help buttons, a member image, a name text and a
 * pull-to-refresh container, all as public non-final fields.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalMoreBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @NonNull
  public PressButton btnAccount;

  @NonNull
  public PressButton btnHelp;

  @NonNull
  public ImageView imgMember;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textMineName;

  /**
   * Returns rootView as it stands at the call.
   */
  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
