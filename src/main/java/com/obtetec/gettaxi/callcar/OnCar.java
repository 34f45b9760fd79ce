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
import java.util.Iterator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery;
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields;
import com.obtetec.gettaxi.bean.Offset;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.util.LocationUtil;
import java.util.concurrent.ExecutorService;
import android.view.ViewTreeObserver;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.util.DrawableUtil;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.UiSettings;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.GetPreFareDirection;
import com.obtetec.gettaxi.asynctask.GetTMCRoute;
import com.obtetec.gettaxi.data.DispatchSettings;
import java.util.Date;
import java.util.List;
import java.util.Map;
import android.os.AsyncTask;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.asynctask.GetPayFare;
import com.obtetec.gettaxi.asynctask.GetWidEcidList;
import com.obtetec.gettaxi.asynctask.QryOnCarCoupon;
import com.obtetec.gettaxi.asynctask.WidPayChange;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.bean.WidEcid;
import com.obtetec.gettaxi.pay.PayMpayDriverRefused;
import org.json.JSONObject;
import android.net.Uri;
import android.widget.EditText;
import com.obtetec.gettaxi.asynctask.GetEcidState;
import com.obtetec.gettaxi.asynctask.OnCarHelpSave;
import com.obtetec.gettaxi.asynctask.OnCarPressCheckFCC07_1;
import com.obtetec.gettaxi.asynctask.WorkIdOnCarStateUp;
import com.obtetec.gettaxi.bean.OnCarPromptBean;
import com.obtetec.gettaxi.ws.GetOnCarHelperResp;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.widget.VideoView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.asynctask.GetOffCarAudio;
import com.obtetec.gettaxi.asynctask.WorkIdListRedoAck;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.util.CirclePagerIndicatorDecoration;
import java.io.IOException;
import java.util.Arrays;
import android.media.AudioAttributes;
import com.obtetec.gettaxi.asynctask.GetDriverPhone;
import com.obtetec.gettaxi.asynctask.GetPreFare;
import com.obtetec.gettaxi.chatting.utils.ChatUtils;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.util.MapApiType;
import java.util.Calendar;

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
                })).executeOnExecutor(Executors.newSingleThreadExecutor());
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
                            SpannableString alertText = new SpannableString(alertMessage);

                            // strike through the old fare in the price line
                            if (preFare.getOldFare() != preFare.getFare()) {
                                // The span starts at character 6 and ends before character length
                                // + 7; for an old fare of 250 that is characters 6 through 9 (end
                                // 3 + 7 = 10, exclusive).
                                alertText.setSpan(new StrikethroughSpan(), 6, String.valueOf(preFare.getOldFare()).length() + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            app.setShowPreFareAlert(false);
                            JDialog.showSpannableStringDialog(OnCar.this, app.getString(R.string.on_car_pre_fare_title), alertText, -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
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
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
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

    /*
     * Drives the in-ride screen for the focused work: each time that work's state arrives,
     * onFocusWorkGetState updates the process state, stop editing, map, payment, driver, fare and
     * contact views from it, then hands on to the superclass. When the dispatch state carries an
     * unsynced redo work id, both onFocusWorkGetState and onWorkListChange switch to it and return
     * before any other step. The fields hold the work, dispatchState, carInfo and preFare, the
     * business settings, and one-shot flags (paySuccess, payFailure, isShowNoneMeterAlert) that are
     * checked alongside them. findView must fill the view fields before state handling reads them.
     */
    /**
     * All view fields are public and filled by findView; paySuccess, payFailure and
     * isShowNoneMeterAlert start false and gate one-time actions in onFocusWorkGetState.
     */

    @Override
    public void onWorkListChange() {
        // A non-empty redo id that is not yet synced wins: changeRedoWid runs, and setMoreCar and
        // the superclass handler are skipped for this change. Unlike the focus path, getRedoWid is
        // not null-checked here.
        if(work.getDispatchState().getRedoWid().length() > 0 && app.isSyncRedoWid() == false){
            changeRedoWid();
            return;
        }
        setMoreCar();
        super.onWorkListChange();
    }

    @Override
    public void onFocusWorkGetState() {
        // Registers this screen with the chat manager only when no activity is set, so an existing
        // registration is kept.
        if(ChatManager.getInstance().getActivity() == null){
            ChatManager.getInstance().setActivity(this);
        }

        if(work != null){
            // process state 5: passenger is on the car
            if(work.getDispatchState() != null && work.getProcessState() != 5){
                work.setProcessState(5);
            }

            showOnCarDialog();
            //停點編輯
            boolean hasMidDest = work.getExtraMidUdt().length() > 0;
            // The edit-destination view is shown only when the extra mid-point stamp is non-empty,
            // and it is given the full point list.
            if(hasMidDest){
                showEditDest(work.getDispatchState().getPoint());
            }

            // This early return skips map padding, directions, payment and fare checks, and also
            // the superclass call at the end.
            if(work.getDispatchState() != null && work.getDispatchState().getRedoWid() != null && work.getDispatchState().getRedoWid().length() > 0 && app.isSyncRedoWid() == false){
                changeRedoWid();
                return;
            }
            setMapPadding();
            doDirection();
            //付款成功
            if(work.getPayState() != null && work.getPayState().getState() == 1 && paySuccess == false && work.getPayState().getEcid() != null){
                // Runs only when pay state is 1, an ecid is present and paySuccess is still false,
                // so one success is not reported twice once that flag is set.
                onPaySuccess(true);
            }

            // A car number shorter than 5 characters counts as not yet filled (an empty text has
            // length 0 and triggers it); diversified cars reload driver info on every state.
            if(textCarNo.getText().length() < 5 || carInfo != null && carInfo.isDiversified()) {
                setDriverInfo();
            }

            if(work.getPayState() != null){
                // Fetches the result either on a failure (-1) not yet flagged or alerted, or when
                // the saved pay_state_stamp is non-empty and differs from the new state time. For
                // example, a saved stamp "A" and a new time "B" trigger a fetch, while an empty
                // saved stamp never satisfies the second branch.
                if((work.getPayState().getState() == -1 && payFailure == false && businessSetting.getBoolean("isShowPayFailureAlert", false) == false) ||
                        (work.getPayState().getStateTime().length() > 0  && businessSetting.getString("pay_state_stamp", "").length() > 0
                                && businessSetting.getString("pay_state_stamp", "").equals(work.getPayState().getStateTime()) == false)){
                    getPayResult();
                }
            }

            // Once a fixed-fare stamp exists, an open no-meter fare alert is closed.
            if(noMeterFareAlert != null && noMeterFareAlert.isShowing() && work.getFixfareUdt().length() > 0){
                noMeterFareAlert.dismiss();
            }
            //顯示跳表前同意議價
            if(dispatchState != null && carInfo.getMeter() != null
                    && carInfo.getMeter().equals(CarInfo.METER_NONE) && isShowNoneMeterAlert == false
                    && app.isAgreeNoMeterFare() == false) {
                // With a pre-fare at hand, the alert shows the last point's locale display, or its
                // plain display when the locale one is empty.
                if(dispatchState.getPreFare() != null){
                    preFare = dispatchState.getPreFare();
                    showNoneMeterAlert( dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0 ?
                            dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay()
                            :
                            dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay()
                    );
                }else if(dispatchState.getPreFare() == null){
                    // The points are copied so that dropping invisible ones does not change the
                    // dispatch state's own list.
                    ArrayList<Address> points = new ArrayList<>();
                    points.addAll(dispatchState.getPoint());

                    // Iterator.remove is used because removing through the list while looping
                    // would throw ConcurrentModificationException.
                    for(Iterator<Address> i = points.iterator(); i.hasNext();){
                        Address point = i.next();
                        if(!point.isVisible()){
                            i.remove();
                        }
                    }

                    // Without at least two visible points and a destination with positive
                    // latitude, the alert is shown with empty text instead of asking for a
                    // pre-fare. For example, a visible origin and a hidden mid-point leave one
                    // point, so the alert is shown empty.
                    if(dispatchState == null || points.size() < 2 || dispatchState.getDestination() == null || dispatchState.getDestination().getLocation().latitude <= 0){
                        showNoneMeterAlert("");
                    }else{
                        getPreFare();
                    }
                }
            }
            // These three updates run on every state of a non-null work that did not take the redo
            // return.
            showContactDriver();
            showCouponAndTip();
            showArriveMidwayHint();
        }

        // Reached whether or not work is null; only the redo branch skips it.
        super.onFocusWorkGetState();
    }

    @Override
    public void onBackgroundWorkGetState(Work state) {
        super.onBackgroundWorkGetState(state);
        // The adapter may still be null, so the list refresh happens only once one has been set.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before state handling, since onFocusWorkGetState reads textCarNo's text directly
     * and would fail on a null field.
     */
    private void findView(){
        btnOpenCoupon = findViewById(R.id.btn_open_coupon);
        btnPay = findViewById(R.id.btn_pay);
        btnPersonal = findViewById(R.id.btn_personal);
        btnRetarget = findViewById(R.id.btn_retarget);
        btnPaymethodChange = findViewById(R.id.btn_pay_change);
        btnDriverInfo = findViewById(R.id.btn_driver_info);
        btnCallCS = findViewById(R.id.btn_call_cs);
        textDriver = findViewById(R.id.text_driver);
        textRating = findViewById(R.id.text_driver_rating);
        textCarNo = findViewById(R.id.text_car_no);
        textDriverNo = findViewById(R.id.text_driver_no);
        viewWork = findViewById(R.id.view_work);
        viewOtherWorkMain = findViewById(R.id.view_other_work_main);
        viewOtherWork = findViewById(R.id.view_other_work);
        imgDriver = findViewById(R.id.img_driver);
        textPaymethod = findViewById(R.id.text_pay_method);
        // BottomSheetBehavior.from throws IllegalArgumentException if the slide menu's layout
        // params do not carry a BottomSheetBehavior.
        slideBottomLayout = BottomSheetBehavior.from(findViewById(R.id.view_slide_menu));
        btnShare = findViewById(R.id.btn_share);
        btnInvite = findViewById(R.id.btn_invite);
        btnCouponShare = findViewById(R.id.btn_coupon_share);
        btnEmailSetting = findViewById(R.id.btn_email_setting);
        textFare = findViewById(R.id.text_fare);
        textTime = findViewById(R.id.text_time);
        textPreFarePrice = findViewById(R.id.text_pre_fare_price);
        textPayHint = findViewById(R.id.text_pay_hint);
        imgEditDest = findViewById(R.id.img_edit_dest);
        textUserName = findViewById(R.id.text_user_name);
        textUserPhone = findViewById(R.id.text_user_phone);
        btnOther = findViewById(R.id.btn_other);

        layoutPoint = findViewById(R.id.layout_point);
        viewContactDriver = findViewById(R.id.view_contact_driver);
        textCoupon = findViewById(R.id.text_coupon);
        layoutFare = findViewById(R.id.layout_fare);
        textOriginalFare = findViewById(R.id.text_original_fare);
        textTip = findViewById(R.id.text_tip);

        // The offset, ad pager, dispatch-info and mid-point views are bound in the same pass, so
        // every view field is set before any handler uses it.
        btnOffset = findViewById(R.id.btn_offset);
        viewPager2 = findViewById(R.id.viewpager_ad);
        viewOffset = findViewById(R.id.view_offset);
        btnDispatchInfo = findViewById(R.id.btn_dispatch_info);
        textWid = findViewById(R.id.text_work_id);
        textTaskId = findViewById(R.id.text_task_id);
        layoutMidPoint = findViewById(R.id.layout_mid_point);
        textMidPointAddress = findViewById(R.id.text_mid_point_address);
        textMidPointHint = findViewById(R.id.text_mid_point_hint);
        textTitle = findViewById(R.id.text_title);
        btnMoreCar = findViewById(R.id.btn_more_car);
        layoutCarInfo = findViewById(R.id.layout_car_info);
    }

    /*
     * Wires every click handler of the in-ride screen, where the passenger is already in the car. The
     * handlers open other pages, fragments and activities, re-center the map on the car, switch the
     * focused trip, contact support, edit the destination or payment, and copy the trip id. Handlers
     * read the public fields (carInfo, dispatchState, work, payState, mapView) when they are clicked,
     * not when they are registered, so they always see the latest values. setListener must run after
     * the views are bound, because it dereferences each view at once.
     */

    /**
     * Registers all click handlers in one pass; each handler acts only when clicked and keeps no
     * state here beyond the fields it writes (carMarker, the focused work and the pay offset).
     */
    private void setListener() {
        btnOpenCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isToOpenCoupon", true);
                changePage(Page.PAGE_MENU, bundle, null);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Carpool signing trips whose pay state is anything but 1 cannot go to the payment
                // page directly; the user is offered the signing editor instead. Any other case,
                // including a null signing, goes straight to the payment page.
                if (payState.getSigning() != null &&
                        payState.getSigning().isCarpool() &&
                        payState.getState() != 1
                ) {
                    // The Object array alternates a button label with its listener, giving two
                    // buttons: edit signing and back.
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.on_car_carpool_edit_msg),
                            -1, new Object[]{
                                    app.getString(R.string.on_car_change_paymethod_alert_signing_carpool),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The editor gets the current signing, nego and work
                                            // from the pay state, opened locked in carpool mode 0
                                            // with a title bar.
                                            Fragment fragment = new EditSigningFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("signing", payState.getSigning());
                                            bundle.putSerializable("nego", payState.getNego());
                                            bundle.putInt("carpool_mode", 0);
                                            bundle.putBoolean("lock", true);
                                            bundle.putSerializable("work", work);
                                            bundle.putBoolean("isShowTitleBar", true);
                                            fragment.setArguments(bundle);
                                            startFragment(fragment, "editSigningFragment", true);
                                        }
                                    },
                                    app.getString(R.string.back),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    changePage(Page.PAGE_MPAY, null, null);
                }
            }
        });
        btnPersonal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });
        btnOther.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_OTHER, null, null);
            }
        });
        btnCouponShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_SHARE, null, 2);
            }
        });
        btnRetarget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Target fallback order: the stored cameraUpdate, then the car location at zoom
                // 17, then the device location or its default at zoom 17.
                if (cameraUpdate != null) {
                    moveCamera(cameraUpdate);
                } else if (carInfo.getLocation() != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(carInfo.getLocation(), 17f));
                } else {
                    LatLng latLng = LocationUtil.getCurrentLatLngOrDefault(OnCar.this);
                    moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f));
                }
                // The old marker is removed even when no new car location exists, so the map can
                // end up with no car marker.
                if (carMarker != null)
                    carMarker.remove();
                if (carInfo != null && carInfo.getLocation() != null) {
                    carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                }
            }
        });

        viewOtherWorkMain
                .setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterLinearLayout parent,
                                            View v, int position, long id) {
                        // A trip whose process state is 9 is handed to onFocusWorkCarAbort and
                        // does not become the focused work.
                        if (((Work) parent.getAdapter().getItem(position)).getDispatchState()
                                .getProcessState() == 9) {
                            onFocusWorkCarAbort();
                        } else {
                            // The focus must be set before getFocusWork() is read on the next
                            // line; a focused work in state 5 stays on this screen, any other
                            // state goes through changeView.
                            app.setFocusWork((Work) parent.getAdapter().getItem(
                                    position));
                            if (app.getFocusWork().getState() == 5) {
                                initCarInfo();
                                // dispatchState and work are read after initCarInfo has run. The
                                // booking id wins when it is non-empty; for example, a null or ""
                                // booking id falls back to work.getWorkId().
                                String workId = (dispatchState.getBookWid() != null &&
                                        dispatchState.getBookWid().length() > 0) ?
                                        dispatchState.getBookWid() : work.getWorkId();
                                ArrayList<ChatItem> unsendList =
                                        ChatPreferences.getUnsendListWithWid(workId);
                                // If unsent chat messages exist, the button shows the text of the
                                // newest one (the last in the list). Otherwise its animation is
                                // cleared and it shows the default hint.
                                if (unsendList != null && unsendList.size() > 0)
                                    updateChatMsgButton(unsendList.get(unsendList.size() - 1).
                                            getTextMsg(), workId);
                                else {
                                    mChatMsgButton.clearAnimation();
                                    updateChatMsgButton(app.
                                            getString(R.string.car_coming_chatting_hint), workId);
                                }
                                // The chat manager is pointed at this activity before the in-car
                                // dialog opens.
                                ChatManager.getInstance().setActivity(OnCar.this);
                                showOnCarDialog();
                            } else {
                                changeView();
                            }

                        }
                    }
                });

        btnDriverInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Padding is given in dp and scaled to pixels; at density 2.0, 15 × 2.0 gives 30
                // px on each side.
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                final Dialog dialog = new Dialog(OnCar.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog);
                Window window = dialog.getWindow();
                // A transparent window background lets only the dialog layout itself show.
                window.setBackgroundDrawableResource(R.color.transparent);
                LinearLayout viewHolder = dialog
                        .findViewById(R.id.dialog_context);
                TextView tvTitle = dialog.findViewById(R.id.title);
                ImageView image = new ImageView(OnCar.this);
                LayoutParams imgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int padding = (int) (15 * density);
                image.setPadding(padding, padding, padding, padding);
                image.setLayoutParams(imgLayoutParams);
                image.setScaleType(ScaleType.FIT_CENTER);
                tvTitle.setText(app.getString(R.string.on_car_driver_license));
                // Index 1 inserts the image as the second child of the dialog body, after whatever
                // view already sits at position 0.
                viewHolder.addView(image, 1);
                dialog.show();
                // Glide loads the license image into the view asynchronously after the dialog is
                // shown, so the dialog can appear before the picture does.
                if (!(isDestroy() && isFinishing()))
                    Glide.with(OnCar.this).load(work.getCarInfo().getLicenseImage()).into(image);
            }
        });

        btnCallCS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With support messaging enabled, the user chooses between calling and online
                // help; otherwise the handler goes straight to the call path.
                if (app.getDispatchSettings().isZendeskEnable()) {
                    JDialog.showDialog(
                            OnCar.this,
                            app.getString(R.string.note),
                            "",
                            -1,
                            new Object[]{
                                    app.getString(R.string.menu_help_call),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Without phone permission the click only requests it
                                            // and does not dial; the user must tap again after
                                            // granting.
                                            if (checkPhonePermission())
                                                UiHelper.doDialAction(OnCar.this, dispatchState.getServicePhone(), "9");
                                            else
                                                requestPhonePermission();
                                        }
                                    },
                                    app.getString(R.string.menu_help_online),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Messaging opens with the work id and the origin's
                                            // display text. The ticket lookup then runs in the
                                            // background and never blocks the UI.
                                            ZendeskManager.Companion.showMessaging(OnCar.this,
                                                    app, work.getWorkId(),
                                                    dispatchState.getOrigin().getDisplay());
                                            // The lookup and the field update each run on their
                                            // own single-thread executor, so the update starts
                                            // only once the lookup has returned an id.
                                            new ZendeskGetTicketIdByQuery(app, new OnTaskCompleted<Integer>() {
                                                @Override
                                                public void onTaskCompleted(Integer ticketId) {
                                                    // Only a non-null, positive ticket id triggers the
                                                    // field update; 0, a negative id or null does
                                                    // nothing.
                                                    if (ticketId != null && ticketId > 0) {
                                                        ZendeskUpdateFields fields = new ZendeskUpdateFields(app);
                                                        ExecutorService service = Executors.newSingleThreadExecutor();
                                                        fields.executeOnExecutor(service,
                                                                fields.new Request(work.getWorkId(), ticketId));
                                                    }
                                                }
                                            }).executeOnExecutor(Executors.newSingleThreadExecutor());

                                        }

                                    },
                                    app.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    if (checkPhonePermission())
                        UiHelper.doDialAction(OnCar.this, dispatchState.getServicePhone(), "9");
                    else
                        requestPhonePermission();
                }
            }
        });

        btnPaymethodChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is logged after changePaymethod returns, on every click,
                // whether or not the method actually changed.
                changePaymethod();
                UiHelper.FirebaseLog(app, "change_paymethod", "06", "change_paymethod");
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share activity receives the trip id as "wid" and the car's mid as "mid";
                // carInfo must be non-null here.
                Intent intentActivityShareWid = new Intent(OnCar.this, ActivityShareWid.class);
                Bundle bundleIntentActivityShareWid = new Bundle();
                bundleIntentActivityShareWid.putString("wid", work.getWorkId());
                bundleIntentActivityShareWid.putString("mid", carInfo.getMid());
                intentActivityShareWid.putExtras(bundleIntentActivityShareWid);
                startActivity(intentActivityShareWid);
            }
        });

        imgEditDest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnCar.this, PlaceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("point", dispatchState.getPoint());
                bundle.putSerializable("pre_fare", dispatchState.getPreFare());
                bundle.putSerializable("bfleetId", dispatchState.getBfleetId());
                // The first destination point that may still be edited. An arrive point of 0 maps
                // to 1 and any other value maps to one less, so 3 gives 2.
                bundle.putInt("disable_point", dispatchState.getArrivePoint() == 0 ? 1 :
                        dispatchState.getArrivePoint() - 1);
                // The origin is always locked, since the ride has already started.
                bundle.putBoolean("isOriginLock", true);
                // Intermediate points are locked only for meter calls that also carry a meter
                // discount.
                bundle.putBoolean("isMidLock", dispatchState.isMeterCallCar() &&
                        dispatchState.isMeterDiscount());
                // The destination locks in two cases. The first is a meter call that allows
                // destination edits on a car whose meter equals METER_NONE. The second is a
                // non-meter call that already has both a pre-fare and a destination. A non-meter
                // call with no pre-fare stays editable.
                bundle.putBoolean("isDestLock", (dispatchState.isMeterCallCar() &&
                        dispatchState.isCallCarEditDest() &&
                        carInfo.getMeter().equals(CarInfo.METER_NONE)) ||
                        (!dispatchState.isMeterCallCar() &&
                                dispatchState.getPreFare() != null &&
                                dispatchState.getDestination() != null));
                intent.putExtras(bundle);
                // Request code 1 is the key under which the chosen place returns to this
                // activity's result callback.
                startActivityForResult(intent, 1);
                UiHelper.FirebaseLog(app, "edit_dest", "05", "edit_dest");
            }
        });

        btnEmailSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unconfirmed email gets a one-button prompt that opens the member page. A
                // confirmed email gets a notice that only dismisses.
                if (!app.getMemberProfile().isMailConfirm()) {
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.car_coming_email_setting_msg),
                            -1,
                            new Object[]{
                                    "前往",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Intent intent = new Intent(OnCar.this, MenuMember.class);
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    }});
                } else {
                    JDialog.showDialog(OnCar.this,
                            app.getString(R.string.note),
                            app.getString(R.string.car_coming_email_setting_confirm),
                            -1,
                            new Object[]{
                                    app.getString(R.string.iknow),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    }});
                }
            }
        });

        btnOffset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new OffsetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("origin", dispatchState.getOrigin());
                // The offset id is passed only when the pay state already holds an offset;
                // otherwise the fragment opens with no preselection.
                if (work.getPayState().getOffset() != null)
                    bundle.putSerializable("offset", work.getPayState().getOffset().getId());
                bundle.putSerializable("workId", work.getWorkId());
                // The car group is passed only when car info exists, so the fragment must cope
                // with a missing carGroup.
                if (carInfo != null)
                    bundle.putString("carGroup", carInfo.getGroupId());
                bundle.putBoolean("isOnCar", true);
                fragment.setArguments(bundle);
                // The callback is set right after the fragment is started; it writes the chosen
                // offset into the work's pay state, which btnPay's page reads later.
                startFragment(fragment, "offsetFragment", true);
                ((OffsetFragment) fragment).setCallBackData((Offset offset) -> {
                    work.getPayState().setOffset(offset);
                    // A null offset or one with an empty name resets the button to the default
                    // select label; otherwise the label shows the offset's name.
                    if (offset != null && offset.getName().length() > 0)
                        btnOffset.setText(offset.getName());
                    else
                        btnOffset.setText(app.getString(R.string.slide_call_offset_select));
                });
            }
        });

        textWid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only the work id goes to the clipboard, as plain text; the toast confirms the
                // copy.
                ClipData clip = ClipData.newPlainText("text label", work.getWorkId());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(),
                        app.getString(R.string.car_coming_copy_work_id), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        btnMoreCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to callMoreCar on every click, with no check of trip state here.
                callMoreCar();
            }
        });
    }

    /*
     * Shows a ride that already has a car assigned: a map with the car and route, plus a slide panel
     * with driver, fare, payment and stop details. init reads preferences, fills the panel through
     * initCarInfo and adds a map fragment. When the map becomes ready, it builds the marker icons and
     * sets the style, camera and info window. initCarInfo may open a no-meter fare alert or ask for a
     * pre-fare, and it places the car marker after a short delay. Fields such as mapView, carInfo,
     * dispatchState and the icons are filled in separate callbacks, so code that reads them checks for
     * null first. Tapping the map or starting a camera move shrinks the ad pager back from its
     * original size.
     */

    // Request code for the PlaceActivity launched from the stop list, so its result can be told
    // apart from other activity results.
    private final static int DIALOG_INPUT_DEST = 1;

    // The order matters: initCarInfo writes pay_state_stamp into businessSetting, so the
    // preferences load first, and addMapFragment must create mapFragment before getMapAsync is
    // called on it.
    private void init() {
        pickTeamSetting = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        businessSetting = getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
        // Clears the pay success and pay failure alert flags each time the screen is set up.
        businessSetting.edit().putBoolean("isShowPaySuccessAlert", false).apply();
        businessSetting.edit().putBoolean("isShowPayFailureAlert", false).apply();
        dispatchPayUi = businessSetting.getInt("dispatchPayUi", 0);
        // Clears the shared static no-meter fare alert reference before this screen may show a new
        // one.
        BaseActivity.noMeterFareAlert = null;
        setAdMediaHaveCar();
        initCarInfo();
        addMapFragment();
        onFocusWorkGetState();
        ChatManager.getInstance().setActivity(this);
        // When MQTT is not connected but a topic list is known, only MqttManager.getInstance() is
        // called; its return value is not used.
        if (!MqttManager.getInstance().isConnected() && ChatManager.getInstance().getMqttInfoItem() != null && ChatManager.getInstance().getMqttInfoItem().get_topic_list() != null) {
            MqttManager.getInstance();
        }
        showInDispatchInfo();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Runs after the map is available, because the Maps SDK must be initialized before
                // BitmapDescriptor objects can be created.
                CAR_IMG = UiHelper.bitmapDescriptorFromVector(OnCar.this, R.drawable.ic_car);
                mapView = googleMap;
                ORIGNIN_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_origin);
                DESTINATION_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_destination);
                POINT_POSITION_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_point);
                ORIGNIN_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_origin_arrived);
                DESTINATION_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_destination_arrived);
                POINT_POSITION_ARRIVED_IMG = DrawableUtil.bitmapDescriptorFromVector(OnCar.this, R.drawable.marker_point_arrived);
                mapUiSettings();
                mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A map tap shrinks the ad pager, but only when resizing is enabled and
                        // the pager is still at its original size.
                        if (mapView != null) {
                            if (adViewPagerAdapter != null) {
                                if (adViewPagerAdapter.isEnableHaveCarChangeSize() && adViewPagerAdapter.isHaveCarOriginalSize()) {
                                    adViewPagerAdapter.setHaveCarOriginalSize(false);
                                }
                            }
                        }
                    }
                });
                mapView.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(OnCar.this, R.raw.mapstyle));
                // The camera goes to the current location, or a default, at zoom 17 when any
                // location provider is on. Otherwise it goes to the car's location. With neither,
                // the camera is not moved.
                if (UiHelper.isAnyProvider(OnCar.this)) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(LocationUtil.getCurrentLatLngOrDefault(OnCar.this), 17f);
                    moveCamera(cameraUpdate);
                } else if (carInfo != null && carInfo.getLocation() != null) {
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(carInfo.getLocation(), 17f);
                    moveCamera(cameraUpdate);
                }
                // Marker updates are turned on only now, when the icons exist, and then
                // doDirection draws the route and markers.
                isUpdateMarker = true;
                doDirection();
                mapView.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        if (marker.getTitle() != null) {
                            if (marker.getTitle().length() > 0) {
                                View infoWindow = getLayoutInflater().inflate(R.layout.customwindow_oncar, null);
                                TextView textMinute = (TextView) infoWindow.findViewById(R.id.text_minute);
                                TextView textAddress = (TextView) infoWindow.findViewById(R.id.text_address);
                                textMinute.setText(marker.getTitle() + "\n" + app.getString(R.string.on_car_arrive_time));
                                if (dispatchState.getDestination() != null) {
                                    textAddress.setText(
                                            dispatchState.getDestination().getLocaleDisplay().length() > 0 ?
                                                    dispatchState.getDestination().getLocaleDisplay() : dispatchState.getDestination().getDisplay());
                                }
                                return infoWindow;
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
            }
        });
        setupChatMsgButton();
        setReadOnlySetting();
        setChatIsBookWithWid();
        setCurrentActivity(this);
        // The work id label is shown only when the focused work has an id; the text comes from the
        // work field filled in by initCarInfo.
        if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null) {
            textWid.setVisibility(View.VISIBLE);
            textWid.setText(work.getWorkId());
        }
        // The help button reads "online CS" when Zendesk is enabled in the dispatch settings, and
        // "call CS" otherwise.
        btnCallCS.setText(
                app.getDispatchSettings().isZendeskEnable()?
                        app.getString(R.string.travel_help_online_cs):
                        app.getString(R.string.slide_call_cs));
        // Clears the stored coupon timestamp each time the screen is set up.
        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("couponTimeStamp","").apply();
    }

    private void addMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A new map fragment is created on each call and replaces whatever is in map_container.
        mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    @SuppressWarnings("deprecation")
    private void initCarInfo() {
        // With no focused work, or a work with an empty id, changeView takes over. carInfo,
        // dispatchState and payState then stay unset, which is why later callbacks check them for
        // null.
        work = app.getFocusWork();
        if (work == null || work.getWorkId().length() == 0) {
            changeView();
        } else {
            setMoreCar();
            carInfo = work.getCarInfo();
            dispatchState = work.getDispatchState();
            payState = work.getPayState();
            if (dispatchState != null) {
                showEditDest(dispatchState.getPoint());
            }
            // Stores the pay state time under "pay_state_stamp" so later pay state changes can be
            // compared with it.
            if (payState != null && payState.getStateTime() != null) {
                businessSetting.edit().putString("pay_state_stamp", work.getPayState().getStateTime()).apply();
            }
            // Read-only is looked up in the app's work list by this work's id, falling back to the
            // focused work object when the list no longer holds it.
            Work listedWork = app.getWorkList().get(work.getWorkId());
            readOnly = (listedWork != null ? listedWork : work).getDispatchState().getReadOnly().equals("1");
            btnOffset.setVisibility(payState.isOffsetEnable() ? View.VISIBLE : View.GONE);

            // Formats the car-found time as year/month/day with 24-hour hours and minutes, in the
            // device's default locale.
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            textTime.setText(sdformat.format(dispatchState.getCarFoundTime()));

            // Pixel sizes come from dp times density. At density 2, the dash line is 1 px high,
            // with a 70 px left margin and a 30 px right margin.
            float d = getResources().getDisplayMetrics().density;

            LinearLayout.LayoutParams dashLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * d));
            dashLineParams.setMargins((int) (35 * d), 0, (int) (15 * d), 0);

            // Existing rows are removed first, so calling this again does not duplicate the stop
            // list.
            layoutPoint.removeAllViews();
            UiHelper.setLayoutPoint(layoutPoint, dispatchState.getPoint(),
                    !readOnly && !paySuccess && !dispatchState.isTwdd(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View w) {
                            // A booked ride, meaning one with a non-empty book value, cannot
                            // change its stops; a dialog says so instead of opening the editor.
                            if (dispatchState != null && dispatchState.getBook() != null && dispatchState.getBook().length() > 0) {
                                JDialog.showDialog(OnCar.this, app.getString(R.string.note), app.getString(R.string.car_coming_change_point_disable), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(OnCar.this, PlaceActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("point", dispatchState.getPoint());
                                bundle.putSerializable("pre_fare", dispatchState.getPreFare());
                                bundle.putSerializable("bfleetId", dispatchState.getBfleetId());
                                // The first stop the editor leaves open is the arrived-point count
                                // minus one, but at least 1 when nothing is reached yet. For
                                // example, 0 gives 1 and 3 gives 2.
                                bundle.putInt("disable_point", dispatchState.getArrivePoint() == 0 ? 1 : dispatchState.getArrivePoint() - 1);
                                bundle.putBoolean("isOriginLock", true);
                                // The origin is always locked. Middle stops are locked for a meter
                                // call-car that has a meter discount.
                                bundle.putBoolean("isMidLock", dispatchState.isMeterCallCar() && dispatchState.isMeterDiscount());
                                // The destination is locked in two cases, since && binds tighter
                                // than ||. The first is a meter call-car that allows destination
                                // editing on a car with no meter. The second is a non-meter
                                // call-car that already has both a pre-fare and a destination.
                                bundle.putBoolean(
                                        "isDestLock",
                                        dispatchState.isMeterCallCar() && dispatchState.isCallCarEditDest() && carInfo.getMeter().equals(CarInfo.METER_NONE) ||
                                                !dispatchState.isMeterCallCar() && dispatchState.getPreFare() != null && dispatchState.getDestination() != null
                                );
                                intent.putExtras(bundle);

                                startActivityForResult(intent, DIALOG_INPUT_DEST);
                            }
                        }
                    });
            getOffCarAudio();
            setDriverInfo();
            setPreFareInfo();
            setPayHint();
            showContactDriver();
            // Waits for the slide panel's first layout, so the map padding and camera use its
            // measured size. The listener removes itself, so this runs only once.
            final NestedScrollView slideLayout = ((NestedScrollView) findViewById(R.id.view_slide_menu));
            if (slideLayout != null) {
                ViewTreeObserver vto = slideLayout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        setMapPadding();
                        setCameraUpdate();
                        //noinspection deprecation
                        slideLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (adViewPagerAdapter != null) {
                            adViewPagerAdapter.setHaveCarOriginalSize(false);
                        }
                    }
                });
            }

            // Pay method 1 uses a stored card or third-party pay, 8 a reimbursed card
            PayCardBean card = null;
            if (payState.getPaymethod() == 1) {
                PayDB db = new PayDB(app);
                db.open();
                // A non-empty V2 pay id means a third-party payment, looked up by id. Otherwise
                // the card is found by its encoded number.
                if (payState.getPaymethodV2().length() > 0) {
                    card = db.getThirdPayByPayId(payState.getPaymethodV2());
                } else {
                    card = db.getCreditCardByEncodeNum(payState.getEncodeCardNo());
                }
                db.close();
            } else if (payState.getPaymethod() == 8 &&
                    businessSetting.contains("reimbursedCardNum") &&
                    businessSetting.getString("reimbursedCardNum", "").length() > 0) {
                PayDB db = new PayDB(app);
                db.open();
                card = db.getCreditCardByNum(businessSetting.getString("reimbursedCardNum", ""));
                db.close();
            }
            UiHelper.setPaymethodView(app, textPaymethod, new PayMethod(payState.getPaymethod(), ""), card, false, new Welfare(payState.getWelfare(), payState.getWelfareUrl()));
            // Adds the bonus label after the pay method text. Without a bonus, only a trailing
            // space is added.
            textPaymethod.setText(String.format("%s %s", textPaymethod.getText(),
                    work.getPayState().isBonus() ? app.getString(R.string.car_coming_paymethod_use_bonus) : ""));
            textUserName.setText(app.getMemberProfile().getName());
            textUserPhone.setText(app.getPhone());
            isUpdateCamera = true;
            polylineOptionList = null;
            doDirection();
            showOnCarDialog();
            // The no-meter alert is shown only for a car whose meter is METER_NONE, when the alert
            // has not been shown and the user has not agreed to no-meter fares. If a pre-fare
            // exists, the alert names the last stop.
            if (dispatchState != null) {
                if (carInfo.getMeter() != null &&  carInfo.getMeter().equals(CarInfo.METER_NONE) &&
                                !isShowNoneMeterAlert &&
                                !app.isAgreeNoMeterFare()) {
                    if (dispatchState.getPreFare() != null) {
                        preFare = dispatchState.getPreFare();
                        showNoneMeterAlert(dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0 ?
                                dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay() :
                                dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay());
                    } else if (dispatchState.getPreFare() == null) {
                        // The stop list is copied before hidden stops are removed, so the dispatch
                        // state's own list is not changed.
                        ArrayList<Address> addresses = new ArrayList<>();
                        addresses.addAll(dispatchState.getPoint());
                        for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext(); ) {
                            Address address = iterator.next();
                            if (!address.isVisible()) {
                                iterator.remove();
                            }
                        }
                        // A pre-fare is requested only when at least two stops are visible and the
                        // destination latitude is above 0. Otherwise the alert is shown with an
                        // empty address.
                        if (dispatchState != null && addresses.size() >= 2 && dispatchState.getDestination() != null && dispatchState.getDestination().getLocation().latitude > 0) {
                            getPreFare();
                        } else {
                            showNoneMeterAlert("");
                        }
                    }
                }
            }

            showCouponAndTip();
            if (work.getPayState().getOffset() != null && work.getPayState().getOffset().getName().length() > 0) {
                btnOffset.setText(work.getPayState().getOffset().getName());
            } else {
                btnOffset.setText(app.getString(R.string.slide_call_offset_select));
            }

            // A positive pre-fare marks this work's history record as pre-fared, and the flag
            // stops the write from happening again.
            if (carInfo != null) {
                if (dispatchState != null &&
                        dispatchState.getPreFare() != null &&
                        dispatchState.getPreFare().getFare() > 0 &&
                        !isNotUpdateIsPreFare) {
                    HistoryDb db = new HistoryDb(this);
                    db.open();
                    db.updateIsPreFare(work.getWorkId(), true);
                    db.close();
                    isNotUpdateIsPreFare = true;
                }
            }
            // When both the pre-fare price and the offset button are visible, the three fare
            // labels drop to text size 14 so the row stays compact.
            if (textPreFarePrice.isShown() && btnOffset.isShown()){
                textFare.setTextSize(14);
                textOriginalFare.setTextSize(14);
                textPreFarePrice.setTextSize(14);
            }

            // For cars whose group id equals "B330", with a non-zero preFare, the fare label
            // changes to the confirm-fare title; preFare is only set in the no-meter branch above.
            if (carInfo != null && carInfo.getGroupId() != null && carInfo.getGroupId().equals("B330")) {
                if (preFare != null && preFare.getFare() != 0)
                    textFare.setText(app.getString(R.string.mpay_confirm_fare_title));
            }

            // Places the car marker 200 ms later. If the map is still not ready by then, no marker
            // is added here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapView != null && carInfo != null && carInfo.getLocation() != null) {
                        if (carMarker != null) {
                            carMarker.remove();
                        }
                        carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Any camera move shrinks the ad pager, but only when it has items, resizing is enabled
        // and it is at its original size.
        if (adViewPagerAdapter != null && adViewPagerAdapter.getItemCount() > 0) {
            if (adViewPagerAdapter.isEnableHaveCarChangeSize() && adViewPagerAdapter.isHaveCarOriginalSize()) {
                adViewPagerAdapter.setHaveCarOriginalSize(false);
            }
        }
    }

    /*
     * Shows a taxi trip that is under way: a Google map with the route, the car's marker and the
     * driver's details, plus a strip of the rider's other active works. doDirection() picks the route
     * source. With a pre-fare uuid it asks GetPreFareDirection for a pre-planned route; otherwise
     * getDuration asks GetTMCRoute for a route from the car through the remaining points. Either
     * result goes to doDirection(DirectionBean, boolean), which builds polyline options and passes
     * them to doDirection(ArrayList), which redraws the lines, camera and car marker. The fields work,
     * carInfo, dispatchState, mapView and the route caches are shared state that these methods read
     * and overwrite, so mapView and dispatchState must be set before a route is requested.
     */

    /**
     * Reacts only to detail updates for the work this screen shows; for other works only the
     * superclass handling runs. For this work the car info is reloaded and the marker flagged for
     * update.
     */
    @Override
    public void onDetailUpdate(Work work) {
        super.onDetailUpdate(work);
        if (this.work.getWorkId().equals(work.getWorkId())) {
            isUpdateMarker = true;
            initCarInfo();
        }
    }


    /**
     * Chat with the driver is offered only when the car supports it and the dispatch is not
     * read-only (read-only flag "1"); with no car info the view keeps its current visibility.
     */
    private void showContactDriver() {
        if (carInfo != null) {
            viewContactDriver.setVisibility(carInfo.isChatFuncEnabled() &&
                    !dispatchState.getReadOnly().equals("1")
                    ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Configures the map once it exists. The my-location dot follows the location permission and
     * zoom is held between 5 and 20. Only pinch-zoom and scroll gestures remain, with tilt,
     * rotation and all built-in buttons off. Camera moves are reported to this activity.
     */
    private void mapUiSettings() {
        if (checkLocationPermission()) {
            mapView.setMyLocationEnabled(true);
        } else {
            mapView.setMyLocationEnabled(false);
        }
        mapView.setOnCameraMoveStartedListener(this);
        mapView.setMaxZoomPreference(20.0f);
        mapView.setMinZoomPreference(5.0f);
        UiSettings settings = mapView.getUiSettings();
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * Without dispatch state, a map or a point list nothing is routed. Otherwise a changed
     * mid-point stamp raises the alert first, and then a new route is requested.
     */
    private void doDirection() {
        if (work != null && work.getExtraMidUdt() != null &&
                work.getExtraMidUdt().length() > 0 &&
                !showUpdatePointTime.equals(work.getExtraMidUdt())) {
            showUpdatePointAlert();
        }
        if (dispatchState != null && mapView != null) {
            if (dispatchState.getPoint() != null) {
                if (dispatchState.getPreFare() != null) {
                    if (polylineOptionList != null) {
                        // When a pre-fare route is cached and the car has moved on to another
                        // arrive point, the cached legs are dropped before the new request, so old
                        // legs are not reused.
                        if (arrivePointIndex != dispatchState.getArrivePoint()) {
                            arrivePointIndex = dispatchState.getArrivePoint();
                            polylineOptionList.clear();
                        }
                    }
                }
                getDirection();
            }
        }
    }

    /**
     * Turns a route result into polylines. The arrival time is now plus the route duration in
     * seconds; for example, a 600 s duration at 14:05 gives "14:15". With isDrawLine and a
     * non-empty leg list each leg becomes its own line; otherwise the whole route from getRoute()
     * becomes one black line.
     */
    public final void doDirection(DirectionBean directionBean, boolean isDrawLine) {
        if (directionBean != null) {
            //預計抵達
            arriveTime = new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(new Date(System.currentTimeMillis() + (directionBean.getDuration()) * 1000));
            isUpdateMarker = true;
            // Drawing leg by leg also needs the current arrive point to be no greater than the leg
            // count; otherwise the single-line branch is used.
            if (isDrawLine && directionBean.getRouteList() != null && directionBean.getRouteList().size() > 0 && arrivePointIndex <= directionBean.getRouteList().size()) {
                //預先規劃路線
                polylineOptionList = new ArrayList<>(directionBean.getRouteList().size());
                for (int i = 0; i < directionBean.getRouteList().size(); i++) {
                    polylineOptions = new PolylineOptions();
                    // Leg colour depends on the leg count: with 2 legs leg 1 is orange, with 3
                    // legs leg 2, and with 4 legs also leg 2. Every other leg, and every leg at
                    // any other count, is black. Width is 3 dp in pixels, e.g. 8.25 px at density
                    // 2.75.
                    if (directionBean.getRouteList().size() == 2 && i != 0 ||
                            directionBean.getRouteList().size() == 3 && i == directionBean.getRouteList().size() - 1 ||
                            directionBean.getRouteList().size() == 4 && i == directionBean.getRouteList().size() - 2) {
                        polylineOptions.geodesic(true)
                                .color(getResources().getColor(R.color.Orange))
                                .width(3 * getResources().getDisplayMetrics().density);
                    } else {
                        polylineOptions.geodesic(true)
                                .color(Color.BLACK)
                                .width(3 * getResources().getDisplayMetrics().density);
                    }
                    for (LatLng latLng : directionBean.getRouteList().get(i)) {
                        polylineOptions.add(latLng);
                    }
                    polylineOptionList.add(polylineOptions);
                }
                doDirection(polylineOptionList);
            } else {
                //一般路線
                polylineOptionList = new ArrayList<>();
                polylineOptions = new PolylineOptions().geodesic(true)
                        .color(Color.BLACK)
                        .width(3 * getResources().getDisplayMetrics().density);
                for (LatLng latLng : directionBean.getRoute()) {
                    polylineOptions.add(latLng);
                }
                polylineOptionList.add(polylineOptions);
                doDirection(polylineOptionList);
            }
        }
    }

    /**
     * Redraws the map. It asks for markers first and removes the line held in polyline. It then
     * adds either the single route line or every leg in order, leaving polyline pointing at the
     * last one added.
     */
    public final void doDirection(ArrayList<PolylineOptions> polylineOptionList) {
        if (mapView != null) {
            addMarker();
            if (polyline != null) {
                polyline.remove();
            }
            if (polylineOptionList != null && polylineOptionList.size() > 0) {
                if (polylineOptionList.size() == 1) {
                    //一般路線
                    polyline = mapView.addPolyline(polylineOptionList.get(0));
                } else {
                    //預先規劃路線
                    for (PolylineOptions polylineOptions : polylineOptionList) {
                        polyline = mapView.addPolyline(polylineOptions);
                    }
                }
            }
            // The camera moves only on the first redraw after isUpdateCamera is set; clearing the
            // flag here keeps later redraws from moving the view again.
            if (isUpdateCamera) {
                setCameraUpdate();
            }
            isUpdateCamera = false;
            // The car marker is removed and re-added at the latest car location with CAR_IMG, so
            // one car marker stays on the map.
            if (mapView != null && carInfo != null && carInfo.getLocation() != null) {
                if (carMarker != null) {
                    carMarker.remove();
                }
                carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
            }
        }
    }

    /**
     * A pre-fare uuid means a pre-planned route is fetched by that uuid and drawn leg by leg;
     * otherwise getDuration routes from the car. Each request runs on its own new single-thread
     * executor and reports back through OnTaskCompleted.
     */
    private void getDirection() {
        if (dispatchState == null) {
            return;
        }
        if (dispatchState.getPreFare() != null &&
                dispatchState.getPreFare().getUuid() != null &&
                dispatchState.getPreFare().getUuid().length() > 0) {
            new GetPreFareDirection(app, new OnTaskCompleted<DirectionBean>() {
                @Override
                public void onTaskCompleted(DirectionBean directionBean) {
                    OnCar.this.directionBean = directionBean;
                    doDirection(directionBean, true);
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchState.getPreFare().getUuid());
        } else {
            getDuration();
        }
    }

    /**
     * Builds the waypoints from the car's current location through the points not yet reached: the
     * point list is cut from the arrive point to its end and the car location is put first. For
     * example, 3 points with arrive point 1 give car, point 1, point 2. When every point is
     * reached only the car remains, and with fewer than two waypoints no route is requested.
     */
    public final void getDuration() {
        if (dispatchState.getArrivePoint() <= dispatchState.getPoint().size()) {
            List<LatLng> midLatLngList = Address.toLatLngArrayList(dispatchState.getPoint()).subList(dispatchState.getArrivePoint(), dispatchState.getPoint().size());
            midLatLngList.add(0, carInfo.getLocation());//起點在第1筆
            if (midLatLngList.size() >= 2) {
                new GetTMCRoute(app, false, new OnTaskCompleted<DirectionBean>() {
                    @Override
                    public void onTaskCompleted(DirectionBean directionBean) {
                        // A null result leaves the map as it is. If a pre-planned route is held,
                        // only its duration is copied so its legs are kept, but the new route is
                        // still drawn as one line and sets the arrival time.
                        if (directionBean != null) {
                            if (OnCar.this.directionBean != null && dispatchState.getPreFare() != null &&
                                    dispatchState.getPreFare().getUuid() != null && dispatchState.getPreFare().getUuid().length() > 0) {
                                OnCar.this.directionBean.setDuration(directionBean.getDuration());
                            } else {
                                OnCar.this.directionBean = directionBean;
                            }
                            doDirection(directionBean, false);
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), midLatLngList.toArray(new LatLng[0]));
            }
        }
    }

    /**
     * Fits the map and overlays above the bottom sheet. The bottom edge of btnCallCS becomes the
     * sheet's collapsed peek height and the map fragment is shortened by that amount. viewWork and
     * layoutMidPoint get bottom margins of that height plus 35 px. Any exception is caught and
     * ignored, so the steps after it are skipped.
     */
    private void setMapPadding() {
        try {
            int bottomPadding = btnCallCS.getBottom();
            // A zero bottom edge leaves the sheet's peek height and state as they are.
            if (bottomPadding != 0) {
                slideBottomLayout.setPeekHeight(bottomPadding);
                slideBottomLayout.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            if (mapView != null) {
                int height = findViewById(R.id.layout_map).getHeight() - bottomPadding;
                ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
                params.height = height;
                mapFragment.getView().setLayoutParams(params);

                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) viewWork.getLayoutParams();
                lp.setMargins(0, 0, 0, bottomPadding + 35);
                viewWork.setLayoutParams(lp);

                lp = (ConstraintLayout.LayoutParams) layoutMidPoint.getLayoutParams();
                // The left margin is 15 dp: at density 2.75 it is 41 px.
                int density = (int) (Resources.getSystem().getDisplayMetrics().density * 15);
                lp.setMargins(density, 0, 0, bottomPadding + 35);
                layoutMidPoint.setLayoutParams(lp);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Lists the rider's other works: the app's work list is copied and the focused work removed
     * from the copy, which then feeds the adapter.
     */
    private void setMoreCar() {
        ArrayList<Work> workArrayList = new ArrayList<>();
        if (app.getWorkList() != null) {
            workArrayList = new ArrayList<>(app.getWorkList().values());
            for (Iterator<Work> iterator = workArrayList.iterator(); iterator.hasNext(); ) {
                Work work = iterator.next();
                if (app.getFocusWork() != null) {
                    if (work.getWorkId().equals(app.getFocusWork().getWorkId())) {
                        iterator.remove();
                    }
                }
            }
            // In call-car mode with on-car expiry enabled, works in state 5 or 6 are dropped from
            // the app's own list through the iterator, so the map can change during the loop, and
            // are also removed by id and from the strip list.
            if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                for (Iterator<Map.Entry<String, Work>> iterator = app.getWorkList().entrySet().iterator(); iterator.hasNext(); ) {
                    Work afterCall = iterator.next().getValue();
                    if (afterCall.getState() == 5 || afterCall.getState() == 6) {
                        iterator.remove();
                        removeWorkByWorkId(afterCall.getWorkId());
                        workArrayList.remove(afterCall);
                    }
                }
            }
            // Hides the more-car button when a car limit is set and the current work plus the
            // listed ones reach it; for example, a limit of 3 with 2 other works gives 3 ≥ 3.
            if (app.getDispatchSettings().getMaxCar() > 0 && workArrayList.size() + 1 >= app.getDispatchSettings().getMaxCar()) {
                btnMoreCar.setVisibility(View.GONE);
            }
        }

        // After each data change the strip is resized to 85% of the screen width, e.g. 918 px on a
        // 1080 px screen. The resize is posted 100 ms later rather than done at once.
        adapter = new WorkAdapter(this, workArrayList) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewOtherWork.getLayoutParams();
                        lp.width = (int) (displayMetrics.widthPixels * 0.85);
                        viewOtherWork.setLayoutParams(lp);
                    }
                }, 100);
            }
        };
        viewOtherWorkMain.setAdapter(adapter);
    }

    /**
     * Fills the driver card. TWDD dispatches hide the car details and show the rating and the
     * affiliate name, or a default label when the name is empty. The task id is shown only when
     * present. Other dispatches show plate, colour and a vehicle description.
     */
    private void setDriverInfo() {
        setDriverImage();
        setCarRating();
        if (dispatchState != null && dispatchState.isTwdd()) {
            layoutCarInfo.setVisibility(View.GONE);
            textRating.setVisibility(View.VISIBLE);
            textRating.setText(carInfo.getRating());
            textDriver.setVisibility(View.VISIBLE);
            textDriver.setText(carInfo.getAfltidName().length() > 0 ? carInfo.getAfltidName() : getString(R.string.twdd_driver));
            String taskId = dispatchState.getTaskId();
            if (taskId != null && !taskId.isEmpty()) {
                textTaskId.setVisibility(View.VISIBLE);
                textTaskId.setText(taskId);
            } else {
                textTaskId.setVisibility(View.GONE);
            }
        } else {
            textTaskId.setVisibility(View.GONE);
            layoutCarInfo.setVisibility(View.VISIBLE);
            if (carInfo != null) {
                textCarNo.setText(String.format("%s %s", carInfo.getCarId(), String.format("(%s)", carInfo.getCarColor())));
                StringBuilder sbDriverNo = new StringBuilder();
                // With "plate" display the driver's given name and car model are shown, and the
                // licence button appears only when a licence image exists. Otherwise a generic
                // label and the car's short number are used.
                if ("plate".equals(carInfo.getDrvDisplay())) {
                    textDriver.setText(carInfo.getGivenName());
                    btnDriverInfo.setVisibility((carInfo.getLicenseImage().length() > 0) ? View.VISIBLE : View.GONE);
                    String carYear = carInfo.getCarYear();
                    // A year range like "2018-2019" is cut to "2018"; values that split into other
                    // than two parts, such as "2018-05-01", are kept whole.
                    if (carInfo.getCarYear().contains("-")) {
                        String[] carYearArr = carInfo.getCarYear().split("-");
                        if (carYearArr.length == 2) {
                            carYear = carYearArr[0];
                        }
                    }
                    sbDriverNo.append(carInfo.getCarBrand()).append(" ").append(carInfo.getCarSubbrand()).append(" ")
                            .append(carInfo.getDoor()).append(app.getString(R.string.car_coming_door))
                            .append(carYear.length() > 0 ? "(" : "")
                            .append(carYear).append(carYear.length() > 0 ? ")" : "");
                } else {
                    textDriver.setText(app.getString(R.string.slide_taxi));
                    btnDriverInfo.setVisibility(View.GONE);
                    sbDriverNo.append(app.getString(R.string.car_coming_driver_mvpn)).append(carInfo.getCarNo5());
                }
                // Extra text follows the dispatch settings. The fleet name is added only with "Y",
                // the blacklist hint only in mode BOTH, and the meter hint in ONLY_METER or BOTH.
                if (app.getDispatchSettings().getShowDrvFleetName().equals("Y")) {
                    sbDriverNo.append(" ").append(carInfo.getAfltidName());
                }
                if (app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_BOTH) {
                    if (carInfo.isExtBlack()) {
                        //派單黑名單
                        sbDriverNo.append(" ").append(app.getDispatchSettings().getExtcarHint());
                    }
                }
                if ((app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_ONLY_METER || app.getDispatchSettings().getExtcarAlertMode() == DispatchSettings.EXTCAR_ALERT_MODE_BOTH)) {
                    if (carInfo.isExtTaxi()) {
                        //未下碼錶
                        sbDriverNo.append(" ").append(app.getDispatchSettings().getExtcarMeterHint());
                    }
                }
                textDriverNo.setText(sbDriverNo.toString());
            }
        }
    }

    /**
     * The rating is cut to three characters by "%.3s", so "4.876" becomes "4.8". It shows for cars
     * with no meter or with plate display, or whenever the dispatch info has a pre-fare; otherwise
     * it is hidden.
     */
    public final void setCarRating() {
        if (carInfo != null && null != carInfo.getRating()) {
            if (carInfo.getMeter() != null && carInfo.getMeter().equals(CarInfo.METER_NONE)
                    || "plate".equals(carInfo.getDrvDisplay())) {
                textRating.setVisibility(View.VISIBLE);
                textRating.setText(String.format("%.3s", carInfo.getRating()));
                return;
            }
        }

        if (dispatchInfo != null && dispatchInfo.getPreFare() != null) {
            textRating.setVisibility(View.VISIBLE);
            textRating.setText(String.format("%.3s", carInfo.getRating()));
            return;
        }

        textRating.setVisibility(View.GONE);
    }

    /**
     * Sets the round driver badge; the early return keeps views and Glide loads untouched while
     * the activity is finishing or destroyed.
     */
    private void setDriverImage() {
        if (isDestroy() || isFinishing()) {
            return;
        }
        if (dispatchState != null && dispatchState.isTwdd()) {
            if (carInfo != null && carInfo.getCarImage() != null && !carInfo.getCarImage().isEmpty()) {
                // The car image loads asynchronously into the badge background, and the background
                // is cleared when Glide clears the load. The badge text is emptied so only the
                // picture shows.
                Glide.with(this).load(carInfo.getCarImage()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imgDriver.setBackground(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        imgDriver.setBackground(null);
                    }
                });
                imgDriver.setText("");
            } else {
                imgDriver.setText(getString(R.string.twdd));
                imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_twdd));
            }
        } else if (carInfo != null && carInfo.getGroupId() != null && carInfo.getGroupId().equals("B330")) {
            imgDriver.setText(getString(R.string.car_coming_car_rent));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_rent));
        } else if (carInfo != null && carInfo.isNotNormalYellowTaxi()) {
            imgDriver.setText(getString(R.string.car_coming_car_fix_fare));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_diversification));
        } else {
            imgDriver.setText(getString(R.string.car_coming_car_yellow));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image));
        }
    }

    /*
     * Drives the on-car stage of a dispatched order: payment-result checks, switching the payment
     * method, and the edit-destination button. getPayResult starts a payment-result query and then two
     * more lookups for the same work id. Each callback may show a success or failure dialog and saves
     * a flag in businessSetting once the user closes it; onPaySuccess reads those flags before
     * querying again. A failure dialog can fetch the fare, set the order to cash with cancelPay(true),
     * and open the mobile-payment page. Every background task runs on its own new single-thread
     * executor, so callbacks may arrive in any order.
     */


	/**
	 * Opens a new alert only if none is showing, so repeated calls never stack dialogs.
	 */
	private void showUpdatePointAlert() {
		if (changePointAlert == null || !changePointAlert.isShowing()) {
			changePointAlert = JDialog.showDialog(
					this,
					app.getString(R.string.note),
					app.getString(R.string.car_coming_update_point),
					-1,
					new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (BaseActivity.noMeterFareAlert != null && BaseActivity.noMeterFareAlert.isShowing())
								BaseActivity.noMeterFareAlert.dismiss();
							// Stores the work's extra mid udt value at the moment the user
							// confirms.
							showUpdatePointTime = work.getExtraMidUdt();
							dialog.dismiss();
						}
					}});

			// 彈出新的再把舊的 dismiss
			if (BaseActivity.noMeterFareAlert != null && BaseActivity.noMeterFareAlert.isShowing())
				BaseActivity.noMeterFareAlert.dismiss();
		}
	}

	/**
	 * The image is visible only with exactly one point and no payment success; for example a null
	 * list, two points, or paySuccess true all give GONE.
	 */
	private void showEditDest(ArrayList<Address> point) {
		if (readOnly)
			return;

		// Glide refuses to start a load for a destroyed activity, so the load is skipped then, but
		// the visibility below is still set.
		if (!isDestroy()) {
			Glide.with(this)
					.load(app.getLocaleStr().contains("zh") ? R.raw.edit_dest : R.raw.edit_dest_en)
					.into(imgEditDest);
		}

		// 座標多點 或 付款成功 不顯示
		imgEditDest.setVisibility(point != null && point.size() == 1 && !paySuccess ? View.VISIBLE : View.GONE);
	}

	/**
	 * Result handling lives inside QryOnCarCoupon; this only starts it with the order id.
	 */
	public final void showOnCarCouponDialog(String orderId) {
		QryOnCarCoupon qryOnCarCoupon = new QryOnCarCoupon(app, this);
		qryOnCarCoupon.executeOnExecutor(Executors.newSingleThreadExecutor(), orderId);
	}

	/**
	 * Fetches the fare first and then opens ChangePayMethodFragment. A fetched fare above zero
	 * wins as amt; otherwise the prefare gives amt and old; with neither, amt is left out.
	 * Example: fare 0 and a prefare fare of 200 give amt "200".
	 */
	public final void changePaymethod() {
		GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
			@Override
			public void onTaskCompleted(Integer fare) {
				JDialog.cancelLoading();

				Fragment f = new ChangePayMethodFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("work", work);

				if (fare > 0) {
					bundle.putString("amt", String.valueOf(fare));
				} else if (dispatchState.getPreFare() != null) {
					bundle.putString("amt", String.valueOf(dispatchState.getPreFare().getFare()));
					bundle.putString("old", String.valueOf(dispatchState.getPreFare().getOldFare()));
				}

				// The prefare is attached whichever amount was chosen above.
				if (dispatchState.getPreFare() != null) {
					bundle.putSerializable("prefare", dispatchState.getPreFare());
				}

				// A tip goes into the bundle only when it is above zero.
				if (work.getPayState() != null && work.getPayState().getTip() > 0)
					bundle.putString("tip", String.valueOf(work.getPayState().getTip()));
				bundle.putString("dphwid", work.getWorkId());
				f.setArguments(bundle);

				startFragment(f, "changePayMethodFragment", true);
			}
		});
		getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
	}

	/**
	 * Always asks the server to set the order to cash and ignores the reply. With isChangeCash
	 * false it opens PayMpayDriverRefused; with true it updates the local databases and redraws
	 * the payment view.
	 */
	public void cancelPay(boolean isChangeCash) {
		WidPayChange widPayChange = new WidPayChange(app, new OnTaskCompleted<Boolean>() {
			@Override
			public void onTaskCompleted(Boolean result) {
			}
		});
		WidPayChange.Request widPayChangeRequest = widPayChange.new Request(work.getWorkId(), "cash");
		widPayChange.executeOnExecutor(Executors.newSingleThreadExecutor(), widPayChangeRequest);

		if (!isChangeCash) {
			// A fresh bean replaces any earlier one, so an amount is carried over only when a
			// prefare exists.
			app.mTmpMpayBean = new TmpMpayBean();
			if (dispatchState.getPreFare() != null) {
				app.mTmpMpayBean.setAmt(String.valueOf(dispatchState.getPreFare().getFare()));
			}
			if (dispatchPayUi == 4)
				app.mTmpMpayBean.setSigningBean(payState.getSigning());

			Intent intent = new Intent(this, PayMpayDriverRefused.class);
			Bundle bundle = new Bundle();
			bundle.putInt("paySupportIndex", dispatchPayUi);
			bundle.putString("workId", work.getWorkId());
			intent.putExtras(bundle);
			// Request code 4 marks this result when the activity returns.
			startActivityForResult(intent, 4);
		}

		if (isChangeCash) {
			// The local pay state is set to cash first, so the WorkDb update below writes those
			// values.
			work.getPayState().setPaymethod(0, "");

			WorkDb workDb = new WorkDb(this);
			workDb.open();
			workDb.updatePaymethod(
					work.getWorkId(),
					work.getPayState().getPaymethod(),
					work.getPayState().getPaymethodV2(),
					work.getPayState().getEncodeCardNo(),
					work.getPayState().isBonus());
			workDb.close();

			HistoryDb historyDb = new HistoryDb(this);
			historyDb.open();
			// The history entry gets method 0 with the localized cash label.
			historyDb.updatePay(work.getWorkId(), 0, app.getString(R.string.cash));
			historyDb.close();

			// Card lookup reads payState: method 1 uses the third-party entry when PaymethodV2 is
			// non-empty, else the encoded card number; method 8 uses reimbursedCardNum if it is
			// stored and non-empty; any other case leaves the card null.
			PayCardBean creditCard = null;
			if (payState.getPaymethod() == 1) {
				PayDB payDB = new PayDB(app);
				payDB.open();

				if (payState.getPaymethodV2().length() > 0)
					creditCard = payDB.getThirdPayByPayId(payState.getPaymethodV2());
				else
					creditCard = payDB.getCreditCardByEncodeNum(payState.getEncodeCardNo());

				payDB.close();
			} else if (payState.getPaymethod() == 8 && businessSetting.contains("reimbursedCardNum") && businessSetting.getString("reimbursedCardNum", "").length() > 0) {
				PayDB payDB = new PayDB(app);
				payDB.open();
				creditCard = payDB.getCreditCardByNum(businessSetting.getString("reimbursedCardNum", ""));
				payDB.close();
			}

			// The view is redrawn from payState's method, the card found above and its welfare
			// fields.
			UiHelper.setPaymethodView(
					app,
					textPaymethod,
					new PayMethod(payState.getPaymethod(), ""),
					creditCard,
					false,
					new Welfare(payState.getWelfare(), payState.getWelfareUrl()));
		}
	}

	/**
	 * Locks the change button and marks paySuccess. The result dialog is queried only when
	 * isShowMsg is true and neither alert flag is set, so an alert the user has already closed is
	 * not fetched again.
	 */
	public final void onPaySuccess(boolean isShowMsg) {
		btnPaymethodChange.setText(app.getString(R.string.on_car_pay_success));
		btnPaymethodChange.setTextColor(getResources().getColor(R.color.text_normal));
		btnPaymethodChange.setEnabled(false);

		paySuccess = true;

		if (isShowMsg) {
			if (!businessSetting.getBoolean("isShowPaySuccessAlert", false) &&
					!businessSetting.getBoolean("isShowPayFailureAlert", false))
				getPayResult();
		}

		UiHelper.setLayoutPoint(layoutPoint, dispatchState.getPoint(), false, null);

		// 隱藏編輯目的地鈕
		imgEditDest.setVisibility(View.GONE);
	}

	/**
	 * 取付款狀態
	 */
	public final void getPayResult() {
		// cancel(true) keeps the old task's completion callback from running, so only the newest
		// query can open a dialog.
		if (payResult != null && payResult.getStatus() == AsyncTask.Status.RUNNING)
			payResult.cancel(true);

		payResult = new _178Result(app, new OnTaskCompletedOld() {
			@Override
			public void onTaskCompleted(String reply) {
				try {
					JSONObject response = new JSONObject(reply);
					// res is split on "|": index 6 holds the status code and index 5 the message.
					// A short array or bad JSON throws, and the catch below drops it, so no dialog
					// appears.
					String[] res = response.getString("res").split("\\|");

					// The stamp is saved for every parsed reply, whatever its code.
					businessSetting.edit().putString("pay_state_stamp", work.getPayState().getStateTime()).apply();
					switch (res[6]) {
						case "541": { // 付款成功
							String[] lines = res[5].split("\n");

							// The fee is read from the second message line, starting at character
							// 5; for example "abcde150" gives 150. Text that is not a number
							// throws and skips the dialog.
							String feeText = lines[1].substring(5, lines[1].length());
							int fee = Integer.valueOf(feeText);
							savePaySuccessInfo(fee);

							payAlert = JDialog.showDialog(
									OnCar.this,
									app.getString(R.string.mpay_confirm_transact_success),
									res[5],
									-1,
									new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPaySuccessAlert", true).apply();
											dialog.dismiss();
										}
									}});

							break;
						}
						// Codes 540 and 55x share the failure path; any other code does nothing.
						case "540":
						case "55x": {
							showPayFailureSound();

							JDialog.showDialog(
									OnCar.this,
									app.getString(R.string.note),
									res[5],
									-1,
									new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
											dialog.dismiss();
										}
									},
									app.getString(R.string.call_car_balance_not_enough_change_paymethod),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
											dialog.dismiss();

											// The second button fetches the fare, sets the order
											// to cash, then opens the mobile-payment page with the
											// car number and work id.
											GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
												@Override
												public void onTaskCompleted(Integer fare) {
													JDialog.cancelLoading();

													// Runs cancelPay(true) before the page change so
													// that the local order already shows cash.
													cancelPay(true);

													Bundle bundle = new Bundle();
													bundle.putString("mvpn", work.getCarInfo().getCarNo5());
													bundle.putString("encode", "3");
													bundle.putString("qrid", work.getWorkId());

													// Here the fetched fare is the only source of amt;
													// the prefare is not used.
													if (fare > 0) {
														bundle.putString("amt", String.valueOf(fare));
													}
													bundle.putString("dphwid", work.getWorkId());
													bundle.putBoolean("isLockDiscountPay", isLockDiscountPay());
													bundle.putBoolean("showChangeCashMsg", true);
													bundle.putBoolean("isMeterCallCar", dispatchState.isMeterCallCar());
													changePage(Page.PAGE_MPAY, bundle, null);
												}
											});
											getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
										}
									}});

							payFailure = true;

							break;
						}
					}
				} catch (Exception ignored) {
				}
			}
		});
		// These two lookups start on every call, without waiting for the query above.
		payResult.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());

		getWidEcidListDB();
		getWidEcidList();
	}

	/**
	 * Skipped while a payment dialog is showing. A non-null text opens a success dialog when the
	 * pay state is 1 and a failure dialog for any other state.
	 */
	public final void getWidEcidListDB() {
		if (payAlert != null && payAlert.isShowing())
			return;

		if (widEcidListDbGet != null && widEcidListDbGet.getStatus() == AsyncTask.Status.RUNNING)
			widEcidListDbGet.cancel(true);

		widEcidListDbGet = new WidEcidListDbGet(app, new OnTaskCompleted<String>() {
			@Override
			public void onTaskCompleted(String payMessage) {
				if (payMessage != null) {
					if (work.getPayState().getState() == 1) {
						payAlert = JDialog.showDialog(
								OnCar.this,
								app.getString(R.string.booking_airport_pay_state_success),
								payMessage,
								-1,
								new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPaySuccessAlert", true).apply();
										dialog.dismiss();
									}
								}});
					} else {
						payFailure = true;

						payAlert = JDialog.showDialog(
								OnCar.this,
								app.getString(R.string.booking_airport_pay_state_failure),
								payMessage,
								-1,
								new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
										dialog.dismiss();
									}
								},
								app.getString(R.string.call_car_balance_not_enough_change_paymethod),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
										dialog.dismiss();

										// The amount order here is the reverse of changePaymethod:
										// a prefare wins over the fetched fare, and
										// isLockDiscountPay is sent only when the fetched fare is
										// used. Example: a prefare present with a fare of 300
										// gives amt from the prefare.
										GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
											@Override
											public void onTaskCompleted(Integer fare) {
												JDialog.cancelLoading();

												cancelPay(true);

												Bundle bundle = new Bundle();
												bundle.putString("mvpn", work.getCarInfo().getCarNo5());
												bundle.putString("mid", work.getCarInfo().getMid());
												bundle.putString("encode", "3");
												bundle.putString("qrid", work.getWorkId());
												if (dispatchState.getPreFare() != null) {
													bundle.putString("amt", String.valueOf(dispatchState.getPreFare().getFare()));
													bundle.putString("old", String.valueOf(dispatchState.getPreFare().getOldFare()));

													bundle.putSerializable("prefare", dispatchState.getPreFare());

												} else if (fare > 0) {
													bundle.putString("amt", String.valueOf(fare));
													bundle.putBoolean("isLockDiscountPay", isLockDiscountPay());
												}

												if (work.getPayState() != null && work.getPayState().getTip() > 0)
													bundle.putString("tip", String.valueOf(work.getPayState().getTip()));

												bundle.putBoolean("isMeterCallCar", dispatchState.isMeterCallCar());
												// Unlike the getPayResult path, this bundle also
												// carries mid, point, tip and the prefare.
												bundle.putSerializable("point", dispatchState.getPoint());
												bundle.putString("dphwid", work.getWorkId());
												bundle.putBoolean("showChangeCashMsg", true);
												changePage(Page.PAGE_MPAY, bundle, null);
											}
										});
										getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
									}
								}});
					}
				}
			}
		});
		widEcidListDbGet.executeOnExecutor(Executors.newSingleThreadExecutor(), widEcidListDbGet.new Request(work.getWorkId()));
	}

	/**
	 * Shows nothing; it only saves the total from the pay detail when that total is above zero, so
	 * an empty or missing detail changes nothing.
	 */
	public final void getWidEcidList() {
		GetWidEcidList getWidEcidList = new GetWidEcidList(new OnTaskCompleted<WidEcid>() {
			@Override
			public void onTaskCompleted(WidEcid widEcid) {
				if (widEcid != null && widEcid.getPay_detail() != null) {
					if (widEcid.getPay_detail().getTotal() > 0) {
						savePaySuccessInfo(widEcid.getPay_detail().getTotal());
					}
				}
			}
		});

		getWidEcidList.executeOnExecutor(Executors.newSingleThreadExecutor(), getWidEcidList.new Request(work.getWorkId()));
	}

    /*
     * Runs the flow after a car has been called: it asks whether the passenger got on, records the
     * answer locally and on the server, then follows up with a helper survey and records how the trip
     * was paid. showOnCarDialog is the entry point. A Yes answer posts the confirmation and moves
     * through showOnCarHelpDialog and showHelpfulDialog to showOnCarCouponDialog. A confirmed No can
     * end in onNoOnCar, which clears the focused work and changes view. State is shared through the
     * fields and through app: the cached helper response in app.webService is used once, and
     * app.mTmpMpayBean holds pending card data. Every server call is an async task on its own new
     * single-thread executor, so its result arrives later through a callback.
     */
    /**
     * Activity built on DispatchActivity, from which it inherits app, changeView, autoMsgChatRoom,
     * cancelPay, closeOnCarDialog and showOnCarCouponDialog as used below; it also declares itself a
     * camera-move listener for the map.
     */
    

  /**
   * Saves the paid method to history, then for paymethod 4 with a signing and a dispatch state
   * sends the signing number and point to the server. The saved label is the payment text unless
   * welfare is non-empty: text "Cash" with welfare "W" stores "W". Any exception ends the method
   * without a report.
   */
  public final void savePaySuccessInfo(int paymethod) {
        try {
            String strPayMethod = textPaymethod.getText().toString();
            if (payState.getWelfare() != null && payState.getWelfare().length() > 0) {
                strPayMethod = payState.getWelfare();
            }

            // HistoryDb must be opened before updatePay and closed afterwards; the same open,
            // update, close order is used for every database below.
            HistoryDb task = new HistoryDb(OnCar.this);
            task.open();
            task.updatePay(work.getWorkId(), paymethod, strPayMethod);
            task.close();

            if (payState != null) {
                // Only paymethod 4 goes on to the signing update; every other method stops after
                // the history write.
                if (payState.getPaymethod() == 4)
                {
                    if (payState.getSigning() != null && dispatchState != null) {
                        // 判斷是否為Virtual Card，若是，則須多做一個動作，call getEcidState取得ppeId，當作最新一筆allpass_signing_no
                        if (payState.getSigning().getSigningNo().startsWith("VR") && payState.getEcid() != null && payState.getEcid().length() > 0) {
                            // 是Virtual Card
                            // 準備TmpMpay資料
                            app.mTmpMpayBean = new TmpMpayBean();
                            app.mTmpMpayBean.setEcid(payState.getEcid());
                            app.mTmpMpayBean.setDphwid(work.getWorkId());
                            app.mTmpMpayBean.setSigningBean(payState.getSigning());

                            // GetEcidState result handling: a null result drops the bean, while a
                            // result whose ppeId is empty keeps the bean and sends nothing.
                            new GetEcidState(app, new OnTaskCompleted<GetEcidState.Result>() {
                                @Override
                                public void onTaskCompleted(GetEcidState.Result result) {
                                    if (result != null) {
                                        String ppeId = result.getPpeId();
                                        if (ppeId != null && ppeId.length() > 0) {
                                            // The bean's signing now carries ppeId instead of the
                                            // number it started with.
                                            app.mTmpMpayBean.getSigningBean().setSigningNo(ppeId);

                                            // ppeId is the signing number sent in the address
                                            // update.
                                            String allpassSigningNo = ppeId;
                                            if (allpassSigningNo.length() <= 0) {
                                                allpassSigningNo = payState.getSigning().getSigningNo();
                                            }

                                            // A true result keeps app.mTmpMpayBean for later use;
                                            // false or null discards it.
                                            SigningCusEditAddr signingCusEditAddrTask = new SigningCusEditAddr(new OnTaskCompleted<Boolean>() {
                                                @Override
                                                public void onTaskCompleted(Boolean result) {
                                                    if (result != null && result.booleanValue()) {
                                                        return;
                                                    }
                                                    app.mTmpMpayBean = null;
                                                }
                                            });

                                            // Request is an inner class, so it is built through
                                            // the task instance with this "task.new" form.
                                            SigningCusEditAddr.Request request = signingCusEditAddrTask.new Request(work.getWorkId(), allpassSigningNo, dispatchState.getPoint());
                                            signingCusEditAddrTask.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                        }
                                    } else {
                                        app.mTmpMpayBean = null;
                                    }
                                }
                            }).executeOnExecutor(Executors.newSingleThreadExecutor());

                            // Returning here stops the plain update below from also running for a
                            // virtual card.
                            return;
                        }

                        // Plain path: sends the signing's own number with no callback, and
                        // app.mTmpMpayBean is left as it was.
                        SigningCusEditAddr signingCusEditAddrTask = new SigningCusEditAddr();
                        SigningCusEditAddr.Request request = signingCusEditAddrTask.new Request(work.getWorkId(), payState.getSigning().getSigningNo(), dispatchState.getPoint());
                        signingCusEditAddrTask.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks the order as not boarded and leaves for a new call. It resets paymethod to 0 with an
     * empty label, saves that to WorkDb, and writes 0 with the missed-car text to history. It then
     * opens the next view with this order's origin and destination. autoNext true adds "auto_next"
     * = "1" to the bundle; false leaves the key out.
     */
    public final void onNoOnCar(boolean autoNext) {
        work.getPayState().setPaymethod(0, "");
        WorkDb work_task = new WorkDb(OnCar.this);
        work_task.open();
        work_task.updatePaymethod(work.getWorkId(), work.getPayState().getPaymethod(), work.getPayState().getPaymethodV2(), work.getPayState().getEncodeCardNo(), work.getPayState().isBonus());
        work_task.close();
        HistoryDb task = new HistoryDb(OnCar.this);
        task.open();
        task.updatePay(work.getWorkId(), 0, app.getString(R.string.on_car_missed_car));
        task.close();

        // Reads the order's own dispatch state, not the dispatchState field. This must happen
        // before setFocusWork replaces the focused work.
        DispatchState dispatchState = work.getDispatchState();
        Bundle data = new Bundle();
        if (autoNext) {
            data.putString("auto_next", "1");
        }
        data.putSerializable("origin_address", dispatchState.getOrigin());
        data.putSerializable("destination_address", dispatchState.getDestination());

        // The focused work becomes an empty Work before changeView gets the bundle.
        app.setFocusWork(new Work());
        changeView(data);

        // The flag is stored in preferences and mirrored on app, so both read true afterwards.
        pickTeamSetting.edit().putBoolean("isCallMoreCarVerify", true).apply();
        app.isCallMoreCarVerify = true;
    }

    /**
     * Shows the boarding question once per order. It returns without a dialog when readOnly is
     * set, when the dialog is already showing, or when WorkDb has a stored ask time. It also shows
     * nothing when PayDB returns no prompt.
     */
    public void showOnCarDialog() {

        WorkDb workTask = new WorkDb(this);
        workTask.open();
        // The ask time is read before the readOnly check, so the field is current even when
        // nothing is shown.
        onCarAskTime = workTask.getOnCarAskTimeByWorkId(work.getWorkId());
        workTask.close();

        if (readOnly) {
            return;
        }
        if (onCallRequest != null && onCallRequest.isShowing()) {
            return;
        }

        if (onCarAskTime != null && onCarAskTime.length() > 0) {
            return;
        }

        PayDB task = new PayDB(this);
        task.open();
        ArrayList<OnCarPromptBean> list = task.getPromptByPaymethod();
        task.close();
        if (list != null && list.size() > 0) {
            // The last prompt in the list is used: with three rows the one at index 2 is taken.
            final OnCarPromptBean prompt = list.get(list.size() - 1);
            // The button captions come from app strings. key1val "Yes" and key3val "No" are the
            // answer values sent with the check request.
            prompt.setKey1(app.getString(R.string.on_car_dialog_key1));
            prompt.setKey1val("Yes");

            prompt.setKey3(app.getString(R.string.on_car_dialog_key3));
            prompt.setKey3val("No");

            // Any locale other than "zh" gets the app's own title and message; "zh" keeps the text
            // stored with the prompt.
            if (!app.getLocaleStr().equals("zh")) {
                prompt.setTitle(app.getString(R.string.on_car_dialog_title));

                prompt.setMsgremid(app.getString(R.string.on_car_dialog_msg));
            }

            // Asked once per order: the row keeps when it was asked (the server's ask time, else now).
            workTask.open();
            workTask.updateOnCarAskTime(work.getWorkId(), work.getDispatchState().getOnCarAskTime().length() > 0
                    ? work.getDispatchState().getOnCarAskTime() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(new Date()));
            workTask.close();
            // The returned dialog is stored so the isShowing guard above can block a repeat.
            onCallRequest = JDialog.showDialog(this,
                    prompt.getTitle(),
                    prompt.getMsgremid(), -1,
                    prompt.getKey1(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes path, in order: post a chat message, set the answer flag,
                            // dismiss, post "oncar_cfm", close the on-car dialog, send the check
                            // with key1val and the prompt's pay method, then open the helper
                            // dialog. The check's result is ignored here.
                            autoMsgChatRoom(prompt.getKey1());

                            app.setAnswerOnCar(true);

                            dialog.dismiss();
                            // 更新上車狀況
                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_cfm");
                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                            closeOnCarDialog();
                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                @Override
                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                }
                            });
                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey1val(),
                                    String.valueOf(prompt.getPayMethodUI())));

                            showOnCarHelpDialog();// 秀出叫車後回覆對話窗
                        }
                    }, prompt.getKey3(), new DialogInterface.OnClickListener() { // No
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The No button does not record anything yet; it opens a second dialog
                            // asking the passenger to confirm the missed car.
                            dialog.dismiss();
                            JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                    app.getString(R.string.on_car_no_on_car_confirm), -1,
                                    app.getString(R.string.on_car_dialog_confirm_missed_car), new DialogInterface.OnClickListener() { // 沒有上車
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirmed miss: post "oncar_fail" and send the check
                                            // with key3val. The callback always calls
                                            // cancelPay(true), whatever the result.
                                            autoMsgChatRoom(app.getString(R.string.on_car_dialog_confirm_missed_car));

                                            // 更新上車狀況
                                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_fail");
                                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                                @Override
                                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                                    cancelPay(true);
                                                    // On a true status the passenger picks between
                                                    // calling again, which calls onNoOnCar(true), or
                                                    // giving up, which calls onNoOnCar(false). Any other
                                                    // result only shows a message.
                                                    if (result != null && result.isStatus()) {
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                app.getString(R.string.on_car_dialog_missing), -1,
                                                                app.getString(R.string.on_car_dialog_missing_redo), new DialogInterface.OnClickListener() {//重新準備要搭車
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        onNoOnCar(true);
                                                                        dialog.dismiss();
                                                                    }
                                                                }, app.getString(R.string.on_car_dialog_missing_no_need), new DialogInterface.OnClickListener() {// 不想要搭車了
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        onNoOnCar(false);
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    } else {
                                                        // The server message is used when present. A null
                                                        // result, or a result with an empty message, shows
                                                        // the no_resp string instead.
                                                        String msg = (result != null && result.getMsg().length() > 0) ? result.getMsg() : app.getString(R.string.no_resp);
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                msg, -1,
                                                                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey3val(),
                                                    String.valueOf(prompt.getPayMethodUI())));
                                        }
                                    }, prompt.getKey1(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing Yes in the confirmation dialog posts the
                                            // same confirmation as the first Yes. It differs in
                                            // reporting a failed check to the passenger and in not
                                            // opening the helper dialog.
                                            app.setAnswerOnCar(true);
                                            autoMsgChatRoom(prompt.getKey1());
                                            // 更新上車狀況
                                            WorkIdOnCarStateUp workIdOnCarStateUp = new WorkIdOnCarStateUp(app);
                                            WorkIdOnCarStateUp.Request request = workIdOnCarStateUp.new Request(work.getWorkId(), "oncar_cfm");
                                            workIdOnCarStateUp.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
                                            closeOnCarDialog();
                                            OnCarPressCheckFCC07_1 checkFCC07_1 = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
                                                @Override
                                                public void onTaskCompleted(OnCarPressCheckFCC07_1.Response result) {
                                                    // A successful check needs no further action.
                                                    if (result != null && result.isStatus()) {
                                                    } else {
                                                        String msg = (result != null && result.getMsg().length() > 0) ? result.getMsg() : app.getString(R.string.no_resp);
                                                        JDialog.showDialog(OnCar.this, app.getString(R.string.note),
                                                                msg, -1,
                                                                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                            checkFCC07_1.executeOnExecutor(Executors.newSingleThreadExecutor(), checkFCC07_1.new Request(work.getWorkId(), prompt.getKey1val(),
                                                    String.valueOf(prompt.getPayMethodUI())));
                                        }
                                    });
                        }
                    });
        }

    }

    /**
     * Shows the helper question if a response is cached on app.webService. The first key leads to
     * the not-helpful branch and the second to the helpful branch. With no cached response it goes
     * straight to the coupon dialog, so every branch ends there.
     */
    public final void showOnCarHelpDialog() {

        final GetOnCarHelperResp mGetOnCarHelperResp = app.webService.mGetOnCarHelperResp;

        if (mGetOnCarHelperResp != null) {

            JDialog.showDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageOne(), -1,
                    mGetOnCarHelperResp.getMkeyOne(), new DialogInterface.OnClickListener() { // 沒有幫助
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showHelpfulDialog(false);
                        }
                    }, mGetOnCarHelperResp.getMkeyTwo(), new DialogInterface.OnClickListener() {// 有幫助
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showHelpfulDialog(true);
                        }
                    });


        } else {
            showOnCarCouponDialog(work.getWorkId());
        }

    }


    /**
     * Shows the follow-up for the helper answer, taken from the same cached response. Each button
     * posts one tag through OnCarHelpSave ("Dislike", "CSR", "Later" or "Rate") and then opens the
     * coupon dialog. If the cache is null nothing is shown, not even the coupon dialog.
     */
    public final void showHelpfulDialog(boolean helpFul) {

        final GetOnCarHelperResp mGetOnCarHelperResp = app.webService.mGetOnCarHelperResp;

        if (mGetOnCarHelperResp != null) {
            if (!helpFul) {

                // Not-helpful branch: an option dialog whose first handler only records "Dislike".
                // The second handler records "CSR" and opens an email draft.
                mHelpDialog = JDialog.showOpionDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageTwo(), mGetOnCarHelperResp.getMkeyThree(), mGetOnCarHelperResp.getMkeyFour(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Dislike");
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, true, new DialogInterface.OnClickListener() {// 反應意見
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "CSR");
                        // The typed text is read from the view with id 1001 in mHelpDialog. The
                        // click runs after the assignment above, so the field is set by then.
                        EditText editText = (EditText) mHelpDialog.findViewById(1001);
                        String msg = editText.getText().toString().trim();
                        // The email goes to the service address. Its body is the trimmed text, a
                        // blank line, then a tab-separated line of "android", device model,
                        // "Android OS", OS release and app version code.
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:" + app.getString(R.string.call_car_service_email)));
                        i.putExtra(Intent.EXTRA_SUBJECT, app.getString(R.string.on_car_advice));

                        i.putExtra(Intent.EXTRA_TEXT, msg +
                                "\n\n" +
                                String.format("android\t%s\t%s\t%s\t%s",
                                        android.os.Build.MODEL, "Android OS", android.os.Build.VERSION.RELEASE,
                                        app.getVersionCode()));
                        startActivity(i);
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, -1);


            } else {


                // Helpful branch: "Later" only records the choice, while "Rate" also opens the URL
                // in R.string.service_googleplay.
                mHelpDialog = JDialog.showDialog(OnCar.this, app.getString(R.string.note), mGetOnCarHelperResp.getmMessageThree(), mGetOnCarHelperResp.getMkeyFive(), mGetOnCarHelperResp.getMkeySix(), new DialogInterface.OnClickListener() {// 之後在評價
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Later");
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        OnCarHelpSave helpSave = new OnCarHelpSave(OnCar.this);
                        helpSave.executeOnExecutor(Executors.newSingleThreadExecutor(), "Rate");

                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.service_googleplay)));
                        startActivity(it);
                        dialog.dismiss();
                        showOnCarCouponDialog(work.getWorkId());
                    }
                }, -1);

            }
            // The cache is cleared once the dialog is built, not when a button is pressed. A later
            // showOnCarHelpDialog call therefore goes straight to the coupon dialog.
            app.webService.mGetOnCarHelperResp = null;
        }

    }


    /**
     * Moves the map camera. It does nothing when mapView is null, and any exception thrown by
     * moveCamera is logged through CrashUtil instead of being passed on.
     */
    private void moveCamera(CameraUpdate cu) {
        if (mapView != null) {
            try {
                mapView.moveCamera(cu);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }
    }

    /*
     * Drives the in-ride screen of a taxi booking: it shows the pre-agreed fare and payment hints,
     * rotates a pager of advertisements, frames the map around the car and the drop-off point, and
     * warns the rider with a sound and dialog when the trip has no metered fare. Most helpers read the
     * shared fields dispatchState, carInfo, payState and work, so these must be filled before the
     * helpers run. Network work (ads, drop-off audio, redo acknowledgement) runs as async tasks whose
     * callbacks write results back into app or rebuild the ad adapter. Dialog and activity results
     * come back through request codes 5 and 6.
     */

    // 顯示車資資訊
    private void setPreFareInfo() {
        // With no pre-fare the fare block and the email button are both hidden, while viewOffset
        // keeps its current visibility.
        if (dispatchState != null && dispatchState.getPreFare() != null) {
            layoutFare.setVisibility(View.VISIBLE);
            // The old fare is filled in only when it is positive and differs from the current
            // fare, e.g. old 300 and fare 250 shows both, old 250 and fare 250 fills in neither
            // the struck-through text nor anything else.
            if (dispatchState.getPreFare().getOldFare() > 0 && (dispatchState.getPreFare().getOldFare() != dispatchState.getPreFare().getFare())) {
                textOriginalFare.setText(app.getString(R.string.booking_price).replace("@cost", String.valueOf(dispatchState.getPreFare().getOldFare())));
            }
            if (dispatchState.getPreFare().getFare() > 0) {
                textPreFarePrice.setText(app.getString(R.string.booking_price).replace("@cost", String.valueOf(dispatchState.getPreFare().getFare())));
            }
            // The email-setting button appears only while the member's mail is not yet confirmed.
            btnEmailSetting.setVisibility(app.getMemberProfile().isMailConfirm() ? View.GONE : View.VISIBLE);
            viewOffset.setVisibility(View.VISIBLE);
        } else {
            layoutFare.setVisibility(View.GONE);
            btnEmailSetting.setVisibility(View.GONE);
        }
    }

    // 顯示提示支付
    private void setPayHint() {
        // When carInfo or its old terminal is null, or the new-mid flag is "Y", the hint's
        // visibility is left exactly as it was.
        if (carInfo != null && carInfo.getOldTerminal()!= null && !carInfo.getNewMidFlag().equals("Y")) {
            // The terminal text shows only when it is non-empty and the pay method is anything
            // other than 0, 2 or 3.
            if (carInfo.getOldTerminal().length() > 0 && payState.getPaymethod() != 0 && payState.getPaymethod() != 2 && payState.getPaymethod() != 3) {
                textPayHint.setVisibility(View.VISIBLE);
                textPayHint.setText(carInfo.getOldTerminal());
            } else {
                textPayHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted entry triggers the action once, so two granted permissions in one result
        // would run it twice.
        switch (requestCode) {
            case 901:
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callDriver();
                    }
                }
                break;
            case 910: {
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnCallCS.performClick();
                    }
                }
                break;
            }
        }
    }

    private void setupChatMsgButton() {
        mChatMsgButton = ChatMsgButton.getInstance();
        mChatMsgButton.button = findViewById(R.id.btn_chatting);
        mChatMsgButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agent flag is read at click time, so it reflects the shared ChatMsgButton
                // instance's current state.
                boolean isAgent = mChatMsgButton.isAgent;
                Intent intent = new Intent(OnCar.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                StringBuilder builderTitle = new StringBuilder();
                // Diversified cars get a title with only the car id; other cars get the
                // five-character plate prefix, a separator and the car id.
                if(carInfo != null && carInfo.isDiversified()){
                    builderTitle.append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
                }else{
                    builderTitle.append(carInfo.getCarNo5()).append(" | ").append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
                }
                bundle.putString("title",builderTitle.toString());
                bundle.putBoolean("isAgent",isAgent);
                // The booking work id is preferred when present and non-empty; otherwise the
                // focused work's id is sent.
                bundle.putString("wid",dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0 ? dispatchState.getBookWid(): work.getWorkId());
                bundle.putString("mid",work.getCarInfo() != null ? work.getCarInfo().getMid(): null);
                intent.putExtras(bundle);
                // Request code 6 identifies the chat screen when its result returns.
                startActivityForResult(intent,6);
            }
        });
    }

    private void setReadOnlySetting() {
        // Read-only mode applies only when a work is loaded; the pay-method button is hidden only
        // after payment has succeeded.
        if (work != null && readOnly) {
            btnMoreCar.setVisibility(View.GONE);
            imgEditDest.setVisibility(View.GONE);
            if (paySuccess) btnPaymethodChange.setVisibility(View.GONE);
        }
    }

    /**
     * Result is true when the dispatch's dynamic flag matches one of the listed codes, or when the
     * coupon title is non-empty and lacks the auto-coupon marker string; the field is never reset
     * here, so once true it stays true for the activity's life.
     */
    public boolean isLockDiscountPay() {
        ArrayList<String> noMonitorDynamic = new ArrayList<String>(
                Arrays.asList("P7", "P8", "PD",
                        "P9", "P_",
                        "PA"
                        , "Y7", "Y8", "YD"
                        , "Y9", "YA"
                ));
        for (String flag : noMonitorDynamic) {
            // dispatchState and its dynamic flag must be non-null, since equals is called on the
            // flag directly.
            if (dispatchState.getDynamicFlag().equals(flag)) {
                isLockDiscountPay = true;
                break;
            }
            if (payState != null && payState.getCouponTitle() != null) {
                if (payState.getCouponTitle().length() > 0 && !payState.getCouponTitle().contains(getString(R.string.coupon_auto_0_))) {
                    isLockDiscountPay = true;
                    break;
                }
            }
        }
        return isLockDiscountPay;
    }

    private void setAdMediaHaveCar() {
        // With no cached ads, default entries are stored and shown at once, then the real list is
        // fetched and the pager is rebuilt when the fetch completes.
        if (app.getAdSettings().getAdHaveCarOnCar() == null || app.getAdSettings().getAdHaveCarOnCar().size() <= 0) {
            ArrayList<AdvertisementDatas> adDatas = AdvertisementDatas.DefaultHaveCar(this, "have_car_on_car");
            app.getAdSettings().setAdHaveCarOnCar(adDatas);
            setAdAdapter();
            GetAdvertisementData getAdvertisementData = new GetAdvertisementData(app, this, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> advertisementDatas) {
                    setAdAdapter();
                }
            });
            // Each call creates its own single-thread executor for the fetch.
            getAdvertisementData.executeOnExecutor(Executors.newSingleThreadExecutor(), getAdvertisementData.new Request("after_ride"));
        } else {
            setAdAdapter();
        }
    }

    private void setAdAdapter() {
        for (int i = 0; i < app.getAdSettings().getAdHaveCarOnCar().size(); i++) {
            AdvertisementDatas data = app.getAdSettings().getAdHaveCarOnCar().get(i);
            // Video ads whose URL is not yet cached by the proxy get a 1x1, fully transparent
            // VideoView pointed at the proxy URL and placed in the title bar, and are then removed
            // from the list shown now.
            if (data.getFormat().equals("video")) {
                if (!app.getProxy().isCached(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl())) {
                    LinearLayout linearLayout = findViewById(R.id.title_bar);
                    VideoView videoView = new VideoView(OnCar.this);
                    videoView.setVideoPath(app.getProxy().getProxyUrl(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl()));
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(1, 1);
                    videoView.setLayoutParams(lp);
                    videoView.setAlpha(0);
                    linearLayout.addView(videoView);
                }
                if (data.getFormat().equals("video") && !app.getProxy().isCached(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl())) {
                    app.getAdSettings().getAdHaveCarOnCar().remove(data);
                    i--;
                }
            }
        }

        // If every ad was removed the pager is left without an adapter.
        if (app.getAdSettings().getAdHaveCarOnCar() == null || app.getAdSettings().getAdHaveCarOnCar().size() <= 0) {
            return;
        }
        if (onCircularPageChangeCallback != null) {
            onCircularPageChangeCallback.setPause();
            viewPager2.unregisterOnPageChangeCallback(onCircularPageChangeCallback);
            onCircularPageChangeCallback = null;
        }
        adViewPagerAdapter = new AdViewPagerAdapter(app, this, app.getAdSettings().getAdHaveCarOnCar(), "have_car", "carComing","CarGoing");
        viewPager2.setAdapter(adViewPagerAdapter);
        for (int d = viewPager2.getItemDecorationCount() - 1; d >= 0; d--) {
            if (viewPager2.getItemDecorationAt(d) instanceof CirclePagerIndicatorDecoration) {
                viewPager2.removeItemDecorationAt(d);
            }
        }
        viewPager2.addItemDecoration(new CirclePagerIndicatorDecoration());
        adViewPagerAdapter.setHaveCarOriginalSize(false);
        int size = adViewPagerAdapter.getItemCount();

        SharedPreferences sp = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // The start index rotates across launches: with stored 5 and 3 ads, index is 5 % 3 = 2 and
        // 0 is stored for the next launch, which then starts at the first page.
        int adCityStart = sp.getInt("ad_oncar_start_index", 0);

        // size is at least 1 here because an empty list returned above, so the modulo cannot
        // divide by zero.
        int index = adCityStart % size;
        sp.edit().putInt("ad_oncar_start_index", ((index + 1) % size)).apply();

        //initial index
        if (index > 0)
            viewPager2.setCurrentItem(index, false);

        // The circular page callback is registered only when there is more than one ad to cycle
        // through.
        if (adViewPagerAdapter.getItemCount() > 1) {
            onCircularPageChangeCallback = new OnCircularPageChangeCallback(app, viewPager2, adViewPagerAdapter, "CarGoing", "Show");
            viewPager2.registerOnPageChangeCallback(onCircularPageChangeCallback);
        }
    }

    private void setCameraUpdate() {
        try {
            if (carInfo.getLocation() != null && dispatchState.getPoint() != null && dispatchState.getPoint().size() > 0) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The arrival index is clamped into the point list: below 1 becomes 1, past the
                // end becomes the last index, so a one-point list ends up using index 0.
                int arrivePointIndex = dispatchState.getArrivePoint();
                if (arrivePointIndex < 1) arrivePointIndex = 1;
                if (arrivePointIndex >= dispatchState.getPoint().size()) arrivePointIndex = dispatchState.getPoint().size() - 1;

                LatLng latLngEnd = dispatchState.getPoint().get(arrivePointIndex).getLocation();
                double latitudeEnd = latLngEnd.latitude;
                double longitudeEnd = latLngEnd.longitude;

                // The end point is pushed further away from the car so the camera leaves margin
                // beyond it: westward by the full gap, eastward by a third, e.g. car at longitude
                // 121.50 and end at 121.56 gives 121.58.
                if (longitudeEnd < carInfo.getLocation().longitude) {
                    longitudeEnd = longitudeEnd - (carInfo.getLocation().longitude - longitudeEnd);
                } else {
                    longitudeEnd = longitudeEnd + ((longitudeEnd - carInfo.getLocation().longitude) / 3);
                }

                if (latitudeEnd < carInfo.getLocation().latitude) {
                    latitudeEnd = latitudeEnd - ((carInfo.getLocation().latitude - latitudeEnd) / 3);
                } else {
                    latitudeEnd = latitudeEnd + ((latitudeEnd - carInfo.getLocation().latitude) / 3);
                }

                // The car's latitude is pushed a third of the gap away from the end, so the two
                // extra corner points widen the box on both sides vertically.
                double carLatitude = carInfo.getLocation().latitude;
                if (carLatitude < latLngEnd.latitude) {
                    carLatitude = carLatitude - ((latLngEnd.latitude - carLatitude) / 3);
                } else {
                    carLatitude = carLatitude + ((carLatitude - latLngEnd.latitude) / 3);
                }

                final LatLng latLngExtend1 = new LatLng(latitudeEnd, longitudeEnd);
                final LatLng latLngExtend2 = new LatLng(carLatitude, longitudeEnd);


                builder.include(carInfo.getLocation());
                builder.include(latLngEnd);
                builder.include(latLngExtend1);
                builder.include(latLngExtend2);

                // Route extremes are added only when a direction result exists, so the whole drawn
                // route stays in view.
                if (directionBean != null && directionBean.getNorthLatLng() != null) {
                    builder.include(directionBean.getNorthLatLng());
                    builder.include(directionBean.getSouthLatLng());
                    builder.include(directionBean.getEastLatLng());
                    builder.include(directionBean.getWestLatLng());
                }
                // The padding is 100 dp: a density of 2.75 gives 275 pixels.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (getResources().getDisplayMetrics().density * 100));
            } else {
                // Without a car location or route points the camera zooms to level 17 on the
                // current or default location.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(LocationUtil.getCurrentLatLngOrDefault(OnCar.this), 17);
            }
            // Any exception in building or moving the camera is swallowed, leaving the map where
            // it was.
            moveCamera(cameraUpdate);
        } catch (Exception e) {
        }
    }

    public final void getOffCarAudio() {
        try {
            // Audio is fetched only for an origin with a positive latitude; a null origin or
            // latitude at or below zero skips the request.
            if (dispatchState != null && dispatchState.getOrigPosition() != null && dispatchState.getOrigPosition().latitude > 0) {
                GetOffCarAudio getOffCarAudio = new GetOffCarAudio(app, getOffCarAudioHandler);
                getOffCarAudio.executeOnExecutor(Executors.newSingleThreadExecutor(), getOffCarAudio.new Request(String.valueOf(dispatchState.getOrigPosition().latitude), String.valueOf(dispatchState.getOrigPosition().longitude)));
            }
        } catch (Exception e) {
        }
    }

    private void changeRedoWid() {
        initCarInfo();
        // app's sync flag is set only on a true result; false leaves it unchanged.
        WorkIdListRedoAck workIdListRedoAck = new WorkIdListRedoAck(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                if(result){
                    app.setSyncRedoWid(true);
                }
            }
        });
        // The acknowledgement is sent for the focused work's id.
        workIdListRedoAck.executeOnExecutor(Executors.newSingleThreadExecutor(),workIdListRedoAck.new Request(app.getFocusWork().getWorkId()));
    }

    private void showNoneMeterAlert(String noMeterAddress) {
        String title = "";
        // A non-empty address means the pre-agreed fare is known and appears in the title; an
        // empty address uses the generic no-meter title.
        if(noMeterAddress.length() > 0){
            title = app.getString(R.string.call_car_pre_fare_alert_title).replace("@fare",String.valueOf(dispatchState.getPreFare().getFare()));
        }else{
            title = app.getString(R.string.car_coming_none_meter);
        }

        // The dialog is held in a static field of BaseActivity so only one no-meter alert can be
        // on screen at a time across activities.
        if(BaseActivity.noMeterFareAlert == null || !BaseActivity.noMeterFareAlert.isShowing()){
            if(noMeterAddress.length() > 0){
                showNoneMeterSound();
                BaseActivity.noMeterFareAlert = JDialog.showDialog(
                        OnCar.this, title,
                        app.getString(R.string.car_coming_none_meter_msg).replace("@destination", noMeterAddress),
                        -1,
                        app.getString(R.string.agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Agree
                                isShowNoneMeterAlert = true;
                                app.setAgreeNoMeterFare(true);
                                dialog.dismiss();
                            }
                        });
            }else{
                // With no destination, no alert is shown when the service fee's call flag is
                // "jumpstart"; a null service fee still shows it.
                if(dispatchState.getServiceFee() == null || !"jumpstart".equals(dispatchState.getServiceFee().getCallFlag())){
                    showNoneMeterSound();
                    BaseActivity.noMeterFareAlert = JDialog.showDialog(
                            OnCar.this, title,
                            app.getString(R.string.car_coming_off_addr_enter_n_msg),
                            -1,
                            app.getString(R.string.car_coming_off_addr_enter_n_edit_destination),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Edit destination
                                    isShowNoneMeterAlert = true;
                                    hideKeyboard();
                                    Intent intent = new Intent(OnCar.this, AutocompleteAddress.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("point", dispatchState.getPoint());
                                    bundle.putSerializable("address", null);
                                    // The picker edits the last route point and returns through
                                    // request code 5.
                                    bundle.putInt("target", dispatchState.getPoint().size() - 1); // Edit last point
                                    bundle.putString("title", app.getString(R.string.address_edit_title));
                                    bundle.putString("mode", "NoneMeter");
                                    bundle.putSerializable("payState", payState);
                                    bundle.putBoolean("isOnCar", true);

                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 5);
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }

    /**
     * Plays the hint sound on the notification stream at 80% volume; if the raw resource cannot be
     * opened nothing plays and no error surfaces.
     */
    private void showNoneMeterSound() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = app.getResources().openRawResourceFd(R.raw.none_meter_hint);
        } catch (Exception e) {}
        if (assetFileDescriptor != null) {
            try {
                // prepare runs synchronously, so start can follow immediately; the descriptor is
                // closed only after playback has begun.
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setVolume(0.8F, 0.8F);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                try {
                    assetFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /*
     * Drives the screen shown while the passenger is riding. It draws the route points and the car on
     * a Google map, sets the title and midpoint hint for multi-stop trips, and shows the coupon, tip
     * and in-dispatch button. It also recalculates the pre-fare, posts automatic chat messages, plays
     * the payment-failure sound and offers driver phone numbers. State is shared through public fields
     * (dispatchState, carInfo, work, payState, mapView) that must be filled before these methods run.
     * Network calls (GetPreFare, GetDriverPhone) each run on a new single-thread executor and report
     * back through OnTaskCompleted callbacks, which update dialogs, WorkDb and the screen.
     */

    /**
     * Builds the remaining route and shows a loading dialog. It then requests a short-mode
     * pre-fare. On success it stores the result in memory and in WorkDb and replays it through
     * onActivityResult.
     */
    private void getPreFare(){
        ArrayList<Address> poiList = new ArrayList<>();
        poiList.addAll(dispatchState.getPoint());
        // These locals shadow the fields and are read from the app's focus work; poiList above was
        // copied from the field's points, and everything below uses the focus work's state.
        DispatchState dispatchState = app.getFocusWork().getDispatchState();
        CarInfo carInfo = app.getFocusWork().getCarInfo();
        Address rmAddress = null;
        int arrivePoint = dispatchState.getArrivePoint();
        // The point just before arrivePoint, or the first point when arrivePoint is 0; for
        // example, arrivePoint 2 gives index 1.
        LatLng rmLatLng = poiList.get(arrivePoint > 0 ? (arrivePoint - 1) : 0).getLocation();
        //消掉已過點
        if(dispatchState.getPoint().size() > poiList.size()){
            --arrivePoint;
        }else{
            for(Address address : dispatchState.getPoint()){
                if(!address.isVisible() && dispatchState.getPoint().indexOf(address) < dispatchState.getArrivePoint() && poiList.remove(address)){
                    --arrivePoint;
                }
            }
        }
        // Only in state 5, and only when the car is not already at the previous point, the car's
        // current location is inserted as an extra Address (empty label, false flag) at
        // arrivePoint, so the fare starts from where the car is now.
        if(dispatchState.getState() == 5){
            if(!rmLatLng.equals(carInfo.getLocation())){
                rmAddress = new Address("", carInfo.getLocation(), false);
                // add(index, …) shifts later points right and requires 0 ≤ arrivePoint ≤
                // poiList.size().
                poiList.add(arrivePoint, rmAddress);
            }
        }

        // Cancelled first thing in the callback, so it closes for null, error and success results
        // alike.
        JDialog.showLoading(this);

        OnTaskCompleted<PreFare> preFareCallBack = new OnTaskCompleted<PreFare>() {
            @Override
            public void onTaskCompleted(PreFare result) {
                JDialog.cancelLoading();
                // A null result leaves preFare and the screen unchanged.
                if (result == null) return;
                // A non-empty error message is shown in a dialog whose single OK button only
                // dismisses it; no state is updated.
                if(result.getErrorMsg() != null && result.getErrorMsg().length() > 0){
                    JDialog.showDialog(OnCar.this, app.getString(R.string.note), result.getErrorMsg(), -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                }else{
                    // The result goes into the field, the dispatch state and the database row for
                    // this work id; the database is opened and closed around the single update.
                    preFare = result;
                    dispatchState.setPreFare(preFare);
                    WorkDb workDb = new WorkDb(OnCar.this);
                    workDb.open();
                    workDb.updatePreFare(work.getWorkId(), preFare);
                    workDb.close();

                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("point", dispatchState.getPoint());
                    bundle.putSerializable("pre_fare", preFare);
                    data.putExtras(bundle);
                    // Feeds the points and pre-fare through onActivityResult with request code 1
                    // and RESULT_OK, so the screen updates the same way as when another activity
                    // returns them.
                    onActivityResult(1, RESULT_OK, data);

                    // Passes the last point's label to the alert, preferring the locale display
                    // when it is non-empty; this expects the point list to hold at least one
                    // point.
                    showNoneMeterAlert(((dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0) ? dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay() : dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay()));
                }

            }
        };

        GetPreFare getPreFare = new GetPreFare(app, preFareCallBack);

        // Null when there is no negotiation data; the same null check decides setIsNegoBook below.
        String nego_book_cash_info = buildNegoBookInfo(payState);

        // Request uses the HERE map API, "normal" type and short pre-fare mode. It sends the
        // current time formatted as yyyy/MM/dd HH:mm:ss in the Taiwan locale. Gacha "1" sends
        // "VVIP" plus true. The car having no meter becomes a boolean. It also carries the tip and
        // the focus work's dynamic and meter flags.
        GetPreFare.Request request = getPreFare.new Request(MapApiType.here, poiList, "normal", "", false, dispatchState.getDynamicFlag(), "", "", "" ,payState.getCallflag(),
                        String.valueOf(payState.getCouponAmt()) , payState.getCoupon_dynamic_flag_flag(), String.valueOf(app.getFocusWork().getPayState().getPaymethod()) ,""  , new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis())),
                PreFare.PRE_FARE_MODE_SHORT, payState.getGacha().equals("1") ? "VVIP" : "", payState.getGacha().equals("1"), carInfo.getMeter().equals(CarInfo.METER_NONE), nego_book_cash_info, payState.getTip(), null, dispatchState.isMeterCallCar(), "");

        if (nego_book_cash_info != null) {
            request.setIsNegoBook(true);
        }
        // A new executor per call runs the task off the UI thread; the result is delivered through
        // preFareCallBack.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getPreFare.executeOnExecutor(executorService, request);

    }

    /**
     * 組議價付款價格 JSON（同時寫入 Cash 與 cash）
     * @return 組裝好的 JSON，無議價資料或失敗時為 null
     */
    private String buildNegoBookInfo(PayState payState) {
        // No pay state or no negotiation yields null, so the request is sent as non-negotiated.
        if ( (payState == null) || (payState.getNego() == null) ) {
            return null;
        }

        // For price "250" this returns {"Cash":"250","cash":"250"}; any exception while building
        // also returns null.
        try {
            String price = payState.getNego().getPrice();
            JSONObject priceJson = new JSONObject();
            priceJson.put("Cash", price);
            priceJson.put("cash", price);
            return priceJson.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Refreshes the coupon, tip and offset views from payState; it does nothing when payState is
     * null.
     */
    private void showCouponAndTip(){
        if(payState != null) {
            //優惠券
            if(payState.getCouponTitle() != null && payState.getCouponTitle().length() > 0 && dispatchState != null && dispatchState.getPreFare() == null) {
                String coupon_info = app.getString(R.string.car_coming_coupon);
                // The "@coupon" placeholder in the template is replaced with the coupon title.
                coupon_info = coupon_info.replace("@coupon", payState.getCouponTitle());

                textCoupon.setText(coupon_info);
                textCoupon.setVisibility(View.VISIBLE);
                viewOffset.setVisibility(View.VISIBLE);
            }else{
                textCoupon.setVisibility(View.GONE);
            }

            //小費
            if (payState.getTip() > 0) {
                String tip_str;

                // Wording depends on whether a pre-fare exists; for example, tip 50 appends "50"
                // to the chosen template.
                if (dispatchState != null && dispatchState.getPreFare() != null) {
                    tip_str = app.getString(R.string.call_car_tip_add_price_pre_fare);
                } else {
                    tip_str = app.getString(R.string.call_car_tip_add_price);
                }

                StringBuilder tip_info = new StringBuilder(tip_str);

                tip_info.append(payState.getTip());

                textTip.setText(tip_info.toString());
                textTip.setVisibility(View.VISIBLE);
            }

            // The offset button follows payState.isOffsetEnable() on every call.
            btnOffset.setVisibility(payState.isOffsetEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the configurable in-dispatch button with its settings text and colour. Missing
     * settings or missing start/end dates count as always active; otherwise the current time must
     * be strictly between start and end.
     */
    private void showInDispatchInfo(){
        //下方是否顯示 派遣中 action button
        if((app.getDispatchSettings().getInDispatchButton() == null || app.getDispatchSettings().getInDispatchButton().getStartDate() == null || app.getDispatchSettings().getInDispatchButton().getEndDate() == null) ||
                (Calendar.getInstance().getTime().after(app.getDispatchSettings().getInDispatchButton().getStartDate()) && Calendar.getInstance().getTime().before(app.getDispatchSettings().getInDispatchButton().getEndDate()))) {
            // The button also needs non-empty display text.
            if(app.getDispatchSettings().getInDispatchButton() != null && app.getDispatchSettings().getInDispatchButton().getDisplay() != null && app.getDispatchSettings().getInDispatchButton().getDisplay().length() > 0){
                btnDispatchInfo.setVisibility(View.VISIBLE);
                btnDispatchInfo.setText(app.getDispatchSettings().getInDispatchButton().getDisplay());
                // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                btnDispatchInfo.setTextColor(Color.parseColor(app.getDispatchSettings().getInDispatchButton().getColor()));
                btnDispatchInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //intent type and intent target
                        setPageIdAction(OnCar.this, Integer.valueOf(app.getDispatchSettings().getInDispatchButton().getAction()), app.getDispatchSettings().getInDispatchButton().getTarget(), app.getDispatchSettings().getInDispatchButton().getDisplay());
                    }
                });
            }
        }
    }

    /**
     * Marks the booking's chat as a booking, but only when a chat item list already exists for the
     * book wid; updateChatMsgButton repeats the same step.
     */
    private void setChatIsBookWithWid(){
        if((dispatchState != null) && (dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0) && (ChatPreferences.getChatItemListWithWid(dispatchState.getBookWid()) != null)){
            ChatPreferences.setIsBookWithWid(dispatchState.getBookWid(), dispatchState.getBookId(), "", dispatchState.getOrigAddr());
        }
    }

    /**
     * Posts the given text to the trip chat as the user, on the chat topics stored for the current
     * work.
     */
    private void autoMsgChatRoom(String message){
        // Without an MQTT manager nothing is sent or stored.
        if(MqttManager.getInstance() == null){
            return;
        }
         String currentWorkId;

         // The book wid is preferred over the work id when it is non-empty, matching
         // updateChatMsgButton.
         if((dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0)){
             currentWorkId = dispatchState.getBookWid();
         }else{
             currentWorkId = work.getWorkId();
         }
        ArrayList<String> topic = ChatPreferences.getPublishTopicWithWid(currentWorkId);
        Date date = new Date();
        // The message id is whole seconds since the epoch, so messages sent within the same second
        // share an id.
        String msgId = String.valueOf(System.currentTimeMillis() / 1000);
        Message textMessage = MessagesFixtures.getTextMessage(msgId, message, "", date, true, "user." +  app.getPhone(), "", "", "msg_deliver", currentWorkId, 0);
        ChatItem chatItem = new ChatItem();
        chatItem.setChatWithText(textMessage.getText());
        String timestamp = "";
        // The timestamp comes from the message's creation date, falling back to current
        // milliseconds if the conversion returns an empty string.
        if(ChatUtils.getTimeStampFromDate(textMessage.getCreatedAt()).length() > 0){
            timestamp = ChatUtils.getTimeStampFromDate(textMessage.getCreatedAt());
        }else{
            timestamp = String.valueOf(System.currentTimeMillis());
        }
        chatItem.setClientId("user." +  app.getPhone());
        chatItem.setTimeStamp(timestamp);
        chatItem.setMsgId(msgId);
        chatItem.setMine(true);
        // Sets the static work id that ChatActivity reads.
        ChatActivity.workId = currentWorkId;
        // With no stored topics nothing is published or saved; otherwise the item is published,
        // stored and saved once per topic.
        if(topic != null){
            for(String topicName: topic) {
                MqttManager.getInstance().publishChatItem(topicName, chatItem, null);
                ChatPreferences.addChatItemToList(currentWorkId, chatItem);
                ChatPreferences.saveMessageToChatInfo(currentWorkId, textMessage.getText());
            }
        }

    }

    /**
     * Sets the title, and for trips with midpoints the "arrived at stop N" hint. For example,
     * points [A, B(hidden), C, D] with arrivePoint 3: B is removed and the position drops to 2,
     * then the list [A, C, D] has more than two points, so the position becomes 1, the hint reads
     * index 1 and the address shown is C.
     */
    public final void showArriveMidwayHint(){
        if(dispatchState != null){
            int arrive_pos = dispatchState.getArrivePoint();
            //還在單趟.
            if(arrive_pos <= 0 ){
                textTitle.setText(getString(R.string.on_car_title));
                return;
            }
            //完成
            if(arrive_pos >= dispatchState.getPoint().size()){
                textTitle.setText(getString(R.string.on_car_title));
                return;
            }

            ArrayList<Address> poi_list = new ArrayList<>();
            poi_list.addAll(dispatchState.getPoint());
            //消掉已過點
            Iterator<Address> poi_iterator = poi_list.iterator();
            while(poi_iterator.hasNext()){
                Address check_poi = poi_iterator.next();
                if(!check_poi.isVisible()){
                    // Invisible points are removed only while the position is above 1, so it never
                    // falls below 1 here.
                    if(arrive_pos > 1){
                        --arrive_pos;
                        poi_iterator.remove();
                    }
                }
            }
            //是否多點
            if(poi_list.size() > 2){
                arrive_pos = arrive_pos - 1;
                //還在單趟.
                if(arrive_pos == 0){
                    textTitle.setText(getString(R.string.on_car_midway_title));
                    return;
                }
                layoutMidPoint.setVisibility(View.VISIBLE);
                textMidPointHint.setText(getString(R.string.on_car_arrived_midway).replace("@index", String.valueOf(arrive_pos)));
                textMidPointAddress.setText((poi_list.get(arrive_pos).getLocaleDisplay().length() > 0) ? poi_list.get(arrive_pos).getLocaleDisplay() : poi_list.get(arrive_pos).getDisplay());
                textTitle.setText(getString(R.string.main_midway_title) + String.valueOf(arrive_pos));
            }else{
                textTitle.setText(getString(R.string.on_car_title));
            }
        }
    }

    public final void addMarker() {
        // Draws nothing unless the map is set and a redraw was requested.
        if (mapView != null && isUpdateMarker) {
            //清除
            mapView.clear();
            //POI MARK
            for(int i = 0; i < dispatchState.getPoint().size(); ++i) {
                Address address = dispatchState.getPoint().get(i);
                // Null and invisible points get no marker but still keep their index for the
                // origin, destination and arrived checks.
                if ((address != null) && address.isVisible()) {
                    if (i == 0) {
                        mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(ORIGNIN_POSITION_IMG));
                    } else if (i == dispatchState.getPoint().size() - 1) {
                        if (arriveTime != null) {
                            // The destination marker carries arriveTime as its title and has its
                            // info window opened.
                            mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(DESTINATION_POSITION_IMG).title(arriveTime).snippet(app.getString(R.string.on_car_arrive_time))).showInfoWindow();
                        }else{
                            mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(DESTINATION_POSITION_IMG).title(arriveTime).snippet(app.getString(R.string.on_car_arrive_time))).showInfoWindow();
                        }
                    } else {
                        // Midpoints before arrivePoint get the arrived icon; for example, with
                        // arrivePoint 2, index 1 is arrived and index 2 is pending.
                        mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon((i < dispatchState.getArrivePoint()) ? POINT_POSITION_ARRIVED_IMG : POINT_POSITION_IMG));
                    }
                }
            }

            //車輛位置
            if (mapView != null) {
                if ((carInfo != null) && (carInfo.getLocation() != null)) {
                    if(carMarker != null){
                        carMarker.remove();
                        carMarker = null;
                    }
                    carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                }
            }
            // Reset so later calls do nothing until a caller asks for a redraw again.
            isUpdateMarker = false;
        }
    }

    /**
     * Forwards an incoming chat message to the chat button only when its wid matches the current
     * work (the book wid if set, else the work id); a null wid is ignored.
     */
    public void updateChatMsgButton(String msgId, String wid) {
        String current_work;
        if((dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0)) {
            current_work = dispatchState.getBookWid();
        }else{
            current_work = work.getWorkId();
        }
        if ((wid != null) && current_work.equals(wid)) {
            if (mChatMsgButton != null) {
                mChatMsgButton.updateChatMsgButton(msgId, wid);
            }
        }
        //預約單已有聊天室時標記為預約
        if((dispatchState != null) && (dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0) && (ChatPreferences.getChatItemListWithWid(dispatchState.getBookWid()) != null)){
            ChatPreferences.setIsBookWithWid(dispatchState.getBookWid(), dispatchState.getBookId(), "", dispatchState.getOrigAddr());
        }
    }

    /**
     * Plays the pay_failure raw resource once at a fixed volume.
     */
    public final void showPayFailureSound() {
        AssetFileDescriptor assetFileDescriptor = null;

        // If the resource cannot be opened the exception is dropped and no sound plays.
        try {
            assetFileDescriptor = app.getResources().openRawResourceFd(R.raw.pay_failure);
        } catch (Exception e) {
        }

        if (assetFileDescriptor != null) {
            try {
                if (payFailureMediaPlayer != null) {
                    payFailureMediaPlayer.release();
                }
                payFailureMediaPlayer = new MediaPlayer();
                payFailureMediaPlayer.setOnCompletionListener(mp -> {
                    mp.release();
                    if (payFailureMediaPlayer == mp) {
                        payFailureMediaPlayer = null;
                    }
                });
                payFailureMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                payFailureMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                // Volume is ln(40)/ln(50) ≈ 3.689/3.912 ≈ 0.943 for both channels.
                float volume = (float) (Math.log(40.0) / Math.log(50.0));
                payFailureMediaPlayer.setVolume(volume, volume);
                // prepare() runs synchronously here so start() can follow right away.
                payFailureMediaPlayer.prepare();
                payFailureMediaPlayer.start();
                // The player no longer needs the descriptor once setDataSource has returned, so it
                // is closed after playback starts.
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the driver's phone choices for this work and shows one dial button per number, plus
     * a cancel button.
     */
    private void callDriver() {
        // Without phone permission it only asks for it with request code 901 and returns without
        // fetching.
        if (!checkPhonePermission()) {
            requestPhonePermission(901);
            return;
        }

        OnTaskCompleted<GetDriverPhone.Response> onTaskCompleted = new OnTaskCompleted<GetDriverPhone.Response>() {
            @Override
            public void onTaskCompleted(GetDriverPhone.Response result) {
                // A null result or an empty dial list shows no dialog.
                if (result == null || result.getDialList() == null || result.getDialList().size() <= 0) {
                    return;
                }

                ArrayList<CustomButton> customButtonArrayList = new ArrayList<>();

                for (final GetDriverPhone.Dial dial : result.getDialList()) {
                    // Entries missing a title or a phone number are skipped.
                    if (dial == null || dial.getBtnTitle() == null || dial.getPhone() == null) {
                        continue;
                    }

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + dial.getPhone()));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    };

                    customButtonArrayList.add(new CustomButton(dial.getBtnTitle(), onClickListener));
                }

                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // Cancel is always added last, so the dialog has at least this button.
                customButtonArrayList.add(new CustomButton(app.getString(R.string.phone_state_call_cancel), cancelClickListener));

                Object[] customButtonControlArray = customButtonArrayList.toArray();

                // The server's hint is shown as the dialog message.
                JDialog.showDialog(OnCar.this, app.getString(R.string.note), result.getHint(), -1, customButtonControlArray);
            }
        };

        GetDriverPhone getDriverPhone = new GetDriverPhone(app, onTaskCompleted);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Requested in MODE_IN_TIME for the current work id.
        getDriverPhone.executeOnExecutor(executorService, getDriverPhone.new Request(work.getWorkId(), GetDriverPhone.MODE_IN_TIME));
    }
}
