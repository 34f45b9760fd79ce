/*
 * Lists the riders of a company carpool (the "list" extra, phone numbers) and removes one after
 * the user confirms, through SigningCarpoolDelete with the "company_id", "signing_no" and
 * "isNewVersion" extras. Leaving returns RESULT_OK with the remaining "list" and the "quota" the
 * server reported, when a rider was removed.
 */
package com.obtetec.gettaxi.Signing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SigningCarpoolDeleteAdapter;
import com.obtetec.gettaxi.asynctask.SigningCarpoolDelete;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SigningCarpoolDeleteActivity extends ModuleActivity {

    public MtaxiButton btnBack;
    public ClickableRecyclerView listCarpool;
    public SigningCarpoolDeleteAdapter carpoolDeleteAdapter;

    public ArrayList<String> carpoolList = new ArrayList<>();
    public String companyId;
    public String signingNo;
    public boolean isNewVersion;
    // 刪除後伺服器回傳的可共乘人數; 未刪除時為 -1
    public int quotaCount = -1;

    /**
     * Runs findView first, because setListener and init both use the views it looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_carpool_delete);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        listCarpool = findViewById(R.id.list_carpool);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * getSerializable returns a plain Serializable, so the cast to ArrayList<String> is unchecked;
     * an extra of another class would throw ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    private void init() {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to list or delete, so the screen closes at once;
        // quotaCount is still -1, so finish sets no result.
        if (bundle == null) {
            finish();
            return;
        }
        // A missing "list" leaves carpoolList empty, and the screen shows no rows.
        ArrayList<String> list = (ArrayList<String>) bundle.getSerializable("list");
        if (list != null) {
            carpoolList.addAll(list);
        }
        companyId = bundle.getString("company_id");
        signingNo = bundle.getString("signing_no");
        // Defaults to false when the extra is absent; it travels to the task as the string "true"
        // or "false".
        isNewVersion = bundle.getBoolean("isNewVersion");

        // The adapter gets its own copy, so the list shown and the list handed back in finish are
        // never one object.
        carpoolDeleteAdapter = new SigningCarpoolDeleteAdapter(this, new ArrayList<>(carpoolList));
        carpoolDeleteAdapter.setDeleteListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int flag) {
                // The row's position is turned into its phone number through the adapter, which
                // holds the same order as carpoolList.
                confirmDelete(carpoolDeleteAdapter.getItem(position));
            }
        });
        listCarpool.setLayoutManager(new LinearLayoutManager(this));
        listCarpool.setAdapter(carpoolDeleteAdapter);
    }

    /**
     * Shows a confirmation first; only the OK button sends the delete request, and Cancel just
     * closes the dialog.
     */
    public final void confirmDelete(String riderTel) {
        JDialog.showDialog(this, app.getString(R.string.note),
                app.getString(R.string.esigning_bill_carpool_delete_msg), -1,
                app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The loading dialog stays up until deleteCarpoolHandler cancels it, on
                        // success or failure.
                        JDialog.showLoading(SigningCarpoolDeleteActivity.this, app.getString(R.string.waiting));
                        // Each confirmed delete gets a new single-thread executor; shutdown right
                        // after submitting still lets the queued task run, then the thread ends.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The task takes its parameters in this order: company id, signing number,
                        // the rider's phone, and the version flag as text.
                        new SigningCarpoolDelete(app, deleteCarpoolHandler).executeOnExecutor(executor,
                                new String[]{companyId, signingNo, riderTel, String.valueOf(isNewVersion)});
                        executor.shutdown();
                    }
                });
    }

    public final OnTaskCompleted<SigningCarpoolDelete.Response> deleteCarpoolHandler = new OnTaskCompleted<SigningCarpoolDelete.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolDelete.Response result) {
            JDialog.cancelLoading();
            // On success the server's remaining riders replace the list (null becomes empty), and
            // a quota of 0 or more marks that a rider was removed.
            if (result != null && result.isSuccess()) {
                carpoolList = result.getRiderList() != null ? result.getRiderList() : new ArrayList<>();
                quotaCount = result.getQuotaCount();
                carpoolDeleteAdapter.setList(new ArrayList<>(carpoolList));
                // When no rider is left the screen closes by itself; for example, removing the
                // only rider returns an empty "list" with the server's quota.
                if (carpoolList.size() == 0) {
                    finish();
                }
            } else {
                // On failure the list and quota stay as they were; a null result shows the
                // no-response text, otherwise the server's message.
                JDialog.showDialog(SigningCarpoolDeleteActivity.this, app.getString(R.string.note),
                        result != null ? result.getMsg() : app.getString(R.string.no_resp), -1,
                        app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    };

    @Override
    public void finish() {
        // Overriding finish makes both the back button and the automatic close return the result;
        // while quotaCount is negative the caller gets the default RESULT_CANCELED.
        if (quotaCount >= 0) {
            Intent intent = new Intent();
            // carpoolList is an ArrayList of strings, so it goes into the intent as a Serializable
            // extra.
            intent.putExtra("list", carpoolList);
            intent.putExtra("quota", quotaCount);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
