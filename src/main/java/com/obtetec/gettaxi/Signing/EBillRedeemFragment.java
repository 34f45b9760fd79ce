/*
 * Redeems an e-bill QR code as soon as the fragment's view is created: init reads qrid from the
 * arguments and runs DoEBillRedeem on a fresh single-thread executor. One second after a non-null
 * response, the fragment closes and routes the user by the response's page id. A success leads to
 * the discount record screen or to the signing list flagged with isEbqrRedeem. A failure shows the
 * server message in a dialog whose button does the routing. A null response does nothing and
 * leaves the fragment open.
 */
package com.obtetec.gettaxi.Signing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.DoEBillRedeem;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executors;

public class EBillRedeemFragment extends BaseFragment {
    public View root;

    /**
     * Becomes an empty string when the argument is absent, but the arguments bundle itself must be
     * present.
     */
    public String qrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ebill_redeem, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void init() {
        // init runs after findView and setListener, so the views exist before the request can
        // complete.
        qrid = getArguments().getString("qrid", "");
        redeemEBill();
    }

    private void findView() {

    }

    private void setListener() {

    }

    public final void redeemEBill() {
        DoEBillRedeem doEBillRedeem = new DoEBillRedeem(app, new OnTaskCompleted<DoEBillRedeem.Response>() {
            @Override
            public void onTaskCompleted(final DoEBillRedeem.Response result) {
                if (result != null) {
                    // The result is handled 1000 ms later; Handler() binds to the looper of the
                    // thread running onTaskCompleted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                // A successful page id other than "voucher_usable" leads to the
                                // discount record screen; getPageId must be non-null here, since
                                // equals is called on it directly.
                                if (!result.getPageId().equals("voucher_usable")) {
                                    if(isAdded()){
                                        finish();
                                        Intent intent = new Intent(activity, DiscountMainRecordActivity.class);
                                        startActivity(intent);
                                    }
                                }
                                else {
                                    // isAdded guards against the fragment being detached during
                                    // the one-second delay; the signing list is started only while
                                    // the fragment is still attached.
                                    if(isAdded()){
                                        finish();
                                    }
                                    Intent intent = new Intent(activity, SigningListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isEbqrRedeem", true);
                                    intent.putExtras(bundle);
                                    if(isAdded())
                                        startActivity(intent);
                                }
                            } else {
                                if(isAdded()){
                                    finish();
                                    // The dialog is shown on activity after finish(), so its
                                    // button starts screens through activity rather than the
                                    // fragment.
                                    JDialog.showDialog(activity, app.getString(R.string.note), result.getMessage(), -1,
                                            app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // On failure, "voucher_usable" opens the signing
                                                    // list and "discount_record" opens the discount
                                                    // records; a null or other page id starts nothing.
                                                    if (result.getPageId() != null && result.getPageId().equals("voucher_usable")) {
                                                        Intent intent = new Intent(activity, SigningListActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putBoolean("isEbqrRedeem", true);
                                                        intent.putExtras(bundle);
                                                        activity.startActivity(intent);
                                                    } else if (result.getPageId() != null && result.getPageId().equals("discount_record")) {
                                                        Intent intent = new Intent(activity, DiscountMainRecordActivity.class);
                                                        activity.startActivity(intent);
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }, 1000);

                }
            }
        });
        // Request is an inner class of DoEBillRedeem, so it is built through the task instance.
        doEBillRedeem.executeOnExecutor(Executors.newSingleThreadExecutor(), doEBillRedeem.new Request(qrid));
    }
}
