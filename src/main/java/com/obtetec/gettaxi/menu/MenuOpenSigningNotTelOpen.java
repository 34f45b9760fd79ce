/*
 * Activation of a company signing account whose member id is not the phone number ("NotTelOpen").
 * The user types the member id the company registered for them; OpenSigning is sent with the
 * phone, the "companyId" extra and that id. The server's message is shown, and on success the
 * screen closes with RESULT_OK, which MenuPayOpenSigning hands on to its caller.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.OpenSigning;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The screen keeps the company id from the launching intent and the member id the user types, and
 * sends both together with the phone of the app's user.
 */
public class MenuOpenSigningNotTelOpen extends ModuleActivity {

    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    public EditText editMemberId;
    public TextView textCompanyId;
    /**
     * Set once in onCreate from the "companyId" extra; openSigning sends it as the second task
     * argument, between the phone and the member id.
     */
    public String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_open_signing_not_tel_open);
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
        editMemberId = findViewById(R.id.edit_member_id);
        textCompanyId = findViewById(R.id.text_company_id);

        companyId = getIntent().getStringExtra("companyId");
        // Without a company id there is nothing to activate, so the screen closes at once and
        // returns before any listener is set.
        if (companyId == null) {
            finish();
            return;
        }
        textCompanyId.setText(companyId);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                openSigning();
            }
        });
    }

    /**
     * Checks the typed id, then shows the loading dialog and runs OpenSigning; the callback always
     * cancels the loading dialog before it shows any message.
     */
    public final void openSigning() {
        String memberId = editMemberId.getText().toString().trim();
        if (memberId.length() == 0) {
            showAlert(app.getString(R.string.menu_open_signing_member_id_hint), false);
            return;
        }
        JDialog.showLoading(this);
        // A fresh single-thread executor for each tap; calling shutdown right after the submit
        // still lets the queued task run and ends the thread once it is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new OpenSigning(app, new OnTaskCompleted<OpenSigning.Response>() {
            @Override
            public void onTaskCompleted(OpenSigning.Response response) {
                JDialog.cancelLoading();
                if (response != null && response.getPayload() != null && response.getPayload().getMsg() != null) {
                    // An apiRet of 1 counts as success; any other value shows the server's text
                    // but keeps the screen open for another try.
                    showAlert(response.getPayload().getMsg(), response.getApiRet() == 1);
                } else {
                    showAlert(app.getString(R.string.no_resp), false);
                }
            }
        }).executeOnExecutor(executor, new String[]{app.getPhone(), companyId, memberId});
        executor.shutdown();
    }

    /**
     * Both outcomes wait for the user to press OK; only a success then sets RESULT_OK and
     * finishes, a failure just closes the dialog.
     */
    public final void showAlert(String msg, boolean isSuccess) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1, new Object[]{app.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (isSuccess) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }});
    }
}
