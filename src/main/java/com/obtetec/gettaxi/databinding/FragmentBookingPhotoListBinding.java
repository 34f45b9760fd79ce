/*
 * Wraps a ScrollView root for ViewBinding; getRoot returns the public rootView field unchanged,
 * reflecting whatever value it was last given.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment booking photo list binding.
 */
public final class FragmentBookingPhotoListBinding implements ViewBinding {

    @NonNull
    public ScrollView rootView;

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
