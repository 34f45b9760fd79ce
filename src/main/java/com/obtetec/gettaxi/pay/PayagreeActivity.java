/*
 * Lets the rider compare the current fare with a newly quoted fare for an edited list of stops,
 * and accept, cancel or push the change through. onCreate binds the views, wires the buttons and
 * calls init. init starts a balance fetch for the current pay method, shows the stops and the old
 * fare, and either refetches the old fare's details through getPreFareInfo or goes straight to
 * doPreFare. doPreFare builds tmpPoint and requests the new quote, and setEstimateFare enables OK
 * once it arrives. The static balances are read when OK checks coverage; if the fare is not
 * covered, showErrorDialog offers a top-up or two chained HurryCar sends that lead to a
 * confirmation screen.
 */
package com.obtetec.gettaxi.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetPreFareDirection;
import com.obtetec.gettaxi.asynctask.GetPreFareInfo;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.HurryCar;
import com.obtetec.gettaxi.asynctask.PointsUpdatefixFareGet;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Returns RESULT_OK with the new fare and stops, or finishes with RESULT_CANCELED; the caller
 * reads the result through the "pre_fare" and "point" extras.
 */
public class PayagreeActivity extends MtaxiActivity {

    public MtaxiButton btnBack;
    public MtaxiButton btnCancel;
    public MtaxiButton btnOk;
    public LinearLayout addView;
    public TextView textOrigin;
    public TextView textAfter;

    /**
     * Read from the "BusSetting" preferences under "origin_uuid", defaulting to an empty string,
     * and passed to the new-fare request.
     */
    public String oldUUID;
    public String bfleetId;
    /**
     * Working copy of point built by doPreFare, possibly with the car's position inserted; it is
     * returned on OK and listed by showErrorDialog, and it is null until doPreFare runs.
     */
    public ArrayList<Address> tmpPoint;
    /**
     * Stops exactly as received in the intent; they are shown in the layout and never modified
     * here.
     */
    public ArrayList<Address> point;
    /**
     * Null until the new quote succeeds; OK stays disabled until then, so the OK handler can
     * dereference it.
     */
    public PreFare newFare;
    /**
     * Comes from the intent and is replaced wholesale if getPreFareInfo has to refetch it.
     */
    public PreFare oldFare;
    public HurryCar hurryCar;
    private boolean balanceLoaded = true;

    /**
     * Static, so every instance shares these values and they outlive the screen. Each is replaced
     * only when a fetch returns non-null, so a value left from an earlier fetch is still read if a
     * new fetch fails.
     */
    public static MPointBalance mPointBalance = new MPointBalance();
    public static PrePayBalanceP2 discountBalance = new PrePayBalanceP2();
    public static PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payagree);

        findView();

        setListener();

        init();
    }

    private void findView() {
        textOrigin = findViewById(R.id.text_origin);
        textAfter = findViewById(R.id.text_after);
        btnBack = findViewById(R.id.btn_back);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);
        addView = findViewById(R.id.addView);
    }

    /**
     * Back and cancel behave the same way: they finish with RESULT_CANCELED and no data.
     */
    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balances are checked only for a positive new fare; a zero or negative fare is
                // returned directly.
                if (newFare.getFare() > 0) {
                    // For pay method 7 the check uses discountBalance, which holds either the
                    // ticket value or the discount balance depending on which fetch init started.
                    // A selected ticket switches to ticket-specific wording. Example: balance 100,
                    // new fare 250, old fare 200 fill @difference with 50.
                    if (app.getFocusWork().getPayState().getPaymethod() == 7
                            && discountBalance != null
                            && discountBalance.getBalance() < newFare.getFare()) {
                        int messageId = app.getFocusWork().getPayState().getSelectedTicketId().length() > 0
                                ? R.string.pay_agree_not_enough_ticket : R.string.pay_agree_not_enough;
                        showErrorDialog(app.getString(messageId)
                                .replace("@balance", String.valueOf(discountBalance.getBalance()))
                                .replace("@fare", String.valueOf(newFare.getFare()))
                                .replace("@oldfare", String.valueOf(oldFare.getFare()))
                                .replace("@difference", String.valueOf(newFare.getFare() - oldFare.getFare()))
                        );
                        return;
                    }

                    // Pay method 5 is checked against mPointBalance in the same way; any other pay
                    // method skips both checks.
                    if (app.getFocusWork().getPayState().getPaymethod() == 5
                            && mPointBalance != null && mPointBalance.getBalance() < newFare.getFare()) {
                        showErrorDialog(app.getString(R.string.pay_agree_not_enough)
                                .replace("@balance", String.valueOf(mPointBalance.getBalance()))
                                .replace("@fare", String.valueOf(newFare.getFare()))
                                .replace("@oldfare", String.valueOf(oldFare.getFare()))
                                .replace("@difference", String.valueOf(newFare.getFare() - oldFare.getFare()))
                        );
                        return;
                    }
                }

                // The same keys that init reads are used here, so the caller receives tmpPoint,
                // including any inserted car position, in place of its original stops.
                Bundle bundle = new Bundle();
                bundle.putSerializable("pre_fare", newFare);
                bundle.putSerializable("point", tmpPoint);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Starts the balance fetch for the pay method in the background. Method 7 with a selected
     * ticket looks up that ticket, method 7 without one fetches the discount balance, method 5
     * fetches mPoint and method 4 fetches the prepay balance. These run concurrently with the fare
     * requests below.
     */
    private void init() {
        if (app.getFocusWork().getPayState().getPaymethod() == 7) {
            if (app.getFocusWork().getPayState().getSelectedTicketId().length() > 0) {
                getDiscountTicketByID();
            } else {
                getDiscountBalance();
            }
        } else if (app.getFocusWork().getPayState().getPaymethod() == 5) {
            getMPointBalance();
        } else if (app.getFocusWork().getPayState().getPaymethod() == 4) {
            getPrePayBalance();
        }

        // Both the point and pre_fare extras are used without null checks, so the caller must
        // supply them.
        Intent intent = getIntent();
        point = (ArrayList<Address>) intent.getSerializableExtra("point");
        oldFare = (PreFare) intent.getSerializableExtra("pre_fare");
        oldUUID = app.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).getString("origin_uuid", "");
        bfleetId = intent.getStringExtra("bfleetId");

        // OK stays disabled until setEstimateFare has shown a new quote and any balance that the
        // OK check reads has arrived.
        setBtnOkValid(false);
        UiHelper.setLayoutPoint(addView, point, false, null);
        // Runs on its own thread because it may block while it waits for the old fare's route.
        setOriginFare();

        // The loading dialog is dismissed by setEstimateFare, by showErrorAlert or by the failure
        // branch of getPreFareInfo.
        JDialog.showLoading(this);

        try {
            // If any of these old-fare fields is empty, the full old fare is fetched first and
            // getPreFareInfo continues into doPreFare; otherwise the quote is requested at once.
            if (oldFare.getCarClass().length() == 0 ||
                    oldFare.getDiscountMode().length() == 0 ||
                    oldFare.getReturnTrip().length() == 0 ||
                    oldFare.getDynamicFlag().length() == 0 ||
                    oldFare.getDynamicFlagFlag().length() == 0 ||
                    oldFare.getDispatchCond().length() == 0 ||
                    oldFare.getDispatchCondFlag().length() == 0 ||
                    oldFare.getFareLock().length() == 0 ||
                    oldFare.getFareCheck().length() == 0 ||
                    oldFare.getNeedTime().length() == 0) {
                getPreFareInfo();
            } else {
                doPreFare();
            }
        } catch (Exception e) {
            getPreFareInfo();
            CrashUtil.logException(e);
        }
    }

    /**
     * Fetches the fare using the current oldFare's uuid, fleet id and car class. On success it
     * replaces oldFare and continues to doPreFare. On a null reply it shows a notice and clears
     * loading, so OK stays disabled.
     */
    public final void getPreFareInfo() {
        new GetPreFareInfo(app, new OnTaskCompleted<PreFare>() {
            @Override
            public void onTaskCompleted(PreFare data) {
                if (data != null) {
                    oldFare = data;
                    doPreFare();
                } else {
                    JDialog.showDialog(PayagreeActivity.this, app.getString(R.string.note),
                            app.getString(R.string.no_resp), -1,
                            app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    JDialog.cancelLoading();
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), oldFare.getUuid(), oldFare.getBfeetId(), oldFare.getCarClass());
    }

    /**
     * Starts from a fresh copy of point on every call, so the car position is never inserted twice
     * into the same list.
     */
    public final void doPreFare() {
        tmpPoint = new ArrayList<>(point);
        String gacha = "";
        int center = 0;
        DispatchState dispatchState = app.getFocusWork().getDispatchState();
        CarInfo carInfo = app.getFocusWork().getCarInfo();

        // The dispatch arrive point is taken as a 1-based position in the stop list.
        center = dispatchState.getArrivePoint();

        // Location of the stop just before the arrive point, or of the first stop when the arrive
        // point is 0. Example: an arrive point of 2 reads index 1.
        LatLng pointLatLng = tmpPoint.get(center > 0 ? center - 1 : 0).getLocation();

        // Converts center into an index into tmpPoint. It is decremented once when dispatch holds
        // more points than tmpPoint, and otherwise once per invisible dispatch point. Example:
        // center 3 with one invisible point gives index 2. Because add follows, the result must
        // stay between 0 and tmpPoint.size().
        if (dispatchState.getPoint().size() > tmpPoint.size()) {
            center--;
        } else {
            for (Address address : dispatchState.getPoint()) {
                if (!address.isVisible()) {
                    center--;
                }
            }
        }

        // 車輛位置與起點不同時，將車輛位置加入路線
        if (dispatchState.getState() == 5
                && !pointLatLng.equals(carInfo.getLocation())) {
            // The inserted stop has empty address text, so the stop listing in showErrorDialog
            // skips it.
            tmpPoint.add(center, new Address("", carInfo.getLocation(), false));
        }

        // gacha becomes "VVIP" only when the pay state's gacha equals "1"; otherwise it stays
        // empty.
        if (app.getFocusWork().getPayState() != null && app.getFocusWork().getPayState().getGacha() != null) {
            if (app.getFocusWork().getPayState().getGacha().equals("1")) {
                gacha = "VVIP";
            }
        }

        // For a meter call car, the dynamic flag comes from the dispatch state and the flag-flag
        // from the pay state; otherwise both come from oldFare.
        PayCouponBean couponBean = new PayCouponBean(gacha,
                oldFare.getCallflag(),
                oldFare.getAmt(),
                dispatchState.isMeterCallCar() ? dispatchState.getDynamicFlag() : oldFare.getDynamicFlag(),
                dispatchState.isMeterCallCar() ? app.getFocusWork().getPayState().getCoupon_dynamic_flag_flag() : oldFare.getDynamicFlagFlag()
        );

        // A reply that carries an error message closes the screen through showErrorAlert. A good
        // reply becomes newFare, and its display and OK are enabled before the old fields are
        // copied over. This order is harmless because setEstimateFare reads only the fare,
        // addUserMsg and direction, and it requires the reply's direction to be non-null.
        OnTaskCompleted<PreFare> onPreFareTaskCompleted = new OnTaskCompleted<PreFare>() {

            @Override
            public void onTaskCompleted(PreFare data) {
                if (data != null) {
                    if (data.getErrorMsg() != null && data.getErrorMsg().length() > 0) {
                        showErrorAlert(data.getErrorMsg());
                    } else {
                        newFare = data;

                        setEstimateFare(newFare);
                        newFare.setCarClass(oldFare.getCarClass());
                        newFare.setDiscountMode(oldFare.getDiscountMode());
                        newFare.setNeedTime(oldFare.getNeedTime());
                        // Return trip, discount formula and route minutes are always blanked on
                        // the new fare.
                        newFare.setReturnTrip("");
                        newFare.setDiscountFormula("");
                        newFare.setRouteMin("");

                        // Callflag, amount and flag-flag move together: all three are copied when
                        // the old callflag exists, and otherwise all three are set to empty
                        // strings.
                        if (oldFare.getCallflag() != null) {
                            newFare.setCallflag(oldFare.getCallflag());
                            newFare.setAmt(oldFare.getAmt());
                            newFare.setDynamicFlagFlag(oldFare.getDynamicFlagFlag());
                        } else {
                            newFare.setCallflag("");
                            newFare.setAmt("");
                            newFare.setDynamicFlagFlag("");
                        }

                        // This second fetch only replaces newFare's direction after the text is
                        // already shown. If it fails, a notice appears, but OK stays enabled from
                        // setEstimateFare.
                        GetPreFareInfo task = new GetPreFareInfo(app, new OnTaskCompleted<PreFare>() {
                            @Override
                            public void onTaskCompleted(PreFare data) {
                                if (data != null) {
                                    newFare.setDirection(data.getDirection());
                                } else {
                                    JDialog.showDialog(PayagreeActivity.this, app.getString(R.string.note),
                                            app.getString(R.string.no_resp), -1,
                                            app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    JDialog.cancelLoading();
                                }
                            }
                        });

                        task.executeOnExecutor(Executors.newSingleThreadExecutor(), newFare.getUuid(), newFare.getBfeetId(), newFare.getCarClass());
                    }
                } else {
                    // A null reply also closes the screen after the notice.
                    showErrorAlert(app.getString(R.string.no_resp));
                }
            }
        };

        // The request carries tmpPoint, the stored origin uuid, the intent's fleet id and the old
        // car class and need time. The gacha flag uses the same "1" test as above, and the dynamic
        // flag is chosen as in the coupon bean. The tip is sent only when it is positive and is
        // otherwise 0. The route API comes from the old fare.
        PointsUpdatefixFareGet task = new PointsUpdatefixFareGet(app, onPreFareTaskCompleted);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), new PointsUpdatefixFareGet.Request(tmpPoint, oldUUID, bfleetId,
                oldFare.getCarClass(), oldFare.getNeedTime(),
                app.getFocusWork().getPayState() != null && app.getFocusWork().getPayState().getGacha() != null && app.getFocusWork().getPayState().getGacha().equals("1"), couponBean,
                dispatchState.isMeterCallCar() ? dispatchState.getDynamicFlag() : oldFare.getDynamicFlag(), null,
                app.getFocusWork() != null &&
                        app.getFocusWork().getPayState() != null &&
                        app.getFocusWork().getPayState().getTip() > 0 ?
                        app.getFocusWork().getPayState().getTip() : 0, oldFare.getRouteApi()));
    }

    /**
     * Fills the old-fare text from a worker thread. originFare is captured before any fetch. If
     * oldFare has no route, GetPreFareDirection is started by uuid and the latch blocks this
     * thread until its callback counts down.
     */
    public final void setOriginFare() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();

                int originFare = oldFare.getFare();
                if (oldFare.getDirection() == null) {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    new GetPreFareDirection(app, new OnTaskCompleted<DirectionBean>() {
                        @Override
                        public void onTaskCompleted(DirectionBean directionBean) {
                            oldFare.setDirection(directionBean);
                            countDownLatch.countDown();
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor(), oldFare.getUuid());

                    try {
                        countDownLatch.await();
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                }

                // If the fetched direction is still null, the old-fare text is never set.
                if (oldFare.getDirection() != null) {
                    int distanceInKm = oldFare.getDirection().getDistanceInKm();
                    int durationInMin = oldFare.getDirection().getDurationInMin();
                    // Splits the minutes for display. Example: 135 gives hour 2 and min 15, shown
                    // as 2 hours and 15 minutes; 60 shows only the hour; 0 leaves the duration
                    // empty.
                    int hour = durationInMin / 60;
                    int min = durationInMin % 60;

                    // The view update is posted to the UI thread because this code runs on the
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textOrigin.setText(app.getString(R.string.pay_agree_origin_fare)
                                    .replace("@price", String.valueOf(originFare))
                                    .replace("@distance", distanceInKm + app.getString(R.string.km))
                                    .replace("@duration", (hour > 0 ? hour + app.getString(R.string.hour) : "") + (min > 0 ? min + app.getString(R.string.minute) : ""))
                            );
                        }
                    });
                }
            }
        };

        t.start();
    }

    public final void setEstimateFare(@NonNull PreFare fare) {
        int fareInInt = fare.getFare();
        int distanceInKm = fare.getDirection().getDistanceInKm();
        int durationInMin = fare.getDirection().getDurationInMin();
        int hour = durationInMin / 60;
        int min = durationInMin % 60;

        StringBuilder stringBuilder = new StringBuilder(app.getString(R.string.pay_agree_after_fare)
                .replace("@price", String.valueOf(fareInInt))
                .replace("@addusermsg，", fare.getAddUserMsg() != null && fare.getAddUserMsg().length() > 0 ? fare.getAddUserMsg() + "，" : "")
                .replace("@distance", distanceInKm + app.getString(R.string.km))
                .replace("@duration", (hour > 0 ? hour + app.getString(R.string.hour) : "") + (min > 0 ? min + app.getString(R.string.minute) : ""))
        );
        textAfter.setText(stringBuilder.toString());
        setBtnOkValid(balanceLoaded);

        JDialog.cancelLoading();
    }

    /**
     * A disabled OK is also dimmed to 30% opacity so the user can see it is inactive.
     */
    public final void setBtnOkValid(boolean isValid) {
        if (isValid) {
            btnOk.setEnabled(true);
            btnOk.setAlpha(1f);
        } else {
            btnOk.setEnabled(false);
            btnOk.setAlpha(0.3f);
        }
    }

    /**
     * Confirming the dialog finishes without setResult, so the caller receives Android's default
     * RESULT_CANCELED.
     */
    private void showErrorAlert(String msg) {
        JDialog.showDialog(PayagreeActivity.this, app.getString(R.string.note),
                msg, -1,
                app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PayagreeActivity.this.finish();
                    }
                });
        JDialog.cancelLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 9:
                getMPointBalance();
                break;
            case 0:
                finish();
                break;
            case 12:
                getDiscountBalance();
                break;
        }
    }

    /**
     * Clears loading because getPrePayBalance showed it; a null result keeps the previous static
     * value.
     */
    public final OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 balance) {
            JDialog.cancelLoading();
            if (balance != null) {
                prePayBalanceP2 = balance;
            }
        }
    };

    /**
     * Neither this handler nor getDiscountBalance touches the loading dialog.
     */
    public final OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 balance) {
            if (balance != null) {
                discountBalance = balance;
                balanceLoaded = true;
                setBtnOkValid(newFare != null);
            }
        }
    };

    /**
     * Stores the ticket result in discountBalance, the same slot used by the discount fetch, which
     * is where the OK check for method 7 reads it.
     */
    public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler = new OnTaskCompleted<PrePayBalanceP2>() {

        @Override
        public void onTaskCompleted(PrePayBalanceP2 data) {
            if (data != null) {
                discountBalance = data;
                balanceLoaded = true;
                setBtnOkValid(newFare != null);
            }
        }
    };

    /**
     * Clears the loading shown by getMPointBalance, which also runs after a top-up returns with
     * code 9.
     */
    public final OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {
        @Override
        public void onTaskCompleted(MPointBalance balance) {
            JDialog.cancelLoading();
            if (balance != null) {
                mPointBalance = balance;
                balanceLoaded = true;
                setBtnOkValid(newFare != null);
            }
        }
    };

    /**
     * Queries the discount balance by the user's phone.
     */
    private void getDiscountBalance() {
        balanceLoaded = false;
        setBtnOkValid(false);
        new GetDiscountBalance(app, getDiscountBalanceHandler)
                .executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
    }

    /**
     * Looks up the ticket selected in the pay state; init calls this only when that id is
     * non-empty.
     */
    private void getDiscountTicketByID() {
        balanceLoaded = false;
        setBtnOkValid(false);
        GetDiscountTicketByID task = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(),
                task.new Request(app.getFocusWork().getPayState().getSelectedTicketId()));
    }

    private void getMPointBalance() {
        balanceLoaded = false;
        setBtnOkValid(false);
        JDialog.showLoading(this);
        new GetMPointBalance(app, getMPointBalanceHandler)
                .executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Requests the prepay balance for the company id of the pay state's signing.
     */
    private void getPrePayBalance() {
        JDialog.showLoading(this);
        GetPrePayBalanceP2 task = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
        task.executeOnExecutor(Executors.newSingleThreadExecutor(),
                task.new Request(app.getFocusWork().getPayState().getSigning().getCompanyId()));
    }

    /**
     * The first button reads cancel for method 7 with a ticket, and add point otherwise. Pressing
     * it opens ActivityPointAdd in mode "0" with code 9 for method 5, or in mode "5" with code 12
     * for method 7 without a ticket; a ticket only dismisses the dialog. The second button sends
     * the change through anyway.
     */
    private void showErrorDialog(String msg) {
        JDialog.showDialog(PayagreeActivity.this, app.getString(R.string.note),
                msg, -1,
                app.getString(app.getFocusWork().getPayState().getPaymethod() == 7 && app.getFocusWork().getPayState().getSelectedTicketId().length() > 0 ? R.string.cancel : R.string.call_car_balance_not_enough_add_point), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (app.getFocusWork().getPayState().getPaymethod() == 5) {
                            Intent intent = new Intent(PayagreeActivity.this, ActivityPointAdd.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("mode", "0");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 9);
                        } else if (app.getFocusWork().getPayState().getPaymethod() == 7) {
                            if (app.getFocusWork().getPayState().getSelectedTicketId().length() > 0) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(PayagreeActivity.this, ActivityPointAdd.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("mode", "5");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 12);
                            }
                        }
                    }
                },
                app.getString(R.string.pay_agree_not_change), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final StringBuilder stringBuilder = new StringBuilder();

                        // Skips index 0, lists non-empty middle stops as midway and a non-empty
                        // last stop as destination. Example: stops A, B, "", D list B as midway
                        // and D as destination.
                        for (int i = 0; i < tmpPoint.size(); i++) {
                            if (i != 0 && i != tmpPoint.size() - 1 && tmpPoint.get(i).getAddress().length() > 0) {
                                stringBuilder.append(app.getString(R.string.booking_title_midway)).append("：").append(tmpPoint.get(i).getAddress()).append('\n');
                            } else if (i == tmpPoint.size() - 1 && tmpPoint.get(i).getAddress().length() > 0) {
                                stringBuilder.append(app.getString(R.string.booking_title_destination)).append("：").append(tmpPoint.get(i).getAddress()).append('\n');
                            }
                        }

                        // The first send carries the work id and the stop list. Only a non-null
                        // reply triggers a second send with the fare message, and only a non-null
                        // reply to that opens the confirmation screen with code 0. The hurryCar
                        // field ends up holding the second task.
                        hurryCar = new HurryCar(app, new OnTaskCompleted<String>() {
                            @Override
                            public void onTaskCompleted(String data) {
                                JDialog.cancelLoading();
                                if (data != null) {
                                    hurryCar = new HurryCar(app, new OnTaskCompleted<String>() {
                                        @Override
                                        public void onTaskCompleted(String data) {
                                            JDialog.cancelLoading();
                                            if (data != null) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(PayagreeActivity.this, PayagreeConfirmActivity.class);
                                                Bundle bundle = new Bundle();

                                                bundle.putString("addressMsg", stringBuilder.toString());

                                                // @balance comes from discountBalance for method 7,
                                                // mPointBalance for 5 and prePayBalanceP2 for 4; any
                                                // other method gets an empty string.
                                                bundle.putString("fareMsg", app.getString(R.string.pay_agree_confirm_msg)
                                                        .replace("@balance", app.getFocusWork().getPayState().getPaymethod() == 7 ?
                                                                        String.valueOf(discountBalance.getBalance()) :
                                                                        app.getFocusWork().getPayState().getPaymethod() == 5 ?
                                                                                String.valueOf(mPointBalance.getBalance()) :
                                                                                app.getFocusWork().getPayState().getPaymethod() == 4 ?
                                                                                        String.valueOf(prePayBalanceP2.getBalance()) : ""
                                                                )
                                                                .replace("@fare", String.valueOf(newFare.getFare()))
                                                                .replace("@oldfare", String.valueOf(oldFare.getFare()))
                                                                .replace("@difference", String.valueOf(newFare.getFare() - oldFare.getFare()))
                                                );
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, 0);
                                            }
                                        }
                                    });
                                    // This driver message fills @balance by pay method, as the
                                    // confirmation message does.
                                    hurryCar.executeOnExecutor(Executors.newSingleThreadExecutor(), app.getFocusWork().getWorkId(),
                                            app.getString(R.string.pay_agree_mdt_driver_msg)
                                                    .replace("@balance", app.getFocusWork().getPayState().getPaymethod() == 7 ?
                                                            String.valueOf(discountBalance.getBalance()) :
                                                            app.getFocusWork().getPayState().getPaymethod() == 5 ?
                                                                    String.valueOf(mPointBalance.getBalance()) :
                                                                    app.getFocusWork().getPayState().getPaymethod() == 4 ?
                                                                            String.valueOf(prePayBalanceP2.getBalance()) : "")
                                                    .replace("@fare", String.valueOf(newFare.getFare()))
                                                    .replace("@oldfare", String.valueOf(oldFare.getFare()))
                                                    .replace("@difference", String.valueOf(newFare.getFare() - oldFare.getFare()))
                                    );
                                }
                            }
                        });
                        hurryCar.executeOnExecutor(Executors.newSingleThreadExecutor(), app.getFocusWork().getWorkId(), stringBuilder.toString());
                    }
                });
    }
}
