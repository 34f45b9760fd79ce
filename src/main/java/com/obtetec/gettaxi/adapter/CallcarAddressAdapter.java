/*
 * Shows address rows built from triples of an Address, a memo string and a third string,
 * displaying the address's display text and the memo. A null entry in the list is rendered as a
 * fixed edit-address label instead of an address.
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
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.Triple;

import java.util.ArrayList;

public class CallcarAddressAdapter extends ArrayListRecyclerAdapter<Triple<Address, String, String>, CallcarAddressAdapter.VH> {

    public CallcarAddressAdapter(Context c, ArrayList<Triple<Address, String, String>> list) {
        super(c, list);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_callcar_address, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Triple<Address, String, String> addressTriple = getItem(position);
        // A null item binds the address text and clears the memo view.
        if(addressTriple != null){
            Address address = addressTriple.getFirst();
            String memo = addressTriple.getSecond();
            // getDisplay supplies the address line shown for the row.
            holder.textAddr.setText(address.getDisplay());
            holder.textMemo.setText(memo);
        }
        else{
            holder.textAddr.setText("編輯地址");
            holder.textMemo.setText("");
        }
    }

    /**
     * A static holder that keeps final references to the address and memo views, looked up once
     * per row.
     */
    public static class VH extends RecyclerView.ViewHolder{

        public final TextView textAddr;
        public final TextView textMemo;

        public VH(@NonNull View itemView) {
            super(itemView);
            textAddr = itemView.findViewById(R.id.text_address);
            textMemo = itemView.findViewById(R.id.text_memo);
        }
    }
}
