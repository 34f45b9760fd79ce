/*
 * Shows the taxi that was assigned to the focused work while it comes to the pickup point (work
 * states 2 found, 3 arrived, 4 waiting): a map with the car and the origin, the car and driver
 * details, the arrival time, the rider's other works, and the hurry, cancel, customer-service,
 * share, chat and lamp-colour actions. Polling in MtaxiActivity calls onFocusWorkGetState and
 * onDetailUpdate, which refresh the panel through initCarInfo; once the passenger is on board
 * (state 5) or the work ends, the superclass hands over to the next screen through changeView.
 * The listeners in this package (WorkIdCancelAlertCallback, DialServiceClickListener, ...) read
 * the public fields.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetDriverPhone;
import com.obtetec.gettaxi.asynctask.HurryCar;
import com.obtetec.gettaxi.asynctask.WorkIdCancel;
import com.obtetec.gettaxi.asynctask.WorkIdCancelAlertGet;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;

public class CarComing extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {
    public MtaxiButton btnCancel, btnHurry, btnCallCS, btnShare, btnPersonal, btnOther, btnMoreCar, btnRetarget, btnLampColor;
    public TextView textTitle, textArriveTime, textCarBrand, textCarNo, textDriver, textRating, textWid, textOrigin;
    public ImageView imgDriver;
    public HorizontalScrollView viewOtherWork;
    public AdapterLinearLayout viewOtherWorkMain;
    public MoreCarAdapter adapter;
    public ChatMsgButton mChatMsgButton;
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    public Marker carMarker, originMarker;
    /**
     * Filled by initCarInfo from app.getFocusWork(); the cancel, hurry and support listeners read
     * them at click time.
     */
    public Work work;
    public DispatchState dispatchState;
    public PayState payState;
    public CarInfo carInfo;
    /**
     * The cancel alert of the last WorkIdCancelAlertGet, stored by WorkIdCancelAlertCallback; its
     * penalty flag goes with the cancel request.
     */
    public WorkIdCancelAlertGet.Response workIdCancelAlert;
    /**
     * Set once the pickup ad has been offered for the arrival of the current work.
     */
    public String pkupShownWorkId = "";
    /**
     * Follows the car until the user moves the map; the retarget button turns it on again.
     */
    public boolean isFollowCar = true;

    /**
     * Reply to WorkIdCancel: "OK" drops the work and leaves the screen, "CONFIRM" asks once more
     * with the server's message, anything else offers to phone customer service.
     */
    public final OnTaskCompleted<WorkIdCancel.Response> cancelWorkIdHandler = new OnTaskCompleted<WorkIdCancel.Response>() {
        @Override
        public void onTaskCompleted(WorkIdCancel.Response result) {
            JDialog.cancelLoading();
            if (result != null && "OK".equals(result.getStatus())) {
                String workId = work.getWorkId();
                stopPollingWorkState(workId);
                removeWorkByWorkId(workId);
                HistoryDb hisDb = new HistoryDb(CarComing.this);
                hisDb.open();
                hisDb.setCancel(workId);
                hisDb.close();
                app.setFocusWork(null);
                changeView();
            } else if (result != null && "CONFIRM".equals(result.getStatus()) && result.getMsg().length() > 0) {
                JDialog.showDialog(CarComing.this, app.getString(R.string.note), result.getMsg(), -1,
                        new Object[]{app.getString(R.string.call_car_cancel_confirm), (DialogInterface.OnClickListener) (dialog, which) ->
                                new WorkIdCancel(app, CarComing.this, cancelWorkIdHandler).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId(), WorkIdCancel.WORK_CANCEL_CONFIRM),
                                app.getString(R.string.call_car_no_cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
            } else {
                JDialog.showDialog(CarComing.this, app.getString(R.string.note),
                        app.getString(R.string.car_coming_cancel_fail).replace("@phone", dispatchState != null ? dispatchState.getServicePhone() : ""), -1,
                        new Object[]{app.getString(R.string.slide_call_cs), new DialServiceClickListener(CarComing.this),
                                app.getString(R.string.cancel), new ZendeskCancelListener()});
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!app.isLoginSuccess()) return;
        setContentView(R.layout.activity_car_coming);
        findView();
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        stopService(new Intent(this, CarComingService.class));
        ChatManager.getInstance().setActivity(this);
        setupChatMsgButton();
        // A ride notice's page, kept for the focus work, is acted on once, as OnCar does: the
        // driver's numbers, the service's number or the chat.
        if (app.getPage() != null && app.getPage().length() > 0) {
            switch (app.getPage()) {
                case "wid_call_driver":
                    callDriver();
                    break;
                case "wid_call_cs":
                    if (!checkPhonePermission()) requestPhonePermission();
                    else if (dispatchState != null) UiHelper.doDialAction(this, dispatchState.getServicePhone(), "9");
                    break;
                case "wid_chatroom":
                    mChatMsgButton.button.performClick();
                    break;
            }
            app.setPage(null);
        }
    }

    /** The driver's numbers are offered once the phone may be used; else it is asked for (901). */
    private void callDriver() {
        if (!checkPhonePermission()) {
            requestPhonePermission(901);
        } else if (work != null) {
            GetDriverPhone getDriverPhone = new GetDriverPhone(app, new DriverPhoneCallback(this));
            getDriverPhone.executeOnExecutor(Executors.newSingleThreadExecutor(), getDriverPhone.new Request(work.getWorkId(), GetDriverPhone.MODE_IN_TIME));
        }
    }

    /** Once the user allows the phone, the number asked for is dialled, as the ride screen does. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        if (requestCode == 901) callDriver();
        else if (requestCode == 910 && dispatchState != null) UiHelper.doDialAction(this, dispatchState.getServicePhone(), "9");
    }

    @Override
    public void onStop() {
        super.onStop();
        // In the background the arrival countdown moves to a foreground notification, which
        // CarComingService keeps up to date until the car has arrived.
        if (work != null && work.getState() == 2) {
            try {
                ContextCompat.startForegroundService(this, new Intent(this, CarComingService.class));
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }
    }

    @Override
    public void onWorkListChange() {
        super.onWorkListChange();
        setMoreCar();
    }

    @Override
    public void onFocusWorkGetState() {
        if (ChatManager.getInstance().getActivity() == null) {
            ChatManager.getInstance().setActivity(this);
        }
        // Brings the process state in line with the approaching states before the superclass
        // decides whether another screen is due.
        Work focus = app.getFocusWork();
        if (focus != null && focus.getState() >= 2 && focus.getState() <= 4 && focus.getProcessState() != focus.getState()) {
            focus.setProcessState(focus.getState());
        }
        initCarInfo();
        super.onFocusWorkGetState();
    }

    @Override
    public void onBackgroundWorkGetState(Work state) {
        super.onBackgroundWorkGetState(state);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetailUpdate(Work updateWork) {
        super.onDetailUpdate(updateWork);
        initCarInfo();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) isFollowCar = false;
    }

    private void findView() {
        textTitle = findViewById(R.id.text_title);
        textArriveTime = findViewById(R.id.text_arrive_time);
        textCarBrand = findViewById(R.id.text_car_brand);
        textCarNo = findViewById(R.id.text_car_no);
        textDriver = findViewById(R.id.text_driver);
        textRating = findViewById(R.id.text_rating);
        textWid = findViewById(R.id.text_wid);
        textOrigin = findViewById(R.id.text_origin);
        imgDriver = findViewById(R.id.img_driver);
        btnCancel = findViewById(R.id.btn_cancel);
        btnHurry = findViewById(R.id.btn_hurry);
        btnCallCS = findViewById(R.id.btn_call_cs);
        btnShare = findViewById(R.id.btn_share);
        btnPersonal = findViewById(R.id.btn_personal);
        btnOther = findViewById(R.id.btn_other);
        btnMoreCar = findViewById(R.id.btn_more_car);
        btnRetarget = findViewById(R.id.btn_retarget);
        btnLampColor = findViewById(R.id.btn_lamp_color);
        viewOtherWork = findViewById(R.id.view_other_work);
        viewOtherWorkMain = findViewById(R.id.view_other_work_main);
    }

    private void setListener() {
        btnPersonal.setOnClickListener(v -> changePage(Page.PAGE_MENU, null, null));
        btnOther.setOnClickListener(v -> changePage(Page.PAGE_OTHER, null, null));
        btnMoreCar.setOnClickListener(v -> callMoreCar());
        btnRetarget.setOnClickListener(v -> {
            isFollowCar = true;
            updateMap();
        });
        btnShare.setOnClickListener(v -> {
            if (work == null) return;
            Intent intent = new Intent(CarComing.this, ActivityShareWid.class);
            intent.putExtra("wid", work.getWorkId());
            startActivity(intent);
        });
        // The colour the assigned car's roof lamp shows, with its plate and brand, to spot it by.
        btnLampColor.setOnClickListener(v -> {
            if (carInfo == null) return;
            Intent intent = new Intent(CarComing.this, ActivityLampColor.class);
            intent.putExtra("color", carInfo.getCarColor());
            intent.putExtra("carNo", carInfo.getCarId());
            intent.putExtra("carBrand", carInfo.getCarBrand());
            startActivity(intent);
        });
        btnHurry.setOnClickListener(v -> {
            if (work == null) return;
            String msg = dispatchState != null && dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0
                    ? app.getDispatchSettings().bwidDriverHurryMsg : app.getDispatchSettings().driverHurryMsg;
            JDialog.showDialog(CarComing.this, app.getString(R.string.note),
                    msg != null && msg.length() > 0 ? msg : app.getString(R.string.car_coming_hurry_msg), -1,
                    new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                        new HurryCar(app, result -> {
                        }).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
                        dialog.dismiss();
                    }, app.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()});
        });
        btnCancel.setOnClickListener(v -> {
            if (work == null) return;
            // The server decides which cancel alert applies (penalty or not); the reply opens
            // the dialog through WorkIdCancelAlertCallback.
            JDialog.showLoading(CarComing.this, app.getString(R.string.waiting));
            new WorkIdCancelAlertGet(app, new WorkIdCancelAlertCallback(CarComing.this))
                    .executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
        });
        btnCallCS.setOnClickListener(v -> {
            if (dispatchState == null) return;
            if (app.getDispatchSettings().isZendeskEnable()) {
                JDialog.showDialog(CarComing.this, app.getString(R.string.note), "", -1,
                        new Object[]{app.getString(R.string.menu_help_call), new DialServiceClickListener(CarComing.this),
                                app.getString(R.string.menu_help_online), new ZendeskMessagingClickListener(CarComing.this),
                                app.getString(R.string.cancel), new ZendeskCancelListener()});
            } else {
                // Without phone permission the tap asks for it; once it is allowed, the reply dials (910).
                if (checkPhonePermission()) {
                    UiHelper.doDialAction(CarComing.this, dispatchState.getServicePhone(), "9");
                } else {
                    requestPhonePermission();
                }
            }
        });
    }

    private void init() {
        viewOtherWorkMain.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position, long id) {
                // Another work becomes the focus; changeView opens the screen for its state.
                app.setFocusWork((Work) parent.getAdapter().getItem(position));
                changeView();
            }
        });
        initCarInfo();
        setMoreCar();
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(googleMap -> {
            mapView = googleMap;
            mapView.getUiSettings().setMapToolbarEnabled(false);
            mapView.setOnCameraMoveStartedListener(CarComing.this);
            updateMap();
        });
        setCurrentActivity(this);
    }

    /**
     * Loads the focus work into the fields and fills the car panel. Without a focus work or car
     * the screen hands over through changeView. The state picks the arrival text and colour: 2
     * found (minutes left), 3 arrived, 4 waiting; arrival also offers the pickup ad once.
     */
    public final void initCarInfo() {
        work = app.getFocusWork();
        if (work == null || work.getWorkId().length() == 0 || work.getCarInfo() == null) {
            changeView();
            return;
        }
        carInfo = work.getCarInfo();
        dispatchState = work.getDispatchState();
        payState = work.getPayState();
        textWid.setText(work.getWorkId());
        if (dispatchState != null && dispatchState.getOrigin() != null) {
            textOrigin.setText(dispatchState.getOrigin().getLocaleDisplay().length() > 0 ? dispatchState.getOrigin().getLocaleDisplay() : dispatchState.getOrigin().getDisplay());
        }
        if ("plate".equals(carInfo.getDrvDisplay())) {
            textCarBrand.setText(String.format("%s %s", carInfo.getCarBrand(), carInfo.getCarColor()));
            textCarNo.setText(carInfo.getCarId().length() > 0 ? String.format("%s %s", app.getString(R.string.car_coming_car_no), carInfo.getCarId()) : "");
        } else {
            textCarBrand.setText(String.format("%s %s", app.getString(R.string.slide_taxi), carInfo.getCarBrand()));
            textCarNo.setText(carInfo.getCarNo5().length() > 0 ? String.format("%s %s", app.getString(R.string.car_coming_driver_mvpn), carInfo.getCarNo5()) : "");
        }
        textDriver.setText(carInfo.getGivenName());
        textRating.setText(carInfo.getRating());
        if (carInfo.getDriverImage() != null && carInfo.getDriverImage().length() > 0) {
            Glide.with(this).load(carInfo.getDriverImage()).into(imgDriver);
        }

        int color = ContextCompat.getColor(this, R.color.text_normal);
        switch (work.getState()) {
            case 2:
                color = ContextCompat.getColor(this, R.color.work_state_found);
                textTitle.setText(app.getString(R.string.car_coming_title_found));
                setArriveTime();
                break;
            case 3:
                color = ContextCompat.getColor(this, R.color.work_state_arrive);
                textTitle.setText(app.getString(R.string.car_coming_title_arrive));
                textArriveTime.setText(app.getString(R.string.car_coming_arrived));
                showPkupAd();
                break;
            case 4:
                color = ContextCompat.getColor(this, R.color.work_state_hurry);
                textTitle.setText(app.getString(R.string.car_coming_title_arrive));
                textArriveTime.setText(app.getString(R.string.car_coming_arrived_wait));
                break;
        }
        textArriveTime.setTextColor(color);
        // Hurrying makes sense only while the car is still on its way; a designated driver's car
        // shows its lamp colour only when it has one.
        btnHurry.setVisibility(work.getState() == 2 ? View.VISIBLE : View.GONE);
        btnLampColor.setVisibility(dispatchState == null || !dispatchState.isTwdd() || carInfo.getCarColor().length() > 0 ? View.VISIBLE : View.GONE);
        updateMap();
    }

    /**
     * Minutes left = car-found time plus the car delay in minutes, minus now; at least 1.
     */
    public final void setArriveTime() {
        if (dispatchState == null) return;
        int leftMinute = (int) ((dispatchState.getCarFoundTime() + dispatchState.getCarDelay() * 60000L - System.currentTimeMillis()) / 60000L);
        if (leftMinute < 1) leftMinute = 1;
        textArriveTime.setText(app.getString(R.string.car_coming_arrive_minute).replace("@min", String.format(Locale.TAIWAN, "%d", leftMinute)));
    }

    /**
     * On arrival, offers the configured pickup ad once per work; its button is handled by
     * PkupAdClickListener.
     */
    private void showPkupAd() {
        if (!app.getDispatchSettings().pkupAd || work.getWorkId().equals(pkupShownWorkId)) return;
        pkupShownWorkId = work.getWorkId();
        JDialog.showDialog(this, app.getDispatchSettings().pkupTitle, app.getDispatchSettings().pkupText, -1,
                new Object[]{app.getString(R.string.ok), new PkupAdClickListener(this)});
    }

    /**
     * Places the car and origin markers and, while following, frames both.
     */
    public final void updateMap() {
        if (mapView == null || dispatchState == null) return;
        LatLng origin = dispatchState.getOrigin() != null ? dispatchState.getOrigin().getLocation() : null;
        LatLng car = carInfo != null ? carInfo.getLocation() : null;
        if (originMarker != null) originMarker.remove();
        if (carMarker != null) carMarker.remove();
        if (origin != null) {
            originMarker = mapView.addMarker(new MarkerOptions().position(origin)
                    .icon(UiHelper.bitmapDescriptorFromVector(this, R.drawable.marker_origin)));
        }
        if (car != null) {
            carMarker = mapView.addMarker(new MarkerOptions().position(car)
                    .icon(UiHelper.bitmapDescriptorFromVector(this, R.drawable.ic_car)));
        }
        if (!isFollowCar) return;
        if (origin != null && car != null) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(origin).include(car).build();
            mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
        } else if (origin != null || car != null) {
            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(car != null ? car : origin, 16f));
        }
    }

    /**
     * Lists the rider's other works (all but the focus one) in the strip, shown only when there
     * are any; the call-more button hides once the car limit is reached.
     */
    private void setMoreCar() {
        ArrayList<Work> others = new ArrayList<>();
        if (app.getWorkList() != null) for (Work w : app.getWorkList().values()) {
            if (app.getFocusWork() == null || !w.getWorkId().equals(app.getFocusWork().getWorkId())) others.add(w);
        }
        adapter = new MoreCarAdapter(this, others);
        viewOtherWorkMain.setAdapter(adapter);
        viewOtherWork.setVisibility(others.size() > 0 ? View.VISIBLE : View.GONE);
        btnMoreCar.setVisibility(app.getDispatchSettings().getMaxCar() > 0 && others.size() + 1 >= app.getDispatchSettings().getMaxCar() ? View.GONE : View.VISIBLE);
    }

    /**
     * Asks the server to switch the order to cash (used when a card payment is dropped). With
     * isChangeCash the local pay state is set to cash at once.
     */
    public void cancelPay(boolean isChangeCash) {
        if (work == null) return;
        com.obtetec.gettaxi.asynctask.WidPayChange widPayChange = new com.obtetec.gettaxi.asynctask.WidPayChange(app, result -> {
        });
        widPayChange.executeOnExecutor(Executors.newSingleThreadExecutor(), widPayChange.new Request(work.getWorkId(), "cash"));
        if (isChangeCash && work.getPayState() != null) {
            work.getPayState().setPaymethod(0, "");
        }
    }

    private void setupChatMsgButton() {
        mChatMsgButton = ChatMsgButton.getInstance();
        mChatMsgButton.button = findViewById(R.id.btn_chatting);
        mChatMsgButton.button.setOnClickListener(v -> {
            if (work == null || carInfo == null) return;
            Intent intent = new Intent(CarComing.this, ChatActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", carInfo.getCarNo5() + " | " + app.getString(R.string.car_coming_car_no) + carInfo.getCarId());
            bundle.putBoolean("isAgent", mChatMsgButton.isAgent);
            bundle.putString("wid", dispatchState != null && dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0 ? dispatchState.getBookWid() : work.getWorkId());
            bundle.putString("mid", carInfo.getMid());
            intent.putExtras(bundle);
            startActivityForResult(intent, 6);
        });
    }

    /**
     * Called by ChatManager when a chat message arrives: the button is updated only for the work
     * shown here (the booking work id when there is one).
     */
    public void updateChatMsgButton(String msgId, String wid) {
        if (work == null || dispatchState == null) return;
        String currentWork = dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0 ? dispatchState.getBookWid() : work.getWorkId();
        if (wid != null && currentWork.equals(wid) && mChatMsgButton != null) {
            mChatMsgButton.updateChatMsgButton(msgId, wid);
        }
    }
}
