/*
 * Edits the ordered stops of a ride and hands them back to the caller: index 0 is the origin, the
 * last index is the destination, and anything in between is a midway point. The `point` list and
 * the child rows of `viewPoints` are kept index-aligned. initPoint rebuilds the rows, and
 * sortAddress rewrites their text from `point` and re-attaches the per-row touch handlers.
 * Addresses arrive from sub-activities through onActivityResult, from inline autocomplete,
 * history, home/company shortcuts or the call-car drop-down, and all of them pass through
 * setAddress. The complete button validates and prunes the stops, then returns them with
 * setResult, routes to airport booking, or sends them to the payment screen first when a fare is
 * attached.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.CallcarAddressAdapter;
import com.obtetec.gettaxi.adapter.HistorySimplifyRecyclerAdapter;
import com.obtetec.gettaxi.adapter.PlaceAutoCompleteArrayListAdapter;
import com.obtetec.gettaxi.asynctask.FavoriteGet;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetBookingSetting;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.AutoCompleteResult;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.CallCarInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.favorite.FavoriteNew;
import com.obtetec.gettaxi.favorite.FavoritePlace;
import com.obtetec.gettaxi.pay.PayagreeActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.MtaxiConstraintLayoutButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.obtetec.util.Triple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;

public class PlaceActivity extends ModuleActivity {
    public MtaxiButton btnClose;
    public MtaxiButton btnComplete;
    public LinearLayout viewPoints;
    public LinearLayout viewPointsComment;
    public MtaxiConstraintLayoutButton btnMapEdit;
    public MtaxiConstraintLayoutButton btnFavorite;
    public MtaxiConstraintLayoutButton btnHome;
    public TextView textHomeTitle;
    public TextView textHomeAddress;
    public MtaxiButton btnHomeChange;
    public MtaxiConstraintLayoutButton btnCompany;
    public TextView textCompanyTitle;
    public TextView textCompanyAddress;
    public MtaxiButton btnCompanyChange;
    public MtaxiConstraintLayoutButton btnNearby;
    public TextView textCommentTitle;
    public TextView textCommentMsg;
    public ClickableRecyclerView listHistory;
    public ClickableRecyclerView listAutocomplete;
    public LinearLayout viewFavorite;
    public MtaxiButton btnAddPointForward;
    public MtaxiButton btnAddPointBackward;
    public MtaxiButton btnCancel;
    public AlertDialog alertDialog;
    public EditText textOriginAddr;
    public TextView textDestAddr;
    public TextView textDisableDestMsg;
    public MtaxiButton btnOriginCancel;
    public MtaxiButton btnDestinationAddPoint;

    public PlaceAutoCompleteArrayListAdapter autocompleteAdapter;
    public HistorySimplifyRecyclerAdapter historyAdapter;
    /**
     * Snapshot of the stops as passed in, made in init only when isCarFound; isUpdatePoint
     * compares the edited list against it.
     */
    public ArrayList<Address> oldPoint;
    /**
     * Stops in order; entries may be null for blank rows, and entry i always describes child row i
     * of viewPoints.
     */
    public ArrayList<Address> point;
    public String addrDesc;
    public PreFare preFare;
    /**
     * Index of the focused row; -1 (the intent default) means no row, and setAddress ignores -1.
     */
    public int target;
    /**
     * Row index up to which rows are locked by setDisablePoints; defaults to 0.
     */
    public int disablePoints;
    /**
     * Canned driver messages keyed by canned id, returned to the caller under "disp_msg".
     */
    public HashMap<String, DriverCannedMsg> dispMsg;
    /**
     * When present, init opens the map editor at once and case 15 returns straight to the caller
     * afterwards.
     */
    public Address keyword;
    public boolean isOriginLock;
    public boolean isDestLock;
    public String bfleetId;
    /**
     * Set to true only by isUpdatePoint(); decides whether showUpdatePointAlert returns a result
     * and whether the complete button goes to payment.
     */
    public boolean isUpdatePoint;
    /**
     * True whenever the intent carries a "disable_point" extra at all, whatever its value.
     */
    public boolean isCarFound;
    public boolean isFromBooking = false;
    /**
     * Number of rows hidden because their address is not visible; it is added to the capacity so
     * hidden rows do not use up visible slots.
     */
    public int invisiblePoints;
    /**
     * Midway limit, overwritten from "midWaysCount" in init. Capacity is MAX_POINTS +
     * invisiblePoints + 2 entries, e.g. 4 + 0 + 2 = 6 with no hidden rows.
     */
    public static int MAX_POINTS = 4;
    public boolean isMidLock = false;

    /**
     * Message attached to the call-car origin; it is replaced when an entry is picked from the
     * call-car drop-down.
     */
    public String msgCallcar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: rows such as textOriginAddr only exist after init runs initPoint, so
        // findView and setListener must not touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);
        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the sub-activities started here: 0 AutocompleteAddress, 1
        // FavoritePlace, 2/3 FavoriteNew, 14 Nearby, 15 MapEditActivity, 16 PayagreeActivity.
        switch (requestCode) {
            case 0: // Edit address
                if (resultCode == RESULT_OK && data != null) {
                    Address addr = (Address) data.getSerializableExtra("address");
                    // Carries the receiver info of the row being replaced over to the new address,
                    // so editing the address does not drop it.
                    if (point.get(target) != null && point.get(target).getReceiverInfo() != null) {
                        addr.setReceiverInfo(point.get(target).getReceiverInfo());
                    }
                    setAddress(addr, target);
                    // Re-applies origin/destination locks, because setAddress may have changed row
                    // state.
                    setAddrLock();
                }

                break;

            case 1: // Select favorite place
                if (resultCode == RESULT_OK && data != null) {
                    FavoriteBean favorite = (FavoriteBean) data.getSerializableExtra("favorite");
                    Address addr = favorite.getAddress();

                    if (addr != null) {
                        // A chosen favourite always fills the origin row.
                        setAddress(addr, 0);
                    }
                }

                break;

            case 2: // Change home address
                if (resultCode == RESULT_OK) {
                    setBtnHome(FavoriteBean.getFavoriteHome(this));
                }

                break;

            case 3: // Change company address
                if (resultCode == RESULT_OK) {
                    setBtnCompany(FavoriteBean.getFavoriteCompany(this));
                }

                break;

            case 14: // Select nearby address
                if (resultCode == RESULT_OK && data.hasExtra("address")) {
                    Address address = (Address) data.getSerializableExtra("address");

                    // An address with an empty number part is ignored.
                    if (address != null && address.getNumber().length() > 0)
                        setAddress(address, 0);
                }

                break;

            case 15: // Edit address on map
                if (resultCode == RESULT_OK && data != null) {
                    Address addresss = (Address) data.getSerializableExtra("address");

                    // Both extras are optional; previous values are kept when they are absent.
                    if (data.hasExtra("disp_msg"))
                        dispMsg = (HashMap<String, DriverCannedMsg>) data.getSerializableExtra("disp_msg");

                    if (data.hasExtra("addr_desc"))
                        addrDesc = data.getStringExtra("addr_desc");

                    setAddress(addresss, 0);
                    setAddrLock();

                    // A keyword means init opened the map editor automatically, so the activity
                    // finishes right after the origin is set. The local preFare is read from the
                    // intent rather than from the field.
                    if (keyword != null) {
                        PreFare preFare = (PreFare) getIntent().getSerializableExtra("pre_fare");
                        updatePoint(point, preFare);
                    }
                }

                break;

            case 16: // Update payment & midway address
                // Returning from payment passes its fare and stops through updatePoint; backing
                // out of payment also closes this screen.
                if (resultCode == RESULT_OK) {
                    PreFare preFare = (PreFare) data.getSerializableExtra("pre_fare");
                    ArrayList<Address> point = (ArrayList<Address>) data.getSerializableExtra("point");
                    updatePoint(point, preFare);
                } else {
                    finish();
                }

                break;

            default:

                break;
        }
    }

    /**
     * Only fixed views are looked up here; the origin and destination fields are bound per row in
     * initPoint.
     */
    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        btnComplete = findViewById(R.id.btn_complete);
        viewPoints = findViewById(R.id.view_points);
        viewPointsComment = findViewById(R.id.view_points_comment);
        btnMapEdit = findViewById(R.id.btn_map);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnNearby = findViewById(R.id.btn_nearby);
        btnHome = findViewById(R.id.btn_home);
        textHomeTitle = findViewById(R.id.text_home_title);
        textHomeAddress = findViewById(R.id.text_home_address);
        btnHomeChange = findViewById(R.id.btn_home_change);
        btnCompany = findViewById(R.id.btn_company);
        textCompanyTitle = findViewById(R.id.text_company_title);
        textCompanyAddress = findViewById(R.id.text_company_address);
        textCommentTitle = findViewById(R.id.text_points_comment_title);
        textCommentMsg = findViewById(R.id.text_points_comment_msg);
        btnCompanyChange = findViewById(R.id.btn_company_change);
        listHistory = findViewById(R.id.list_history);
        listAutocomplete = findViewById(R.id.list_autocomplete);
        viewFavorite = findViewById(R.id.view_favorite);
        btnAddPointForward = findViewById(R.id.btn_add_point_forward);
        btnAddPointBackward = findViewById(R.id.btn_add_point_backward);
        textDisableDestMsg = findViewById(R.id.text_disable_dest_msg);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a fare is attached, the destination is mandatory. The dialog moves focus
                // back to the target row.
                if (preFare != null && textDestAddr.getText().toString().length() == 0) {
                    JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note),
                            app.getString(R.string.car_coming_off_addr_enter_n_edit_destination), -1, new Object[]{
                                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (target >= 0 && viewPoints.getChildCount() > target) {
                                                View view = viewPoints.getChildAt(target);
                                                view.requestFocus();
                                            }

                                            dialogInterface.dismiss();
                                        }
                                    }
                            }
                    );

                    return;
                }

                // Index of the current point; incremented before each use
                int i = -1;
                boolean isChanged = false;

                // Prunes unresolved entries. The origin must always resolve; a non-null entry
                // whose row still shows typed text is treated as an error; other incomplete
                // entries are dropped. Example: [A, null, B] becomes [A, B] with isChanged set.
                Iterator<Address> it = point.iterator();

                while (it.hasNext()) {
                    i++;
                    Address addr = it.next();

                    if (addr == null || addr.getLocation() == null || addr.getDisplay().length() == 0) {
                        if (i == 0) {
                            showAddrError(i);
                            return;
                        }

                        // Child rows are not removed during this loop, so the original index i
                        // still addresses the matching row even after earlier removals.
                        if (addr != null && ((AddrViewTag) viewPoints.getChildAt(i).getTag())
                                .textAddr.getText().length() != 0) {
                            showAddrError(i);
                            return;
                        }

                        it.remove();
                        isChanged = true;
                    }
                }

                if (isChanged) {
                    // Rebuilds the rows so they line up again with the pruned list.
                    initPoint();
                }

                // Only consecutive non-null stops with equal display text count as duplicates.
                if (checkSameAddress()) {
                    JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note), app.getString(R.string.call_car_same_midway_address), -1,
                            new Object[]{
                                    app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (target >= 0 && viewPoints.getChildCount() > target) {
                                                View view = viewPoints.getChildAt(target);
                                                view.requestFocus();
                                            }

                                            dialogInterface.dismiss();
                                        }
                                    }
                            }
                    );
                } else {
                    if (isCarFound) {
                        // Called for its side effect of setting the isUpdatePoint field, which is
                        // read below.
                        isUpdatePoint();
                    }

                    PreFare preFare = (PreFare) getIntent().getSerializableExtra("pre_fare");

                    if (preFare == null) {
                        // An origin tagged with the "bookingairportpickup" page id switches to the
                        // booking flow, unless this screen was opened from booking.
                        if (!isFromBooking && point != null && point.size() > 0 && point.get(0) != null && point.get(0).getPageId() != null && point.get(0).getPageId().equals("bookingairportpickup")) {
                            toAirportPickup();
                        } else {
                            updatePoint(point, null);
                        }
                    } else {
                        // If nothing changed, the alert finishes without a result. Otherwise
                        // payment is opened with code 16, and its answer returns through case 16
                        // into updatePoint.
                        if (!isUpdatePoint) {
                            showUpdatePointAlert(point, preFare);
                        } else {
                            Intent intent = new Intent(PlaceActivity.this, PayagreeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("point", point);
                            bundle.putSerializable("pre_fare", preFare);
                            bundle.putString("bfleetId", bfleetId);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 16);
                        }
                    }
                }
            }
        });

        listAutocomplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard when a finger lifts over the suggestions; returning false
                // lets scrolling and item clicks proceed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                }

                return false;
            }
        });

        listAutocomplete.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                if (autocompleteAdapter != null && autocompleteAdapter.getItemCount() > 0) {
                    AutoCompleteResult result = autocompleteAdapter.getItem(position);

                    // Results with a next URL and a place id are resolved by URL; every other
                    // result, including one with an empty next URL, is geocoded from its major
                    // text.
                    if (result != null && result.getNextUrl().length() > 0) {
                        if (result.getPlaceId().length() == 0) {
                            getGeocode(result);
                        } else {
                            getAddressFromPlaceIdUrl(result);
                        }
                    } else {
                        getGeocode(result);
                    }
                }
            }
        });

        btnMapEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(PlaceActivity.this, MapEditActivity.class);
                Bundle bundle = new Bundle();
                // The map editor always edits the origin (index 0).
                bundle.putSerializable("address", point.get(0));
                bundle.putInt("target", 0);
                it.putExtras(bundle);
                startActivityForResult(it, 15);
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to login instead of the favourites list.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(PlaceActivity.this, false);
                    return;
                }

                Intent it = new Intent(PlaceActivity.this, FavoritePlace.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 1);
                it.putExtras(bundle);
                startActivityForResult(it, 1);
            }
        });

        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nearby search is centred on the origin when it has a location; otherwise it
                // starts with no coordinates.
                Address addr = point.get(0);
                LatLng latlng = null;

                if (addr != null) {
                    latlng = addr.getLocation();
                }

                Intent it = new Intent(PlaceActivity.this, Nearby.class);

                if (latlng != null) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latlng.latitude);
                    bundle.putDouble("longitude", latlng.longitude);
                    it.putExtras(bundle);
                }

                startActivityForResult(it, 14);
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the editor for creating a home favourite; once a home exists,
                // setBtnHome replaces this listener with one that fills the origin.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(PlaceActivity.this, false);
                    return;
                }

                Intent it = new Intent(PlaceActivity.this, FavoriteNew.class);
                Bundle bundle = new Bundle();
                bundle.putInt("target", 1);
                it.putExtras(bundle);
                startActivityForResult(it, 2);
            }
        });

        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(PlaceActivity.this, false);
                    return;
                }

                Intent it = new Intent(PlaceActivity.this, FavoriteNew.class);
                Bundle bundle = new Bundle();
                bundle.putInt("target", 2);
                it.putExtras(bundle);
                startActivityForResult(it, 3);
            }
        });

        listHistory.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                // First is the address; second is a string of canned driver message names joined
                // by full-width commas.
                Triple<Address, String, String> history = historyAdapter.getItem(position);

                if (history != null && history.getSecond() != null && !history.getSecond().isEmpty()) {
                    // Maps each listed name to a known canned message, keyed by canned id; unknown
                    // names are dropped. Example: "A，B" with only A known gives one entry.
                    ArrayList<String> strings = new ArrayList<>(Arrays.asList(history.getSecond().split("，")));
                    dispMsg = new HashMap<>(strings.size());
                    if (app.mTmp.DriverMsg != null) {
                        for (DriverCannedMsg msg : app.mTmp.DriverMsg) {
                            if (strings.contains(msg.getCannedName())) {
                                dispMsg.put(msg.getCannedId(), msg);
                            }
                        }
                    }
                }

                // A history pick always fills the origin row.
                setAddress(history.getFirst(), 0);
            }
        });
    }

    private void init() {
        Intent it = getIntent();

        // -1 means no row is focused at first.
        target = it.getIntExtra("target", -1);
        disablePoints = it.getIntExtra("disable_point", 0);
        dispMsg = (HashMap<String, DriverCannedMsg>) it.getSerializableExtra("disp_msg");
        addrDesc = it.getStringExtra("addr_desc");
        // Falls back to "pack-fix0" when the caller sends no fleet id.
        bfleetId = it.hasExtra("bfleetId") ? it.getStringExtra("bfleetId") : "pack-fix0";
        msgCallcar = it.getStringExtra("msg_callcar");
        keyword = it.hasExtra("keyword") ? (Address) it.getSerializableExtra("keyword") : null;
        point = (ArrayList<Address>) it.getSerializableExtra("point");
        isCarFound = it.hasExtra("disable_point");
        isFromBooking = it.getBooleanExtra("isFromBooking", false);

        // && binds tighter than ||: the origin is locked by the extra, or by scheme data stored
        // within 600000 ms (ten minutes) that carries "origin_address_only".
        isOriginLock = it.getBooleanExtra("isOriginLock", false)
                || app.getSchemeData() != null
                && (System.currentTimeMillis() - app.getSchemeData().getLong("time", 0)) <= 600000
                && app.getSchemeData().getSerializable("origin_address_only") != null;

        isMidLock = it.getBooleanExtra("isMidLock", false);

        // Same rule as the origin lock, but keyed on "destination_address_only".
        isDestLock = it.getBooleanExtra("isDestLock", false)
                || app.getSchemeData() != null
                && (System.currentTimeMillis() - app.getSchemeData().getLong("time", 0)) <= 600000
                && app.getSchemeData().getSerializable("destination_address_only") != null;

        // Overwrites the static limit for every later capacity check.
        MAX_POINTS = it.getIntExtra("midWaysCount", 4);

        preFare = it.hasExtra("pre_fare") ?
                (PreFare) it.getSerializableExtra("pre_fare") : null;

        if (isCarFound) {
            // Taken before pruning and padding, so isUpdatePoint compares against the list the
            // caller passed, minus incomplete entries.
            oldPoint = new ArrayList<>(point);
        }

        // Entries with empty address text are dropped only when they are marked invisible; visible
        // empty ones stay as blank rows.
        if (point != null) {
            Iterator<Address> iterator = point.iterator();

            while (iterator.hasNext()) {
                Address address = iterator.next();

                if (address != null && address.getAddress().length() == 0) {
                    if (!address.isVisible()) {
                        iterator.remove();
                    }
                }
            }
        } else {
            point = new ArrayList<>();
        }

        // Guarantees at least an origin and a destination slot; a missing list becomes [null,
        // null].
        for (int i = point.size(); i < 2; i++) {
            point.add(null);
        }

        // A caller that targets the destination goes straight to AutocompleteAddress, unless the
        // destination is locked.
        if (target == point.size() - 1 && !isDestLock) {
            toAutoComplete(target);
        }

        // autocompleteAdapter must exist before initPoint, because the text watcher attached in
        // sortAddress queries it.
        initAutocomplete();
        initHomeCompany();
        initHistory();
        initPoint();

        if (isDestLock) {
            // Greys the destination row so it reads as locked.
            textDisableDestMsg.setVisibility(View.VISIBLE);

            if (point.size() > 1 && viewPoints.getChildAt(point.size() - 1) != null) {
                ((AddrViewTag) viewPoints.getChildAt(point.size() - 1)
                        .getTag())
                        .textAddr.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        if (keyword != null) {
            // The map editor reverse-geocodes the keyword; its result is handled by case 15.
            Intent i = new Intent(PlaceActivity.this, MapEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("address", keyword);
            bundle.putBoolean("doReverseGeo", true);
            bundle.putInt("target", 0);
            i.putExtras(bundle);
            startActivityForResult(i, 15);
        }

        // In call-car mode the origin stops accepting typing and opens a drop-down of preset
        // addresses instead.
        if (TaxiApp.isCallCar()) {
            CallCarInfo callCarInfo = app.getDispatchSettings().getCallCarInfo();

            textOriginAddr.setFocusable(false);
            textOriginAddr.setCursorVisible(false);
            btnOriginCancel.setVisibility(View.INVISIBLE);
            textOriginAddr.setOnClickListener(view -> {
                PopupWindow popupWindow = new PopupWindow(this);
                // The drop-down is 90% of the origin field's width and as tall as its content.
                popupWindow.setWidth((int) (view.getWidth() * 0.9));
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                View contentView = getLayoutInflater().inflate(R.layout.view_drop_callcar_address, null, false);
                ClickableRecyclerView recyclerView = contentView.findViewById(R.id.list_address);
                popupWindow.setContentView(contentView);
                popupWindow.setBackgroundDrawable(null);
                popupWindow.setOutsideTouchable(true);

                ArrayList<Triple<Address, String, String>> addressList = new ArrayList<>(callCarInfo.getAddress());
                // When address changes are allowed, an extra entry at LatLng(0, 0) with an empty
                // third element is appended; the click handler below treats it as the switch back
                // to free editing.
                if (callCarInfo.isAddrChange()) {
                    addressList.add(new Triple<>(new Address("編輯地址", new LatLng(0, 0)), "", ""));
                }
                CallcarAddressAdapter callcarAddrAdapter = new CallcarAddressAdapter(this, addressList);

                recyclerView.setAdapter(callcarAddrAdapter);
                recyclerView.setOnItemClickListener((itemView, position, id) -> {
                    Triple<Address, String, String> address = callcarAddrAdapter.getItem(position);

                    // An empty third element selects free editing: the origin field becomes
                    // typeable, the history and favourites are shown, and the keyboard opens. Any
                    // other entry is set directly as the origin.
                    if (address.getThird().length() == 0) {
                        textOriginAddr.setFocusable(true);
                        textOriginAddr.setFocusableInTouchMode(true);
                        textOriginAddr.setCursorVisible(true);
                        btnOriginCancel.setVisibility(View.VISIBLE);
                        textOriginAddr.setOnClickListener(null);

                        listHistory.setVisibility(View.VISIBLE);
                        viewFavorite.setVisibility(View.VISIBLE);
                        textOriginAddr.requestFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(textOriginAddr, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        setAddressResult(address.getFirst());
                    }
                    // The second element of the chosen entry becomes the call-car message returned
                    // in setResult.
                    msgCallcar = address.getSecond();
                    popupWindow.dismiss();
                });

                popupWindow.showAsDropDown(view);
            });

            // With address changes disallowed, history and favourites stay hidden for the whole
            // session.
            if (!callCarInfo.isAddrChange()) {
                listHistory.setVisibility(View.GONE);
                viewFavorite.setVisibility(View.GONE);
            }
        }
    }

    private void initAutocomplete() {
        // Starts with the favourites panel shown and the suggestion list hidden.
        showAutoCompleteList(false);

        autocompleteAdapter = new PlaceAutoCompleteArrayListAdapter(this, app);
        listAutocomplete.setAdapter(autocompleteAdapter);
    }

    private void initHomeCompany() {
        // Uses the locally stored home favourite; if there is none, fetches it with key "home" and
        // uses the first result. Company is handled the same way below.
        FavoriteBean favorite = FavoriteBean.getFavoriteHome(this);

        if (favorite != null) {
            setBtnHome(favorite);
        } else {
            new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null && result.size() > 0) {
                        FavoriteBean home = result.get(0);
                        setBtnHome(home);
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), "home");
        }

        favorite = FavoriteBean.getFavoriteCompany(this);

        if (favorite != null) {
            setBtnCompany(favorite);
        } else {
            new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null && result.size() > 0) {
                        FavoriteBean company = result.get(0);
                        setBtnCompany(company);
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), "company");
        }
    }

    public final void initHistory() {
        ArrayList<Triple<Address, String, String>> histories = new ArrayList<>();
        // Prefers the GPS-ordered history and falls back to the address-filtered list when it is
        // null or empty.
        if (History.filterHistoryLocationOrderByGPSList(this, app) != null && History.filterHistoryLocationOrderByGPSList(this, app).size() > 0) {
            histories = History.filterHistoryLocationOrderByGPSList(this, app);
        } else {
            histories = History.filterHistoryAddr(PlaceActivity.this, app);
        }

        // When the origin has a location, the adapter also receives that location.
        if (point != null && point.get(0) != null && point.get(0).getLocation() != null) {
            historyAdapter = new HistorySimplifyRecyclerAdapter(this, histories, point.get(0).getLocation(), app);
        } else {
            historyAdapter = new HistorySimplifyRecyclerAdapter(this, histories, app);
        }
        listHistory.setAdapter(historyAdapter);
    }

    private void initPoint() {
        View pointView = null;
        // Rows are rebuilt from scratch, so the hidden-row count restarts at zero as well.
        viewPoints.removeAllViews();
        invisiblePoints = 0; //Reset if initPoint is called directly

        for (int i = 0; i < point.size(); i++) {
            Address address = point.get(i);

            // The row layout is chosen by index: 0 is the origin, the last index is the
            // destination, and anything in between is a midway row with a minus button.
            if (i == 0) {
                pointView = getLayoutInflater()
                        .inflate(R.layout.item_edit_origin_address, viewPoints, false);
                OrigAddrViewTag tag = new OrigAddrViewTag(pointView.findViewById(R.id.text_address),
                        pointView.findViewById(R.id.btn_cancel));
                pointView.setTag(tag);

                textOriginAddr = tag.textAddr;
                btnOriginCancel = tag.btnCancel;
                // Clearing the text fires the origin text watcher, which also nulls point[0].
                btnOriginCancel.setOnClickListener(view -> {
                    textOriginAddr.setText("");
                });
            } else if (i == point.size() - 1) {
                pointView = getLayoutInflater()
                        .inflate(R.layout.item_edit_destination_address, viewPoints, false);
                DestAddrViewTag tag = new DestAddrViewTag(pointView.findViewById(R.id.text_address),
                        pointView.findViewById(R.id.btn_add));
                pointView.setTag(tag);

                textDestAddr = tag.textDestAddr;
                btnDestinationAddPoint = tag.btnAddPoint;
                final View v = pointView;
                // Below capacity the button adds a midway point; at capacity it removes this
                // destination row. Example: MAX_POINTS 4 with no hidden rows allows 6 entries, so
                // 5 entries means add.
                btnDestinationAddPoint.setOnClickListener(view -> {
                    if (isMidLock) {
                        JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note),
                                app.getString(R.string.car_coming_discount_disable_midway), -1,
                                new Object[]{
                                        app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                                }
                        );
                        return;
                    }

                    if (point.size() < MAX_POINTS + invisiblePoints + 2) {
                        if (isDestLock) {
                            // With a locked destination the new row is inserted just before it,
                            // without asking where.
                            addPoint(point.size() - 1);
                        } else {
                            showAddPointAlert();
                        }
                    } else {
                        removePoint(v);
                    }
                });
            } else {
                pointView = getLayoutInflater().inflate(R.layout.item_edit_point, viewPoints, false);
                PointViewTag tag = new PointViewTag(pointView.findViewById(R.id.text_address),
                        pointView.findViewById(R.id.btn_minus));
                pointView.setTag(tag);

                final View v = pointView;
                tag.btnMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removePoint(v);
                    }
                });
            }

            // Set address
            if (address != null) {
                ((AddrViewTag) pointView.getTag()).textAddr.setText(address.getLocaleDisplay().length() > 0 ?
                        address.getLocaleDisplay() : address.getDisplay());

                // Hidden addresses still get a row, but it is GONE and counted in invisiblePoints.
                if (!address.isVisible()) {
                    pointView.setVisibility(View.GONE);
                    invisiblePoints++;
                }
            }

            viewPoints.addView(pointView);
        }

        // Fills every row's text and attaches the touch handlers now that all rows exist.
        sortAddress();

        // getChildAt returns null for -1 or an out-of-range index, so nothing is focused in that
        // case.
        View targetView = viewPoints.getChildAt(target);

        if (targetView != null) {
            targetView.requestFocus();
            setPointsFocus(target);
        }
    }

    private void addPoint(int pos) {
        // pos -1 appends; otherwise a null is inserted at pos. The view always goes just before
        // the last child (the destination row).
        if (viewPoints.getChildCount() < MAX_POINTS + invisiblePoints + 2) {
            if (pos == -1) {
                point.add(null);
            } else {
                point.add(pos, null);
            }

            final View pointView = getLayoutInflater().inflate(R.layout.item_edit_point, viewPoints, false);
            PointViewTag tag = new PointViewTag(pointView.findViewById(R.id.text_address), pointView.findViewById(R.id.btn_minus));
            pointView.setTag(tag);

            tag.btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removePoint(pointView);
                }
            });

            // Because sortAddress rewrites texts from point, addPoint(point.size()) on [A, B]
            // gives rows [A, B, blank]: the old destination moves up to the midway row and the
            // destination becomes empty.
            viewPoints.addView(pointView, viewPoints.getChildCount() - 1);
            sortAddress();

            // Focuses the new entry's index, so its row is highlighted.
            setPointsFocus(pos);

            // Closes the add-point dialog if it opened this call.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Finds the row by identity and removes both the view and the entry at the same index, keeping
     * them aligned; any exception is swallowed.
     */
    public final void removePoint(View v) {
        try {
            for (int i = 0; i < viewPoints.getChildCount(); i++) {
                View view = viewPoints.getChildAt(i);

                if (view.equals(v)) {
                    viewPoints.removeView(v);
                    point.remove(i);
                    sortAddress();
                    // With a locked destination, focus moves to the first midway row if one
                    // remains (more than 2 entries); otherwise focus is cleared with -1.
                    setPointsFocus(isDestLock ? (point.size() > 2 ? 1 : -1) : target);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes every entry into its row through setAddress. This also hides the keyboard and
     * suggestion list, and may start reverse geocoding for the origin.
     */
    public final void sortAddress() {
        for (int i = 0; i < point.size(); i++) {
            setAddress(point.get(i), i);
        }

        // Only the origin row gets the text watcher; midway and destination rows are edited
        // through AutocompleteAddress.
        setTextWatcher(viewPoints.getChildAt(0));

        for (int i = 0; i < viewPoints.getChildCount(); i++) {

            View view = viewPoints.getChildAt(i);

            // Applies the row locks for an in-progress dispatch row by row.
            setDisablePoints(i);

            if (view.getTag() instanceof OrigAddrViewTag) {
                showAutoCompleteList(false);

                // Captures the index so the listener keeps this row's position.
                final int tmpTarget = i;
                ((OrigAddrViewTag) view.getTag()).textAddr.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            target = tmpTarget;
                            setPointsFocus(target);

                            if (point.get(tmpTarget) != null) {
                                // Index 2 of getCompoundDrawables is the right-hand drawable; an
                                // up event whose raw X falls within that drawable's width from the
                                // field's right edge clears the origin.
                                if (((OrigAddrViewTag) view.getTag()).textAddr.getCompoundDrawables()[2] != null) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {

                                        if (event.getRawX() >= (((OrigAddrViewTag) view.getTag()).textAddr.getRight()
                                                - ((OrigAddrViewTag) view.getTag()).textAddr.getCompoundDrawables()[2].getBounds().width())) {
                                            point.set(tmpTarget, null);
                                            ((OrigAddrViewTag) view.getTag()).textAddr.setText("");
                                        }
                                    }
                                }
                            }
                        }

                        return false;
                    }
                });
            } else if (view.getTag() instanceof DestAddrViewTag) {
                // Plus below capacity, minus at capacity, matching what the destination button
                // does in initPoint.
                btnDestinationAddPoint.setCompoundDrawablesWithIntrinsicBounds(point.size() < MAX_POINTS + invisiblePoints + 2 ?
                        getResources().getDrawable(R.drawable.ic_plus_white) :
                        getResources().getDrawable(R.drawable.ic_minus_white), null, null, null);

                final int tmpTarget = i;
                ((DestAddrViewTag) view.getTag()).textAddr.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The destination is not typed inline; it opens AutocompleteAddress unless
                        // the destination is locked.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            hideKeyboard();
                            target = tmpTarget;

                            if (!isDestLock) {
                                setPointsFocus(target);
                                toAutoComplete(target);
                            }
                        }

                        return false;
                    }
                });
            } else if (view.getTag() instanceof PointViewTag) {
                final int tmpTarget = i;
                ((PointViewTag) view.getTag()).textAddr.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Midway rows always open AutocompleteAddress, whose result returns
                        // through case 0.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            target = tmpTarget;
                            setPointsFocus(target);
                            toAutoComplete(target);
                        }

                        return false;
                    }
                });
            }
        }

        // The button is hidden only when the list is full and the destination is locked, since a
        // locked destination cannot be replaced by removal.
        btnDestinationAddPoint.setVisibility(point.size() >= MAX_POINTS + invisiblePoints + 2 && isDestLock ? View.INVISIBLE : View.VISIBLE);

        showAutoCompleteList(false);
        // Locks are re-applied because the touch listeners were just re-attached.
        setAddrLock();
    }

    public final void setTextWatcher(View view) {
        if (view != null) {
            ((AddrViewTag) view.getTag()).textAddr.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Any edit invalidates the resolved origin, so point[0] is null until a
                    // suggestion, history item or favourite is picked.
                    point.set(0, null);

                    if (charSequence.length() > 0) {
                        setPointsFocus(target);
                        // Non-empty text queries suggestions for the focused row; empty text
                        // brings back the favourites panel.
                        showAutoCompleteList(true);
                        autocompleteAdapter.autocomplete(charSequence.toString(), target);
                    } else {
                        showAutoCompleteList(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    public final void setAddrDisable(View v) {
        // Every row tag extends AddrViewTag, so all locked rows lose text input and listeners.
        if (v.getTag() instanceof AddrViewTag) {
            AddrViewTag tag = (AddrViewTag) v.getTag();
            tag.textAddr.setEnabled(false);
            tag.textAddr.setOnClickListener(null);
            tag.textAddr.setOnTouchListener(null);
        }

        // Midway rows also lose their minus button and its icon, so they cannot be removed.
        if (v.getTag() instanceof PointViewTag) {
            PointViewTag tag = (PointViewTag) v.getTag();
            tag.btnMinus.setEnabled(false);
            tag.btnMinus.setOnClickListener(null);
            tag.btnMinus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void setAddress(final Address address, final int target) {
        // -1 means no target row, so nothing is written.
        if (target == -1) {
            return;
        }

        ((AddrViewTag) viewPoints.getChildAt(target)
                .getTag()).textAddr.setText(address != null ?
                (address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay()
                        : address.getDisplay()) : "");

        // Uses the field this.target, not the parameter, so the focus highlight stays on the row
        // the user selected.
        setPointsFocus(this.target);

        // These steps and the point assignment come after setText, because setting the origin text
        // fires the watcher, which nulls point[0] and shows the suggestion list.
        showAutoCompleteList(false);
        hideKeyboard();

        point.set(target, address != null ? address : null);

        // Only for the origin: an address whose display contains the airport title but has no dph,
        // or whose danger is missing, is reverse-geocoded behind a loading dialog.
        if (target == 0 && address != null && address.getDisplay() != null) {
            if ((address.getDisplay().contains(app.getString(R.string.booking_title_airport)) && address.getDph() == null) || address.getDanger() == null) {
                JDialog.showLoading(this);

                new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                    @Override
                    public void onTaskCompleted(final ReverseGeocoding.Response response) {
                        JDialog.cancelLoading();

                        // The response is accepted only when its address text equals the original.
                        // It keeps the original locale display and replaces the stored entry.
                        if (response != null && response.getAddress() != null &&
                                response.getAddress().getAddress().equals(address.getAddress())) {
                            Address addr = response.getAddress();
                            addr.setLocaleDisplay(address.getLocaleDisplay());

                            point.set(target, addr);
                        }
                    }
                }, app.getMapApiSetting().getType()).executeOnExecutor(
                        Executors.newSingleThreadExecutor(), address.getLocation());
            }
        }
    }

    private void toAutoComplete(int target) {
        // Out-of-range indices are ignored; isDest tells the editor whether the last entry is
        // being edited.
        if (target < point.size()) {
            hideKeyboard();

            Intent intent = new Intent(this, AutocompleteAddress.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("address", point.get(target));
            bundle.putInt("target", target);
            bundle.putBoolean("isDest", target == point.size() - 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    public final void setPointsFocus(int target) {
        // Resets the comment panel before choosing its content. The origin hides it, the
        // destination shows the edit hint, and any other index, including -1, shows the midway
        // hint.
        this.target = target;
        viewPointsComment.setVisibility(View.VISIBLE);

        if (target == 0) {
            viewPointsComment.setVisibility(View.GONE);
        } else if (target == point.size() - 1) {
            textCommentMsg.setText(app.getString(R.string.address_comment_msg_edit_address));

            if (viewPoints.getChildAt(0) != null) {
                viewPoints.getChildAt(0).clearFocus();
            }
        } else {
            textCommentMsg.setText(app.getString(R.string.address_comment_msg_midway_points_hint));

            if (viewPoints.getChildAt(0) != null) {
                viewPoints.getChildAt(0).clearFocus();
            }
        }

        for (int i = 0; i < point.size(); i++) {
            if (viewPoints.getChildAt(i) != null) {
                TextView textView = ((AddrViewTag) viewPoints.getChildAt(i).getTag()).textAddr;

                // The focused row is drawn white and all other rows grey.
                textView.setTextColor(target == i ? getResources().getColor(R.color.White) : getResources().getColor(R.color.gray));
                textView.setHintTextColor(target == i ? getResources().getColor(R.color.White) : getResources().getColor(R.color.gray));
            }
        }
    }

    public final void setAddrLock() {
        // A locked origin is greyed, disabled, stripped of listeners, and its clear button hidden.
        if (isOriginLock) {
            textOriginAddr.setTextColor(getResources().getColor(R.color.gray));
            textOriginAddr.setOnClickListener(null);
            textOriginAddr.setOnTouchListener(null);
            textOriginAddr.setEnabled(false);
            btnOriginCancel.setVisibility(View.INVISIBLE);
        }

        if (isDestLock) {
            // A locked destination is only greyed; its touch listener checks isDestLock itself.
            textDestAddr.setTextColor(getResources().getColor(R.color.gray));
            textDestAddr.setOnClickListener(null);
        }
    }

    private void setBtnHome(final FavoriteBean home) {
        // Guests and missing favourites leave the button in its create-favourite state.
        if (!app.getMemberProfile().isGuest()
                && home != null) {
            textHomeTitle.setText(app.getString(R.string.favorite_home));
            textHomeAddress.setText(home.getAddress().getDisplay());
            textHomeAddress.setVisibility(View.VISIBLE);
            btnHomeChange.setVisibility(View.VISIBLE);
            // Once a home exists, tapping it fills the origin; the change button opens the editor
            // with code 2.
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAddress(home.getAddress(), 0);
                }
            });
            btnHomeChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(PlaceActivity.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 1);
                    it.putExtras(bundle);
                    startActivityForResult(it, 2);
                }
            });
        }
    }

    private void setBtnCompany(final FavoriteBean company) {
        // Same behaviour as setBtnHome, using target 2 and request code 3.
        if (!app.getMemberProfile().isGuest()
                && company != null) {
            textCompanyTitle.setText(app.getString(R.string.favorite_company));
            textCompanyAddress.setText(company.getAddress().getDisplay());
            textCompanyAddress.setVisibility(View.VISIBLE);
            btnCompanyChange.setVisibility(View.VISIBLE);
            btnCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAddress(company.getAddress(), 0);
                }
            });
            btnCompanyChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(PlaceActivity.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 2);
                    it.putExtras(bundle);
                    startActivityForResult(it, 3);
                }
            });
        }
    }

    public final void showAddrError(final int pos) {
        JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note),
                app.getString(R.string.address_no_result_msg), -1, new Object[]{
                        app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Refocuses the failing row only if that row still exists.
                                if (pos >= 0 && viewPoints.getChildCount() > pos) {
                                    viewPoints.getChildAt(pos).requestFocus();
                                }

                                dialogInterface.dismiss();
                            }
                        }
                }
        );
    }

    public final void updatePoint(ArrayList<Address> points, PreFare preFare) {
        // With a car already found, the alert decides whether a result is returned; otherwise the
        // stops are returned at once.
        if (isCarFound) {
            showUpdatePointAlert(points, preFare);
        } else {
            setResult(points, preFare);
            finish();
        }
    }

    public final void setResult(ArrayList<Address> points, PreFare preFare) {
        // Overloads Activity.setResult. isUpdatePoint is included only when a car was found, and
        // the optional extras only when they are non-null.
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        if (isCarFound) {
            bundle.putBoolean("isUpdatePoint", isUpdatePoint);
        }
        bundle.putSerializable("point", points);
        bundle.putSerializable("pre_fare", preFare);
        if (dispMsg != null) {
            bundle.putSerializable("disp_msg", dispMsg);
        }
        if (addrDesc != null) {
            bundle.putString("addr_desc", addrDesc);
        }
        if (msgCallcar != null) {
            bundle.putString("msg_callcar", msgCallcar);
        }
        it.putExtras(bundle);

        setResult(RESULT_OK, it);
    }

    public final boolean isUpdatePoint() {
        try {
            // Prunes incomplete entries from the snapshot the same way the complete button prunes
            // point; the catch covers a null oldPoint.
            Iterator<Address> iterator = oldPoint.iterator();

            while (iterator.hasNext()) {
                Address oldAddr = iterator.next();

                if (oldAddr == null || oldAddr.getLocation() == null || oldAddr.getDisplay().length() == 0) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldPoint != null) {
            // Changed if the counts differ, or if any new display text does not contain the old
            // one at the same index. Example: "12 Main St, Floor 2" over "12 Main St" counts as
            // unchanged.
            if (point.size() != oldPoint.size()) {
                isUpdatePoint = true;
                return true;
            }

            for (int i = 0; i < point.size(); i++) {
                if (!point.get(i).getDisplay().contains(oldPoint.get(i).getDisplay())) {
                    isUpdatePoint = true;
                    return true;
                }
            }
        }

        return false;
    }

    public final void showUpdatePointAlert(ArrayList<Address> point, PreFare preFare) {
        // Both paths close the screen; only a detected change returns the stops.
        String msg = isUpdatePoint ? app.getString(R.string.address_update_finish) :
                app.getString(R.string.address_update_not_changing);
        JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note), msg, -1, new Object[]{
                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        if (isUpdatePoint) {
                            setResult(point, preFare);
                        }

                        finish();
                    }
                }
        });
    }

    private void showAutoCompleteList(Boolean b) {
        // Call-car mode without address changes keeps both panels hidden; otherwise exactly one of
        // the suggestion list and the favourites panel is visible.
        if (TaxiApp.isCallCar() && !app.getDispatchSettings().getCallCarInfo().isAddrChange()) {
            listAutocomplete.setVisibility(View.GONE);
            viewFavorite.setVisibility(View.GONE);
        } else {
            if (b) {
                listAutocomplete.setVisibility(View.VISIBLE);
                viewFavorite.setVisibility(View.GONE);
            } else {
                listAutocomplete.setVisibility(View.GONE);
                viewFavorite.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void showAddPointAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.picker_dialog);
        View view = getLayoutInflater().inflate(R.layout.item_add_point, null);
        setAnimation(view);
        builder.setView(view);
        setAddPointListener(view);
        alertDialog = builder.create();

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // Anchors the dialog to the top, offset by the bottom of the stop rows so it opens just
        // below them.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = viewPoints.getBottom();
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void getGeocode(AutoCompleteResult result) {
        new Geocoding(app, new OnTaskCompleted<Address>() {
            @Override
            public void onTaskCompleted(final Address address) {
                // A geocode is accepted only when its display contains "號"; anything else,
                // including null, shows the address error for the target row.
                if (address == null || (address != null && !address.getDisplay().contains("號"))) {
                    showAddrError(target);
                } else {
                    setAddressNoResult(address);
                }
            }
        }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), result.getMajor());
    }

    private void getAddressFromPlaceIdUrl(AutoCompleteResult result) {
        new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
            @Override
            public void onTaskCompleted(final Address address) {
                // Any non-null address from the place-id lookup becomes the origin.
                setAddressResult(address);
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), result.getNextUrl());
    }

    public final void setAddressResult(Address address) {
        // Also used by the call-car drop-down; a null address shows the error dialog instead.
        if (address != null) {
            setAddress(address, 0);
        } else {
            showAddrError(target);
        }
    }

    private void setAddressNoResult(Address address) {
        // Same acceptance rule as in getGeocode.
        if (address != null && address.getDisplay().contains("號")) {
            setAddress(address, 0);
        } else {
            showAddrError(target);
        }
    }

    public final void setAddPointListener(View view) {
        btnAddPointForward = view.findViewById(R.id.btn_add_point_forward);
        btnAddPointBackward = view.findViewById(R.id.btn_add_point_backward);
        btnCancel = view.findViewById(R.id.btn_cancel);

        btnAddPointForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward inserts the new row before the destination.
                addPoint(point.size() - 1);
            }
        });
        btnAddPointBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backward appends at the end, so the old destination becomes the new midway point
                // (see addPoint).
                addPoint(point.size());
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    public final void setAnimation(View alert) {
        // Plays the grow_from_top animation on the dialog content.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_top);
        alert.startAnimation(anim);
    }

    public final void setDisablePoints(int position) {
        // Acts only for the row at index disablePoints, and only while the focused work's dispatch
        // state is 5.
        if (position == disablePoints
                && app.getFocusWork() != null
                && app.getFocusWork().getDispatchState() != null
                && 5 == app.getFocusWork().getDispatchState().getState()) {
            // Locks rows 0..disablePoints when that entry is set. The destination row is locked
            // only when the list is full. Example: disablePoints 1 with [A, B] locks row 0 but not
            // destination row 1.
            for (int i = 0; i <= disablePoints; i++) {
                // lock all previous point if it exists
                if ((point.get(disablePoints) != null && point.size() - 1 != i)
                        || (point.get(disablePoints) != null && point.size() - 1 == i && point.size() == MAX_POINTS + invisiblePoints + 2)) {
                    setAddrDisable(viewPoints.getChildAt(i));
                }
            }
        }
    }

    public final void toAirportPickup() {
        // Guests go to the web booking page instead.
        if (app.getMemberProfile().isGuest()) {
            UiHelper.getBookingWeb(this, "bookinggeneral");
        } else {
            GetBookingSetting setting = new GetBookingSetting(app, new OnTaskCompleted<ArrayList<BookingSetting>>() {
                @Override
                public void onTaskCompleted(final ArrayList<BookingSetting> bookingSettings) {
                    if (bookingSettings != null) {
                        int bookingType = 0;

                        for (int i = 0; i < bookingSettings.size(); i++) {
                            // Picks the tab index of the "AirportPickUp" setting, falling back to
                            // tab 0 when it is absent.
                            if ("AirportPickUp".equals(bookingSettings.get(i).getTypes())) {
                                bookingType = i;
                                break;
                            }
                        }

                        final int type = bookingType;

                        Intent intent = new Intent(PlaceActivity.this, BookingMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("tabPosition", type);
                        bundle.putSerializable("bookingSettings", bookingSettings);
                        bundle.putSerializable("point", point);
                        // Booking opens on top of this screen, which stays open.
                        bundle.putBoolean("isBookOnly", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // With no settings, a dialog appears only if the profile holds a non-empty
                        // error message.
                        if (app.getMemberProfile().getBookingSettingErrMsg() != null &&
                                app.getMemberProfile().getBookingSettingErrMsg().length() > 0) {
                            JDialog.showDialog(PlaceActivity.this, app.getString(R.string.note),
                                    app.getMemberProfile().getBookingSettingErrMsg(),
                                    -1, new Object[]{
                                            app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    }
                            );
                        }
                    }
                }
            });
            setting.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    setting.new Request(app.getString(R.string.appTypeNew), "Android", app.getPhone()));
        }
    }

    private boolean checkSameAddress() {
        // Compares each non-null stop only with the previous non-null one. Example: [A, null, A]
        // gives true; [A, B, A] gives false.
        String pre = "";

        for (Address address : point) {
            if (address != null) {
                if (!address.getDisplay().equals(pre)) {
                    pre = address.getDisplay();
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Holder stored as each row's tag, giving type-independent access to the address text.
     */
    public class AddrViewTag {
        public TextView textAddr;

        public AddrViewTag(TextView textAddr) {
            this.textAddr = textAddr;
        }
    }

    public class PointViewTag extends AddrViewTag {
        public MtaxiButton btnMinus;

        public PointViewTag(TextView textAddr, MtaxiButton btnMinus) {
            super(textAddr);
            this.btnMinus = btnMinus;
        }
    }

    /**
     * The EditText field shadows the inherited TextView field; both refer to the same view.
     */
    public class OrigAddrViewTag extends AddrViewTag {
        public EditText textAddr;
        public MtaxiButton btnCancel;

        public OrigAddrViewTag(EditText textAddr, MtaxiButton btnCancel) {
            super(textAddr);
            this.textAddr = textAddr;
            this.btnCancel = btnCancel;
        }
    }

    /**
     * textDestAddr and the inherited textAddr refer to the same view.
     */
    public class DestAddrViewTag extends AddrViewTag {
        public TextView textDestAddr;
        public MtaxiButton btnAddPoint;

        public DestAddrViewTag(TextView textDestAddr, MtaxiButton btnAddPoint) {
            super(textDestAddr);
            this.textDestAddr = textDestAddr;
            this.btnAddPoint = btnAddPoint;
        }
    }
}
