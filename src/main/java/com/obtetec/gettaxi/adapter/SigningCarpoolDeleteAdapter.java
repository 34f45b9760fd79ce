/*
 * Lists carpool group members as phone strings, showing only the last four digits, each row with a
 * delete button. Clicks on the button are forwarded to deleteListener, which the caller sets
 * through setDeleteListener. Until it is set, clicks do nothing.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;

public class SigningCarpoolDeleteAdapter extends ArrayListRecyclerAdapter<String, SigningCarpoolDeleteAdapter.VH> {
    public ClickableRecyclerView.OnItemClickListener deleteListener;

    public SigningCarpoolDeleteAdapter(Context context, ArrayList<String> list) {
        super(context, list);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_signing_carpool_delete, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        String carpoolGroupMember = getItem(position);

        // 顯示會員手機號後四碼
        int start = carpoolGroupMember.length() > 4 ? carpoolGroupMember.length() - 4 : 0;
        // Strings longer than four characters keep their last four, so "0912345678" gives "5678".
        // Strings of four or fewer characters are shown whole, so "123" stays "123" and "" shows
        // nothing.
        holder.textPhone.setText(carpoolGroupMember.substring(start));

        // 刪除事件
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is read at click time, so setting it after binding still takes
                // effect. It receives the clicked view, the position captured when this row was
                // bound, and the holder's view type.
                if (deleteListener != null) {
                    deleteListener.onClick(v, position, holder.getItemViewType());
                }
            }
        });
    }

    /**
     * 設定刪除按鈕動作
     */
    public void setDeleteListener(ClickableRecyclerView.OnItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    // ViewHolder
    public class VH extends RecyclerView.ViewHolder {
        public TextView textPhone;
        public MtaxiButton btnDelete;

        public VH(@NonNull View itemView) {
            super(itemView);

            textPhone = itemView.findViewById(R.id.text_phone);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
