/*
 * Lists the sign-bill groups of a booking ("Signbill" argument), each with its status and
 * pictures, through BookingPhotoListAdapter; a tapped picture opens BookingPhoto. Back closes it.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BookingPhotoListAdapter;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;

public class BookingPhotoList extends BaseFragment {

    public MtaxiButton btnBack;
    public RecyclerView recyclerPhotoList;
    /**
     * Starts as an empty list, so the adapter always gets a list even when no "Signbill" argument
     * arrives.
     */
    public ArrayList<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill> signbillList = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booking_photo_list, container, false);
        btnBack = root.findViewById(R.id.btn_back);
        recyclerPhotoList = root.findViewById(R.id.recycler_photo_list);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The argument is checked for null before the unchecked cast, which is why the method
        // suppresses the warning. Without a valid argument the empty default stays and the list
        // shows nothing.
        if (getArguments() != null && getArguments().getSerializable("Signbill") != null) {
            signbillList = (ArrayList<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill>) getArguments().getSerializable("Signbill");
        }
        recyclerPhotoList.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets this fragment as its host and the same list reference that was read
        // from the arguments.
        recyclerPhotoList.setAdapter(new BookingPhotoListAdapter(activity, this, signbillList));
        return super.onCreateView(root);
    }
}
