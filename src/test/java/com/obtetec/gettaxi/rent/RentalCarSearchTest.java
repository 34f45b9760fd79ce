/*
 * R3, searching cars: a place on the rental home asks for the dates; once they are picked the
 * rental service is searched there and the list tab shows the cars found, nearest first; a car
 * marked with its heart is then in the wish list's tab (R8).
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;

import com.aminography.primecalendar.civil.CivilCalendar;
import com.aminography.primedatepicker.calendarview.PrimeCalendarView;
import com.example.myapplication.models.car.CarDetail;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.rent.car.CarListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RentalCarSearchTest {

    /** A finger's tap on a day of the date picker, the given number of days from today. */
    static void tapDay(PrimeCalendarView picker, int daysAhead) throws Exception {
        CivilCalendar day = new CivilCalendar();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        Method tap = PrimeCalendarView.class.getDeclaredMethod("onDayTapped", com.aminography.primecalendar.PrimeCalendar.class);
        tap.setAccessible(true);
        tap.invoke(picker, day);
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

    /** Opens the rental section, searches at the home's first place for two days and shows the list tab. */
    static Activity searchFirstPlace(String phone) throws Exception {
        Activity rent = RentLaunchTest.openRent(phone);
        RentLaunchTest.tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        PrimeCalendarView picker = rent.findViewById(R.id.calendar_picker);
        tapDay(picker, 1);
        tapDay(picker, 3);
        rent.findViewById(R.id.btn_searching).performClick();
        StartApp.follow(rent, null);

        TabLayout tabs = rent.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        MemberLogin.await(() -> carNames(rent, R.id.recycler_view).size() == 4);
        return rent;
    }

    @Test
    public void placeAndDatesListCarsNearestFirst() throws Exception {
        Activity rent = searchFirstPlace("0912015002");
        assertEquals(Arrays.asList("Toyota Altis", "Toyota Sienta", "Honda Fit", "Nissan Kicks"), carNames(rent, R.id.recycler_view));
    }

    /** R8: the heart on a car of the list keeps it in the member's wish list, which its tab shows. */
    @Test
    public void favouriteCarShowsInWishList() throws Exception {
        Activity rent = searchFirstPlace("0912015003");
        RecyclerView list = rent.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.layout_favorite).performClick();
        MemberLogin.await(() -> "已加入收藏".equals(ShadowToast.getTextOfLatestToast()));
        ((BottomNavigationView) rent.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.menu_wish);
        MemberLogin.await(() -> !carNames(rent, R.id.recycler_wish_cars).isEmpty());
        assertEquals(Arrays.asList("Toyota Altis"), carNames(rent, R.id.recycler_wish_cars));
    }
}
