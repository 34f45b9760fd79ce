/*
 * The M-point card: from the coupon page's points tab a member opens the top-up page, which
 * shows the card's balance from the pay service, and from there the card's records (none yet);
 * a guest is not let onto the points tab, and one that a link brings to the discount top-up is
 * offered to register.
 */
package com.obtetec.gettaxi.mPoint;

import android.view.View;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuCouponFragmentPoint;
import com.obtetec.gettaxi.menu.MenuEnterCoupon;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** A guest whom a link brings to the discount top-up stays there and taps 立即叫車: it is offered to register again. */
    @Test
    public void guestOnTheDiscountTopUpIsOfferedToRegister() throws Exception {
        BaseActivity home = MemberLogin.logIn("0900000000");
        PayScreens.clickDialogButton(home.getString(R.string.term_agree));
        ActivityPointAdd add = (ActivityPointAdd) StartApp.openLink(home, "page=discount_add");
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(add.getString(R.string.login_later_msg)));
        PayScreens.clickDialogButton(add.getString(R.string.login_later_cancel));
        RentLaunchTest.tap(add.btnCallTaxi);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(add.getString(R.string.login_later_msg)));
    }
}
