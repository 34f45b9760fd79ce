/*
 * Prepaid company balance: from the home's pay button, the signing hub (whose buttons say what
 * they do) and its top-up entry open the top-up screen on the member's prepaid company account,
 * which shows what is left on it at the prepaid service; a top-up goes on to its payment, made to
 * the prepaid accounts' pay account, which the pay center issues and the card gateway refuses (it
 * never pays).
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.obtetec.gettaxi.rent.RentLaunchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrepaySigningTest {

    @Test
    public void topUpGoesOnToItsPaymentWhichTheCardGatewayRefuses() throws InterruptedException {
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn(PayScreens.PHONE);
        PayScreens.saveTestCard();
        tap(home.btnPay);
        PayMpayMainPage hub = (PayMpayMainPage) StartApp.follow(home, null);
        tap(hub.btnSigning);
        PayMpaySigning signing = (PayMpaySigning) StartApp.follow(hub, null);
        PayScreens.waitFor("prepaid account", () -> signing.selectedSigning != null);
        // the hub's buttons say what they do
        assertEquals("開通企業簽單", signing.btnOpenSigning.getText().toString());
        assertEquals("簽單網址", signing.btnSigningUrl.getText().toString());
        assertEquals("紀錄", signing.btnSigningRecord.getText().toString());
        assertEquals("預付加值", signing.btnPointAdd.getText().toString());
        tap(signing.btnPointAdd);
        ActivityPointAdd topUp = (ActivityPointAdd) StartApp.follow(signing, null);
        PayScreens.waitFor("balance", () -> topUp.textBalance.getText().toString().equals("可用餘額 2000 元"));
        assertEquals("2", topUp.getIntent().getStringExtra("mode"));
        topUp.editPrice.setText("500");
        tap(topUp.btnDefaultThirdPay);
        PayMpaySelectPaymethod payment = (PayMpaySelectPaymethod) StartApp.follow(topUp, null);
        TaxiApp app = (TaxiApp) payment.getApplication();
        assertEquals("EBL-0001", app.mTmpMpayBean.getSid());
        assertEquals("500", app.mTmpMpayBean.getAmt());
        assertEquals("C24536806P", app.mTmpMpayBean.getPpeComid());
        assertEquals("預付加值", payment.textSid.getText().toString());
        tap(payment.btnRequirePrice);
        PayScreens.waitFor("payment id", () -> app.mTmpMpayBean.getEcid() != null && !app.mTmpMpayBean.getEcid().isEmpty());
        Activity confirm = StartApp.follow(payment, null);
        assertTrue(confirm instanceof PayMpayConfirmV2);
        // the phone plays the failure sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        tap(confirm.findViewById(R.id.btn_pay_fare));
        PayScreens.waitFor("the gateway's answer", () -> PayScreens.dialogText().contains("信用卡"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("此信用卡未綁定"));
    }
}
