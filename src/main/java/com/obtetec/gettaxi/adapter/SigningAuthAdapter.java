/*
 * Supplies list rows through ArrayListAdapter, showing each SigningAuth's company name and
 * authorization state. getView inflates item_signing_auth only when no recycled view is offered,
 * and it stores the two TextViews in a ViewTag on that view. On reuse it reads the tag back
 * instead of searching the view tree again.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.SigningAuth;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class SigningAuthAdapter extends ArrayListAdapter<SigningAuth> {
    public SigningAuthAdapter(Context context, ArrayList<SigningAuth> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewTag viewTag;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_signing_auth, parent, false);

            viewTag = new ViewTag(
                    convertView.findViewById(R.id.text_company),
                    convertView.findViewById(R.id.text_auth_state));

            convertView.setTag(viewTag);
        } else {
            // A recycled convertView carries the ViewTag set when this method first inflated it,
            // so the cast holds as long as only this adapter produces these views.
            viewTag = (ViewTag) convertView.getTag();
        }

        SigningAuth signingAuth = getItem(position);

        viewTag.textCompanyName.setText(signingAuth.getCompanyName());
        viewTag.textAuthState.setText(signingAuth.getAuthState());

        return convertView;
    }

    //ViewTag
    public class ViewTag {
        public TextView textCompanyName, textAuthState;

        public ViewTag(TextView textCompanyName, TextView textAuthState) {
            this.textCompanyName = textCompanyName;
            this.textAuthState = textAuthState;
        }
    }
}
