/*
 * An in-trip taxi screen that shows the booked car, route points, fare and payment for the current
 * work, and reacts to payment and route changes. onCreate stops early when login has not
 * succeeded; otherwise it inflates the layout, finds views, attaches listeners and runs init, in
 * that order. Each onResume re-attaches chat, applies payment state, renders the payment method,
 * runs any one-shot page action stored on the app, and schedules a delayed help-desk field update.
 * onActivityResult handles the results of edited route points, payment support, car-info refresh
 * and chat by request code, updating the shared work, dispatchState, payState and preFare fields.
 * The ad carousel callback is paused in onPause and onStop and restarted from the current page in
 * onResume.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.adapter.WorkAdapter;
import com.obtetec.gettaxi.asynctask.SigningCusEditAddr;
import com.obtetec.gettaxi.asynctask.UpdatePoint;
import com.obtetec.gettaxi.asynctask.WidEcidListDbGet;
import com.obtetec.gettaxi.asynctask._178Result;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.bean.OffCarAudio;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.chatting.api.GetMqttInfo;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.AdapterLinearLayout;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.OnCircularPageChangeCallback;
import com.obtetec.util.StrikeThroughSpanTextView;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Registered through the interface as a map camera-move-start listener; the on-screen state lives
 * in the public fields below.
 */
public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener{
    public GradientDrawable drawable = new GradientDrawable();

    public View viewOffset;
    public Dialog mHelpDialog;
    public ImageView imgEditDest;
    public MtaxiButton btnCallCS, btnDispatchInfo, btnRetarget, imgDriver, btnPersonal, btnShare, btnInvite, btnMoreCar, btnPaymethodChange, btnOpenCoupon, btnCouponShare, btnPay, btnOffset, btnOther, btnDriverInfo ;
    public TextView textPaymethod, textFare, textPreFarePrice, textMidPointHint, textDriverNo, textMidPointAddress, textDriver, textUserName, textUserPhone, textCarNo, textCoupon, textRating, textTip, textTitle, textTime, btnEmailSetting, textTaskId, textWid;
    public StrikeThroughSpanTextView textOriginalFare;
    public LinearLayout viewContactDriver, layoutPoint, layoutCarInfo, layoutMidPoint, layoutFare;
    public ChatMsgButton mChatMsgButton;
    public ConstraintLayout viewWork;
    public HorizontalScrollView viewOtherWork;
    public AdapterLinearLayout viewOtherWorkMain;
    /**
     * Starts empty rather than null, so string calls on it do not need a null check.
     */
    public String showUpdatePointTime = "";
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    public Marker carMarker;
    public Polyline polyline;
    public PolylineOptions polylineOptions;
    public ArrayList<PolylineOptions> polylineOptionList;
    public WorkAdapter adapter;
    public Work work;
    public BitmapDescriptor ORIGNIN_POSITION_IMG, ORIGNIN_POSITION_ARRIVED_IMG, DESTINATION_POSITION_IMG, DESTINATION_POSITION_ARRIVED_IMG, POINT_POSITION_IMG, POINT_POSITION_ARRIVED_IMG, CAR_IMG;
    public SharedPreferences pickTeamSetting, businessSetting;
    public TextView textPayHint;
    public DirectionBean directionBean;
    public DispatchState dispatchState;
    public CarInfo carInfo;
    /**
     * arrivePointIndex starts at the first route point, index 0.
     */
    public int arrivePointIndex = 0, dispatchPayUi;
    public Dialog onCallRequest, payAlert, changePointAlert;
    public CameraUpdate cameraUpdate;
    public MediaPlayer payFailureMediaPlayer;
    public BottomSheetBehavior slideBottomLayout;
    public boolean isUpdateMarker, isUpdateCamera;
    public boolean isLockDiscountPay = false;
    public String onCarAskTime, arriveTime;
    public PayState payState;
    /**
     * paySuccess and isShowNoneMeterAlert start false explicitly; payFailure and readOnly default
     * to false as plain booleans.
     */
    public boolean paySuccess = false, payFailure, isShowNoneMeterAlert = false, isNotUpdateIsPreFare = false, readOnly;
    /**
     * A boxed Boolean, so unlike the primitive flags it could hold null.
     */
    public Boolean isShowViewButton = true;
    public PreFare preFare;
    public AdViewPagerAdapter adViewPagerAdapter;
    public ViewPager2 viewPager2;
    public OnCircularPageChangeCallback onCircularPageChangeCallback;
    public WidEcidListDbGet widEcidListDbGet;

    public _178Result payResult;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When login has not succeeded, no layout is set and every view field stays null, yet the
        // rest of the lifecycle still runs.
        if (!app.isLoginSuccess()) {
            return;
        }

        setContentView(R.layout.activity_on_car);

        // Views must exist before listeners are attached to them, and init runs last so it can
        // rely on both.
        findView();
        setListener();
        init();
    }

    @Override
    public void onStart() {
        // Any exception thrown by the superclass start is silently dropped.
        try {
            super.onStart();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared chat manager is handed this instance on every resume, not only on create.
        ChatManager.getInstance().setActivity(this);

        if (dispatchState != null) {
            // MQTT info is fetched only when the chat manager has none; each fetch runs on a newly
            // created single-thread executor.
            if (ChatManager.getInstance().getMqttInfoItem() == null) {
                (new GetMqttInfo(new OnTaskCompleted<MqttInfoItem>() {
                    @Override
                    public void onTaskCompleted(MqttInfoItem mqttInfoItem) {
                        // The room key is the book wid when it is non-null and non-empty,
                        // otherwise the work id; for example an empty book wid falls back to
                        // work.getWorkId().
                        ChatManager.getInstance().startChattingRoom(OnCar.this, dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0 ? dispatchState.getBookWid() : work.getWorkId());
                    }
                })).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[0]);
            }
        }
        // The registered listener's callbacks are all empty, so location updates cause no action
        // here.
        registerLocationListener(locationListener);

        setPreFareInfo();

        if (work != null) {
            if (work == null || work.getPayState() != null) {
                // The changed-to-cash flag is cleared before cancelPay(true) runs, so a later
                // resume does not cancel the payment again.
                if (app.mTmpMpayBean != null && app.mTmpMpayBean.isChangedToCash()) {
                    app.mTmpMpayBean.setChangedToCash(false);
                    cancelPay(true);
                }
                // A pay state of 1 triggers onPaySuccess(true); the stored flag below can trigger
                // onPaySuccess(false) as well, so both calls may run on one resume.
                if (work.getPayState().getState() == 1) {
                    onPaySuccess(true);
                }

                // This flag is written when request code 4 returns OK, so the success is reapplied
                // on every later resume.
                if (businessSetting.getBoolean("isPaySupportSuccess", false)) {
                    onPaySuccess(false);
                }
                // payCardBean stays null for other pay methods. For method 1 the card is looked up
                // by payment id when paymethodV2 is non-empty, otherwise by encoded card number.
                PayCardBean payCardBean = null;
                if (payState.getPaymethod() == 1) {
                    PayDB payDB = new PayDB(app);
                    payDB.open();
                    payCardBean = (payState.getPaymethodV2().length() > 0)
                            ? payDB.getThirdPayByPayId(payState.getPaymethodV2())
                            : payDB.getCreditCardByEncodeNum(payState.getEncodeCardNo());
                    payDB.close();
                } else if (payState.getPaymethod() == 8 && businessSetting.contains("reimbursedCardNum") && businessSetting.getString("reimbursedCardNum", "").length() > 0) {
                    PayDB payDB = new PayDB(app);
                    payDB.open();
                    payCardBean = payDB.getCreditCardByNum(businessSetting.getString("reimbursedCardNum", ""));
                    payDB.close();
                }
                // The view is built from the numeric pay method with an empty name, the card found
                // above (possibly null) and the welfare values.
                UiHelper.setPaymethodView(app, textPaymethod, new PayMethod(payState.getPaymethod(), ""), payCardBean, false, new Welfare(payState.getWelfare(), payState.getWelfareUrl()));

                // changeRedoWid runs only when the dispatch state carries a non-empty redo wid and
                // the app has not yet synced it.
                if (work != null && work.getDispatchState() != null && work.getDispatchState().getRedoWid().length() > 0 && !app.isSyncRedoWid()) {
                    changeRedoWid();
                }

                // This restarts the carousel countdown that onPause and onStop suspended, starting
                // from the page currently shown.
                if (adViewPagerAdapter != null && adViewPagerAdapter.getItemCount() > 0 && onCircularPageChangeCallback != null) {
                    onCircularPageChangeCallback.setCountDownTimer(viewPager2.getCurrentItem());
                }

                // The stored page is a one-shot action: it is handled and then cleared to null, so
                // it never repeats on the next resume. Unknown values are cleared without any
                // action.
                if (app.getPage() != null && app.getPage().length() > 0) {
                    switch (app.getPage()) {
                        case "wid_call_driver":
                            callDriver();
                            break;
                        case "wid_call_cs":
                            // The service number is dialed with "9" only when phone permission is
                            // granted; otherwise permission is requested and nothing is dialed.
                            if(checkPhonePermission()) {
                                UiHelper.doDialAction(this, dispatchState.getServicePhone(), "9");
                            }else{
                                requestPhonePermission();
                            }
                            break;
                        case "wid_chatroom":
                            // Opens chat by simulating a tap on the chat button.
                            mChatMsgButton.button.performClick();
                            break;
                    }

                    app.setPage(null);
                }

                //呼叫Zendesk update 訂單相關欄位
                if(work != null && work.getWorkId() != null && work.getWorkId().length() > 0) {
                    HistoryDb historyDb = new HistoryDb(this);
                    historyDb.open();
                    History history = historyDb.getByWorkId(work.getWorkId());
                    historyDb.close();

                    // The history row is read synchronously, and an update is scheduled only when
                    // it has a non-empty conversation id.
                    if(history != null && history.getConversationId() != null && history.getConversationId().length() > 0){
                        // The work id is copied into a final local so the delayed task uses the id
                        // current at scheduling time.
                        final String finalWorkId = work.getWorkId();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main looper 15000 ms (15 s) later; any exception is
                                // logged and not rethrown, so it cannot crash the screen.
                                try{
                                    ZendeskManager.Companion.updateFields(app, finalWorkId);
                                }catch(Exception e){
                                    CrashUtil.logException(e);
                                }
                            }
                        }, 15000);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing in both onStop and onPause makes sure the countdown stops whichever callback
        // arrives.
        if (onCircularPageChangeCallback != null) {
            onCircularPageChangeCallback.setPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onCircularPageChangeCallback != null) {
            onCircularPageChangeCallback.setPause();
        }
    }

    @Override
    public void onDestroy() {
        // The map is cleared and the fragment removed before super.onDestroy;
        // commitAllowingStateLoss is used because state may already be saved at this point.
        if (mapView != null) {
            mapView.clear();
            mapView = null;
        }
        if (mapFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            mapFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 is the point-edit result, 2 redraws points, 4 is payment support, 5
        // refreshes car info and 6 resets the chat button.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // An unchecked cast of the serialized extra; points may be null when the
                    // result carries none.
                    ArrayList<Address> points = (ArrayList<Address>) data.getSerializableExtra("point");
                    PreFare tmpPreFare = (PreFare) data.getSerializableExtra("pre_fare");

                    // The edited points are shown before the server confirms them.
                    showEditDest(points);

                    // A returned pre-fare is applied to dispatchState and persisted in WorkDb
                    // straight away, whatever the point update result turns out to be.
                    if (tmpPreFare != null) {
                        dispatchState.setPreFare(tmpPreFare);
                        setPreFareInfo();
                        WorkDb workDb = new WorkDb(OnCar.this);
                        workDb.open();
                        workDb.updatePreFare(work.getWorkId(), tmpPreFare);
                        workDb.close();
                    }

                    // An update is sent only when points exist and either the work had no pre-fare
                    // or a new one came back; otherwise the update-failure dialog is shown without
                    // a request.
                    if (points != null && (work.getDispatchState().getPreFare() == null || tmpPreFare != null)) {
                        JDialog.showLoading(this);
                        (new UpdatePoint(app, new OnTaskCompleted<Boolean>() {
                            @Override
                            public void onTaskCompleted(Boolean result) {
                                JDialog.cancelLoading();
                                // A null result means no response, false means the server refused,
                                // and only true stores the points and redraws car info and the
                                // route.
                                if (result == null) {
                                    JDialog.showDialog(OnCar.this, app.getString(R.string.note), app.getString(R.string.no_resp), -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                                } else {
                                    if (!result) {
                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note), app.getString(R.string.car_coming_update_point_fail), -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }});
                                    } else {
                                        dispatchState.setPoint(points);
                                        initCarInfo();

                                        getDirection();

                                        // For pay method 4 with a signing, the edited points are
                                        // also sent against the signing number; that task has no
                                        // callback.
                                        if (payState != null && payState.getPaymethod() == 4 && payState.getSigning() != null && dispatchState != null) {
                                            SigningCusEditAddr signingCusEditAddr = new SigningCusEditAddr();
                                            signingCusEditAddr.executeOnExecutor(Executors.newSingleThreadExecutor(), signingCusEditAddr.new Request(work.getWorkId(), payState.getSigning().getSigningNo(), points));
                                        }
                                    }
                                }
                            }
                        })).executeOnExecutor(Executors.newSingleThreadExecutor(), new UpdatePoint.Request[]{(new UpdatePoint.Request(work.getWorkId(), points, tmpPreFare))});
                    } else {
                        JDialog.showDialog(OnCar.this, app.getString(R.string.note), app.getString(R.string.car_coming_update_point_fail), -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }});
                    }
                } else {
                    // When the result is not OK, the pre-fare summary is shown only while the app
                    // flag is set, and the flag is cleared before the dialog opens, so it appears
                    // once.
                    if (app.isShowPreFareAlert()) {
                        StringBuilder alertMessage = new StringBuilder();
                        if (preFare != null) {
                            // Fares are compared with ==. When equal, only @fare is filled in;
                            // otherwise the template gets both @oldfare and @fare.
                            if (preFare.getOldFare() == preFare.getFare()) {
                                alertMessage.append(app.getString(R.string.car_coming_pre_fare_alert_price_no_discount).replace("@fare", String.valueOf(preFare.getFare())));
                            } else {
                                alertMessage.append(app.getString(R.string.car_coming_pre_fare_alert_price).replace("@oldfare", String.valueOf(preFare.getOldFare())).replace("@fare", String.valueOf(preFare.getFare())));
                            }
                            alertMessage.append('\n');
                            alertMessage.append('\n');

                            ArrayList<Address> pointList = work.getDispatchState().getPoint();
                            // Only visible points get a line. Index 0 gets the first prefix, the
                            // last index the end prefix and the rest the middle prefix; hidden
                            // points still count in the index, so a hidden last point means no
                            // line gets the end prefix.
                            for (int i = 0; i < pointList.size(); i++) {
                                if (pointList.get(i).isVisible()) {
                                    if (i == 0) {
                                        alertMessage.append("\u8d77: ");
                                    } else if (i == pointList.size() - 1) {
                                        alertMessage.append("\u8fc4: ");
                                    } else {
                                        alertMessage.append("\u4e2d: ");
                                    }
                                    // The locale display is used when non-empty, otherwise the
                                    // plain display.
                                    alertMessage.append((pointList.get(i).getLocaleDisplay().length() > 0 ? pointList.get(i).getLocaleDisplay() : pointList.get(i).getDisplay()));
                                    alertMessage.append("\n");
                                }
                            }
                            SpannableString str = new SpannableString(alertMessage);

                            // strike through the old fare in the price line
                            if (preFare.getOldFare() != preFare.getFare()) {
                                // The span starts at character 6 and ends before character length
                                // + 7; for an old fare of 250 that is characters 6 through 9 (end
                                // 3 + 7 = 10, exclusive).
                                str.setSpan(new StrikethroughSpan(), 6, String.valueOf(preFare.getOldFare()).length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            app.setShowPreFareAlert(false);
                            JDialog.showSpannableStringDialog(OnCar.this, app.getString(R.string.on_car_pre_fare_title), str, -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
                break;
            case 2:
                // The current points are redrawn whatever the result code.
                if (dispatchState != null) {
                    showEditDest(dispatchState.getPoint());
                }
                break;
            case 4:
                // On success the stored flag is also set, so onResume reapplies this success
                // later.
                if (resultCode == RESULT_OK) {
                    onPaySuccess(false);
                    businessSetting.edit().putBoolean("isPaySupportSuccess", true).apply();
                }
                break;
            case 5:
                // Car info is refreshed whatever the result code; the route is requested only when
                // a dispatch state exists.
                initCarInfo();
                if (dispatchState != null) {
                    getDirection();
                }
                break;
            case 6:
                mChatMsgButton.clearAnimation();
                break;
        }
    }

    /**
     * All callbacks are empty; onResume registers this listener, but location changes trigger
     * nothing.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * A null audio result is ignored, so any audio already stored on the app is kept.
     */
    public OnTaskCompleted<OffCarAudio> getOffCarAudioHandler = new OnTaskCompleted<OffCarAudio>() {
        @Override
        public void onTaskCompleted(OffCarAudio offCarAudio) {
            if (offCarAudio != null) {
                app.setOffCarAudio(offCarAudio);
            }
        }
    };
}
