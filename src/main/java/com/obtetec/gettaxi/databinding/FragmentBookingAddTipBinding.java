/*
 * Exposes a ConstraintLayout root via getRoot, which returns the public rootView field directly;
 * the binding keeps no child view references and does no lookups.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking add tip binding.
 */
public final class FragmentBookingAddTipBinding implements ViewBinding {

    @NonNull
    public ConstraintLayout rootView;

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
