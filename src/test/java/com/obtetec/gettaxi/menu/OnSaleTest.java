/*
 * The promotions menu: for a member with a recommending code the referral programme's
 * "diplomat" entry shows, and opens the programme's record page for the member in the web view;
 * the share row opens the referral page.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnSaleTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void diplomatEntryOpensTheRecordPage() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000501"), Page.PAGE_MENU);
        menu.btnCoupon.performClick();
        MenuOnSale onSale = (MenuOnSale) StartApp.follow(menu, null);
        PayScreens.waitFor("the diplomat button", () -> onSale.btnMgmDiplomat.getVisibility() == View.VISIBLE);
        RentLaunchTest.tap(onSale.btnMgmDiplomat);
        Intent web = shadowOf(onSale).getNextStartedActivity();
        assertEquals(MWebView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("https://ads-mgm.example/ads/advweb/record?")
                && web.getStringExtra("url").contains("phone=0912000501"));
        RentLaunchTest.tap(onSale.layoutShare);
        assertTrue(StartApp.follow(onSale, null) instanceof MenuShareCoupon);
    }
}
