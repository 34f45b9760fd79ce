/*
 * Binds a message row whose root is a FrameLayout and which carries three TextViews: readed,
 * rightText and time. inflate creates the view from its layout resource, optionally adds it to the
 * parent, then delegates to bind, which resolves each child by id in order and stops with a
 * NullPointerException at the first one not found.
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

public final class ItemMessageRightMsgBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView readed;

    @NonNull
    public final TextView rightText;

    @NonNull
    public final TextView time;

    public ItemMessageRightMsgBinding(@NonNull FrameLayout rootView, @NonNull TextView readed,
            @NonNull TextView rightText, @NonNull TextView time) {
        this.rootView = rootView;
        this.readed = readed;
        this.rightText = rightText;
        this.time = time;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMessageRightMsgBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here keeps the inflater from attaching the view itself while still using
        // parent to build its layout params.
        View root = inflater.inflate(R.layout.item_message_right_msg, parent, false);
        // With attachToParent true, a null parent makes addView throw, so callers that attach must
        // pass a real parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The order is readed, rightText, time: if rightText and time are both missing, id holds
     * rightText when the block is left, and that name is reported.
     */
    @NonNull
    public static ItemMessageRightMsgBinding bind(@NonNull View rootView) {
        // Leaves the block with id set to the first child view that is missing.
        int id;
        missingId: {
            id = R.id.readed;
            TextView readed = ViewBindings.findChildViewById(rootView, id);
            if (readed == null) {
                break missingId;
            }

            id = R.id.rightText;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            return new ItemMessageRightMsgBinding((FrameLayout) rootView, readed, rightText, time);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
