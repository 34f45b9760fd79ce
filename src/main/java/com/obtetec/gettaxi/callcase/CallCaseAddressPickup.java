/*
 * Lets the user pick a pickup address from their call-case orders and passes it back to the
 * hosting activity. newInstance puts the credentials and a preselected address id into the
 * arguments. init reads them, starts GetCallCaseOrder with the "pickup" type and then builds the
 * adapter, and onResume repeats the fetch. The completion handler maps each order's pickup fields
 * to a CallCaseAddress row. A tap stores the chosen row with tab index 0 in the activity result
 * and finishes.
 */
package com.obtetec.gettaxi.callcase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetCallCaseOrder;
import com.obtetec.gettaxi.callcase.adapter.CallCaseAddressAdapter;
import com.obtetec.gettaxi.callcase.data.CallCaseAddress;
import com.obtetec.gettaxi.callcase.data.CallCaseOrder;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallCaseAddressPickup extends BaseFragment {

    /**
     * Set from the arguments in init, with "" substituted for any absent key.
     */
    public String userAccount, userPassword, userExtension, callCaseAddressId;

    public View root;

    public CallCaseAddressAdapter callCaseAddressAdapter;

    public ClickableRecyclerView clickableRecyclerView;

    public CallCaseAddress selectCallCaseAddress;

    /**
     * Shared with the adapter created in initAdapter; each completed fetch adds rows to it.
     */
    public ArrayList<CallCaseAddress> callCaseAddressList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // A fetch on every resume keeps the list current after returning to this screen; on first
        // display it overlaps the fetch that init starts.
        getGetCallCaseList();
    }

    /**
     * The keys written here are the ones init reads, so renaming one side alone would leave that
     * field empty.
     */
    public static CallCaseAddressPickup newInstance(String account, String password, String extension, String addressId) {
        Bundle bundle = new Bundle();
        bundle.putString("userAccount", account);
        bundle.putString("userPassword", password);
        bundle.putString("userExtension", extension);
        bundle.putString("callCaseAddressId", addressId);
        CallCaseAddressPickup callCaseAddressPickup = new CallCaseAddressPickup();
        callCaseAddressPickup.setArguments(bundle);
        return callCaseAddressPickup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView comes first because setListener and initAdapter both need
        // clickableRecyclerView.
        root = inflater.inflate(R.layout.fragment_booking_state, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    /**
     * Called on completion of GetCallCaseOrder. The row id is the order id plus "Pickup", for
     * example "42Pickup" for order 42, which sets it apart from the delivery screen's
     * "42delivery". When the list is null or empty, the adapter stays cleared and setList is not
     * called.
     */
    public final OnTaskCompleted<ArrayList<CallCaseOrder>> getCallCaseOrderHandler = new OnTaskCompleted<ArrayList<CallCaseOrder>>() {

        @Override
        public void onTaskCompleted(ArrayList<CallCaseOrder> list) {
            callCaseAddressAdapter.clear();
            if (list != null && list.size() > 0) {
                for (CallCaseOrder callCaseOrder : list) {
                    callCaseAddressList.add(new CallCaseAddress(callCaseOrder.getId() + "Pickup",
                            callCaseOrder.getPickupCompany(), callCaseOrder.getPickupContact(), callCaseOrder.getPickupAddress(), callCaseOrder.getPickupPhone(), callCaseOrder.getPickupExtension(), callCaseOrder.getPickupCellphone()));
                }
                callCaseAddressAdapter.setList(callCaseAddressList);
            }

        }
    };

    private void findView() {
        clickableRecyclerView = (ClickableRecyclerView) root.findViewById(R.id.recyclerView);
    }

    private void setListener() {
        clickableRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, int id) {
                // The item at the tapped row's position is the address that goes into the result.
                selectCallCaseAddress = callCaseAddressAdapter.getItem(position);
                setResult();
            }
        });
    }

    private void init() {
        // Expects arguments supplied through newInstance; otherwise this bundle is null.
        Bundle bundle = getArguments();
        userAccount = bundle.getString("userAccount", "");
        userPassword = bundle.getString("userPassword", "");
        userExtension = bundle.getString("userExtension", "");
        callCaseAddressId = bundle.getString("callCaseAddressId", "");
        // The fetch starts before initAdapter, and the handler needs callCaseAddressAdapter to
        // exist by the time the task completes.
        getGetCallCaseList();
        initAdapter();
    }

    private void initAdapter() {
        // The list is created at its declaration and not reassigned here, so this condition always
        // holds.
        if (callCaseAddressList != null) {
            callCaseAddressAdapter = new CallCaseAddressAdapter(activity, callCaseAddressList);
            clickableRecyclerView.setAdapter(callCaseAddressAdapter);
            callCaseAddressAdapter.setCallCaseAddressId(callCaseAddressId);
        }
    }

    private void getGetCallCaseList() {
        GetCallCaseOrder getCallCaseOrder = new GetCallCaseOrder(getCallCaseOrderHandler);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // A new task and executor are made for each call, and the "pickup" type selects what this
        // screen shows.
        getCallCaseOrder.executeOnExecutor(executorService, getCallCaseOrder.new Request(userAccount, userPassword, userExtension, "pickup"));
        executorService.shutdown();
    }

    private void setResult() {
        Intent startIntent = new Intent();
        Bundle bundle = new Bundle();
        // Index 0 with tag "Pickup" identifies the pickup list; the delivery screen uses 1 and
        // "Delivery" under the same keys.
        bundle.putInt("tabIndex", 0);
        bundle.putSerializable("selectCallCaseAddress", selectCallCaseAddress);
        bundle.putString("callCaseTab", "Pickup");
        startIntent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, startIntent);

        // The result is set before finish so it is already attached when the screen closes.
        finish();
    }
}
