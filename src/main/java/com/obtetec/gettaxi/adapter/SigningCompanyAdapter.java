/*
 * Lists signing companies from PaySigningBean entries in item_signing_company rows, showing the
 * company name and company id. It marks the row whose company id equals usedSigning, so selection
 * here is keyed on the company id rather than the signing number.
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

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class SigningCompanyAdapter extends ArrayListRecyclerAdapter<PaySigningBean, SigningCompanyAdapter.ViewHolder> {

    /**
     * Company id of the selection to mark. A null value matches no row, because equals is called
     * on the bean's id.
     */
    public String usedSigning;

    public SigningCompanyAdapter(Context context, ArrayList<PaySigningBean> paySigningList, String usedSigning) {
        super(context, paySigningList);
        this.usedSigning = usedSigning;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_signing_company, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaySigningBean signingBean = getItem(position);

        holder.textSigning.setText(signingBean.getCompanyName());
        // textSigningNo is bound to the text_id view and receives the company id, despite its
        // name.
        holder.textSigningNo.setText(signingBean.getCompanyId());

        // 是否為已使用的簽單
        if (signingBean.getCompanyId().equals(usedSigning)) {
            holder.imgSelected.setVisibility(View.VISIBLE);

        } else {
            // Both branches set visibility, so a recycled holder never keeps the mark from an
            // earlier company. INVISIBLE keeps the row layout stable.
            holder.imgSelected.setVisibility(View.INVISIBLE);
        }
    }

    // ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textSigning, textSigningNo;
        public ImageView imgSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textSigning = itemView.findViewById(R.id.text_name);
            textSigningNo = itemView.findViewById(R.id.text_id);
            imgSelected = itemView.findViewById(R.id.img_selected);
        }
    }
}
