/*
 * Stand-in for WheelPicker's OptionWheelLayout (not served by Maven): a wheel of options, built
 * on Android's NumberPicker, that shows each option's text and tells the listener the position
 * and option it settles on.
 */
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each option's String.valueOf text on a NumberPicker that does not wrap, and tells the
 * listener only about the user's scrolls, not about setData or setDefaultPosition.
 */
public class OptionWheelLayout extends FrameLayout {
    private final NumberPicker wheel;
    private final List<Object> data = new ArrayList<>();
    private OnOptionSelectedListener listener;

    public OptionWheelLayout(Context context) {
        this(context, null);
    }

    public OptionWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (listener != null && newVal < data.size()) {
                listener.onOptionSelected(newVal, data.get(newVal));
            }
        });
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the options (none for null), the first one selected. */
    public void setData(List<?> options) {
        data.clear();
        if (options != null) {
            data.addAll(options);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, data.size() - 1));
        if (!data.isEmpty()) {
            String[] labels = new String[data.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(data.get(i));
            }
            wheel.setDisplayedValues(labels);
        }
        wheel.setValue(0);
        wheel.setVisibility(data.isEmpty() ? INVISIBLE : VISIBLE);
    }

    public void setDefaultPosition(int position) {
        if (position >= 0 && position < data.size()) {
            wheel.setValue(position);
        }
    }

    public void setSelectedTextColor(int color) {
        // This colours the text of every option, not only the selected one as the library's method
        // does.
        wheel.setTextColor(color);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
