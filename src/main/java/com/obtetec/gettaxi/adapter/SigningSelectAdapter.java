/*
 * Shows the signing accounts a rider can choose from in a RecyclerView, each with its company,
 * signing id, optional task and optional fixed-price route. The adapter keeps one selected id;
 * each bound row compares it with its own id to show a red or gray check mark, and
 * setSelectedIndex changes it and rebinds all rows. formatterPrice groups the fixed price with
 * commas before it goes into the route text.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class SigningSelectAdapter extends ArrayListRecyclerAdapter<QRSigningItem, SigningSelectAdapter.VH> {

    /**
     * Compared with each item's PpId when binding; while it is null every row's check button is
     * hidden.
     */
    public String selectedPpeId;

    public SigningSelectAdapter(Context context, ArrayList<QRSigningItem> list, String selectedPpeId) {
        super(context, list);
        this.selectedPpeId = selectedPpeId;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_signing_select, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        QRSigningItem item = getItem(position);

        holder.textCompany.setText(item.getPpeName());
        holder.textSigning.setText(item.getPpId());

        // Both the task text and its companion view are shown or hidden together, so a row without
        // a task leaves no gap.
        if (item.getTaskName().length()>0){
            holder.textTask.setText(String.valueOf(item.getTaskName()));
            holder.viewTask.setVisibility(View.VISIBLE);
            holder.textTask.setVisibility(View.VISIBLE);
        }else{
            holder.textTask.setText("");
            holder.viewTask.setVisibility(View.GONE);
            holder.textTask.setVisibility(View.GONE);
        }

        // The fixed-price text appears only when both route addresses are non-empty. The string
        // resource's @start, @end and @price placeholders are replaced with the pick-up address,
        // the drop-off address and the comma-grouped price.
        if (item.getNegoOnAddr().length()>0 && item.getNegoOFAddr().length()>0) {
            holder.textNego.setVisibility(View.VISIBLE);
            holder.textNego.setText(context.getString(R.string.esigning_bill_pricing_method_fixed_text)
                                           .replace("@start", item.getNegoOnAddr())
                                           .replace("@end", item.getNegoOFAddr())
                                           .replace("@price", formatterPrice(item.getNegoPrice())));
        }else {
            holder.textNego.setText("");
            holder.textNego.setVisibility(View.GONE);
        }

        // A matching id gets the red check and any other id the gray one, so exactly the rows
        // equal to the stored id look selected.
        if (selectedPpeId != null){
            holder.btnSelected.setVisibility(View.VISIBLE);
            holder.btnSelected.setBackground(
                    selectedPpeId.equals(item.getPpId()) ?
                            context.getResources().getDrawable(R.drawable.ic_check_small_red) :
                            context.getResources().getDrawable(R.drawable.ic_check_small_gray));
        }else
            holder.btnSelected.setVisibility(View.GONE);
    }

    /**
     * Stores the new id and calls notifyDataSetChanged, so every visible row binds again and
     * redraws its check mark against it.
     */
    public void setSelectedIndex(String selectedPpeId){
        this.selectedPpeId = selectedPpeId;
        notifyDataSetChanged();
    }

    /**
     * 金額千分位加入逗號","
     * @param price 123456
     * @return    123,456
     */
    private String formatterPrice(String price){
        // Commas go in from right to left every three digits, so earlier insert positions stay
        // valid. For "1234567" (length 7), i=4 gives "1234,567", then i=1 gives "1,234,567"; the
        // loop stops once i reaches 0.
        StringBuilder num = new StringBuilder(price.replaceAll("\\s+",""));
        for (int i = num.length() - 3; i > 0; i -= 3)
            num.insert(i, ",");
        return num.toString();
    }

    public class VH extends RecyclerView.ViewHolder {
        public TextView textCompany, textSigning, textTask, textNego;
        public MtaxiButton btnSelected;
        public View viewTask;

        public VH(View v) {
            super(v);
            textCompany = v.findViewById(R.id.text_company);
            textSigning = v.findViewById(R.id.text_signing);
            textTask = v.findViewById(R.id.text_task);
            btnSelected = v.findViewById(R.id.btn_selected);
            viewTask = v.findViewById(R.id.view);
            textNego = v.findViewById(R.id.text_nego);
        }
    }
}
