/*
 * Base of the RecyclerView adapters that show an ArrayList: it keeps the context and the list,
 * answers the item count and hands rows their item; setList swaps the list and redraws, add,
 * addAll and clear change it and redraw.
 */
package com.obtetec.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ArrayListRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public ArrayList<T> list;

    public ArrayListRecyclerAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public ArrayListRecyclerAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<>();
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    public void addAll(ArrayList<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
