/*
 * Lists saved favourite places, one row per FavoriteBean, with name, address and an edit button.
 * Tapping edit starts FavoriteDetail for a result with the favourite in its extras. The result
 * returns to the activity given to the constructor, under request code 5.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FavoriteAdapter extends ArrayListRecyclerAdapter<FavoriteBean, FavoriteAdapter.ViewHolder> {
    public BaseActivity activity;

    /**
     * The list field is replaced with a new empty ArrayList, so the adapter starts with no rows.
     */
    public FavoriteAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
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
        final FavoriteBean favorite = getItem(position);
        holder.textName.setText(favorite.getName());
        if (favorite.getAddress() != null) {
            // The locale display text is used when it is non-empty; an empty one falls back to
            // getDisplay().
            holder.textAddress.setText(favorite.getAddress().getLocaleDisplay().length() > 0 ? favorite.getAddress().getLocaleDisplay() : favorite.getAddress().getDisplay());
        } else {
            holder.textAddress.setText("");
        }

        // The listener is replaced on each bind, so it captures the favourite that this recycled
        // row now shows.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FavoriteDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("favorite", favorite);
                intent.putExtras(bundle);
                // Request code 5 is what the activity sees in its result handling for this edit.
                activity.startActivityForResult(intent, 5);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textAddress;
        public MtaxiButton btnEdit;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textName    = itemView.findViewById(R.id.text_name);
            this.textAddress = itemView.findViewById(R.id.text_address);
            this.btnEdit     = itemView.findViewById(R.id.btn_edit);
        }
    }
}
