/*
 * Exposes the TextView kept in the public rootView field as the ViewBinding root returned by
 * getRoot.
 */
package com.obtetec.gettaxi.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemOriginAddressBinding implements ViewBinding {
    @NonNull
    public TextView rootView;

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }
}
