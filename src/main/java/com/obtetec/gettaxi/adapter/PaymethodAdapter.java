/*
 * Lists the selectable payment methods and lets UiHelper style each method's text. The chosen
 * method gets a red check and the rest get a gray one. When needCardEnablePayList is given,
 * methods whose pay UI code is not in it are shown dimmed and disabled.
 */
package com.obtetec.gettaxi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.util.ArrayListAdapter;

import java.util.ArrayList;

public class PaymethodAdapter extends ArrayListAdapter<PayMethod> {
  public class ViewTag {
      public ConstraintLayout layoutPaymethod;
      public TextView textPaymethod;
      public ViewTag(ConstraintLayout layoutPaymethod, TextView textPaymethod){
          this.layoutPaymethod = layoutPaymethod;
          this.textPaymethod = textPaymethod;
      }
  }

  /**
   * Compared with PayMethod.getPayUi(), not with a list position.
   */
  public int selectedPaymethod;
  public TaxiApp app;
  public BaseActivity activity;
  /**
   * Null means no method is restricted; it is only assigned from outside the constructor.
   */
  public ArrayList<Integer> needCardEnablePayList;

  public PaymethodAdapter(TaxiApp app, BaseActivity activity, ArrayList<PayMethod> paymethodArrayList, int selectedPaymethod){
    super(activity, paymethodArrayList);
    this.app = app;
    this.activity = activity;
    this.selectedPaymethod = selectedPaymethod;
  }

  @Override
  public View getView(int pos, View v, ViewGroup parent) {
      ViewTag viewTag;

      if (v == null) {
          v = LayoutInflater.from(activity).inflate(R.layout.item_paymethod, parent, false);
          viewTag = new ViewTag((ConstraintLayout) v.findViewById(R.id.layout_paymethod),
              (TextView) v.findViewById(R.id.text_paymethod));
          v.setTag(viewTag);
      } else {
          viewTag = (ViewTag) v.getTag();
      }

      PayMethod paymethod = list.get(pos);

      // For example, with selectedPaymethod 3, only the row whose getPayUi() returns 3 gets the
      // red check.
      if (selectedPaymethod == paymethod.getPayUi()){
          viewTag.textPaymethod.setCompoundDrawablesWithIntrinsicBounds(null, null, v.getResources().getDrawable(R.drawable.ic_check_small_red), null);
      }else{
          viewTag.textPaymethod.setCompoundDrawablesWithIntrinsicBounds(null, null, v.getResources().getDrawable(R.drawable.ic_check_small_gray), null);
      }
      UiHelper.setPaymethodView(app, viewTag.textPaymethod, paymethod, null, false, null);
      // Half opacity plus setEnabled(false) marks a method as unavailable. The list holds pay UI
      // codes, matched with contains on the boxed int.
      if (needCardEnablePayList != null && !needCardEnablePayList.contains(paymethod.getPayUi())){
          viewTag.layoutPaymethod.setAlpha(0.5f);
          viewTag.layoutPaymethod.setEnabled(false);
      } else {
          viewTag.layoutPaymethod.setAlpha(1f);
          viewTag.layoutPaymethod.setEnabled(true);
      }
      return v;
  }
}
