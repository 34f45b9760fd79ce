/*
 * Keeps only a LinearLayout root; getRoot returns the public, non-final rootView field as it is,
 * without checking it for null.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog loading binding.
 */
public final class DialogLoadingBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
