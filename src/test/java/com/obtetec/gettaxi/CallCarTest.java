/*
 * The call-car build (a partner shop's terminal): started from the launcher under the
 * call-car application id, a partner's number logs in by phone and lands on the terminal's map
 * home with the shop and its pick-up place; another number is refused with the app's message and
 * logged out; the terminal's call screen sends its call to the dispatch server, which answers
 * with the new work, searched on the terminal's own screen; the driver side's taking brings the
 * terminal's car-coming screen with the car (also once the terminal has called up to its car
 * limit), the boarding the ride, each listing the shop's works.
 * Its own class: the build packs these tests' app under another id (CallCarBuild), and each test
 * class runs in a JVM of its own.
 */
package com.obtetec.gettaxi;

import android.app.Activity;
import android.graphics.BlendModeColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.login.ActivityPhoneRegister;
import com.obtetec.gettaxi.login.PhoneLoginTest;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(CallCarBuild.class)
@Config(qualifiers = "+w360dp-h640dp")
public class CallCarTest {

    /** Logs in by phone from the launcher's register screen; returns the screen the app settles on. */
    static Activity logIn(String phone) throws Exception {
        ActivityPhoneRegister screen = PhoneLoginTest.sendNumber(phone);
        PhoneLoginTest.answerPassword(screen, "pw" + phone);
        Activity[] shown = {screen};
        PayScreens.waitFor("the terminal's map home or the partners-only notice", () -> {
            if (shown[0] instanceof GmapMainActivityForCallCar || PayScreens.dialogText().contains("合作會員")) return true;
            try {
                shown[0] = StartApp.follow(shown[0], null);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return false;
        });
        return shown[0];
    }

    @Test
    public void partnerLogsInToTheTerminalsMapHome() throws Exception {
        assertTrue(TaxiApp.isCallCar());
        Activity shown = logIn("0966000001");
        assertTrue(shown.getClass().getName() + " " + PayScreens.dialogText(), shown instanceof GmapMainActivityForCallCar);
        GmapMainActivityForCallCar home = (GmapMainActivityForCallCar) shown;
        assertEquals("站前商旅", home.textCallCarName.getText().toString());
        assertEquals("臺北市中正區北平西路3號", home.textOrigAddr.getText().toString());
    }

    /** A mistyped number is refused; the partner's number then logs in, in the same run and after the app starts again. */
    @Test
    public void otherNumberIsRefusedAsNoPartnerThenPartnerLogsIn() throws Exception {
        Activity shown = logIn("0955430043");
        assertFalse(shown instanceof GmapMainActivityForCallCar);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("您不是合作會員"));
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertFalse(app.isLoginSuccess());
        PayScreens.clickDialogButton("確定");
        shown = logIn("0966430243");
        assertTrue(shown.getClass().getName() + " " + PayScreens.dialogText(), shown instanceof GmapMainActivityForCallCar);
        RentLaunchTest.tap(((GmapMainActivityForCallCar) shown).btnCallCar);
        Activity call = StartApp.follow(shown, null);
        assertTrue(call.getClass().getName(), call instanceof CallCarActivityForCallCar);
        // the app started again: its screens are gone, and a new process holds only what the login
        // stored (TaxiApp.onCreate reads the member from the preferences, logged out)
        call.finish();
        shown.finish();
        app.logout();
        shown = logIn("0966430243");
        assertTrue(shown.getClass().getName() + " " + PayScreens.dialogText(), shown instanceof GmapMainActivityForCallCar);
    }

    @Test
    public void terminalsCallReachesTheDispatchServerAsAWork() throws Exception {
        GmapMainActivityForCallCar home = (GmapMainActivityForCallCar) logIn("0966000002");
        RentLaunchTest.tap(home.btnCallCar);
        CallCarActivityForCallCar call = (CallCarActivityForCallCar) StartApp.follow(home, null);
        assertFalse(call.btnCallCarMultiple.getText().toString().equals(call.btnCallCar.getText().toString()));
        RentLaunchTest.tap(call.btnCallCar);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.waitFor("the terminal's work", () -> app.getWorkList().size() > 0);
        Work work = app.getWorkList().values().iterator().next();
        assertEquals(0, work.getState());
        assertEquals("臺北市中正區北平西路3號", work.getDispatchInfo().getOrigin().getDisplay());
        InDispatchForCallCar searching = (InDispatchForCallCar) CarComingTest.pollUntil(call, InDispatchForCallCar.class);
        assertEquals("序號：" + work.getWorkId().substring(work.getWorkId().length() - 4), searching.textWorkId.getText().toString());
        assertEquals(1, searching.listWork.getChildCount());
        // the work's tile reads 派車中 on a colour of its own, not on the tiles' shared picture
        View tile = searching.listWork.getChildAt(0);
        TextView state = tile.findViewById(R.id.text_state);
        assertEquals("派車中", state.getText().toString());
        assertTrue(ColorUtils.calculateContrast(state.getCurrentTextColor(), ((BlendModeColorFilter) tile.getBackground().getColorFilter()).getColor()) >= 4.5);
        assertNull("the tiles' shared picture took a tile's colour", searching.getDrawable(R.drawable.btn_more_car).getColorFilter());
        CarComingTest.driver(work, 2);
        CarComingForCallCar coming = (CarComingForCallCar) CarComingTest.pollUntil(searching, CarComingForCallCar.class);
        assertEquals(work.getWorkId(), coming.work.getWorkId());
        assertTrue(coming.textCarNo.getText().toString(), coming.work.getCarInfo().getCarNo5().length() > 0
                && coming.textCarNo.getText().toString().endsWith(coming.work.getCarInfo().getCarNo5()));
        assertEquals(1, coming.listWork.getChildCount());
        // the taken work's tile reads as its car comes, arrives and waits (the work in focus has its state's colour as ground)
        String[] tileSays = {"分鐘到", "車已到", "司機等候中"};
        for (int s = 2; s <= 4; s++) {
            if (s > 2) CarComingTest.driver(work, s);
            String says = tileSays[s - 2];
            PayScreens.until("the taken work's tile saying " + says, () -> ((TextView) coming.listWork.getChildAt(0).findViewById(R.id.text_state)).getText().toString().endsWith(says));
            View taken = coming.listWork.getChildAt(0);
            assertTrue(says, ColorUtils.calculateContrast(((TextView) taken.findViewById(R.id.text_state)).getCurrentTextColor(), ((BlendModeColorFilter) taken.getBackground().getColorFilter()).getColor()) >= 4.5);
        }
        CarComingTest.driver(work, 5);
        CarComingTest.pollUntil(coming, OnCar.class);
    }

    @Test
    public void takenCarAtTheCarLimitOpensItsCarComingScreen() throws Exception {
        GmapMainActivityForCallCar home = (GmapMainActivityForCallCar) logIn("0966000003");
        RentLaunchTest.tap(home.btnCallCar);
        CallCarActivityForCallCar call = (CallCarActivityForCallCar) StartApp.follow(home, null);
        RentLaunchTest.tap(call.btnCallCarMultiple);
        RentLaunchTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_car_3));
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.waitFor("three works", () -> app.getWorkList().size() == 3);
        InDispatchForCallCar searching = (InDispatchForCallCar) CarComingTest.pollUntil(call, InDispatchForCallCar.class);
        // the driver takes a work older than the newest, which Controller at the limit used to focus again
        Work taken = app.getWorkList().values().stream().min((a, b) -> Long.compare(a.getCreateTime(), b.getCreateTime())).get();
        assertTrue("three works called in one millisecond", app.getWorkList().values().stream().anyMatch(w -> w.getCreateTime() > taken.getCreateTime()));
        CarComingTest.driver(taken, 2);
        CarComingForCallCar coming = (CarComingForCallCar) CarComingTest.pollUntil(searching, CarComingForCallCar.class);
        assertEquals(taken.getWorkId(), coming.work.getWorkId());
        // the car stays on its screen, with the searching works beside it on the grid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(StartApp.follow(coming, null) == coming);
        assertEquals(3, coming.listWork.getChildCount());
        // another work whose driver takes it and gives it up reads 已取消 on its amber tile
        Work other = app.getWorkList().values().stream().filter(w -> w != taken).findFirst().get();
        CarComingTest.driver(other, 2);
        CarComingTest.driver(other, 7);
        View[] cancelled = new View[1];
        PayScreens.until("已取消 on a tile", () -> {
            for (int i = 0; i < coming.listWork.getChildCount(); i++) {
                View tile = coming.listWork.getChildAt(i);
                if (((TextView) tile.findViewById(R.id.text_state)).getText().toString().equals("已取消")) cancelled[0] = tile;
            }
            return cancelled[0] != null;
        });
        assertTrue(ColorUtils.calculateContrast(((TextView) cancelled[0].findViewById(R.id.text_state)).getCurrentTextColor(), ((BlendModeColorFilter) cancelled[0].getBackground().getColorFilter()).getColor()) >= 4.5);
    }
}
