/*
 * Adds a credit card. The number, expiry and CCV go to TapPay for a prime; DoCard3dCheckBind
 * then binds the prime and the holder's English name, and the bank's 3-D Secure page opens in
 * MWebView. When that page reports success the card is stored in PayDB and the screen closes
 * with RESULT_OK and the new card's id as "card_id". A "filterMode" extra (8 = reimbursement
 * card) is stored with the card.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.DoCard3dCheckBind;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import tech.cherri.tpdirect.api.TPDCard;
import tech.cherri.tpdirect.api.TPDServerType;
import tech.cherri.tpdirect.api.TPDSetup;

/**
 * Two asynchronous stages share the card fields: bindCard sets cardType, cardNum and
 * cardLimitDate, bindCard3d adds cardKey and cardToken, and saveCard writes them all once the 3-D
 * page has returned.
 */
public class PayNewCreditCard extends ModuleActivity {

    /**
     * Request code under which MWebView returns the 3-D Secure result to onActivityResult.
     */
    public static final int CARD_3D_REQUEST_CODE = 11;

    /**
     * Shared by every instance, so bind requests run one at a time in the order they were
     * submitted.
     */
    private static final Executor BIND_EXECUTOR = Executors.newSingleThreadExecutor();

    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    public EditText editCardNumber;
    public EditText editCardDate;
    public EditText editCardCcv;
    public EditText editCardName;

    /**
     * Read from the "filterMode" extra with default 0 and saved unchanged with the card.
     */
    public int filterMode;
    public String cardType;
    /**
     * Holds only the masked number for display and storage; the full number stays local to
     * bindCard.
     */
    public String cardNum;
    /**
     * Expiry as two digits, a slash and two digits, rebuilt from the four typed digits.
     */
    public String cardLimitDate;
    public String cardKey;
    public String cardToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_new_credit_card);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
        editCardNumber = findViewById(R.id.edit_card_number);
        editCardDate = findViewById(R.id.edit_card_date);
        editCardCcv = findViewById(R.id.edit_card_ccv);
        editCardName = findViewById(R.id.edit_card_name);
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
                bindCard();
            }
        });
    }

    private void init() {
        filterMode = getIntent().getIntExtra("filterMode", 0);
        // TapPay is set up on each creation with the app id and key from resources, against its
        // production server, before any token is asked for.
        TPDSetup.initInstance(this, Integer.valueOf(app.getString(R.string.tappay_app_id)), app.getString(R.string.tappay_app_key), TPDServerType.Production);
    }

    // 檢查輸入後向 TapPay 取得 prime
    public final void bindCard() {
        // Spaces and hyphens are stripped so grouped input such as 4111 1111 1111 1111 passes the
        // length check; the expiry loses its slash and must then be exactly four digits.
        String number = editCardNumber.getText().toString().replaceAll("[\\s-]", "");
        String date = editCardDate.getText().toString().replace("/", "").trim();
        String ccv = editCardCcv.getText().toString().trim();
        String name = editCardName.getText().toString().trim();
        cardType = getCardType(number);
        // At least 13 digits and a known prefix are both required before the other fields are
        // checked.
        if (number.length() < 13 || cardType.length() == 0) {
            showInvalidDialog(app.getString(R.string.pay_new_credit_card_number_error));
            return;
        }
        if (date.length() != 4) {
            showInvalidDialog(app.getString(R.string.pay_new_credit_card_date_error));
            return;
        }
        if (ccv.length() < 3) {
            showInvalidDialog(app.getString(R.string.pay_new_credit_card_ccv_error));
            return;
        }
        if (name.length() == 0) {
            showInvalidDialog(app.getString(R.string.pay_new_credit_card_name_error));
            return;
        }
        // 只保留末四碼 (美國運通五碼)
        int shown = "AE".equals(cardType) ? 5 : 4;
        // American Express keeps five digits and every other type four; e.g. a 16-digit VISA
        // becomes 12 asterisks and its last four digits, a 15-digit AE 10 asterisks and its last
        // five.
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - shown; i++) masked.append('*');
        cardNum = masked.append(number.substring(number.length() - shown)).toString();
        // The four expiry digits are split in two: joined with "/" here for display, and passed as
        // two separate fields to TPDCard below.
        cardLimitDate = date.substring(0, 2) + "/" + date.substring(2);

        // The loading dialog stays up through the TapPay call and the bind request; it is
        // cancelled on a TapPay failure or in the bind callback.
        JDialog.showLoading(this, app.getString(R.string.waiting));
        TPDCard tpdCard = new TPDCard(this, new StringBuffer(number), new StringBuffer(date.substring(0, 2)),
                new StringBuffer(date.substring(2)), new StringBuffer(ccv))
                .onSuccessCallback((prime, cardInfo, cardIdentifier, merchantReferenceInfo) -> bindCard3d(prime, name))
                .onFailureCallback((status, reportMsg) -> {
                    JDialog.cancelLoading();
                    showInvalidDialog(reportMsg);
                });
        // Starts the asynchronous token request; a success goes straight on to bindCard3d with the
        // prime and the typed name.
        tpdCard.createToken("UNKNOWN");
    }

    /**
     * Sends the prime, the card type and the holder name; the reply must carry both Svc 1 and
     * Api_ret 1 before the 3-D step opens.
     */
    public final void bindCard3d(String prime, String name) {
        new DoCard3dCheckBind(app, new OnTaskCompleted<String>() {
            @Override
            public void onTaskCompleted(String result) {
                JDialog.cancelLoading();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("1".equals(jsonObject.optString("Svc")) && "1".equals(jsonObject.optString("Api_ret"))) {
                        // Key and token are kept until the 3-D result comes back, because saveCard
                        // stores them.
                        cardKey = jsonObject.optString("CardKey");
                        cardToken = jsonObject.optString("CardToken");
                        // Opens the bank page from PaymentUrl; its outcome comes back through
                        // onActivityResult under CARD_3D_REQUEST_CODE.
                        MWebView.open(PayNewCreditCard.this, CARD_3D_REQUEST_CODE, "", jsonObject.optString("PaymentUrl"), false);
                    } else {
                        showInvalidDialog(jsonObject.optString("Msg"));
                    }
                } catch (Exception e) {
                    // A null or non-JSON reply lands here and shows the generic failure message.
                    showInvalidDialog(app.getString(R.string.pay_new_credit_card_fail));
                }
            }
        }).executeOnExecutor(BIND_EXECUTOR, prime, cardType, name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CARD_3D_REQUEST_CODE) {
            // Success needs RESULT_OK, a data intent and an apiRet of "1"; anything else, the user
            // backing out included, shows the page's msg or the generic failure.
            if (resultCode == RESULT_OK && data != null && "1".equals(data.getStringExtra("apiRet"))) {
                saveCard();
            } else {
                String msg = data != null ? data.getStringExtra("msg") : null;
                showInvalidDialog(msg != null && msg.length() > 0 ? msg : app.getString(R.string.pay_new_credit_card_fail));
            }
        }
    }

    // 3D 驗證通過後存入 PayDB,回傳新卡 id
    public final void saveCard() {
        PayCardBean card = new PayCardBean();
        card.setCardType(cardType);
        card.setCardNum(cardNum);
        card.setCardLimitDate(cardLimitDate);
        card.setCardKey(cardKey);
        card.setCardToken(cardToken);
        // Only reached after the 3-D check has passed, so the flag is true and the card starts
        // enabled.
        card.setIs3dChecked(true);
        card.setIsEnabled(true);
        card.setFilterMode(filterMode);
        card.setMemoInfo("");
        PayDB payDB = new PayDB(this);
        String cardId = null;
        // The lock keeps open, list, insert, list and close in one sequence against any other code
        // that takes PayDB.dbLock.
        synchronized (PayDB.dbLock) {
            payDB.open();
            ArrayList<PayCardBean> before = payDB.getCreditCardList("ThirdPay");
            // Sorting is the count of existing ThirdPay cards, which puts the new one last; e.g.
            // with 3 cards already saved it gets 3.
            card.setSorting(before.size());
            if (payDB.insertCreditCard(card)) {
                // The new card's id is taken as the largest numeric id among the ThirdPay cards
                // after the insert.
                for (PayCardBean saved : payDB.getCreditCardList("ThirdPay")) {
                    if (cardId == null || Integer.parseInt(saved.getId()) > Integer.parseInt(cardId)) {
                        cardId = saved.getId();
                    }
                }
            }
            payDB.close();
        }
        // A failed insert leaves cardId null, and the screen then stays open with the failure
        // message.
        if (cardId == null) {
            showInvalidDialog(app.getString(R.string.pay_new_credit_card_fail));
            return;
        }
        Intent intent = new Intent();
        // Callers receive the new id under "card_id" together with RESULT_OK.
        intent.putExtra("card_id", cardId);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 依卡號開頭判斷卡別
    public static String getCardType(String number) {
        // Prefixes are tested in this order and the first match wins; e.g. 5512 gives MASTER by
        // the 51 to 55 rule, and 2300 gives MASTER by the four-digit range 2221 to 2720.
        if (number.startsWith("4")) return "VISA";
        if (number.startsWith("34") || number.startsWith("37")) return "AE";
        if (number.startsWith("35")) return "JCB";
        if (number.length() >= 2 && number.charAt(0) == '5' && number.charAt(1) >= '1' && number.charAt(1) <= '5') return "MASTER";
        if (number.length() >= 4) {
            int prefix = Integer.parseInt(number.substring(0, 4));
            if (prefix >= 2221 && prefix <= 2720) return "MASTER";
        }
        // Any other prefix, e.g. 6011, returns an empty type, which bindCard rejects as an invalid
        // number.
        return "";
    }

    /**
     * All input, TapPay, bind and save errors are shown here with a single acknowledge button and
     * leave the screen open.
     */
    private void showInvalidDialog(String msg) {
        JDialog.showDialog(this, app.getString(R.string.note), msg, -1,
                new Object[]{app.getString(R.string.iknow),
                        (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }
}
