/*
 * Backs a text field's suggestion list with project codes fetched from a server for one company.
 * Once at least two characters are entered, the Filter sends the typed text and stores the
 * returned list in predictions. The ArrayAdapter overrides read count, items and positions from
 * that list instead of the parent's own storage. The show flag lets a caller skip exactly one
 * filtering pass.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 簽單專案代碼自動完成
 */
public class SigningProjectIdAutocompleteAdapter extends ArrayAdapter<String> {
    public String companyId;
    public ArrayList<String> predictions = new ArrayList<>();

    /**
     * When false, the next performFiltering call skips the request and returns empty results. That
     * call then resets the flag to true.
     */
    public boolean show = true;

    public SigningProjectIdAutocompleteAdapter(@NonNull Context context, int resource, String companyId) {
        super(context, resource);
        this.companyId = companyId;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPosition(@Nullable String item) {
        return predictions.indexOf(item);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // 取得預測字串
    public final ArrayList<String> getPredictions(CharSequence constraint) {
        // Runs the HTTP request synchronously, so it must be called off the main thread.
        // performFiltering is invoked on the Filter's worker thread.
        HttpConnection httpConnection = new HttpConnection();

        try {
            HashMap<String, String> parameter = new HashMap<>(2);
            parameter.put("comid", companyId);
            parameter.put("prj_code", constraint.toString().trim());
            parameter.put("app_type", getContext().getString(R.string.appTypeNew));

            String url = "https://appres.example/ppe/prjcomplete.ashx";
            httpConnection.setUrl(url);
            httpConnection.send(parameter);

            // 解析預測資料
            JSONObject jsonObject = new JSONObject(httpConnection.getResponseData());
            // Expects a JSON object with a "prj_list" array of strings. Any network, parse or
            // missing-key failure is logged and yields an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("prj_list");

            ArrayList<String> addressList = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                addressList.add(jsonArray.getString(i));
            }

            return addressList;
        } catch (Exception e) {
            CrashUtil.logException(e);
            return new ArrayList<>();
        }
    }

    public Filter filter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // 輸入文字後產生預測清單
            if (constraint != null && constraint.length() >= 2) {
                // Input shorter than two characters, null input, or a suppressed pass all leave
                // count at 0. publishResults turns that into notifyDataSetInvalidated.
                if (show) {
                    ArrayList<String> list = getPredictions(constraint);
                    filterResults.values = list;
                    filterResults.count = list.size();
                }
            }
            show = true;

            return filterResults;
        }


        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Non-empty results refresh the dropdown with notifyDataSetChanged. Otherwise
            // notifyDataSetInvalidated tells the view the data is no longer valid.
            if (results != null && results.values != null) {
                //noinspection unchecked
                predictions = (ArrayList<String>) results.values;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
}
