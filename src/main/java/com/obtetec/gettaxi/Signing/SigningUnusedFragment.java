/*
 * Shows a list of signing items passed in through the arguments. Tapping an item fetches the full
 * signing records in the background, keeps the record whose company matches the item, narrows its
 * tasks and opens an edit screen with it. Results come back through the edit screen's callback or
 * through onActivityResult (request code 3). Either way they update selectedSign, negoMsgBean and
 * point, shared state that the two call buttons then bundle for activity.toCallCar. The
 * call-buttons layout appears only in redeem mode, and a one-shot layout listener sizes the list
 * to the space left above it.
 */
package com.obtetec.gettaxi.Signing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.SigningSelectAdapter;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.bean.SigningTask;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SigningUnusedFragment extends BaseFragment {

    public ClickableRecyclerView listSigning;
    public ConstraintLayout layoutCallTaxi, layoutSigning;
    public LinearLayout btnCallTaxi, btnCallPrePayTaxi;

    public SigningSelectAdapter signingSelectAdapter;
    public ArrayList<QRSigningItem> unusedList;

    public PaySigningBean selectedSign;
    public QRSigningItem selectedSigningId;
    public PpeNegoMsgBean negoMsgBean;
    /**
     * Decides how results are routed. When false, activity results are forwarded unchanged to
     * callback. When true, they are stored in this fragment and the call-taxi buttons are shown.
     */
    public boolean isEbqrRedeem = false;

    public Callback callback;

    /**
     * Filled only from the edit screen's callback. It stays null until that callback supplies a
     * non-null point.
     */
    public ArrayList<Address> point;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 with non-null data is handled. In non-redeem mode setCallback must
        // have been called before the result arrives.
        if (requestCode == 3 && data != null) {
            if (!isEbqrRedeem) {
                callback.callback(data.getExtras());
            } else {
                Bundle bundle = data.getExtras();
                // Both keys are optional. A nego key whose value is null leaves the earlier
                // negoMsgBean in place.
                if (bundle.containsKey("signing")) {
                    selectedSign = (PaySigningBean) bundle.getSerializable("signing");
                }
                if (bundle.containsKey("nego")) {
                    if (bundle.getSerializable("nego") != null) {
                        negoMsgBean = (PpeNegoMsgBean) bundle.getSerializable("nego");
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signing, container, false);
        // Order matters: setListener and init both use the views that findView assigns.
        findView(view);
        setListener();
        init();
        return super.onCreateView(view);
    }

    private void findView(View view) {
        listSigning = view.findViewById(R.id.recycler);
        layoutCallTaxi = view.findViewById(R.id.layout_call_taxi);
        btnCallTaxi = view.findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = view.findViewById(R.id.btn_call_prepay_taxi);
        layoutSigning = view.findViewById(R.id.layout_signing);
    }

    private void setListener() {
        listSigning.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position, int viewType) {
                // Selection finishes asynchronously. The item is remembered and highlighted by its
                // PpId, then getSigningListHandler picks the matching record once the request
                // returns.
                selectedSigningId = signingSelectAdapter.getItem(position);
                signingSelectAdapter.setSelectedIndex(selectedSigningId.getPpId());
                getSigningListV3("");
            }
        });

        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dispatch info gets the points only when there are at least two and the first
                // is non-null. Otherwise it keeps what it already had. The origin passed on is
                // point.get(0), or null when point is null.
                if (point != null && point.size() >= 2 && point.get(0) != null) {
                    DispatchActivity.dispatchInfo.setPoint(point);
                }
                Bundle bundle = new Bundle();
                bundle.putString("desc", "ebillqr");
                bundle.putSerializable("paySigningBean", selectedSign);
                // The two buttons differ only in this boolean (false here, true for prepay). Both
                // pass mode 4 and the selected signing under "paySigningBean".
                activity.toCallCar(activity, point != null ? point.get(0) : null, false, 4, bundle);
            }
        });

        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point != null && point.size() >= 2 && point.get(0) != null) {
                    DispatchActivity.dispatchInfo.setPoint(point);
                }
                Bundle bundle = new Bundle();
                bundle.putString("desc", "ebillqr");
                bundle.putSerializable("paySigningBean", selectedSign);
                activity.toCallCar(activity, point != null ? point.get(0) : null, true, 4, bundle);
            }
        });
    }

    private void init() {
        // Heights are unknown until the first layout pass, so the list is sized from this listener
        // instead of here.
        layoutCallTaxi.getViewTreeObserver().addOnGlobalLayoutListener(layoutToUsableGlobalFocusChangeListener);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("unusedList")) {
            // Everything below runs only when the arguments carry unusedList; otherwise no adapter
            // is ever set. The adapter gets the preselected signing number, or "" when there is
            // none, so it can mark that row.
            unusedList = (ArrayList<QRSigningItem>) bundle.getSerializable("unusedList");
            if (bundle.containsKey("signing")) {
                selectedSign = (PaySigningBean) bundle.getSerializable("signing");
            }
            isEbqrRedeem = bundle.getBoolean("isEbqrRedeem");
            signingSelectAdapter = new SigningSelectAdapter(activity, unusedList, selectedSign != null ? selectedSign.getSigningNo() : "");
            listSigning.setAdapter(signingSelectAdapter);
            layoutCallTaxi.setVisibility(isEbqrRedeem ? View.VISIBLE : View.GONE);
            if (unusedList != null && unusedList.size() > 0) {
                // Redeem mode scrolls to the last item. Otherwise the list scrolls to the first
                // item whose PpId equals the preselected signing number: with items A, B, C and
                // B's PpId matching, it scrolls to index 1. With no match it does not scroll.
                if (isEbqrRedeem) {
                    listSigning.scrollToPosition(unusedList.size() - 1);
                } else {
                    if (selectedSign != null) {
                        for (int i = 0; i < unusedList.size(); i++) {
                            if (unusedList.get(i).getPpId().equals(selectedSign.getSigningNo())) {
                                listSigning.scrollToPosition(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void getSigningListV3(final String sId) {
        SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
        // A new single-thread executor is created for each request. The task runs off the main
        // thread and reports to getSigningListHandler.
        ExecutorService service = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(service, task.new Request(sId, ""));
        service.shutdown();
    }

    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> data) {
            // A null or empty result does nothing: the row stays highlighted but no edit screen
            // opens.
            if (data != null && data.size() > 0) {
                for (PaySigningBean item : data) {
                    // Records are matched on the tapped item's company id. The matched record
                    // takes the tapped item's PpId as its signing number and becomes selectedSign.
                    if(item.getCompanyId().equals(selectedSigningId.getPpeComId())){
                        item.setSigningNo(selectedSigningId.getPpId());
                        selectedSign = item;
                        // keep only the task matching the selected item
                        if(selectedSigningId.getTaskId()!= 0
                                && item.getTask() != null && item.getTask().size() > 0){
                            // A task id of 0 means no filtering. Otherwise, tasks 5, 7, 9 with a
                            // selected id of 7 leave just [7]. Iterator.remove allows deleting
                            // while looping without a ConcurrentModificationException.
                            Iterator<SigningTask> iterator = item.getTask().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getTaskId() != selectedSigningId.getTaskId()) {
                                    iterator.remove();
                                }
                            }
                        }
                        if(selectedSign.getTask() != null && selectedSign.getTask().size() > 0){
                            // The first remaining task becomes the signing task. After filtering,
                            // that is the selected task.
                            selectedSign.setSigningTask(selectedSign.getTask(0));
                        }
                        toEditSign();
                    }
                }
            }
        }
    };

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void callback(Bundle bundle);
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutToUsableGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener removes itself after running once, so the height is computed only after
            // the first layout.
            setRecyclerViewHeight();
            layoutCallTaxi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private void setRecyclerViewHeight() {
        ViewGroup.LayoutParams params = listSigning.getLayoutParams();
        // The list fills whatever the call-taxi layout leaves. For example, a 900 px signing
        // layout with a 150 px call-taxi layout gives the list 750 px.
        params.height = layoutSigning.getHeight() - layoutCallTaxi.getHeight();
        listSigning.setLayoutParams(params);
    }

    private void toEditSign() {
        EditSigningFragment fragment = new EditSigningFragment();
        Bundle bundle = new Bundle();
        // Fixes the edit screen to QR signing, not booking, with unlocked origin and destination,
        // dispatch call-car mode, the signing tab, and a title bar. The current nego is passed
        // along, even if null.
        bundle.putBoolean("isQRSigning", true);
        bundle.putSerializable("signing", selectedSign);
        bundle.putSerializable("nego", negoMsgBean);
        bundle.putInt("carpool_mode", 0);
        bundle.putBoolean("isBooking", false);
        bundle.putBoolean("isOriginLock", false);
        bundle.putBoolean("isDestLock", false);
        bundle.putBoolean("isDispatchCallCar", true);
        bundle.putBoolean("toSigningTab", true);
        bundle.putBoolean("isShowTitleBar", true);
        fragment.setArguments(bundle);
        startFragment(fragment, "editSigningFragment");
        fragment.setCallback(new EditSigningFragment.Callback() {
            @Override
            public void callback(Bundle bundle) {
                if (bundle != null) {
                    if (bundle.containsKey("signing")) {
                        selectedSign = (PaySigningBean) bundle.getSerializable("signing");
                    }
                    if (bundle.containsKey("nego")) {
                        if (bundle.getSerializable("nego") != null) {
                            negoMsgBean = (PpeNegoMsgBean) bundle.getSerializable("nego");
                        }
                    }
                }
                // Point is taken only when the signing requires an address or the negotiation
                // carries an on-address. Otherwise the earlier point is kept.
                if (selectedSign.isAddrMust() || (negoMsgBean != null && negoMsgBean.getOnAddress() != null)) {
                    if (bundle != null && bundle.containsKey("point")) {
                        if (bundle.getSerializable("point") != null) {
                            point = (ArrayList<Address>) bundle.getSerializable("point");
                        }
                    }
                }
            }
        });
    }
}
