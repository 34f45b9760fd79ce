/*
 * Ride reminders: the history screen's reminder tab lists the member's reminders from the
 * booking server, and deleting one from its edit page removes it there and from the list;
 * renaming one there saves it at the server, and the list shows the new name. One added on the
 * add page (topic, time, and the places of the stop editor) is listed as the page closes.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.model.LatLng;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.BookingRemindListAdapter;
import com.obtetec.gettaxi.asynctask.DoBookingRemind;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindEdit;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindList;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.SelectConditionCallCarFragment;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Covers ride reminders from the member's ride history, with the booking server answering the
 * requests. addReminder stores a reminder directly through DoBookingRemind and waits for the
 * number the server returns; the tests then open the history's reminder tab (tab index 2) and find
 * it with remindersTab or listTab. From a row's edit page they add, delete or rename a reminder,
 * or open the stop editor, and check the adapter's rows. The places are set through PlaceActivity
 * and its AutocompleteAddress picker, whose results are passed back by hand with
 * PayScreens.returnResult.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingRemindTest {

    /** The member's ride reminder (Taipei Main Station to Taipei 101 at 08:00), stored through the app's call: its number. */
    public static int addReminder(TaxiApp app) throws InterruptedException {
        // The notify time here is the bare time 08:00.
        return addReminder(app, "08:00");
    }

    /** The same, to be told at that time (yyyy/MM/dd HH:mm, as the edit page's pickers write it), by way of those stops. */
    static int addReminder(TaxiApp app, String notifyTime, Address... midway) throws InterruptedException {
        BookingRemind remind = new BookingRemind();
        remind.setName("上班");
        remind.setType("General");
        remind.setNotifyTime(notifyTime);
        remind.setOnLocation(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081)));
        remind.setOffLocation(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468)));
        // The stops given are copied into a new list; with none, the reminder has an empty midway
        // list.
        remind.setMidwayLocation(new java.util.ArrayList<>(java.util.Arrays.asList(midway)));
        // A one-element array holds the result, since the callback lambda can only use a local
        // that is effectively final.
        Integer[] sn = new Integer[1];
        // The callback stores the number the server gives the new reminder.
        DoBookingRemind add = new DoBookingRemind(app, result -> sn[0] = result);
        // The task runs on its own single-thread executor; the Request is an inner class of the
        // task, so it is created on that instance.
        add.executeOnExecutor(Executors.newSingleThreadExecutor(), add.new Request(remind));
        // The wait ends when the callback has run; returning sn[0] earlier would unbox null and
        // throw.
        PayScreens.waitFor("the reminder's number from the server", () -> sn[0] != null);
        return sn[0];
    }

    /** The reminders' tab of the ride history, once its first row is laid out. */
    public static MenuFragmentBookingRemindList remindersTab(MenuHistory history) throws InterruptedException {
        // Finds the list fragment before waiting: waiting on its adapter needs the fragment.
        MenuFragmentBookingRemindList reminders = listTab(history);
        // Both the adapter's count and a laid-out child are needed:
        // findViewHolderForAdapterPosition finds no holder for a row that is not laid out yet.
        PayScreens.waitFor("the reminder listed", () -> reminders.bookingRemindListAdapter.getItemCount() > 0 && reminders.clickableRecyclerView.getChildCount() > 0);
        return reminders;
    }

    private static MenuFragmentBookingRemindList listTab(MenuHistory history) {
        MenuFragmentBookingRemindList list = null;
        // Every fragment of the history is checked and the last list fragment found is kept; if
        // none is found, null is returned.
        for (androidx.fragment.app.Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuFragmentBookingRemindList) list = (MenuFragmentBookingRemindList) f;
        }
        return list;
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp") // room for the stop editor's suggestions
    public void reminderAddedOnTheAddPageIsListedWhenThePageCloses() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn("0912000533").getApplication();
        // The tabIndex extra of 2 opens the history on its reminder tab.
        MenuHistory history = PayScreens.start(MenuHistory.class, new Intent().putExtra("tabIndex", 2));
        MenuFragmentBookingRemindList reminders = listTab(history);
        PayScreens.waitFor("the reminders' add button", () -> reminders.btnAdd.isShown());
        reminders.btnAdd.performClick();
        PayScreens.waitFor("the reminder's edit page", () -> history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit") != null);
        MenuFragmentBookingRemindEdit edit = (MenuFragmentBookingRemindEdit) history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit");
        // the fields open empty, their labels shown as hints: 完成 asks for the topic first
        assertEquals("", edit.editOrigin.getText().toString());
        // Complete with every field empty is refused, and the dialog names the topic first.
        edit.btnComplete.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(app.getString(R.string.menu_history_booking_remind_topic_hint)));

        edit.editTopic.setText("看牙醫");
        // The pattern's 09:30 has no pattern letters, so it is written as text: the date two days
        // ahead (48 × 3,600,000 ms), with the time fixed at 09:30.
        edit.editNotifyDate.setText(new java.text.SimpleDateFormat("yyyy/MM/dd 09:30").format(new java.util.Date(System.currentTimeMillis() + 48 * 3600_000L)));
        // the places, on the stop editor the origin field opens: the origin typed there, the destination on its picker
        edit.editOrigin.performClick();
        PlaceActivity place = (PlaceActivity) StartApp.follow(history, null);
        ((PlaceActivity.OrigAddrViewTag) place.viewPoints.getChildAt(0).getTag()).textAddr.setText("台北車站");
        PayScreens.waitFor("the origin's address suggestions", () -> place.listAutocomplete.getChildCount() > 0);
        RentLaunchTest.tapRow(place.listAutocomplete, 0, true);
        // Taking a suggestion sets the first point, which is null until then.
        PayScreens.waitFor("the picked origin", () -> place.point.get(0) != null);
        // both rows read on their ground: the focused origin is drawn white, the destination grey
        for (int i = 0; i < 2; i++) {
            View row = place.viewPoints.getChildAt(i);
            // Each row's text must reach a contrast ratio of 4.5 against the row's plain color
            // background, the usual least contrast for normal text.
            assertTrue(ColorUtils.calculateContrast(((PlaceActivity.AddrViewTag) row.getTag()).textAddr.getCurrentTextColor(), ((ColorDrawable) row.getBackground()).getColor()) >= 4.5);
        }
        // Tapping the second row opens the address picker for the destination.
        RentLaunchTest.tapRow(place.viewPoints, 1, true);
        AutocompleteAddress pick = (AutocompleteAddress) StartApp.follow(place, null);
        pick.textAddress.setText("台北101");
        PayScreens.waitFor("the destination's address suggestions", () -> pick.listAutocomplete.getChildCount() > 0);
        RentLaunchTest.tapRow(pick.listAutocomplete, 0, true);
        // The picker finishes once a suggestion is taken; only then is its result set, ready to
        // pass back.
        PayScreens.waitFor("the address picker to close", pick::isFinishing);
        // The picker's result is handed to the stop editor by hand, against the picker's own
        // starting intent.
        PayScreens.returnResult(pick, place, pick.getIntent());
        place.btnComplete.performClick();
        // The same hands the stop editor's places back to the history, where the edit page fills
        // its fields.
        PayScreens.returnResult(place, history, place.getIntent());
        assertEquals(place.point.get(1).getDisplay(), edit.editDestination.getText().toString());

        edit.btnComplete.performClick();
        // Complete saves the reminder at the server; the list is filled again once the page
        // closes.
        PayScreens.waitFor("the saved reminder listed", () -> reminders.bookingRemindListAdapter.getItemCount() > 0);
        assertEquals("看牙醫", reminders.bookingRemindListAdapter.getItem(0).getName());
    }

    @Test
    public void reminderListedAndDeletedFromItsEditPage() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn("0912000531").getApplication();
        int sn = addReminder(app);

        MenuHistory history = PayScreens.start(MenuHistory.class, new Intent().putExtra("tabIndex", 2));
        MenuFragmentBookingRemindList reminders = remindersTab(history);
        // The only reminder listed is the one just stored, so its number matches the server's.
        assertEquals(sn, reminders.bookingRemindListAdapter.getItem(0).getSn());

        BookingRemindListAdapter.VH row = (BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0);
        row.btnEdit.performClick();
        PayScreens.waitFor("the reminder's edit page for deleting", () -> history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit") != null);
        MenuFragmentBookingRemindEdit edit = (MenuFragmentBookingRemindEdit) history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit");
        edit.btnDelete.performClick();
        // Deleting asks first; the reminder is removed only once OK is pressed.
        PayScreens.clickDialogButton(app.getString(R.string.ok));
        // The row leaves the list only after the server's reply, hence the wait.
        PayScreens.waitFor("the reminder gone from the list", () -> reminders.bookingRemindListAdapter.getItemCount() == 0);
        assertEquals(0, reminders.bookingRemindListAdapter.getItemCount());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void reminderStopTappedOnItsEditPageOpensTheStopEditorOnThatStop() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn("0912000534").getApplication();
        // One midway stop is stored, so the edit page shows one stop row.
        addReminder(app, "08:00", new Address("臺北市中山區南京東路二段1號", new LatLng(25.052300, 121.527800)));
        MenuHistory history = PayScreens.start(MenuHistory.class, new Intent().putExtra("tabIndex", 2));
        MenuFragmentBookingRemindList reminders = remindersTab(history);
        ((BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0)).btnEdit.performClick();
        PayScreens.waitFor("the reminder's edit page with its stop", () -> history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit") != null);
        MenuFragmentBookingRemindEdit edit = (MenuFragmentBookingRemindEdit) history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit");
        // The first stop row's midway field is tapped, which opens the stop editor.
        RentLaunchTest.tap(edit.layoutPoint.getChildAt(0).findViewById(R.id.edit_midway));
        PlaceActivity place = (PlaceActivity) StartApp.follow(history, null);
        // the stop is the route's second point
        assertEquals(1, place.target);
    }

    @Test
    public void reminderRenamedOnItsEditPageIsSavedAndListed() throws Exception {
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn("0912000532");
        TaxiApp app = (TaxiApp) home.getApplication();
        // the calendar allowed, as the edit page asks: the save's calendar update finds no calendar here
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        // The same fixed-time pattern as in the add test gives the date two days ahead at 08:00.
        int sn = addReminder(app, new java.text.SimpleDateFormat("yyyy/MM/dd 08:00").format(new java.util.Date(System.currentTimeMillis() + 48 * 3600_000L)));
        // The reminder tab is reached through the screens, from the home's personal button through
        // the menu to the history's third tab.
        RentLaunchTest.tap(home.btnPersonal);
        MenuMainPage menu = (MenuMainPage) StartApp.follow(home, null);
        RentLaunchTest.tap(menu.btnHistory);
        MenuHistory history = (MenuHistory) StartApp.follow(menu, null);
        RentLaunchTest.tap(history.tablayout.getTabAt(2).view);
        MenuFragmentBookingRemindList reminders = remindersTab(history);
        ((BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0)).btnEdit.performClick();
        PayScreens.waitFor("the reminder's edit page for renaming", () -> history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit") != null);
        MenuFragmentBookingRemindEdit edit = (MenuFragmentBookingRemindEdit) history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit");
        edit.editTopic.setText("回家");
        edit.btnComplete.performClick();
        // The wait needs the new name in the first row, since the list may still show the old one
        // until the save's reply arrives.
        PayScreens.waitFor("the reminder renamed 回家", () -> reminders.bookingRemindListAdapter.getItemCount() > 0 && "回家".equals(reminders.bookingRemindListAdapter.getItem(0).getName()));
        assertEquals(PayScreens.dialogText(), "回家", reminders.bookingRemindListAdapter.getItem(0).getName());
        // The number is unchanged: renaming updated the same reminder and added no new one.
        assertEquals(sn, reminders.bookingRemindListAdapter.getItem(0).getSn());
        // its 叫車, then 立即叫車, still opens the call screen from the reminder's pickup
        PayScreens.waitFor("the edit page to close", () -> history.getSupportFragmentManager().findFragmentByTag("menuFragmentBookingRemindEdit") == null);
        // The wait also needs the list to be laid out, so the holder found is the renamed row's.
        PayScreens.waitFor("the renamed row", () -> reminders.clickableRecyclerView.getChildCount() > 0 && !reminders.clickableRecyclerView.isLayoutRequested());
        RentLaunchTest.tap(((BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0)).btnCallCar);
        // The call button opens a choice fragment, under the tag menuCouponCallCarFragment, whose
        // taxi button starts the call.
        SelectConditionCallCarFragment choose = (SelectConditionCallCarFragment) history.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment");
        RentLaunchTest.tap(choose.btnCallTaxi);
        PayScreens.waitFor("the call screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        CallCarActivity call = (CallCarActivity) StartApp.follow(history, null);
        // The call screen starts from the reminder's pick-up at latitude 25.047924.
        assertEquals(25.047924, call.dispatchInfo.getOrigin().getLocation().latitude, 1e-6);
    }
}
