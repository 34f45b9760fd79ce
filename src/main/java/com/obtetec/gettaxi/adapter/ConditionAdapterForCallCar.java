/*
 * Shows conditions wrapped in Triple items, of which only the first element is read, as rows with
 * an icon and a name. Exactly one position, selected, is highlighted with a tinted background and
 * full opacity, while all other rows are dimmed.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.Triple;

public class ConditionAdapterForCallCar extends ArrayListRecyclerAdapter<Triple<Condition, Integer, Integer>, ConditionAdapterForCallCar.VH>
{
    /**
     * Position of the highlighted row; it is compared to each bound position after unboxing.
     */
    public Integer selected;

    public ConditionAdapterForCallCar(Context context)
    {
        super(context);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_condition_for_callcar, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position)
    {
        Condition condition = getItem(position).getFirst();
        holder.textName.setText(condition.getName());
        Glide.with(context).load(condition.getIconUrl()).into(holder.imgCondition);
        // The selected row gets the fixed tint colour and full opacity; every other row gets a
        // transparent background and 30% opacity.
        holder.root.setBackgroundColor(position == selected ? Color.parseColor("#8dc1ffb3") : ContextCompat.getColor(context, R.color.transparent));
        holder.root.setAlpha(position == selected ? 1.0F : 0.3F);
    }

    public void setSelected(Integer selected)
    {
        // Changing the selection rebinds all rows, so the previously highlighted row is dimmed
        // again.
        this.selected = selected;
        notifyDataSetChanged();
    }

    public class VH extends RecyclerView.ViewHolder
    {
        public View root;
        public ImageView imgCondition;
        public TextView textName;

        public VH(@NonNull View itemView)
        {
            super(itemView);
            root = itemView;
            imgCondition = itemView.findViewById(R.id.img_condition);
            textName = itemView.findViewById(R.id.text_condition);
        }
    }
}
