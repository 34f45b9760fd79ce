/*
 * R6, R7, R9, R10, R11, an order's way: a car of the search opens its order screen, where an
 * extra service is ticked and the order placed; checkout shows its price, pays with the member's
 * card (a card the taxi app keeps, handed to the rental service by the rental home) or, going
 * back, drops the order; the trips tab lists the order; the order's own page pays what is still
 * to pay, or prepares the return of a car in use, and its talk with the car's owner shows both sides.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aminography.primedatepicker.calendarview.PrimeCalendarView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.rent.itinerary.RentalItineraryListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RentalOrderTest {

    /** Each test is a fresh start of the app, whose rental home then loads the member's data again. */
    @Before
    public void freshStart() {
        RentalGlobalVariable.INSTANCE.setCustomerInfo(null);
        RentalGlobalVariable.INSTANCE.setRentalBridge(null);
    }

    static String text(Activity rent, int id) {
        TextView view = rent.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static int destination(Activity rent) {
        return ((RentMainActivity) rent).navController.getCurrentDestination().getId();
    }

    static Fragment current(Activity rent) {
        NavHostFragment host = (NavHostFragment) ((RentMainActivity) rent).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Searches the home's first place for two days, opens the car at that row and orders it with its first extra. */
    static Activity placeOrder(String phone, int row) throws Exception {
        return placeOrder(phone, row, 1, 3);
    }

    /** The same for the days given (from today). */
    static Activity placeOrder(String phone, int row, int fromDay, int toDay) throws Exception {
        return placeOrder(phone, row, fromDay, toDay, -1);
    }

    /** The same, picked up at that half hour of the first day (0 is midnight), or at the calendar's time for -1. */
    static Activity placeOrder(String phone, int row, int fromDay, int toDay, int startHalfHour) throws Exception {
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        PrimeCalendarView picker = rent.findViewById(R.id.calendar_picker);
        RentalCarSearchTest.tapDay(picker, fromDay);
        RentalCarSearchTest.tapDay(picker, toDay);
        if (startHalfHour >= 0) ((SeekBar) rent.findViewById(R.id.seekbar_start)).setProgress(startHalfHour);
        rent.findViewById(R.id.btn_searching).performClick();
        StartApp.follow(rent, null);
        ((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).select();
        MemberLogin.await(() -> RentalCarSearchTest.carNames(rent, R.id.recycler_view).size() == 4);
        String car = RentalCarSearchTest.carNames(rent, R.id.recycler_view).get(row);
        RecyclerView list = rent.findViewById(R.id.recycler_view);
        list.scrollToPosition(row);
        MemberLogin.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_car).performClick();
        StartApp.follow(rent, null);
        MemberLogin.await(() -> car.equals(text(rent, R.id.text_car_name)));
        RecyclerView extras = rent.findViewById(R.id.recycler_view);
        MemberLogin.await(() -> extras.getChildCount() > 0);
        extras.getChildAt(0).findViewById(R.id.layout_extraservice).performClick();
        rent.findViewById(R.id.btn_start_order).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.text_total_amount).contains("NT$"));
        return rent;
    }

    /** R6: the order placed from the car's screen opens checkout with the order's price. */
    @Test
    public void placedOrderOpensCheckOutWithItsPrice() throws Exception {
        Activity rent = placeOrder("0912016001", 0);
        assertEquals("Toyota Altis", text(rent, R.id.text_wish_car));
        assertEquals("服務選項：兒童安全座椅", text(rent, R.id.text_extra_service));
        // two days at 1800, the seat two days at 200, and the deposit of 3000
        assertEquals("3600", text(rent, R.id.text_price_rental_amount));
        assertEquals("NT$ 7000", text(rent, R.id.text_total_amount));
    }

    /** A card the taxi app keeps, as its card settings store it. */
    static void keepCard() {
        PayDB db = new PayDB(RuntimeEnvironment.getApplication());
        db.open();
        db.insertCreditCard(PayCardBean.test());
        db.close();
    }

    /** At checkout, picks the member's one card as the default way to pay. */
    static void chooseCard(Activity rent) throws Exception {
        rent.findViewById(R.id.layout_payment).performClick();
        StartApp.follow(rent, null);
        RecyclerView cards = rent.findViewById(R.id.recycler_view);
        MemberLogin.await(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.layout_add_card).performClick();
        rent.findViewById(R.id.btn_store).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.btn_payment).endsWith("1232"));
    }

    /** The list of the trips tab's page (0 waiting, 1 in progress, 2 history). */
    static RecyclerView trips(Activity rent, int page) {
        RentalItineraryListFragment trips = (RentalItineraryListFragment) current(rent);
        trips.getBinding().viewPager.setCurrentItem(page);
        StartApp.screenText(rent.getWindow().getDecorView());
        return trips.getPages().get(page).getSecond().requireView().findViewById(R.id.recycler_view);
    }

    /**
     * R7 and R9: with the taxi app's card picked as the default, confirming pays the order; the
     * success screen leads to the trips, where the paid order is in progress.
     */
    @Test
    public void paidOrderShowsSuccessAndIsInProgress() throws Exception {
        keepCard();
        Activity rent = placeOrder("0912016002", 1);
        chooseCard(rent);
        rent.findViewById(R.id.btn_confirm).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.successfulFragment);
        assertEquals("預訂成功", text(rent, R.id.text_title));

        rent.findViewById(R.id.btn_store).performClick();
        StartApp.follow(rent, null);
        assertEquals(R.id.menu_itinerary, destination(rent));
        RecyclerView active = trips(rent, 1);
        MemberLogin.await(() -> active.getChildCount() == 1);
        String row = StartApp.screenText(active);
        assertTrue(row, row.contains("Toyota Sienta") && row.contains("已付款"));
    }

    /** R7: back at checkout drops the order, so the car can be ordered for those days again. */
    @Test
    public void backAtCheckOutDropsTheOrder() throws Exception {
        Activity rent = placeOrder("0912016004", 3);
        rent.findViewById(R.id.btn_back).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.orderFragment);
        assertEquals(R.id.orderFragment, destination(rent));
        MemberLogin.await(() -> "Nissan Kicks".equals(text(rent, R.id.text_car_name)));
        rent.findViewById(R.id.btn_start_order).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.checkOutFragment);
        assertEquals(R.id.checkOutFragment, destination(rent));
    }

    /** Leaves the order at checkout, opens the rental section again and the waiting order there from the trips tab. */
    static Activity openWaitingOrder(Activity left) throws Exception {
        left.finish();
        Activity rent = RentLaunchTest.reopen();
        ((BottomNavigationView) rent.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.menu_itinerary);
        StartApp.follow(rent, null);
        RecyclerView waiting = trips(rent, 0);
        MemberLogin.await(() -> waiting.getChildCount() == 1);
        String row = StartApp.screenText(waiting);
        assertTrue(row, row.contains("尚未付款"));
        RentLaunchTest.tapRow(waiting, 0);
        StartApp.follow(rent, null);
        MemberLogin.await(() -> destination(rent) == R.id.ownerOrderFragment);
        return rent;
    }

    /** R11: in the order's talk the car's owner greets the member, whose answer then shows on its own side. */
    @Test
    public void ownerGreetsAndMemberAnswersInTheOrdersTalk() throws Exception {
        Activity rent = openWaitingOrder(placeOrder("0912016005", 0, 5, 6));
        ((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).select();
        StartApp.follow(rent, null);
        RecyclerView talk = rent.findViewById(R.id.list_msg);
        MemberLogin.await(() -> talk != null && talk.getChildCount() == 1);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("您好，感謝預訂 Toyota Altis"));
        assertNotNull(talk.getChildAt(0).findViewById(R.id.leftText));

        ((EditText) rent.findViewById(R.id.edit_text_msg)).setText("請問可以提早取車嗎？");
        rent.findViewById(R.id.btn_send).performClick();
        MemberLogin.await(() -> talk.getChildCount() == 2);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("請問可以提早取車嗎？"));
        assertNotNull(talk.getChildAt(1).findViewById(R.id.rightText));
    }

    /** R9 and R10: an order left unpaid at checkout waits in the trips tab, and its own page pays it. */
    @Test
    public void unpaidOrderWaitsInTripsAndIsPaidFromItsPage() throws Exception {
        keepCard();
        Activity left = placeOrder("0912016003", 2);
        chooseCard(left);
        Activity rent = openWaitingOrder(left);
        MemberLogin.await(() -> "確認付款".equals(text(rent, R.id.btn_start)));
        assertEquals("Honda Fit", text(rent, R.id.text_car_name));
        rent.findViewById(R.id.btn_start).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.successfulFragment);
        assertEquals("預訂成功", text(rent, R.id.text_title));
    }

    /**
     * R10: an order paid for a time already begun is in use; its own page prepares the car's
     * return, which closes the page, and the trips tab shows the order waiting for the owner.
     */
    @Test
    public void rentedOrderPreparesItsReturnFromItsPage() throws Exception {
        keepCard();
        Activity rent = placeOrder("0912016006", 3, 0, 1, 0);
        chooseCard(rent);
        rent.findViewById(R.id.btn_confirm).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.successfulFragment);
        rent.findViewById(R.id.btn_store).performClick();
        StartApp.follow(rent, null);
        RecyclerView active = trips(rent, 1);
        MemberLogin.await(() -> active.getChildCount() == 1);
        assertTrue(StartApp.screenText(active), StartApp.screenText(active).contains("租用中"));
        RentLaunchTest.tapRow(active, 0);
        StartApp.follow(rent, null);
        MemberLogin.await(() -> destination(rent) == R.id.ownerOrderFragment && "準備還車".equals(text(rent, R.id.btn_start)));
        assertEquals("Nissan Kicks", text(rent, R.id.text_car_name));

        rent.findViewById(R.id.btn_start).performClick();
        MemberLogin.await(() -> destination(rent) == R.id.menu_itinerary);
        RecyclerView after = trips(rent, 1);
        MemberLogin.await(() -> StartApp.screenText(after).contains("已申請還車"));
        assertTrue(StartApp.screenText(after), StartApp.screenText(after).contains("已申請還車，等待車主確認"));
    }
}
