/*
 * Lets the user pick a flight number from a list loaded in the background for a given date,
 * narrowing it as they type, and returns the choice to the calling activity. init reads the date,
 * airport and any earlier selection from the intent, attaches an empty adapter and starts the
 * load. When the load returns a non-empty list, it becomes flightNumberInfoList and is shown in
 * full, and an earlier selection is typed into the search box, which then filters the list down to
 * it. Tapping a row sends that row back as a RESULT_OK extra and closes the screen; the back
 * button closes without setting a result.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SelectFlightNumberAdapter;
import com.obtetec.gettaxi.asynctask.GetFlightNumberList;
import com.obtetec.gettaxi.bean.FlightNumberInfo;
import com.obtetec.gettaxi.view.ClearableEditText;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectFlightNumber extends ModuleActivity {

    public MtaxiButton btnClose;
    public ClearableEditText editText;
    public ClickableRecyclerView recyclerFlightNumber;
    public SelectFlightNumberAdapter selectFlightNumberAdapter;
    public TextView textNotFound;

    public String date;
    public String airport;
    public FlightNumberInfo selectedFlightNumberInfo;
    /**
     * Full unfiltered list from the last successful load; it is null until then, and filtering
     * does nothing while it is null.
     */
    public ArrayList<FlightNumberInfo> flightNumberInfoList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_flight_number);
        findView();
        setListener();
        init();
    }


    private void findView() {
        btnClose = findViewById(R.id.btn_back);
        editText = findViewById(R.id.edit_text);
        recyclerFlightNumber = findViewById(R.id.recycler_flight_number);
        textNotFound = findViewById(R.id.text_not_found);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        recyclerFlightNumber.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int flag) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Reads from the adapter, so position refers to the filtered list currently shown,
                // not to flightNumberInfoList.
                bundle.putSerializable("selectedFlightNumberInfo", selectFlightNumberAdapter.getItem(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                hideKeyboard();
                finish();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the loaded list; clearing the box hands the full list
                // back to the adapter.
                if ((s.length() > 0) && (selectFlightNumberAdapter != null)) {
                    filterFlightNumber(String.valueOf(s));
                } else {
                    selectFlightNumberAdapter.setList(flightNumberInfoList);
                    textNotFound.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        selectedFlightNumberInfo = (FlightNumberInfo) intent.getSerializableExtra("selectedFlightNumberInfo");
        date = intent.getStringExtra("date");
        airport = intent.getStringExtra("airport");

        editText.requestFocus();

        // Created before the load starts so that the completion callback and the text watcher both
        // have an adapter to update.
        selectFlightNumberAdapter = new SelectFlightNumberAdapter(this);
        recyclerFlightNumber.setAdapter(selectFlightNumberAdapter);

        getFlightNumber();
    }


    public final void getFlightNumber() {
        GetFlightNumberList getFlightNumberList = new GetFlightNumberList(new OnTaskCompleted<ArrayList<FlightNumberInfo>>() {
            @Override
            public void onTaskCompleted(ArrayList<FlightNumberInfo> result) {
                // A null or empty result leaves both the shown list and flightNumberInfoList as
                // they were.
                if ((result != null) && (result.size() > 0)) {
                    flightNumberInfoList = result;
                    selectFlightNumberAdapter.setList(flightNumberInfoList);

                    if (selectedFlightNumberInfo != null) {
                        // Setting the text fires the text watcher, so the list is immediately
                        // filtered to entries containing the previous flight number.
                        editText.setText(selectedFlightNumberInfo.getFlightNumber());
                    }
                }
            }
        });

        GetFlightNumberList.Request request = getFlightNumberList.new Request(date);
        // Each call creates a new single-thread executor for its request.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        getFlightNumberList.executeOnExecutor(executor, request);
        executor.shutdown();
    }

    public final void filterFlightNumber(String input) {
        ArrayList<FlightNumberInfo> filteredFlightNumberInfoList = new ArrayList<>();

        if (flightNumberInfoList != null) {
            for (FlightNumberInfo flightNumberInfo : flightNumberInfoList) {
                // Matching is a case-sensitive substring test; for example, input "12" keeps both
                // "CI120" and "BR812".
                if (flightNumberInfo.getFlightNumber().contains(input)) {
                    filteredFlightNumberInfoList.add(flightNumberInfo);
                }
            }
            selectFlightNumberAdapter.setList(filteredFlightNumberInfoList);
            // The not-found text is shown only when the filter leaves zero rows and hidden
            // otherwise.
            textNotFound.setVisibility((selectFlightNumberAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
        }
    }
}
