/*
 * Pay by typing the car number: from the pay hub's "car number" entry the number is looked
 * up at the pay gateway; a known car gives its driver's mid and the payment goes on to the
 * choice of pay method, an unknown one is refused.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMpayMvpnTest {

    private PayMpayMvpnV2 typeCarNumber(TaxiApp app, String mvpn) {
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnMvpn.performClick();
        assertEquals(TmpMpayBean.MPAY_METHOD_MVPN, app.mTmpMpayBean.getMethod());
        // PayMpaySelectPaymethod opens first and, with no QR id yet, sends the rider here
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        PayMpayMvpnV2 screen = PayScreens.start(PayMpayMvpnV2.class, new Intent());
        screen.editMvpn.setText(mvpn);
        screen.btnComplete.performClick();
        return screen;
    }

    @Test
    public void knownCarNumberGivesDriverAndGoesOnToPay() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayMvpnV2 screen = typeCarNumber(app, "ABC-1234");
        PayScreens.waitFor("car looked up", screen::isFinishing);
        assertEquals("ABC-1234", app.mTmpMpayBean.getQrId());
        assertFalse(app.mTmpMpayBean.getMid().isEmpty());
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCarNumberIsRefused() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayMvpnV2 screen = typeCarNumber(app, "ZZZ-0000");
        PayScreens.waitFor("the unknown car's refusal", () -> PayScreens.dialogText().contains("查無此車號"));
        assertFalse(screen.isFinishing());
        assertTrue(app.mTmpMpayBean.getMid() == null || app.mTmpMpayBean.getMid().isEmpty());
    }
}
