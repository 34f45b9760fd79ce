/*
 * Renders each PayCardBean in a list as a single card button, inflating item_menu_card once per
 * recycled row and caching its TextView in a ViewTag. The card's text and styling are left to
 * UiHelper.setPaymethodView, always with a credit-card PayMethod (PAY_UI_CREDITCARD).
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.util.ArrayListAdapter;

public class PayCardDetailAdapter extends ArrayListAdapter<PayCardBean> {
    public class ViewTag {
      public TextView btnCard;
      public ViewTag(TextView btnCard){
        this.btnCard = btnCard;
      }
    }

    /**
     * Assigned only from outside the class; getView passes it to UiHelper, so it must be set
     * before the list is drawn.
     */
    public TaxiApp app;

    protected PayCardDetailAdapter() {
        super(null, null);
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        ViewTag viewTag;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_menu_card, parent, false);
            viewTag = new ViewTag((TextView) v.findViewById(R.id.btn_card));
            v.setTag(viewTag);
        } else {
            viewTag = (ViewTag) v.getTag();
        }

        PayCardBean bean = this.getItem(pos);
        UiHelper.setPaymethodView(app, viewTag.btnCard, new PayMethod(PayMethod.PAY_UI_CREDITCARD), bean, false, null);

        return v;

    }
}
