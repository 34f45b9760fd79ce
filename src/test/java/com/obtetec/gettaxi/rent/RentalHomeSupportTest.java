/*
 * R2, R4, R5, R13: the rental home hands the taxi app's cards to the rental service; the filter
 * re-sorts the cars found; the phone's position becomes the pick-up address of the search; the
 * More tab's support chat shows the service's greeting and keeps the member's message.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.data.CreditPayDto;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentalHomeSupportTest {

    @Before
    public void freshStart() {
        RentalGlobalVariable.INSTANCE.setCustomerInfo(null);
        RentalGlobalVariable.INSTANCE.setRentalBridge(null);
    }

    /** R2: the card the taxi app keeps is stored with the rental service, which numbers it. */
    @Test
    public void homeHandsTheTaxiAppsCardToTheRentalService() throws Exception {
        RentalOrderTest.keepCard();
        RentLaunchTest.openRent("0912017001");
        MemberLogin.await(() -> RentalGlobalVariable.INSTANCE.getRentalBridge() != null
                && !RentalGlobalVariable.INSTANCE.getRentalBridge().getCreditPay().isEmpty());
        List<CreditPayDto> cards = RentalGlobalVariable.INSTANCE.getRentalBridge().getCreditPay();
        assertEquals(1, cards.size());
        assertEquals("1232", cards.get(0).getLastDigits());
        assertEquals("test-token-4052881121232", cards.get(0).getCardToken());
        assertNotNull(cards.get(0).getId());
    }

    /** R4: the filter's "price, high to low" lists the cars found dearest first. */
    @Test
    public void filterSortsCarsDearestFirst() throws Exception {
        Activity rent = RentalCarSearchTest.searchFirstPlace("0912017002");
        rent.findViewById(R.id.btn_filter).performClick();
        StartApp.follow(rent, null);
        RecyclerView order = rent.findViewById(R.id.recycler_order);
        MemberLogin.await(() -> order.getChildCount() == 1);
        order.getChildAt(0).findViewById(R.id.layout_option).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(choice.getListView().getChildAt(3), 3, 3);
        rent.findViewById(R.id.btn_show).performClick();
        StartApp.follow(rent, null);
        ((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).select();
        List<String> dearestFirst = Arrays.asList("Toyota Sienta", "Nissan Kicks", "Toyota Altis", "Honda Fit");
        MemberLogin.await(() -> dearestFirst.equals(RentalCarSearchTest.carNames(rent, R.id.recycler_view)));
        assertEquals(dearestFirst, RentalCarSearchTest.carNames(rent, R.id.recycler_view));
    }

    /**
     * R5: on the car list, the address button's "current location" turns the phone's position
     * into the pick-up address, and the cars are then searched there, nearest first.
     */
    @Test
    public void currentLocationBecomesTheSearchAddress() throws Exception {
        Activity rent = RentalCarSearchTest.searchFirstPlace("0912017004");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0136);
        here.setLongitude(121.4640);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) rent.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        rent.findViewById(R.id.btn_address).performClick();
        StartApp.follow(rent, null);
        rent.findViewById(R.id.text_current_location).performClick();
        TextView address = rent.findViewById(R.id.edit_text_address);
        MemberLogin.await(() -> address.getText().toString().contains("板橋區"));
        String found = address.getText().toString();
        rent.findViewById(R.id.btn_next).performClick();
        StartApp.follow(rent, null);
        assertEquals(found, ((TextView) rent.findViewById(R.id.btn_address)).getText().toString());
        ((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).select();
        List<String> nearestFirst = Arrays.asList("Honda Fit", "Toyota Altis", "Toyota Sienta", "Nissan Kicks");
        MemberLogin.await(() -> nearestFirst.equals(RentalCarSearchTest.carNames(rent, R.id.recycler_view)));
        assertEquals(nearestFirst, RentalCarSearchTest.carNames(rent, R.id.recycler_view));
    }

    /** Opens the support chat from the rental More tab as its help button does; its message list. */
    static RecyclerView openSupportChat(Activity rent) throws Exception {
        ((BottomNavigationView) rent.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.menu_more);
        StartApp.follow(rent, null);
        rent.findViewById(R.id.btn_help).performClick();
        StartApp.follow(rent, null);
        return rent.findViewById(R.id.list_msg);
    }

    /**
     * R13: the support chat opens the member's room, where the service's greeting shows on the
     * other side; a message sent shows on the member's side, and the room still holds it when
     * the chat is opened again.
     */
    @Test
    public void supportChatShowsTheGreetingAndKeepsTheMembersMessage() throws Exception {
        Activity rent = RentLaunchTest.openRent("0912017005");
        RecyclerView chat = openSupportChat(rent);
        MemberLogin.await(() -> chat.getChildCount() == 1);
        assertTrue(StartApp.screenText(chat), StartApp.screenText(chat).contains("您好，請問有什麼可以協助您？"));
        assertNotNull(chat.getChildAt(0).findViewById(R.id.leftText));

        ((EditText) rent.findViewById(R.id.edit_text_msg)).setText("請問可以延後還車嗎？");
        rent.findViewById(R.id.btn_send).performClick();
        MemberLogin.await(() -> chat.getChildCount() == 2);
        assertTrue(StartApp.screenText(chat), StartApp.screenText(chat).contains("請問可以延後還車嗎？"));
        assertNotNull(chat.getChildAt(1).findViewById(R.id.rightText));

        rent.findViewById(R.id.btn_close).performClick();
        RecyclerView again = openSupportChat(rent);
        assertNotSame(chat, again);
        MemberLogin.await(() -> again.getChildCount() == 2);
        assertTrue(StartApp.screenText(again), StartApp.screenText(again).contains("請問可以延後還車嗎？"));
    }
}
