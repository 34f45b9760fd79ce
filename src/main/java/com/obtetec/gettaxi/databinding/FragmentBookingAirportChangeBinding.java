/*
 * Gives ViewBinding access to a ConstraintLayout root by returning the public rootView field from
 * getRoot, with no inflation, child lookup or null check.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking airport change binding.
 */
public final class FragmentBookingAirportChangeBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
