/*
 * Binds each RatingRecord from the adapter's list into an item_rating_record row. The title goes
 * into the date field and the content into the message field, and the type and recall codes are
 * turned into localized strings. onCreateViewHolder inflates the row, and VH looks up its four
 * TextViews once. After that, onBindViewHolder only sets text and visibility on recycled holders.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.RatingRecord;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class RatingRecordAdapter extends ArrayListRecyclerAdapter<RatingRecord, RatingRecordAdapter.VH> {

    public String recall;

    // 建構子
    public RatingRecordAdapter(Context context, ArrayList<RatingRecord> list, String recall) {
        super(context, list);
        this.recall = recall;
    }

    @Override
    public RatingRecordAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_record, parent, false);
        return new RatingRecordAdapter.VH(view);
    }

    @Override
    public void onBindViewHolder(RatingRecordAdapter.VH holder, int position) {
        RatingRecord ratingRecord = getItem(position);

        holder.textDate.setText(ratingRecord.getTitle());

        // An empty content string hides the message view entirely rather than showing a blank
        // line. getContent() must not be null, or length() throws.
        if (ratingRecord.getContent().length() == 0) {
            holder.textMsg.setVisibility(View.GONE);
        } else {
            holder.textMsg.setText(ratingRecord.getContent());
            holder.textMsg.setVisibility(View.VISIBLE);
        }

        // Only the exact type code "65" selects the lost-item label. Every other value, including
        // an empty string, falls back to the trip-rating label.
        String typeText;
        // 客服類型
        if (ratingRecord.getType().equals("65")) {
            // 遺失物回報
            typeText = context.getString(R.string.menu_help_lost);
        } else {
            // 行程評分
            typeText = context.getString(R.string.travel_help_rating);
        }
        holder.textType.setText(typeText);

        String recall;
        // Recall codes "0", "1" and "2" map to the none, phone and email response-method strings.
        // Any other code, such as "3" or "", leaves the recall field blank. The switch on a String
        // throws if getRecall() returns null.
        switch (ratingRecord.getRecall()) {
            case "0":
                // 否
                recall = context.getString(R.string.rating_response_method_none);
                break;

            case "1":
                // 電話
                recall = context.getString(R.string.rating_response_method_phone);
                break;

            case "2":
                // 電子郵件
                recall = context.getString(R.string.rating_response_method_email);
                break;

            default:
                recall = "";
                break;
        }

        holder.textRecall.setText(recall);
    }

    // ViewHolder
    public class VH extends RecyclerView.ViewHolder {
        public TextView textDate, textMsg, textRecall, textType;


        public VH(View itemView) {
            super(itemView);

            textDate = itemView.findViewById(R.id.text_date);
            textMsg = itemView.findViewById(R.id.text_msg);
            textRecall = itemView.findViewById(R.id.text_recall);
            textType = itemView.findViewById(R.id.text_type);
        }
    }
}
