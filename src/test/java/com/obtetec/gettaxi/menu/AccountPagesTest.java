/*
 * The account's notices and pages: a guest asking for the personal menu is offered to register;
 * a fresh install's register screen shows the login server's welcome and opens its help,
 * policy and terms pages, and a member who has not read the updated terms agrees to them on the
 * home screen; a web page's link into the app opens the page it names, and only the app's own
 * pages use the web screen's bridge; pushes
 * delivered to the app's messaging service post notifications that each open their own page,
 * are acted on by the screen shown, receipted to the member service and kept in the
 * notification inbox; published ads show in the home carousel and the ads tab, and a
 * tap is counted; a discount bill's link redeems it into the discount records; a
 * partner's point package link leads to paying for the chosen package.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.booking.BookingFragment;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.discount.ActivityPointPartnerAdd;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.pay.PayMpayMainPage;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.PushMessagingService;
import com.obtetec.gettaxi.pay.PayScreens;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Test
    public void guestAskingForMemberPageIsOfferedToRegister() throws Exception {
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn("0900000000");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        home.btnPersonal.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(app.getString(R.string.login_later_msg)));
        assertFalse(shadowOf(home).peekNextStartedActivity() != null
                && MenuMainPage.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        PayScreens.clickDialogButton(app.getString(R.string.login_later_register));
        Activity next = StartApp.follow(home, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityRegister);
        assertFalse(app.getSharedPreferences("loginJson", 0).contains("loginJson"));
    }

    @Test
    public void memberAgreesToUpdatedTerms() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001701");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.waitFor("the updated terms notice", () -> PayScreens.dialogText().contains(app.getString(R.string.term_update_msg)));
        assertFalse(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        PayScreens.waitFor("the terms agreed stored", () -> app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        assertTrue(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        // the server now holds a read time, so the next login's check finds the terms read
        app.getSharedPreferences("PickTeam", 0).edit().remove("isTermAgree").commit();
        new com.obtetec.gettaxi.asynctask.GetTermReadTime(app).executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).get();
        assertTrue(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
    }

    @Test
    @Config(qualifiers = "zh-rTW-w360dp-h640dp")
    public void freshInstallShowsTheLoginServersWelcomeAndPages() throws Exception {
        // a first start: the launcher asks the login server before the register screen opens
        ActivityRegister register = (ActivityRegister) StartApp.launch();
        assertEquals("歡迎加入，請先驗證手機號碼", register.textWelcomeMg.getText().toString());
        String[] pages = {"login_help", "login_term", "purpose"};
        MtaxiButton[] buttons = {register.btnHelp, register.btnPrivacyPolicy, register.btnTerm};
        for (int i = 0; i < pages.length; i++) {
            RentLaunchTest.tap(buttons[i]);
            MWebView page = (MWebView) StartApp.follow(register, null);
            String url = "https://www.taxi-service.example/mtaxi/" + pages[i];
            assertEquals(url, page.getIntent().getStringExtra("url"));
            // on a phone the page shows under its title, whose bar holds 關閉
            assertTrue(page.webView.isShown() && page.webView.getMeasuredHeight() > page.getWindow().getDecorView().getHeight() / 2);
            assertEquals(buttons[i].getText().toString(), page.textTitle.getText().toString());
            // the page stays in the web view, whose buttons read what they do
            assertFalse(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url));
            assertEquals("上一頁", page.btnPrevious.getText().toString());
            assertEquals("關閉", page.btnClose.getText().toString());
            RentLaunchTest.tap(page.btnClose);
            assertTrue(page.isFinishing());
            StartApp.follow(page, null);
        }
    }

    /** A web page's link into the app opens the page it names. */
    @Test
    public void webPagesLinkIntoTheAppOpensItsPage() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001706");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        MWebView web = (MWebView) StartApp.openLink(home, "page=web&title=" + Uri.encode("最新消息")
                + "&url=" + Uri.encode("https://www.taxi-service.example/mtaxi/news"));
        assertEquals("最新消息", web.textTitle.getText().toString());
        // the member taps the page's link to the profile
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "https://taxi.example/app?page=profile"));
        Activity profile = StartApp.follow(web, null);
        assertTrue(profile.getClass().getName(), profile instanceof MenuMember);
    }

    /** The app's page hides its title bar through the bridge; a page of another site, followed from it, may not close the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onlyTheAppsOwnPagesUseTheBridge() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001709");
        PayScreens.clickDialogButton(home.getString(R.string.term_agree));
        MWebView web = (MWebView) StartApp.openLink(home, "page=web&title=" + Uri.encode("最新消息")
                + "&url=" + Uri.encode("https://www.taxi-service.example/mtaxi/news"));
        MWebView.JavascriptHandler bridge = (MWebView.JavascriptHandler) shadowOf(web.webView).getJavascriptInterface("param");
        // the app's page shows itself without the title bar
        PayScreens.until("the page laid out", () -> !web.titleBar.isLayoutRequested());
        fromPageScript(() -> bridge.showTitleBar(false));
        assertEquals(View.GONE, web.titleBar.getVisibility());
        // the member follows the page's link to a partner's site, which the web view loads
        String partner = "https://partner.example/offer";
        assertFalse(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, partner));
        shadowOf(web.webView).performSuccessfulPageLoadClientCallbacks();
        web.webView.loadUrl(partner);
        shadowOf(Looper.getMainLooper()).idle();
        fromPageScript(bridge::closeWebView);
        assertFalse(web.isFinishing());
    }

    /** A page's script calls the bridge on the web view's own thread, as WebView does; then the screen runs. */
    static void fromPageScript(Runnable script) throws Exception {
        java.util.concurrent.FutureTask<Void> call = new java.util.concurrent.FutureTask<>(script, null);
        new Thread(call, "JavaBridge").start();
        call.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Google Play services delivers a push to the app's messaging service. */
    static void deliverPush(String title, String msg, String page, String para) {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("from", "fcm-sender");
        push.putExtra("title", title);
        push.putExtra("msg", msg);
        push.putExtra("type", "4");
        push.putExtra("page", page);
        push.putExtra("save", "y");
        if (para != null) push.putExtra("para", para);
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesAreNotifiedActedOnReceiptedAndKeptInInbox() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001702");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        deliverPush("優惠通知", "本週搭車享九折", "opencoupon", null);
        deliverPush("預約叫車通知", "您預約的車輛尚未派遣成功", "bookingnocar", "{\"Type\":\"General\",\"Alert\":\"目前無車可派，要改約其他時間嗎？\","
                + "\"ButtonList\":[{\"Text\":\"稍後再說\",\"Action\":\"Cancel\"}]}");

        // each notification opens the app's launcher with its own push
        Map<String, Intent> opens = new HashMap<>();
        Map<String, String> channels = new HashMap<>();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent open = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(PickTeam.class.getName(), open.getComponent().getClassName());
            opens.put(open.getStringExtra("page"), open);
            channels.put(open.getStringExtra("page"), posted.getChannelId());
        }
        assertEquals(Set.of("opencoupon", "bookingnocar"), opens.keySet());
        // each goes to its event's channel, whose sound it makes: a title that names a call to the call's
        assertEquals(Map.of("opencoupon", "other", "bookingnocar", "call_car"), channels);
        // the screen shown acts on the newest page id
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("目前無車可派"));
        PayScreens.clickDialogButton("稍後再說");
        // tapping the older notification opens its page; the newer one brings the home screen, which shows its push again
        Activity coupon = StartApp.follow(home, opens.get("opencoupon"));
        assertTrue(coupon.getClass().getName(), coupon instanceof MenuEnterCoupon);
        Activity opened = StartApp.follow(coupon, opens.get("bookingnocar"));
        assertTrue(opened.getClass().getName(), opened instanceof GmapMainActivity);
        PayScreens.waitFor("目前無車可派", () -> PayScreens.dialogText().contains("目前無車可派"));
        PayScreens.clickDialogButton("稍後再說");

        // the inbox keeps both, and the member service holds the receipt of each
        MenuOther inbox = (MenuOther) MemberLogin.open((BaseActivity) opened, Page.PAGE_PUSH_RECORD);
        assertEquals(1, inbox.binding.viewPager.getCurrentItem());
        PayScreens.waitFor("the inbox's notices tab", () -> inbox.getSupportFragmentManager().findFragmentByTag("f1") != null);
        MenuNotifyTab tab = (MenuNotifyTab) inbox.getSupportFragmentManager().findFragmentByTag("f1");
        PayScreens.waitFor("the two notices listed", () -> tab.getNotificationAdapter() != null && tab.getNotificationAdapter().getItemCount() == 2);
        assertEquals(2, tab.getNotificationAdapter().getItemCount());
        assertTrue(inbox.binding.btnNotifyIcon.isShown());
        JSONArray receipts = new JSONObject(read("https://cc.backend.example/ccapp/cgi/get.do/pushRecordGet?phone=0912001702")).getJSONArray("list");
        assertEquals(2, receipts.length());
        assertEquals("4", receipts.getJSONObject(0).getString("calltype"));
    }

    /** A general booking's notice in the inbox opens the general booking form, not the tour tab. */
    @Test
    public void generalBookingNoticeOpensTheGeneralForm() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001708");
        PayScreens.clickDialogButton(home.getString(R.string.term_agree));
        deliverPush("預約叫車", "預約一般叫車享優惠", "bookinggeneral", null);
        BaseActivity shown = (BaseActivity) StartApp.follow(home, null);
        MenuOther inbox = (MenuOther) MemberLogin.open(shown, Page.PAGE_PUSH_RECORD);
        PayScreens.waitFor("the inbox's notices tab", () -> inbox.getSupportFragmentManager().findFragmentByTag("f1") != null);
        MenuNotifyTab tab = (MenuNotifyTab) inbox.getSupportFragmentManager().findFragmentByTag("f1");
        PayScreens.waitFor("the notice listed", () -> tab.getNotificationAdapter() != null && tab.getNotificationAdapter().getItemCount() == 1);
        RecyclerView list = tab.getView().findViewById(R.id.list_notification);
        RentLaunchTest.tapRow(list, 0, true);
        RentLaunchTest.tapInRow(list, 0, R.id.btn_page);
        BookingMainActivity booking = (BookingMainActivity) StartApp.follow(inbox, null);
        BookingFragment form = (BookingFragment) booking.statePagerAdapter.instantiateItem(booking.viewPager, booking.viewPager.getCurrentItem());
        assertEquals("General", form.bookingType);
    }

    /** What a backend answers a GET (the push console's, the ad back office's view). */
    static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The ad back office publishes an ad to a phase of a placement; returns the ad's id. */
    static String publishAd(String placement, String phase, JSONObject ad) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://api.service.example/api/v2/advertisement/publish");
        http.post(new JSONObject().put("placement", placement).put("phase", phase).put("ad", ad).toString(), HttpConnection.MEDIA_TYPE_JSON);
        return new JSONObject(http.getResponseData()).getString("newAdId");
    }

    /** Taps counted for the ad, as the ad back office reports them. */
    static int taps(String id) {
        try {
            return new JSONObject(read("https://drvmsgapi.taxi-company.example/AdPublish/AdReport.ashx?newAdId=" + id)).optInt("Click");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void publishedAdsShowOnHomeAndInTheAdsTabAndTapsAreCounted() throws Exception {
        JSONObject ad = new JSONObject().put("name", "spring").put("title", "春節搭車優惠").put("body", "搭車享九折")
                .put("url", "https://api.service.example/ads/spring.png").put("format", "image").put("action_type", 2).put("action_target", "opencoupon");
        String id = publishAd("before_ride", "have_car_map", ad);
        publishAd("before_ride", "benefit", ad);
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn("0912001707");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        // the home carousel shows the ad; a tap opens its page and is counted
        RecyclerView slots = (RecyclerView) home.viewPager2.getChildAt(0);
        PayScreens.waitFor("the ad in the home carousel", () -> home.viewPager2.getAdapter() != null && home.viewPager2.getAdapter().getItemCount() == 1 && slots.getChildCount() == 1);
        View slot = slots.getChildAt(0);
        assertTrue(slot.isShown() && slot.getHeight() > 0);
        slot.performClick();
        Activity coupon = StartApp.follow(home, null);
        assertTrue(coupon.getClass().getName(), coupon instanceof MenuEnterCoupon);
        PayScreens.waitFor("the ad's tap counted", () -> taps(id) == 1);
        assertEquals(1, taps(id));
        // the ads tab lists it
        MenuOther other = (MenuOther) MemberLogin.open((BaseActivity) coupon, Page.PAGE_OTHER);
        assertEquals(0, other.binding.viewPager.getCurrentItem());
        PayScreens.waitFor("the ad in the ads tab", () -> other.getSupportFragmentManager().findFragmentByTag("f0") != null
                && ((MainMenuAdFragment) other.getSupportFragmentManager().findFragmentByTag("f0")).listAd.getChildCount() == 1);
        MainMenuAdFragment tab = (MainMenuAdFragment) other.getSupportFragmentManager().findFragmentByTag("f0");
        assertTrue(StartApp.screenText(tab.listAd), StartApp.screenText(tab.listAd).contains("春節搭車優惠"));
    }

    @Test
    public void discountBillLinkRedeemsIntoTheRecords() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001703");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        DiscountMainRecordActivity records = (DiscountMainRecordActivity) StartApp.openLink(home, "page=discount_bill_open&did=DISC200");
        PayScreens.waitFor("已兌換 200 點", () -> PayScreens.dialogText().contains("已兌換 200 點"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("已兌換 200 點"));
        PayScreens.clickDialogButton(app.getString(R.string.mpoint_third_pay_check_info));
        assertEquals(DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD, records.tabLayout.getSelectedTabPosition());
        PayScreens.waitFor("the redeemed bill in the records", () -> records.discountRecordFragment != null && records.discountRecordFragment.recordAdapter != null
                && records.discountRecordFragment.recordAdapter.getItemCount() == 1);
        assertEquals(1, records.discountRecordFragment.recordAdapter.getItemCount());
        // the bill is redeemed once
        records.openDiscountBill();
        PayScreens.waitFor("已兌換過 notice", () -> PayScreens.dialogText().contains("已兌換過"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("此兌換碼已兌換過"));
    }

    @Test
    public void partnerPackageLinkGoesToPaymentWithTheChosenPackage() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001704");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.clickDialogButton(app.getString(R.string.term_agree));
        ActivityPointPartnerAdd buy = (ActivityPointPartnerAdd) StartApp.openLink(home, "page=dpurse_buy&pid=P001");
        PayScreens.waitFor("the partner's two packages", () -> buy.partnerSalesItemAdapter.getItemCount() == 2);
        assertEquals("合作夥伴點數方案", buy.textMsg.getText().toString());
        RentLaunchTest.tapRow(buy.recyclerSaleItem, 1);
        assertEquals(1000, buy.selectedSaleItem.getPoints());
        buy.btnPay.performClick();
        Intent pay = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(PayMpayMainPage.class.getName(), pay.getComponent().getClassName());
        assertEquals("880", pay.getStringExtra("amt"));
        assertEquals("P001", pay.getStringExtra("pid"));
    }
}
