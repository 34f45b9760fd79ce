/*
 * Wraps a single MtaxiButton as the binding root; getRoot returns the public, reassignable
 * rootView field, so callers see its latest assignment.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.view.MtaxiButton;

/**
 * The type Dialog button type 1 binding.
 */
public final class DialogButtonType1Binding implements ViewBinding {

    @NonNull
    public MtaxiButton rootView;

    @Override
    @NonNull
    public MtaxiButton getRoot() {
        return rootView;
    }
}
