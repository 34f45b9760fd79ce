/*
 * An order's way (each test on days of its own, which the stand-in keeps
 * the cars booked for): a car of the search opens its order screen, where the
 * pick-up point is chosen, an extra service ticked and the order placed; checkout shows its
 * price and its terms page, asks to pay with the member's card (a card the taxi app keeps, handed
 * to the rental service by the rental home), which the card gateway's stand-in declines, or, going
 * back, drops the order; the trips tab lists the order; the order's own page asks to pay what is
 * still to pay, or prepares the return of a car in use, and its talk with the car's owner shows
 * both sides. No stand-in pays an order: a test that needs one paid pays it here
 * ({@link #payInStandIn}).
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
import com.sun.tools.attach.VirtualMachine;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.RentalGlobalVariable;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.itinerary.RentalItineraryListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        PayScreens.waitFor("the four cars of the search listed", () -> RentalCarSearchTest.carNames(rent, R.id.recycler_view).size() == 4);
        String car = RentalCarSearchTest.carNames(rent, R.id.recycler_view).get(row);
        RecyclerView list = rent.findViewById(R.id.recycler_view);
        list.scrollToPosition(row);
        PayScreens.waitFor("the car's row scrolled into view", () -> list.findViewHolderForAdapterPosition(row) != null);
        RentLaunchTest.tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_car));
        StartApp.follow(rent, null);
        PayScreens.waitFor("the chosen car's screen", () -> car.equals(text(rent, R.id.text_car_name)));
        return rent;
    }

    /** On the car's screen, ticks its first extra service and places the order, which opens checkout. */
    static Activity order(Activity rent) throws Exception {
        RecyclerView extras = rent.findViewById(R.id.recycler_view);
        PayScreens.waitFor("the car's extra services", () -> extras.getChildCount() > 0);
        RentLaunchTest.tapInRow(extras, 0, R.id.layout_extraservice);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start_order));
        PayScreens.waitFor("checkout with the order's price in NT$", () -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.text_total_amount).contains("NT$"));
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
        PayScreens.waitFor("the list's one row", () -> list.getChildCount() == 1);
        RentLaunchTest.tapInRow(list, 0, target);
    }

    /**
     * On the car's screen the pick-up point is chosen from the car's places (and confirmed);
     * the order placed there opens checkout with the order's price.
     */
    @Test
    public void placedOrderOpensCheckOutWithItsPrice() throws Exception {
        Activity rent = openCar("0912016001", 0, 1, 3, -1);
        pickOnlyRow(rent, R.id.layout_address_change, R.id.recycler_home, R.id.layout_location_radio_select);
        PayScreens.clickDialogButton(rent.getString(R.string.confirm));
        PayScreens.waitFor("the car's order page after the pick-up point", () -> destination(rent) == R.id.orderFragment);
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
        PayScreens.waitFor("checkout paying with the card ending 1232", () -> destination(rent) == R.id.checkOutFragment && text(rent, R.id.btn_payment).endsWith("1232"));
    }

    /** Takes the trips tab's page (0 waiting, 1 in progress, 2 history) and returns its list. */
    static RecyclerView trips(Activity rent, int page) {
        RentalItineraryListFragment trips = (RentalItineraryListFragment) current(rent);
        RentLaunchTest.tap(((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(page).view);
        return trips.getPages().get(page).getSecond().requireView().findViewById(R.id.recycler_view);
    }

    /**
     * Pays the member's unpaid rental orders in the stand-in, as the card gateway would once it
     * charged them (to state: "reserved", or "charged" with extras to pay): the stand-in runs in
     * a JVM of its own (a child of this one), whose stored orders {@link StandInPayment} changes there, loaded through the JDK's attach API from an
     * agent jar that names it (the stand-in's class path holds the test classes).
     */
    static void payInStandIn(String phone, String state) throws Exception {
        // its command line (as far as the system keeps it: the start, before the class path)
        ProcessHandle standIn = ProcessHandle.current().children().filter(ProcessHandle::isAlive)
                .filter(p -> p.info().commandLine().orElse("").contains("-Dstandin.ip=")).findFirst().get();
        File agent = File.createTempFile("pay-in-stand-in", ".jar");
        agent.deleteOnExit();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Agent-Class", StandInPayment.class.getName());
        new JarOutputStream(new FileOutputStream(agent), manifest).close();
        VirtualMachine vm = VirtualMachine.attach(String.valueOf(standIn.pid()));
        try {
            vm.loadAgent(agent.getPath(), phone + " " + state);
        } finally {
            vm.detach();
        }
    }

    /** Runs in the stand-in's JVM: the unpaid rental orders of the member of that phone become paid (the state given after it). */
    public static final class StandInPayment {
        public static void agentmain(String args) throws ReflectiveOperationException {
            String phone = args.split(" ")[0], paid = args.split(" ")[1];
            Class<?> routes = Class.forName("standin.RoutesRent");
            synchronized (routes) {
                Object renter = ((Map<?, ?>) read(routes, null, "renters")).get(phone);
                for (Object order : ((Map<?, ?>) read(routes, null, "orders")).values()) {
                    Field state = order.getClass().getDeclaredField("state");
                    state.setAccessible(true);
                    if (read(order.getClass(), order, "renter") == renter && "unpaid".equals(state.get(order))) state.set(order, paid);
                }
            }
        }

        static Object read(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
    }

    /**
     * With the taxi app's card picked as the default, confirming asks the rental service to
     * charge it, which declines: checkout says the order failed, and the trips keep the order
     * waiting, unpaid.
     */
    @Test
    public void declinedPayAtCheckOutLeavesOrderUnpaid() throws Exception {
        keepCard();
        Activity rent = placeOrder("0912016002", 1, 4, 6);
        chooseCard(rent);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_confirm));
        PayScreens.waitFor("the declined charge of the order", () -> PayScreens.dialogText().contains("新增訂單失敗"));
        assertEquals(R.id.checkOutFragment, destination(rent));
        // its button opens the days; closed as they were, a second try is declined and says so again
        PayScreens.clickDialogButton("確定");
        StartApp.follow(rent, null);
        PayScreens.waitFor("the days", () -> destination(rent) == R.id.calendarFragment);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_close));
        StartApp.follow(rent, null);
        PayScreens.waitFor("checkout again", () -> destination(rent) == R.id.checkOutFragment);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_confirm));
        PayScreens.waitFor("the second declined charge", () -> PayScreens.dialogText().contains("新增訂單失敗"));
        assertEquals("Toyota Sienta", text(openOrder(rent, "0912016002", 0, "尚未付款"), R.id.text_car_name));
    }

    /** A finger's tap on the words of a text's link. */
    public static void tapLink(TextView view, String words) {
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
     * Checkout's terms link opens the terms page, which closes back to checkout; back at
     * checkout drops the order, so the car can be ordered for those days again.
     */
    @Test
    public void termsOpenAndBackAtCheckOutDropsTheOrder() throws Exception {
        Activity rent = placeOrder("0912016004", 3, 7, 9);
        tapLink(rent.findViewById(R.id.text_terms), "使用條款");
        StartApp.follow(rent, null);
        assertEquals(R.id.webViewFragment, destination(rent));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_close));
        StartApp.follow(rent, null);
        assertEquals(R.id.checkOutFragment, destination(rent));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_back));
        PayScreens.waitFor("the order page again after checkout's back", () -> destination(rent) == R.id.orderFragment);
        assertEquals(R.id.orderFragment, destination(rent));
        PayScreens.waitFor("Nissan Kicks on the order page", () -> "Nissan Kicks".equals(text(rent, R.id.text_car_name)));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start_order));
        PayScreens.waitFor("checkout again", () -> destination(rent) == R.id.checkOutFragment);
        assertEquals(R.id.checkOutFragment, destination(rent));
    }

    /**
     * Leaves the order at checkout, starts the app again, opens the rental section and there,
     * from the trips tab's page (0 waiting, 1 in progress), the one order, whose row reads state.
     */
    static Activity openOrder(Activity left, String phone, int page, String state) throws Exception {
        left.finish();
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapTab(rent, R.id.menu_itinerary);
        RecyclerView list = trips(rent, page);
        PayScreens.waitFor("the order in the trips", () -> list.getChildCount() == 1);
        String row = StartApp.screenText(list);
        assertTrue(row, row.contains(state));
        RentLaunchTest.tapRow(list, 0);
        StartApp.follow(rent, null);
        PayScreens.waitFor("the order's page", () -> destination(rent) == R.id.ownerOrderFragment);
        return rent;
    }

    /** In the order's talk the car's owner greets the member, whose answer then shows on its own side. */
    @Test
    public void ownerGreetsAndMemberAnswersInTheOrdersTalk() throws Exception {
        Activity rent = openOrder(placeOrder("0912016005", 0, 13, 14), "0912016005", 0, "尚未付款");
        RentLaunchTest.tap(((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).view);
        StartApp.follow(rent, null);
        RecyclerView talk = rent.findViewById(R.id.list_msg);
        PayScreens.waitFor("the owner's greeting in the talk", () -> talk != null && talk.getChildCount() == 1);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("您好，感謝預訂 Toyota Altis"));
        assertNotNull(talk.getChildAt(0).findViewById(R.id.leftText));

        ((EditText) rent.findViewById(R.id.edit_text_msg)).setText("請問可以提早取車嗎？");
        RentLaunchTest.tap(rent.findViewById(R.id.btn_send));
        PayScreens.waitFor("the member's answer in the talk", () -> talk.getChildCount() == 2);
        assertTrue(StartApp.screenText(talk), StartApp.screenText(talk).contains("請問可以提早取車嗎？"));
        assertNotNull(talk.getChildAt(1).findViewById(R.id.rightText));
    }

    /**
     * An order left unpaid at checkout waits in the trips tab; its own page asks to
     * pay it, which the card gateway declines, and the page still asks for the payment.
     */
    @Test
    public void unpaidOrderWaitsInTripsAndItsPagesPayIsDeclined() throws Exception {
        keepCard();
        Activity left = placeOrder("0912016003", 2, 10, 12);
        chooseCard(left);
        Activity rent = openOrder(left, "0912016003", 0, "尚未付款");
        PayScreens.waitFor("the pay button", () -> "確認付款".equals(text(rent, R.id.btn_start)));
        assertEquals("Honda Fit", text(rent, R.id.text_car_name));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start));
        PayScreens.waitFor("the declined charge of the payment", () -> PayScreens.dialogText().contains("付款失敗"));
        assertEquals(R.id.ownerOrderFragment, destination(rent));
        assertEquals("確認付款", text(rent, R.id.btn_start));
    }

    /**
     * An order paid (by the test) for a time already begun is in use in the trips tab;
     * its own page prepares the car's return, which closes the page, and the trips tab shows the
     * order waiting for the owner.
     */
    @Test
    public void rentedOrderPreparesItsReturnFromItsPage() throws Exception {
        Activity left = placeOrder("0912016006", 3, 0, 1, 0);
        payInStandIn("0912016006", "reserved");
        Activity rent = openOrder(left, "0912016006", 1, "租用中");
        PayScreens.waitFor("the return button", () -> "準備還車".equals(text(rent, R.id.btn_start)));
        assertEquals("Nissan Kicks", text(rent, R.id.text_car_name));

        RentLaunchTest.tap(rent.findViewById(R.id.btn_start));
        PayScreens.waitFor("the trips tab after the return", () -> destination(rent) == R.id.menu_itinerary);
        RecyclerView after = trips(rent, 1);
        PayScreens.waitFor("已申請還車 in the trips", () -> StartApp.screenText(after).contains("已申請還車"));
        assertTrue(StartApp.screenText(after), StartApp.screenText(after).contains("已申請還車，等待車主確認"));
    }

    /**
     * An order paid (by the test) and then charged extras is in progress in the trips tab; its
     * own page asks to pay the extras, which the card gateway declines.
     */
    @Test
    public void chargedOrdersPageAsksToPayTheExtras() throws Exception {
        keepCard();
        Activity left = placeOrder("0912016007", 1, 15, 17);
        chooseCard(left);
        payInStandIn("0912016007", "charged");
        Activity rent = openOrder(left, "0912016007", 1, "Toyota Sienta");
        PayScreens.waitFor("the pay button", () -> "付款".equals(text(rent, R.id.btn_start)));
        RentLaunchTest.tap(rent.findViewById(R.id.btn_start));
        PayScreens.waitFor("the declined charge of the extras", () -> PayScreens.dialogText().contains("付款失敗"));
        assertEquals(R.id.ownerOrderFragment, destination(rent));
    }

    /** On a phone without Google Maps, the order page's address opened in Google Maps says so, and the page stays. */
    @Test
    public void addressInMapsWithoutGoogleMapsSaysSo() throws Exception {
        Activity rent = openOrder(placeOrder("0912016008", 2, 18, 19), "0912016008", 0, "尚未付款");
        PayScreens.waitFor("the pay button", () -> "確認付款".equals(text(rent, R.id.btn_start)));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_address));
        RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_selection);
        PayScreens.until("the popup's Google Maps option", () -> options.getChildCount() > 0);
        RentLaunchTest.tapInRow(options, 0, R.id.btn_selection);
        PayScreens.waitFor("找不到 Google 地圖", () -> "找不到 Google 地圖".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.ownerOrderFragment, destination(rent));
    }
}
