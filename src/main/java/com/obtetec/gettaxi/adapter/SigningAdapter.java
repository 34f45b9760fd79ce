/*
 * Lists PaySigningBean signing bills in item_signing rows and marks the one whose signing number
 * equals usedSigning. Each bind builds the display name from the company name plus an optional
 * department in parentheses. It also fills the signing number into a localized template and
 * toggles the check image.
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

public class SigningAdapter extends ArrayListRecyclerAdapter<PaySigningBean, SigningAdapter.ViewHolder> {

    /**
     * Signing number of the bill currently in use. It is compared with equals against each bean's
     * getSigningNo(), so a null value here matches no row.
     */
    public String usedSigning;

    public SigningAdapter(Context context, ArrayList<PaySigningBean> paySigningList, String usedSigning) {
        super(context, paySigningList);
        this.usedSigning = usedSigning;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_signing, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaySigningBean signingBean = getItem(position);

        // 顯示簽單名稱(部門)
        StringBuilder sb = new StringBuilder();
        sb.append(signingBean.getCompanyName());
        // For company "ABC" and department "Sales" the label is "ABC(Sales)". An empty department
        // gives just "ABC".
        if (signingBean.getDepartment().length() > 0) {
            sb.append(String.format("(%s)", signingBean.getDepartment()));
        }
        holder.textSigning.setText(sb.toString());

        // The esigning_bill_select_signing_no string carries an "@no" placeholder, which is
        // replaced with the bean's signing number.
        holder.textSigningNo.setText(context.getString(R.string.esigning_bill_select_signing_no).replace("@no", signingBean.getSigningNo()));

        // 是否為已使用的簽單
        if (signingBean.getSigningNo().equals(usedSigning)) {
            holder.imgSelected.setVisibility(View.VISIBLE);

        } else {
            // INVISIBLE rather than GONE keeps the image's space, so unselected rows line up with
            // the selected one. Setting it in both branches clears the mark on recycled holders.
            holder.imgSelected.setVisibility(View.INVISIBLE);
        }
    }

    // ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textSigning, textSigningNo;
        public ImageView imgSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textSigning = itemView.findViewById(R.id.text_signing);
            textSigningNo = itemView.findViewById(R.id.text_no);
            imgSelected = itemView.findViewById(R.id.img_selected);
        }
    }
}
