/*
 * Binds point records to rows of item_mpoint_record in a RecyclerView. Each record's date, type,
 * quota and title go into the holder's text views, and the memo is shown only when it holds real
 * text.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class PointRecordAdapter extends ArrayListRecyclerAdapter<PointRecord, PointRecordAdapter.ViewHolder> {



    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PointRecord item = getItem(position);
        holder.textDate.setText(item.getDate());
        holder.textType.setText(item.getType());
        // Concatenating with an empty string turns the quota into text, so the CharSequence
        // overload of setText is used rather than the resource-id one.
        holder.textQuota.setText("" + item.getQuota());
        holder.textTitle.setText(item.getTitle());
        // A memo that is null, empty or the literal text null hides the memo view with GONE. The
        // else branch is needed because holders are reused and may still show an earlier memo.
        if(item.getMemo() != null && item.getMemo().length() > 0 && !item.getMemo().equals("null")){
            holder.textMemo.setVisibility(View.VISIBLE);
            holder.textMemo.setText(item.getMemo());
        }else {
            holder.textMemo.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mpoint_record, parent, false);
        return new ViewHolder(view);
    }

    public PointRecordAdapter(Context context, ArrayList<PointRecord> list){
        super(context, list);
    }

    /**
     * Looks up the row's views once per holder, so binding only sets text and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textDate;
        public TextView textType;
        public TextView textQuota;
        public TextView textTitle;
        public TextView textMemo;
        public TextView textRemark;
        public ViewHolder(@NonNull View view) {
            super(view);
            textDate = view.findViewById (R.id.text_date);
            textType = view.findViewById (R.id.text_type);
            textQuota = view.findViewById (R.id.text_quota);
            textTitle = view.findViewById (R.id.text_title);
            textMemo = view.findViewById (R.id.text_memo);
            textRemark = view.findViewById (R.id.text_habits);
        }
    }
}
