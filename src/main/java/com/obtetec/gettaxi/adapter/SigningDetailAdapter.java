/*
 * Supplies list rows for PaySigningBean signing bills, showing "company(department)" and the
 * signing number inside a localized template. It follows the usual convertView reuse pattern. On
 * first use it inflates item_signing_detail and tags it with a ViewTag, and on reuse it reads the
 * tag back.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class SigningDetailAdapter extends ArrayListAdapter<PaySigningBean> {
    public SigningDetailAdapter(Context context, ArrayList<PaySigningBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_signing_detail, parent, false);

            viewTag = new ViewTag(
                    convertView.findViewById(R.id.text_signing),
                    convertView.findViewById(R.id.text_no)
            );

            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }

        PaySigningBean signingBean = getItem(position);

        // 顯示簽單名稱(部門)
        StringBuilder sb = new StringBuilder();
        sb.append(signingBean.getCompanyName());
        // An empty department leaves only the company name. getDepartment() must be non-null for
        // length() to work.
        if (signingBean.getDepartment().length() > 0) {
            sb.append(String.format("(%s)", signingBean.getDepartment()));
        }
        viewTag.textSigning.setText(sb.toString());
        viewTag.textSigningNo.setText(context.getString(R.string.esigning_bill_select_signing_no).replace("@no", signingBean.getSigningNo()));

        return convertView;
    }

    //ViewTag
    public class ViewTag {
        public TextView textSigning, textSigningNo;

        /**
         * The second argument is stored in textSigningNo. It is the text_no view, which shows the
         * signing number.
         */
        public ViewTag(TextView textSigning, TextView textSigningNo) {
            this.textSigning = textSigning;
            this.textSigningNo = textSigningNo;
        }
    }
}
