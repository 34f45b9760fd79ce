/*
 * Runs the welfare payment tab: it lists welfare entries sorted by distance from the trip address
 * and returns the tapped one to the hosting PaySelectActivity. init reads the newInstance
 * arguments, falls back to LocationUtil's default address, and fills the list only when
 * isDispatchCallCar is true. A tap returns pay method 2 with the chosen welfare. When a condition
 * is present, the activity is not showing its pay-group alert and the condition lacks EasyCard's
 * pay UI, the user must confirm first.
 */
package com.obtetec.gettaxi.pay.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.WelfareAdapter;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;

public class PaySelectWelfareFragment extends BaseFragment {
    public View root;

    public ClickableRecyclerView listWelfare;

    public WelfareAdapter welfareAdapter;
    /**
     * Starts as the welfare passed in the arguments and is replaced on each tap; its id marks the
     * preselected row when the adapter is built.
     */
    public Welfare selectedWelfare;

    /**
     * Filled and sorted by checkWelfare; tap positions index straight into it.
     */
    public ArrayList<Welfare> welfareList;

    public Address address;

    public Condition selectedCondition;

    /**
     * Read in init; while it is false the list is never filled.
     */
    public boolean isDispatchCallCar = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The address may be null, and init then uses a default.
     */
    public static PaySelectWelfareFragment newInstance(Address address, Welfare selectedWelfare, boolean isLockWelfare, boolean isDispatchCallCar, Condition selectedCondition) {
        PaySelectWelfareFragment fragment = new PaySelectWelfareFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        bundle.putSerializable("selectedWelfare", selectedWelfare);
        bundle.putBoolean("isLockWelfare", isLockWelfare);
        bundle.putBoolean("isDispatchCallCar", isDispatchCallCar);
        bundle.putSerializable("selectedCondition", selectedCondition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_pay_select_welfare, container, false);

        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        listWelfare = root.findViewById(R.id.recycler_welfare);
    }

    private void setListener() {
        listWelfare.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int type) {
                // The position indexes welfareList directly, so it has to match the order the
                // adapter was built from.
                selectedWelfare = welfareList.get(position);

                // Choosing not to change only dismisses the dialog; choosing change returns the
                // same result as the direct path below.
                if (selectedCondition != null && !((PaySelectActivity) activity).isShowPayGroupAlert() && payDisableCondition(PayMethod.PayMethodEasyCard())) {
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.pay_select_disable_condition), -1, new Object[]{
                            app.getString(R.string.pay_select_disable_condition_not_change), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, app.getString(R.string.change), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = activity.getIntent();
                            Bundle bundle = new Bundle();

                            bundle.putInt("paymethod", 2);
                            bundle.putSerializable("selectedWelfare", selectedWelfare);

                            bundle.putSerializable("selectedOffset", null);

                            if (((PaySelectActivity) activity).getModeSwitch() != null && ((PaySelectActivity) activity).getModeSwitch().length() > 0) {
                                bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
                            }
                            intent.putExtras(bundle);

                            activity.setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }});
                    return;
                }

                // Result: pay method 2, the welfare, a null selectedOffset, and modeSwitch when it
                // is non-empty, returned with Activity.RESULT_OK on the activity's own intent
                // before closing.
                Intent intent = activity.getIntent();
                Bundle bundle = new Bundle();

                bundle.putInt("paymethod", 2);
                bundle.putSerializable("selectedWelfare", selectedWelfare);

                bundle.putSerializable("selectedOffset", null);

                if (((PaySelectActivity) activity).getModeSwitch() != null && ((PaySelectActivity) activity).getModeSwitch().length() > 0) {
                    bundle.putString("modeSwitch", ((PaySelectActivity) activity).getModeSwitch());
                }
                intent.putExtras(bundle);

                activity.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        selectedWelfare = (Welfare) bundle.getSerializable("selectedWelfare");
        isDispatchCallCar = bundle.getBoolean("isDispatchCallCar", false);
        // A present but null address also falls back to the default, which checkWelfare needs for
        // its distance sort.
        if (bundle.containsKey("address") && bundle.getSerializable("address") != null)
            address = (Address) bundle.getSerializable("address");
        else
            address = LocationUtil.getDefaultAddr();

        if (bundle.containsKey("selectedCondition")) {
            this.selectedCondition = (Condition) bundle.getSerializable("selectedCondition");
        }

        if (isDispatchCallCar) {
            setWelfareList();
        }
    }

    /**
     * Uses the pay settings list only when it is non-empty; otherwise it returns welfareList as it
     * stands, which is null on the first call.
     */
    private ArrayList<Welfare> checkWelfare() {
        if (app.getPaySettings().getWelfareList() != null && app.getPaySettings().getWelfareList().size() > 0) {
            welfareList = app.getPaySettings().getWelfareList();
            Collections.sort(welfareList, (lhs, rhs) -> {
                // sort by distance from the address, nearest first
                float[] distn1 = new float[3];
                // distanceBetween writes the distance in metres to element 0, and boxing it as a
                // Float lets compareTo order it. Example: entries 500 m and 200 m away sort as 200
                // then 500.
                Location.distanceBetween(address.getLocation().latitude, address.getLocation().longitude, lhs.getLocation().latitude, lhs.getLocation().longitude, distn1);
                Float d1 = distn1[0];

                float[] distn2 = new float[3];
                Location.distanceBetween(address.getLocation().latitude, address.getLocation().longitude, rhs.getLocation().latitude, rhs.getLocation().longitude, distn2);
                Float d2 = distn2[0];

                return d1.compareTo(d2);
            });
        }
        return welfareList;
    }

    public final void setWelfareList() {
        welfareList = checkWelfare();
        // When no list is available the adapter is never set and the view stays empty.
        if (welfareList != null) {
            String selectedWelfareId = "";
            if (selectedWelfare != null) {
                selectedWelfareId = selectedWelfare.getId();
            }
            welfareAdapter = new WelfareAdapter(app, activity, welfareList, selectedWelfareId);
            listWelfare.setAdapter(welfareAdapter);
        }
    }

    /**
     * Returns true, meaning disabled, when no pay method in the condition shares pay's payUi; the
     * first match returns false. Example: a condition listing payUi 1 and 4 with pay's payUi 4
     * gives false. The caller checks that selectedCondition is non-null first.
     */
    private boolean payDisableCondition(PayMethod pay) {
        for (int i = 0; i < selectedCondition.getPayMethod().size(); i++) {
            if (selectedCondition.getPayMethod(i).getPayUi() == pay.getPayUi()) {
                return false; // pay method is allowed by the condition
            }
        }
        return true;
    }
}
