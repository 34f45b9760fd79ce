/*
 * Looks up bills by a receipt number the user types and lists the matches. Tapping the complete
 * button hides the keyboard and clears the list. If the text has at least five characters, it
 * shows a loading dialog and runs GetCallCaseSearchBill on a new single-thread executor; shorter
 * input gets a note dialog instead. The completion handler dismisses the loading dialog and fills
 * the list only when results arrive, so a search with no match leaves the list empty. Resuming
 * only relayouts the view.
 */
package com.obtetec.gettaxi.callcase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetCallCaseSearchBill;
import com.obtetec.gettaxi.callcase.adapter.CallCaseBillAdapter;
import com.obtetec.gettaxi.callcase.data.CallCaseBill;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CallCaseSearchBill extends BaseFragment {
    public View root;

    public MtaxiButton btnComplete;

    public ClickableRecyclerView billRecyclerView;

    /**
     * Starts empty and backs the adapter; search results are passed in through setList.
     */
    public ArrayList<CallCaseBill> callCaseBillList = new ArrayList<>();

    public CallCaseBillAdapter callCaseBillAdapter;

    public EditText editReceipt;

    @Override
    public void onResume() {
        super.onResume();
        root.requestLayout();
    }

    public final OnTaskCompleted<ArrayList<CallCaseBill>> getCallCaseSearchBillHandler = new OnTaskCompleted<ArrayList<CallCaseBill>>() {

        @Override
        public void onTaskCompleted(ArrayList<CallCaseBill> list) {
            // Runs before the result check, so the loading dialog closes even when the search
            // returns null or nothing.
            JDialog.cancelLoading();
            if (list != null && list.size() > 0) {
                callCaseBillAdapter.clear();
                callCaseBillAdapter.setList(list);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_call_case_search_bill, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        editReceipt = (EditText) root.findViewById(R.id.edit_receipt);
        billRecyclerView = (ClickableRecyclerView) root.findViewById(R.id.recyclerView);
        btnComplete = (MtaxiButton) root.findViewById(R.id.btn_complete);
    }

    private void setListener() {
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                // The list is cleared before validation, so rejected input also removes the
                // previous results.
                callCaseBillAdapter.clear();
                // Counts raw characters, spaces included: "1234" has 4 and gets the note dialog,
                // while "12345" has 5 and starts the search.
                if (editReceipt.getText().length() >= 5) {
                    getGetCallCaseBillList();
                } else {
                    // The dialog has a single button whose handler only dismisses it, leaving the
                    // user on the form to correct the receipt.
                    JDialog.showDialog(activity, app.getString(R.string.note),
                            app.getString(R.string.call_case_receipt_msg), -1,
                            new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }});
                }
            }
        });
    }

    private void init() {
        initAdapter();
    }

    public final void getGetCallCaseBillList() {
        // Shown before the task starts; only the completion handler cancels it.
        JDialog.showLoading(activity);
        GetCallCaseSearchBill getCallCaseSearchBill = new GetCallCaseSearchBill(getCallCaseSearchBillHandler);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The receipt text is read at this point and sent exactly as typed, since length is the
        // only check made.
        getCallCaseSearchBill.executeOnExecutor(executorService, getCallCaseSearchBill.new Request(editReceipt.getText().toString()));
        executorService.shutdown();
    }

    private void initAdapter() {
        // Built once per view in init; the click listener and the handler both rely on
        // callCaseBillAdapter being set.
        callCaseBillAdapter = new CallCaseBillAdapter(activity, callCaseBillList);
        billRecyclerView.setAdapter(callCaseBillAdapter);
    }
}
