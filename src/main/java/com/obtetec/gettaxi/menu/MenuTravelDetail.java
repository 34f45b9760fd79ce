/*
 * Shows the details of one past ride passed in as a History extra: date, price, pay method,
 * driver, rating, tips, route map, server timestamps and fare breakdown. It also offers actions
 * for rating, chat, lost items, support, receipts and hiding the record. onCreate binds views,
 * wires listeners, then init reads the extras, starts the map and fires background tasks whose
 * callbacks fill fields later. Shared state links these paths: offCarTime from the timestamp task
 * drives chat and receipt eligibility, and payDetail from the fare task makes setInformation run
 * again with the server total. HistoryDb is written back whenever a fresher price, score, memo or
 * stop list arrives.
 */
package com.obtetec.gettaxi.menu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.ZendeskManager;
import com.obtetec.gettaxi.adapter.WidEcidAdapter;
import com.obtetec.gettaxi.asynctask.GetPath;
import com.obtetec.gettaxi.asynctask.GetRating;
import com.obtetec.gettaxi.asynctask.GetWidEcidList;
import com.obtetec.gettaxi.asynctask.WidDetailTimeGet;
import com.obtetec.gettaxi.asynctask.ZendeskGetTicketIdByQuery;
import com.obtetec.gettaxi.asynctask.ZendeskUpdateFields;
import com.obtetec.gettaxi.asynctask._178Result;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.bean.WidEcid;
import com.obtetec.gettaxi.callcar.Rating;
import com.obtetec.gettaxi.callcar.RatingRecordActivity;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.DrawableUtil;
import com.obtetec.util.JDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MenuTravelDetail extends MtaxiActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnRating;
    public MtaxiButton btnRecord;
    public LinearLayout layoutPoint;
    public LinearLayout layoutMap;
    public LinearLayout layoutDriver;
    public MtaxiButton imgDriver;
    public String csid;
    public String csd;
    public TextView textDate;
    public TextView textType;
    public TextView textPrice;
    public TextView textPaymethod;
    public TextView textDriver;
    public TextView textRating;
    public TextView btnDelete;
    public TextView textTips;
    public TextView textTipComma;
    public TextView textCoupon;
    public MtaxiButton btnChatRoom;
    public TextView textCallCarTips;
    public TextView textCreateTime;
    public TextView textDoneTime;
    public TextView textActualTime;
    public TextView textCustomerTime;
    public TextView textCustomerTime2;
    public TextView textCustCancelTime;
    public TextView textDrvGiveUpTime;
    public LinearLayout layoutFare;
    public TextView textFare;
    public RecyclerView recyclerPayFare;
    public TextView textChatRoomHint;
    public MtaxiButton btnFindLost;
    public MtaxiButton btnCallCS;
    public MtaxiButton btnCancelReceipt;
    public MtaxiButton btnReceipt;
    public TravelHelpFragment travelHelpFragment;
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    /**
     * Markers added by the map callbacks; clearMapObjects removes each one from the map and
     * empties the list, and onDestroy calls it.
     */
    public final ArrayList<Marker> mapMarkers = new ArrayList<>();
    /**
     * Route line currently on the map, set by doDirection or the path callbacks; clearMapObjects
     * removes it and resets it to null.
     */
    public Polyline mapPolyline;
    /**
     * Options of the last route built by doDirection; a later call with a null route reuses these
     * options.
     */
    public PolylineOptions polylineOptions;
    public TextView textWorkId;
    public History history;
    public int state;
    /**
     * True when the ride named a specific driver; the rating button then only shows a note instead
     * of opening the rating screen.
     */
    public boolean isSpecifyDrv;
    public View viewFindLost;
    /**
     * Id of the recall item currently selected through setSelectId; null or empty means nothing is
     * selected.
     */
    public String selectRecallId;
    /**
     * Fare breakdown from the fare-list task; while it is null, setInformation falls back to the
     * stored price.
     */
    public WidEcid.PayDetail payDetail;
    /**
     * Drop-off time text from the timestamp task, parsed by showChatRoom and isExpire3Month. It
     * stays null until that task returns, so checks made before then treat the ride as neither
     * past the chat limit nor past the receipt limit.
     */
    public String offCarTime;
    /**
     * Set on the UI thread by checkCancelReceiptAvailable; it stays false until the server check
     * succeeds, so an early tap shows the support note instead of the receipt.
     */
    public boolean isCancelReceiptAvailable = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 101 carrying a comment extra is stored on the in-memory record and
        // written to HistoryDb under the same work id.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("comment")) {
                String comment = data.getStringExtra("comment");
                history.setMemo(comment);
                HistoryDb db = new HistoryDb(this);
                db.open();
                db.updateMemo(history.getWorkId(), comment);
                db.close();
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            HistoryDb db = new HistoryDb(this);
            db.open();
            history = db.getByWorkId(history.getWorkId());
            db.close();
            if (history.getTips() > 0) {
                textTips.setVisibility(View.VISIBLE);
                String tipsMsg = app.getString(R.string.rating_give_tips_cost_record);
                tipsMsg = tipsMsg.replace("@price", String.valueOf(history.getTips()));
                textTips.setText(tipsMsg);
            }
        }
    }

    /**
     * Any exception thrown by the superclass start is caught and dropped, so the activity carries
     * on starting.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners are attached to them and before init
        // fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_travel_detail);
        findView();
        setListener();
        init();
    }

    /**
     * Copies the member's chat timeout into the shared ChatPreferences limit that showChatRoom
     * compares against, then reads the extras. A failure while reading them is logged and the
     * screen closes. Map loading, view filling and the timestamp and fare tasks follow in that
     * order.
     */
    private void init() {
        ChatPreferences.MAX_KEEP_TIME = app.getMemberProfile().getChatTimeOut();
        Intent intent = getIntent();
        try {
            history = (History) intent.getSerializableExtra("history");
            state = intent.getIntExtra("state", -1);
            csid = intent.getStringExtra("csid");
            csd = intent.getStringExtra("csd");
        } catch (Exception e) {
            CrashUtil.logException(e);
            finish();
            return;
        }
        // history may be null when the extra is missing; the later steps each check for that
        // themselves.
        isSpecifyDrv = history != null && history.isSpecifyDrv();
        // The map fragment must be attached before getMapAsync; the ready callback may run after
        // setInformation has already filled the text.
        addMapFragment();
        mapFragment.getMapAsync(mapReady);    // callback: onMapReady()

        setInformation();

        widDetailTimeGet();

        // The fare breakdown is only fetched for states other than 100 and 7, which show fixed
        // texts instead of a price in setInformation.
        if (history != null && history.getState() != 100 && history.getState() != 7)
            getWidEcidList();
    }

    /**
     * Creates a new SupportMapFragment on each call and puts it into map_container, replacing any
     * fragment already there.
     */
    private void addMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        fragmentManager.beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .commit();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnRating = findViewById(R.id.btn_rating);
        imgDriver = findViewById(R.id.img_driver);
        textDate = findViewById(R.id.text_date);
        textType = findViewById(R.id.text_type);
        textPrice = findViewById(R.id.text_price);
        textPaymethod = findViewById(R.id.text_paymethod);
        textDriver = findViewById(R.id.text_driver);
        textRating = findViewById(R.id.text_driver_rating);
        btnDelete = findViewById(R.id.btn_delete);
        layoutPoint = findViewById(R.id.layout_point);
        textTips = findViewById(R.id.text_tips);
        textTipComma = findViewById(R.id.text_tip_comma);
        textCoupon = findViewById(R.id.text_coupon);
        btnChatRoom = findViewById(R.id.btn_chat_room);
        textCallCarTips = findViewById(R.id.text_call_car_tip);
        textCreateTime = findViewById(R.id.text_create_time);
        textDoneTime = findViewById(R.id.text_done_time);
        textActualTime = findViewById(R.id.text_actual_time);
        textCustomerTime = findViewById(R.id.text_customer_time);
        textCustomerTime2 = findViewById(R.id.text_customer_time2);
        textCustCancelTime = findViewById(R.id.text_cust_cancel_time);
        textDrvGiveUpTime = findViewById(R.id.text_drv_give_up_time);
        layoutMap = findViewById(R.id.layout_map);
        layoutDriver = findViewById(R.id.layout_driver);
        btnFindLost = findViewById(R.id.btn_find_lost);
        btnCallCS = findViewById(R.id.btn_call_cs);
        textChatRoomHint = findViewById(R.id.text_chat_room_hint);
        btnRecord = findViewById(R.id.btn_record);
        viewFindLost = findViewById(R.id.view_find_lost);
        layoutFare = findViewById(R.id.layout_fare);
        textFare = findViewById(R.id.text_fare);
        recyclerPayFare = findViewById(R.id.recycler_fare);
        textWorkId = findViewById(R.id.text_work_id);
        btnReceipt = findViewById(R.id.btn_receipt);
        btnCancelReceipt = findViewById(R.id.btn_cancel_receipt);
    }

    /**
     * Fills the view from history and, once it has loaded, from payDetail. It runs once from init
     * and again after the fare list arrives, so each step only sets values and visibilities and
     * can safely repeat; the record button listener is rebound each time. Hidden records get a
     * stripped view with map, driver block and actions gone.
     */
    public final void setInformation() {
        if(history != null) {
            if(history.isHide()) {
                layoutMap.setVisibility(View.GONE);
                layoutDriver.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnFindLost.setVisibility(View.GONE);
                viewFindLost.setVisibility(View.GONE);
                btnCallCS.setVisibility(View.GONE);
                btnRecord.setVisibility(View.GONE);
                btnReceipt.setVisibility(View.GONE);
            } else {
                // Month and day are written without a leading zero and hours in 24-hour form.
                textDate.setText(new SimpleDateFormat("yyyy/M/d HH:mm", Locale.TAIWAN).format(history.getCreateTime()));
                String priceText;
                // Price is chosen in priority order: fixed text for state 100 or 7, then the
                // server total from payDetail, which is also written back to HistoryDb with the
                // current pay method, then the stored price, else $-. For example, a total of 350
                // shows as $350.
                if (history.getState() == 100) {
                    priceText = app.getString(R.string.menu_history_cancel);
                } else if(history.getState() == 7) {
                    priceText = app.getString(R.string.menu_history_car_abort);
                } else if(payDetail != null && payDetail.getTotal() > 0) {
                    priceText = String.format(Locale.TAIWAN, "$%d", payDetail.getTotal());
                    HistoryDb historyDb = new HistoryDb(this);
                    historyDb.open();
                    historyDb.updatePay(history.getWorkId(), payDetail.getTotal(), history.getPaymethod());
                    historyDb.close();
                } else {
                    if(history.getPrice() > 0)
                        priceText = String.format(Locale.TAIWAN, "$%d", history.getPrice());
                    else
                        priceText = "$-";
                }
                textPrice.setText(priceText);
                textPaymethod.setText(history.getPaymethod());

                StringBuilder cannedText = new StringBuilder(history.getDispCannedMsg());
                if(history.getDispMemo().length() > 0)
                    cannedText.append(history.getDispMemo());
                layoutPoint.removeAllViews();
                UiHelper.setLayoutPoint(layoutPoint, history.getPoint(), false, null, true);
                // Keeps origin and destination texts in ChatPreferences keyed by work id; null
                // addresses are stored as empty strings.
                ChatPreferences.setAddressWithWid(history.getWorkId(), history.getOrigAddr() != null ? history.getOrigAddr() : "", history.getDestAddr() != null ? history.getDestAddr() : "");
                setDriverImage();
                StringBuilder driverName = new StringBuilder();
                // Rides shown by plate display only the driver text; others show mvpn and driver
                // joined by " | ". The same rule is repeated in the chat and lost-item handlers,
                // so change all three together.
                if ("plate".equals(history.getDrvDisplay())) {
                    driverName.append(history.getDriver());
                } else {
                    driverName.append(history.getMvpn());
                    driverName.append(" | ").append(history.getDriver());
                }
                textDriver.setText(driverName.toString());
                setDriverRating();
                if (history != null && history.getWorkId() != null) {
                    textWorkId.setText(history.getWorkId());
                    textWorkId.setVisibility(View.VISIBLE);
                }
                // 取消／拒載／系統取消時停用評價按鈕
                if (history.getState() == 100 || history.getState() == 7 || history.getPaymethod().equals(getString(R.string.slide_cancel_call))) {
                    btnRating.setAlpha(0.6f);
                    btnRating.setEnabled(false);
                    btnRating.setTextColor(getResources().getColor(R.color.text_comment));
                } else if (history.getRating() == 0) {
                    btnRating.setText(app.getString(R.string.menu_history_rating));
                    btnRating.setTextColor(getResources().getColor(R.color.text_btn));
                    btnRating.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    btnRating.setText(app.getString(R.string.menu_history_check_rating));
                    btnRating.setTextColor(getResources().getColor(R.color.text_comment));
                    btnRating.setTypeface(Typeface.DEFAULT);
                }
                // Both tip lines use the same template and replace @price with the amount; for
                // example, tips of 50 put 50 where @price stood.
                if (history.getTips() > 0) {
                    textTips.setVisibility(View.VISIBLE);
                    String tipsMsg = app.getString(R.string.rating_give_tips_cost_record);
                    tipsMsg = tipsMsg.replace("@price", String.valueOf(history.getTips()));
                    textTips.setText(tipsMsg);
                }
                if(history.getCallCarTips() > 0) {
                    textCallCarTips.setVisibility(View.VISIBLE);
                    String tipsMsg = app.getString(R.string.rating_give_tips_cost_record);
                    tipsMsg = tipsMsg.replace("@price", String.valueOf(history.getCallCarTips()));
                    textCallCarTips.setText(tipsMsg);
                }
                // The separator only appears when both tip lines have text; a tip view that was
                // never set has length 0.
                if(textTips.getText().length() > 0 && textCallCarTips.getText().length() > 0)
                    textTipComma.setVisibility(View.VISIBLE);
                if(history.getCoupon() != null && history.getCoupon().length() > 0) {
                    textCoupon.setVisibility(View.VISIBLE);
                    textCoupon.setText(history.getCoupon());
                }
                // offCarTime is filled asynchronously by widDetailTimeGet, so on the first pass a
                // completed prepaid ride counts as unexpired; the second pass after the fare list
                // uses the value if it has arrived by then.
                boolean isOver3Month = isExpire3Month();
                btnReceipt.setVisibility(isOver3Month ? View.GONE : View.VISIBLE);
                // calculatorDays returns whole elapsed days rounded down, so adding 1 hides these
                // actions from the eighth day. For example, 6 days 23 hours gives 6+1=7 and stays
                // visible, while 7 days gives 8 and hides them.
                btnChatRoom.setVisibility((calculatorDays(history) + 1) > 7 ? View.GONE : View.VISIBLE);
                btnFindLost.setVisibility((calculatorDays(history) + 1) > 7 ? View.GONE : View.VISIBLE);
                viewFindLost.setVisibility((calculatorDays(history) + 1) > 7 ? View.GONE : View.VISIBLE);
                btnCallCS.setVisibility((calculatorDays(history) + 1) > 7 ? View.GONE : View.VISIBLE);

                // 驗證是否已成功付款
                if (!history.getPaymethod().equals(app.getString(R.string.cash)) && history.getPrice() == 0) {
                    getPayResult();
                }

                // The label follows whether online support is enabled, and the click handler
                // branches on the same setting.
                btnCallCS.setText(getString(app.getDispatchSettings().isZendeskEnable() ? R.string.travel_help_online_cs : R.string.travel_help_call_title));
                // 隱藏:取消／拒載／系統取消
                if (history.getState() == 100 || history.getState() == 7 || history.getPaymethod().equals(getString(R.string.slide_cancel_call))) {
                    btnFindLost.setVisibility(View.GONE);
                    viewFindLost.setVisibility(View.GONE);
                    btnRecord.setVisibility(View.GONE);
                    btnCallCS.setVisibility(View.GONE);
                    btnReceipt.setVisibility(View.GONE);
                    // Only states 100 and 7 offer a cancellation receipt. The button starts dimmed
                    // until checkCancelReceiptAvailable reports back.
                    if (history.getState() == 100 || history.getState() == 7) {
                        btnCancelReceipt.setVisibility(View.VISIBLE);
                        btnCancelReceipt.setAlpha(0.7f);
                        checkCancelReceiptAvailable();
                    }
                }

                // Rides flagged isTwdd hide the driver block and use their own title.
                if (history.isTwdd()) {
                    layoutDriver.setVisibility(View.GONE);
                    textType.setText(getString(R.string.twdd_title));
                }
            }
        }

        // Attached on each setInformation call, replacing the previous listener; passes the whole
        // record to the rating record screen.
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(history != null) {
                    Intent intent = new Intent(MenuTravelDetail.this, RatingRecordActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("history", history);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A specific-driver ride stops here with a note, so the rating screen is never
                // opened for it.
                if(isSpecifyDrv) {
                    JDialog.showDialog(MenuTravelDetail.this, app.getString(R.string.note), app.getString(R.string.rating_specify_drv), -1,
                                   app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   });
                    return;
                }
                Bundle b = new Bundle();
                b.putSerializable("work_id", history.getWorkId());
                // csid is passed as an empty string when missing, so the extra is never null.
                b.putString("csid", csid != null && csid.length() > 0 ? csid : "");
                Intent intent = new Intent(MenuTravelDetail.this, Rating.class);
                intent.putExtras(b);
                // Request code 102 routes the result to onActivityResult, which may close this
                // screen or refresh the tips.
                startActivityForResult(intent, 102);
            }
        });
        btnChatRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showChatRoom also dims the button and may show a hint as a side effect. When
                // chat is closed, a note appears only if the profile has non-empty timeout alert
                // text; otherwise the tap does nothing.
                if(showChatRoom()) {
                    Intent intent = new Intent(MenuTravelDetail.this, ChatActivity.class);
                    Bundle b = new Bundle();
                    StringBuilder driverName = new StringBuilder();
                    if ("plate".equals(history.getDrvDisplay())) {
                        driverName.append(history.getDriver());
                    } else {
                        driverName.append(history.getMvpn());
                        driverName.append(" | ").append(history.getDriver());
                    }
                    b.putString("title", driverName.toString());
                    b.putString("wid", history.getWorkId());
                    b.putString("mid", history.getMid());
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    if(app.getMemberProfile() != null && app.getMemberProfile().getChatTimeOutAlert() != null && app.getMemberProfile().getChatTimeOutAlert().length() > 0) {
                        JDialog.showDialog(MenuTravelDetail.this, app.getString(R.string.note), app.getMemberProfile().getChatTimeOutAlert(), -1,
                                           app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   dialog.dismiss();
                                               }
                                           });
                    }
                }
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting only sets the hide flag on the stored record and closes the screen; a
                // hidden record later opens in the stripped view of setInformation.
                JDialog.showDialog(MenuTravelDetail.this, app.getString(R.string.note), app.getString(R.string.menu_history_delete_msg), -1,
                                   app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           HistoryDb historydb = new HistoryDb(MenuTravelDetail.this);
                                           historydb.open();
                                           historydb.updateIsHide(history.getWorkId(), true);
                                           historydb.close();
                                           finish();
                                       }
                                   }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   });
            }
        });
        btnFindLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While chat is still open, a confirmation leads to the driver chat; otherwise the
                // lost-item request falls through to the customer service button's behaviour.
                if(showChatRoom()) {
                    JDialog.showDialog(MenuTravelDetail.this, app.getString(R.string.note), getString(R.string.travel_help_find_lost_contact_driver_alert), -1,
                            app.getString(R.string.travel_help_find_lost_contact_driver_alert_go), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MenuTravelDetail.this, ChatActivity.class);
                            Bundle b = new Bundle();
                            StringBuilder driverName = new StringBuilder();
                            if ("plate".equals(history.getDrvDisplay())) {
                                driverName.append(history.getDriver());
                            } else {
                                driverName.append(history.getMvpn());
                                driverName.append(" | ").append(history.getDriver());
                            }
                            b.putString("title", driverName.toString());
                            b.putString("wid", history.getWorkId());
                            b.putString("mid", history.getMid());
                            intent.putExtras(b);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                } else
                    btnCallCS.performClick();
            }
        });
        btnCallCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With online support on, a messaging session opens with the work id and the first
                // stop's display text, or null when that stop is null. A ticket lookup then runs,
                // and only a positive ticket id triggers the field update for this work id. Each
                // task gets its own single-thread executor.
                if(app.getDispatchSettings().isZendeskEnable()) {
                    ZendeskManager.Companion.showMessaging(MenuTravelDetail.this, app, history.getWorkId(), (history.getPoint() != null && (history.getPoint().get(0) != null)) ? history.getPoint().get(0).getDisplay() : null);
                    // get ticket id and update fields
                    new ZendeskGetTicketIdByQuery(app, new OnTaskCompleted<Integer>() {
                        @Override
                        public void onTaskCompleted(Integer result) {
                            if(result != null && result > 0) {
                                ZendeskUpdateFields updateFields = new ZendeskUpdateFields(app);
                                updateFields.executeOnExecutor(Executors.newSingleThreadExecutor(), updateFields.new Request(history.getWorkId(), result));
                            }
                        }
                    }).executeOnExecutor(Executors.newSingleThreadExecutor());
                }
                else {
                    // Without online support, the support number is dialled, asking for phone
                    // permission first when it has not been granted.
                    if(checkPhonePermission())
                        UiHelper.doDialAction(MenuTravelDetail.this, app.getDispatchSettings().getCsPhone(), "9");
                    else
                        requestPhonePermission();
                }
            }
        });
        textWorkId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(history != null && history.getWorkId() != null) {
                    // Copies the work id to the clipboard as plain text and confirms with a toast.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", history.getWorkId());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), app.getString(R.string.car_coming_copy_work_id), Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expiry is checked again at tap time because offCarTime may have arrived after
                // the visibility was set.
                if (!isExpire3Month()) {
                    ReceiptFragment.newInstance(history.getWorkId()).show(getSupportFragmentManager(), "ReceiptFragment");
                }
            }
        });
        btnCancelReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the background check has succeeded, the tap shows a note pointing to
                // support instead of the receipt.
                if (isCancelReceiptAvailable) {
                    ReceiptFragment.newInstance(getCancelReceiptOrderId(), true, getString(R.string.travel_help_cancel_receipt_title))
                            .show(getSupportFragmentManager(), "CancelReceiptFragment");
                } else {
                    JDialog.showDialog(MenuTravelDetail.this, getString(R.string.note)
                            , getString(R.string.travel_help_cancel_receipt_cs), -1
                            , getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Picks the badge text and background. The group id test comes first, so a B330 ride uses the
     * rent badge even when it has plate display; plate display comes next, then the default.
     */
    private void setDriverImage() {
        if (history != null && history.getGroupId() != null && history.getGroupId().equals("B330")) {
            imgDriver.setText(getString(R.string.car_coming_car_rent));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_rent));
        } else if("plate".equals(history.getDrvDisplay())) {
            imgDriver.setText(getString(R.string.car_coming_car_fix_fare));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image_diversification));
        } else {
            imgDriver.setText(getString(R.string.car_coming_car_yellow));
            imgDriver.setBackground(getResources().getDrawable(R.drawable.driver_image));
        }
    }

    /**
     * Uses the cached score when present. Otherwise it fetches the driver's rating by mid and
     * keeps the first three characters, so 4.87 becomes 4.8. It then saves them to HistoryDb so
     * later opens skip the request. Results shorter than three characters leave the text
     * unchanged.
     */
    public final void setDriverRating() {
        if(history.getScore() == null || !(history.getScore().length() > 0) ) {
            new GetRating(app, new OnTaskCompleted<String>() {
                @Override
                public void onTaskCompleted(String result) {
                    if(result.length() >= 3) {
                        String score = result.substring(0, 3);
                        textRating.setText(score);
                        HistoryDb historyDb = new HistoryDb(MenuTravelDetail.this);
                        historyDb.open();
                        historyDb.updateScore(history.getWorkId(), score);
                        historyDb.close();
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), history.getMid());
        } else {
            textRating.setText(history.getScore());
        }
    }

    /**
     * Draws a route from a DirectionBean as a black geodesic line three density-independent pixels
     * wide, clearing existing markers and line first. It then fits the camera to the route's
     * points with 80 px padding; DirectionCallback is the caller.
     */
    final void doDirection(DirectionBean routeBean) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        if (routeBean != null) {
            polylineOptions = new PolylineOptions().geodesic(true).color(Color.BLACK).width(3 * getResources().getDisplayMetrics().density);
            for (LatLng point : routeBean.getRoute()) {
                polylineOptions.add(point);
                bounds.include(point);
            }
        }

        if (polylineOptions != null) {
            for (LatLng point : polylineOptions.getPoints())
                bounds.include(point);
            clearMapObjects();
            mapPolyline = mapView.addPolyline(polylineOptions);
            mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
        }
    }

    /**
     * Removes every marker and the route line from the map and resets the references, so a
     * repeated call does nothing more.
     */
    public final void clearMapObjects() {
        for (Marker oldMarker : mapMarkers) {
            if (oldMarker != null)
                oldMarker.remove();
        }
        mapMarkers.clear();

        if (mapPolyline != null) {
            mapPolyline.remove();
            mapPolyline = null;
        }
    }

    /**
     * Runs once the map object is ready: stores it, locks the UI and centres on the origin at zoom
     * 17. Drawing waits for OnMapLoaded. It then either marks the first and last stops and asks
     * GetPath for the driven track, or, with at most one stop, places markers from the origin and
     * destination positions once the track arrives.
     */
    public OnMapReadyCallback mapReady = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mapView = googleMap;
            mapUiSettings();
            if(history != null && history.getPoint() != null  && history.getOrigPosition() != null) {
                mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(history.getOrigPosition(), 17F));
                mapView.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if(history != null && history.getPoint() != null && history.getPoint().size() > 1) {
                            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                            for(int index = 0; index < history.getPoint().size(); index++) {
                                Address addr = history.getPoint().get(index);
                                // Only the first and last stops get markers; middle stops only
                                // extend the bounds.
                                if(index == 0 && history.getPoint().get(0).getLocation() != null) {
                                    mapMarkers.add(mapView.addMarker(new MarkerOptions()
                                            .icon(DrawableUtil.bitmapDescriptorFromVector(MenuTravelDetail.this, R.drawable.ic_origin_red))
                                            .position(history.getPoint().get(0).getLocation())));
                                } else if(index == (history.getPoint().size() - 1) && history.getPoint().get(history.getPoint().size() - 1).getLocation() != null) {
                                    mapMarkers.add(mapView.addMarker(new MarkerOptions()
                                            .icon(DrawableUtil.bitmapDescriptorFromVector(MenuTravelDetail.this, R.drawable.ic_destination_pin_red))
                                            .position(history.getPoint().get(history.getPoint().size() - 1).getLocation())));
                                }
                                if (addr.getLocation() != null)
                                    bounds.include(addr.getLocation());
                            }
                            // The camera stays on the first stop at zoom 17 until the track comes
                            // back; it is then fitted to origin, destination and track.
                            mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(history.getPoint().get(0).getLocation(), 17F));
                            if(history.getWorkId() != null) {
                                GetPath getPath = new GetPath(app, new OnTaskCompleted<ArrayList<LatLng>>() {
                                    @Override
                                    public void onTaskCompleted(ArrayList<LatLng> paths) {
                                        if(paths != null && paths.size() > 0) {
                                            PolylineOptions polylineOptions = new PolylineOptions().geodesic(true).color(Color.BLACK).width(3 * getResources().getDisplayMetrics().density);
                                            LatLngBounds.Builder b = new LatLngBounds.Builder();
                                            b.include(history.getOrigPosition());
                                            if(history.getDestPosition() != null)
                                                b.include(history.getDestPosition());
                                            // Tracks of two or fewer points are not drawn, but the
                                            // camera is still fitted to the origin and
                                            // destination.
                                            if(paths.size() > 2) {
                                                for(LatLng addr : paths) {
                                                    polylineOptions.add(addr);
                                                    b.include(addr);
                                                }
                                                mapPolyline = mapView.addPolyline(polylineOptions);
                                            }
                                            mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 80));
                                        }
                                    }
                                });
                                getPath.executeOnExecutor(Executors.newSingleThreadExecutor(), history.getWorkId());
                            }
                        } else {
                            GetPath getPath = new GetPath(app, new OnTaskCompleted<ArrayList<LatLng>>() {
                                @Override
                                public void onTaskCompleted(ArrayList<LatLng> paths) {
                                    if(paths != null && paths.size() > 0) {
                                        mapMarkers.add(mapView.addMarker(new MarkerOptions()
                                                .icon(DrawableUtil.bitmapDescriptorFromVector(MenuTravelDetail.this, R.drawable.ic_origin_red))
                                                .position(history.getOrigPosition())));
                                        if(history.getDestPosition() != null) {
                                            mapMarkers.add(mapView.addMarker(new MarkerOptions()
                                                            .icon(DrawableUtil.bitmapDescriptorFromVector(MenuTravelDetail.this, R.drawable.ic_destination_pin_red))
                                                            .position(history.getDestPosition())));
                                        }
                                        PolylineOptions polylineOptions = new PolylineOptions().geodesic(true).color(Color.BLACK).width(3 * getResources().getDisplayMetrics().density);
                                        LatLngBounds.Builder b = new LatLngBounds.Builder();
                                        b.include(history.getOrigPosition());
                                        if(history.getDestPosition() != null)
                                            b.include(history.getDestPosition());
                                        if(paths.size() > 2) {
                                            for(LatLng addr : paths) {
                                                polylineOptions.add(addr);
                                                b.include(addr);
                                            }
                                            mapPolyline = mapView.addPolyline(polylineOptions);
                                        }
                                        mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 80));
                                        // With exactly one stop, the last track point is
                                        // reverse-geocoded and stored as the destination, its text
                                        // followed by a nearby-destination label. The stop list is
                                        // then redrawn and saved to HistoryDb.
                                        if(history.getPoint().size() == 1) {
                                            ReverseGeocoding reverse = new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                                                @Override
                                                public void onTaskCompleted(ReverseGeocoding.Response response) {
                                                    if(response != null && response.getAddress().getLocation() != null) {
                                                        String disp = String.format("%s %s", response.getAddress().getDisplay(), app.getString(R.string.menu_history_nearby_destination));
                                                        response.getAddress().setDisplay(disp);
                                                        history.setDestination(response.getAddress());
                                                        layoutPoint.removeAllViews();
                                                        UiHelper.setLayoutPoint(layoutPoint, history.getPoint(), false, null);
                                                        HistoryDb historyDb = new HistoryDb(MenuTravelDetail.this);
                                                        historyDb.open();
                                                        historyDb.updatePoint(history.getWorkId(), history.getPoint());
                                                        historyDb.close();
                                                    }
                                                }
                                            }, app.getMapApiSetting().getType());
                                            reverse.executeOnExecutor(Executors.newSingleThreadExecutor(), paths.get(paths.size() - 1));
                                        }
                                    }
                                }
                            });
                            getPath.executeOnExecutor(Executors.newSingleThreadExecutor(), history.getWorkId());
                        }
                    }
                });
            }
        }
    };

    /**
     * Loads the raw map style and turns off every gesture and control, so the map is a fixed
     * picture. Returning true from the marker listener consumes taps, so markers open no info
     * window and the camera does not move.
     */
    private void mapUiSettings() {
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));

        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        UiSettings mapSettings = mapView.getUiSettings();

        mapSettings.setZoomGesturesEnabled(false);
        mapSettings.setScrollGesturesEnabled(false);
        mapSettings.setTiltGesturesEnabled(false);
        mapSettings.setRotateGesturesEnabled(false);
        mapSettings.setCompassEnabled(false);
        mapSettings.setMyLocationButtonEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes map objects after the superclass teardown and resets their references.
        clearMapObjects();
    }

    /**
     * Counts whole days between the given record's creation time and now, rounded down; a null
     * record gives 0. For example, 36 hours gives 1.
     */
    public final long calculatorDays(History history) {
        if(history != null) {
            Date createDate = new Date(history.getCreateTime());
            Calendar createCalendar = Calendar.getInstance();
            createCalendar.setTime(createDate);
            long differenceMillis = Calendar.getInstance().getTimeInMillis() - createCalendar.getTimeInMillis();
            return TimeUnit.MILLISECONDS.toDays(differenceMillis);
        }
        return 0;
    }

    /**
     * Clears the selection only when a recall item with the selected id is deselected, then calls
     * setLockComplete(true); other types or ids are ignored.
     */
    public void setUnSelectId(String itemType, String reCallId ) {
        if (itemType.equals("recall") && reCallId.equals(selectRecallId) ) {
            selectRecallId = "";
            travelHelpFragment.setLockComplete(true);
        }
    }

    //實作setSelectId()接收是否被選中的訊息，如有被選中就鎖住完成訪談
    public void setSelectId(String itemType, String reCallId ) {
        if (itemType.equals("recall") ) {
            selectRecallId = reCallId;
        }
        // The check reads the stored id, so a non-recall call still passes false to
        // setLockComplete while a recall id is held.
        if (selectRecallId != null && selectRecallId.length() > 0) {
            travelHelpFragment.setLockComplete(false);
        }
    }

    /**
     * Asks the server for the payment result by work id. The reply's res field is split on |, and
     * field 6 is compared with the status code; a match passes all fields on to
     * savePaySuccessInfo. Malformed JSON or fewer than seven fields raise an exception that is
     * caught and ignored.
     */
    private void getPayResult() {
        _178Result payResult = new _178Result(app, new OnTaskCompletedOld() {
            @Override
            public void onTaskCompleted(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String[] resArray = response.getString("res").split("\\|");
                    switch (resArray[6]) {
                        case "541": // 付款成功
                        {
                            savePaySuccessInfo(resArray);
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
        payResult.executeOnExecutor(Executors.newSingleThreadExecutor(), history.getWorkId());
    }


    /**
     * Field 5 holds a two-line message. The price is the second line from character 5 on, parsed
     * as an int. The method is the text between the first ( and the first ) of the first line, so
     * a line A(B)C yields B. Any parse failure skips the write.
     */
    public final void savePaySuccessInfo(String[] resArray)
    {
        try {
            String msg = resArray[5];
            String[] msgArray = msg.split("\n");

            int length = msgArray[1].length();
            int price = Integer.valueOf(msgArray[1].substring(5, length));
            int firstIndex = msgArray[0].indexOf("(");
            int endIndex = msgArray[0].indexOf(")");
            String method = msgArray[0].substring(firstIndex+1, endIndex);

            HistoryDb historyDb = new HistoryDb(this);
            historyDb.open();
            historyDb.updatePay(history.getWorkId(), price, method);
            historyDb.close();

        } catch (Exception e) {
        }
    }
    
    /**
     * Fetches the server timestamps for this work id and shows each non-empty one followed by its
     * label. Timestamps that are null or empty leave their views hidden.
     */
    public final void widDetailTimeGet() {
        if (history != null && history.getWorkId() != null) {
            WidDetailTimeGet getWorkIdDetailTime = new WidDetailTimeGet(app, new OnTaskCompleted<WidDetailTimeGet.Result>() {
                @Override
                public void onTaskCompleted(WidDetailTimeGet.Result result) {

                    if (result != null) {
                        // 分派時間
                        if (result.getCreateTime() != null && result.getCreateTime().length() > 0) {
                            StringBuilder builder = new StringBuilder(result.getCreateTime()).append(" ").append(app.getString(R.string.menu_history_travel_detail_create_time));
                            textCreateTime.setText(builder.toString());
                            textCreateTime.setVisibility(View.VISIBLE);
                        }
                        // 結束時間
                        if (result.getDoneTime() != null && result.getDoneTime().length() > 0) {
                            StringBuilder builder = new StringBuilder(result.getDoneTime()).append(" ").append(app.getString(R.string.menu_history_travel_detail_done_time));
                            textDoneTime.setText(builder.toString());
                            textDoneTime.setVisibility(View.VISIBLE);
                        }
                        // 實際時間
                        if (result.getActualTime() != null && result.getActualTime().length() > 0) {
                            StringBuilder builder = new StringBuilder(result.getActualTime()).append(" ").append(app.getString(R.string.menu_history_travel_detail_actual_time));
                            textActualTime.setText(builder.toString());
                            textActualTime.setVisibility(View.VISIBLE);
                        }
                        // 上車時間
                        if (result.getCustomerTime() != null && result.getCustomerTime().length() > 0) {
                            StringBuilder builder = new StringBuilder(result.getCustomerTime()).append(" ").append(app.getString(R.string.menu_history_travel_detail_customertime));
                            textCustomerTime.setText(builder.toString());
                            textCustomerTime.setVisibility(View.VISIBLE);
                        }
                        // 下車時間
                        if (result.getCustomerTime2() != null && result.getCustomerTime2().length() > 0) {
                            // Kept before display because showChatRoom and isExpire3Month parse
                            // this value.
                            offCarTime = result.getCustomerTime2();
                            StringBuilder builder = new StringBuilder(result.getCustomerTime2()).append(" ").append(app.getString(R.string.menu_history_travel_detail_customertime2));
                            textCustomerTime2.setText(builder.toString());
                            textCustomerTime2.setVisibility(View.VISIBLE);
                        }
                        // 客上取消時間
                        if (result.getCustCancelTime() != null && result.getCustCancelTime().length() > 0)
                        {
                            StringBuilder builder = new StringBuilder(result.getCustCancelTime()).append(" ").append(app.getString(R.string.menu_history_travel_detail_cust_cancel_tm));
                            textCustCancelTime.setText(builder.toString());
                            textCustCancelTime.setVisibility(View.VISIBLE);
                        }
                        // 司機拒絕時間
                        if (result.getDrvGiveUpTm() != null && result.getDrvGiveUpTm().length() > 0)
                        {
                            StringBuilder builder = new StringBuilder(result.getDrvGiveUpTm()).append(" ").append(app.getString(R.string.menu_history_travel_detail_drv_giveup_tm));
                            textDrvGiveUpTime.setText(builder.toString());
                            textDrvGiveUpTime.setVisibility(View.VISIBLE);
                        }

                        // The return value is ignored; the call runs for its side effect of
                        // dimming the chat button and setting the hint once the timestamps are
                        // known.
                        showChatRoom();
                    }
                }
            });
            getWorkIdDetailTime.executeOnExecutor(Executors.newSingleThreadExecutor(), history.getWorkId());
        }
    }

    /**
     * 取消／拒載／系統取消 == 不顯示聊天室
     * 下車時間超過MAX_KEEP_TIME秒也不顯示聊天室
     */
    public final boolean showChatRoom() {
        // For example, with MAX_KEEP_TIME at 3600 and a drop-off 2 hours ago, the gap is about
        // 7200 seconds, so chat is hidden. An unparsable drop-off time leaves chat shown.
        boolean isShow = true;
        if (history.getState() == 100 || history.getState() == 7 || history.getPaymethod().equals(getString(R.string.slide_cancel_call))) {
            isShow = false;
        } else {
            try {
                // 從textCustomerTime2取得offCarTime
                long offCarTimeSec = 0;
                if(offCarTime != null && offCarTime.length() > 0) {
                    // The drop-off time is parsed in the device time zone, converted to epoch
                    // seconds and subtracted from the current epoch second.
                    offCarTimeSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TAIWAN).parse(offCarTime).getTime() / 1000);
                }
                if(offCarTimeSec > ChatPreferences.MAX_KEEP_TIME)
                    isShow = false;
            } catch (ParseException e) {
                e.getCause();
            }
        }
        if (!isShow) {
            btnChatRoom.setAlpha(0.4f);
            // The hint stays hidden when a customer-cancel or driver give-up time has been shown.
            textChatRoomHint.setVisibility(textCustCancelTime.getText().length() > 0 || textDrvGiveUpTime.getText().length() > 0 ? View.GONE : View.VISIBLE);
        }
        return isShow;
    }

    /**
     * 取得查詢取消單收據用的訂單編號
     */
    public final String getCancelReceiptOrderId() {
        // For book type X and book id 12 the order id is X-12. When either is empty the work id
        // gets the dph prefix instead, and a null record gives just dph-.
        if (history != null && history.getBookType().length() > 0 && history.getBookId().length() > 0) {
            return history.getBookType() + "-" + history.getBookId();
        } else {
            return "dph-" + (history != null ? history.getWorkId() : "");
        }
    }

    /**
     * 檢查取消單收據是否可取得
     */
    public final void checkCancelReceiptAvailable() {
        // Runs the GET request on a new plain thread with 5-second connect and read timeouts. The
        // receipt counts as available only with status 200 and a body without the not-found
        // message; errors, timeouts and other codes leave it unavailable. The result goes to the
        // UI thread, which sets the flag and switches the button between full and 0.4 alpha.
        if (history != null && history.getWorkId() != null) {
            // The order id from getCancelReceiptOrderId replaces the @order_id placeholder in the
            // request path.
            String requestUrl = "https://ec-receipt.example/wids/@order_id/cancel-receipt".replace("@order_id", getCancelReceiptOrderId());
            new Thread(() -> {
                boolean available = false;
                HttpURLConnection openConnection = null;
                try {
                    URL url = new URL(requestUrl);
                    openConnection = (HttpURLConnection) url.openConnection();
                    openConnection.setRequestMethod("GET");
                    openConnection.setConnectTimeout(5000);
                    openConnection.setReadTimeout(5000);
                    openConnection.connect();
                    int responseCode = openConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(openConnection.getInputStream(), "UTF-8"));
                        StringBuilder response = new StringBuilder();
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                        available = !response.toString().contains("找不到對應的資料");
                    }
                } catch (Exception e) {
                } finally {
                    if (openConnection != null) {
                        openConnection.disconnect();
                    }
                }
                final boolean finalCancelReceiptAvailable = available;
                runOnUiThread(() -> {
                    isCancelReceiptAvailable = finalCancelReceiptAvailable;
                    btnCancelReceipt.setAlpha(isCancelReceiptAvailable ? 1.0f : 0.4f);
                });
            }).start();
        }
    }

    /**
     * 取消／拒載／系統取消或非預付視為過期；否則下車時間超過 90 天才過期
     */
    public final boolean isExpire3Month() {
        try {
            if (history.getState() == 100 || history.getState() == 7 || history.getPaymethod().equals(getString(R.string.slide_cancel_call)) || !history.isPreFare())
                return true;
            else if (offCarTime != null && offCarTime.length() > 0) {
                // 下車時間距今是否超過 90 天
                return TimeUnit.MILLISECONDS.toDays(Calendar.getInstance().getTimeInMillis() - (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TAIWAN)).parse(offCarTime).getTime()) > 90;
            } else
                return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fetches fare items for the work id. With a positive total it shows the fare block, binds the
     * items, stores payDetail and reruns setInformation, which then shows and saves the total;
     * otherwise the fare block is hidden.
     */
    private void getWidEcidList() {
        GetWidEcidList widEcidList = new GetWidEcidList(new OnTaskCompleted<WidEcid>() {
            @Override
            public void onTaskCompleted(WidEcid result) {
                if(result != null && result.getPay_detail() != null && result.getPay_detail().getTotal() > 0) {
                    layoutFare.setVisibility(View.VISIBLE);
                    setPayAdapter(result.getPay_detail().getPayShowItemList());
                    payDetail = result.getPay_detail();
                    setInformation();
                } else {
                    layoutFare.setVisibility(View.GONE);
                }
            }
        });
        widEcidList.executeOnExecutor(Executors.newSingleThreadExecutor(), widEcidList.new Request(history.getWorkId()));
    }

    public final void setPayAdapter(ArrayList<WidEcid.PayShowItem> payShowItemArrayList) {
        // A new adapter is built on each call and replaces any previous one.
        WidEcidAdapter adapter = new WidEcidAdapter(this, payShowItemArrayList);
        recyclerPayFare.setAdapter(adapter);
    }
}
