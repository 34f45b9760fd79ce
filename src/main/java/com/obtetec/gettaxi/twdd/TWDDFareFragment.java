/*
 * Shows a fare breakdown taken from a JSON string passed in the fragment arguments. onCreateView
 * inflates the layout, looks up the views, wires both buttons to close the screen and then parses
 * the JSON, in that order because parsing writes into the views it looked up. The trail object
 * fills the total, start and extra fees, the distance and the duration. Each entry of the
 * extra_prices array becomes a row built in code, with the title on the left and the price on the
 * right. Any parse failure is caught and printed, and whatever was already filled in stays.
 */
package com.obtetec.gettaxi.twdd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWDDFareFragment extends BaseFragment {

    public View root;
    public MtaxiButton btnClose;
    public TextView textTotalFee;
    public TextView textDistance;
    public TextView textDuration;
    public TextView textStartFee;
    public TextView textExtraFee;
    public LinearLayout layoutExtraPrices;
    public MtaxiButton btnComplete;

    /**
     * Stores the JSON in the arguments bundle under dataJson, the key init reads back; a null or
     * empty string leaves every fee view as the layout defines it.
     */
    public static TWDDFareFragment newInstance(String dataJson) {
        TWDDFareFragment fragment = new TWDDFareFragment();
        Bundle args = new Bundle();
        args.putString("dataJson", dataJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_twdd_fare, container, false);

        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        btnClose = root.findViewById(R.id.btn_close);
        textTotalFee = root.findViewById(R.id.text_total_fee);
        textDistance = root.findViewById(R.id.text_distance);
        textDuration = root.findViewById(R.id.text_duration);
        textStartFee = root.findViewById(R.id.text_start_fee);
        textExtraFee = root.findViewById(R.id.text_extra_fee);
        layoutExtraPrices = root.findViewById(R.id.layout_extra_prices);
        btnComplete = root.findViewById(R.id.btn_complete);
    }

    private void setListener() {
        View.OnClickListener onClickListener = v -> finish();
        btnClose.setOnClickListener(onClickListener);
        btnComplete.setOnClickListener(onClickListener);
    }

    private void init() {
        if (getArguments() == null) return;
        String result = getArguments().getString("dataJson");

        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject info = new JSONObject(result);

                // 解析基本車資信息
                JSONObject trail = info.optJSONObject("trail");
                if (trail != null) {
                    // A missing fee field falls back to "0", so the view shows $0 rather than a
                    // blank; values are shown exactly as sent, with no number formatting.
                    String totalFee = trail.optString("total_fee", "0");
                    textTotalFee.setText("$" + totalFee);
                    textStartFee.setText("$" + trail.optString("start_fee", "0"));
                    textExtraFee.setText("$" + trail.optString("extra_fee", "0"));
                    double distance = trail.optDouble("distance", 0);
                    // The distance goes into the string resource by replacing its @km placeholder
                    // with the double's text form: 12.5 gives 12.5, and 3 gives 3.0.
                    textDistance.setText(String.format(Locale.getDefault(),
                            getString(R.string.twdd_estimate_distance_km).replace("@km", String.valueOf(distance))));
                    // The duration is divided by 60 and rounded to a whole number: 150 gives 2.5,
                    // which rounds to 3, and 89 gives 1.48, which rounds to 1. The result then
                    // replaces @minute.
                    long duration = Math.round(trail.optLong("duration", 0) / (double) 60);
                    textDuration.setText(getString(R.string.twdd_estimate_duration_minute).replace("@minute", String.valueOf(duration)));
                }

                // 解析 extra_prices，動態生成行
                JSONArray extraPrices = info.optJSONArray("extra_prices");
                layoutExtraPrices.removeAllViews(); // 清空已有內容，避免重複添加

                if (extraPrices != null && extraPrices.length() > 0) {
                    layoutExtraPrices.setVisibility(View.VISIBLE);
                    for (int i = 0; i < extraPrices.length(); i++) {
                        // getJSONObject throws when an entry is not an object, which ends the loop
                        // through the catch below; rows added before it stay on screen.
                        JSONObject extraObj = extraPrices.getJSONObject(i);
                        String title = extraObj.optString("title", "");
                        String price = extraObj.optString("price", "0");

                        // 創建一個新的 LinearLayout 作為一行
                        LinearLayout itemLayout = new LinearLayout(getContext());
                        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        // The bottom margin is in pixels, so the gap between rows changes with
                        // screen density.
                        layoutParams.setMargins(0, 0, 0, 15);
                        itemLayout.setLayoutParams(layoutParams);

                        // 創建並添加 TextView 顯示標題
                        TextView titleView = new TextView(getContext());
                        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        titleView.setLayoutParams(titleParams);
                        titleView.setText(" * " + title);
                        titleView.setTextColor(getResources().getColor(R.color.text_comment));
                        // setTextSize with a bare number is in scaled pixels, so both texts follow
                        // the user's font size setting.
                        titleView.setTextSize(14);
                        itemLayout.addView(titleView);

                        // 添加間隔 View
                        View spacer = new View(getContext());
                        // Zero width with weight 1 makes the spacer take all the leftover width,
                        // which pushes the price view to the right edge of the row.
                        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                                0,
                                1,
                                1
                        );
                        spacer.setLayoutParams(spacerParams);
                        itemLayout.addView(spacer);

                        // 創建並添加 TextView 顯示價格
                        TextView priceView = new TextView(getContext());
                        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        priceView.setLayoutParams(priceParams);
                        priceView.setText("$" + price);
                        priceView.setTextColor(getResources().getColor(R.color.Light_Red));
                        priceView.setTextSize(14);
                        itemLayout.addView(priceView);

                        // 將整個 itemLayout 添加到 layoutExtraPrices
                        layoutExtraPrices.addView(itemLayout);
                    }
                } else {
                    layoutExtraPrices.setVisibility(View.GONE); // 如果沒有 extra_prices，隱藏
                }

            }
        } catch (Exception e) {
            // Errors are only printed; the screen stays open and keeps any values set before the
            // failure.
            e.printStackTrace();
        }
    }
}
