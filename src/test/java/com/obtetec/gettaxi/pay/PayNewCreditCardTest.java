/*
 * Add a credit card: the new-card screen opens from the payment settings, checks what was
 * typed and asks TapPay for a prime; TapPay's stand-in gives none, so the app says why and
 * stores no card.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayNewCreditCardTest {

    /**
     * Logs in as the suite's phone, opens the new-card screen through the payment settings'
     * button, fills the given number with a fixed expiry, CCV and holder name, taps complete and
     * returns the screen still open.
     */
    private PayNewCreditCard openAndType(String number) throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        MenuPaySetting menu = PayScreens.start(MenuPaySetting.class, new Intent());
        menu.btnNewCard.performClick();
        PayNewCreditCard screen = PayScreens.next(PayNewCreditCard.class);
        screen.editCardNumber.setText(number);
        screen.editCardDate.setText("12/39");
        screen.editCardCcv.setText("123");
        screen.editCardName.setText("WANG DA MING");
        screen.btnComplete.performClick();
        return screen;
    }

    @Test
    public void cardGoesToTapPayAndNothingIsStoredWithoutPrime() throws Exception {
        PayNewCreditCard screen = openAndType("4242 4242 4242 4242");
        // The card type is worked out from the typed number, here VISA.
        assertEquals("VISA", screen.cardType);
        // The dialog's text is the failure message, so a failed check shows what the screen said.
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("TapPay server is not reachable"));
        // Without a prime the screen is not closed.
        assertFalse(screen.isFinishing());
        PayDB payDB = new PayDB(screen);
        payDB.open();
        // An empty "ThirdPay" card list shows that nothing was saved.
        assertEquals(0, payDB.getCreditCardList("ThirdPay").size());
        payDB.close();
    }

    @Test
    public void numberOfNoKnownCardTypeIsRefusedBeforeTapPay() throws Exception {
        // This number matches no card type, so the screen's notice asks for a correct card number.
        openAndType("6011111111111117");
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("請輸入正確的卡號"));
    }
}
