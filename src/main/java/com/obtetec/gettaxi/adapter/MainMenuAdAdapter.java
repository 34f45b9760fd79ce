/*
 * Binds advertisement cards. Each row loads the ad image from its URL through Glide and shows the
 * ad's title and body. The image request carries the app's User-Agent header because the URL is
 * wrapped in a GlideUrl built with LazyHeaders.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.util.ArrayListRecyclerAdapter;

public class MainMenuAdAdapter extends ArrayListRecyclerAdapter<AdvertisementDatas, MainMenuAdAdapter.ViewHolder> {
    public TaxiApp app;

    public MainMenuAdAdapter(TaxiApp app, Context context) {
        super(context);
        this.app = app;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_menu_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AdvertisementDatas item = getItem(position);
        // An exception while building the request or starting the load is swallowed, so the title
        // and body below are still set and only the image stays unloaded.
        try {
            GlideUrl url = new GlideUrl(item.getUrl(), new LazyHeaders.Builder()
                    .addHeader("User-Agent", TaxiApp.getUserAgent())
                    .build());
            Glide.with(context).load(url)
                    .dontAnimate()
                    .into(holder.img);
        } catch (Exception e) {
            e.getCause();
            Glide.with(context).clear(holder.img);
            holder.img.setImageDrawable(null);
        }

        holder.textTitle.setText(item.getTitle());
        holder.textDesc.setText(item.getBody());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView textTitle;
        public TextView textDesc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_ad);
            textTitle = itemView.findViewById(R.id.text_title);
            textDesc = itemView.findViewById(R.id.text_desc);
        }
    }


}
