/*
 * Fills payment-card list rows. Each row shows the card through UiHelper.setPaymethodView, an
 * optional check mark for the selected card, a lock-message line and a default-card badge. The
 * short constructor turns check marks on and leaves defaultCardNumber empty, so no badge appears;
 * the long one sets both explicitly. Rows are reused through a ViewTag holder.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class PayCardAdapter extends ArrayListAdapter<PayCardBean> {

    public TaxiApp app;
    public String selectedCardIndex;
    public boolean isSelectedEnable;
    /**
     * Empty or null means no card gets the default badge.
     */
    public String defaultCardNumber = "";

    public PayCardAdapter(TaxiApp app, Context context, ArrayList<PayCardBean> listData, String selectedCardIndex) {
        super(context, listData);
        this.app = app;
        this.selectedCardIndex = selectedCardIndex;
        isSelectedEnable = true;
    }

    public PayCardAdapter(TaxiApp app, Context context, ArrayList<PayCardBean> listData, String selectedCardIndex, boolean isSelectedEnable, String defaultCardNumber) {
        super(context, listData);
        this.app = app;
        this.selectedCardIndex = selectedCardIndex;
        this.isSelectedEnable = isSelectedEnable;
        this.defaultCardNumber = defaultCardNumber;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewTag viewTag;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_paymethod, parent, false);

            ConstraintLayout layoutPayMethod = view.findViewById(R.id.layout_paymethod);
            TextView textPayMethod = view.findViewById(R.id.text_paymethod);
            TextView textMsg = view.findViewById(R.id.text_msg);
            TextView defaultCardIcon = view.findViewById(R.id.text_default_card_icon);
            viewTag = new ViewTag(layoutPayMethod, textPayMethod, textMsg,defaultCardIcon);
            view.setTag(viewTag);
        } else {
            viewTag = (ViewTag) view.getTag();
        }

        PayCardBean card = getItem(position);

        // Outside Chinese locales, a card whose number equals R.string.mpay_ez_pay has its number
        // replaced with the title string. This changes the PayCardBean itself, so later getCardNum
        // reads, including the default-card match below, see the title.
        if (app.getString(R.string.mpay_ez_pay).equals(card.getCardNum()) && !app.getLocaleStr().contains("zh")) {
            card.setCardNum(app.getString(R.string.mpay_ez_pay_title));
        }
        // The card whose getId() equals selectedCardIndex gets the red check and every other card
        // the gray one; with isSelectedEnable false, no check drawable is set here.
        if (isSelectedEnable) {
            Drawable drawable = card.getId().equals(selectedCardIndex) ?
                    view.getResources().getDrawable(R.drawable.ic_check_small_red) :
                    view.getResources().getDrawable(R.drawable.ic_check_small_gray);
            viewTag.textPaymethod.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        }

        UiHelper.setPaymethodView(app, viewTag.textPaymethod, new PayMethod(PayMethod.PAY_UI_CREDITCARD), card, false, null);

        // Only visibility is set here; a null or empty lock message hides the line.
        if (card.getLockMsg() != null && card.getLockMsg().length() > 0) {
            viewTag.textMsg.setVisibility(View.VISIBLE);
        } else {
            viewTag.textMsg.setVisibility(View.GONE);
        }

        // The badge appears only when defaultCardNumber is non-empty and equals this card's
        // number.
        if (defaultCardNumber != null && defaultCardNumber.length() > 0 && card.getCardNum().equals(defaultCardNumber)) {

            // findViewById returns null when the inflated layout has no view with this id, hence
            // the check before each visibility change.
            if (viewTag.textDefaultCardIcon != null) {
                viewTag.textDefaultCardIcon.setVisibility(View.VISIBLE);
            }
        } else {

            if (viewTag.textDefaultCardIcon != null) {
                viewTag.textDefaultCardIcon.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    public class ViewTag {
        public ConstraintLayout layoutPaymethod;
        public TextView textPaymethod;
        public TextView textMsg;
        public TextView textDefaultCardIcon;

        public ViewTag(ConstraintLayout layoutPaymethod, TextView textPaymethod, TextView textMsg,TextView textDefaultCardIcon) {
            this.layoutPaymethod = layoutPaymethod;
            this.textPaymethod = textPaymethod;
            this.textMsg = textMsg;
            this.textDefaultCardIcon =textDefaultCardIcon;
        }

    }
}
