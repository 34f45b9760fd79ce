/*
 * Shows the signing accounts from the "signing_list" argument and returns the tapped item through
 * Callback before closing. The current item from "signing" supplies the signing number handed to
 * the adapter. The title switches to the reimburse edit text when that item's mode is "4", and the
 * apply button is always hidden. A missing "signing" argument closes the fragment.
 */
package com.obtetec.gettaxi.Signing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SigningAdapter;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class SelectSigning extends BaseFragment {

    public MtaxiButton btnClose;
    public TextView textTitle;
    public ClickableRecyclerView listSigning;
    public MtaxiButton btnApply;

    public SigningAdapter signingAdapter;
    public Callback callback;
    public PaySigningBean paySigningBean;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_select_signing, container, false);
        findView(view);
        setListener();
        init();
        return super.onCreateView(view);
    }

    private void findView(View root) {
        btnClose = root.findViewById(R.id.btn_close);
        textTitle = root.findViewById(R.id.title);
        listSigning = root.findViewById(R.id.list_signing);
        btnApply = root.findViewById(R.id.btn_apply);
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
                // With no callback set, a tap does nothing and the fragment stays open.
                if (callback != null) {
                    callback.callback(signingAdapter.getItem(index));
                    finish();
                }
            }
        });
    }

    private void init() {
        // The layout includes an apply button that this screen never uses.
        btnApply.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("signing")) {
            paySigningBean = (PaySigningBean) bundle.getSerializable("signing");
            // getMode must be non-null, or the equals call throws.
            if (paySigningBean.getMode().equals("4")) {
                textTitle.setText(app.getString(R.string.reimburse_edit_title));
            }
            // Only "signing" is checked; "signing_list" is cast unchecked and passed as-is, so the
            // caller must include it.
            signingAdapter = new SigningAdapter(activity, (ArrayList<PaySigningBean>) bundle.getSerializable("signing_list"), paySigningBean.getSigningNo());
            listSigning.setAdapter(signingAdapter);
        } else {
            finish();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void callback(PaySigningBean signing);
    }
}
