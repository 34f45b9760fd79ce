/*
 * Manage saved cards: the payment settings screen lists the cards stored on the phone, a card
 * opens in the card editor, and deleting it there unbinds it at the card service, removes it and
 * leaves the list empty when the editor returns.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuPaySettingTest {

    @Test
    public void addedCardOpensInEditorAndIsDeleted() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        MenuPaySetting menu = PayScreens.start(MenuPaySetting.class, new Intent());
        assertEquals(View.VISIBLE, menu.btnTest.getVisibility());
        menu.btnTest.performClick();
        PayScreens.clickDialogButton("新增可用的信用卡");
        assertEquals(1, menu.listPersonCard.getAdapter().getCount());

        menu.listPersonCard.performItemClick(null, 0, 0);
        Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
        PayEditCreditCard editor = PayScreens.next(PayEditCreditCard.class);
        assertTrue(editor.textCardNo.getText().toString().endsWith("1232"));
        editor.btnDelete.performClick();
        PayScreens.clickDialogButton("是");
        assertEquals(12, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        PayScreens.returnResult(editor, menu, request);
        assertEquals(0, menu.listPersonCard.getAdapter().getCount());
    }
}
