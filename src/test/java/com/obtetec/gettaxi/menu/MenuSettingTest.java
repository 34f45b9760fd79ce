/*
 * Settings: a member sets the home address from the settings page (the address screen's
 * pick comes back as its result); it is kept locally under the home name, shown on the settings
 * page, and sent to the place service. Completing without an address is refused. The language
 * button switches the app between Chinese and English.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.app.LocaleManager;
import android.content.Intent;
import android.os.LocaleList;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.favorite.FavoriteNew;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuSettingTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void homeAddressIsSavedAndShown() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912001001"), Page.PAGE_MENU);
        menu.btnSetting.performClick();
        MenuSetting setting = (MenuSetting) StartApp.follow(menu, null);
        setting.btnHome.performClick();
        FavoriteNew pick = (FavoriteNew) StartApp.follow(setting, null);
        assertEquals(1, pick.target);
        // the empty address row spans the screen with its hint, and a tap opens the address search
        assertEquals("請輸入地址", pick.textAddress.getHint().toString());
        RentLaunchTest.tap(pick.textAddress);
        Intent search = shadowOf(pick).getNextStartedActivity();
        Address address = new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081));
        address.setAddress("臺北市中正區北平西路3號");
        shadowOf(pick).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", address));
        RentLaunchTest.tap(pick.btnComplete);
        assertTrue(pick.isFinishing());
        PayScreens.returnResult(pick, setting, pick.getIntent());
        assertEquals("臺北市中正區北平西路3號", setting.textHomeAddress.getText().toString());
        FavoriteBean home = FavoriteBean.getFavoriteHome(setting);
        assertEquals(25.047924, home.getAddress().getLocation().latitude, 1e-6);
    }

    @Test
    public void companyWithoutAddressIsRefused() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912001002"), Page.PAGE_MENU);
        menu.btnSetting.performClick();
        MenuSetting setting = (MenuSetting) StartApp.follow(menu, null);
        setting.btnCompany.performClick();
        FavoriteNew pick = (FavoriteNew) StartApp.follow(setting, null);
        pick.btnComplete.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(pick.getString(com.obtetec.gettaxi.R.string.address_failed)));
        assertTrue(!pick.isFinishing() && FavoriteBean.getFavoriteCompany(pick) == null);
    }

    /**
     * Taps the settings page's language button, then does the system's part (Robolectric's
     * LocaleManager only keeps the locales the app asks for): puts them into the configuration.
     * Returns the home that the app opens under them.
     */
    private static Activity switchLanguage(MenuSetting setting) throws InterruptedException {
        setting.btnLocale.performClick();
        LocaleList asked = setting.getSystemService(LocaleManager.class).getApplicationLocales();
        RuntimeEnvironment.setQualifiers("+b+" + asked.toLanguageTags().replace('-', '+'));
        return MemberLogin.open(setting, Page.PAGE_HOME);
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp-xhdpi") // a phone's screen, for the pictures
    public void languageSwitchesToEnglishAndBack() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912001003"), Page.PAGE_MENU);
        menu.btnSetting.performClick();
        Activity home = switchLanguage((MenuSetting) StartApp.follow(menu, null));
        StartApp.save(home, "target/home-en.png");
        String english = StartApp.screenText(home.getWindow().getDecorView());
        assertTrue(english, english.contains("Please confirm the pick-up point"));
        assertEquals("Menu", ((TextView) home.findViewById(R.id.btn_personal)).getText().toString());

        menu = (MenuMainPage) MemberLogin.open((BaseActivity) home, Page.PAGE_MENU);
        menu.btnSetting.performClick();
        MenuSetting setting = (MenuSetting) StartApp.follow(menu, null);
        assertEquals("Mobile 0912001003", setting.textPhone.getText().toString());
        home = switchLanguage(setting);
        StartApp.save(home, "target/home-zh.png");
        String chinese = StartApp.screenText(home.getWindow().getDecorView());
        assertTrue(chinese, chinese.contains(home.getString(R.string.map_main_hint_address)));
        assertFalse(chinese, chinese.contains("Please confirm the pick-up point"));
        assertEquals("選單", ((TextView) home.findViewById(R.id.btn_personal)).getText().toString());
    }
}
