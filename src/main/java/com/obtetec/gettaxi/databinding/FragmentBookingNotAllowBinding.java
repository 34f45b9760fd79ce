/*
 * Exposes a ConstraintLayout root through getRoot, which returns the public rootView field
 * directly; the field is non-final, and the binding holds no child references or lookup logic.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking not allow binding.
 */
public final class FragmentBookingNotAllowBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
