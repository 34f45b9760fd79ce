/*
 * Shows the user's call-case order history as a list. Credentials come from the private "CallCase"
 * shared preferences, not from fragment arguments. init loads them, builds the adapter over an
 * empty list and then starts GetCallCaseOrder with the "order" type. The completion handler
 * replaces the adapter contents only when orders arrive, so an empty or failed fetch keeps
 * whatever is already shown. Unlike the address screens, resuming only requests a relayout and
 * does not fetch again.
 */
package com.obtetec.gettaxi.callcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetCallCaseOrder;
import com.obtetec.gettaxi.callcase.adapter.CallCaseHistoryRecordAdapter;
import com.obtetec.gettaxi.callcase.data.CallCaseOrder;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallCaseHistoryRecordFragment extends BaseFragment {
    public View root;

    public ClickableRecyclerView clickableRecyclerView;

    public ArrayList<CallCaseOrder> callCaseOrderList = new ArrayList<>();

    public CallCaseHistoryRecordAdapter callCaseHistoryRecordAdapter;

    /**
     * Read from preferences in init; missing keys give empty strings.
     */
    public String account, password, extension;

    @Override
    public void onResume() {
        super.onResume();
        // Resume does not fetch again, so the history is loaded once per view creation.
        root.requestLayout();
    }

    /**
     * clear sits inside the check, so a null or empty result leaves the current rows untouched.
     */
    public final OnTaskCompleted<ArrayList<CallCaseOrder>> getCallCaseOrderHandler = new OnTaskCompleted<ArrayList<CallCaseOrder>>() {

        @Override
        public void onTaskCompleted(ArrayList<CallCaseOrder> list) {
            if (list != null && list.size() > 0) {
                callCaseHistoryRecordAdapter.clear();
                callCaseHistoryRecordAdapter.setList(list);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_call_case_history_record, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        clickableRecyclerView = (ClickableRecyclerView) root.findViewById(R.id.recyclerView);
    }

    private void setListener() {
    }

    private void init() {
        // Reads the account, extension and password from the "CallCase" preferences file under the
        // keys "callCaseAccount", "callCaseExt" and "callCasePassword".
        SharedPreferences preferences = activity.getSharedPreferences("CallCase", Activity.MODE_PRIVATE);
        account = preferences.getString("callCaseAccount", "");
        extension = preferences.getString("callCaseExt", "");
        password = preferences.getString("callCasePassword", "");
        // The adapter is built before the fetch starts, so it already exists when the handler
        // runs.
        initAdapter();

        getGetCallCaseList();
    }

    private void getGetCallCaseList() {
        GetCallCaseOrder getCallCaseOrder = new GetCallCaseOrder(getCallCaseOrderHandler);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The "order" type is what separates this request from the address screens' "pickup" and
        // "delivery" requests.
        getCallCaseOrder.executeOnExecutor(executorService, getCallCaseOrder.new Request(account, password, extension, "order"));
        executorService.shutdown();
    }

    private void initAdapter() {
        // callCaseOrderList is never filled in this class; rows reach the adapter only through
        // setList in the handler.
        callCaseHistoryRecordAdapter = new CallCaseHistoryRecordAdapter(activity, callCaseOrderList);
        clickableRecyclerView.setAdapter(callCaseHistoryRecordAdapter);
    }
}
