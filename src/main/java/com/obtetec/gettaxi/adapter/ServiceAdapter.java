/*
 * Renders Service options as item_service rows. The name goes on an MtaxiButton, and Glide loads
 * an icon from the service URL when one is present. Styling depends only on position, so row 0
 * always gets the underline and highlight colour, whichever service it holds.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Service;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

// 服務選項清單Adapter
public class ServiceAdapter extends ArrayListRecyclerAdapter<Service, ServiceAdapter.VH> {

    // 建構子
    public ServiceAdapter(Context context, ArrayList<Service> list) {
        super(context, list);
    }

    @Override
    public ServiceAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceAdapter.VH(view);
    }

    @Override
    public void onBindViewHolder(ServiceAdapter.VH holder, int position) {
        Service service = getItem(position);
        // 服務名稱
        holder.btnService.setText(service.getName());

        // 服務圖示
        if (service.getUrl() != null && service.getUrl().length() > 0) {
            // A non-empty URL shows the icon and lets Glide load it asynchronously into the
            // ImageView. A null or empty URL hides it with GONE so the button text takes the
            // space. Both branches set visibility because holders are recycled.
            holder.imgService.setVisibility(View.VISIBLE);
            Glide.with(context).load(service.getUrl()).into(holder.imgService);
        } else {
            holder.imgService.setVisibility(View.GONE);
        }

        // 底線
        holder.view.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);


        // 服務選項文字顏色樣式
        int color = (position == 0) ? context.getResources().getColor(R.color.tab_underline) : context.getColor(R.color.text_comment);
        // Position 0 gets the tab_underline colour and every other position gets text_comment.
        // This matches the underline view, which is visible only on row 0 and INVISIBLE, still
        // taking space, elsewhere.
        holder.btnService.setTextColor(color);
    }


    // ViewHolder
    public class VH extends RecyclerView.ViewHolder {
        public ImageView imgService;
        public View view;
        public MtaxiButton btnService;

        public VH(View itemView) {
            super(itemView);

            imgService = itemView.findViewById(R.id.img_service);
            btnService = itemView.findViewById(R.id.btn_service);
            view = itemView.findViewById(R.id.view);
        }
    }
}
