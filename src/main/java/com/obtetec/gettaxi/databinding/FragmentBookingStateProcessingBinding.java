/*
 * Provides ViewBinding access to a LinearLayout root by returning the public rootView field from
 * getRoot, with no inflation, child lookup or validation here.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking state processing binding.
 */
public final class FragmentBookingStateProcessingBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
