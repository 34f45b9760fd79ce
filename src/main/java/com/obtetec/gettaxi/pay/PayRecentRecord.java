/*
 * Lists the member's recent in-app card payments with PayRecentAdapter. The records come from the
 * pay center's log (rows of trade date, car number, licence, state, amount, work id and create
 * date, read by CreditLogBean). When none can be had, the member profile's pay-log error text, or
 * the no-response text, is shown instead of the list.
 */
package com.obtetec.gettaxi.pay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.PayRecentAdapter;
import com.obtetec.gettaxi.bean.CreditLogBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows a loading dialog while GetPayLog runs, then getPayLogHandler swaps between the record list
 * and the empty-state text once the result arrives.
 */
public class PayRecentRecord extends ModuleActivity {

    public MtaxiButton btnBack;
    public ListView listRecord;
    public TextView textEmpty;
    public PayRecentAdapter payRecentAdapter;
    /**
     * The adapter is built on this same list object, so the handler refills it in place with clear
     * and addAll rather than replacing the reference; a new list would leave the adapter showing
     * the old rows.
     */
    public ArrayList<CreditLogBean> recordList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_recent_record);
        // findView must run before setListener and init, because both use the views it looks up.
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        listRecord = findViewById(R.id.list_record);
        textEmpty = findViewById(R.id.text_empty);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void init() {
        payRecentAdapter = new PayRecentAdapter(this, recordList);
        listRecord.setAdapter(payRecentAdapter);
        // The loading dialog stays up until getPayLogHandler cancels it, which it does on every
        // outcome: list, empty text or error text.
        JDialog.showLoading(this, app.getString(R.string.waiting));
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new GetPayLog(app, getPayLogHandler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final OnTaskCompleted<ArrayList<CreditLogBean>> getPayLogHandler = new OnTaskCompleted<ArrayList<CreditLogBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<CreditLogBean> result) {
            JDialog.cancelLoading();
            // Only a non-empty list replaces the rows and shows the list view.
            if (result != null && result.size() > 0) {
                recordList.clear();
                recordList.addAll(result);
                payRecentAdapter.notifyDataSetChanged();
                listRecord.setVisibility(View.VISIBLE);
                textEmpty.setVisibility(View.GONE);
            } else {
                // An empty list and null are told apart. For example, an empty list shows the
                // empty-record text whatever the profile holds. Null with a profile error of "x"
                // shows "x". Null with an empty error, or with no profile, shows the no-response
                // text.
                String error = app.getMemberProfile() != null ? app.getMemberProfile().getPayLogError : null;
                textEmpty.setText(result != null ? app.getString(R.string.pay_recent_record_empty)
                        : (error != null && error.length() > 0 ? error : app.getString(R.string.no_resp)));
                listRecord.setVisibility(View.GONE);
                textEmpty.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reads the member's pay log: {"Api_ret":1,"data":[[...], ...]}. Gives null when the reply is
     * not usable.
     */
    public static class GetPayLog extends AsyncTask<Void, Void, ArrayList<CreditLogBean>> {
        public final TaxiApp app;
        public final OnTaskCompleted<ArrayList<CreditLogBean>> listener;

        /**
         * The listener is called from onPostExecute on the main thread, so it may touch views.
         */
        public GetPayLog(TaxiApp app, OnTaskCompleted<ArrayList<CreditLogBean>> listener) {
            this.app = app;
            this.listener = listener;
        }

        @Override
        public ArrayList<CreditLogBean> doInBackground(Void... voids) {
            try {
                HttpConnection connection = new HttpConnection();
                JSONObject request = new JSONObject();
                // The member is identified by the app's short phone number.
                request.put("Memid", app.getShortPhone());
                connection.setUrl("https://pay.service.example/DirectPay/paylog.php");
                connection.post(request.toString(), HttpConnection.MEDIA_TYPE_JSON);
                // Only HTTP 200 with Api_ret equal to 1 yields a list. optInt gives 0 when Api_ret
                // is missing. Any other code or value, and any exception while sending or parsing,
                // ends at the null return.
                if (connection.getResponseCode() == 200) {
                    JSONObject response = new JSONObject(connection.getResponseData());
                    if (response.optInt("Api_ret") == 1) {
                        ArrayList<CreditLogBean> list = new ArrayList<>();
                        JSONArray data = response.optJSONArray("data");
                        // A missing data array gives an empty list, not null, so the screen shows
                        // the empty-record text. Each element must itself be an array, because
                        // getJSONArray throws otherwise and the catch turns the whole result into
                        // null.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            list.add(new CreditLogBean(data.getJSONArray(i)));
                        }
                        return list;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<CreditLogBean> result) {
            listener.onTaskCompleted(result);
        }
    }
}
