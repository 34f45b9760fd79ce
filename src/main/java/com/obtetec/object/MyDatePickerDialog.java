/*
 * A date picker dialog for choosing a year and month (the caller hides the day column). Its
 * title follows the picked date as "year/month", and myShow shows the dialog with that title
 * already set.
 */
package com.obtetec.object;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Locale;

public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, Math.max(dayOfMonth, 1));
    }

    public void myShow() {
        show();
        DatePicker picker = getDatePicker();
        setMonthTitle(picker.getYear(), picker.getMonth());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setMonthTitle(year, month);
    }

    private void setMonthTitle(int year, int month) {
        setTitle(String.format(Locale.TAIWAN, "%d/%d", year, month + 1));
    }
}
