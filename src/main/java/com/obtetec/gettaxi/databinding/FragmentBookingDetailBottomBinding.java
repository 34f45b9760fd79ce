/*
 * Gives typed access to the views of the fragment_booking_detail_bottom layout, whose
 * ConstraintLayout root holds six MtaxiButtons, two LinearLayouts and four TextViews. Both inflate
 * overloads build the tree from that layout and pass its root to bind, which finds each child by
 * ID in a fixed order. bind either returns a binding with every final field filled or throws
 * naming the first ID it could not find, so a binding it returns holds no null view.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

/**
 * The type Fragment booking detail bottom binding.
 */
public final class FragmentBookingDetailBottomBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final MtaxiButton btnAddTip;

    @NonNull
    public final MtaxiButton btnCall;

    @NonNull
    public final MtaxiButton btnCancel;

    @NonNull
    public final MtaxiButton btnChatting;

    @NonNull
    public final MtaxiButton btnEmailSetting;

    @NonNull
    public final MtaxiButton btnRetry;

    @NonNull
    public final LinearLayout layoutButton;

    @NonNull
    public final LinearLayout layoutContactDrv;

    @NonNull
    public final TextView textChat;

    @NonNull
    public final TextView textHint;

    @NonNull
    public final TextView textMsg;

    @NonNull
    public final TextView textTitle;

    /**
     * Stores the arguments without checking them; bind is the path that ensures each one was found
     * in the tree, and it passes them in this parameter order.
     */
    public FragmentBookingDetailBottomBinding(@NonNull ConstraintLayout rootView, @NonNull MtaxiButton btnAddTip, @NonNull MtaxiButton btnCall, @NonNull MtaxiButton btnCancel, @NonNull MtaxiButton btnChatting, @NonNull MtaxiButton btnEmailSetting, @NonNull MtaxiButton btnRetry, @NonNull LinearLayout layoutButton, @NonNull LinearLayout layoutContactDrv, @NonNull TextView textChat, @NonNull TextView textHint, @NonNull TextView textMsg, @NonNull TextView textTitle) {
        this.rootView = rootView;
        this.btnAddTip = btnAddTip;
        this.btnCall = btnCall;
        this.btnCancel = btnCancel;
        this.btnChatting = btnChatting;
        this.btnEmailSetting = btnEmailSetting;
        this.btnRetry = btnRetry;
        this.layoutButton = layoutButton;
        this.layoutContactDrv = layoutContactDrv;
        this.textChat = textChat;
        this.textHint = textHint;
        this.textMsg = textMsg;
        this.textTitle = textTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate fragment booking detail bottom binding.
     *
     * @param inflater the inflater
     * @return the fragment booking detail bottom binding
     */
    @NonNull
    public static FragmentBookingDetailBottomBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the caller must add the returned root to a view
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate fragment booking detail bottom binding.
     *
     * @param inflater   the inflater
     * @param parent     the parent
     * @param attachToParent the attach to parent
     * @return the fragment booking detail bottom binding
     */
    @NonNull
    public static FragmentBookingDetailBottomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the parent, when given, only
        // supplies layout params, and the inflater returns the layout's own root rather than the
        // parent, which bind needs as its search root.
        View root = inflater.inflate(R.layout.fragment_booking_detail_bottom, parent, false);
        // Attaching after inflation needs a non-null parent; with attachToParent true and parent
        // null, addView fails with a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    /**
     * BIND
     *
     * @param rootView the root view
     * @return the fragment booking detail bottom binding
     */
    @NonNull
    public static FragmentBookingDetailBottomBinding bind(@NonNull View rootView) {
        // id always holds the ID of the lookup in progress, so after a break it names the missing
        // view for the error message.
        int id;
        // Each failed lookup breaks out of this labelled block and skips the rest; the block
        // returns only when all twelve views are found. Example: if btn_retry is absent, the five
        // buttons before it are found, the break leaves id equal to R.id.btn_retry, and the
        // exception names that resource.
        missingId:
        {
            id = R.id.btn_add_tip;
            // The result is cast to the declared variable type, so a view with this ID but a
            // different class raises ClassCastException rather than the missing-view error.
            MtaxiButton btnAddTip = ViewBindings.findChildViewById(rootView, id);
            if (btnAddTip == null) {
                break missingId;
            }

            id = R.id.btn_call;
            MtaxiButton btnCall = ViewBindings.findChildViewById(rootView, id);
            if (btnCall == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            MtaxiButton btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_chatting;
            MtaxiButton btnChatting = ViewBindings.findChildViewById(rootView, id);
            if (btnChatting == null) {
                break missingId;
            }

            id = R.id.btn_email_setting;
            MtaxiButton btnEmailSetting = ViewBindings.findChildViewById(rootView, id);
            if (btnEmailSetting == null) {
                break missingId;
            }

            id = R.id.btn_retry;
            MtaxiButton btnRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.layout_button;
            LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
            if (layoutButton == null) {
                break missingId;
            }

            id = R.id.layout_contact_drv;
            LinearLayout layoutContactDrv = ViewBindings.findChildViewById(rootView, id);
            if (layoutContactDrv == null) {
                break missingId;
            }

            id = R.id.text_chat;
            TextView textChat = ViewBindings.findChildViewById(rootView, id);
            if (textChat == null) {
                break missingId;
            }

            id = R.id.text_hint;
            TextView textHint = ViewBindings.findChildViewById(rootView, id);
            if (textHint == null) {
                break missingId;
            }

            id = R.id.text_msg;
            TextView textMsg = ViewBindings.findChildViewById(rootView, id);
            if (textMsg == null) {
                break missingId;
            }

            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            // The last check is inverted: a found view returns the binding, while a null falls
            // through to the same error path the breaks reach.
            if (textTitle != null) {
                // Casts the root to ConstraintLayout, so bind must be given the root of this
                // layout; any other root type throws ClassCastException, and only after all
                // children were found.
                return new FragmentBookingDetailBottomBinding((ConstraintLayout) rootView, btnAddTip, btnCall, btnCancel, btnChatting, btnEmailSetting, btnRetry, layoutButton, layoutContactDrv, textChat, textHint, textMsg, textTitle);
            }
        }

        String msg = "Missing required view with ID: ";
        // getResourceName turns the int ID into its package:type/name form, so the message names
        // the view rather than showing a bare number.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException(msg.concat(resourceName));
    }
}
