/*
 * Picks the fare code of a signing task from the "signingFareCodeList" extra. The search field
 * filters the list by name or code as the user types; the title is the "appCostid" label. A tap
 * returns the code as "selectFareCode" with RESULT_OK; clear returns RESULT_OK without one, which
 * removes the task's fare code.
 */
package com.obtetec.gettaxi.Signing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SigningFareCodeAdapter;
import com.obtetec.gettaxi.bean.SigningFareCode;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class SelectSigningFareCode extends ModuleActivity {

    public MtaxiButton btnBack;
    public MtaxiButton btnClear;
    public TextView textTitle;
    public EditText editSearch;
    public ClickableRecyclerView listFareCode;

    public SigningFareCodeAdapter signingFareCodeAdapter;
    public ArrayList<SigningFareCode> signingFareCodeList = new ArrayList<>();
    public SigningFareCode selectFareCode;
    public int selectTaskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_signing_fare_code);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnClear = findViewById(R.id.btn_clear);
        textTitle = findViewById(R.id.text_title);
        editSearch = findViewById(R.id.edit_search);
        listFareCode = findViewById(R.id.list_fare_code);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        listFareCode.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int flag) {
                Intent intent = new Intent();
                intent.putExtra("selectFareCode", signingFareCodeAdapter.getItem(position));
                intent.putExtra("selectTaskId", selectTaskId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey("signingFareCodeList")) {
            finish();
            return;
        }
        selectTaskId = bundle.getInt("selectTaskId");
        selectFareCode = (SigningFareCode) bundle.getSerializable("selectFareCode");
        signingFareCodeList = (ArrayList<SigningFareCode>) bundle.getSerializable("signingFareCodeList");
        textTitle.setText(bundle.getString("appCostid", ""));
        btnClear.setVisibility(selectFareCode != null ? View.VISIBLE : View.GONE);

        signingFareCodeAdapter = new SigningFareCodeAdapter(this);
        listFareCode.setLayoutManager(new LinearLayoutManager(this));
        listFareCode.setAdapter(signingFareCodeAdapter);
        filter("");
    }

    // 依名稱或代碼篩選
    public final void filter(String keyword) {
        ArrayList<SigningFareCode> list = new ArrayList<>();
        for (SigningFareCode fareCode : signingFareCodeList) {
            if (keyword.length() == 0
                    || (fareCode.getName() != null && fareCode.getName().contains(keyword))
                    || (fareCode.getCode() != null && fareCode.getCode().contains(keyword))) {
                list.add(fareCode);
            }
        }
        signingFareCodeAdapter.setList(list);
    }
}
