/*
 * Lets the user pick a delivery address from their call-case orders and returns the choice to the
 * hosting activity as a result. newInstance stores the credentials and a preselected address id in
 * the fragment arguments. onCreateView reads them back, starts an order fetch and builds the
 * adapter, and onResume fetches again. Each fetch runs GetCallCaseOrder with the "delivery" type
 * on its own single-thread executor, and the completion handler turns each order's deliver-side
 * fields into a CallCaseAddress row. Tapping a row puts that address in the activity result under
 * tab index 1 and closes the screen.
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

public class CallCaseAddressDelivery extends BaseFragment {

    /**
     * Filled in init from the arguments bundle; any missing key becomes an empty string rather
     * than null.
     */
    public String userAccount, userPassword, userExtension, callCaseAddressId;

    public View root;

    public CallCaseAddressAdapter callCaseAddressAdapter;

    public ClickableRecyclerView clickableRecyclerView;

    public CallCaseAddress selectCallCaseAddress;

    /**
     * Backing list handed to the adapter in initAdapter; the fetch handler appends new rows to it.
     */
    public ArrayList<CallCaseAddress> callCaseAddressList = new ArrayList<>();

    /**
     * Packs all four strings under fixed keys that init reads back when the view is created, so
     * the two methods must agree on key names.
     */
    public static CallCaseAddressDelivery newInstance(String account, String password, String extension, String addressId) {
        Bundle bundle = new Bundle();
        bundle.putString("userAccount", account);
        bundle.putString("userPassword", password);
        bundle.putString("userExtension", extension);
        bundle.putString("callCaseAddressId", addressId);
        CallCaseAddressDelivery callCaseAddressPickup = new CallCaseAddressDelivery();
        callCaseAddressPickup.setArguments(bundle);
        return callCaseAddressPickup;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume so the list follows order changes made while the screen was
        // hidden; on first display this runs in addition to the fetch started by init.
        getGetCallCaseList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before setListener and initAdapter, since both use the recycler view
        // it looks up.
        root = inflater.inflate(R.layout.fragment_booking_state, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    /**
     * Runs when GetCallCaseOrder finishes. Each address id is the order id with "delivery"
     * appended, so order 42 gives "42delivery", which keeps it distinct from the "42Pickup" entry
     * the pickup screen builds from the same order. A null or empty result leaves the adapter
     * cleared and skips setList.
     */
    public final OnTaskCompleted<ArrayList<CallCaseOrder>> getCallCaseOrderHandler = new OnTaskCompleted<ArrayList<CallCaseOrder>>() {

        @Override
        public void onTaskCompleted(ArrayList<CallCaseOrder> list) {
            callCaseAddressAdapter.clear();
            if (list != null && list.size() > 0) {
                for (CallCaseOrder callCaseOrder : list) {
                    callCaseAddressList.add(new CallCaseAddress(callCaseOrder.getId() + "delivery",
                            callCaseOrder.getDeliverCompany(), callCaseOrder.getDeliverContact(), callCaseOrder.getDeliverAddress(), callCaseOrder.getDeliverPhone(), callCaseOrder.getDeliverExtension(), callCaseOrder.getDeliverCellphone()));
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
                // The position is that of the tapped row, so the adapter item at that index
                // becomes the result.
                selectCallCaseAddress = callCaseAddressAdapter.getItem(position);
                setResult();
            }
        });
    }

    private void init() {
        // Requires arguments to have been set, as newInstance does; without them this bundle would
        // be null.
        Bundle bundle = getArguments();
        userAccount = bundle.getString("userAccount", "");
        userPassword = bundle.getString("userPassword", "");
        userExtension = bundle.getString("userExtension", "");
        callCaseAddressId = bundle.getString("callCaseAddressId", "");
        // The fetch starts before initAdapter runs, so the handler relies on
        // callCaseAddressAdapter being set by the time the task completes.
        getGetCallCaseList();
        initAdapter();
    }

    private void initAdapter() {
        // callCaseAddressList is initialised at its declaration and never reassigned in this
        // class, so this branch is always taken.
        if (callCaseAddressList != null) {
            callCaseAddressAdapter = new CallCaseAddressAdapter(activity, callCaseAddressList);
            clickableRecyclerView.setAdapter(callCaseAddressAdapter);
            callCaseAddressAdapter.setCallCaseAddressId(callCaseAddressId);
        }
    }

    /**
     * Each call creates a fresh task and single-thread executor; the fourth request argument is
     * the "delivery" type this screen lists.
     */
    public final void getGetCallCaseList() {
        GetCallCaseOrder getCallCaseOrder = new GetCallCaseOrder(getCallCaseOrderHandler);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getCallCaseOrder.executeOnExecutor(executorService, getCallCaseOrder.new Request(userAccount, userPassword, userExtension, "delivery"));
        executorService.shutdown();
    }

    private void setResult() {
        Intent startIntent = new Intent();
        Bundle bundle = new Bundle();
        // Tab index 1 and the tag "Delivery" mark the result as coming from the delivery list;
        // CallCaseAddressPickup sends 0 and "Pickup" under the same keys.
        bundle.putInt("tabIndex", 1);
        // The whole CallCaseAddress object is placed in the result, which putSerializable permits
        // only because the type is Serializable.
        bundle.putSerializable("selectCallCaseAddress", selectCallCaseAddress);
        bundle.putString("callCaseTab", "Delivery");
        startIntent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, startIntent);

        // setResult comes first so the result is already in place when the screen closes.
        finish();
    }
}
