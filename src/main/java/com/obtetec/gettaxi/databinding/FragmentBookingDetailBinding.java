/*
 * Wraps a ConstraintLayout root for ViewBinding; getRoot returns the public, reassignable rootView
 * field directly, without lookup or null check, and tracks no children.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking detail binding.
 */
public final class FragmentBookingDetailBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
