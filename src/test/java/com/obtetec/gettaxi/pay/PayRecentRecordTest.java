/*
 * Recent payment records: the pay hub's "records" entry opens the list of the member's card
 * payments from the card service's log; a member who has paid nothing sees the empty notice.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayRecentRecordTest {

    @Test
    public void memberWithoutPaymentsSeesEmptyNotice() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnRecentRecord.performClick();
        PayRecentRecord records = PayScreens.next(PayRecentRecord.class);
        PayScreens.waitFor("pay log", () -> records.textEmpty.getVisibility() == View.VISIBLE);
        assertEquals("尚無付款紀錄", records.textEmpty.getText().toString());
        assertEquals(View.GONE, records.listRecord.getVisibility());
    }
}
