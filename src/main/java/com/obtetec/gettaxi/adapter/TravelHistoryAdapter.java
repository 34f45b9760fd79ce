/*
 * Shows the rider's trip history in a RecyclerView: date, time, rating, payment method, a status
 * or price text, and the trip's first address. A deleted entry shows only a "deleted" note. When a
 * trip has just one stored point, getDestination fetches the trip path, reverse-geocodes its last
 * coordinate, labels the result as a nearby destination and writes the trip's points back to
 * HistoryDb. The binding and the background lookups share the History object passed in.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetPath;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.CrashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TravelHistoryAdapter extends ArrayListRecyclerAdapter<History, TravelHistoryAdapter.VH> {

    /**
     * Kept for reading the cancel and car-abort strings used in the price text.
     */
    public BaseActivity activity;

    public TravelHistoryAdapter(BaseActivity activity, ArrayList<History> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_travel_history, parent, false);

        return new VH(v);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        History history = getItem(position);

        // New formatters are built on each bind, in the Taiwan locale, for the date (e.g.
        // 2023/5/7) and the 24-hour time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d", Locale.TAIWAN);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.TAIWAN);
        holder.textDate.setText(dateFormat.format(history.getCreateTime()));
        holder.textTime.setText(timeFormat.format(history.getCreateTime()));
        // The type label shows only for entries where isTwdd() is true.
        holder.textType.setVisibility(history.isTwdd() ? View.VISIBLE : View.GONE);

        // A deleted entry hides its rating, payment method and address views, so the price field
        // carries only the deleted message.
        if (history.isHide()) {
            holder.textPrice.setText(context.getString(R.string.menu_history_travel_detail_deleted));
            holder.textRate.setVisibility(View.GONE);
            holder.textPaymethod.setVisibility(View.GONE);
            holder.layoutPoint.setVisibility(View.GONE);
        } else {
            // a recycled row may have been hidden by a deleted entry
            holder.textRate.setVisibility(View.VISIBLE);
            holder.textPaymethod.setVisibility(View.VISIBLE);
            holder.layoutPoint.setVisibility(View.VISIBLE);
            holder.textRate.setText(history.getRating() > 0
                                          ? context.getString(R.string.menu_history_rating_star)
                                                   .replace("@rating", String.valueOf(history.getRating()))
                                          : "");

            holder.textPaymethod.setText(history.getPaymethod());
            new StringBuilder(history.getDispCannedMsg());
            if (history.getDispMemo() != null && history.getDispMemo().length() > 0) {
                history.getDispMemo();
            }
            // State 100 shows the cancel text and state 7 the car-abort text; any other state
            // shows the price, e.g. 250 as "$250", or "$-" when the price is zero or negative.
            String price = history.getState() == 100 ? activity.getString(R.string.menu_history_cancel) :
                    history.getState() == 7 ?
                            activity.getString(R.string.menu_history_car_abort) :
                            history.getPrice() > 0 ? String.format(Locale.TAIWAN, "$%d", history.getPrice()) : "$-";
            holder.textPrice.setText(price);

            // The address layout is cleared before it is filled, because a recycled row still
            // holds the views of its previous entry.
            holder.layoutPoint.removeAllViews();

            ArrayList<Address> pointList = new ArrayList<>();
            // Only the first stored point is drawn, passed to UiHelper as a one-item list; a
            // non-null but empty point list would throw on get(0).
            if (history.getPoint() != null) {
                pointList.add(history.getPoint().get(0));
                UiHelper.setLayoutPoint(holder.layoutPoint, pointList, false, null, false, true);

                // A destination lookup starts only when the trip has exactly one point and the
                // app's package is not "com.obtetec.callcar". Errors while starting it are logged so
                // the row still binds.
                if (history.getPoint().size() == 1
                    && !"com.obtetec.callcar".equals(context.getPackageName())) {
                    try {
                        getDestination(history, holder.layoutPoint);
                    }catch (Exception e){
                        CrashUtil.logException(e);
                    }
                }

            }
        }
    }

    /**
     * Runs two chained background tasks, each on a new single-thread executor. GetPath gets the
     * coordinates for the trip's work id, and ReverseGeocoding resolves the last of them into an
     * address. Nothing is done if the path has fewer than two points or the response has no
     * address or location. The layout argument is not touched here.
     */
    public final void getDestination(final History history, final LinearLayout layout){
        final TaxiApp app = (TaxiApp) TaxiApp.getAppContext().getApplicationContext();

        ExecutorService pathExecutor = Executors.newSingleThreadExecutor();
        new GetPath(app, new OnTaskCompleted<ArrayList<LatLng>>() {
            @Override
            public void onTaskCompleted(ArrayList<LatLng> data) {
                if (data == null || data.size() < 2)
                    return;

                // The last coordinate of the path is taken as the drop-off spot, and the geocoding
                // service type comes from the app's map API settings.
                ExecutorService geocodeExecutor = Executors.newSingleThreadExecutor();
                new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                    @Override
                    public void onTaskCompleted(ReverseGeocoding.Response response) {
                        if (response != null && response.getAddress() != null
                            && response.getAddress().getLocation() != null) {

                            // The found address's display text becomes the address followed by the
                            // nearby-destination label, e.g. "X" becomes "X " plus that label.
                            String destination =
                                    String.format("%s %s", response.getAddress().getDisplay(),
                                                           TaxiApp.getAppContext().getString(R.string.menu_history_nearby_destination));
                            response.getAddress().setDisplay(destination);
                            history.setDestination(response.getAddress());

                            // The database is opened and closed around one update that stores the
                            // History's current point list under its work id.
                            HistoryDb historyDb = new HistoryDb(context);
                            historyDb.open();
                            historyDb.updatePoint(history.getWorkId(), history.getPoint());
                            historyDb.close();
                        }
                    }
                }, app.getMapApiSetting().getType())
                        .executeOnExecutor(geocodeExecutor,
                                           data.get(data.size()-1));
                geocodeExecutor.shutdown();
            }
        })
                .executeOnExecutor(pathExecutor, history.getWorkId());
        pathExecutor.shutdown();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView textTime, textDate, textRate, textPrice, textType, textPaymethod;
        public LinearLayout layoutPoint;

        public VH(View v) {
            super(v);
            textTime = v.findViewById(R.id.text_time);
            textDate = v.findViewById(R.id.text_date);
            textRate = v.findViewById(R.id.text_rating);
            textPaymethod = v.findViewById(R.id.text_pay);
            textPrice = v.findViewById(R.id.text_price);
            textType = v.findViewById(R.id.text_type);
            layoutPoint = v.findViewById(R.id.layout_point);
        }
    }
}
