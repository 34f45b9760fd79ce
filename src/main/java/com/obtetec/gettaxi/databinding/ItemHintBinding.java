/*
 * Wraps an inflated layout whose root is a LinearLayout and gives typed access to three children:
 * btnOpenGps, imgHintMarker and textAddressHint. bind looks each child up by id in a fixed order
 * and builds the binding only when all three are found; otherwise it reports the first one
 * missing.
 */
package com.obtetec.gettaxi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public final class ItemHintBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MtaxiButton btnOpenGps;

    @NonNull
    public final ImageView imgHintMarker;

    @NonNull
    public final TextView textAddressHint;

    public ItemHintBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnOpenGps,
            @NonNull ImageView imgHintMarker, @NonNull TextView textAddressHint) {
        this.rootView = rootView;
        this.btnOpenGps = btnOpenGps;
        this.imgHintMarker = imgHintMarker;
        this.textAddressHint = textAddressHint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Checks btn_open_gps, then img_hint_marker, then text_address_hint; if, say, the second
     * lookup returns null, id still holds img_hint_marker and the exception names that resource.
     */
    @NonNull
    public static ItemHintBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first child view that is missing.
        int id;
        missingId: {
            id = R.id.btn_open_gps;
            MtaxiButton btnOpenGps = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenGps == null) {
                break missingId;
            }

            id = R.id.img_hint_marker;
            ImageView imgHintMarker = ViewBindings.findChildViewById(rootView, id);
            if (imgHintMarker == null) {
                break missingId;
            }

            id = R.id.text_address_hint;
            TextView textAddressHint = ViewBindings.findChildViewById(rootView, id);
            if (textAddressHint == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root passed in is not a LinearLayout.
            return new ItemHintBinding((LinearLayout) rootView, btnOpenGps, imgHintMarker,
                    textAddressHint);
        }
        // getResourceName turns the numeric id into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
