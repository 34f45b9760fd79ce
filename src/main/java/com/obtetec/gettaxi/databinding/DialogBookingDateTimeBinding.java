/*
 * Exposes a NestedScrollView root through ViewBinding.getRoot, which returns the public rootView
 * field as last assigned, with no lookup or null check.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog booking date time binding.
 */
public final class DialogBookingDateTimeBinding implements ViewBinding {

    @NonNull
    public NestedScrollView rootView;

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return this.rootView;
    }
}
