/*
 * Lists point or ticket records, one row per PointRecord, with date, type, an amount, title and an
 * optional memo. On the usable-points tab with the ticket type, rows show the balance instead of
 * the quota. They also get a checkbox, ticked only where the ticket id equals selectedTicketId.
 * setselectedTicketId changes that choice and redraws every row.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class DiscountRecordAdapter extends ArrayListRecyclerAdapter<PointRecord, DiscountRecordAdapter.ViewHolder> {
    /**
     * Compared with DISCOUNT_TYPE_TICKET on every bind, so it must not be null.
     */
    public String type;
    /**
     * Together with type, this selects the ticket layout when it equals
     * DISCOUNT_RECORD_TAB_USABLE_POINT.
     */
    public int tab;
    public String selectedTicketId;

    public DiscountRecordAdapter(Context context, ArrayList<PointRecord> dataList, int tab, String type, String selectedTicketId) {
        super(context, dataList);
        this.tab = tab;
        this.selectedTicketId = selectedTicketId;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_discount_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PointRecord pointRecord = getItem(position);
        holder.textDate.setText(pointRecord.getDate());
        holder.textType.setText(pointRecord.getType());
        // The balance is shown only when both the usable-point tab and the ticket type match; any
        // other combination shows the quota. String.valueOf turns the chosen value into text.
        holder.textQuota.setText(String.valueOf(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT && type.equals(DiscountMainRecordActivity.DISCOUNT_TYPE_TICKET) ? pointRecord.getBalance():pointRecord.getQuota()));
        holder.textTitle.setText(pointRecord.getTitle());
        // A memo that is null, empty or the literal text "null" counts as missing, and the memo
        // view is hidden with GONE.
        if (pointRecord.getMemo() != null && pointRecord.getMemo().length() > 0 && !pointRecord.getMemo().equals("null")) {
            holder.textMemo.setVisibility(View.VISIBLE);
            holder.textMemo.setText(pointRecord.getMemo());
        } else {
            holder.textMemo.setVisibility(View.GONE);
        }

        holder.imgSelect.setVisibility(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT && type.equals(DiscountMainRecordActivity.DISCOUNT_TYPE_TICKET) ? View.VISIBLE:View.GONE);
        // getTicketId() is called on every row, even where the checkbox is hidden, so each record
        // needs a non-null ticket id.
        holder.imgSelect.setImageDrawable(pointRecord.getTicketId().equals(selectedTicketId) ? context.getResources().getDrawable(R.drawable.ic_checkbox_select):context.getResources().getDrawable(R.drawable.ic_checkbox_unselect));
    }

    /**
     * Replaces the single selected ticket and rebinds all rows, so the old tick clears and the new
     * one appears in one pass.
     */
    public void setselectedTicketId(String ticketId) {
        selectedTicketId = ticketId;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textDate;
        public TextView textType;
        public TextView textQuota;
        public TextView textTitle;
        public TextView textMemo;
        public TextView textRemark;
        public ImageView imgSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textDate   = itemView.findViewById(R.id.text_date);
            this.textType   = itemView.findViewById(R.id.text_type);
            this.textQuota  = itemView.findViewById(R.id.text_quota);
            this.textTitle  = itemView.findViewById(R.id.text_title);
            this.textMemo   = itemView.findViewById(R.id.text_memo);
            this.textRemark = itemView.findViewById(R.id.text_habits);
            this.imgSelect  = itemView.findViewById(R.id.img_selected);
        }
    }
}
