/*
 * Wraps a LinearLayout root for ViewBinding; getRoot returns the public rootView field unchanged,
 * reflecting whatever value it was last given.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Fragment black list binding.
 */
public final class FragmentBlackListBinding implements ViewBinding {

    @NonNull
    public LinearLayout rootView;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
