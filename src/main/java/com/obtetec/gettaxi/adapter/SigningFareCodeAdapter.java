/*
 * Shows fare codes for a signing company and refreshes them from the server as the user types.
 * autocomplete cancels any running SigningFareCodeGet and starts a new one for the given company
 * id and name. Its result arrives in signingFareCodeGetHandler, which replaces the adapter's list
 * through setList. Rows show only the fare code name; the code text is bound but hidden.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.SigningFareCodeGet;
import com.obtetec.gettaxi.bean.SigningFareCode;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class SigningFareCodeAdapter extends ArrayListRecyclerAdapter<SigningFareCode, SigningFareCodeAdapter.ViewHolder> {

    /**
     * The request most recently started. It is kept so the next autocomplete call can cancel it
     * while it is still running.
     */
    public SigningFareCodeGet signingFareCodeGet;

    public SigningFareCodeAdapter(Context context) {
        super(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_sigining_fare_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SigningFareCode signingFareCode = getItem(position);

        holder.textFareCode.setText(signingFareCode.getName());
        holder.textMemo.setText(signingFareCode.getCode());

        // The memo view receives the code but is always GONE, so only the name is visible.
        holder.textMemo.setVisibility(View.GONE);
    }

    // 自動完成文字
    public void autocomplete(String corpID, String f_name) {
        // 取消取得運價代碼
        if (signingFareCodeGet != null && signingFareCodeGet.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(true) marks the earlier task cancelled and requests interruption of its
            // thread before a new query starts.
            signingFareCodeGet.cancel(true);
        }

        signingFareCodeGet = new SigningFareCodeGet(signingFareCodeGetHandler);
        signingFareCodeGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, signingFareCodeGet.new Request(corpID, f_name));
    }

    // 取得運價代碼
    public OnTaskCompleted<ArrayList<SigningFareCode>> signingFareCodeGetHandler = (OnTaskCompleted<ArrayList<SigningFareCode>>) responseData -> {
        // A null or empty response leaves the current list untouched, so the previous suggestions
        // stay on screen rather than an empty list.
        if (responseData != null && responseData.size() > 0) {
            setList(responseData);
        }
    };

    // ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textFareCode, textMemo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textFareCode = itemView.findViewById(R.id.text_fare_code);
            textMemo = itemView.findViewById(R.id.text_signing_memo);
        }
    }
}
