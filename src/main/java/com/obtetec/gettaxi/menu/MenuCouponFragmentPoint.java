/*
 * Offers two shortcuts from the coupon menu: one opens DiscountMainRecordActivity on its
 * usable-point tab and the other opens ActivityPointAdd. The buttons are found when the view is
 * created. Their click handlers are attached only in lazyLoad, which needs the view to be ready
 * and the inherited isVisible flag to be set.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtetec.gettaxi.LazyFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;

public class MenuCouponFragmentPoint extends LazyFragment {

    public View view;
    public boolean isPrepared;
    public LinearLayout btnMPointAdd, btnDiscountAdd;
    public TaxiApp app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.menu_coupon_fragment_point, container, false);
        app = (TaxiApp)getActivity().getApplicationContext();
        findView();
        init();
        setListener();
        return view;
    }

    private void findView(){
        btnMPointAdd = view.findViewById(R.id.btn_mpoint_add);
        btnDiscountAdd = view.findViewById(R.id.btn_discount_add);
    }

    private void init() {
        // Marked prepared before lazyLoad so the call below can proceed when the fragment is
        // already visible; findView has run by then, so both buttons exist.
        isPrepared = true;
        lazyLoad();
    }

    private void setListener(){

    }

    @Override
    public void lazyLoad() {
        if(!isPrepared || !isVisible) {
            return;
        }
        // Guests are sent to the login-later flow and no handlers are attached, so both buttons do
        // nothing for them until a later lazyLoad finds a member who is not a guest.
        if (app.getMemberProfile().isGuest()){
            UiHelper.loginLaterAct(getActivity(), false);
            return;
        }

        btnDiscountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DiscountMainRecordActivity.class);
                Bundle bundle = new Bundle();
                // Selects the tab that the record screen opens on.
                bundle.putInt("type", DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnMPointAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPointAdd.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
