/*
 * Shows one saved card passed in the "edit_card" intent extra and lets the user change its memo,
 * make it the default card, or delete it. findView must run before setListener and init, because
 * both use the view fields. The listeners read editCard only when clicked, after init has set it.
 * The default card is kept only as an id string under "id" in the "BankSetting" preferences: init
 * reads it to tick the checkbox, and the checkbox and delete handlers rewrite it. Saving and
 * deleting each open and close their own PayDB, then end the activity with result 11 or 12.
 */
package com.obtetec.gettaxi.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.DeleteTapPayCardBind;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayEditCreditCard extends ModuleActivity {
    public MtaxiButton btnBack;
    public TextView textCardNo;
    public TextView textCardExp;
    public EditText editCardComment;
    public AppCompatCheckBox checkboxDefaultCard;
    public MtaxiButton btnDelete;
    public MtaxiButton btnComplete;
    /**
     * Card being edited, read from the intent in init; when it is null, init finishes the activity
     * instead of filling the views.
     */
    public PayCardBean editCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_edit_credit_card);

        findView();
        setListener();
        init();
    }

    private void init() {
        app = (TaxiApp) getApplicationContext();
        // getSerializableExtra gives null when the extra is absent, which sends init to the final
        // else branch and closes the screen.
        editCard = (PayCardBean) getIntent().getSerializableExtra("edit_card");

        if (editCard != null) {
            String cardNum = editCard.getCardNum();

            // Masks all but the last four digits, so a number ending 1234 shows as "●●●● 1234".
            // Shorter numbers are logged through CrashUtil, and an empty number also calls finish.
            if (cardNum.length() >= 4) {
                textCardNo.setText(String.format("●●●● %s", cardNum.substring(cardNum.length()-4)));
            } else {
                if (cardNum.length() == 0) {
                    CrashUtil.logException(new Exception(), "cardType", editCard.getCardType(),"cardNum",cardNum);
                    finish();
                } else {
                    textCardNo.setText("●●●● ●●●●");
                    CrashUtil.logException(new Exception(), "cardType", editCard.getCardType(),"cardNum",cardNum);
                }
            }

            // The limit date is read by position: characters 4–5 go before the slash and 2–3 after
            // it, so "202612" displays as "12/26". The value needs at least six characters or
            // substring throws.
            textCardExp.setText(String.format("%s/%s", editCard.getCardLimitDate().substring(4, 6), editCard.getCardLimitDate().substring(2, 4)));
            editCardComment.setText(editCard.getMemoInfo());

            // The checkbox starts ticked only when this card's id equals the stored default id; a
            // null card id or a missing stored id leaves it unticked.
            SharedPreferences bankSetting = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
            String key = bankSetting.getString("id", "");
            if (editCard.getId() != null && editCard.getId().equals(key) ) {
                checkboxDefaultCard.setChecked(true);
            }
            else {
                checkboxDefaultCard.setChecked(false);
            }
            // A non-empty lock message hides the default-card option entirely.
            if (editCard.getLockMsg() != null && editCard.getLockMsg().length() > 0) {
                checkboxDefaultCard.setVisibility(View.GONE);
            }
            else {
                checkboxDefaultCard.setVisibility(View.VISIBLE);
            }
        } else {
            finish();
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnDelete = findViewById(R.id.btn_card_delete);
        btnComplete = findViewById(R.id.btn_complete);
        textCardNo = findViewById(R.id.text_card_number);
        textCardExp = findViewById(R.id.text_card_expiration_date);
        editCardComment = findViewById(R.id.edit_card_comment);
        checkboxDefaultCard = findViewById(R.id.checkbox_default_card);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Preferences are written on every tap, not on Complete. Ticking stores this card's id as
        // the default; unticking clears the stored id only if it still points at this card, so
        // another card's default is left alone.
        checkboxDefaultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences bankSetting = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
                if(checkboxDefaultCard.isChecked()){
                    bankSetting.edit().putString("id", editCard.getId()).commit();
                }
                else {
                    String key = bankSetting.getString("id", "");
                    if (editCard.getId() != null && editCard.getId().equals(key) ) {
                        bankSetting.edit().putString("id", "").commit();
                    }
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken before the dialog so the yes handler works on this card's id.
                final String id = editCard.getId();

                JDialog.showDialog(PayEditCreditCard.this, app.getString(R.string.note),
                        app.getString(R.string.credit_card_delete_hint), app.getString(R.string.yes), app.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayCardBean payCardBean;
                                PayDB payDB = new PayDB(PayEditCreditCard.this);
                                payDB.open();
                                try {
                                    // The stored card is handed to DeleteTapPayCardBind on its own
                                    // single-thread executor. Any exception here is only printed,
                                    // so the local delete below still runs.
                                    payCardBean = payDB.getCreditCard(id);
                                    ExecutorService deleteExecutor = Executors.newSingleThreadExecutor();
                                    new DeleteTapPayCardBind(app).executeOnExecutor(deleteExecutor, payCardBean);
                                    deleteExecutor.shutdown();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // After the row is removed, the default becomes the first
                                // remaining card from getCreditCardList(""), or an empty id when
                                // no cards remain.
                                payDB.deleteCreditCardWhere(id);
                                ArrayList<PayCardBean> creditCardList  = payDB.getCreditCardList("");
                                SharedPreferences bankSetting = getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
                                if(creditCardList.size()>0) {
                                    String firstKey = creditCardList.get(0).getId();
                                    bankSetting.edit().putString("id", firstKey).commit();
                                }
                                else {
                                    bankSetting.edit().putString("id", "").commit();
                                }
                                payDB.close();
                                // Result code 12 marks the delete path, distinct from 11, which is
                                // set after saving.
                                setResult(12);
                                finish();
                            }
                        }, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        // Only the memo text is saved here; the default-card choice was already written when the
        // checkbox was tapped.
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayDB payDB = new PayDB(PayEditCreditCard.this);
                payDB.open();
                payDB.updateCreditCardWhere(editCard.getId(), editCardComment.getText().toString());
                payDB.close();
                setResult(11);
                finish();
            }
        });

    }
}
