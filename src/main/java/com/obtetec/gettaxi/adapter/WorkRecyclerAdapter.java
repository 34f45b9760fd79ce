/*
 * Feeds a RecyclerView of Work items, optionally led by an add row. When addable is true, setList
 * puts a null placeholder at index 0 and getItemViewType reports type 1 there. onCreateViewHolder
 * then inflates item_work_add for that slot, and onBindViewHolder returns at once, so the null is
 * never read. Other rows get a title, a state text and colors picked from the state code, then
 * adjusted by the app mode. In call-car mode the focused work has its colors swapped; otherwise
 * the colors follow whether state and process state differ.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class WorkRecyclerAdapter extends ArrayListRecyclerAdapter<Work, WorkRecyclerAdapter.VH> {
    public boolean addable;

    /**
     * No list is set here; rows appear only after setList is called.
     */
    public WorkRecyclerAdapter(Context context, boolean addable) {
        super(context);
        this.addable = addable;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_work_add, parent, false);
            return new VH(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
            return new VH(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (addable && position == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * The placeholder goes into the caller's own list object. A list of three works becomes four
     * items with the null at position 0, and passing the same list again adds no second null.
     */
    @Override
    public void setList(ArrayList<Work> list) {
        if (addable && (list.isEmpty() || list.get(0) != null)) {
            list.add(0, null);
        }
        super.setList(list);
    }


    public class VH extends RecyclerView.ViewHolder {
        public TextView textWork, textState;
        public View root;
        public ProgressBar progressBar;

        public VH(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            textWork = (TextView) itemView.findViewById(R.id.text_work);
            textState = (TextView) itemView.findViewById(R.id.text_state);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            return;
        }
        // Supplies the state strings and the focused work, taken from the application context
        // rather than the adapter's context.
        TaxiApp app = (TaxiApp) TaxiApp.getAppContext().getApplicationContext();
        // These defaults stay when a state case leaves the colors alone, as with code 5 or any
        // code not listed.
        int textColor = ContextCompat.getColor(context, R.color.text_normal);
        int bgColor = ContextCompat.getColor(context, R.color.btn_more_car);
        // Separate state text color; null means it follows textColor
        Integer stateColor = null;
        Work work = getItem(position);
        CarInfo carInfo = work.getCarInfo();

        // In call-car mode only the bare car id or car number is shown; otherwise it follows a
        // label and a space.
        if ("plate".equals(carInfo.getDrvDisplay())) {
            viewHolder.textWork.setText(TaxiApp.isCallCar() ? carInfo.getCarId() : String.format("%s %s", context.getString(R.string.car_coming_car_no), carInfo.getCarId()));
        } else {
            viewHolder.textWork.setText(TaxiApp.isCallCar() ? carInfo.getCarNo5() : String.format("%s %s", context.getString(R.string.car_coming_driver_mvpn), carInfo.getCarNo5()));
        }
        // Holders are recycled, so visibility, the progress bar and the compound drawables are
        // reset before the switch. Without this, a row that once showed code 0 would keep its
        // title hidden and its spinner visible.
        viewHolder.textWork.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.textWork.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        switch (work.getState()) {
            case -1:
            case 6:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_off_car));
                textColor = ContextCompat.getColor(context, R.color.work_state_rating);
                break;
            case 0:
                viewHolder.textWork.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_search_car));
                textColor = ContextCompat.getColor(context, R.color.work_state_search);
                break;
            case 1:
                // Code 1 swaps the roles of the two views. The title shows the failure text and
                // the state line shows a fixed retry prompt in its own color and background.
                viewHolder.textWork.setText(app.getString(R.string.dispatch_state_search_fail));
                viewHolder.textState.setText("點我重新叫車");
                textColor = ContextCompat.getColor(context, R.color.work_state_search_fail);
                stateColor = ContextCompat.getColor(context, R.color.red);
                bgColor = ContextCompat.getColor(context, R.color.work_state_search_fail_background);
                break;
            case 2:
                int minutes = getEstimateTime(work);
                viewHolder.textState.setText(String.format(Locale.TAIWAN, "%d分鐘到", minutes));
                textColor = ContextCompat.getColor(context, R.color.work_state_found);

                break;
            case 3:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_car_arrive));
                textColor = ContextCompat.getColor(context, R.color.work_state_arrive);
                break;
            case 4:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_hurry_user));
                textColor = ContextCompat.getColor(context, R.color.work_state_hurry);
                break;
            case 5:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_on_car));
                break;
            case 7:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_cancel));
                textColor = ContextCompat.getColor(context, R.color.work_state_abort);
                break;
            case 9:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_cancel));
                textColor = ContextCompat.getColor(context, R.color.work_state_abort);
                break;
            case 100:
                viewHolder.textState.setText(app.getString(R.string.dispatch_state_cancel));
                textColor = ContextCompat.getColor(context, R.color.work_state_abort);
        }
        // The switch's colors survive only in call-car mode. There, the row whose work id equals
        // the non-empty focused work id has text and background swapped. In the other mode both
        // colors are replaced, though a stateColor set by code 1 still keeps its red.
        if (TaxiApp.isCallCar()) {
            if (app.getFocusWork() != null && app.getFocusWork().getWorkId().length() > 0 && app.getFocusWork().getWorkId().equals(work.getWorkId())) {
                int tempColor = bgColor;
                bgColor = textColor;
                textColor = tempColor;
            }
        } else {
            if (work.getState() != work.getProcessState()) {
                bgColor = ContextCompat.getColor(context, R.color.btn_more_car_state_change);
                textColor = ContextCompat.getColor(context, R.color.text_normal_highlight);
            } else {
                bgColor = ContextCompat.getColor(context, R.color.btn_more_car);
                textColor = ContextCompat.getColor(context, R.color.text_normal);
            }
        }
        // The fallback happens after the swap or override, so it copies the final textColor.
        if (stateColor == null) {
            stateColor = textColor;
        }
        viewHolder.textWork.setTextColor(textColor);
        viewHolder.textState.setTextColor(stateColor);
        // SRC_IN keeps the background drawable's shape and replaces its color. API 29 and later
        // use BlendModeColorFilter; older versions use the PorterDuff overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewHolder.root.getBackground().mutate().setColorFilter(
                    new BlendModeColorFilter(
                            bgColor,
                            BlendMode.SRC_IN));
        } else {
            viewHolder.root.getBackground().mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Estimated minutes: the car-found time plus the car delay times 60000, minus now, divided by
     * 60000. The division is done in floating point and the ceiling applies before the int cast,
     * so a part minute counts as a whole one. With a
     * delay of 5 and now 90000 ms after the found time, 300000 − 90000 = 210000 gives 4. Any
     * result below 1, including an overdue car, becomes 1. getDispatchState must be non-null.
     */
    public static int getEstimateTime(Work work) {
        int minutes = (int) Math.ceil((work.getDispatchState().getCarFoundTime() + work.getDispatchState().getCarDelay() * 60 * 1000 - System.currentTimeMillis()) / 60000.0);
        if (minutes < 1) {
            minutes = 1;
        }
        return minutes;
    }
}
