/*
 * Lists the offsets available at the trip origin and lets the user pick one or clear the
 * selection. init reads the arguments; when the origin has no country, it geocodes the origin
 * address first, and getOffsetList then builds the adapter around the preselected id. Tapping a
 * row opens OffsetConfirmFragment, except for "taoyuanpregnantcoupon" outside car group "B302",
 * which only shows a notice. A confirmed choice updates the adapter highlight and notifies
 * callBackData. When a workId was given, the choice is also sent through WidPayOffsetUpdate, which
 * notifies again and finishes on success. callBackData is called without a null check, so it must
 * be set before the user makes a choice.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.OffsetAdapter;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.WidPayOffsetUpdate;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class OffsetFragment extends BaseFragment {

    public View                 root;
    /**
     * Null when the arguments carry no "workId"; the row path sends a change through updateOffset
     * only when this is set.
     */
    public String               workId;
    /**
     * Id highlighted when the adapter is built; "" when the arguments give none.
     */
    public String               selectedOffsetId;
    public String               carGroup;
    /**
     * Starts empty so the adapter can still be built when pay settings return no list for the
     * origin.
     */
    public ArrayList<Offset>    offsetList = new ArrayList<>();
    public OffsetAdapter        offsetAdapter;
    public Offset               offset;
    public boolean              isOnCar;

    public ClickableRecyclerView recyclerOffset;
    public MtaxiButton           btnBack;
    public MtaxiButton           btnOffsetCancel;
    public CallBackData          callBackData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_offset, container, false);
        findView();
        setListener();
        init();

        return root;
    }

    private void setListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOffsetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDialog.showDialog(activity, app.getString(R.string.note), getString(R.string.slide_call_offset_select_none_msg), -1,
                                   app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                            // The OK branch clears both the field and the adapter highlight, reports
                            // the cleared choice, then calls updateOffset only with a workId, like the row path.
                            offset = null;
                            if (offsetAdapter != null) {
                                offsetAdapter.setOffsetId("");
                                offsetAdapter.notifyDataSetChanged();
                            }
                            callBackData.callBackData(null);
                            if (workId != null) {
                                updateOffset();
                            }
                            dialog.dismiss();
                        }, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay),
                                   (DialogInterface.OnClickListener) (dialog, which) -> {
                                       // The second button only dismisses, keeping the current
                                       // selection.
                                       dialog.dismiss();
                                   });
            }
        });

        recyclerOffset.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int index, int id) {
                offset = offsetAdapter.getItem(index);

                // carGroup defaults to "", so equals never sees null; for example, carGroup "" and
                // id "taoyuanpregnantcoupon" show this notice and return before any confirm screen
                // opens.
                if (!carGroup.equals("B302")
                        && offset.getId().equals("taoyuanpregnantcoupon")) {
                    // The message text depends on whether the user is already in the car.
                    JDialog.showDialog(activity, app.getString(R.string.note), isOnCar ? activity.getString(R.string.call_car_pay_offset_taoyuan_oncar)
                                       : activity.getString(R.string.call_car_pay_offset_taoyuan), -1,
                                       app.getString(R.string.understand),
                                       (DialogInterface.OnClickListener) (dialog, which) -> {
                                           dialog.dismiss();
                                       });

                    return;
                }

                OffsetConfirmFragment fragment = new OffsetConfirmFragment();

                Bundle bundle = new Bundle();
                // True when the tapped row is the one already highlighted, so the confirm screen
                // opens with its box checked.
                bundle.putBoolean("isOffsetConfirm", offset.getId().equals(offsetAdapter.getOffsetId()));
                bundle.putSerializable("offset", offset);
                fragment.setArguments(bundle);

                startFragment(fragment, "offsetConfirmFragment");
                // The callback is attached after startFragment; the confirm screen reads it only
                // on clicks, so it is in place before it can be used.
                fragment.setCallBackData(new OffsetConfirmFragment.CallBackData() {
                    @Override
                    public void callBackData(Offset offsetData, boolean isSelectOffset, boolean goNext) {

                        // Close sends isSelectOffset false, so only complete reaches this branch.
                        if (isSelectOffset) {
                            offset = offsetData;
                            // A cleared choice stores "", matching what the cancel path sets.
                            offsetAdapter.setOffsetId(offset != null ? offset.getId() : "");
                            offsetAdapter.notifyDataSetChanged();

                            // An offset with an empty id is reported as null, the same as no
                            // offset.
                            callBackData.callBackData(offset != null && offset.getId().length() > 0 ? offset : null);

                            // Without a workId the choice is only reported locally. With one it is
                            // also sent through updateOffset, whose success fires the callback a
                            // second time and finishes this screen.
                            if (workId != null) {
                                updateOffset();
                            }
                        }
                    }
                });
            }
        });
    }

    private void findView() {
        recyclerOffset = root.findViewById(R.id.recycler_offset);
        btnBack = root.findViewById(R.id.btn_back);
        btnOffsetCancel = root.findViewById(R.id.btn_offset_cancel);
    }

    private void init() {

        Bundle args = getArguments();
        workId = args.containsKey("workId") ? args.getString("workId") : null;

        Address origin = (Address) args.getSerializable("origin");
        selectedOffsetId = args.getString("offset", "");
        carGroup = args.getString("carGroup", "");
        isOnCar = args.getBoolean("isOnCar", false);

        // The pay settings list is looked up only for an origin with a known country; otherwise
        // the country comes from geocoding the address.
        if (origin.getCountry() != null && origin.getCountry().length() > 0) {
            getOffsetList(origin);
        } else {
            // needed to get the origin's country code
            new Geocoding(app, new OnTaskCompleted<Address>() {
                @Override
                public void onTaskCompleted(Address addressResult) {
                    // If geocoding returns nothing or no country, getOffsetList is never called
                    // and no adapter is created.
                    if (addressResult != null && addressResult.getCountry() != null && addressResult.getCountry().length() > 0) {
                        getOffsetList(addressResult);
                    }
                }
            }, app.getMapApiSetting().getType())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, origin.getAddress());
        }
    }

    private void getOffsetList(Address origin) {
        // A null result from pay settings keeps the existing list, which is empty on the first
        // call.
        if (app.getPaySettings().getOffsetList(origin.getLocation()) != null) {
            offsetList = app.getPaySettings().getOffsetList(origin.getLocation());
        }

        initAdapter();
    }

    private void initAdapter() {
        offsetAdapter = new OffsetAdapter(activity, offsetList, selectedOffsetId);
        recyclerOffset.setAdapter(offsetAdapter);
    }

    private void  updateOffset() {

        // Loading is cancelled when the task completes; only a true result fires the callback and
        // finishes.
        JDialog.showLoading(activity);

        WidPayOffsetUpdate update = new WidPayOffsetUpdate(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                JDialog.cancelLoading();
                if (Boolean.TRUE.equals(result)) {
                    callBackData.callBackData(offset != null && offset.getId().length() > 0 ? offset : null);
                    finish();
                }
            }
        });
        // A cleared selection is sent as an empty id and name together with workId.
        update.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, update.new Request(workId, offset != null ? offset.getId() : "", offset != null ? offset.getName() : ""));
    }

    public void setCallBackData(CallBackData data) {
        callBackData = data;
    }

    public interface CallBackData {
        void callBackData(Offset offset);
    }
}
