/*
 * Shows one booking picture full screen: a sign-bill photo or the terminal map, whose address
 * comes in the "imgUrl" argument and is loaded with Glide. Back closes it.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

public class BookingPhoto extends BaseFragment {

    public MtaxiButton btnBack;
    public ImageView imgPhoto;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragmemt_booking_photo, container, false);
        btnBack = root.findViewById(R.id.btn_back);
        imgPhoto = root.findViewById(R.id.img_photo);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String imgUrl = getArguments() != null ? getArguments().getString("imgUrl") : null;
        if (imgUrl != null && imgUrl.length() > 0) {
            Glide.with(this).load(imgUrl).into(imgPhoto);
        }
        return super.onCreateView(root);
    }
}
