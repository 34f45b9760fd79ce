/*
 * Binds a layout whose root is one MtaxiButton; getRoot simply returns the public rootView field,
 * which callers may reassign at any time.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.view.MtaxiButton;

/**
 * The type Dialog button type 2 binding.
 */
public final class DialogButtonType2Binding implements ViewBinding {

    @NonNull
    public MtaxiButton rootView;

    @Override
    @NonNull
    public MtaxiButton getRoot() {
        return rootView;
    }
}
