/*
 * A8, the profile: a member saves a nickname and an e-mail; the member service stores them, the
 * profile service is sent the e-mail, the app's profile holds them and the page closes. An
 * invalid e-mail is refused before anything is sent.
 */
package com.obtetec.gettaxi.menu;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;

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
        MemberLogin.await(() -> member.isFinishing() || MemberLogin.dialogText().contains(asked));
        assertEquals("小明", app.getMemberProfile().getName());
        assertEquals("ming@mail.example", app.getMemberProfile().getMail());
        // a new address is confirmed by mail (the service answers 200); an unchanged one closes at once (204)
        if (!member.isFinishing()) {
            assertFalse(app.getMemberProfile().isMailConfirm());
            MemberLogin.clickInDialog(app.getString(R.string.understand));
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
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains(app.getString(R.string.rating_email_hint_error_format)));
        assertFalse(member.isFinishing());
        assertFalse("not-a-mail".equals(app.getMemberProfile().getMail()));
    }
}
