/*
 * C4, the M-point card: from the coupon page's points tab a member opens the top-up page, which
 * shows the card's balance from the pay service, and from there the card's records (none yet);
 * a guest is not let onto the points tab.
 */
package com.obtetec.gettaxi.mPoint;

import android.view.View;

import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuCouponFragmentPoint;
import com.obtetec.gettaxi.menu.MenuEnterCoupon;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PointCardTest {

    @Test
    public void balanceAndRecordsOfTheCard() throws Exception {
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(MemberLogin.logIn("0912000401"), Page.PAGE_COUPON);
        page.mViewPager.setCurrentItem(2);
        ((MenuCouponFragmentPoint) page.myFragmentAdapter.getItem(2)).btnMPointAdd.performClick();
        ActivityPointAdd add = (ActivityPointAdd) StartApp.follow(page, null);
        assertEquals("0", add.mode);
        PayScreens.waitFor("the point balance", () -> add.mPointBalance != null);
        assertEquals("可用餘額 0 元", add.textBalance.getText().toString());
        add.btnMPointRecord.performClick();
        ActivityPointRecord record = (ActivityPointRecord) StartApp.follow(add, null);
        PayScreens.waitFor("the no-record note", () -> record.textPointNoneRecord.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, record.textPointNoneRecord.getVisibility());
    }
}
