/*
 * A9, the personal menu: a member opens it from home and gets the server's function buttons
 * after the fixed ones; its settings button opens the settings page. A13: its update button
 * opens the app's store page.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuMainPageTest {

    @Test
    public void memberMenuShowsServerButtonsAndOpensSettings() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912000901");
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(home, Page.PAGE_MENU);
        MemberLogin.await(() -> StartApp.screenText(menu.layoutFunction).contains("常用地點"));
        String text = StartApp.screenText(menu.layoutFunction);
        assertTrue(text, text.contains("常用地點") && text.contains("推薦獎勵") && text.contains("設定 Email"));
        menu.btnSetting.performClick();
        Activity next = StartApp.follow(menu, null);
        assertTrue(next.getClass().getName(), next instanceof MenuSetting);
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
