/*
 * Carries only a ConstraintLayout root; getRoot reads the public rootView field directly, so
 * reassigning that field changes the view every later getRoot call returns.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking airport map binding.
 */
public final class FragmentBookingAirportMapBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
