/*
 * C7, refer friends: a member opens the referral page from the menu; the count of friends who
 * registered with the member's code comes from the passenger service (none yet), with how many
 * more it takes to level up; the invitation record's row opens the list of who joined.
 */
package com.obtetec.gettaxi.menu;

import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareCouponTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void referralCountAndWhatIsMissing() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000601"), com.obtetec.gettaxi.data.Page.PAGE_MENU);
        menu.btnShare.performClick();
        MenuShareCoupon share = (MenuShareCoupon) StartApp.follow(menu, null);
        PayScreens.waitFor("the share page's missing hint", () -> share.textMissingHint.getText().length() > 0);
        assertEquals("0", share.textCount.getText().toString());
        assertEquals("再邀請 5 位好友即可升級", share.textMissingHint.getText().toString());
        assertTrue(share.textMissingHint.isShown() && share.textMissingHint.getHeight() > 0);
        RentLaunchTest.tap(share.viewMgm);
        assertTrue(StartApp.follow(share, null) instanceof MenuInviteQry);
    }
}
