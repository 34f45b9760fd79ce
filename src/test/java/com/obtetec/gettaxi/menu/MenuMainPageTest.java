/*
 * The personal menu: a member opens it from home and gets the server's function buttons
 * after the fixed ones, none twice; its settings button opens the settings page, whose home and
 * company rows are titled; a member's pay settings offer no test card. Its update button
 * opens the app's store page. A network that drops and comes back leaves no offline banner.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuMainPageTest {

    @Test
    public void memberMenuShowsServerButtonsAndOpensSettings() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912000901");
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(home, Page.PAGE_MENU);
        PayScreens.waitFor("推薦獎勵", () -> StartApp.screenText(menu.layoutFunction).contains("推薦獎勵"));
        String text = StartApp.screenText(menu.layoutFunction);
        assertTrue(text, text.contains("推薦獎勵") && text.contains("設定 Email"));
        // the favourite places are offered once, by the fixed button
        assertEquals(text, text.indexOf("常用地點"), text.lastIndexOf("常用地點"));
        assertTrue(text, text.contains("常用地點"));
        menu.btnSetting.performClick();
        Activity next = StartApp.follow(menu, null);
        assertTrue(next.getClass().getName(), next instanceof MenuSetting);
        // its home and company rows are titled before any is set
        MenuSetting setting = (MenuSetting) next;
        assertTrue(setting.btnHome.getHeight() > 0 && setting.btnCompany.getHeight() > 0);
        assertEquals("住家", setting.textHomeTitle.getText().toString());
        assertEquals("公司", setting.textCompanyTitle.getText().toString());
        // a member's pay settings offer no test card
        MenuPaySetting pay = (MenuPaySetting) MemberLogin.open(setting, Page.PAGE_CREDIT);
        assertFalse(pay.btnTest.isShown());
    }

    /** The network drops twice (Wi-Fi, then mobile data) and comes back: no offline banner stays. */
    @Test
    public void offlineBannerGoesWhenTheNetworkComesBack() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000903"), Page.PAGE_MENU);
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findViewById(R.id.btn_network_error).isShown());
        shadowOf(cm).setActiveNetworkInfo(connected);
        menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.findViewById(R.id.btn_network_error));
    }

    @Test
    public void updateOpensTheStorePage() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000902"), Page.PAGE_MENU);
        menu.btnUpdate.performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + menu.getPackageName(), store.getDataString());
    }
}
