/*
 * R12, the rental account: from the "more" tab the member opens the account page, edits the
 * address on the edit page, and the page shows what the rental service then stores.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RentalAccountTest {

    @Test
    public void editedAddressIsStoredAndShown() throws Exception {
        Activity rent = RentLaunchTest.openRent("0912015004");
        ((BottomNavigationView) rent.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.menu_more);
        StartApp.follow(rent, null);
        rent.findViewById(R.id.btn_account).performClick();
        StartApp.follow(rent, null);
        rent.findViewById(R.id.layout_address).performClick();
        StartApp.follow(rent, null);
        ((EditText) rent.findViewById(R.id.edittext)).setText("臺北市中正區北平西路3號");
        rent.findViewById(R.id.btn_store).performClick();
        MemberLogin.await(() -> RentalGlobalVariable.INSTANCE.getRentalUserInfo() != null
                && "臺北市中正區北平西路3號".equals(RentalGlobalVariable.INSTANCE.getRentalUserInfo().getAddress()));
        assertEquals("臺北市中正區北平西路3號", ((TextView) rent.findViewById(R.id.text_address)).getText().toString());
        assertEquals("臺北市中正區北平西路3號", RentalGlobalVariable.INSTANCE.getRentalUserInfo().getAddress());
    }
}
