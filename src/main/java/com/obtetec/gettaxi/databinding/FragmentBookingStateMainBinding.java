/*
 * Keeps only a LinearLayout root; getRoot returns the public rootView field directly, so
 * reassigning it changes what later calls return.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking state main binding.
 */
public final class FragmentBookingStateMainBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
