/*
 * Lists the options of a drop-down dialog as plain text rows and marks the row chosen last time
 * (selectIndex, the position the caller stored) with the highlight colour.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtetec.gettaxi.R;

public class ListSelectAdapter extends ArrayAdapter<String> {
    public int selectIndex;

    /**
     * resource must be a layout whose root is a TextView.
     */
    public ListSelectAdapter(Context context, int resource, String[] data, int selectIndex) {
        super(context, resource, data);
        this.selectIndex = selectIndex;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(getContext().getResources().getColor(position == selectIndex ? R.color.Light_Red : R.color.text_normal));
        return view;
    }
}
