/*
 * Shows the sign-bill groups of a booking, each as a status title above a nested list of its
 * pictures. Every bind builds a new BookingPhotoAdapter for the group's pictures and sets it on
 * the row's ClickableRecyclerView. A tap on a picture opens a BookingPhoto fragment for that
 * picture. The BaseFragment given to the constructor starts that fragment.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.booking.BookingPhoto;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class BookingPhotoListAdapter extends ArrayListRecyclerAdapter<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill, BookingPhotoListAdapter.VH> {
    public class VH extends RecyclerView.ViewHolder {
        public TextView textPhotoListTitle;
        public ClickableRecyclerView photoRecyclerView;

        public VH(View itemView) {
            super(itemView);

            textPhotoListTitle = (TextView)itemView.findViewById(R.id.text_photo_list_title);
            photoRecyclerView = (ClickableRecyclerView) itemView.findViewById(R.id.photo_recyclerView);
        }
    }

    /**
     * Host that starts the photo fragment when a picture is tapped.
     */
    public BaseFragment fragment;
    public BookingPhotoListAdapter(Context context, BaseFragment fragment, ArrayList<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill> list) {
        super(context, list);
        this.fragment = fragment;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_photo_list, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill bookingOrderDetailSignbill = getItem(position);
        holder.textPhotoListTitle.setText(bookingOrderDetailSignbill.getStatusString());

        // A new inner adapter is built on each bind, so a recycled row shows only the current
        // group's pictures.
        BookingPhotoAdapter bookingPhotoAdapter = new BookingPhotoAdapter(context, bookingOrderDetailSignbill.getBookingOrderDetailPictureList());
        holder.photoRecyclerView.setAdapter(bookingPhotoAdapter);
        // The listener's position is the index within this group's picture list and shadows the
        // outer row position; the group it uses is the one bound here.
        holder.photoRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {

                Fragment bookingPhotoFragment = new BookingPhoto();
                Bundle bundle = new Bundle();
                // The tapped picture's path is passed under the key "imgUrl", and the fragment is
                // started with the tag "bookingOrderPhoto".
                bundle.putString("imgUrl", bookingOrderDetailSignbill.getBookingOrderDetailPictureList().get(position).getImgPath());
                bookingPhotoFragment.setArguments(bundle);
                fragment.startFragment(bookingPhotoFragment, "bookingOrderPhoto");
            }
        });
    }
}
