/*
 * Binds negotiation messages into cards showing the route, a comma-grouped price, the signing
 * number and both comments, each by replacing a placeholder in a string template. A row whose
 * pickup or drop-off address is flagged disabled is dimmed to 40% opacity.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class NegoAdapter extends ArrayListRecyclerAdapter<PpeNegoMsgBean, NegoAdapter.ViewHolder> {

    public NegoAdapter(Context context, ArrayList<PpeNegoMsgBean> listData) {
        super(context, listData);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_nego, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PpeNegoMsgBean item = getItem(position);
        holder.layoutNego.setAlpha(item.isOnAddressDisable() || item.isOffAddressDisable() ? 0.4f : 1.0f);
        // String.replace throws on a null replacement, so every field used in these templates must
        // be non-null.
        holder.textPath.setText(context.getString(R.string.esigning_bill_select_nego_path).replace("@start", item.getOn_addr()).replace("@end", item.getOf_addr()));
        holder.textAmount.setText(context.getString(R.string.esigning_bill_select_nego_price).replace("@price", formatterPrice(item.getPrice())));
        holder.textSigningNo.setText(context.getString(R.string.esigning_bill_select_nego_no).replace("@no", item.getPpe_comid()));
        holder.textComment.setText(context.getString(R.string.esigning_bill_select_nego_comment).replace("@comment", item.getNego_memo()));
        holder.textDrvComment.setText(context.getString(R.string.esigning_bill_select_nego_drv_comment).replace("@comment", item.getDrv_memo()));
    }

    /**
     * Inserts a comma every three digits from the right, working leftward so that earlier insert
     * positions stay valid. For "1234567" (length 7), commas go at 4 and then at 1, giving
     * "1,234,567"; the next position, -2, ends the loop. With three digits or fewer, as in "500",
     * the start is 0 or below and the text stays unchanged.
     */
    public final String formatterPrice(String price) {
        StringBuilder priceFormatter = new StringBuilder(price.replaceAll("\\s+", ""));
        int startPosition = priceFormatter.length() - 3;
        while (startPosition > 0) {
            priceFormatter.insert(startPosition, ",");
            startPosition = startPosition - 3;
        }
        return priceFormatter.toString();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutNego;
        public TextView textPath;
        public TextView textAmount;
        public TextView textSigningNo;
        public TextView textComment;
        public TextView textDrvComment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutNego = itemView.findViewById(R.id.layout_nego);
            textPath = itemView.findViewById(R.id.text_path);
            textAmount = itemView.findViewById(R.id.text_price);
            textSigningNo = itemView.findViewById(R.id.text_no);
            textComment = itemView.findViewById(R.id.text_comment);
            textDrvComment = itemView.findViewById(R.id.text_drv_comment);
        }
    }
}
