/*
 * Builds ListView rows for Work items with the getView pattern. A row is inflated from item_work
 * once, and its two TextViews are cached in a ViewTag stored as the view's tag, so a reused
 * convertView reads them back without lookups. Each row shows a title line and a label chosen from
 * the work's numeric state. It is drawn in highlight colors whenever that state differs from the
 * work's process state.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class WorkAdapter extends ArrayListAdapter<Work> {

    public WorkAdapter(Context context, ArrayList<Work> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;
        // A null convertView means no row can be reused, so one is built and tagged. Otherwise the
        // tag set on an earlier call is cast back, which works only for views this method created.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
            viewTag = new ViewTag((TextView) convertView.findViewById(R.id.text_work),
                (TextView) convertView.findViewById(R.id.text_state));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }
        Work work = getItem(position);
        CarInfo carInfo = work.getCarInfo();
        // A dispatch state flagged as TWDD takes precedence: the row shows the TWDD title and, on
        // a second line, the task id, or nothing when that id is null or empty. Only the other
        // branch reads carInfo, so it must be non-null there.
        if(work.getDispatchState() != null && work.getDispatchState().isTwdd()) {
            String carId = work.getDispatchState().getTaskId();
            viewTag.textWork.setText(context.getString(R.string.twdd_title) + "\n" + (carId == null || carId.length() <= 0 ? "" : carId));
        }
        else {
            // Only the exact value "plate" prefixes the car id. Any other display value, including
            // null, falls to the driver label followed by getCarNo5.
            if ("plate".equals(carInfo.getDrvDisplay())) {
                viewTag.textWork.setText(String.format("%s%s", context.getString(R.string.car_coming_car_no), carInfo.getCarId()));
            } else {
                viewTag.textWork.setText(String.format("%s%s", context.getString(R.string.car_coming_driver_mvpn), carInfo.getCarNo5()));
            }
        }
        // Codes -1 and 6 share one label, as do 7 and 100. Code 9 gets the abort label here, while
        // WorkRecyclerAdapter shows the cancel label for 9.
        switch (work.getState()) {
            case -1:
            case 6:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_off_car));
                break;
            case 0:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_search_car));
                break;
            case 1:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_search_fail));
                break;
            case 2:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_car_found));
                break;
            case 3:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_car_arrive));
                break;
            case 4:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_hurry_user));
                break;
            case 5:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_on_car));
                break;
            case 7:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_cancel));
                break;
            case 9:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_abort));
                break;
            case 100:
                viewTag.textState.setText(context.getString(R.string.dispatch_state_cancel));
        }
        // Both branches set the background and both text colors, so a reused row never keeps the
        // highlight of the item it showed before.
        if(work.getState() != work.getProcessState()) {
            convertView.setBackgroundResource(R.drawable.btn_more_car_state_change);
            viewTag.textWork.setTextColor(context.getResources().getColor(R.color.text_normal_highlight));
            viewTag.textState.setTextColor(context.getResources().getColor(R.color.text_normal_highlight));
        }
        else {
            convertView.setBackgroundResource(R.drawable.btn_more_car);
            viewTag.textWork.setTextColor(context.getResources().getColor(R.color.text_normal));
            viewTag.textState.setTextColor(context.getResources().getColor(R.color.text_normal));
        }

        return convertView;
    }

    public class ViewTag {
        public TextView textWork, textState;

        public ViewTag(TextView textWork, TextView textState) {
            this.textWork = textWork;
            this.textState = textState;
        }
    }
}
