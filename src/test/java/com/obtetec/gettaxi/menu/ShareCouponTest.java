/*
 * Refer friends: a member opens the referral page from the menu; the count of friends who
 * registered with the member's code comes from the passenger service, with how many more it
 * takes to level up; the invitation record's row opens the list of who joined, whose 已註冊 tab
 * lists the friend who typed the member's code.
 */
package com.obtetec.gettaxi.menu;

import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.DoLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.pay.PayScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareCouponTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void referralCountAndWhatIsMissing() throws Exception {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        // a friend registered on another phone
        new DoLogin(app, result -> { }).executeOnExecutor(Executors.newSingleThreadExecutor(), "0912000603", "pw603").get();
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000601"), com.obtetec.gettaxi.data.Page.PAGE_MENU);
        // who types the member's code as a promo code
        PayScreens.waitFor("the member's code", () -> app.getRecommend().getCode().length() > 0);
        HttpConnection http = new HttpConnection();
        http.setUrl("https://promo.example/promocode/open");
        http.post(new JSONObject().put("Phone", "0912000603").put("PromoCode", app.getRecommend().getCode()).toString(), HttpConnection.MEDIA_TYPE_JSON);
        menu.btnShare.performClick();
        MenuShareCoupon share = (MenuShareCoupon) StartApp.follow(menu, null);
        PayScreens.waitFor("the share page's missing hint", () -> share.textMissingHint.getText().length() > 0);
        assertEquals("1", share.textCount.getText().toString());
        assertEquals("再邀請 4 位好友即可升級", share.textMissingHint.getText().toString());
        assertTrue(share.textMissingHint.isShown() && share.textMissingHint.getHeight() > 0);
        RentLaunchTest.tap(share.viewMgm);
        MenuInviteQry records = (MenuInviteQry) StartApp.follow(share, null);
        RentLaunchTest.tap(records.binding.tabLayout.getTabAt(1).view);
        PayScreens.waitFor("the 已註冊 tab's row", () -> records.getSupportFragmentManager().findFragmentByTag("f1") != null
                && ((MenuInviteQryFragment) records.getSupportFragmentManager().findFragmentByTag("f1")).binding.list.getChildCount() > 0);
        MenuInviteQryFragment registered = (MenuInviteQryFragment) records.getSupportFragmentManager().findFragmentByTag("f1");
        assertTrue(StartApp.screenText(registered.binding.list), StartApp.screenText(registered.binding.list).contains("0912***603"));
    }
}
