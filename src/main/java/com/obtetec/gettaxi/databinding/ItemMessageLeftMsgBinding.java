/*
 * Binds a message row whose root is a FrameLayout holding the leftText and time TextViews. inflate
 * builds the view tree from its layout resource and hands it to bind, which looks up both children
 * by id and throws if either is absent.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemMessageLeftMsgBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView leftText;

    @NonNull
    public final TextView time;

    public ItemMessageLeftMsgBinding(@NonNull FrameLayout rootView, @NonNull TextView leftText,
            @NonNull TextView time) {
        this.rootView = rootView;
        this.leftText = leftText;
        this.time = time;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageLeftMsgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout params without adding the
        // view, so adding the view stays under the caller's control.
        View root = inflater.inflate(R.layout.item_message_left_msg, parent, false);
        // When attachToParent is true, parent must be non-null despite its Nullable annotation, or
        // addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * leftText is checked before time, so when both are missing the exception names leftText.
     */
    @NonNull
    public static ItemMessageLeftMsgBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first child view that is missing.
        int id;
        missingId: {
            id = R.id.leftText;
            TextView leftText = ViewBindings.findChildViewById(rootView, id);
            if (leftText == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            // The cast throws if the root is not a FrameLayout.
            return new ItemMessageLeftMsgBinding((FrameLayout) rootView, leftText, time);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
