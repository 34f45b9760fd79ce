/*
 * Groups a calendar picker with a start and an end side, each of which has a seek bar and date and
 * time texts. A night-count text, close, edit and search buttons complete the set.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.aminography.primedatepicker.calendarview.PrimeCalendarView;
import com.obtetec.util.PressButton;

public final class FragmentRentalCalendarBinding implements ViewBinding {
  @NonNull
  public LinearLayout rootView;

  @NonNull
  public PressButton btnClose;

  @NonNull
  public PressButton btnEdit;

  @NonNull
  public PressButton btnSearching;

  @NonNull
  public PrimeCalendarView calendarPicker;

  /**
   * seekbarEnd and seekbarStart are separate SeekBar instances, so each side keeps its own
   * progress.
   */
  @NonNull
  public SeekBar seekbarEnd;

  @NonNull
  public SeekBar seekbarStart;

  @NonNull
  public TextView textCalendarNight;

  @NonNull
  public TextView textEnd;

  @NonNull
  public TextView textEndDate;

  @NonNull
  public TextView textEndTime;

  @NonNull
  public TextView textStart;

  @NonNull
  public TextView textStartDate;

  @NonNull
  public TextView textStartTime;

  /**
   * Returns rootView as currently assigned, since the field is not final.
   */
  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }
}
