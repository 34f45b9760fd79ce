/*
 * Activates company tax filing (signing) for a company ID typed by the user or passed in the
 * launch extras. openSigning() first looks up signing records for that ID. A single record goes
 * straight to activation, or to MenuOpenSigningNotTelOpen when isMemIdNotTel is set, while several
 * records are listed in SelectSigningTaxCinfo for the user to choose from. openSigning(String)
 * sends the activation with the user's phone and the chosen ID and shows the server's message. The
 * screen ends with RESULT_OK either when that message is dismissed after success or when request
 * code 1 returns RESULT_OK.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.SelectSigningTaxCinfo;
import com.obtetec.gettaxi.asynctask.GetSigningTaxCinfo;
import com.obtetec.gettaxi.asynctask.OpenSigning;
import com.obtetec.gettaxi.bean.SigningTaxCinfo;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

// 開通公司戶報稅功能
public class MenuPayOpenSigning extends ModuleActivity {

    public String MODE_FAREASTONE = "fareastone";
    public String MODE_TEL_OK = "TelOK";
    public String MODE_TEL_FAIL = "TelFail";
    public String MODE_NOT_TEL_OPEN = "NotTelOpen";

    public EditText editCompanyId;
    public MtaxiButton btnComplete;
    public MtaxiButton btnBack;
    public TextView textComment;

    private static final Executor TASK_EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used for every launch of MenuOpenSigningNotTelOpen here. Its success
        // is passed on to this screen's caller and this screen closes; any other result leaves it
        // open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_pay_open_signing);
        findView();
        setListener();
        init();
    }

    private void findView() {
        editCompanyId = findViewById(R.id.edit_member_id);
        btnComplete = findViewById(R.id.btn_complete);
        btnBack = findViewById(R.id.btn_back);
        textComment = findViewById(R.id.text_open_signing_comment);
    }

    private void setListener() {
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
                //Check company id
                if (editCompanyId.getText().length() == 0) {
                    JDialog.showDialog(MenuPayOpenSigning.this, app.getString(R.string.note),
                            app.getString(R.string.menu_pay_setting_new_company_msg), -1,
                            new Object[]{
                                    app.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                            });
                }
                openSigning();
            }
        });
    }

    private void init() {
        setLinkMethod();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Both "page" and "ppecomid" must be present. The ID is then put in the field and
        // processed without the user pressing complete. A missing "notTel" reads as false, so the
        // activation is sent directly.
        if (bundle != null && bundle.containsKey("page") && bundle.containsKey("ppecomid")) {
            String companyId = bundle.getString("ppecomid");
            boolean notTel = bundle.getBoolean("notTel");
            editCompanyId.setText(companyId);
            if (notTel) {
                Intent i = new Intent(this, MenuOpenSigningNotTelOpen.class);
                Bundle data = new Bundle();
                data.putString("companyId", companyId);
                i.putExtras(data);
                startActivityForResult(i, 1);
            } else {
                openSigning(companyId);
            }
        }
        // Removing both keys from the app's scheme data keeps the same incoming link from being
        // acted on again. This happens only when "ppecomid" is present.
        if ( app.getSchemeData() != null && app.getSchemeData().containsKey("ppecomid")) {
            app.getSchemeData().remove("ppecomid");
            app.getSchemeData().remove("page");
        }
    }

    private void setLinkMethod() {
        // Works on the text already set from the layout, so the links follow whatever addresses
        // and numbers that text contains. At the end the view's text is replaced with this spanned
        // copy.
        SpannableString spannableString = new SpannableString(textComment.getText().toString());
        ClickableSpan linkListener;
        Matcher matcher;

        matcher = Patterns.EMAIL_ADDRESS.matcher(spannableString);
        while (matcher.find()) {
            String matchText = matcher.group();
            // Each match gets its own span holding its own matched text, so with two addresses in
            // the text, each one opens a chooser for its own mailto URI.
            linkListener = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + matchText));
                    startActivity(Intent.createChooser(intent, ""));
                }
            };
            // Click, link colour and underline cover the same start to end range. The exclusive
            // flags keep the spans from spreading over text inserted at either edge.
            spannableString.setSpan(linkListener, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_link));
            spannableString.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        matcher = Patterns.PHONE.matcher(spannableString);
        while (matcher.find()) {
            String phoneNum = matcher.group();
            linkListener = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // Dialling needs phone permission. Without it, the tap only requests
                    // permission, and the user must tap again after granting it.
                    if (checkPhonePermission()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    } else {
                        requestPhonePermission();
                    }
                }
            };
            spannableString.setSpan(linkListener, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_link));
            spannableString.setSpan(colorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textComment.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        textComment.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void openSigning() {
        String companyId = editCompanyId.getText().toString();
        // Empty input returns before the loading dialog is shown, so nothing is left needing to be
        // cancelled.
        if (companyId.length() == 0) {
            return;

        }
        JDialog.showLoading(this);
        GetSigningTaxCinfo task = new GetSigningTaxCinfo(new OnTaskCompleted<ArrayList<SigningTaxCinfo>>() {
            @Override
            public void onTaskCompleted(ArrayList<SigningTaxCinfo> response) {
                JDialog.cancelLoading();
                // A null or empty list shows the generic no-response alert with isSuccess false,
                // so the screen stays open for another try.
                if (response != null && response.size() > 0) {
                    // Exactly one record is handled without asking the user; a list of, say, three
                    // records goes to the selection fragment instead.
                    if (response.size() == 1 && response.get(0) != null) {
                        SigningTaxCinfo signingTaxCinfo = response.get(0);
                        if (signingTaxCinfo.isMemIdNotTel()) {
                            Intent i = new Intent(MenuPayOpenSigning.this, MenuOpenSigningNotTelOpen.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("companyId", signingTaxCinfo.getCompanyId());
                            i.putExtras(bundle);
                            startActivityForResult(i, 1);
                        } else {
                            openSigning(signingTaxCinfo.getCompanyId());
                        }
                    } else {
                        SelectSigningTaxCinfo fragment = new SelectSigningTaxCinfo();
                        Bundle bundle = new Bundle();
                        // The whole list is handed to the fragment as a Serializable argument
                        // under "signingList". The chosen record comes back through the callback
                        // below and takes the same not-tel or direct-activation split as the
                        // single-record case.
                        bundle.putSerializable("signingList", response);
                        fragment.setArguments(bundle);
                        startFragment(fragment, "signingTaxCinfo", true);
                        fragment.setCallBack(new SelectSigningTaxCinfo.CallBackData() {
                            @Override
                            public void callBackData(@Nullable SigningTaxCinfo signingTaxCinfo) {

                                if (signingTaxCinfo.isMemIdNotTel()) {
                                    Intent i = new Intent(MenuPayOpenSigning.this, MenuOpenSigningNotTelOpen.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("companyId", signingTaxCinfo.getCompanyId());
                                    i.putExtras(bundle);
                                    startActivityForResult(i, 1);
                                } else {
                                    openSigning(signingTaxCinfo.getCompanyId());
                                }
                            }
                        });
                    }
                } else {
                    showAlert(app.getString(R.string.no_resp), false);
                }
            }
        });
        // Request is an inner class, so it is created on the task instance. Each lookup runs on
        // a cached thread pool shared by this screen rather than the shared AsyncTask executor.
        task.executeOnExecutor(TASK_EXECUTOR,
                task.new Request(companyId));
    }

    /**
     * Shows msg in a note dialog with one OK button. With isSuccess true, OK also sets RESULT_OK
     * and closes the screen; otherwise it only dismisses the dialog.
     */
    public final void showAlert(String msg, boolean isSuccess) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1, new Object[]{app.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (isSuccess) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        dialogInterface.dismiss();
                    }
                }
        });
    }

    public final void openSigning(String ppeComId) {
        //Open signing
        new OpenSigning(app, new OnTaskCompleted<OpenSigning.Response>() {
            @Override
            public void onTaskCompleted(OpenSigning.Response response) {
                JDialog.cancelLoading();
                //Check response
                if (response != null && response.getPayload() != null && response.getPayload().getMsg() != null) {
                    showAlert(response.getPayload().getMsg(), response.getApiRet() == 1);
                } else {
                    showAlert(app.getString(R.string.no_resp), false);
                }
            }
        }).executeOnExecutor(TASK_EXECUTOR, new String[]{app.getPhone(), ppeComId, ""});
    }
}
