/*
 * Customer support, from the member menu's help button: the help centre shows the help page's
 * buttons from the server; "online service" opens a chat with customer service and opens the
 * same conversation again next time; the customer-service topic opens the FAQ in the web view;
 * the complaint button lists the rides and opens the complaint form for the ride tapped;
 * the phone line of the menu dials the taxi hotline. A chat about one ride (from its detail
 * page, or from the car-coming and ride screens) keeps its conversation with that ride, whose
 * help-desk ticket the app then marks; a link to page "zendesk" opens the chat too.
 */
package com.obtetec.gettaxi.support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.ZendeskManager;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.menu.MenuHelp;
import com.obtetec.gettaxi.menu.MenuHelpPageIdActivity;
import com.obtetec.gettaxi.menu.MenuHelpTravelDetail;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.MenuTravelDetail;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.pay.PayScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zendesk.android.Zendesk;
import zendesk.android.events.ZendeskEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /** Logs a member in, opens the member menu and takes its help button. */
    static MenuHelp help(String phone) throws InterruptedException {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn(phone), Page.PAGE_MENU);
        menu.btnHelp.performClick();
        MenuHelp help = (MenuHelp) StartApp.follow(menu, null);
        PayScreens.waitFor("客服專線", () -> StartApp.screenText(help.layoutFunction).contains("客服專線"));
        return help;
    }

    /** Takes the help centre's button that shows the name and returns the screen it settles on. */
    static Activity tap(MenuHelp help, String name) throws InterruptedException {
        for (int r = 0; r < help.layoutFunction.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) help.layoutFunction.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                if (name.contentEquals(((TextView) tile.findViewById(R.id.text_function_btn)).getText())) {
                    tile.findViewById(R.id.layout_function_btn).performClick();
                    return StartApp.follow(help, null);
                }
            }
        }
        throw new AssertionError("no " + name + " in " + StartApp.screenText(help.layoutFunction));
    }

    /** Keeps a ride as the work list keeps a new work, shown once its detail has come; returns it as the ride list reads it. */
    static History ride(TaxiApp app, String workId) {
        Work ride = new Work(workId);
        ride.getDispatchState().setPoint(new ArrayList<>(java.util.Arrays.asList(
                new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081)),
                new Address("臺北市信義區市府路1號", new LatLng(25.0375, 121.5637)))));
        HistoryDb db = new HistoryDb(app);
        db.open();
        try {
            db.insert(new History(workId));
            db.update(ride);
            return db.getAll(app).stream().filter(h -> workId.equals(h.getWorkId())).findFirst().get();
        } finally {
            db.close();
        }
    }

    static Uri nextWebPage(Activity from) {
        Intent web = shadowOf(from).getNextStartedActivity();
        assertEquals(MWebView.class.getName(), web.getComponent().getClassName());
        return Uri.parse(web.getStringExtra("url"));
    }

    /** The help centre shows the server's help buttons; a topic button opens its page. */
    @Test
    public void helpCentreShowsServerButtons() throws Exception {
        MenuHelp help = help("0912018001");
        String text = StartApp.screenText(help.layoutFunction);
        for (String name : new String[]{"線上客服", "遺失物品", "客服中心", "問題回報", "客服專線"}) assertTrue(text, text.contains(name));
        // no agent has written, so the chat button shows no unread count
        assertEquals(View.GONE, help.layoutFunction.findViewById(R.id.layout_zendesk_unread_count).getVisibility());
        MenuHelpPageIdActivity lost = (MenuHelpPageIdActivity) tap(help, "遺失物品");
        assertEquals(help.getString(R.string.menu_help_lost), lost.binding.textTitle.getText().toString());
        assertEquals(View.GONE, lost.binding.layoutSecond.getVisibility());
    }

    /** The chat opens a new conversation, whose id is kept, and the next chat reopens it. */
    @Test
    public void chatReopensTheKeptConversation() throws Exception {
        MenuHelp help = help("0912018002");
        PayScreens.waitFor("the support chat's sign-in", () -> ZendeskManager.Companion.isLogin());
        assertTrue(ZendeskManager.Companion.isLogin());
        List<ZendeskEvent> events = new ArrayList<>();
        Zendesk.getInstance().addEventListener(events::add);
        android.content.SharedPreferences prefs = help.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);

        tap(help, "線上客服");
        PayScreens.waitFor("the conversation's id stored", () -> !prefs.getString("zendesk_conversation_id", "").isEmpty());
        String kept = prefs.getString("zendesk_conversation_id", "");
        assertTrue(events.toString(), events.stream().anyMatch(e -> e instanceof ZendeskEvent.ConversationAdded
                && kept.equals(((ZendeskEvent.ConversationAdded) e).getConversationId())));

        events.clear();
        tap(help, "線上客服");
        PayScreens.waitFor("the conversation opened", () -> events.stream().anyMatch(e -> e instanceof ZendeskEvent.ConversationOpened));
        ZendeskEvent.ConversationOpened opened = (ZendeskEvent.ConversationOpened) events.stream()
                .filter(e -> e instanceof ZendeskEvent.ConversationOpened).findFirst().get();
        assertEquals(kept, opened.getConversationId());
        assertTrue(events.toString(), events.stream().noneMatch(e -> e instanceof ZendeskEvent.ConversationAdded));
    }

    /** A chat about a ride (from its detail page) keeps its conversation with the ride, not as the member's. */
    @Test
    public void rideChatKeepsItsConversationWithTheRide() throws Exception {
        MenuHelp help = help("0912018006");
        TaxiApp app = (TaxiApp) help.getApplicationContext();
        PayScreens.waitFor("the support chat's sign-in for the work", () -> ZendeskManager.Companion.isLogin());
        Intent intent = new Intent(help, MenuTravelDetail.class).putExtra("history", ride(app, "W8806"));
        MenuTravelDetail detail = (MenuTravelDetail) StartApp.follow(help, intent);
        assertEquals(help.getString(R.string.travel_help_online_cs), detail.btnCallCS.getText().toString());
        detail.btnCallCS.performClick();
        HistoryDb db = new HistoryDb(app);
        db.open();
        try {
            PayScreens.waitFor("the conversation of work W8806", () -> !db.getConversationIdByWorkId("W8806").isEmpty());
            assertTrue(db.getConversationIdByWorkId("W8806").length() > 0);
        } finally {
            db.close();
        }
        assertEquals("", help.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("zendesk_conversation_id", ""));
    }

    /** The help desk's tickets whose phone field holds the phone, as its search finds them. */
    static JSONArray tickets(String phone) {
        try {
            HttpConnection http = new HttpConnection();
            http.get("https://helpdesk.example/api/v2/search.json?query=custom_field_10339888711439:" + phone);
            return new JSONObject(http.getResponseData()).getJSONArray("results");
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** The chat offered by the car-coming screen keeps its conversation with the work; on board, the ride screen's chat reopens it. */
    @Test
    public void carChatReopensOnBoard() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912018007");
        Work work = CallTaxiTest.callTaxi(call);
        CarComingTest.driver(work, 2);
        CarComing coming = (CarComing) CarComingTest.pollUntil(call, CarComing.class);
        PayScreens.until("the support sign-in and the car-coming state", () -> ZendeskManager.Companion.isLogin() && coming.dispatchState != null);
        List<ZendeskEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        Zendesk.getInstance().addEventListener(events::add);
        coming.btnCallCS.performClick();
        PayScreens.clickDialogButton(coming.getString(R.string.menu_help_online));
        HistoryDb db = new HistoryDb(coming);
        db.open();
        try {
            PayScreens.until("the work's conversation stored", () -> !db.getConversationIdByWorkId(work.getWorkId()).isEmpty());
            String kept = db.getConversationIdByWorkId(work.getWorkId());
            assertTrue(events.toString(), events.stream().anyMatch(e -> e instanceof ZendeskEvent.ConversationAdded
                    && kept.equals(((ZendeskEvent.ConversationAdded) e).getConversationId())));
            // the chat's ticket at the help desk carries the ride; ten seconds on, the app finds it by
            // the phone and marks it as about a ride
            PayScreens.until("the high-priority ticket of 0912018007", () -> tickets("0912018007").toString().contains("\"high\""));
            JSONArray tickets = tickets("0912018007");
            assertEquals(tickets.toString(), 1, tickets.length());
            JSONObject ticket = tickets.getJSONObject(0);
            assertEquals(kept, ticket.getString("external_id"));
            assertEquals("high", ticket.getString("priority"));
            assertEquals(coming.getString(R.string.app_name) + " | Android | 0912018007", ticket.getString("subject"));
            assertTrue(ticket.toString(), ticket.getJSONArray("custom_fields").toString()
                    .contains("{\"id\":10339903221391,\"value\":\"" + work.getWorkId() + "\"}"));
            CarComingTest.driver(work, 5);
            OnCar ride = (OnCar) CarComingTest.pollUntil(coming, OnCar.class);
            events.clear();
            ride.btnCallCS.performClick();
            PayScreens.clickDialogButton(ride.getString(R.string.menu_help_online));
            PayScreens.until("the conversation opened from the ride", () -> events.stream().anyMatch(e -> e instanceof ZendeskEvent.ConversationOpened));
            assertTrue(events.toString(), events.stream().anyMatch(e -> e instanceof ZendeskEvent.ConversationOpened
                    && kept.equals(((ZendeskEvent.ConversationOpened) e).getConversationId())));
            assertTrue(events.toString(), events.stream().noneMatch(e -> e instanceof ZendeskEvent.ConversationAdded));
        } finally {
            db.close();
        }
    }

    /** A link with page=zendesk, handed to the launcher, opens the chat as the member's (the Controller's PAGE_ZENDESK). */
    @Test
    public void zendeskLinkOpensTheChat() throws Exception {
        Activity home = MemberLogin.logIn("0912018008");
        PayScreens.waitFor("the support chat's sign-in from the link", () -> ZendeskManager.Companion.isLogin());
        StartApp.openLink(home, "page=zendesk");
        android.content.SharedPreferences prefs = home.getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        PayScreens.until("the link's conversation id stored", () -> !prefs.getString("zendesk_conversation_id", "").isEmpty());
        assertTrue(prefs.getString("zendesk_conversation_id", "").length() > 0);
    }

    /** The customer-service topic offers the FAQ, opened in the web view with the member's details. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void customerServiceTopicOpensTheFaq() throws Exception {
        MenuHelp help = help("0912018003");
        MenuHelpPageIdActivity cs = (MenuHelpPageIdActivity) tap(help, "客服中心");
        // both options show on a phone, the second under the divider
        assertTrue(cs.binding.btnFirst.isShown() && cs.binding.btnFirst.getHeight() > 0 && cs.binding.view.getHeight() > 0);
        RentLaunchTest.tap(cs.binding.btnSecond);
        Uri faq = nextWebPage(cs);
        assertEquals("https://faq.example/dispatch", faq.buildUpon().clearQuery().build().toString());
        assertEquals("0912018003", faq.getQueryParameter("Phone"));
        assertEquals(cs.getString(R.string.appTypeNew), faq.getQueryParameter("AppId"));
    }

    /** The complaint button lists the rides; the ride tapped opens the complaint form naming it and the form. */
    @Test
    public void complaintFormNamesTheRide() throws Exception {
        MenuHelp help = help("0912018004");
        TaxiApp app = (TaxiApp) help.getApplicationContext();
        ride(app, "W8801");
        MenuHelpTravelDetail rides = (MenuHelpTravelDetail) tap(help, "問題回報");
        int row = -1;
        for (int i = 0; i < rides.historyAdapter.getCount(); i++) if ("W8801".equals(rides.historyAdapter.getItem(i).getWorkId())) row = i;
        rides.listView.performItemClick(null, row + rides.listView.getHeaderViewsCount(), 0);
        Uri form = nextWebPage(rides);
        assertEquals("https://helpdesk.example/hc/complaint", form.buildUpon().clearQuery().build().toString());
        assertEquals("W8801", form.getQueryParameter("WorkorderId"));
        assertEquals("CS" + app.getMemberProfile().getCustId(), form.getQueryParameter("CsId"));
        assertEquals("0912018004", form.getQueryParameter("Phone"));
    }

    /** The menu's phone call, on a phone that can call, dials the taxi hotline once confirmed. */
    @Test
    public void phoneLineDialsTheHotline() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912018005"), Page.PAGE_MENU);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(menu.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        menu.btnCallTaxi.performClick();
        PayScreens.clickDialogButton(menu.getString(R.string.menu_call_mtaxi));
        PayScreens.clickDialogButton(menu.getString(R.string.contact_phone_user));
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12300", call.getDataString());
    }
}
