/*
 * Promo codes and coupons: a member redeems a code on the coupon page, and "check
 * coupons" turns to the coupon list, which holds the new coupon, whose card calls a taxi with it
 * (also when location is allowed only once the card's call page is open), and whose fleet call is the
 * same whether or not the pick-up's busy areas are known yet; a code can be redeemed once.
 * On the call screen the coupon row offers the member's coupons, and the one picked goes
 * with the call.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.CouponDetailAdapter;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.pay.PaySelectCoupon;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    static MenuCouponFragmentEnter redeem(MenuEnterCoupon page, String code) throws InterruptedException {
        MenuCouponFragmentEnter enter = (MenuCouponFragmentEnter) page.myFragmentAdapter.getItem(0);
        enter.coupon_num.setText(code);
        enter.active_coupon.performClick();
        return enter;
    }

    /** Redeems WELCOME100, checks the coupons and taps the new card's 叫車: its call page. */
    static SelectConditionCallCarFragment cardCallPage(MenuEnterCoupon page) throws InterruptedException {
        redeem(page, "WELCOME100");
        PayScreens.waitFor("NT$100", () -> PayScreens.dialogText().contains("NT$100"));
        PayScreens.clickDialogButton(page.getString(R.string.menu_coupon_check_coupon));
        MenuCouponFragmentUse use = (MenuCouponFragmentUse) page.myFragmentAdapter.getItem(1);
        PayScreens.waitFor("the card's call button", () -> use.couponRecyclerView.getChildCount() > 0 && !use.couponRecyclerView.isLayoutRequested());
        RentLaunchTest.tap(((CouponDetailAdapter.ViewHolder) use.couponRecyclerView.findViewHolderForAdapterPosition(0)).btnCallCar);
        return (SelectConditionCallCarFragment) page.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment");
    }

    @Test
    public void redeemedCodeShowsInCouponList() throws Exception {
        CallTaxiTest.atTaipei101();
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(MemberLogin.logIn("0912000101"), Page.PAGE_COUPON);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        redeem(page, "WELCOME100");
        PayScreens.waitFor("NT$100", () -> PayScreens.dialogText().contains("NT$100"));
        PayScreens.clickDialogButton(app.getString(R.string.menu_coupon_check_coupon));
        assertEquals(1, page.mViewPager.getCurrentItem());
        MenuCouponFragmentUse use = (MenuCouponFragmentUse) page.myFragmentAdapter.getItem(1);
        PayScreens.waitFor("the coupons to use listed", () -> use.couponAdapter.getItemCount() > 0);
        assertEquals(1, use.couponAdapter.getItemCount());
        assertEquals("100", use.couponList.get(0).getAmt());
        // the card's 叫車, then 立即叫車, opens the call screen with the coupon, and the call carries it
        PayScreens.waitFor("the card's call button", () -> use.couponRecyclerView.getChildCount() > 0 && !use.couponRecyclerView.isLayoutRequested());
        RentLaunchTest.tap(((CouponDetailAdapter.ViewHolder) use.couponRecyclerView.findViewHolderForAdapterPosition(0)).btnCallCar);
        SelectConditionCallCarFragment choose = (SelectConditionCallCarFragment) page.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment");
        RentLaunchTest.tap(choose.btnCallTaxi);
        ShadowChoreographer.setPaused(true); // frames wait for the clock: the call's waiting animation is endless
        PayScreens.waitFor("the call screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        CallCarActivity call = (CallCarActivity) StartApp.follow(page, null);
        PayScreens.waitFor("the coupon row", () -> call.btnCoupon.isShown());
        assertEquals("折抵 NT$100", call.btnCoupon.getText().toString());
        assertEquals("WELCOME100", CallTaxiTest.callTaxi(call).getDispatchInfo().getCoupon().getActId());
    }

    @Test
    public void couponPickedOnTheCallScreenGoesWithTheCall() throws Exception {
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(MemberLogin.logIn("0912000103"), Page.PAGE_COUPON);
        redeem(page, "RIDE50");
        PayScreens.waitFor("NT$50", () -> PayScreens.dialogText().contains("NT$50"));
        CallCarActivity call = CallTaxiTest.callScreen("0912000103");
        assertEquals("不使用優惠", call.btnCoupon.getText().toString());
        call.btnCoupon.performClick();
        Intent request = shadowOf(call).peekNextStartedActivityForResult().intent;
        PaySelectCoupon coupons = PayScreens.next(PaySelectCoupon.class);
        PayScreens.until("the two coupons listed", () -> coupons.couponAdapter.getItemCount() == 2 && coupons.couponRecyclerView.getChildCount() == 2);
        RentLaunchTest.tapRow(coupons.couponRecyclerView, 1);
        PayScreens.returnResult(coupons, call, request);
        assertEquals("折抵 NT$50", call.btnCoupon.getText().toString());
        Work work = CallTaxiTest.callTaxi(call);
        assertEquals("RIDE50", work.getDispatchInfo().getCoupon().getActId());
    }

    /** Far from any taxi the pick-up's area is busy: the card's 優惠車隊叫車 calls alike before and after the busy areas are known. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void fleetCallIsTheSameOnceTheBusyAreasAreKnown() throws Exception {
        CallTaxiTest.atTaipei101();
        Location hills = new Location(LocationManager.GPS_PROVIDER); // the device is in the hills, 25 km from Hsinchu
        hills.setLatitude(24.6);
        hills.setLongitude(121.1);
        hills.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(hills);
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn("0912000105");
        PayScreens.waitFor("the map's pick-up", () -> home.dispatchInfo.getOrigin() != null);
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(home, Page.PAGE_COUPON);
        SelectConditionCallCarFragment choose = cardCallPage(page);
        // the first call asks for the busy areas at the pick-up; the second has them
        RentLaunchTest.tap(choose.btnB330);
        PayScreens.waitFor("the first call screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent first = shadowOf(page).getNextStartedActivity();
        assertEquals(1, ((TaxiApp) page.getApplication()).getBusyBusiness().size());
        RentLaunchTest.tap(choose.btnB330);
        PayScreens.waitFor("the second call screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent second = shadowOf(page).getNextStartedActivity();
        assertEquals(first.getStringExtra("business") + " " + first.getStringExtra("condition"), second.getStringExtra("business") + " " + second.getStringExtra("condition"));
    }

    @Test
    public void codeIsRedeemedOnceAndUnknownCodesAreRefused() throws Exception {
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(MemberLogin.logIn("0912000102"), Page.PAGE_COUPON);
        redeem(page, "RIDE50");
        PayScreens.waitFor("the NT$50 coupon redeemed again", () -> PayScreens.dialogText().contains("NT$50"));
        redeem(page, "RIDE50");
        PayScreens.waitFor("已兌換過", () -> PayScreens.dialogText().contains("已兌換過"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("此優惠碼已兌換過"));
        redeem(page, "NOSUCH");
        PayScreens.waitFor("查無此優惠碼", () -> PayScreens.dialogText().contains("查無此優惠碼"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("查無此優惠碼：NOSUCH"));
    }

    /** Location is allowed only after the card's call page opened, so no origin is known yet when 叫車 is tapped. */
    @Test
    public void cardCallFindsTheOriginWhenLocationIsAllowedLate() throws Exception {
        DispatchActivity.dispatchInfo = null; // a new start of the app (a new process) holds no stops yet
        MenuEnterCoupon page = (MenuEnterCoupon) MemberLogin.open(MemberLogin.logIn("0912000104"), Page.PAGE_COUPON);
        SelectConditionCallCarFragment choose = cardCallPage(page);
        // the member allows location when the page asks
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(page).getNextStartedActivity().getAction());
        CallTaxiTest.atTaipei101();
        RentLaunchTest.tap(choose.btnCallTaxi);
        ShadowChoreographer.setPaused(true);
        PayScreens.waitFor("the call screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(CallCarActivity.class.getName(), shadowOf(page).peekNextStartedActivity().getComponent().getClassName());
    }
}
