/*
 * Call-case (courier) jobs, from the login screen the home screen's courier tile opens: log in to
 * a company account, place an order, see it in the history and find its bill by number; a past
 * receiver is offered again from the delivery address history.
 */
package com.obtetec.gettaxi.callcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.GuestLogin;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallCaseTest {

    /** Logs in on the login screen as Page.PAGE_CALL_CASE opens it; returns the courier home. */
    static ActivityMainCallCase logIn(String account, String password) throws Exception {
        // A guest login comes first, so the app is started and logged in before the courier login
        // screen opens.
        TaxiApp app = GuestLogin.logIn();
        // FLAG_ACTIVITY_CLEAR_TOP is set on the intent, as Page.PAGE_CALL_CASE opens it.
        Intent intent = new Intent(app, ActivityCallCaseLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity login = StartApp.follow(null, intent);
        ((EditText) login.findViewById(R.id.edit_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // The password field must mask its text.
        assertTrue(((EditText) login.findViewById(R.id.edit_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        RentLaunchTest.tap(login.findViewById(R.id.btn_login));
        // Whatever screen the login button leads to is followed; returning null when it is not the
        // courier home lets the wrong-password test tell a refusal apart from a login.
        Activity shown = StartApp.follow(login, null);
        // Returns the courier home screen if the login leads there, and null for any other screen.
        return shown instanceof ActivityMainCallCase ? (ActivityMainCallCase) shown : null;
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void loginOpensCourierHomeAndKeepsAccount() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        assertTrue(home != null);
        // A successful login stores the account under "callCaseAccount" in the "CallCase"
        // preferences.
        assertEquals("fex001", home.getSharedPreferences("CallCase", Context.MODE_PRIVATE).getString("callCaseAccount", ""));
    }

    @Test
    public void wrongPasswordIsRefusedOnTheLoginScreen() throws Exception {
        // A wrong password leaves the user off the courier home, so the helper returns null.
        assertEquals(null, logIn("fex001", "9999"));
        // The refusal is shown as the latest dialog, with the login error message in its msg view.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.call_case_login_error_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        // The default "" comes back, so a refused login stores no account.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("CallCase", Context.MODE_PRIVATE).getString("callCaseAccount", ""));
    }

    @Test
    public void savedAccountLogsInByItselfUntilLogout() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        // While an account is saved, the courier page opens a new courier home directly instead of
        // the login screen.
        Page.PAGE_CALL_CASE.goTo(home, null, null);
        Activity again = StartApp.follow(home, null);
        assertTrue(again.getClass().getName(), again instanceof ActivityMainCallCase && again != home);

        ((ActivityMainCallCase) again).binding.btnLogout.performClick();
        // After logout the same page opens the login screen again, so logout clears what made the
        // page skip it.
        Page.PAGE_CALL_CASE.goTo(home, null, null);
        assertTrue(StartApp.follow(home, null) instanceof ActivityCallCaseLogin);
    }

    @Test
    public void orderFormStopsAnOrderWithoutTimeAndCapsThePieces() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        CallCaseFragment order = home.callCaseFragment;
        // Sending an empty form stops at the first missing field, the time, and shows its hint as
        // a dialog.
        home.binding.btnSend.performClick();
        assertEquals(home.getString(R.string.call_case_time_hint),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        // The refused send must not mark the order as placed.
        assertTrue(!order.isCallCaseSuccess);

        // 600 is above the cap: the field holds 500 and the plus button is disabled.
        order.editPackageNumber.setText("600");
        assertEquals("500", order.editPackageNumber.getText().toString());
        assertTrue(!order.btnPackagePlus.isEnabled());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void ownAddressChosenAfterATypedOneIsTheOnlyOneMarked() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        CallCaseFragment order = home.callCaseFragment;
        // on each side a typed address is taken, then the account's own: only the own one stays red
        for (TextView[] side : new TextView[][]{{order.btnPickupEdit, order.btnPickupSame}, {order.btnDeliveryEdit, order.btnDeliverySame}}) {
            RentLaunchTest.tap(side[0]);
            // The tap only records the started intent; the editor is built from it by hand, and
            // its result is fed back to the home screen through receiveResult.
            ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
            ActivityCallCaseInfoEdit editor = Robolectric.buildActivity(ActivityCallCaseInfoEdit.class, edit.intent).setup().get();
            editor.binding.editContact.setText("王小明");
            editor.binding.editAddress.setText("臺北市信義區市府路1號");
            editor.binding.editPhone.setText("0987654321");
            RentLaunchTest.tap(editor.binding.btnConfirm);
            shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // Taking the typed address marks that side's edit button red.
            assertEquals(home.getColor(R.color.red), side[0].getCurrentTextColor());
            RentLaunchTest.tap(side[1]);
            // Choosing the own address after it turns the edit button gray and the own button red,
            // so one button per side is marked.
            assertEquals(home.getColor(R.color.gray), side[0].getCurrentTextColor());
            assertEquals(home.getColor(R.color.red), side[1].getCurrentTextColor());
        }
    }

    /** Fills the order form as a user does (now, own address, typed receiver, first kind and pay method, 2 pieces) and sends it. */
    static void placeOrder(ActivityMainCallCase home, String contact, String address) throws Exception {
        CallCaseFragment order = home.callCaseFragment;
        // Chooses instant delivery in the time sheet, which fills the field whose absence stops a
        // send.
        order.btnTime.performClick();
        order.bottomSheetDialog.findViewById(R.id.btn_delivery_instant).performClick();
        // The delivery side is filled through the editor and its result is fed back to home, as in
        // the marking test; the pickup keeps the account's own address.
        order.btnDeliveryEdit.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        ActivityCallCaseInfoEdit editor = Robolectric.buildActivity(ActivityCallCaseInfoEdit.class, edit.intent).setup().get();
        editor.binding.editContact.setText(contact);
        editor.binding.editAddress.setText(address);
        editor.binding.editPhone.setText("0987654321");
        editor.binding.btnConfirm.performClick();
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Opens the package kind sheet and confirms its first choice; the wait is needed because
        // the sheet is shown asynchronously.
        order.btnPackageKind.performClick();
        PayScreens.waitFor("the pay method sheet", () -> order.listBottomSheetDialog != null && order.listBottomSheetDialog.isShowing());
        order.listBottomSheetDialog.findViewById(R.id.btn_ok).performClick();
        order.btnPaymethod.performClick();
        // The pay method sheet must open with no method chosen yet; confirming it takes the first
        // one shown.
        PayScreens.waitFor("the pay method sheet with none chosen", () -> order.selectedPayMethod == null && order.listBottomSheetDialog.isShowing());
        order.listBottomSheetDialog.findViewById(R.id.btn_ok).performClick();
        // One tap on plus makes the two pieces that the history test expects as "x 2".
        order.btnPackagePlus.performClick();
        home.binding.btnSend.performClick();
    }

    @Test
    public void orderIsPlacedAndLeadsToHistory() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        // the pickup is the account's own address, filled in from the login
        assertTrue(home.callCaseFragment.textPickupInfo.getText().toString().contains("北平西路3號"));
        placeOrder(home, "陳大華", "臺中市中區台灣大道一段1號");
        // Waits for the send to succeed before choosing the dialog button that leads to the
        // history tab.
        PayScreens.waitFor("the case call sent", () -> home.callCaseFragment.isCallCaseSuccess);
        PayScreens.clickDialogButton(home.getString(R.string.call_case_to_record));
        assertTrue(home.currentFragment instanceof CallCaseHistoryRecordFragment);
        // the form is cleared for the next order
        assertEquals("", home.callCaseFragment.textDeliveryInfo.getText().toString());
    }

    @Test
    public void historyListsOrdersOfTheAccountNewestFirst() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        placeOrder(home, "林小美", "高雄市三民區建國二路318號");
        PayScreens.waitFor("the second case call sent", () -> home.callCaseFragment.isCallCaseSuccess);
        // Tab 1 is the history; selecting it loads the account's orders.
        RentLaunchTest.tap(home.binding.tabLayout.getTabAt(1).view);
        RecyclerView history = home.findViewById(R.id.recyclerView);
        PayScreens.waitFor("the case calls in the history", () -> history.getAdapter().getItemCount() > 0);
        // The RecyclerView is measured and laid out at 1080 by 1920 by hand so it creates row
        // views; without this getChildAt(0) gives null.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1080, 1920);
        String newest = StartApp.screenText(history.getChildAt(0));
        // Row 0 must be the order just placed, with its receiver, address and the two pieces of
        // the first kind.
        assertTrue(newest, newest.contains("林小美") && newest.contains("高雄市三民區建國二路318號") && newest.contains("文件 x 2"));
    }

    @Test
    public void pastReceiversAreOfferedFromTheDeliveryAddressHistory() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        placeOrder(home, "李四", "臺南市中西區民生路二段1號");
        PayScreens.waitFor("the case call sent for the record", () -> home.callCaseFragment.isCallCaseSuccess);
        PayScreens.clickDialogButton(home.getString(R.string.call_case_to_record));
        RentLaunchTest.tap(home.binding.tabLayout.getTabAt(0).view);
        // Earlier started activities are cleared so the screen followed next is the one this tap
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.callCaseFragment.btnDeliveryHistory.performClick();
        Activity picker = StartApp.follow(home, null);
        assertTrue(picker.getClass().getName(), picker instanceof ActivityCallCaseAddressHistory);
        // A one-item array lets the lambda store the list it finds, since a lambda cannot assign a
        // local variable.
        RecyclerView[] rows = new RecyclerView[1];
        PayScreens.waitFor("the picker's rows", () -> (rows[0] = picker.findViewById(R.id.recyclerView)) != null && rows[0].getChildCount() > 0);
        String first = StartApp.screenText(rows[0].getChildAt(0));
        assertTrue(first, first.contains("臺南市中西區民生路二段1號"));
    }

    @Test
    public void billIsFoundByItsNumberAndShortNumbersAreRefused() throws Exception {
        ActivityMainCallCase home = logIn("fex001", "1234");
        placeOrder(home, "張三", "新竹市東區中華路二段445號");
        PayScreens.waitFor("the case call sent for the bill", () -> home.callCaseFragment.isCallCaseSuccess);
        RentLaunchTest.tap(home.binding.tabLayout.getTabAt(1).view);
        CallCaseHistoryRecordFragment records = (CallCaseHistoryRecordFragment) home.currentFragment;
        PayScreens.waitFor("the case call's records", () -> records.callCaseHistoryRecordAdapter.getItemCount() > 0);
        // The id of the first history record serves as the bill number searched for below.
        String number = records.callCaseHistoryRecordAdapter.getList().get(0).getId();

        RentLaunchTest.tap(home.binding.tabLayout.getTabAt(2).view);
        CallCaseSearchBill search = (CallCaseSearchBill) home.currentFragment;
        // Only the first four characters are searched, which must be refused with the receipt
        // message instead of a search.
        search.editReceipt.setText(number.substring(0, 4));
        search.btnComplete.performClick();
        assertEquals(home.getString(R.string.call_case_receipt_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        PayScreens.clickDialogButton(home.getString(R.string.iknow));

        // The full number finds the bill, whose first entry carries the delivery address used when
        // the order was placed.
        search.editReceipt.setText(number);
        search.btnComplete.performClick();
        PayScreens.waitFor("the bills found", () -> search.callCaseBillAdapter.getItemCount() > 0);
        assertEquals("新竹市東區中華路二段445號", search.callCaseBillAdapter.getList().get(0).getSendAddress());
    }
}
