/*
 * Carries a LinearLayout root for ViewBinding users; getRoot returns the public rootView field
 * directly, so the value is whatever was last assigned there.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog call car multiple for call car binding.
 */
public final class DialogCallCarMultipleForCallCarBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
