/*
 * Offers tip amounts, one circular button per Integer price. The button at selectIndex is drawn
 * highlighted, with colours that follow the app type.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class GiveTipsAdapter extends ArrayListRecyclerAdapter<Integer, GiveTipsAdapter.ViewHolder> {
    /**
     * Position of the highlighted tip. Its starting value, -1, matches no position, so nothing is
     * highlighted until it is set. It is a plain field, so rows only change once they are bound
     * again.
     */
    public int selectIndex = -1;
    public Boolean isLock;

    public GiveTipsAdapter(Context context, ArrayList<Integer> dataList, Boolean isLock) {
        super(context, dataList);
        this.isLock = isLock;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tips, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int price = getItem(position);
        // The @price placeholder is replaced with the amount, so 50 turns into 50 inside the
        // localized text.
        holder.btnTips.setText(context.getString(R.string.rating_give_tips_cost).replace("@price", String.valueOf(price)));
        holder.btnTips.setTextColor(ContextCompat.getColor(context, R.color.black));
        holder.btnTips.setBackgroundResource(R.drawable.background_circle_white_stroke);

        if (selectIndex == position) {
            holder.btnTips.setTextColor(ContextCompat.getColor(context, R.color.White));
            // A selected button gets white text on teal when appTypeNew is "173", and on red
            // otherwise.
            holder.btnTips.setBackgroundResource(context.getString(R.string.appTypeNew).equals("173")?R.drawable.background_circle_teal_stroke:R.drawable.background_circle_red_stroke);
        } else {
            // Non-selected rows reset to black on white, so a recycled button drops any highlight
            // from its previous position.
            holder.btnTips.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.btnTips.setBackgroundResource(R.drawable.background_circle_white_stroke);
        }


    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public MtaxiButton btnTips;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.btnTips = itemView.findViewById(R.id.btn_tips);
        }
    }
}
