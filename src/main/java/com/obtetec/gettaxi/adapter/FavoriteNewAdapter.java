/*
 * Lists favourite places with a heart icon, name, address and edit button, like FavoriteAdapter. A
 * row whose name equals the favorite_new_favorite string is drawn as an add-new entry: no address,
 * no edit button and an accent name colour. Edit starts FavoriteDetail for a result with request
 * code 5 on the constructor's activity. The adapter starts with an empty list.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.favorite.FavoriteDetail;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class FavoriteNewAdapter extends ArrayListRecyclerAdapter<FavoriteBean, FavoriteNewAdapter.ViewHolder> {
    public BaseActivity activity ;

    public FavoriteNewAdapter(BaseActivity activity) {
        super(activity);
        this.activity =  activity;
        this.list = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FavoriteBean favorite =getItem(position);

        holder.imgIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_heart_small_dark_gray));
        // The add-new row is recognised only by comparing its name with the localized string. A
        // saved favourite with that exact name is drawn the same way.
        holder.btnEdit.setVisibility(favorite.getName().equals(context.getString(R.string.favorite_new_favorite))?View.GONE:View.VISIBLE);
        holder.textAddress.setVisibility(favorite.getName().equals(context.getString(R.string.favorite_new_favorite))?View.GONE:View.VISIBLE);
        // The add-new name uses text_btn when appTypeNew is "173" and Light_Red otherwise. Every
        // other name uses text_subtitle.
        holder.textName.setTextColor(favorite.getName().equals(context.getString(R.string.favorite_new_favorite))? (context.getString(R.string.appTypeNew).equals("173")?context.getResources().getColor(R.color.text_btn):context.getResources().getColor(R.color.Light_Red)):context.getResources().getColor(R.color.text_subtitle));

        holder.textName.setText(favorite.getName());
        // A null address sets empty text, so a recycled row never keeps an earlier address.
        // Otherwise the locale display wins when non-empty.
        holder.textAddress.setText(favorite.getAddress()!=null?(favorite.getAddress().getLocaleDisplay().length()>0?favorite.getAddress().getLocaleDisplay():favorite.getAddress().getDisplay()):"");

        // The listener is set on every row, the add-new one included. There the button is GONE, so
        // it cannot be clicked.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FavoriteDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("favorite", favorite);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 5);
            }
        });

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textAddress;
        public MtaxiButton btnEdit;
        public ImageView imgIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textName    = itemView.findViewById(R.id.text_name);
            this.textAddress = itemView.findViewById(R.id.text_address);
            this.btnEdit     = itemView.findViewById(R.id.btn_edit);
            this.imgIcon     = itemView.findViewById(R.id.img_icon);
        }
    }
}
