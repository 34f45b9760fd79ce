/*
 * Shows a confirmation screen for one offset passed in the arguments. It displays the offset's
 * alert text and a checkbox preset to whether that offset is already chosen. The complete button
 * is enabled only while the checkbox differs from that starting state. onCreateView inflates the
 * layout, binds the views, attaches the listeners and then runs init, which reads the arguments.
 * Close and complete report through the optional callback and then finish; back finishes without
 * reporting anything.
 */
package com.obtetec.gettaxi.callcar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.view.MtaxiButton;

public class OffsetConfirmFragment extends BaseFragment {

    public View root;

    public MtaxiButton btnBack;
    public MtaxiButton btnClose;
    public TextView textMsg;
    public CheckBox checkbox;
    public MtaxiButton btnComplete;

    public Offset offset;
    /**
     * Baseline taken from the arguments that the checkbox listener compares against; true means
     * the offset was already selected when this screen opened.
     */
    public boolean isOffsetConfirm;

    /**
     * May stay null; every click path checks it before calling.
     */
    public CallBackData callBackData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_offset_confirm, container, false);
        findView();
        setListener();
        init();

        return root;
    }

    private void setListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callBackData != null) {
                    // Close sends no offset with isSelectOffset false, so a caller that acts only
                    // on a selection leaves its state unchanged.
                    callBackData.callBackData(null, false, true);
                }

                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackData != null) {
                    // For example, if the offset was already selected and the user unchecks the
                    // box, this sends null with isSelectOffset true, which the caller treats as
                    // clearing the selection; a checked box sends the offset itself.
                    callBackData.callBackData(checkbox.isChecked() ? offset : null, true, true);
                }

                finish();
            }
        });

        // The complete button is only enabled once the checkbox differs from the initial state
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // Example: with a baseline of true, unchecking gives false != true, so the button gets
            // the type 2 look and is enabled; checking again restores type 1 and disables it.
            btnComplete.setBackground(getResources().getDrawable(isOffsetConfirm != isChecked ? R.drawable.btn_round_corner_type_2 : R.drawable.btn_round_corner_type_1));
            btnComplete.setTextColor(getResources().getColor(isOffsetConfirm != isChecked ? R.color.btn_type2_text : R.color.btn_type1_text));
            btnComplete.setEnabled(isOffsetConfirm != isChecked);
        });
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        btnClose = root.findViewById(R.id.btn_close);
        textMsg = root.findViewById(R.id.text_msg);
        checkbox = root.findViewById(R.id.checkbox);
        btnComplete = root.findViewById(R.id.btn_complete);
    }

    private void init() {

        Bundle args = getArguments();
        // Requires arguments that contain "offset"; a missing bundle or offset fails here or at
        // getCallCarAlert below.
        offset = (Offset) args.getSerializable("offset");
        isOffsetConfirm = args.getBoolean("isOffsetConfirm");

        textMsg.setText(offset.getCallCarAlert());
        // The change listener is already attached at this point, so the lines below reapply the
        // disabled style unconditionally and complete always starts disabled.
        checkbox.setChecked(isOffsetConfirm);

        btnComplete.setBackground(getResources().getDrawable(R.drawable.btn_round_corner_type_1));
        btnComplete.setTextColor(getResources().getColor(R.color.btn_type1_text));
        btnComplete.setEnabled(false);
    }

    public void setCallBackData(CallBackData data) {
        callBackData = data;
    }

    public interface CallBackData {
        void callBackData(Offset offset, boolean isSelectOffset, boolean goNext);
    }
}
