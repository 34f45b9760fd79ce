/*
 * The account's notices and pages: a guest asking for the personal menu is offered to register
 * (A4); the register screen opens the login server's help and policy pages, and a member who has
 * not read the updated terms agrees to them on the home screen (A7); a push delivered to the
 * app's messaging service posts a notification, is acted on by the screen shown and again when
 * the notification is tapped, and is kept in the notification inbox (A12, A11); a discount
 * bill's link redeems it into the discount records (C5); a partner's point package link leads
 * to paying for the chosen package (C6).
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.discount.ActivityPointPartnerAdd;
import com.obtetec.gettaxi.discount.DiscountMainRecordActivity;
import com.obtetec.gettaxi.pay.PayMpayMainPage;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.util.PushMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        MemberLogin.clickInDialog(app.getString(R.string.term_agree));
        home.btnPersonal.performClick();
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains(app.getString(R.string.login_later_msg)));
        assertFalse(shadowOf(home).peekNextStartedActivity() != null
                && MenuMainPage.class.getName().equals(shadowOf(home).peekNextStartedActivity().getComponent().getClassName()));
        MemberLogin.clickInDialog(app.getString(R.string.login_later_register));
        Activity next = StartApp.follow(home, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityRegister);
        assertFalse(app.getSharedPreferences("loginJson", 0).contains("loginJson"));
    }

    @Test
    public void memberAgreesToUpdatedTerms() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001701");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        MemberLogin.await(() -> MemberLogin.dialogText().contains(app.getString(R.string.term_update_msg)));
        assertFalse(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        MemberLogin.clickInDialog(app.getString(R.string.term_agree));
        MemberLogin.await(() -> app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        assertTrue(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
        // the server now holds a read time, so the next login's check finds the terms read
        app.getSharedPreferences("PickTeam", 0).edit().remove("isTermAgree").commit();
        new com.obtetec.gettaxi.asynctask.GetTermReadTime(app).executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).get();
        assertTrue(app.getSharedPreferences("PickTeam", 0).getBoolean("isTermAgree", false));
    }

    @Test
    public void registerScreenOpensTheLoginServersHelpAndPolicyPages() throws Exception {
        // a number sent before: the launcher's login attempt brings the register screen's texts and pages
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("phone", "0912001705").commit();
        Activity shown = StartApp.launch();
        for (long until = System.currentTimeMillis() + 10000; !(shown instanceof ActivityRegister) && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        ActivityRegister register = (ActivityRegister) shown;
        register.btnHelp.performClick();
        Activity help = StartApp.follow(register, null);
        assertTrue(help.getClass().getName(), help instanceof MWebView);
        assertEquals("https://taxi.example/mtaxi/login_help", help.getIntent().getStringExtra("url"));
        register.btnPrivacyPolicy.performClick();
        Activity policy = StartApp.follow(register, null);
        assertEquals("https://taxi.example/mtaxi/login_term", policy.getIntent().getStringExtra("url"));
        assertEquals(register.getString(R.string.login_register_privacy_policy), policy.getIntent().getStringExtra("title"));
    }

    @Test
    public void pushIsNotifiedActedOnAndKeptInInbox() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001702");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        MemberLogin.clickInDialog(app.getString(R.string.term_agree));
        // Google Play services delivers the push to the app's messaging service
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("from", "fcm-sender");
        push.putExtra("title", "預約叫車通知");
        push.putExtra("msg", "您預約的車輛尚未派遣成功");
        push.putExtra("type", "4");
        push.putExtra("page", "bookingnocar");
        push.putExtra("save", "y");
        push.putExtra("para", "{\"Type\":\"General\",\"Alert\":\"目前無車可派，要改約其他時間嗎？\","
                + "\"ButtonList\":[{\"Text\":\"稍後再說\",\"Action\":\"Cancel\"}]}");
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // the notification opens the app's launcher with the push
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(PickTeam.class.getName(), open.getComponent().getClassName());
        assertEquals("bookingnocar", open.getStringExtra("page"));
        // the screen shown acts on the page id
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains("目前無車可派"));
        MemberLogin.clickInDialog("稍後再說");
        // tapping the notification opens the app on the home screen, which shows the push again
        Activity opened = StartApp.follow(home, open);
        assertTrue(opened.getClass().getName(), opened instanceof GmapMainActivity);
        MemberLogin.await(() -> MemberLogin.dialogText().contains("目前無車可派"));
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains("目前無車可派"));
        MemberLogin.clickInDialog("稍後再說");

        // the inbox keeps it
        MenuOther inbox = (MenuOther) MemberLogin.open((BaseActivity) opened, Page.PAGE_PUSH_RECORD);
        assertEquals(1, inbox.binding.viewPager.getCurrentItem());
        MemberLogin.await(() -> inbox.getSupportFragmentManager().findFragmentByTag("f1") != null);
        MenuNotifyTab tab = (MenuNotifyTab) inbox.getSupportFragmentManager().findFragmentByTag("f1");
        MemberLogin.await(() -> tab.getNotificationAdapter() != null && tab.getNotificationAdapter().getItemCount() == 1);
        assertEquals("預約叫車通知", tab.getNotificationList().get(0).getTitle());
        assertTrue(inbox.binding.btnNotifyIcon.isShown());
    }

    /** Taps a row of a list as a finger does (down, then up on the row's middle). */
    static void tap(ViewGroup list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void discountBillLinkRedeemsIntoTheRecords() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001703");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        MemberLogin.clickInDialog(app.getString(R.string.term_agree));
        DiscountMainRecordActivity records = (DiscountMainRecordActivity) StartApp.openLink(home, "page=discount_bill_open&did=DISC200");
        MemberLogin.await(() -> MemberLogin.dialogText().contains("已兌換 200 點"));
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains("已兌換 200 點"));
        MemberLogin.clickInDialog(app.getString(R.string.mpoint_third_pay_check_info));
        assertEquals(DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_RECORD, records.tabLayout.getSelectedTabPosition());
        MemberLogin.await(() -> records.discountRecordFragment != null && records.discountRecordFragment.recordAdapter != null
                && records.discountRecordFragment.recordAdapter.getItemCount() == 1);
        assertEquals(1, records.discountRecordFragment.recordAdapter.getItemCount());
        // the bill is redeemed once
        records.openDiscountBill();
        MemberLogin.await(() -> MemberLogin.dialogText().contains("已兌換過"));
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains("此兌換碼已兌換過"));
    }

    @Test
    public void partnerPackageLinkGoesToPaymentWithTheChosenPackage() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912001704");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        MemberLogin.clickInDialog(app.getString(R.string.term_agree));
        ActivityPointPartnerAdd buy = (ActivityPointPartnerAdd) StartApp.openLink(home, "page=dpurse_buy&pid=P001");
        MemberLogin.await(() -> buy.partnerSalesItemAdapter.getItemCount() == 2);
        assertEquals("合作夥伴點數方案", buy.textMsg.getText().toString());
        tap(buy.recyclerSaleItem, 1);
        assertEquals(1000, buy.selectedSaleItem.getPoints());
        buy.btnPay.performClick();
        Intent pay = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(PayMpayMainPage.class.getName(), pay.getComponent().getClassName());
        assertEquals("880", pay.getStringExtra("amt"));
        assertEquals("P001", pay.getStringExtra("pid"));
    }
}
