/*
 * Holds a ConstraintLayout root in a public, non-final field; getRoot returns that field
 * unchanged, so the root is whatever was most recently assigned to it.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking airport binding.
 */
public final class FragmentBookingAirportBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
