/*
 * Carries a LinearLayout root and returns it from getRoot by reading the public, reassignable
 * rootView field, with no null check.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking state binding.
 */
public final class FragmentBookingStateBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
