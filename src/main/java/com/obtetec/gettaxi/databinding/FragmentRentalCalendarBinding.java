/*
 * Groups a calendar picker with a start and an end side, each of which has a seek bar and date and
 * time texts. A night-count text, close, edit and search buttons complete the set.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.aminography.primedatepicker.calendarview.PrimeCalendarView;
import com.obtetec.gettaxi.R;
import com.obtetec.util.PressButton;

public final class FragmentRentalCalendarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final PressButton btnClose;

  @NonNull
  public final PressButton btnEdit;

  @NonNull
  public final PressButton btnSearching;

  @NonNull
  public final PrimeCalendarView calendarPicker;

  /**
   * seekbarEnd and seekbarStart are separate SeekBar instances, so each side keeps its own
   * progress.
   */
  @NonNull
  public final SeekBar seekbarEnd;

  @NonNull
  public final SeekBar seekbarStart;

  @NonNull
  public final TextView textCalendarNight;

  @NonNull
  public final TextView textEnd;

  @NonNull
  public final TextView textEndDate;

  @NonNull
  public final TextView textEndTime;

  @NonNull
  public final TextView textStart;

  @NonNull
  public final TextView textStartDate;

  @NonNull
  public final TextView textStartTime;

  public FragmentRentalCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull PressButton btnClose,
      @NonNull PressButton btnEdit,
      @NonNull PressButton btnSearching,
      @NonNull PrimeCalendarView calendarPicker,
      @NonNull SeekBar seekbarEnd,
      @NonNull SeekBar seekbarStart,
      @NonNull TextView textCalendarNight,
      @NonNull TextView textEnd,
      @NonNull TextView textEndDate,
      @NonNull TextView textEndTime,
      @NonNull TextView textStart,
      @NonNull TextView textStartDate,
      @NonNull TextView textStartTime) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnEdit = btnEdit;
    this.btnSearching = btnSearching;
    this.calendarPicker = calendarPicker;
    this.seekbarEnd = seekbarEnd;
    this.seekbarStart = seekbarStart;
    this.textCalendarNight = textCalendarNight;
    this.textEnd = textEnd;
    this.textEndDate = textEndDate;
    this.textEndTime = textEndTime;
    this.textStart = textStart;
    this.textStartDate = textStartDate;
    this.textStartTime = textStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRentalCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRentalCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rental_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRentalCalendarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_close;
      PressButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      PressButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_searching;
      PressButton btnSearching = ViewBindings.findChildViewById(rootView, id);
      if (btnSearching == null) {
        break missingId;
      }

      id = R.id.calendar_picker;
      PrimeCalendarView calendarPicker = ViewBindings.findChildViewById(rootView, id);
      if (calendarPicker == null) {
        break missingId;
      }

      id = R.id.seekbar_end;
      SeekBar seekbarEnd = ViewBindings.findChildViewById(rootView, id);
      if (seekbarEnd == null) {
        break missingId;
      }

      id = R.id.seekbar_start;
      SeekBar seekbarStart = ViewBindings.findChildViewById(rootView, id);
      if (seekbarStart == null) {
        break missingId;
      }

      id = R.id.text_calendar_night;
      TextView textCalendarNight = ViewBindings.findChildViewById(rootView, id);
      if (textCalendarNight == null) {
        break missingId;
      }

      id = R.id.text_end;
      TextView textEnd = ViewBindings.findChildViewById(rootView, id);
      if (textEnd == null) {
        break missingId;
      }

      id = R.id.text_end_date;
      TextView textEndDate = ViewBindings.findChildViewById(rootView, id);
      if (textEndDate == null) {
        break missingId;
      }

      id = R.id.text_end_time;
      TextView textEndTime = ViewBindings.findChildViewById(rootView, id);
      if (textEndTime == null) {
        break missingId;
      }

      id = R.id.text_start;
      TextView textStart = ViewBindings.findChildViewById(rootView, id);
      if (textStart == null) {
        break missingId;
      }

      id = R.id.text_start_date;
      TextView textStartDate = ViewBindings.findChildViewById(rootView, id);
      if (textStartDate == null) {
        break missingId;
      }

      id = R.id.text_start_time;
      TextView textStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textStartTime == null) {
        break missingId;
      }

      return new FragmentRentalCalendarBinding((LinearLayout) rootView, btnClose, btnEdit, btnSearching, calendarPicker, seekbarEnd, seekbarStart, textCalendarNight, textEnd, textEndDate, textEndTime, textStart, textStartDate, textStartTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
