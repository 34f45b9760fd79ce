/*
 * The profile: a member saves a nickname and an e-mail; the member service stores them, the
 * profile service is sent the e-mail, the app's profile holds them and the page closes. An
 * invalid e-mail is refused before anything is sent. Three taps on the title reveal the log-out
 * button, which asks before it logs out to the register screen; the next number that logs in
 * there gets nothing of the member who logged out. The birthday picker keeps the month shown.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.login.ActivityPhoneRegister;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.login.PhoneLoginTest;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuMemberTest {

    @Test
    public void savesNameAndEmailAndAsksToConfirm() throws Exception {
        MenuMember member = (MenuMember) MemberLogin.open(MemberLogin.logIn("0912000801"), Page.PAGE_PROFILE);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        member.editName.setText("小明");
        member.editMail.setText("ming@mail.example");
        member.btnComplete.performClick();
        String asked = app.getString(R.string.menu_setting_member_email_push);
        PayScreens.waitFor("the member page to close or ask", () -> member.isFinishing() || PayScreens.dialogText().contains(asked));
        assertEquals("小明", app.getMemberProfile().getName());
        assertEquals("ming@mail.example", app.getMemberProfile().getMail());
        // a new address is confirmed by mail (the service answers 200); an unchanged one closes at once (204)
        if (!member.isFinishing()) {
            assertFalse(app.getMemberProfile().isMailConfirm());
            PayScreens.clickDialogButton(app.getString(R.string.understand));
        }
        assertTrue(member.isFinishing());
    }

    @Test
    public void invalidEmailIsRefused() throws Exception {
        MenuMember member = (MenuMember) MemberLogin.open(MemberLogin.logIn("0912000802"), Page.PAGE_PROFILE);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        member.editName.setText("小華");
        member.editMail.setText("not-a-mail");
        member.btnComplete.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(app.getString(R.string.rating_email_hint_error_format)));
        assertFalse(member.isFinishing());
        assertFalse("not-a-mail".equals(app.getMemberProfile().getMail()));
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void emptyNicknameIsRefusedFromTheMailButtonToo() throws Exception {
        MenuMember member = (MenuMember) MemberLogin.open(MemberLogin.logIn("0912000805"), Page.PAGE_PROFILE);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        String stored = app.getSharedPreferences("PickTeam", 0).getString("member_name", null);
        member.editName.setText("");
        member.editMail.setText("qiang@mail.example");
        RentLaunchTest.tap(member.btnMailConfirm);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(app.getString(R.string.menu_setting_member_nickname_alert_msg)));
        assertFalse(member.isFinishing());
        assertEquals(stored, app.getSharedPreferences("PickTeam", 0).getString("member_name", null));
    }

    /** The birthday picker opens at the month shown, so confirming it keeps that month. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void birthdayPickerConfirmedKeepsTheMonthShown() throws Exception {
        MenuMember member = (MenuMember) MemberLogin.open(MemberLogin.logIn("0912000806"), Page.PAGE_PROFILE);
        String shown = member.dropBirthday.getText().toString();
        PayScreens.until("the birthday laid out", () -> member.dropBirthday.getHeight() > 0);
        RentLaunchTest.tap(member.dropBirthday);
        PayScreens.clickDialogButton(member.getString(android.R.string.ok));
        assertEquals(shown, member.dropBirthday.getText().toString());
    }

    /**
     * A member sets a name and an e-mail, logs out, and another number with
     * neither logs in; its page shows only its own data, and nothing of the first member's was
     * sent for it, also at its next login.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void logOutShowsAfterThreeTitleTapsAsksFirstAndLeavesNothingToTheNextNumber() throws Exception {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        BaseActivity home = MemberLogin.logIn("0912000803");
        MenuMember member = (MenuMember) MemberLogin.open(home, Page.PAGE_PROFILE);
        member.editName.setText("許雅婷");
        member.editMail.setText("yating.hsu");
        RentLaunchTest.tap(member.btnComplete);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(app.getString(R.string.rating_email_hint_error_format)));
        PayScreens.clickDialogButton(app.getString(R.string.iknow));
        member.editMail.setText("yating.hsu@mail.example");
        RentLaunchTest.tap(member.btnComplete);
        PayScreens.waitFor("the mail's notice", () -> PayScreens.dialogText().contains(app.getString(R.string.menu_setting_member_email_push)));
        PayScreens.clickDialogButton(app.getString(R.string.understand));
        member = (MenuMember) MemberLogin.open((BaseActivity) StartApp.follow(member, null), Page.PAGE_PROFILE);
        assertFalse(member.btnLogout.isShown());
        for (int i = 0; i < 3; i++) RentLaunchTest.tap(member.textTitle);
        RentLaunchTest.tap(member.btnLogout);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("確定要登出嗎"));
        PayScreens.clickDialogButton("登出");
        Activity next = StartApp.follow(member, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityRegister);
        assertFalse(app.isLoginSuccess());

        // the next number logs in through the register screen's phone entry
        ActivityPhoneRegister phone = PhoneLoginTest.phoneScreen((ActivityRegister) next);
        (phone.editPhone.isShown() ? phone.editPhone : phone.editPhoneNoTw).setText("0912000804");
        RentLaunchTest.tap(phone.btnReg);
        PhoneLoginTest.answerPassword(phone, "pw0912000804");
        Activity shown = phone;
        for (long until = System.currentTimeMillis() + 10000; (!app.isLoginSuccess() || shown instanceof ActivityPhoneRegister)
                && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        PayScreens.waitFor("the member service's profile", () -> app.getSharedPreferences("PickTeam", 0).contains("member_profile"));
        member = (MenuMember) MemberLogin.open((BaseActivity) shown, Page.PAGE_PROFILE);
        assertEquals("0912000804", member.textPhone.getText().toString());
        assertEquals("", member.editName.getText().toString());
        assertEquals("", member.editMail.getText().toString());

        // the app starts again and the number logs in once more; the services hold nothing of the first member's for it
        member.finish();
        shown.finish();
        app.logout();
        MemberLogin.logIn("0912000804");
        String stored = AccountPagesTest.read("https://cc.backend.example/ccapp/cgi/get.do/memInfoV2?encode_short_phone="
                + TaxiApp.getEncodePhone("0912000804"));
        assertFalse(stored, stored.contains("許雅婷"));
        String mail = AccountPagesTest.read("https://profile.example/api/v1.0/user?Phone=0912000804");
        assertFalse(mail, mail.contains("yating"));
    }
}
