/*
 * Exposes a CoordinatorLayout root through getRoot, which returns the public rootView field as it
 * stands; no child views are bound or validated.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking binding.
 */
public final class FragmentBookingBinding implements ViewBinding {

    @NonNull
    public CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
