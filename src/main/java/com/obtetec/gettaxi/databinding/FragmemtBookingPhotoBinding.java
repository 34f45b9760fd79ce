/*
 * Stores a LinearLayout root in a public, mutable field and returns it from getRoot; no other
 * views of the layout are referenced.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragmemt booking photo binding.
 */
public final class FragmemtBookingPhotoBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
