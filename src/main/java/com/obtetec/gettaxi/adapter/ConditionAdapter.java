/*
 * Binds the ride conditions of the call-car screen into a RecyclerView, mixing section header rows
 * and condition rows according to Condition.isSection(). The hosting CallCarActivity pushes state
 * in through setters for selection, tip, fare maps, descriptions, busy flags and the animator
 * flag, and most of them call notifyDataSetChanged so every row is bound again. Each condition row
 * is bound by setListener, setLocale, setDetail and setEstimate in that order, and all four write
 * through the shared holder field set just before them, so they only work inside onBindViewHolder.
 * The selected row is identified by its code plus bfleetId pair, and its measured height is cached
 * for getItemViewHeight.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.EstimateFare;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.StrikeThroughSpanTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ConditionAdapter extends ArrayListRecyclerAdapter<Condition, RecyclerView.ViewHolder> {

    public Context context;
    public CallCarActivity activity;
    /**
     * Row currently being bound; the set* helpers read it instead of taking a holder parameter,
     * and getItemViewHeight measures whichever row was bound last.
     */
    public VH holder;
    public TaxiApp app;

    /**
     * While true, every enabled row hides its estimate, old fare and duration views; set through
     * setAutoCouponAnimator.
     */
    public boolean isAnimator = false;
    /**
     * selectCode and selectBfleetId together identify the selected condition; a row matches only
     * when both are equal, so a row whose bfleetId is null is never selected.
     */
    public String selectCode;
    public String selectBfleetId;
    public String selectName;
    public String tip;
    public int tipPrice;
    /**
     * Adapter position of the selected row, set by setSelectCondition and again by
     * onBindViewHolder when a matching row is bound; setTip refreshes only this position.
     */
    public int selectIndex;
    public int state;
    /**
     * Cached natural height of the selected row, 0 until a measurement has been taken.
     */
    public int itemViewHeight;
    public boolean isFocusItem;
    /**
     * Keyed by Condition.getDynamicFlag(); read for conditions that are not pre-fare.
     */
    public HashMap<String, EstimateFare> fareInfoMap;
    /**
     * Keyed first by bfleetId, then by condition code; read for pre-fare conditions.
     */
    public HashMap<String,HashMap<String,PreFare>> preFareMap = new HashMap<>();
    /**
     * Description texts keyed by Condition.getDescId().
     */
    public HashMap<String, String> descMap;
    /**
     * Busy flags; a condition with tip key "B" shows its tip button when its busy flag is in this
     * list.
     */
    public ArrayList<String> busyBusiness;
    public String addUserMsg = "";

    public class VIEW_TYPES {
        /**
         * The two values only need to differ; onCreateViewHolder maps anything other than SECTION
         * to a condition row.
         */
        public static final int SECTION = 4;
        public static final int NORMAL  = 2;
    }

    public class VH extends RecyclerView.ViewHolder {
        public LinearLayout layoutCondition;
        public ImageView imgCondition;
        public TextView textCondition;
        public TextView textEstimate;
        public TextView textDuration;
        public MtaxiButton btnTip;
        public TextView textDesc;
        public MtaxiButton btnStop;
        public MtaxiButton btnInfo;
        public StrikeThroughSpanTextView textOldFare;

        public VH(View itemView) {
            super(itemView);
            layoutCondition = itemView.findViewById(R.id.layout_condition);
            imgCondition = itemView.findViewById(R.id.img_condition);
            textCondition = itemView.findViewById(R.id.text_condition);
            textEstimate = itemView.findViewById(R.id.text_estimate);
            textDuration = itemView.findViewById(R.id.text_duration);
            btnTip = itemView.findViewById(R.id.btn_tip);
            textOldFare = itemView.findViewById(R.id.text_old_fare);
            textDesc = itemView.findViewById(R.id.text_desc);
            btnInfo = itemView.findViewById(R.id.btn_info);
            btnStop = itemView.findViewById(R.id.btn_stop);
        }
    }

    public class SectionHeaderVH extends RecyclerView.ViewHolder {
        public TextView textSectionTitle;

        public SectionHeaderVH(View itemView) {
            super(itemView);
            textSectionTitle = itemView.findViewById(R.id.text_section_title);
        }
    }

    /**
     * The context must be a CallCarActivity, because the cast throws ClassCastException for any
     * other context.
     */
    public ConditionAdapter(Context context, TaxiApp app) {
        super(context);
        this.context = context;
        this.activity = (CallCarActivity)context;
        this.app = app;
    }

    @Override
    public int getItemViewType(int position) {
        Condition condition = getItem(position);
        if(condition.isSection()) {
            return VIEW_TYPES.SECTION;
        }
        return VIEW_TYPES.NORMAL;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty instead of throwing.
        return list != null ? list.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_TYPES.SECTION:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_condition_section_header, parent, false);
                vh = new SectionHeaderVH(itemView);
                break;
            // xml item_callcar_condition
            case VIEW_TYPES.NORMAL:
            // Unknown view types fall through to the normal condition row.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_callcar_condition, parent, false);
                vh = new VH(itemView);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Condition condition;
        // Header rows only get their title; none of the selection or fare logic runs for them.
        if(getItem(position).isSection()) {
            ((SectionHeaderVH) holder).textSectionTitle.setText(getItem(position).getSectionTitle());
        } else {
            condition = getItem(position);
            // getCode() must not be null here; a match re-syncs selectIndex when the list order
            // differs from the scan done in setSelectCondition.
            if(condition.getCode().equals(selectCode) && condition.getBfleetId() != null && condition.getBfleetId().equals(selectBfleetId)){
                selectIndex = position;
            }
            // Must be assigned before the helpers below, since they all write through this field.
            this.holder = (VH) holder;
            setListener(condition);
            setLocale(condition);
            setDetail(condition);
            setEstimate(condition);
            // The selected row is measured the first time and again while it is focused, because
            // focus lets its description grow from 2 to 15 lines and changes its height.
            if (selectIndex == position && (itemViewHeight == 0 || isFocusItem)) {
                // UNSPECIFIED in both directions yields the row's natural size, ignoring the
                // parent's constraints.
                holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                itemViewHeight = holder.itemView.getMeasuredHeight();
            }
        }
    }

    public final void setDetail(Condition condition) {
        Drawable layoutConditionBackgroundDrawable;
        int btnTipVisibility;

        // set layout_condition bg
        layoutConditionBackgroundDrawable = (selectCode != null && selectCode.equals(condition.getCode())
                                          && selectBfleetId != null && selectBfleetId.equals(condition.getBfleetId()))
                                          ? context.getResources().getDrawable(R.drawable.background_main_stroke_white_bg_round_corner_50)
                                          : context.getResources().getDrawable(R.drawable.background_gray_canvas_stroke_round_corner);
        // Only the row matching both selectCode and selectBfleetId gets the highlighted
        // background; every other row gets the gray one.
        holder.layoutCondition.setBackground(layoutConditionBackgroundDrawable);

        // set icon & name
        holder.imgCondition.setAlpha(isConditionEnable(condition) ? 1f : 0.3f);
        holder.textCondition.setAlpha(isConditionEnable(condition) ?  1f : 0.3f);
        Glide.with(context).load(condition.getIconUrl()).into(holder.imgCondition);
        holder.textCondition.setText(condition.getName());
        String name = condition.getName();
        // The @tip placeholder becomes the larger of the user's tip and the autotip. Example:
        // autotip 20 and tipPrice 50 give 50; tipPrice 0 and autotip 0 remove the placeholder
        // entirely.
        if(name.contains("@tip")){
            int tipAmount;
            if(tipPrice > 0 && tipPrice > condition.getAutotip()){
                tipAmount = tipPrice ;
            }else{
                tipAmount = condition.getAutotip();
            }
            name = name.replace("@tip",(tipAmount > 0 ? activity.getString(R.string.call_car_condition_name_tip).replace("@tip",String.valueOf(tipAmount)) : ""));
            holder.textCondition.setText(name);
        }


        // Everything from the first "(" to the end is drawn at 75% size. Example: "Sedan(4)" spans
        // index 5 to 8, while "Sedan(" splits into one piece and stays unchanged.
        if (name.contains("(")) {
            String conditionNameArray[] = name.split("\\(");
            SpannableString styledName = new SpannableString(name);
            if (conditionNameArray.length > 1 && conditionNameArray[1].length() > 0) {
                styledName.setSpan(new RelativeSizeSpan(.75f), conditionNameArray[0].length(), name.length(), 0);
            }
            holder.textCondition.setText(styledName);
        }


        // set description
        holder.textDesc.setText(descMap != null && descMap.containsKey(condition.getDescId()) && descMap.get(condition.getDescId()).length() > 0
                                ? descMap.get(condition.getDescId())
                                : "");
        // addUserMsg is prepended to every row's description, not only the selected one.
        holder.textDesc.setText(addUserMsg + holder.textDesc.getText());
        holder.textDesc.setVisibility(holder.textDesc.getText().toString().length() != 0 && isConditionEnable(condition) ? View.VISIBLE : View.GONE);
        // Only the focused selected row shows up to 15 lines; all others are cut at 2.
        holder.textDesc.setMaxLines(isFocusItem && selectCode != null && selectCode.equals(condition.getCode()) && selectBfleetId != null && selectBfleetId.equals(condition.getBfleetId()) ? 15 : 2);

        // set button & text visibility
        btnTipVisibility = View.GONE;
        if (isConditionEnable(condition) && selectCode != null && selectCode.equals(condition.getCode()) && selectBfleetId != null && selectBfleetId.equals(condition.getBfleetId())) {
            // 一直開啟, 一直出現 : Y
            if ("Y".equals(condition.getTipKey())) {
                btnTipVisibility = View.VISIBLE;
            }
            // 某些時段開啟, 平常不動 : B
            else if ("B".equals(condition.getTipKey())) {
                btnTipVisibility = ((busyBusiness != null && busyBusiness.contains(condition.getBusyFlag())) ||
                                     System.currentTimeMillis() - context.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getLong("last_no_car", 0) < 30 * 60 * 1000
                                    ) ? View.VISIBLE : View.GONE;
            }
        }
        holder.btnTip.setVisibility(btnTipVisibility);
        // Falls back to the generic tip title when no tip text has been set.
        holder.btnTip.setText(tip != null && !tip.isEmpty() ? tip : app.getString(R.string.call_car_tip_title_new));
        // The stop button replaces the normal controls on disabled rows, and tapping it hands the
        // condition to the activity's checkConditionEnable.
        holder.btnStop.setVisibility(isConditionEnable(condition) ? View.GONE : View.VISIBLE);
        holder.btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.checkConditionEnable(condition);
            }
        });
        // getDescriptionUrl() must not be null; an empty URL hides the info button.
        holder.btnInfo.setVisibility(isConditionEnable(condition) && condition.getDescriptionUrl().length() > 0 ? View.VISIBLE : View.GONE);
        // The estimate uses INVISIBLE rather than GONE, so it keeps its space in the layout while
        // the animator runs.
        holder.textEstimate.setVisibility(isConditionEnable(condition) && !isAnimator ? View.VISIBLE : View.INVISIBLE);
        holder.textOldFare.setVisibility(isConditionEnable(condition) && !isAnimator ? View.VISIBLE : View.GONE);
        holder.textDuration.setVisibility(isConditionEnable(condition) && !isAnimator ? View.VISIBLE : View.GONE);

    }

    /**
     * Fills the fare views from one of two sources: fareInfoMap by dynamic flag for ordinary
     * conditions, or preFareMap by bfleetId and code for pre-fare ones. When neither has an entry,
     * the texts stay empty.
     */
    public final void setEstimate(Condition condition) {
        //set estimate
        if (!condition.isPreFare() && condition.getDynamicFlag()!=null && condition.getDynamicFlag().equals("")) {
            condition.setDynamicFlag("0_");
        }
        // Default size; only the ordinary-fare branch shrinks it to 15.
        holder.textEstimate.setTextSize(16f);
        holder.textEstimate.setText("");
        holder.textOldFare.setText("");
        holder.textDuration.setText("");

        if (!condition.isPreFare() && fareInfoMap != null && fareInfoMap.get(condition.getDynamicFlag()) != null) {
            EstimateFare fare = fareInfoMap.get(condition.getDynamicFlag());
            holder.textEstimate.setTextColor(app.getResources().getColor(R.color.text_normal));
            String moneyString = app.getString(R.string.call_car_estimate_fare_range_0_).replace("@price", String.valueOf(fare.getMinFare()));
            // Equal bounds use the single-price template. Example: min 100 and max 150 give the
            // range template filled with 100 and 150, while 100 and 100 give the @price template
            // with 100.
            if (fare.getMinFare() != fare.getMaxFare()) {
                moneyString = app.getString(R.string.call_car_estimate_fare_range).replace("@min_fare", String.valueOf(fare.getMinFare())).replace("@max_fare", String.valueOf(fare.getMaxFare()));
            }
            holder.textEstimate.setText(moneyString);

            holder.textEstimate.setTextSize(15f);
            holder.textEstimate.setSelected(true);
            holder.textOldFare.setText(app.getString(R.string.call_car_estimate_fare_meter_msg));
            // Sets the custom paint colour to transparent for the meter message.
            holder.textOldFare.setPaintColor(context.getColor(R.color.transparent));
            fare.getFareMsg().split("\\),");
            // The early return keeps the pre-fare branch from also running for this row.
            holder.textDuration.setText(fare.getOffMsg());
            return;
        }

        if(condition.isPreFare() && preFareMap != null
           && condition.getBfleetId() != null
           && preFareMap.containsKey(condition.getBfleetId())
           && preFareMap.get(condition.getBfleetId()) != null
           && preFareMap.get(condition.getBfleetId()).get(condition.getCode()) != null){
            PreFare fare = preFareMap.get(condition.getBfleetId()).get(condition.getCode());
            holder.textEstimate.setTextColor(app.getResources().getColor(R.color.text_normal));
            if (fare.getFareMsg() != null) {
                // The duration shows the text after the last ")". Example: "A(B)C" splits into
                // "A(B" and "C" and shows "C". A message ending in ")" leaves one piece and falls
                // into the nested check below.
                if (fare.getFareMsg().contains(")")) {
                    String[] fareMsg = fare.getFareMsg().split("\\)");
                    holder.textDuration.setText(fareMsg[fareMsg.length-1].replace(")","")); //顯示調價資訊
                    if(fareMsg.length ==1){
                        fareMsg = fare.getFareMsg().split("元");
                        // Only a message splitting into exactly four pieces, whose third piece
                        // contains the literal in this check, is re-split on "(" to pick the text
                        // from that piece.
                        if(fareMsg.length ==4 && fareMsg[2].contains("下車")){
                            fareMsg = fareMsg[2].split("\\(");
                            holder.textDuration.setText(fareMsg[0]);
                            if (fareMsg.length > 1) {
                                holder.textDuration.setText(fareMsg[fareMsg.length-2].replace(")","")); //顯示調價資訊
                            }
                        }
                    }
                }else{
                    // Without ")", the duration shows the text after the last occurrence of the
                    // split character.
                    String[] fareMsg = fare.getFareMsg().split("元");
                    holder.textDuration.setText(fareMsg[fareMsg.length-1].replace(")","")); //顯示調價資訊
                }
                // A changed fare shows the old fare with orange paint above the new one. Example:
                // fare 250 and oldFare 300 show 300 in the old-fare view and 250 as the estimate;
                // equal values hide the old-fare view.
                if(fare.getFare() != fare.getOldFare()){
                    holder.textOldFare.setText(app.getString(R.string.booking_detail_bottom_fee).replace("@price",String.valueOf(fare.getOldFare())));
                    holder.textOldFare.setPaintColor(context.getColor(R.color.Orange));
                    holder.textEstimate.setText(app.getString(R.string.booking_detail_bottom_fee).replace("@price",String.valueOf(fare.getFare())));
                }else{
                    holder.textEstimate.setText(app.getString(R.string.booking_detail_bottom_fee).replace("@price",String.valueOf(fare.getFare())));
                    holder.textOldFare.setVisibility(View.GONE);
                }
            }
            holder.textEstimate.setClickable(false);
        }
    }

    public final void setListener(Condition condition) {
        // Listeners are attached only for enabled rows; on disabled rows setDetail hides both the
        // tip and the info buttons.
        if(isConditionEnable(condition)) {
            holder.btnTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CallCarActivity) context).showTipChooser();
                }
            });

            holder.btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the condition's description URL in MWebView, with an empty string as
                    // the second argument.
                    MWebView.open((CallCarActivity) context, "", condition.getDescriptionUrl());
                }
            });
        }
    }

    /**
     * Outside locales containing "zh", replaces the names of known coupon codes with string
     * resources. The branch is chosen by whether appTypeNew equals "173", and only the other
     * branch handles voucher_mtaxi. setName changes the Condition in the list, so later reads of
     * getName see the replaced name.
     */
    public final void setLocale(Condition condition) {
        if (!app.getLocaleStr().contains("zh")) {
            if ("173".equals(app.getString(R.string.appTypeNew))) {
                switch (condition.getCode()) {
                    case "coupon_AG_drvPay_vip":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_AG_drvPay_vip_173));
                        break;
                    case "coupon_I80_drvPay_Diamond":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_I80_drvPay_Diamond_173));
                        break;
                    case "coupon_F70_drvPay_Super":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_F70_drvPay_Super_173));
                        break;
                    case "coupon_B_compPay_Mtaxi":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_B_compPay_Mtaxi));
                        break;
                    case "coupon_I80_drvPay_Diamond_taichung" :
                        condition.setName(app.getString(R.string.call_car_condition_coupon_I80_drvPay_Diamond_173));
                        break;
                }
            } else {
                switch (condition.getCode()) {
                    case "coupon_AG_drvPay_vip":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_AG_drvPay_vip));
                        break;
                    case "coupon_I80_drvPay_Diamond":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_I80_drvPay_Diamond));
                        break;
                    case "coupon_F70_drvPay_Super":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_F70_drvPay_Super));
                        break;
                    case "voucher_mtaxi":
                        condition.setName(app.getString(R.string.call_car_condition_voucher_mtaxi));
                        break;
                    case "coupon_B_compPay_Mtaxi":
                        condition.setName(app.getString(R.string.call_car_condition_coupon_B_compPay_Mtaxi));
                        break;
                    case "coupon_I80_drvPay_Diamond_taichung" :
                        condition.setName(app.getString(R.string.call_car_condition_coupon_I80_drvPay_Diamond));
                        break;
                }
            }
        }
    }

    /**
     * A null argument keeps the previous map, so a caller can update only one source; all rows are
     * rebound either way.
     */
    public void setFare(HashMap<String, EstimateFare> fareMap, HashMap<String,HashMap<String,PreFare>> preFareMap) {
        if (null != fareMap) this.fareInfoMap = fareMap;
        if(null != preFareMap)this.preFareMap = preFareMap;
        notifyDataSetChanged();
    }

    public void setTip(String tip, boolean isFixedRateType) {
        if (tip != null && tip.length() > 0) {
            SpannableStringBuilder tipMsg = new SpannableStringBuilder();
            tipMsg.append(isFixedRateType ? context.getString(R.string.call_car_confirm_tip_pre_fare).replace("@tips", tip) : context.getString(R.string.call_car_confirm_tip).replace("@tips", tip));
            this.tip = tipMsg.toString();
            this.tipPrice = Integer.valueOf(tip);
        } else {
            this.tip = "";
            this.tipPrice = 0;
        }
        // Only the selected row is rebound, since it is the only one that can show the tip button.
        notifyItemChanged(selectIndex);
    }

    public void setSelectCondition(String bfleetId, String code) {
        isFocusItem = false;
        selectBfleetId = bfleetId;
        selectCode = code;
        // 選車種
        if (getItemCount() > 0) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getList().get(i).getCode().equals(code)
                    && getList().get(i).getBfleetId() != null
                    && getList().get(i).getBfleetId().equals(bfleetId)
                ) {
                    selectIndex = i;
                    // 改選車事件觸發處
                    Condition condition = getList().get(i);
                    String name = condition.getName();
                    if(name.contains("@tip")){
                        int tipAmount;
                        if(tipPrice > 0 && tipPrice > condition.getAutotip()){
                            tipAmount = tipPrice ;
                        }else{
                            tipAmount = condition.getAutotip();
                        }
                        name = name.replace("@tip",(tipAmount > 0 ? activity.getString(R.string.call_car_condition_name_tip).replace("@tip",String.valueOf(tipAmount)) : ""));
                    }
                    selectName = name;
                    // A match at position 1 passes 0 as the first scroll argument; any other
                    // position passes itself twice.
                    if (selectIndex == 1) {
                        activity.conditionSrcoll(0, selectIndex);
                    } else {
                        activity.conditionSrcoll(selectIndex, selectIndex);
                    }
                    break;
                }
            }
            // Skipped entirely for an empty list, but the full rebind below always happens.
            activity.setCallCarButton(selectName);
            activity.setPreFare();
            activity.showOffset();
            activity.getServiceFee();
            activity.setIsCheckPet(false);
            activity.setTip();
        }
        notifyDataSetChanged();
    }
    public String getSelectCode(){
        return selectCode;
    }
    public String getSelectName(){
        // Never returns null; before any selection it returns "".
        return selectName != null ? selectName : "";
    }
    public String getSelectBfleetId(){
        return selectBfleetId;
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public void focusItem(boolean focusItem) {
        isFocusItem = focusItem;
        notifyDataSetChanged();
    }

    public boolean isFocusItem() {
        return isFocusItem;
    }

    public void setBusyBusiness(ArrayList<String> busyBusiness) {
        this.busyBusiness = busyBusiness;
    }

    public int getItemViewHeight() {
        // Measures lazily from the last bound holder when no row has been measured yet; it stays 0
        // if nothing has been bound.
        if (itemViewHeight == 0 && holder != null && holder.itemView != null) {
            holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            itemViewHeight = holder.itemView.getMeasuredHeight();
        }
        return itemViewHeight;
    }

    public final boolean isConditionEnable(Condition condition) {
        // A condition counts as enabled only when neither the stop-area flag nor the stop-busy
        // flag is set.
        return (!condition.isStopArea() && !condition.isStopBusy());
    }

    /**
     * setDescMap, setBusyBusiness and setAddUserMsg trigger no rebind, so their values appear at
     * the next bind.
     */
    public void setDescMap(HashMap<String, String> descMap) {
        this.descMap = descMap;
    }

    public void setAddUserMsg(String addUserMsg) {
        this.addUserMsg = addUserMsg;
    }

    /**
     * Toggling the flag rebinds every row so the fare views hide or show together.
     */
    public void setAutoCouponAnimator(boolean isLoading) {
        isAnimator = isLoading;
        notifyDataSetChanged();
    }
}
