/*
 * Base of the ListView adapters that show an ArrayList: it keeps the context and the list and
 * answers count, item and id; the subclass draws the rows.
 */
package com.obtetec.util;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    public Context context;
    public ArrayList<T> list;

    public ArrayListAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<>();
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
