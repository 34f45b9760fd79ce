/*
 * What a call tells the driver: the canned messages fetched at login are picked on the
 * message screen the call screen opens, and the call carries them to the driver; a call for
 * someone else takes its rider from the saved contacts, where a contact typed in is stored, and
 * the call carries the rider's phone. The driver's side is read from the dispatch server. Then the
 * contact list's rules: a short phone is refused, a phone saved before keeps its saved contact,
 * and deleting the picked rider calls for oneself again.
 */
package com.obtetec.gettaxi.callcar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.ContactAdapter;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.ContactDb;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallForOthersTest {

    private static CheckBox box(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = box(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickedDriverMessageGoesWithTheCall() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000631");
        TaxiApp app = call.app;
        PayScreens.waitFor("the driver's message for the rider", () -> app.mTmp.DriverMsg.size() > 0);
        call.btnDriverMsg.performClick();
        MsgsActivity msgs = (MsgsActivity) StartApp.follow(call, null);
        CheckBox phoneMe = box(msgs.binding.dispDriverLayout, "請打電話給我");
        assertNotNull(StartApp.screenText(msgs.binding.getRoot()), phoneMe);
        phoneMe.performClick();
        assertEquals(View.VISIBLE, msgs.binding.layoutOK.getVisibility());
        msgs.binding.layoutOK.performClick();
        assertTrue(msgs.isFinishing());
        PayScreens.returnResult(msgs, call, msgs.getIntent());
        assertEquals("請打電話給我", call.btnDriverMsg.getText().toString());
        Work work = CallTaxiTest.callTaxi(call);
        String driver = CarComingTest.driverMessages(work);
        assertTrue(driver, driver.contains("\"driver_msg\":[\"請打電話給我\"]"));
    }

    @Test
    public void typedContactIsSavedAndRidesTheCall() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000632");
        call.btnContact.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        EditContactFragment contacts = (EditContactFragment) call.getSupportFragmentManager().findFragmentByTag("editContactFragment");
        addContact(call, contacts, "王小華", "0933123456");
        // the contact is kept on the phone and, back on the list, it is the one picked
        ContactDb db = new ContactDb(call);
        db.open();
        ContactAdapter.Contact saved = db.getContactByPhone("0933123456");
        db.close();
        assertNotNull(saved);
        assertEquals("王小華", saved.getName());
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("0933123456", contacts.getAdapter().getSelectedContact().getPhone());
        contacts.binding.btnNext.performClick();
        assertEquals("王小華 0933123456", call.textContact.getText().toString());
        Work work = CallTaxiTest.callTaxi(call);
        String driver = CarComingTest.driverMessages(work);
        assertTrue(driver, driver.contains("\"contact_phone\":\"0933123456\""));
    }

    /** Types a contact on the new-contact form (to be saved) and takes Next. */
    private static NewContactFragment addContact(CallCarActivity call, EditContactFragment contacts, String name, String phone) {
        contacts.binding.btnAddContact.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        NewContactFragment add = (NewContactFragment) call.getSupportFragmentManager().findFragmentByTag("newContactFragment");
        add.binding.editName.setText(name);
        add.binding.editPhone.setText(phone);
        add.binding.checkbox.setChecked(true);
        add.binding.btnNext.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        return add;
    }

    private static int savedContacts(CallCarActivity call) {
        ContactDb db = new ContactDb(call);
        db.open();
        int n = db.getAll().size();
        db.close();
        return n;
    }

    @Test
    public void contactListRules() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000633");
        call.btnContact.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        EditContactFragment contacts = (EditContactFragment) call.getSupportFragmentManager().findFragmentByTag("editContactFragment");
        // a phone one digit short is refused and nothing is saved
        NewContactFragment add = addContact(call, contacts, "王小華", "093312345");
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(call.getString(R.string.login_register_phone_format_hint)));
        PayScreens.clickDialogButton(call.getString(R.string.understand));
        assertTrue(add.isAdded());
        assertEquals(0, savedContacts(call));
        add.binding.editPhone.setText("0933123456");
        add.binding.btnNext.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        // the same phone typed again under another name picks the saved contact
        addContact(call, contacts, "王大華", "0933123456");
        assertEquals(1, savedContacts(call));
        assertEquals("王小華", contacts.getSelectedContact().getName());
        // deleting the picked rider leaves the call for oneself
        PayScreens.until("the contacts listed", () -> contacts.binding.recycler.getChildCount() > 0);
        contacts.binding.recycler.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(0, savedContacts(call));
        contacts.binding.btnNext.performClick();
        assertEquals(call.getString(R.string.call_car_contact_self), call.textContact.getText().toString());
        assertEquals("", call.dispatchInfo.getContactPhone());
    }
}
