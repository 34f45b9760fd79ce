/*
 * The root here is a single TextView, held in the public rootView field and returned by getRoot.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemNetworkErrorAlertBinding implements ViewBinding {
    @NonNull
    public TextView rootView;

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
