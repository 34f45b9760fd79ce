/*
 * Lets the user switch the call-car-agent option of the current dispatch on or off. The value
 * lives in dispatchInfo, inherited from DispatchActivity, as the string "1" for on and any other
 * value for off. setCallCarEnable redraws both buttons from that value, once at start and again
 * after each choice, and each choice closes the screen right away.
 */
package com.obtetec.gettaxi.callcar;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public class ActivityCallCarAgent extends DispatchActivity {

    public MtaxiButton btnBack;
    public MtaxiButton btnCallCarAgentEnable;
    public MtaxiButton btnCallCarAgentDisable;
    public LinearLayout viewCallCarAgentEnable;
    public LinearLayout viewCallCarAgentDisable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_call_car_agent);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnCallCarAgentEnable = findViewById(R.id.btn_call_car_agent_enable);
        btnCallCarAgentDisable = findViewById(R.id.btn_call_car_agent_disable);
        viewCallCarAgentEnable = findViewById(R.id.view_call_car_agent_enable);
        viewCallCarAgentDisable = findViewById(R.id.view_call_car_agent_disable);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCallCarAgentEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored only in dispatchInfo; no result intent is set for the
                // caller.
                dispatchInfo.setIsCarCallAgent("1");
                setCallCarEnable();
                finish();
            }
        });

        btnCallCarAgentDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchInfo.setIsCarCallAgent("0");
                setCallCarEnable();
                finish();
            }
        });
    }

    private void init() {
        setCallCarEnable();
    }

    public final void setCallCarEnable() {
        // A null dispatchInfo, or any value other than "1", falls to the else branch, which marks
        // the disable button as the chosen one.
        if ((dispatchInfo != null) && dispatchInfo.getIsCarCallAgent().equals("1")) {
            btnCallCarAgentEnable.setTextColor(getResources().getColor(R.color.red));
            btnCallCarAgentDisable.setTextColor(getResources().getColor(R.color.text_normal));
            // Red text plus a small red check at the right edge marks the chosen option; the four
            // int arguments are the left, top, right and bottom drawable ids, and 0 means none.
            btnCallCarAgentEnable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_small_red, 0);
            btnCallCarAgentDisable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        } else {
            btnCallCarAgentEnable.setTextColor(getResources().getColor(R.color.text_normal));
            btnCallCarAgentDisable.setTextColor(getResources().getColor(R.color.red));
            btnCallCarAgentEnable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnCallCarAgentDisable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_small_red, 0);
        }
    }

}
