/*
 * Shows the member's e-bill (QR) signings, for instance after an e-bill was redeemed
 * ("isEbqrRedeem", which also shows the call-taxi buttons). The list comes from GetEBillList
 * (its first and third lists) and is shown by SigningUnusedFragment in this screen's content area.
 */
package com.obtetec.gettaxi.Signing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetEBillList;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SigningListActivity extends ModuleActivity {

    public MtaxiButton btnBack;
    public TextView textEmpty;
    /**
     * Read from the intent and passed unchanged to the fragment that shows the list.
     */
    public boolean isEbqrRedeem;

    /**
     * One static single-thread executor is shared by every instance and every getEBillList caller,
     * so list requests run one at a time, in order.
     */
    private static final ExecutorService EBILL_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_list);
        btnBack = findViewById(R.id.btn_back);
        textEmpty = findViewById(R.id.text_empty);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        isEbqrRedeem = getIntent().getBooleanExtra("isEbqrRedeem", false);
        // The loading dialog stays up until the list callback below cancels it.
        JDialog.showLoading(this, app.getString(R.string.waiting));
        getEBillList(app, new OnTaskCompleted<ArrayList<QRSigningItem>>() {
            @Override
            public void onTaskCompleted(ArrayList<QRSigningItem> list) {
                JDialog.cancelLoading();
                // The reply can arrive after the user has left; the loading dialog is cancelled
                // first either way, but no views or fragments are touched on a closing screen.
                if (isFinishing()) return;
                // A null list means no reply and shows the no-response text; an empty list shows
                // the empty-list text instead.
                if (list == null || list.size() == 0) {
                    textEmpty.setText(list == null ? app.getString(R.string.no_resp) : app.getString(R.string.esigning_bill_list_empty));
                    textEmpty.setVisibility(View.VISIBLE);
                    return;
                }
                textEmpty.setVisibility(View.GONE);
                // commitAllowingStateLoss is used because the reply can arrive after the activity
                // saved its state, when a plain commit would throw IllegalStateException.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout_content, newSigningListFragment(list, isEbqrRedeem))
                        .commitAllowingStateLoss();
            }
        });
    }

    /** The e-bill signings of the member: GetEBillList's first list and, when present, its third. */
    public static void getEBillList(TaxiApp app, OnTaskCompleted<ArrayList<QRSigningItem>> listener) {
        new GetEBillList(app, new OnTaskCompleted<ArrayList<ArrayList<QRSigningItem>>>() {
            @Override
            public void onTaskCompleted(ArrayList<ArrayList<QRSigningItem>> response) {
                // Null is passed on as null, so callers can tell a missing reply from an empty
                // list.
                if (response == null) {
                    listener.onTaskCompleted(null);
                    return;
                }
                ArrayList<QRSigningItem> list = new ArrayList<>();
                // For lists of sizes 2, 1 and 3 the result has 5 items, the first list then the
                // third; the second is never used, and with fewer than three lists only the first
                // counts.
                if (response.size() > 0) list.addAll(response.get(0));
                if (response.size() >= 3) list.addAll(response.get(2));
                listener.onTaskCompleted(list);
            }
        }).executeOnExecutor(EBILL_EXECUTOR);
    }

    /**
     * The list and flag go into the fragment's arguments under "unusedList" and "isEbqrRedeem",
     * which the fragment manager keeps when it re-creates the fragment.
     */
    public static SigningUnusedFragment newSigningListFragment(ArrayList<QRSigningItem> list, boolean isEbqrRedeem) {
        SigningUnusedFragment fragment = new SigningUnusedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("unusedList", list);
        bundle.putBoolean("isEbqrRedeem", isEbqrRedeem);
        fragment.setArguments(bundle);
        return fragment;
    }
}
