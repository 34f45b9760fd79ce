/*
 * Lists the negotiated routes passed in the "nego" argument and reports the one the user taps
 * through Callback, then closes itself. When the tapped item is flagged by isOnAddressDisable, a
 * confirmation dialog first shows its start and end addresses. In that case the callback fires
 * only if the user accepts the change. Without a "nego" argument the fragment closes at once, and
 * without a callback taps are ignored.
 */
package com.obtetec.gettaxi.Signing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.NegoAdapter;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class SelectNego extends BaseFragment {

    public MtaxiButton btnClose;
    public ClickableRecyclerView listSigning;

    public NegoAdapter negoAdapter;
    public Callback callback;
    /**
     * Kept so that repeated taps don't stack confirmation dialogs.
     */
    public Dialog alert;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_select_nego, container, false);
        findView(view);
        setListener();
        init();
        // The inflated view is passed to BaseFragment's onCreateView, and that method's result is
        // what gets returned.
        return super.onCreateView(view);
    }

    private void findView(View root) {
        btnClose = root.findViewById(R.id.btn_close);
        listSigning = root.findViewById(R.id.list_nego);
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
                // Taps do nothing until setCallback has been called, and the fragment then stays
                // open.
                if (callback != null) {
                    if (negoAdapter.getItem(index).isOnAddressDisable() || negoAdapter.getItem(index).isOnAddressDisable()) {
                        // A new dialog opens only when none exists or the previous one is no
                        // longer showing; e.g. a second tap while it is open shows nothing new.
                        if (alert == null || (alert != null && !alert.isShowing())) {
                            // The "@start" and "@end" placeholders in the path template are
                            // replaced with the item's on and off addresses.
                            StringBuilder builder = new StringBuilder(app.getString(R.string.esigning_bill_select_nego_msg)).append('\n')
                                    .append(app.getString(R.string.esigning_bill_select_nego_path)
                                            .replace("@start", negoAdapter.getItem(index).getOn_addr())
                                            .replace("@end", negoAdapter.getItem(index).getOf_addr()));
                            alert = JDialog.showDialog(activity, app.getString(R.string.note), builder.toString(), -1,
                                    app.getString(R.string.esigning_bill_select_nego_change),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        // Accepting reports the item, dismisses the dialog and
                                        // closes the fragment; cancelling only dismisses the
                                        // dialog and leaves the list open.
                                        callback.callback(negoAdapter.getItem(index));
                                        dialog.dismiss();
                                        finish();
                                    },
                                    app.getString(R.string.cancel),
                                    (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
                        }
                    } else {
                        callback.callback(negoAdapter.getItem(index));
                        finish();
                    }
                }
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("nego")) {
            // The unchecked cast relies on the caller having stored an ArrayList of PpeNegoMsgBean
            // under "nego".
            negoAdapter = new NegoAdapter(activity, (ArrayList<PpeNegoMsgBean>) bundle.getSerializable("nego"));
            listSigning.setAdapter(negoAdapter);
        } else {
            finish();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the chosen item; every call to it is followed by finish().
     */
    public interface Callback {
        void callback(PpeNegoMsgBean nego);
    }
}
