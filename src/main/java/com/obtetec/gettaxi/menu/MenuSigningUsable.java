/*
 * Fragment that lists the user's signing records in a ListView and offers two buttons that start a
 * car call, one with the prepay flag set. After inflating, it binds views, then init either sends
 * guests to login or shows a loading dialog and requests the list with SigningListGetV3. The
 * result reaches getSigningListHandler, is filtered by mode and is handed to SigningDetailAdapter.
 * A one-time global layout listener sizes the list to fill the space above the call-taxi area.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.SigningDetailAdapter;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuSigningUsable extends BaseFragment {
    public ListView signingList;
    public LinearLayout btnCallTaxi, btnCallPrePayTaxi;
    public SigningDetailAdapter adapter;
    public View root;
    public ConstraintLayout layoutSigning, layoutCallTaxi;

    /**
     * Callback for SigningListGetV3. It always closes the loading dialog first, then shows either
     * the filtered list or a not-found dialog.
     */
    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> response) {
            JDialog.cancelLoading();

            // A null response and a list where every entry is filtered out both lead to the
            // not-found dialog. filterSigning runs twice and builds a new list each time.
            if (response != null && filterSigning(response).size() > 0) {
                adapter = new SigningDetailAdapter(getContext(), filterSigning(response));
                signingList.setAdapter(adapter);
            } else {
                // The dialog needs an attached activity, so it is skipped if the fragment was
                // removed before the response arrived.
                if (isAdded()) {
                    JDialog.showDialog(getActivity(), app.getString(R.string.note), app.getString(R.string.data_not_found), app.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false, null);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must come before init, because init reads layoutSigning; setListener comes last
        // and needs the buttons that findView bound.
        root = inflater.inflate(R.layout.pay_signing_mgr_query, container, false);
        findView();
        init();
        setListener();
        return root;
    }

    private void setListener() {
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons call toCallCar with the same arguments except the third one, which
                // is false here and true for the prepay button.
                activity.toCallCar(activity, null, false, 4, null);
            }
        });

        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toCallCar(activity, null, true, 4, null);
            }
        });
    }

    private void findView() {
        signingList = root.findViewById(R.id.signing_list);
        layoutSigning = root.findViewById(R.id.layout_signing);
        layoutCallTaxi = root.findViewById(R.id.layout_call_taxi);
        btnCallTaxi = root.findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = root.findViewById(R.id.btn_call_prepay_taxi);
    }

    public void init() {
        // The layout listener is registered even for guests, so the list height is set whatever
        // the login state.
        layoutSigning.getViewTreeObserver().addOnGlobalLayoutListener(layoutSigningGlobalFocusChangeListener);

        if(app.getMemberProfile().isGuest()) {
            // Guests are sent to the login flow and no request or loading dialog is started.
            UiHelper.loginLaterAct(getActivity(), false);
        } else {
            JDialog.showLoading(getActivity(), app.getString(R.string.waiting));
            getSigningListV3();
        }
    }

    private ArrayList<PaySigningBean> filterSigning(ArrayList<PaySigningBean> list) {
        // Always returns a new list, empty for null or empty input; kept entries stay in their
        // original order.
        ArrayList<PaySigningBean> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (PaySigningBean signingBean : list) {
                // signing modes "5" and "4" are not shown
                if (!signingBean.getMode().equals("5")
                        && !signingBean.getMode().equals("4"))
                    result.add(signingBean);
            }
        }
        return result;
    }

    private void getSigningListV3() {
        SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
        // Each fetch runs on its own new single-thread executor, with a Request built from two
        // empty strings.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor, task.new Request("", ""));
        executor.shutdown();
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutSigningGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Heights are 0 until the first layout pass, so sizing waits for it. The listener then
            // removes itself so the height is set only once.
            setRecyclerViewHeight();
            layoutSigning.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private void setRecyclerViewHeight() {
        ViewGroup.LayoutParams params = signingList.getLayoutParams();
        // 40 dp: a density of 2.75 gives 110px.
        int offset = (int) (Resources.getSystem().getDisplayMetrics().density * 40);
        // For example, with a 1800px signing area, a 300px call-taxi area and density 3, the list
        // height is 1800 − 300 − 120 = 1380px.
        params.height = layoutSigning.getHeight() - layoutCallTaxi.getHeight() - offset;
        signingList.setLayoutParams(params);
    }
}
