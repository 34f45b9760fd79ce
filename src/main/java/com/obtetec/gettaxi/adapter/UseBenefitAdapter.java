/*
 * Shows the titles of SubSlidingBean items as list rows, reusing each row's text view through its
 * ViewTag.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.SubSlidingBean;
import com.obtetec.util.ArrayListAdapter;

public class UseBenefitAdapter extends ArrayListAdapter<SubSlidingBean> {

    /**
     * Calls the base constructor with a null context and a null list, so any context or items must
     * come from a subclass or be set through the base class.
     */
    protected UseBenefitAdapter() {
        super(null,null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag vTag;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_text_with_arrow, parent, false);
            TextView user_benefit_name = convertView.findViewById(R.id.text);
            vTag = new ViewTag(user_benefit_name);
            convertView.setTag(vTag);
        }else{
            vTag = (ViewTag) convertView.getTag();
        }

        // Only the item's title is shown; each row has a single text view.
        SubSlidingBean subSlidingBean = getItem(position);
        vTag.user_benefit_name.setText(subSlidingBean.getTitle());
        return convertView;
    }

    public class ViewTag {
        public TextView user_benefit_name;

        public ViewTag(TextView user_benefit_name){
            this.user_benefit_name = user_benefit_name;
        }
    }
}
