/*
 * Told by the booking estimate that the chosen time can't be booked, this screen shows the
 * server's "msg". The user can pick another time (CallBackData lets BookingFragment reset the
 * booking time) or call a taxi now from the booking's origin with the same route and the
 * passenger/baggage note ("drvMsg") as the message to the driver.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;

public class BookingNotAllowFragment extends BaseFragment {

    public MtaxiButton btnBack;
    public MtaxiButton btnChangeTime;
    public MtaxiButton btnCallNow;
    public TextView textMsg;

    public ArrayList<Address> point;
    public String drvMsg;
    public CallBackData callBackData;

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_not_allow, container, false);
        btnBack = root.findViewById(R.id.btn_back);
        btnChangeTime = root.findViewById(R.id.btn_change_time);
        btnCallNow = root.findViewById(R.id.btn_call_now);
        textMsg = root.findViewById(R.id.text_msg);

        Bundle bundle = getArguments();
        if (bundle != null) {
            point = (ArrayList<Address>) bundle.getSerializable("point");
            drvMsg = bundle.getString("drvMsg", "");
            String msg = bundle.getString("msg");
            if (msg != null && msg.length() > 0) {
                textMsg.setText(msg);
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnChangeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackData != null) {
                    callBackData.callBackData();
                }
                finish();
            }
        });
        btnCallNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 改為即時叫車:沿用起訖點與給司機的訊息 (the call screen reads both from dispatchInfo)
                Address origin = point != null && point.size() > 0 ? point.get(0) : null;
                if (DispatchActivity.dispatchInfo == null) {
                    DispatchActivity.dispatchInfo = new DispatchInfo();
                }
                if (origin != null) {
                    // the booking form's stops that are filled in, in a list of the call's own
                    ArrayList<Address> route = new ArrayList<>();
                    for (Address stop : point) {
                        if (stop != null) route.add(stop);
                    }
                    DispatchActivity.dispatchInfo.setPoint(route);
                }
                DispatchActivity.dispatchInfo.setExtraMessage(drvMsg);
                finish();
                activity.toCallCar(activity, origin, false, 0, null);
            }
        });
        return super.onCreateView(root);
    }

    public void setCallBackData(CallBackData callBackData) {
        this.callBackData = callBackData;
    }

    /**
     * Called when the user chooses to book another time.
     */
    public interface CallBackData {
        void callBackData();
    }
}
