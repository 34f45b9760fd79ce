/* Stand-in for WheelPicker's OnOptionSelectedListener (not served by Maven): told which option the wheel settled on. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
