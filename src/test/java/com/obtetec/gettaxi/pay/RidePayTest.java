/*
 * Paying a ride on board: a member calls a taxi, the driver (played through
 * the dispatch and pay servers' driver side) takes the work and carries the rider. When the
 * driver asks for the fare, the app opens the pay method choice with it; on board the rider may
 * switch to paying in the app; a card charge that fails is shown on the ride screen, whose fix
 * switches the ride to in-app payment; a card ride's screen names the card the call was made
 * with; when the driver refuses the card, the member's pay methods are offered instead, and the
 * fare paid to customer service reaches the card gateway, which refuses it; a welfare offset of
 * the pickup's area is chosen from the list's rows for the ride.
 * A member with no card chosen yet gets the pay choice without one (it once crashed there).
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.ChangePayMethodFragment;
import com.obtetec.gettaxi.callcar.OffsetConfirmFragment;
import com.obtetec.gettaxi.callcar.OffsetFragment;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.obtetec.gettaxi.rent.RentLaunchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RidePayTest {

    /** The driver's app at the dispatch server, beside the moves of {@link CarComingTest#driver}: "fare" reports the meter, "pay" asks for the fare. */
    private static void driver(Work work, String action, String value) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://driverapi.taxi-service.example/drvapi/v1/work/" + action + "?work_id=" + work.getWorkId() + "&amt=" + value);
        http.send();
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"OK\""));
    }

    /**
     * The member (with a card saved through the payment settings' test-card button, when asked)
     * calls a taxi paid as payUi says from Taipei Main Station; the driver takes it and the rider boards.
     */
    private static OnCar ride(String phone, int payUi, boolean withCard) throws Exception {
        MemberLogin.logIn(phone);
        if (withCard) PayScreens.saveTestCard();
        ShadowChoreographer.setPaused(true);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        DispatchInfo info = new DispatchInfo();
        ArrayList<Address> points = new ArrayList<>();
        points.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        points.add(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468), "台北101", "110", "臺北市", "信義區"));
        info.setPoint(points);
        info.setPayMethodUi(payUi);
        // a card call carries the card chosen for it (the member's default card)
        if (withCard && payUi == 1) info.setCreditCard(UiHelper.getSelectedCreditCard(app, new ArrayList<>(List.of("creditcard"))));
        CallCarActivity call = (CallCarActivity) StartApp.follow(null, new Intent(app, CallCarActivity.class).putExtra("dispatchInfo", info));
        PayScreens.waitFor("the call screen's conditions", () -> call.dispatchInfo.getLastGetConditionTime("1") > 0);
        call.btnCallCar.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        Fragment terms = call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment");
        if (terms != null) terms.getView().findViewById(R.id.btn_complete).performClick();
        PayScreens.waitFor("the called work in the works", () -> app.getFocusWork() != null && app.getWorkList().containsKey(app.getFocusWork().getWorkId()));
        shadowOf(Looper.getMainLooper()).idle();
        Work work = app.getFocusWork();
        CarComingTest.driver(work, 2);
        CarComingTest.driver(work, 5);
        return (OnCar) CarComingTest.pollUntil(call, OnCar.class);
    }

    @Test
    public void driverAskingTheFareOpensThePayChoiceWithIt() throws Exception {
        OnCar onCar = ride("0900000003", 0, true);
        driver(onCar.work, "pay", "285");
        PayScreens.until("the pay choice for the asked fare", () -> shadowOf(onCar).peekNextStartedActivity() != null);
        PayMpaySelectPaymethod choice = PayScreens.next(PayMpaySelectPaymethod.class);
        assertEquals("285", ((TaxiApp) choice.getApplication()).mTmpMpayBean.getAmt());
        assertEquals(onCar.work.getWorkId(), ((TaxiApp) choice.getApplication()).mTmpMpayBean.getDphwid());
        assertEquals("車資 285 元", choice.textPrice.getText().toString());
        assertTrue(choice.selectedCreditCard.getCardNum().endsWith("1232"));
    }

    @Test
    public void payChoiceWithoutAChosenCardWaitsForOne() throws Exception {
        OnCar onCar = ride("0912000805", 0, false);
        driver(onCar.work, "pay", "150");
        PayScreens.until("the pay choice with no card", () -> shadowOf(onCar).peekNextStartedActivity() != null);
        PayMpaySelectPaymethod choice = PayScreens.next(PayMpaySelectPaymethod.class);
        assertEquals("尚未設定信用卡", choice.viewPaymethod.textPaymethod.getText().toString());
        assertFalse(choice.btnRequirePrice.isClickable());
        assertFalse(choice.isFinishing());
    }

    /** The ride screen's pay change: the reasons to change how the ride is paid. */
    private static ChangePayMethodFragment changeReasons(OnCar onCar) throws InterruptedException {
        onCar.btnPaymethodChange.performClick();
        PayScreens.until("the pay change reasons", () -> onCar.getSupportFragmentManager().findFragmentByTag("changePayMethodFragment") != null);
        return (ChangePayMethodFragment) onCar.getSupportFragmentManager().findFragmentByTag("changePayMethodFragment");
    }

    @Test
    public void riderSwitchesToPayingInTheAppOnBoard() throws Exception {
        OnCar onCar = ride("0912000802", 0, false);
        driver(onCar.work, "fare", "190");
        changeReasons(onCar).btnCustomerReason.performClick();
        PayScreens.until("the in-app pay page", () -> shadowOf(onCar).peekNextStartedActivity() != null);
        Intent pay = shadowOf(onCar).getNextStartedActivity();
        assertEquals(PayMpayMainPage.class.getName(), pay.getComponent().getClassName());
        assertEquals("190", pay.getStringExtra("amt"));
        assertEquals(onCar.work.getWorkId(), pay.getStringExtra("dphwid"));
    }

    @Test
    public void driverRefusingTheCardOffersTheMembersPayMethodsAndTheFareGoesToCustomerService() throws Exception {
        OnCar onCar = ride("0900000005", 1, true);
        // the ride screen names the card the call was made with (not the first e-wallet)
        PayScreens.until("the ride's pay method", () -> onCar.textPaymethod.getText().length() > 0);
        assertTrue(onCar.textPaymethod.getText().toString(), onCar.textPaymethod.getText().toString().startsWith("信用卡"));
        TaxiApp app = (TaxiApp) onCar.getApplication();
        driver(onCar.work, "fare", "260");
        assertEquals(onCar.work.getPayState().getEncodeCardNo(), UiHelper.getSelectedCreditCard(app, new ArrayList<>(List.of("creditcard"))).getEncodeNum());
        MtaxiButton driverReason = changeReasons(onCar).btnDriverReason;
        PayScreens.until("the driver-refused button laid out", () -> driverReason.getHeight() > 0);
        assertEquals("司機拒收", driverReason.getText().toString());
        tap(driverReason);
        PayScreens.until("the driver-refused page", () -> shadowOf(onCar).peekNextStartedActivity() != null);
        PayMpayDriverRefused refused = PayScreens.next(PayMpayDriverRefused.class);
        assertFalse(refused.isFinishing());
        assertEquals("creditcard", refused.selectedMpaymethod.getmCode());
        // the fare of the ride is paid to customer service's account, and the card gateway refuses the charge
        PayScreens.until("the refused page's pay button laid out", () -> refused.btnPayFare.getHeight() > 0);
        tap(refused.btnPayFare);
        PayScreens.until("the payment id and the confirm page", () -> app.mTmpMpayBean.getEcid() != null && !app.mTmpMpayBean.getEcid().isEmpty()
                && shadowOf(refused).peekNextStartedActivity() != null);
        PayMpayConfirmV2 confirm = PayScreens.next(PayMpayConfirmV2.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PayScreens.until("the confirm page with the fare 260", () -> "260".equals(app.mTmpMpayBean.getAmt()) && confirm.findViewById(R.id.btn_pay_fare).getHeight() > 0);
        assertEquals("260", app.mTmpMpayBean.getAmt());
        tap(confirm.findViewById(R.id.btn_pay_fare));
        PayScreens.until("the card gateway's answer", () -> PayScreens.dialogText().contains("信用卡"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("此信用卡未綁定"));
    }

    @Test
    public void failedCardChargeIsShownAndTheRideSwitchedToPayInApp() throws Exception {
        OnCar onCar = ride("0912000803", 1, false);
        driver(onCar.work, "pay", "410");
        PayScreens.until("信用卡扣款失敗 notice", () -> PayScreens.dialogText().contains("信用卡扣款失敗"));
        PayScreens.clickDialogButton(onCar.getString(R.string.call_car_balance_not_enough_change_paymethod));
        PayScreens.until("the in-app pay page after the failed charge", () -> shadowOf(onCar).peekNextStartedActivity() != null);
        Intent pay = shadowOf(onCar).getNextStartedActivity();
        assertEquals(PayMpayMainPage.class.getName(), pay.getComponent().getClassName());
        assertEquals("410", pay.getStringExtra("amt"));
        assertEquals(0, onCar.work.getPayState().getPaymethod());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void welfareOffsetIsChosenForTheRideOnBoard() throws Exception {
        OnCar onCar = ride("0912000804", 0, false);
        // the ride screen scrolls, so on a phone the subsidy button keeps its height
        PayScreens.until("the subsidy button laid out", () -> onCar.btnOffset.getVisibility() == View.VISIBLE && !onCar.btnOffset.isLayoutRequested());
        // the rider scrolls to it, which brings 其他 under the screen's middle
        NestedScrollView ride = (NestedScrollView) onCar.btnOther.getParent().getParent();
        ride.scrollTo(0, onCar.btnOther.getTop() + onCar.btnOther.getHeight() / 2 - ride.getHeight() / 2);
        Rect onScreen = new Rect();
        assertTrue(onCar.btnOffset.getGlobalVisibleRect(onScreen) && onScreen.height() == onCar.btnOffset.getHeight());
        RentLaunchTest.tap(onCar.btnOffset);
        PayScreens.until("the two offsets listed", () -> onCar.getSupportFragmentManager().findFragmentByTag("offsetFragment") != null
                && ((OffsetFragment) onCar.getSupportFragmentManager().findFragmentByTag("offsetFragment")).recyclerOffset.getChildCount() == 2);
        OffsetFragment offsets = (OffsetFragment) onCar.getSupportFragmentManager().findFragmentByTag("offsetFragment");
        // the list draws a row for each offset of the area, on a ground of its own over the ride screen
        assertEquals(PixelFormat.OPAQUE, offsets.getView().getBackground().getOpacity());
        // a tap on the list's empty part, the screen's middle, stays on the list: the ride screen beneath opens nothing
        ViewGroup screen = (ViewGroup) offsets.getView().getParent().getParent();
        assertTrue(screen.getHeight() / 2 > offsets.btnOffsetCancel.getBottom());
        shadowOf(onCar).clearNextStartedActivities();
        RentLaunchTest.tapRow(screen, screen.indexOfChild((View) offsets.getView().getParent()), false);
        RentLaunchTest.tapRow(offsets.recyclerOffset, offsets.offsetAdapter.getItem(0).getId().equals("taipeiwelfare") ? 0 : 1);
        PayScreens.until("the offset confirm page", () -> onCar.getSupportFragmentManager().findFragmentByTag("offsetConfirmFragment") != null);
        assertNull(shadowOf(onCar).getNextStartedActivity());
        OffsetConfirmFragment confirm = (OffsetConfirmFragment) onCar.getSupportFragmentManager().findFragmentByTag("offsetConfirmFragment");
        assertEquals(PixelFormat.OPAQUE, confirm.getView().getBackground().getOpacity());
        confirm.checkbox.performClick();
        confirm.btnComplete.performClick();
        PayScreens.until("the offset list to close", () -> offsets.isRemoving() || !offsets.isAdded());
        assertEquals("臺北市敬老愛心卡", onCar.btnOffset.getText().toString());
        assertEquals("taipeiwelfare", onCar.work.getPayState().getOffset().getId());
    }
}
