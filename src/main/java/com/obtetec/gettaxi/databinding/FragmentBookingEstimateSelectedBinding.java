/*
 * Binds the fragment_booking_estimate_selected layout, a LinearLayout root holding three
 * MtaxiButtons, two welcome-sign EditTexts, a NestedScrollView, three ClickableRecyclerViews, a
 * title TextView and a title bar. inflate builds that tree and passes its root to bind, which
 * finds each of the twelve children by ID in declaration order and builds the binding only when
 * all of them are present. On the first missing view it stops and throws with that view's resource
 * name, so a returned binding never carries a null field, and its final fields keep the same views
 * for the binding's lifetime.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

/**
 * The type Fragment booking estimate selected binding.
 */
public final class FragmentBookingEstimateSelectedBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MtaxiButton btnBack;

    @NonNull
    public final MtaxiButton btnClear;

    @NonNull
    public final MtaxiButton btnOk;

    @NonNull
    public final EditText editWelcomeSignMsg;

    @NonNull
    public final EditText editWelcomeSignTitle;

    @NonNull
    public final LinearLayout layoutWelcomeSign;

    @NonNull
    public final NestedScrollView nestedScrollView;

    @NonNull
    public final ClickableRecyclerView recyclerCarType;

    @NonNull
    public final ClickableRecyclerView recyclerMsg;

    @NonNull
    public final ClickableRecyclerView recyclerOtherFee;

    @NonNull
    public final TextView title;

    @NonNull
    public final ConstraintLayout titleBar;

    /**
     * Instantiates a new Fragment booking estimate selected binding.
     *
     * @param rootView          the root view
     * @param btnBack           the btn back
     * @param btnClear          the btn clear
     * @param btnOk             the btn ok
     * @param editWelcomeSignMsg   the edit welcome sign msg
     * @param editWelcomeSignTitle the edit welcome sign title
     * @param layoutWelcomeSign the layout welcome sign
     * @param nestedScrollView  the nested scroll view
     * @param recyclerCarType   the recycler car type
     * @param recyclerMsg       the recycler msg
     * @param recyclerOtherFee  the recycler other fee
     * @param title             the title
     * @param titleBar          the title bar
     */
    public FragmentBookingEstimateSelectedBinding(@NonNull LinearLayout rootView, @NonNull MtaxiButton btnBack, @NonNull MtaxiButton btnClear, @NonNull MtaxiButton btnOk, @NonNull EditText editWelcomeSignMsg, @NonNull EditText editWelcomeSignTitle, @NonNull LinearLayout layoutWelcomeSign, @NonNull NestedScrollView nestedScrollView, @NonNull ClickableRecyclerView recyclerCarType, @NonNull ClickableRecyclerView recyclerMsg, @NonNull ClickableRecyclerView recyclerOtherFee, @NonNull TextView title, @NonNull ConstraintLayout titleBar) {
        // Assignment only: the constructor trusts its arguments and relies on bind to have found
        // each one, so the argument order must match bind's call.
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClear = btnClear;
        this.btnOk = btnOk;
        this.editWelcomeSignMsg = editWelcomeSignMsg;
        this.editWelcomeSignTitle = editWelcomeSignTitle;
        this.layoutWelcomeSign = layoutWelcomeSign;
        this.nestedScrollView = nestedScrollView;
        this.recyclerCarType = recyclerCarType;
        this.recyclerMsg = recyclerMsg;
        this.recyclerOtherFee = recyclerOtherFee;
        this.title = title;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflate fragment booking estimate selected binding.
     *
     * @param inflater the inflater
     * @return the fragment booking estimate selected binding
     */
    @NonNull
    public static FragmentBookingEstimateSelectedBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the returned root is left
        // detached and the caller must place it in a hierarchy.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate fragment booking estimate selected binding.
     *
     * @param inflater   the inflater
     * @param parent     the parent
     * @param attachToParent the attach to parent
     * @return the fragment booking estimate selected binding
     */
    @NonNull
    public static FragmentBookingEstimateSelectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the layout's LinearLayout root,
        // not the parent; passing true would make bind search and cast the parent instead.
        View root = inflater.inflate(R.layout.fragment_booking_estimate_selected, parent, false);
        // Attaching is done by addView after inflation, so parent must be non-null whenever
        // attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }

        // bind runs after attaching, so if a view is missing, the exception is thrown with the
        // root already added to the parent.
        return bind(root);
    }

    /**
     * Bind fragment booking estimate selected binding.
     *
     * @param rootView the root view
     * @return the fragment booking estimate selected binding
     */
    @NonNull
    public static FragmentBookingEstimateSelectedBinding bind(@NonNull View rootView) {
        // Tracks the ID of the lookup in progress; the error path reads it to report which view
        // was absent.
        int id;
        // Breaking out of this labelled block on the first null lookup skips all later lookups and
        // jumps to the exception. Example: if recycler_msg is missing, the eight views before it
        // are found, id is left as R.id.recycler_msg, and that name appears in the message.
        missingId:
        {
            id = R.id.btn_back;
            // Looks below rootView for the ID and takes the first match found; a match of another
            // view class fails with ClassCastException at this assignment instead of reaching the
            // missing-view path.
            MtaxiButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_clear;
            MtaxiButton btnClear = ViewBindings.findChildViewById(rootView, id);
            if (btnClear == null) {
                break missingId;
            }

            id = R.id.btn_ok;
            MtaxiButton btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.edit_welcome_sign_msg;
            EditText editWelcomeSignMsg = ViewBindings.findChildViewById(rootView, id);
            if (editWelcomeSignMsg == null) {
                break missingId;
            }

            id = R.id.edit_welcome_sign_title;
            EditText editWelcomeSignTitle = ViewBindings.findChildViewById(rootView, id);
            if (editWelcomeSignTitle == null) {
                break missingId;
            }

            id = R.id.layout_welcome_sign;
            LinearLayout layoutWelcomeSign = ViewBindings.findChildViewById(rootView, id);
            if (layoutWelcomeSign == null) {
                break missingId;
            }

            id = R.id.nested_scroll_view;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }

            id = R.id.recycler_car_type;
            ClickableRecyclerView recyclerCarType = ViewBindings.findChildViewById(rootView, id);
            if (recyclerCarType == null) {
                break missingId;
            }

            id = R.id.recycler_msg;
            ClickableRecyclerView recyclerMsg = ViewBindings.findChildViewById(rootView, id);
            if (recyclerMsg == null) {
                break missingId;
            }

            id = R.id.recycler_other_fee;
            ClickableRecyclerView recyclerOtherFee = ViewBindings.findChildViewById(rootView, id);
            if (recyclerOtherFee == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.title_bar;
            ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
            // The check is reversed here: finding title_bar completes the set and returns the
            // binding, while a null falls through to the error below.
            if (titleBar != null) {
                // Casting rootView to LinearLayout requires bind to receive this layout's root; a
                // different root class throws ClassCastException only after every child lookup has
                // succeeded.
                return new FragmentBookingEstimateSelectedBinding((LinearLayout) rootView, btnBack, btnClear, btnOk, editWelcomeSignMsg, editWelcomeSignTitle, layoutWelcomeSign, nestedScrollView, recyclerCarType, recyclerMsg, recyclerOtherFee, title, titleBar);
            }
        }

        String msg;
        msg = "Missing required view with ID: ";
        // Resolves the stored int ID to its full resource name through the root's Resources, so
        // the message reads as package:type/name instead of a number.
        String resourceName = rootView.getResources().getResourceName(id);
        // A missing view shows up as a NullPointerException carrying that name, never as a null
        // field in a returned binding.
        throw new NullPointerException(msg.concat(resourceName));
    }
}
