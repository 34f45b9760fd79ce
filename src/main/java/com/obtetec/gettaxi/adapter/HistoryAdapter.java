/*
 * Fills trip-history list rows with the creation date and time, a driver or rating line, the pay
 * method, the price and the trip's points. getView reuses row views through a ViewTag holder. For
 * a trip with only one point, outside the package com.obtetec.callcar, it calls getDestination.
 * getDestination chains two background tasks on the shared single-thread esGetDestination: GetPath
 * fetches the route for the trip's work id, and its callback reverse-geocodes the route's last
 * coordinate, stores that as the trip's destination and redraws the row's points.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetPath;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.util.ArrayListAdapter;
import com.obtetec.util.CrashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryAdapter extends ArrayListAdapter<History> {

    /**
     * One worker thread, so every GetPath and ReverseGeocoding task from all rows runs one at a
     * time in submission order.
     */
    public ExecutorService esGetDestination = Executors.newFixedThreadPool(1);

    public HistoryAdapter(Context context, ArrayList<History> listData) {
        super(context, listData);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewTag viewTag;
        // Child views are inflated and looked up only for a new row; a recycled row gets them back
        // from the ViewTag stored with setTag, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
            TextView textDate = view.findViewById(R.id.text_date);
            TextView textTime = view.findViewById(R.id.text_time);
            TextView textRate = view.findViewById(R.id.text_rating);
            TextView textPay = view.findViewById(R.id.text_pay);
            TextView textPrice = view.findViewById(R.id.text_price);
            LinearLayout layoutPoint = view.findViewById(R.id.layout_point);

            viewTag = new ViewTag(textDate, textTime, textRate, textPay, textPrice, layoutPoint);
            view.setTag(viewTag);
        } else {
            viewTag = (ViewTag) view.getTag();
        }

        History history = getItem(position);
        SimpleDateFormat sdDate = new SimpleDateFormat("yyyy/M/d", Locale.TAIWAN);
        SimpleDateFormat sdTime = new SimpleDateFormat("HH:mm", Locale.TAIWAN);

        viewTag.textDate.setText(sdDate.format(history.getCreateTime()));
        viewTag.textTime.setText(sdTime.format(history.getCreateTime()));


        // In the call-car build this line shows the car-number label with getDriver() when
        // getDrvDisplay() is "plate", and the driver mvpn label with getMvpn() otherwise. In other
        // builds it shows the star rating, where a rating of 5 replaces @rating in the template
        // with "5", and it stays blank for a rating of 0 or less.
        if (TaxiApp.isCallCar()) {
            if ("plate".equals(history.getDrvDisplay())) {
                viewTag.textRate.setText(String.format("%s: %s", TaxiApp.getAppContext().getString(R.string.car_coming_car_no), history.getDriver()));
            } else {
                viewTag.textRate.setText(String.format("%s: %s", TaxiApp.getAppContext().getString(R.string.car_coming_driver_mvpn), history.getMvpn()));
            }
        } else {
            viewTag.textRate.setText(history.getRating() > 0 ? context.getString(R.string.menu_history_rating_star).replace("@rating", String.valueOf(history.getRating())) : "");
        }

        viewTag.textPaymethod.setText(history.getPaymethod());

        StringBuilder dispMessage = new StringBuilder(history.getDispCannedMsg());
        if (history.getDispMemo() != null && history.getDispMemo().length() > 0)
            dispMessage.append(history.getDispMemo());

        // A price of 0 or less shows nothing; a price of 150 shows "$150".
        viewTag.textPrice.setText(history.getPrice() > 0 ? String.format(Locale.TAIWAN, "$%d", history.getPrice()) : "");

        // Cleared first because a recycled row still holds the point views of the trip it showed
        // before.
        viewTag.layoutPoint.removeAllViews();
        viewTag.layoutPoint.setTag(R.id.layout_point, history);

        // Only the pickup (first) point and, when there are two or more points, the last point are
        // shown, so for points A, B, C the row shows A and C. A non-null list is expected to hold
        // at least one entry, since get(0) is read unconditionally.
        ArrayList<Address> listPoint = new ArrayList<>();
        if (history.getPoint() != null) {
            listPoint.add(history.getPoint().get(0)); //上車
            if (history.getPoint().size() >= 2) {
                listPoint.add(history.getPoint().get(history.getPoint().size() - 1)); //目的地
            }
            UiHelper.setLayoutPoint(viewTag.layoutPoint, listPoint, false, null, false);

            // A single point means no destination is known yet, so it is looked up from the route.
            // The try only covers creating and submitting the tasks; failures inside their later
            // callbacks are not caught here.
            if (history.getPoint().size() == 1 && !"com.obtetec.callcar".equals(context.getPackageName())) {
                try {
                    getDestination(history, viewTag.layoutPoint);
                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }


        }

        return view;
    }

    /**
     * The result arrives through callbacks after getView has returned, so the layout passed in is
     * redrawn later, not during binding.
     */
    public final void getDestination(History history, LinearLayout layoutPoint) {
        TaxiApp app = (TaxiApp) TaxiApp.getAppContext().getApplicationContext();
        GetPath getPath = new GetPath(app, new OnTaskCompleted<ArrayList<LatLng>>() {
            @Override
            public void onTaskCompleted(ArrayList<LatLng> response) {
                // At least two route coordinates are needed. The last one is taken as where the
                // trip ended and is reverse-geocoded on the same executor, so it queues behind any
                // GetPath tasks already pending.
                if (response != null && response.size() >= 2) {
                    ReverseGeocoding reverseGeocoding = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response response) {
                            // The nearby-destination label is appended after the geocoded display
                            // text before the address is stored as the trip's destination, so the
                            // row reads as an approximate place.
                            if (response != null && response.getAddress() != null && response.getAddress().getLocation() != null) {

                                //附近
                                String display = String.format("%s %s", response.getAddress().getDisplay(), TaxiApp.getAppContext().getString(R.string.menu_history_nearby_destination));
                                response.getAddress().setDisplay(display);

                                history.setDestination(response.getAddress());

                                // Redrawn from the full history.getPoint() list, not the
                                // first/last subset that getView builds.
                                if (layoutPoint.getTag(R.id.layout_point) == history) {
                                    layoutPoint.removeAllViews();
                                    UiHelper.setLayoutPoint(layoutPoint, history.getPoint(), false, null);
                                }
                            }

                        }
                    }, app.getMapApiSetting().getType());

                    reverseGeocoding.executeOnExecutor(esGetDestination, response.get(response.size() - 1));
                }

            }
        });
        getPath.executeOnExecutor(esGetDestination, history.getWorkId());
    }

    /**
     * Holds one row's child views; the pay-method view is the one found under text_pay.
     */
    public class ViewTag {
        public TextView textDate;
        public TextView textTime;
        public TextView textRate;
        public TextView textPaymethod;
        public TextView textPrice;
        public LinearLayout layoutPoint;


        public ViewTag(TextView textDate, TextView textTime, TextView textRate, TextView textPaymethod, TextView textPrice, LinearLayout layoutPoint) {
            this.textDate = textDate;
            this.textTime = textTime;
            this.textRate = textRate;
            this.textPaymethod = textPaymethod;
            this.textPrice = textPrice;
            this.layoutPoint = layoutPoint;
        }


    }
}
