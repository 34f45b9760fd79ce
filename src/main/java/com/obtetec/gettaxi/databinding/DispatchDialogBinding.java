/*
 * Provides ViewBinding access to a CoordinatorLayout root, returning the public rootView field
 * from getRoot with no inflation, lookup or null check of its own.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dispatch dialog binding.
 */
public final class DispatchDialogBinding implements ViewBinding {

    @NonNull
    public CoordinatorLayout rootView;

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
