/*
 * Binds BookingTour.DescContent entries to rows from item_booking_tour_desc_content. Each row
 * shows a title and a body, and the text, size and color of both come from the entry.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingTourDescContentAdapter extends ArrayListRecyclerAdapter<BookingTour.DescContent, BookingTourDescContentAdapter.VH> {
    public BookingTourDescContentAdapter(Context context, ArrayList<BookingTour.DescContent> arrayList) {
        super(context, arrayList);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_tour_desc_content, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        BookingTour.DescContent descContent = getItem(position);
        holder.textTitleDescContent.setText(descContent.getTitle());
        // setTextSize(float) interprets the entry's size as sp.
        holder.textTitleDescContent.setTextSize(descContent.getTitleSize());
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so
        // every entry needs valid title and content colors.
        holder.textTitleDescContent.setTextColor(Color.parseColor(descContent.getTitleColor()));
        holder.textDescContent.setText(descContent.getContent());
        holder.textDescContent.setTextSize(descContent.getContentSize());
        holder.textDescContent.setTextColor(Color.parseColor(descContent.getContentColor()));

    }

    /**
     * Holds the title and body views, found once per inflated row.
     */
    public class VH extends RecyclerView.ViewHolder {
        //標題
        public TextView textTitleDescContent;
        //描述
        public TextView textDescContent;

        public VH(@NonNull View itemView) {
            super(itemView);

            textTitleDescContent = itemView.findViewById(R.id.text_title_desc_content);
            textDescContent = itemView.findViewById(R.id.text_desc_content);
        }
    }
}
