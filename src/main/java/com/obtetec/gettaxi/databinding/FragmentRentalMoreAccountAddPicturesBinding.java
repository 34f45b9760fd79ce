/*
 * Groups a screen for adding front and back pictures. It holds an image button and a label for
 * each side, back and store buttons, and title and description texts.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obtetec.util.PressButton;

public final class FragmentRentalMoreAccountAddPicturesBinding implements ViewBinding {
  @NonNull
  public ConstraintLayout rootView;

  @NonNull
  public PressButton btnBack;

  /**
   * btnImgBack and btnImgFront are ImageButtons, separate from the PressButton fields btnBack and
   * btnStore.
   */
  @NonNull
  public ImageButton btnImgBack;

  @NonNull
  public ImageButton btnImgFront;

  @NonNull
  public PressButton btnStore;

  @NonNull
  public TextView textBack;

  @NonNull
  public TextView textDescription;

  @NonNull
  public TextView textFront;

  @NonNull
  public TextView textTitle;

  /**
   * Returns the current rootView.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
