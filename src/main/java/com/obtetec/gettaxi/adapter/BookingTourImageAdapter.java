/*
 * Shows a list of image location strings, one ImageView per row inflated from item_image, loading
 * each image with Glide. The application object goes to the base adapter, while the activity is
 * kept for Glide.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingTourImageAdapter extends ArrayListRecyclerAdapter<String, BookingTourImageAdapter.ViewHolder> {

    /**
     * Glide requests are tied to this activity's lifecycle, so loads are paused or cleared along
     * with it.
     */
    public BaseActivity activity;

    public BookingTourImageAdapter(TaxiApp app, BaseActivity activity, ArrayList<String> list){
        super(app, list);
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each list item is the image location string, handed straight to Glide.
        String imgLink = getItem(position);

        Glide.with(activity).load(imgLink).into(holder.imgAd);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgAd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgAd = itemView.findViewById(R.id.img_ad);
        }
    }
}
