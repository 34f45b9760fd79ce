/*
 * Rows of the invite screen's contact list (layout numlist): name, phone number and a check mark.
 * Which rows are chosen lives in the static isSelected map, keyed by row position; a new adapter
 * starts with every row unchosen. Chosen rows get the given background drawable.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtetec.gettaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneNumberAdapter extends BaseAdapter {
    public static HashMap<Integer, Boolean> isSelected = new HashMap<>();

    private final Context context;
    private final int layoutRes;
    private final ArrayList<HashMap<String, String>> data;
    private final int selectedBackgroundRes;

    public PhoneNumberAdapter(Context context, int layoutRes, ArrayList<HashMap<String, String>> data, int selectedBackgroundRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.data = data;
        this.selectedBackgroundRes = selectedBackgroundRes;
        HashMap<Integer, Boolean> selected = new HashMap<>();
        for (int i = 0; i < data.size(); i++) {
            selected.put(i, false);
        }
        setIsSelected(selected);
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> selected) {
        isSelected = selected;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        TextView title = view.findViewById(R.id.text_title);
        TextView text = view.findViewById(R.id.text_phone);
        CheckBox check = view.findViewById(R.id.check_selected);
        HashMap<String, String> item = data.get(position);
        title.setText(item.get("title"));
        text.setText(item.get("text"));
        // Rows past the map (the list grew after this adapter was made) count as unchosen.
        Boolean chosen = isSelected.get(position);
        if (chosen == null) {
            chosen = false;
            isSelected.put(position, false);
        }
        check.setChecked(chosen);
        if (chosen) {
            view.setBackgroundResource(selectedBackgroundRes);
        } else {
            view.setBackground(null);
        }
        return view;
    }
}
