/*
 * Shows one row per picture and loads each picture's image path into the row's ImageView with
 * Glide. BookingPhotoListAdapter creates one of these for each sign-bill group, to fill that
 * group's nested list.
 */
package com.obtetec.gettaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class BookingPhotoAdapter extends ArrayListRecyclerAdapter<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailPicture, BookingPhotoAdapter.VH> {
    public BookingPhotoAdapter(Context context, ArrayList<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailPicture> list) {
        super(context, list);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_photo, parent, false);
        return new VH(itemView);
    }

    @RequiresApi
    @Override
    public void onBindViewHolder(VH holder, int position) {
        final BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailPicture bookingOrderDetailPicture = getItem(position);

        // The context is cast to Activity, so it must be one. Nothing is loaded once that Activity
        // is destroyed, because Glide.with ties the load to its lifecycle.
        if (!((Activity) context).isDestroyed()) {
            // A null picture or an empty path clears the ImageView.
            if (bookingOrderDetailPicture != null && bookingOrderDetailPicture.getImgPath().length() > 0) {
                Glide.with(context)
                        .load(bookingOrderDetailPicture.getImgPath())
                        .into(holder.btnPickUpPhoto);
            } else {
                Glide.with(context)
                        .load((String) null)
                        .into(holder.btnPickUpPhoto);
            }
        }

    }

    public class VH extends RecyclerView.ViewHolder {
        /**
         * Target for the Glide load, found by the img_pick_up id.
         */
        public ImageView btnPickUpPhoto;

        public VH(View itemView) {
            super(itemView);
            btnPickUpPhoto = (ImageView) itemView.findViewById(R.id.img_pick_up);
        }
    }
}
