/*
 * Shows an added-fare notice before a car is called and lets the user proceed or switch to meter
 * fare. Each choice is reported as an action string through the optional callback, and the screen
 * then finishes; close simply finishes. init reads the fare percent, the signing and mpay flags
 * and any unpaid e-bill fare from the arguments, then builds the fare text. In signing mode it
 * also replaces the message with pay settings text and hides the hint. With mpay as well, it
 * relabels complete and hides the meter button.
 */
package com.obtetec.gettaxi.callcar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public class PreFareAddFareFragment extends BaseFragment {

    public View root;

    /**
     * Shown after an "x" prefix, so "1.2" displays as "x1.2".
     */
    public String addFarePercent;
    public boolean isSigning;
    public boolean isMpay;
    /**
     * Defaults to 0 when absent; only a positive value adds a line to the fare text and fills the
     * signing message meaningfully.
     */
    public int ebillNotPayFare;

    public MtaxiButton btnClose;
    public TextView textAddFare;
    public MtaxiButton btnComplete;
    public MtaxiButton btnChangeMeter;
    public TextView textMsg;
    public TextView textHint;

    public CallBackData callBackData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_busy_add_fare, container, false);
        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        btnClose = root.findViewById(R.id.btn_close);
        textAddFare = root.findViewById(R.id.text_add_fare);
        btnComplete = root.findViewById(R.id.btn_complete);
        btnChangeMeter = root.findViewById(R.id.btn_change_meter);
        textMsg = root.findViewById(R.id.text_msg);
        textHint = root.findViewById(R.id.text_hint);
    }

    private void setListener() {

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports nothing, so the caller takes no action.
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callBackData != null) {
                    // Fixed action strings that the caller compares to decide between calling the
                    // car and changing to meter fare.
                    callBackData.callBackData("ADD_FARE_ACTION_CALL_CAR");
                }

                finish();
            }
        });

        btnChangeMeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackData != null) {
                    callBackData.callBackData("ADD_FARE_ACTION_CHANGE_METER");
                }

                finish();
            }
        });
    }

    private void init() {
        Bundle args = getArguments();

        addFarePercent = args.getString("addFarePercent");
        // Absent keys fall back to false or 0, so a caller can pass only addFarePercent.
        isSigning = args.containsKey("isSigning") ? args.getBoolean("isSigning") : false;
        isMpay = args.containsKey("isMpay") ? args.getBoolean("isMpay") : false;
        ebillNotPayFare = args.containsKey("ebillNotPayFare") ? args.getInt("ebillNotPayFare") : 0;

        // Example: addFarePercent "1.2" and ebillNotPayFare 150 give "x1.2", a newline, then the
        // not-paid string with "@fare" replaced by "150".
        StringBuilder addFareText = new StringBuilder("x").append(addFarePercent);
        if(ebillNotPayFare > 0){
            addFareText.append('\n').append(getString(R.string.esigning_ebill_not_pay_fare).replace("@fare", String.valueOf(ebillNotPayFare)));
        }

        textAddFare.setText(addFareText.toString());

        if (isSigning) {
            // The "@fare" placeholder is replaced even when ebillNotPayFare is 0.
            textMsg.setText(app.getPaySettings().getPpPeakFixfareMsg().replace("@fare", String.valueOf(ebillNotPayFare)));
            textHint.setVisibility(View.GONE);

            // isMpay has an effect only inside signing mode; it leaves complete as the only
            // action.
            if (isMpay) {
                btnComplete.setText(getString(R.string.understand));
                btnChangeMeter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Optional; both action buttons check for null before reporting.
     */
    public void setCallBackData(CallBackData data) {
        callBackData = data;
    }

    public interface CallBackData {
        void callBackData(String action);
    }
}
