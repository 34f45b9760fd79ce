/*
 * Searching cars: a place on the rental home asks for the dates; once they are picked the
 * rental service is searched there and the list tab shows the cars found, nearest first; a car
 * marked with its heart is then in the wish list's tab.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.models.car.CarDetail;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.rent.car.CarListAdapter;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentalCarSearchTest {

    /** The shown month page of the date picker (the framework's month view). */
    static View shownMonth(View view) {
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.getGlobalVisibleRect(new Rect())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap on a day of the date picker, the given number of days from today: the
     * picker's next-month arrow until the day's month shows, then the day where it is drawn.
     */
    static void tapDay(Activity rent, int daysAhead) {
        View picker = rent.findViewById(R.id.calendar_picker);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        String name = android.text.format.DateFormat.format("dd MMMM yyyy", day).toString();
        for (int turn = 0; ; turn++) {
            View month = shownMonth(picker);
            AccessibilityNodeProvider days = month.getAccessibilityNodeProvider();
            AccessibilityNodeInfo node = days.createAccessibilityNodeInfo(day.get(Calendar.DAY_OF_MONTH));
            if (node != null && name.contentEquals(node.getContentDescription())) {
                Rect at = new Rect();
                node.getBoundsInParent(at);
                assertTrue(name + " is not drawn", month.isShown() && at.width() > 0 && at.height() > 0);
                month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
                month.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
                return;
            }
            assertTrue("no " + name + " in the picker", turn < 12);
            RentLaunchTest.tap(picker.findViewById(picker.getResources().getIdentifier("next", "id", "android")));
            // the month slides in over the next frames, which the window draws
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View window = picker.getRootView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Picks the stay on the date picker: its first and last day, in days from today. */
    static void pickDays(Activity rent, int fromDay, int toDay) {
        tapDay(rent, fromDay);
        tapDay(rent, toDay);
        assertEquals("共 " + (toDay - fromDay) + " 晚", ((TextView) rent.findViewById(R.id.text_calendar_night)).getText().toString());
    }

    /** The names of the cars the list tab holds, in its order. */
    static List<String> carNames(Activity rent, int listId) {
        RecyclerView list = rent.findViewById(listId);
        List<String> names = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof CarListAdapter) {
            for (CarDetail car : ((CarListAdapter) list.getAdapter()).getCurrentList()) names.add(car.getCarName());
        }
        return names;
    }

    /** Takes the car search's list tab. */
    static void showList(Activity rent) throws InterruptedException {
        RentLaunchTest.tap(((TabLayout) rent.findViewById(R.id.tab_layout)).getTabAt(1).view);
        StartApp.follow(rent, null);
    }

    /** Opens the rental section, searches at the home's first place for two days and shows the list tab. */
    static Activity searchFirstPlace(String phone) throws Exception {
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        pickDays(rent, 1, 3);
        RentLaunchTest.tap(rent.findViewById(R.id.btn_searching));
        StartApp.follow(rent, null);
        showList(rent);
        PayScreens.waitFor("the four cars of the search listed", () -> carNames(rent, R.id.recycler_view).size() == 4);
        return rent;
    }

    @Test
    public void placeAndDatesListCarsNearestFirst() throws Exception {
        Activity rent = searchFirstPlace("0912015002");
        assertEquals(Arrays.asList("Toyota Altis", "Toyota Sienta", "Honda Fit", "Nissan Kicks"), carNames(rent, R.id.recycler_view));
    }

    /** The heart on a car of the list keeps it in the member's wish list, which its tab shows. */
    @Test
    public void favouriteCarShowsInWishList() throws Exception {
        Activity rent = searchFirstPlace("0912015003");
        RentLaunchTest.tapInRow(rent.findViewById(R.id.recycler_view), 0, R.id.layout_favorite);
        PayScreens.waitFor("已加入收藏", () -> "已加入收藏".equals(ShadowToast.getTextOfLatestToast()));
        RentLaunchTest.tapTab(rent, R.id.menu_wish);
        PayScreens.waitFor("the car in the wish list", () -> !carNames(rent, R.id.recycler_wish_cars).isEmpty());
        assertEquals(Arrays.asList("Toyota Altis"), carNames(rent, R.id.recycler_wish_cars));
    }
}
