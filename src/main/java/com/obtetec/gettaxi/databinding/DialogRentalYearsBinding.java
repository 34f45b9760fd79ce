/*
 * Exposes a LinearLayout root through getRoot, which reads the public rootView field directly;
 * this binding tracks no child views.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog rental years binding.
 */
public final class DialogRentalYearsBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
