/*
 * After the call (T12, T16): when a driver takes the work, the polled state 2 brings the
 * car-coming screen; once the rider is on board (state 5) the ride screen opens.
 * The driver is played through the dispatch server's driver side.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Activity;
import android.os.Looper;

import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.view.MtaxiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarComingTest {

    /** The driver's app moves the work on at the dispatch server. */
    static void driver(Work work, int state) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://driverapi.taxi-service.example/drvapi/v1/work/state?work_id=" + work.getWorkId() + "&state=" + state);
        http.send();
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"OK\""));
    }

    /**
     * Lets the state polls run (one poll interval at a time) until the screen on top is of the
     * type. The host starts screens without pausing those below, so the polls are handed to each
     * new top screen as its pause and resume would.
     */
    static Activity pollUntil(Activity current, Class<? extends Activity> type) throws InterruptedException {
        for (int i = 0; i < 8 && !type.isInstance(current); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Activity next = StartApp.follow(current, null);
            if (next != current && next instanceof MtaxiActivity) {
                MtaxiActivity.stopPollingAllWorkState();
                ((MtaxiActivity) next).startPollingAllWorkState();
            }
            current = next;
        }
        assertTrue(current.getClass().getName(), type.isInstance(current));
        return current;
    }

    static CarComing carComing(String phone) throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen(phone);
        Work work = CallTaxiTest.callTaxi(call);
        driver(work, 2);
        return (CarComing) pollUntil(call, CarComing.class);
    }

    @Test
    public void takenWorkShowsTheComingCar() throws Exception {
        CarComing coming = carComing("0912000611");
        assertEquals(2, coming.work.getState());
        assertEquals(2, ((TaxiApp) RuntimeEnvironment.getApplication()).getFocusWork().getState());
    }

    @Test
    public void riderOnBoardOpensTheRide() throws Exception {
        CarComing coming = carComing("0912000613");
        driver(coming.work, 5);
        pollUntil(coming, OnCar.class);
        assertEquals(5, ((TaxiApp) RuntimeEnvironment.getApplication()).getFocusWork().getState());
    }
}
