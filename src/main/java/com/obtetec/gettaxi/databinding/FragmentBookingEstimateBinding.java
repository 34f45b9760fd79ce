/*
 * Holds a ScrollView root in a public, mutable field and returns it from getRoot with no lookup or
 * null check of its own.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking estimate binding.
 */
public final class FragmentBookingEstimateBinding implements ViewBinding {

    @NonNull
    public ScrollView rootView;

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
