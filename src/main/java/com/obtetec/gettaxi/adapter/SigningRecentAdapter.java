/*
 * Fills a list row for each recently used signing (company-paid) record, showing its title, fare,
 * time, signing number, car number, pick-up and drop-off addresses, memo and an optional QR id.
 * getView reuses a recycled row through the ViewTag stored in the view's tag, so layout lookups
 * happen once per row and later calls only rewrite text. Labels are read from string resources and
 * joined with the bean's values, so every field shows as "label + value".
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PayUsedSigningBean;
import com.obtetec.util.ArrayListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SigningRecentAdapter extends ArrayListAdapter<PayUsedSigningBean> {
    public SigningRecentAdapter(Context context, ArrayList<PayUsedSigningBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag vTag;
        // A fresh row is inflated and its nine text views are looked up once and kept in a
        // ViewTag; a recycled row hands back the same ViewTag from its tag.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_signing_recent, parent, false);
            TextView textTitle = convertView.findViewById(R.id.text_title);
            TextView textPrice = convertView.findViewById(R.id.text_price);
            TextView textDate = convertView.findViewById(R.id.text_date);
            TextView textSigning = convertView.findViewById(R.id.text_signing);
            TextView textMvpn = convertView.findViewById(R.id.text_mvpn);
            TextView textOrigAddr = convertView.findViewById(R.id.text_origin_address);
            TextView textDestAddr = convertView.findViewById(R.id.text_destination_address);
            TextView textMemo = convertView.findViewById(R.id.text_memo);
            TextView textQRid = convertView.findViewById(R.id.text_qrid);
            vTag = new ViewTag(textTitle, textPrice, textDate, textSigning, textMvpn,
                               textOrigAddr,textDestAddr, textMemo, textQRid);
            convertView.setTag(vTag);
        }else{
            vTag = (ViewTag) convertView.getTag();
        }

        // The item comes from the list given to the constructor; an index outside it is not
        // checked here.
        PayUsedSigningBean payUsedSigningBean = getItem(position);

        // The title is the company name, with the department added in brackets only when it is
        // non-empty, e.g. company "A" and department "B" give "A(B)". A null department would
        // throw on length().
        StringBuilder sb = new StringBuilder();
        sb.append(payUsedSigningBean.getCompanyName());
        if (payUsedSigningBean.getDepartment().length() > 0)
            sb.append(String.format("(%s)",payUsedSigningBean.getDepartment()));
        vTag.textTitle.setText(sb.toString());

        // Shows the dollar-sign resource, the fare as stored, a space and the fare label, in that
        // order.
        vTag.textPrice.setText(String.format("%s%s %s",
                                             context.getString(R.string.dollar_sign),payUsedSigningBean.getFare(),
                                             context.getString(R.string.menu_pay_setting_signing_fare)));

        // The boarding time is used when it is non-zero; a zero boarding time falls back to the
        // record's creation time. Both are formatted with the same Taiwan-locale pattern.
        vTag.textDate.setText(String.format("%s%s",
                                            context.getString(R.string.menu_pay_setting_signing_date),
                                            payUsedSigningBean.getOnTime() == 0 ?
                                            new SimpleDateFormat("M月d日 HH:mm", Locale.TAIWAN).format(payUsedSigningBean.getPpCrtime()):
                                            new SimpleDateFormat("M月d日 HH:mm", Locale.TAIWAN).format(payUsedSigningBean.getOnTime())
                                            ));

        vTag.textSigning.setText(String.format("%s%s",
                                               context.getString(R.string.menu_pay_setting_signing_num),
                                               payUsedSigningBean.getSigningNo()));

        vTag.textMvpn.setText(String.format("%s%s",
                                            context.getString(R.string.esigning_carno_title),
                                            payUsedSigningBean.getCarNo()));

        vTag.textOrigAddr.setText(String.format("%s%s",
                                                context.getString(R.string.esigning_boarding_title),
                                                payUsedSigningBean.getOnAddr()));

        vTag.textDestAddr.setText(String.format("%s%s",
                                                context.getString(R.string.esigning_getoff_title),
                payUsedSigningBean.getOffAddr()));

        vTag.textMemo.setText(String.format("%s%s",
                                            context.getString(R.string.esigning_memo_title),
                payUsedSigningBean.getMemo()));

        // The QR id row appears only when the id is non-null and non-empty; otherwise it is set to
        // GONE so a recycled row cannot keep an earlier record's QR id.
        if (payUsedSigningBean.getQrid() != null && payUsedSigningBean.getQrid().length() > 0) {
            vTag.textQRid.setVisibility(View.VISIBLE);
            vTag.textQRid.setText(String.format("%s%s",
                                                context.getString(R.string.menu_pay_setting_signing_qrid),
                                                payUsedSigningBean.getQrid()));
        }else{
            vTag.textQRid.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the text views of one row so getView can reach them without searching the layout
     * again.
     */
    public class ViewTag{
        public TextView textTitle, textPrice, textDate, textSigning, textMvpn, textOrigAddr, textDestAddr, textMemo, textQRid;

        public ViewTag(TextView textTitle, TextView textPrice, TextView textDate, TextView textSigning, TextView textMvpn,
                TextView textOrigAddr, TextView textDestAddr, TextView textMemo, TextView textQRid){
            this.textTitle = textTitle;
            this.textPrice = textPrice;
            this.textDate = textDate;
            this.textSigning = textSigning;
            this.textMvpn = textMvpn;
            this.textOrigAddr = textOrigAddr;
            this.textDestAddr = textDestAddr;
            this.textMemo = textMemo;
            this.textQRid = textQRid;
        }
    }
}
