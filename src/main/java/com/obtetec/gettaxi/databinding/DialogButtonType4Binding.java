/*
 * Represents a layout made of one MtaxiButton root, which getRoot returns straight from the public
 * rootView field with no lookup or validation.
 */
package com.obtetec.gettaxi.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.obtetec.gettaxi.view.MtaxiButton;

/**
 * The type Dialog button type 4 binding.
 */
public final class DialogButtonType4Binding implements ViewBinding {

    @NonNull
    public MtaxiButton rootView;

    @Override
    @NonNull
    public MtaxiButton getRoot() {
        return rootView;
    }
}
