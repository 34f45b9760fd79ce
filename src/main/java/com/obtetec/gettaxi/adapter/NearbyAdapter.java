/*
 * Binds nearby-place results into list rows that show each result's name and address. Row views
 * are reused through a ViewTag holder kept in the view's tag.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class NearbyAdapter extends ArrayListAdapter<NearbyResult> {

    public NearbyAdapter(Context context, ArrayList<NearbyResult> listData) {
        super(context, listData);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewTag viewTag;
        // Child views are looked up once per inflated row, and a recycled row gets them back from
        // its tag. Both texts are overwritten on every call, so no values from an earlier result
        // remain.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_nearby, parent, false);
            TextView textName = view.findViewById(R.id.text_name);
            TextView textAddr = view.findViewById(R.id.text_address);


            viewTag = new ViewTag(textName, textAddr);
            view.setTag(viewTag);
        } else {
            viewTag = (ViewTag) view.getTag();
        }

        NearbyResult nearby = getItem(position);
        viewTag.textName.setText(nearby.getName());
        viewTag.textAddr.setText(nearby.getAddress());

        return view;
    }

    /**
     * Holds the two text views of one row.
     */
    public class ViewTag {
        public TextView textName;
        public TextView textAddr;

        public ViewTag(TextView textName, TextView textAddr) {
            this.textName = textName;
            this.textAddr = textAddr;
        }
    }
}
