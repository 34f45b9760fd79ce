/*
 * R6, R7, R9, R10, R11, an order's way (each test on days of its own, which the stand-in keeps
 * the cars booked for): a car of the search opens its order screen, where the
 * pick-up point is chosen, an extra service ticked and the order placed; checkout shows its
 * price and its terms page, pays with the member's card (a card the taxi app keeps, handed to
 * the rental service by the rental home) or, going back, drops the order; the trips tab lists the order; the order's own page pays what is still
 * to pay, or prepares the return of a car in use, and its talk with the car's owner shows both sides.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.rent.itinerary.RentalItineraryListFragment;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** Searches the home's first place for the days given (from today), opens the car at that row and orders it with its first extra. */
    static Activity placeOrder(String phone, int row, int fromDay, int toDay) throws Exception {
        return placeOrder(phone, row, fromDay, toDay, -1);
    }

    /** The same, picked up at that half hour of the first day (0 is midnight), or at the calendar's time for -1. */
    static Activity placeOrder(String phone, int row, int fromDay, int toDay, int startHalfHour) throws Exception {
        Activity rent = openCar(phone, row, fromDay, toDay, startHalfHour);
        return order(rent);
    }

    /** Searches the home's first place for those days and opens the car at that row of the list. */
    static Activity openCar(String phone, int row, int fromDay, int toDay, int startHalfHour) throws Exception {
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        RentalCarSearchTest.pickDays(rent, fromDay, toDay);
        if (startHalfHour >= 0) slide(rent.findViewById(R.id.seekbar_start), startHalfHour);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_searching));
        StartApp.follow(rent, null);
        RentalCarSearchTest.showList(rent);
        PayScreens.waitFor("rentalCarSearchTest carNames", () -> RentalCarSearchTest.carNames(rent, R.id.recycler_view).size() == 4);
        String car = RentalCarSearchTest.carNames(rent, R.id.recycler_view).get(row);
        RecyclerView list = rent.findViewById(R.id.recycler_view);
        list.scrollToPosition(row);
        PayScreens.waitFor("list findViewHolderForAdapterPosition", () -> list.findViewHolderForAdapterPosition(row) != null);
        RentLaunchTest.tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_car));
        StartApp.follow(rent, null);
        PayScreens.waitFor("car equals", () -> car.equals(text(rent, R.id.text_car_name)));
        return rent;
    }

    /** On the car's screen, ticks its first extra service and places the order, which opens checkout. */
    static Activity order(Activity rent) throws Exception {
        RecyclerView extras = rent.findViewById(R.id.recycler_view);
        PayScreens.waitFor("extras rows", () -> extras.getChildCount() > 0);
        RentLaunchTest.tapInRow(extras, 0, R.id.layout_extraservice);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start_order));
        PayScreens.waitFor("NT$", () -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.text_total_amount).contains("NT$"));
        return rent;
    }

    /** A finger's tap on the seek bar where it stands for that step. */
    static void slide(SeekBar bar, int step) {
        assertTrue(bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / (float) bar.getMax();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(step, bar.getProgress());
    }

    /** Takes the view that opens a list of one row, then that row's tap target. */
    static void pickOnlyRow(Activity rent, int opener, int listId, int target) throws InterruptedException {
        RentLaunchTest.tap(rent.findViewById(opener));
        StartApp.follow(rent, null);
        RecyclerView list = rent.findViewById(listId);
        PayScreens.waitFor("list rows", () -> list.getChildCount() == 1);
        RentLaunchTest.tapInRow(list, 0, target);
    }

    /**
     * R6: on the car's screen the pick-up point is chosen from the car's places (and confirmed);
     * the order placed there opens checkout with the order's price.
     */
    @Test
    public void placedOrderOpensCheckOutWithItsPrice() throws Exception {
        Activity rent = openCar("0912016001", 0, 1, 3, -1);
        pickOnlyRow(rent, R.id.layout_address_change, R.id.recycler_home, R.id.layout_location_radio_select);
        PayScreens.clickDialogButton(rent.getString(R.string.confirm));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.orderFragment);
        assertEquals("台北車站", text(rent, R.id.text_car_address));
        order(rent);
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
        pickOnlyRow(rent, R.id.layout_payment, R.id.recycler_view, R.id.layout_add_card);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_store));
        PayScreens.waitFor("1232", () -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.btn_payment).endsWith("1232"));
    }

    /** Takes the trips tab's page (0 waiting, 1 in progress, 2 history) and returns its list. */
    static RecyclerView trips(Activity rent, int page) {
        RentalItineraryListFragment trips = (RentalItineraryListFragment) current(rent);
        RentLaunchTest.tap(((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(page).view);
        return trips.getPages().get(page).getSecond().requireView().findViewById(R.id.recycler_view);
    }

    /**
     * R7 and R9: with the taxi app's card picked as the default, confirming pays the order; the
     * success screen leads to the trips, where the paid order is in progress.
     */
    @Test
    public void paidOrderShowsSuccessAndIsInProgress() throws Exception {
        keepCard();
        Activity rent = placeOrder("0912016002", 1, 4, 6);
        chooseCard(rent);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_confirm));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.successfulFragment);
        assertEquals("預訂成功", text(rent, R.id.text_title));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_store));
        StartApp.follow(rent, null);
        assertEquals(R.id.menu_itinerary, destination(rent));
        RecyclerView active = trips(rent, 1);
        PayScreens.waitFor("active rows", () -> active.getChildCount() == 1);
        String row = StartApp.screenText(active);
        assertTrue(row, row.contains("Toyota Sienta") && row.contains("已付款"));
    }

    /** A finger's tap on the words of a text's link. */
    static void tapLink(TextView view, String words) {
        int at = view.getText().toString().indexOf(words) + 1;
        assertTrue(view.isShown() && view.getWidth() > 0 && at > 0);
        android.text.Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * R7: checkout's terms link opens the terms page, which closes back to checkout; back at
     * checkout drops the order, so the car can be ordered for those days again.
     */
    @Test
    public void termsOpenAndBackAtCheckOutDropsTheOrder() throws Exception {
        Activity rent = placeOrder("0912016004", 3, 7, 9);
        tapLink(rent.findViewById(R.id.text_terms), "隱私權政策");
        StartApp.follow(rent, null);
        assertEquals(R.id.webViewFragment, destination(rent));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_close));
        StartApp.follow(rent, null);
        assertEquals(R.id.checkOutFragment, destination(rent));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_back));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.orderFragment);
        assertEquals(R.id.orderFragment, destination(rent));
        PayScreens.waitFor("Nissan Kicks", () -> "Nissan Kicks".equals(text(rent, R.id.text_car_name)));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start_order));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.checkOutFragment);
        assertEquals(R.id.checkOutFragment, destination(rent));
    }

    /**
     * Leaves the order at checkout, starts the app again, opens the rental section and the
     * waiting order there from the trips tab.
     */
    static Activity openWaitingOrder(Activity left, String phone) throws Exception {
        left.finish();
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapTab(rent, R.id.menu_itinerary);
        RecyclerView waiting = trips(rent, 0);
        PayScreens.waitFor("waiting rows", () -> waiting.getChildCount() == 1);
        String row = StartApp.screenText(waiting);
        assertTrue(row, row.contains("尚未付款"));
        RentLaunchTest.tapRow(waiting, 0);
        StartApp.follow(rent, null);
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.ownerOrderFragment);
        return rent;
    }

    /** R11: in the order's talk the car's owner greets the member, whose answer then shows on its own side. */
    @Test
    public void ownerGreetsAndMemberAnswersInTheOrdersTalk() throws Exception {
        Activity rent = openWaitingOrder(placeOrder("0912016005", 0, 13, 14), "0912016005");
        RentLaunchTest.tap(((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).view);
        StartApp.follow(rent, null);
        RecyclerView talk = rent.findViewById(R.id.list_msg);
        PayScreens.waitFor("talk", () -> talk != null && talk.getChildCount() == 1);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("您好，感謝預訂 Toyota Altis"));
        assertNotNull(talk.getChildAt(0).findViewById(R.id.leftText));

        ((EditText) rent.findViewById(R.id.edit_text_msg)).setText("請問可以提早取車嗎？");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_send));
        PayScreens.waitFor("talk rows", () -> talk.getChildCount() == 2);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("請問可以提早取車嗎？"));
        assertNotNull(talk.getChildAt(1).findViewById(R.id.rightText));
    }

    /** R9 and R10: an order left unpaid at checkout waits in the trips tab, and its own page pays it. */
    @Test
    public void unpaidOrderWaitsInTripsAndIsPaidFromItsPage() throws Exception {
        keepCard();
        Activity left = placeOrder("0912016003", 2, 10, 12);
        chooseCard(left);
        Activity rent = openWaitingOrder(left, "0912016003");
        PayScreens.waitFor("確認付款", () -> "確認付款".equals(text(rent, R.id.btn_start)));
        assertEquals("Honda Fit", text(rent, R.id.text_car_name));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.successfulFragment);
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
        RentLaunchTest.tap(rent.findViewById(R.id.btn_confirm));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.successfulFragment);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_store));
        StartApp.follow(rent, null);
        RecyclerView active = trips(rent, 1);
        PayScreens.waitFor("active rows", () -> active.getChildCount() == 1);
        assertTrue(StartApp.screenText(active), StartApp.screenText(active).contains("租用中"));
        RentLaunchTest.tapRow(active, 0);
        StartApp.follow(rent, null);
        PayScreens.waitFor("準備還車", () -> destination(rent) == R.id.ownerOrderFragment && "準備還車".equals(text(rent, R.id.btn_start)));
        assertEquals("Nissan Kicks", text(rent, R.id.text_car_name));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_start));
        PayScreens.waitFor("destination", () -> destination(rent) == R.id.menu_itinerary);
        RecyclerView after = trips(rent, 1);
        PayScreens.waitFor("已申請還車", () -> StartApp.screenText(after).contains("已申請還車"));
        assertTrue(StartApp.screenText(after), StartApp.screenText(after).contains("已申請還車，等待車主確認"));
    }
}
