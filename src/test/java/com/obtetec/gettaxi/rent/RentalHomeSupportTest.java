/*
 * The rental home hands the taxi app's cards to the rental service; the filter
 * narrows and re-sorts the cars found; the phone's position, or a place typed and suggested,
 * becomes the pick-up address of the search; the More tab's support chat shows the service's
 * greeting and keeps the member's message.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.data.CreditPayDto;
import com.obtetec.gettaxi.pay.PayScreens;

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

    /** The card the taxi app keeps is stored with the rental service, which numbers it. */
    @Test
    public void homeHandsTheTaxiAppsCardToTheRentalService() throws Exception {
        RentalOrderTest.keepCard();
        RentLaunchTest.openRent("0912017001");
        PayScreens.waitFor("the taxi app's card stored with the rental service", () -> RentalGlobalVariable.INSTANCE.getRentalBridge() != null
                && !RentalGlobalVariable.INSTANCE.getRentalBridge().getCreditPay().isEmpty());
        List<CreditPayDto> cards = RentalGlobalVariable.INSTANCE.getRentalBridge().getCreditPay();
        assertEquals(1, cards.size());
        assertEquals("1232", cards.get(0).getLastDigits());
        assertEquals("test-token-4052881121232", cards.get(0).getCardToken());
        assertNotNull(cards.get(0).getId());
    }

    /** Types the number into the filter's price row at that position (0 lowest, 1 highest). */
    static void typePrice(Activity rent, int row, String price) {
        RentLaunchTest.tapInRow(rent.findViewById(R.id.recycler_price_range), row, R.id.layout_edittext);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(price);
        RentLaunchTest.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The first text field under the view, or null. */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Picks the option with that name in the filter's list row of that list. */
    static void chooseOption(Activity rent, int listId, String option) {
        RentLaunchTest.tapInRow(rent.findViewById(listId), 0, R.id.layout_option);
        RentLaunchTest.tapDialogItem(option);
    }

    /**
     * The filter's "price, high to low", a highest price and an energy type list the cars of
     * that kind within the price, dearest first; the filter button then counts two groups set,
     * the price range and the advanced filter (the energy).
     */
    @Test
    public void filterKeepsMatchingCarsDearestFirst() throws Exception {
        Activity rent = RentalCarSearchTest.searchFirstPlace("0912017002");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_filter));
        StartApp.follow(rent, null);
        PayScreens.waitFor("the filter's order row", () -> ((RecyclerView) rent.findViewById(R.id.recycler_order)).getChildCount() == 1);
        chooseOption(rent, R.id.recycler_order, "價格：由高到低");
        typePrice(rent, 1, "2000");
        chooseOption(rent, R.id.recycler_other_filter, "油電混合");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_show));
        StartApp.follow(rent, null);
        RentalCarSearchTest.showList(rent);
        List<String> dearestFirst = Arrays.asList("Nissan Kicks", "Toyota Altis");
        PayScreens.waitFor("the filtered cars dearest first", () -> dearestFirst.equals(RentalCarSearchTest.carNames(rent, R.id.recycler_view)));
        assertEquals(dearestFirst, RentalCarSearchTest.carNames(rent, R.id.recycler_view));
        assertEquals("2", ((TextView) rent.findViewById(R.id.btn_filter_count)).getText().toString());
        assertTrue(rent.findViewById(R.id.btn_filter_count).isShown());
    }

    /**
     * The filter's year: a year below the list's first rows is scrolled to and taken (its row is then not
     * the list's child of its position); the year chosen next replaces it; the cars listed are of it.
     */
    @Test
    public void filterYearListsTheCarsOfTheYearChosen() throws Exception {
        Activity rent = RentalCarSearchTest.searchFirstPlace("0912017008");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_filter));
        StartApp.follow(rent, null);
        RecyclerView years = rent.findViewById(R.id.recycler_advanced_filter);
        PayScreens.waitFor("the filter's year row", () -> years.getChildCount() == 1);
        chooseOption(rent, R.id.recycler_advanced_filter, "2015");
        assertTrue(StartApp.screenText(years), StartApp.screenText(years).contains("2015"));
        chooseOption(rent, R.id.recycler_advanced_filter, "2021");
        assertTrue(StartApp.screenText(years), StartApp.screenText(years).contains("2021"));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_show));
        StartApp.follow(rent, null);
        RentalCarSearchTest.showList(rent);
        List<String> of2021 = Arrays.asList("Toyota Altis");
        PayScreens.waitFor("the cars of 2021 listed", () -> of2021.equals(RentalCarSearchTest.carNames(rent, R.id.recycler_view)));
    }

    /** Opens the address screen from the car list's address button. */
    static void openAddress(Activity rent) throws InterruptedException {
        RentLaunchTest.tap(rent.findViewById(R.id.btn_address));
        StartApp.follow(rent, null);
    }

    /** Takes the address screen's next button; back on the car list, the cars are searched there. */
    static void searchThere(Activity rent, String found, List<String> nearestFirst) throws InterruptedException {
        RentLaunchTest.tap(rent.findViewById(R.id.btn_next));
        StartApp.follow(rent, null);
        searchedThere(rent, found, nearestFirst);
    }

    /** The car list's address button shows the address, and its list tab the cars found there. */
    static void searchedThere(Activity rent, String found, List<String> nearestFirst) throws InterruptedException {
        assertEquals(found, ((TextView) rent.findViewById(R.id.btn_address)).getText().toString());
        RentalCarSearchTest.showList(rent);
        PayScreens.waitFor("the cars found there nearest first", () -> nearestFirst.equals(RentalCarSearchTest.carNames(rent, R.id.recycler_view)));
        assertEquals(nearestFirst, RentalCarSearchTest.carNames(rent, R.id.recycler_view));
    }

    /**
     * On the car list, the address button's "current location" turns the phone's position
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

        openAddress(rent);
        RentLaunchTest.tap(rent.findViewById(R.id.text_current_location));
        TextView address = rent.findViewById(R.id.edit_text_address);
        PayScreens.waitFor("板橋區 in the pick-up address", () -> address.getText().toString().contains("板橋區"));
        searchThere(rent, address.getText().toString(), Arrays.asList("Honda Fit", "Toyota Altis", "Toyota Sienta", "Nissan Kicks"));
    }

    /**
     * A place typed on the address screen is suggested, and the suggestion taken becomes the
     * pick-up address of the search, which a later filter keeps.
     */
    @Test
    public void typedPlaceBecomesTheSearchAddressAndStaysAfterAFilter() throws Exception {
        Activity rent = RentalCarSearchTest.searchFirstPlace("0912017006");
        openAddress(rent);
        RentLaunchTest.tap(rent.findViewById(R.id.edit_text_address));
        StartApp.follow(rent, null);
        ((EditText) rent.findViewById(R.id.edit_address)).setText("板橋");
        RecyclerView suggestions = rent.findViewById(R.id.list_autocomplete);
        PayScreens.waitFor("板橋車站 in the address suggestions", () -> suggestions.isShown() && StartApp.screenText(suggestions).contains("板橋車站"));
        RentLaunchTest.tapRow(suggestions, 0);
        StartApp.follow(rent, null);
        TextView address = rent.findViewById(R.id.edit_text_address);
        PayScreens.waitFor("板橋 in the chosen address", () -> address != null && address.getText().toString().contains("板橋"));
        String found = address.getText().toString();
        List<String> nearestFirst = Arrays.asList("Honda Fit", "Toyota Altis", "Toyota Sienta", "Nissan Kicks");
        searchThere(rent, found, nearestFirst);

        RentLaunchTest.tap(rent.findViewById(R.id.btn_filter));
        StartApp.follow(rent, null);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_show));
        StartApp.follow(rent, null);
        searchedThere(rent, found, nearestFirst);
    }

    /** Opens the support chat from the rental More tab as its help button does; its message list. */
    static RecyclerView openSupportChat(Activity rent) throws Exception {
        RentLaunchTest.tapTab(rent, R.id.menu_more);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_help));
        StartApp.follow(rent, null);
        return rent.findViewById(R.id.list_msg);
    }

    /**
     * The support chat opens the member's room, where the service's greeting shows on the
     * other side; a message sent shows on the member's side, and the room still holds it when
     * the chat is opened again.
     */
    @Test
    public void supportChatShowsTheGreetingAndKeepsTheMembersMessage() throws Exception {
        Activity rent = RentLaunchTest.openRent("0912017005");
        RecyclerView chat = openSupportChat(rent);
        PayScreens.waitFor("the support chat's first message", () -> chat.getChildCount() == 1);
        assertTrue(StartApp.screenText(chat), StartApp.screenText(chat).contains("您好，請問有什麼可以協助您？"));
        assertNotNull(chat.getChildAt(0).findViewById(R.id.leftText));

        ((EditText) rent.findViewById(R.id.edit_text_msg)).setText("請問可以延後還車嗎？");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_send));
        PayScreens.waitFor("the member's message in the support chat", () -> chat.getChildCount() == 2);
        assertTrue(StartApp.screenText(chat), StartApp.screenText(chat).contains("請問可以延後還車嗎？"));
        assertNotNull(chat.getChildAt(1).findViewById(R.id.rightText));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_close));
        RecyclerView again = openSupportChat(rent);
        assertNotSame(chat, again);
        PayScreens.waitFor("both messages in the reopened chat", () -> again.getChildCount() == 2);
        assertTrue(StartApp.screenText(again), StartApp.screenText(again).contains("請問可以延後還車嗎？"));
    }
}
