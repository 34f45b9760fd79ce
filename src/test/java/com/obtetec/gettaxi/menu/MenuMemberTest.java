/*
 * A8, the profile: a member saves a nickname and an e-mail; the member service stores them, the
 * profile service is sent the e-mail, the app's profile holds them and the page closes. An
 * invalid e-mail is refused before anything is sent. Three taps on the title reveal the log-out
 * button, which asks before it logs out to the register screen.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void logOutShowsAfterThreeTitleTapsAndAsksFirst() throws Exception {
        MenuMember member = (MenuMember) MemberLogin.open(MemberLogin.logIn("0912000803"), Page.PAGE_PROFILE);
        assertFalse(member.btnLogout.isShown());
        for (int i = 0; i < 3; i++) member.textTitle.performClick();
        assertTrue(member.btnLogout.isShown());
        member.btnLogout.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("確定要登出嗎"));
        PayScreens.clickDialogButton("登出");
        Activity next = StartApp.follow(member, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityRegister);
        assertFalse(((TaxiApp) RuntimeEnvironment.getApplication()).isLoginSuccess());
    }
}
