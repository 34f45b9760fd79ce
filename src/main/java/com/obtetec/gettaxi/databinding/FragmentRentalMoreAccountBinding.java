/*
 * Groups an account screen under a FrameLayout root with a pull-to-refresh container. It holds
 * texts for name, phone, email, birthday, address and ID card number, and six ConstraintLayout
 * rows for name, birthday, address, ID card, ID card number and licence.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalMoreAccountBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @NonNull
  public PressButton btnBack;

  /**
   * btnEmailVerified, btnIdCard and btnLicense are TextViews, not PressButtons, even though their
   * names start with btn.
   */
  @NonNull
  public TextView btnEmailVerified;

  @NonNull
  public TextView btnIdCard;

  @NonNull
  public TextView btnLicense;

  /**
   * The rows are typed as ConstraintLayout, so any code that reads their layout parameters gets
   * ConstraintLayout parameters.
   */
  @NonNull
  public ConstraintLayout layoutAddress;

  @NonNull
  public ConstraintLayout layoutBirthday;

  @NonNull
  public ConstraintLayout layoutIdCard;

  @NonNull
  public ConstraintLayout layoutIdCardNumber;

  @NonNull
  public ConstraintLayout layoutLicense;

  @NonNull
  public ConstraintLayout layoutName;

  @NonNull
  public SwipeRefreshLayout refreshLayout;

  @NonNull
  public TextView textAddress;

  @NonNull
  public TextView textBirthday;

  @NonNull
  public TextView textEmail;

  @NonNull
  public TextView textIdCardNumber;

  @NonNull
  public TextView textName;

  @NonNull
  public TextView textPhone;

  /**
   * Returns rootView as currently assigned.
   */
  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }
}
