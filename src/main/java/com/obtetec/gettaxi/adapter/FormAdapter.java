/*
 * Shows one button per Form, with the form's name, its drawable above the text, and a colour that
 * picks out the CallTaxi entry.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.Form;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class FormAdapter extends ArrayListRecyclerAdapter<Form, FormAdapter.VH> {

    public FormAdapter(Context context, ArrayList<Form> dataList){
        super(context, dataList);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through parent's context, not the stored one.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_form, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Form form = getItem(position);

        holder.btnForm.setText(form.getName());
        // Only the top slot gets a drawable. Intrinsic bounds size it by the drawable's own width
        // and height.
        holder.btnForm.setCompoundDrawablesWithIntrinsicBounds(null, form.getDrawable(), null, null);
        // Only a form whose url is exactly "CallTaxi" gets the accent colour: green when
        // appTypeNew is "173", btn_invite_red otherwise. All other forms are gray. getUrl() must
        // be non-null.
        holder.btnForm.setTextColor(form.getUrl().equals("CallTaxi")?
                ("173".equals(context.getString(R.string.appTypeNew)) ? context.getResources().getColor(R.color.green):
                        context.getResources().getColor(R.color.btn_invite_red)): context.getResources().getColor(R.color.gray));
    }

    public class VH extends RecyclerView.ViewHolder {
        public MtaxiButton btnForm;

        public VH(View view) {
            super(view);
            btnForm = view.findViewById(R.id.btn_form);
        }
    }
}
