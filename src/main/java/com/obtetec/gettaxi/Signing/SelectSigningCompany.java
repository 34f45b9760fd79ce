/*
 * Lets the user pick a signing company from the "company_list" intent extra and returns it to the
 * caller as the "signing" extra with RESULT_OK. The entry named by "selected_company" is passed to
 * the adapter as the current choice. The apply button opens the member profile's recharge link in
 * MWebView. An empty or missing list closes the screen at once, so the caller receives
 * RESULT_CANCELED.
 */
package com.obtetec.gettaxi.Signing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SigningCompanyAdapter;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class SelectSigningCompany extends ModuleActivity {

    public MtaxiButton btnClose;
    public ClickableRecyclerView listSigning;
    public MtaxiButton btnApply;

    public SigningCompanyAdapter signingAdapter;
    public String pointApplyUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as SelectSigning, so the same view ids are looked up.
        setContentView(R.layout.view_select_signing);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        listSigning = findViewById(R.id.list_signing);
        btnApply = findViewById(R.id.btn_apply);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listSigning.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int index, int itemViewType) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The item is stored with putSerializable, so the adapter's item type must be
                // Serializable.
                bundle.putSerializable("signing", signingAdapter.getItem(index));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is empty; pointApplyUrl is read once in init, so a profile change
                // while this screen is open is not picked up.
                MWebView.open(SelectSigningCompany.this, "", pointApplyUrl);
            }
        });
    }

    private void init() {
        pointApplyUrl = app.getMemberProfile().getRecharge();
        // Raw ArrayList: the adapter receives whatever element type the caller serialized.
        ArrayList companyList = (ArrayList) getIntent().getSerializableExtra("company_list");
        String selectCompany = getIntent().getStringExtra("selected_company");
        if (companyList != null && companyList.size() > 0) {
            signingAdapter = new SigningCompanyAdapter(this, companyList, selectCompany);
            listSigning.setAdapter(signingAdapter);
        } else {
            finish();
        }
    }
}
