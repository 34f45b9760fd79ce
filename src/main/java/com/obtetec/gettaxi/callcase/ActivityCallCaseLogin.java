/*
 * Handles the login screen for call-case accounts and runs the login attempt off the main thread.
 * Login is enabled only while the account and password fields both hold text. A correct login
 * saves the entries to the "CallCase" preferences and opens ActivityMainCallCase with request code
 * 1. On return, RESULT_OK closes this screen and any other result clears the fields. If the intent
 * already carries a login state, init goes straight to the main call-case screen.
 */
package com.obtetec.gettaxi.callcase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.CallCaseLogin;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityCallCaseLogin extends BaseActivity {
    private MtaxiButton btnBack;
    private EditText editAccount, editPassword, editExt;
    private MtaxiButton btnCancel, btnLogin, btnForgetPassword;

    private String callCaseAccount, callCasePassword, callCaseExt;
    private SharedPreferences callCaseSP;
    /**
     * It is static and single-threaded, so login attempts from every instance run one at a time,
     * in submission order.
     */
    private static final Executor loginExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_case_login);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the account field each time the screen is shown, including after coming
        // back from the main call-case screen.
        editAccount.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one used by toMainCallCase.
            case 1:
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    // A non-OK return means the user came back to log in again, so the old entries
                    // are cleared.
                    editAccount.setText("");
                    editPassword.setText("");
                    editExt.setText("");
                }
                break;
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);

        editAccount = findViewById(R.id.edit_account);
        editPassword = findViewById(R.id.edit_password);
        editExt = findViewById(R.id.edit_ext);

        btnCancel = findViewById(R.id.btn_cancel);
        btnLogin = findViewById(R.id.btn_login);
        btnForgetPassword = findViewById(R.id.btn_forget_password);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher checks the other field as well, since it only sees changes to its
                // own field.
                if (s.length() > 0 && editPassword.length() > 0)
                    setEnableLogin(true);
                else
                    setEnableLogin(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && editAccount.length() > 0)
                    setEnableLogin(true);
                else
                    setEnableLogin(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the keyboard so the dialogs and the next screen are not covered by it.
                hideKeyboard();
                if (editAccount.getText().length() == 0)
                    showInvalidDialog(app.getString(R.string.call_case_login_account_hint));
                else if (editPassword.getText().length() == 0)
                    showInvalidDialog(app.getString(R.string.call_case_login_password_hint));

                // Copy the entries into fields so the result handler saves exactly what was
                // submitted, even if the boxes change meanwhile.
                callCaseAccount = editAccount.getText().toString();
                callCasePassword = editPassword.getText().toString();
                callCaseExt = editExt.getText().toString();

                doCallCaseLogin();
            }
        });

        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same note as a failed login.
                showInvalidDialog(app.getString(R.string.call_case_login_error_msg));
            }
        });
    }

    private void init() {
        CallCaseLoginState callCaseLoginState = (CallCaseLoginState) getIntent()
                .getSerializableExtra("callCaseLoginState");
        // A passed-in state skips the form, but the screen stays underneath as the target of
        // onActivityResult.
        if (callCaseLoginState != null)
            toMainCallCase(callCaseLoginState);
        // Start disabled, because the fields begin empty and no watcher has fired yet.
        setEnableLogin(false);
    }

    private void showInvalidDialog(String msg) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void doCallCaseLogin() {
        CallCaseLogin login = new CallCaseLogin(callCaseLoginHandler);
        // The callback field is set at construction, so it already exists when this runs.
        login.executeOnExecutor(loginExecutor,
                        login.new Request(callCaseAccount, callCasePassword, callCaseExt));
    }

    private void setEnableLogin(boolean isEnable) {
        if (isEnable) {
            btnLogin.setAlpha((float) 1);
            btnLogin.setEnabled(true);
        } else {
            // 0.3 alpha marks the disabled state.
            btnLogin.setAlpha((float) 0.3);
            btnLogin.setEnabled(false);
        }
    }

    /************
     * Handler *
     ***********/

    private final OnTaskCompleted<CallCaseLoginState> callCaseLoginHandler = new OnTaskCompleted<CallCaseLoginState>() {
        @Override
        public void onTaskCompleted(CallCaseLoginState result) {
            // A null result and one that is not correct both show the error dialog. Nothing is
            // saved and the form stays as typed.
            if (result != null && result.isCorrect()) {
                saveCallCaseLoginInfo();
                toMainCallCase(result);
            } else {
                showInvalidDialog(app.getString(R.string.call_case_login_error_msg));
            }
        }
    };

    private void saveCallCaseLoginInfo() {
        callCaseSP = getSharedPreferences("CallCase", MODE_PRIVATE);
        // Each value goes in its own edit and apply.
        callCaseSP.edit().putString("callCaseAccount", callCaseAccount).apply();
        callCaseSP.edit().putString("callCasePassword", callCasePassword).apply();
        // An empty extension is not written, so any extension saved by an earlier login stays in
        // place.
        if (callCaseExt != null && callCaseExt.length() > 0)
            callCaseSP.edit().putString("callCaseExt", callCaseExt).apply();
    }

    private void toMainCallCase(CallCaseLoginState result) {
        Intent intent = new Intent(this, ActivityMainCallCase.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("callCaseLoginState", result);
        intent.putExtras(bundle);
        // Started for a result so this screen can close or reset itself when the main call-case
        // screen returns.
        startActivityForResult(intent, 1);
    }
}
