/*
 * Lists trips as driver rows and lets the user add or remove each driver from a blacklist. Binding
 * shows the driver and date, paints the button for the current state, and on confirm flips the
 * flag for all of that driver's records in HistoryDb. It then sends one SetBlackListDriver request
 * per record, plus one for the tapped record. Each completed request reloads the fragment's
 * blacklist or history list, depending on isBlackList, and rebinds. The fragment has to be a
 * BlackListFragment for the callback casts to succeed.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.SetBlackListDriver;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.menu.BlackListFragment;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlackListDriverAdapter extends ArrayListRecyclerAdapter<History, BlackListDriverAdapter.VH> {
    public TaxiApp app;
    public BaseFragment fragment;
    /**
     * Chooses both the date source shown in each row and which fragment list reloads after a
     * request.
     */
    public boolean isBlackList;

    public BlackListDriverAdapter(TaxiApp app, Context context, BaseFragment fragment, ArrayList<History> list, boolean isBlackList) {
        super(context, list);
        this.app = app;
        this.fragment = fragment;
        this.isBlackList = isBlackList;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_black_list, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        History history = getItem(position);
        if (history != null) {
            vh.textMvpn.setText(context.getString(R.string.menu_black_driver_mvpn).replace("@mvpn", history.getDriver()));

            // Blacklist rows show the stored date string. History rows format the creation time as
            // "yyyy/MM/dd HH:mm" in the Taiwan locale.
            String date = isBlackList ? history.getDate()
                    : new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(history.getCreateTime());
            vh.textDate.setText(date);

            vh.btnBlackDriver.setOnClickListener(v -> {
                // The dialog message follows the row's current state: the unlock text when the
                // driver is already blacklisted, otherwise the add text.
                JDialog.showDialog(context, context.getString(R.string.note),
                        history.isBlackDriver() ? context.getString(R.string.menu_blacklist_msg_unlock) : context.getString(R.string.menu_blacklist_msg),
                        -1,
                        new Object[]{
                                context.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss(),
                                context.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                                    HistoryDb db = new HistoryDb(context);
                                    db.open();
                                    // Stores the inverse of the in-memory flag: 1 when the driver
                                    // is not blacklisted yet, 0 when being removed.
                                    db.updateIsBlackListDriver(history.getDriver(), !history.isBlackDriver() ? 1 : 0);

                                    // 將相同司機的單子都做加入或移除黑單動作
                                    ArrayList<History> historyList = db.getDriverHistory(history.getDriver());
                                    db.close();
                                    if (historyList.size() != 0) {
                                        for (History driverHistory : historyList) {
                                            // Every request uses the tapped row's in-memory flag,
                                            // which the database write did not change. So true
                                            // means the driver was blacklisted and is being
                                            // removed.
                                            syncBlackList(driverHistory, history.isBlackDriver());
                                        }
                                        // The tapped record is sent once more after the loop, so
                                        // if it is also in historyList it gets two requests.
                                        syncBlackList(history, history.isBlackDriver());
                                    } else {
                                        syncBlackList(history, history.isBlackDriver());
                                    }

                                    dialog.dismiss();
                                }});
            });

            // Cleared on every bind because holders are reused; it is rebuilt below only when the
            // record has a point.
            vh.layoutPoint.removeAllViews();

            if (history.getPoint() != null) {
                UiHelper.setLayoutPoint(vh.layoutPoint, history.getPoint(), false, null, false, false);
            }

            // RecyclerView 會重複使用 ViewHolder，所以兩種狀態都要重新設定
            if (history.isBlackDriver()) {
                vh.btnBlackDriver.setText(context.getString(R.string.menu_blacklist_remove));
                vh.btnBlackDriver.setTextColor(context.getResources().getColor(R.color.white));
                vh.btnBlackDriver.setBackground(context.getResources().getDrawable(R.drawable.background_main_color_round_circle));
            } else {
                vh.btnBlackDriver.setText(context.getString(R.string.menu_blacklist_setting));
                vh.btnBlackDriver.setTextColor(context.getResources().getColor(R.color.Light_Red));
                vh.btnBlackDriver.setBackground(context.getResources().getDrawable(R.drawable.background_white_stroke_red_round_circle));
            }
        }
    }

    public final void syncBlackList(History history, boolean isCancel) {
        // The callback runs once per request, so n records cause n list reloads and rebinds. The
        // Boolean result is not checked.
        SetBlackListDriver setBlackListDriver = new SetBlackListDriver(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                // 更新為目前黑名單列表，或者訂單列表

                if (isBlackList) {
                    ((BlackListFragment) fragment).getBlackList();
                } else {
                    ((BlackListFragment) fragment).getHistoryList();
                }

                notifyDataSetChanged();
            }
        });
        // Each call gets its own single-thread executor, so the requests run concurrently and
        // finish in no fixed order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        setBlackListDriver.executeOnExecutor(executor, setBlackListDriver.new Request(
                history.getWorkId(),
                history.getDriver(),
                isCancel ? SetBlackListDriver.MODE_BLACK_DRIVER_REMOVE : SetBlackListDriver.MODE_BLACK_DRIVER_SETTING,
                history.getPoint())
        );
        executor.shutdown();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView textMvpn;
        public TextView textDate;
        public MtaxiButton btnBlackDriver;
        public LinearLayout layoutPoint;

        public VH(View itemView) {
            super(itemView);
            textMvpn = itemView.findViewById(R.id.text_driver_mvpn);
            textDate = itemView.findViewById(R.id.text_date);
            btnBlackDriver = itemView.findViewById(R.id.btn_black_driver);
            layoutPoint = itemView.findViewById(R.id.layout_point);
        }
    }
}
