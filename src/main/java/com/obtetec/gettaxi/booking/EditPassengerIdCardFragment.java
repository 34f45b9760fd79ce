/*
 * Edits the passenger's ID card number of a booking (the "idCardNumber" and "orderId" arguments),
 * with the order's note ("alert" message) above the field. The number is checked for the form of a
 * Taiwanese ID or resident certificate and sent to the booking service; on success CallBackData
 * lets BookingDetail fetch the order again and the screen closes.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * onCreateView reads the arguments and wires the two buttons. save checks the number and runs
 * UpdateIdCardNumber on a pool thread, and the callback either shows a dialog or notifies
 * callBackData and closes.
 */
public class EditPassengerIdCardFragment extends BaseFragment {

    public MtaxiButton btnBack;
    public MtaxiButton btnComplete;
    public EditText editIdCardNumber;
    public TextView textMsg;

    /**
     * This value is sent as "BookingId"; it stays null when there are no arguments.
     */
    public String orderId;
    public BookingOrderDetail.BookingOrderDetailButton.Alert alert;
    /**
     * It has to be set through setCallBackData before the save finishes; when it is null, success
     * just closes the screen.
     */
    public CallBackData callBackData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_edit_passenger_id, container, false);
        btnBack = root.findViewById(R.id.btn_back);
        btnComplete = root.findViewById(R.id.btn_complete);
        editIdCardNumber = root.findViewById(R.id.edit_id_card_number);
        textMsg = root.findViewById(R.id.text_msg);

        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
            // A missing number starts the field empty.
            editIdCardNumber.setText(bundle.getString("idCardNumber", ""));
            alert = (BookingOrderDetail.BookingOrderDetailButton.Alert) bundle.getSerializable("alert");
        }
        // Only a non-empty message replaces the text the layout already has.
        if (alert != null && alert.getMessage() != null && alert.getMessage().length() > 0) {
            textMsg.setText(alert.getMessage());
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the fragment goes away, so it does not stay on top
                // of the screen below.
                activity.hideKeyboard();
                finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                save();
            }
        });
        return super.onCreateView(root);
    }

    // 身分證或居留證號:1 個英文字母 + 1 個數字或字母 + 8 個數字
    public static boolean isValidIdCardNumber(String id) {
        // The pattern must cover the whole string; "A123456789" passes, while "A12345678" or a
        // lower-case letter fails.
        return id.matches("[A-Z][A-Z0-9]\\d{8}");
    }

    public final void save() {
        // Trimming and upper-casing come before the check, so " a123456789 " is accepted as
        // "A123456789"; Locale.ROOT keeps the casing the same under every device locale.
        String idCardNumber = editIdCardNumber.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (!isValidIdCardNumber(idCardNumber)) {
            showDialog(app.getString(R.string.booking_id_card_number_error));
            return;
        }
        // The loading dialog is cancelled first thing in the callback, whatever the outcome.
        JDialog.showLoading(activity, app.getString(R.string.waiting));
        new UpdateIdCardNumber(app, new OnTaskCompleted<String>() {
            @Override
            public void onTaskCompleted(String errorMsg) {
                JDialog.cancelLoading();
                // null means no usable reply; "" means the service accepted the number; any other
                // text is the service's own message.
                if (errorMsg == null) {
                    showDialog(app.getString(R.string.no_resp));
                } else if (errorMsg.length() == 0) {
                    // The caller is notified before finish, so it can fetch the order again while
                    // this screen is still being closed.
                    if (callBackData != null) {
                        callBackData.callBackData();
                    }
                    finish();
                } else {
                    showDialog(errorMsg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderId, idCardNumber);
    }

    public final void showDialog(String msg) {
        // The dialog has one OK button, which only dismisses it.
        JDialog.showDialog(activity, app.getString(R.string.note), msg, -1, new Object[]{app.getString(R.string.ok),
                (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
    }

    public void setCallBackData(CallBackData callBackData) {
        this.callBackData = callBackData;
    }

    public interface CallBackData {
        void callBackData();
    }

    /**
     * Saves the number on the booking: "" when the service accepts it, its message when it
     * refuses, null when there is no usable reply.
     */
    public static class UpdateIdCardNumber extends AsyncTask<String, Void, String> {
        /**
         * Used for the phone number sent with the request and for the fallback message text.
         */
        public final TaxiApp app;
        public final OnTaskCompleted<String> listener;

        public UpdateIdCardNumber(TaxiApp app, OnTaskCompleted<String> listener) {
            this.app = app;
            this.listener = listener;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                HttpConnection conn = new HttpConnection();
                JSONObject json = new JSONObject();
                // The parameters must be passed in the order orderId, then number, to match
                // execute.
                json.put("BookingId", params[0]);
                json.put("Phone", app.getPhone());
                json.put("IdCardNumber", params[1]);
                conn.setUrl("https://booking-api.taxi-company.example/api/v9.0/idcardnumber");
                conn.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
                // A status other than 200, or any exception while posting or parsing, returns
                // null.
                if (conn.getResponseCode() == 200) {
                    JSONObject response = new JSONObject(conn.getResponseData());
                    // When Success is false, the service's Message is returned, or the no-reply
                    // text when the reply has no Message.
                    return response.optBoolean("Success") ? "" : response.optString("Message", app.getString(R.string.no_resp));
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // AsyncTask runs this on the main thread, so the listener can touch dialogs and views.
            listener.onTaskCompleted(result);
        }
    }
}
