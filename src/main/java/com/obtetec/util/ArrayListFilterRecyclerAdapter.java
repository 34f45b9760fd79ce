/*
 * An ArrayListRecyclerAdapter with a search: filter(text) shows only the items for which the
 * subclass's filter(text, item) says yes, and an empty text shows the whole list again.
 */
package com.obtetec.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ArrayListFilterRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends ArrayListRecyclerAdapter<T, VH> {

    /**
     * Every item; list holds the ones the current search lets through.
     */
    public ArrayList<T> allList = new ArrayList<>();
    public CharSequence filterText = "";

    public ArrayListFilterRecyclerAdapter(Context context) {
        super(context);
        allList = this.list;
    }

    public ArrayListFilterRecyclerAdapter(Context context, ArrayList<T> list) {
        super(context, list);
        allList = this.list;
    }

    public abstract boolean filter(CharSequence text, T item);

    @Override
    public void setList(ArrayList<T> list) {
        allList = list != null ? list : new ArrayList<>();
        filter(filterText);
    }

    public void filter(CharSequence text) {
        filterText = text == null ? "" : text;
        ArrayList<T> shown = new ArrayList<>();
        for (T item : allList) {
            if (filterText.length() == 0 || filter(filterText, item)) shown.add(item);
        }
        list = shown;
        notifyDataSetChanged();
    }
}
