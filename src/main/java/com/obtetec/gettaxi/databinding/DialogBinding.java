/*
 * Holds references to a dialog's title and message TextViews and its button LinearLayout in
 * public, reassignable fields; getRoot returns whatever rootView currently holds, with no null
 * check.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The type Dialog binding.
 */
public final class DialogBinding implements ViewBinding {

    @NonNull
    public LinearLayout dialogButtons;

    @NonNull
    public LinearLayout rootView;

    @NonNull
    public TextView msg;

    @NonNull
    public TextView title;

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
