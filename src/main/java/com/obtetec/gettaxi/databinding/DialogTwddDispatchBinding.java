/*
 * Holds a FrameLayout root and returns it from getRoot; the field is public and non-final, so
 * assignments elsewhere change what getRoot yields.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog twdd dispatch binding.
 */
public final class DialogTwddDispatchBinding implements ViewBinding {

    @NonNull
    public FrameLayout rootView;

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
