/*
 * Lets the rider choose one address for a trip point and hands it back to the caller. The rider
 * can type into an autocomplete field, tap a saved home or company entry, pick a favorite or
 * recent history item, or open a map editor. onCreate wires the views, then the listeners, then
 * reads the intent extras. Every pick passes through setResult(Address), which fills tmpAddress
 * and the text field, and btnComplete turns tmpAddress into the activity result. In "NoneMeter"
 * mode the address is instead appended to point, priced with GetPreFare, sent with UpdatePoint and
 * confirmed in a dialog before the screen closes.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.FavoriteAdapter;
import com.obtetec.gettaxi.adapter.HistoryAddressRecyclerAdapter;
import com.obtetec.gettaxi.adapter.HistorySimplifyRecyclerAdapter;
import com.obtetec.gettaxi.adapter.PlaceAutoCompleteArrayListAdapter;
import com.obtetec.gettaxi.asynctask.FavoriteGet;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetPreFare;
import com.obtetec.gettaxi.asynctask.UpdatePoint;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.AutoCompleteResult;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.favorite.FavoriteNew;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.MtaxiConstraintLayoutButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.obtetec.util.MapApiType;
import com.obtetec.util.Triple;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AutocompleteAddress extends DispatchActivity {
    /**
     * Main-thread handler that debounces keyboard checks: each insets dispatch removes the pending
     * imeCheckRunnable and posts a new one, so only the last dispatch within 200 ms gets to check
     * the keyboard.
     */
    public final Handler      windowInsetsHandler = new Handler(Looper.getMainLooper());
    public       Runnable     imeCheckRunnable;
    /**
     * Main-thread handler for the address hint; hintRunnable shows the hint and hintHideRunnable
     * hides it, and showAddressHint removes both before posting new ones so overlapping calls
     * never stack.
     */
    public final Handler      hintHandler         = new Handler(Looper.getMainLooper());
    public       Runnable     hintRunnable;
    public       Runnable     hintHideRunnable;
    public ArrayList<Address> point;                  //地址List
    /**
     * Taken from the payState extra and read only while building the pre-fare request, so the
     * NoneMeter path needs the caller to supply it.
     */
    public PayState           payState;
    public String             mode;                   //可以找到代表非表定價模式
    /**
     * isDestination comes from the isDest extra and picks which history list is shown and clicked;
     * isChangeAddress turns true on the first non-empty edit, nothing here clears it, and it gates
     * showAddressHint; isEnableIncompleteAddress lets btnComplete return raw typed text with no
     * location; isOnCar makes the fare dialog close without returning a result.
     */
    public boolean            isDestination,//目標終點
            isChangeAddress,
            isEnableIncompleteAddress,
            isOnCar;

    /**
     * Stays null until GetPreFare succeeds; while null, picks from favorites, history, home,
     * company or place lookup press btnComplete automatically, and once set they only fill the
     * field.
     */
    public PreFare preFare;

    /**
     * The "BusSetting" preferences, opened in init; onFocusWorkGetState reads "onCar_askTime" from
     * it and the disagree button writes "nometer_inhibit_time", so both rely on onCreate having
     * run.
     */
    public SharedPreferences businessSetting;

    public HistoryAddressRecyclerAdapter        historyDestinationAdapter;      // 目的地歷史紀錄adapter

    //address
    public Address           tmpAddress;           //暫時選擇的地址
    /**
     * Read from the target extra with default -1 and echoed back in every completed result, so the
     * caller can tell which point was edited.
     */
    public int               target;                   //哪個節點

    /**
     * Recreated with a count of three on each setFavoriteList call and shared with the waiting
     * thread that rebuilds the favorite list.
     */
    public       CountDownLatch       countDownLatch;
    public       Dialog               mHelpDialog;
    public       MtaxiButton          btnClose,
            btnRecentList, btnFavoriteList, btnFavorite,
            btnHomeChange, btnCompanyChange, btnMap,
            btnComplete, btnCancel;
    public       View                 viewList;
    public       TextView             textTitle, textHomeTitle,
            textHomeAddress, textCompanyTitle, textCompanyAddress, textHint;
    public       EditText             textAddress;
    public       NestedScrollView     viewFavorite;
    public       ClickableRecyclerView listAutocomplete, listFavorite, listHistory;
    public       PlaceAutoCompleteArrayListAdapter autocompleteAdapter;
    public       FavoriteAdapter                   favoriteAdapter;
    public       HistorySimplifyRecyclerAdapter    historyAdapter;

    public MtaxiConstraintLayoutButton btnHome,btnCompany;

    @Override
    public void onDetailUpdate(Work focusWork) {
        // A non-empty fixfareUdt on the focus work sets the app flag to show the pre-fare alert
        // and closes this screen; super still runs afterwards for the same update.
        if (app.getFocusWork().getFixfareUdt() != null && app.getFocusWork().getFixfareUdt().length() > 0) {
            app.setShowPreFareAlert(true);
            finish();
        }

        super.onDetailUpdate(focusWork);
    }

    @Override
    public void onFocusWorkGetState() {
        super.onFocusWorkGetState();
        // Shows the on-car dialog only when the server's onCarAskTime is non-empty and differs
        // from the value stored under "onCar_askTime", so the same ask time is not offered twice
        // once that key is saved.
        if (app.getFocusWork() != null &&
                app.getFocusWork().getDispatchState().getOnCarAskTime().length() > 0 &&
                !app.getFocusWork().getDispatchState().getOnCarAskTime().equals(businessSetting.getString("onCar_askTime", ""))) {
            showOnCarDialog(AutocompleteAddress.this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_autocomplete_address);

        // Order matters: listeners need the views from findView, and init's setText fires the text
        // watcher registered in setListener, which in turn needs the adapter created at the start
        // of init.
        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 reloads favorites whatever the result code; 1 and 2 redraw the home or
        // company button from stored favorites; 5 reloads favorites only on RESULT_OK; 14 and 15
        // feed a returned "address" extra into setResult(Address).
        switch (requestCode) {
            case 0:
                setFavoriteList();
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    setBtnHome(FavoriteBean.getFavoriteHome(AutocompleteAddress.this));
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    setBtnCompany(FavoriteBean.getFavoriteCompany(AutocompleteAddress.this));
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    setFavoriteList();
                }
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    // Case 14 checks for the extra before reading it, while case 15 checks the
                    // intent itself; either way a null address is ignored.
                    if (data.hasExtra("address")) {
                        Address address = (Address) data.getSerializableExtra("address");

                        if (address != null) {
                            setResult(address);
                        }
                    }
                }
                break;
            case 15:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Address address = (Address) data.getSerializableExtra("address");
                        if (address != null) {
                            setResult(address);
                        }
                    }
                }
                break;
        }
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        textAddress = findViewById(R.id.text_address);
        listAutocomplete = findViewById(R.id.list_autocomplete);
        viewFavorite = findViewById(R.id.view_favorite);
        btnHome = findViewById(R.id.btn_home);
        textHomeTitle = findViewById(R.id.text_home_title);
        textHomeAddress = findViewById(R.id.text_home_address);
        btnHomeChange = findViewById(R.id.btn_home_change);
        btnCompany = findViewById(R.id.btn_company);
        textCompanyTitle = findViewById(R.id.text_company_title);
        textCompanyAddress = findViewById(R.id.text_company_address);
        btnCompanyChange = findViewById(R.id.btn_company_change);
        listHistory = findViewById(R.id.list_history);
        listFavorite = findViewById(R.id.list_favorite);
        btnRecentList = findViewById(R.id.btn_recent_list);
        btnFavoriteList = findViewById(R.id.btn_favorite_list);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnComplete = findViewById(R.id.btn_complete);
        textTitle = findViewById(R.id.text_title);
        viewList = findViewById(R.id.view_list);
        btnCancel = findViewById(R.id.btn_cancel);
        btnMap = findViewById(R.id.btn_map);
        textHint = findViewById(R.id.text_hint);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In NoneMeter mode closing is blocked: the rider gets the sound and the
                // none-meter alert instead, and the screen stays open.
                if (mode != null && mode.equals("NoneMeter")) {
                    showNoneMeterAlert();
                } else {
                    finish();
                }
            }
        });

        textAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the suggestion list and sends the text with the current
                // target to the adapter; clearing the field returns to the favorites view.
                // Programmatic setText calls also pass through here.
                if (s.length() > 0) {
                    isChangeAddress = true;
                    showAutoCompleteList(true);
                    autocompleteAdapter.autocomplete(s.toString(), target);
                } else
                    showAutoCompleteList(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 設設監聽鍵盤是否關閉
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
            // Pads the decor view by the status-bar height; comparing with the current padding
            // first avoids a layout pass when the value is unchanged.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 只有當狀態欄高度改變時才更新，避免不必要的刷新
            if (v.getPaddingTop() != systemBars.top) {
                v.setPadding(0, systemBars.top, 0, 0);
            }

            // 釋放之前的 Runnable，避免重複調用
            windowInsetsHandler.removeCallbacks(imeCheckRunnable);

            // The runnable captures this dispatch's insets; 200 ms later, an IME bottom inset of 0
            // means the keyboard is closed and the hint may show.
            imeCheckRunnable = () -> {

                // 取得鍵盤資訊
                WindowInsetsCompat currentInsets = insets;
                boolean isImeVisible = currentInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom > 0;
                if (!isImeVisible) {
                    showAddressHint(); // 鍵盤關閉時顯示提示
                }
            };

            // 延遲執行一段時間以確保穩定的鍵盤狀態
            windowInsetsHandler.postDelayed(imeCheckRunnable, 200);

            // Returning CONSUMED stops these insets from reaching child views, so only the top
            // padding applied above takes effect.
            return WindowInsetsCompat.CONSUMED;
        });

        // 跳至我的最愛
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the login flow instead of the favorite editor; the same check
                // guards btnCompany, btnFavorite and the home change button.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(AutocompleteAddress.this, false);
                } else {
                    Intent intent = new Intent(AutocompleteAddress.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 1);
                    intent.putExtras(bundle);
                    // Request code 1 brings onActivityResult back to the home redraw; once a home
                    // exists, setBtnHome replaces this listener so a tap selects the address
                    // instead.
                    startActivityForResult(intent, 1);
                }
            }
        });
        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(AutocompleteAddress.this, false);
                } else {
                    Intent intent = new Intent(AutocompleteAddress.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            }
        });
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AutocompleteAddress.this, MapEditActivity.class);
                Bundle bundle = new Bundle();
                // tmpAddress may be null here if nothing was picked yet; the map editor's answer
                // comes back under request code 15.
                bundle.putSerializable("address", tmpAddress);
                bundle.putInt("target", target);
                intent.putExtras(bundle);
                startActivityForResult(intent, 15);
            }
        });
        btnRecentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the recent tab: the history list is shown only when the matching
                // adapter (destination or general) has items, favorites and the add-favorite
                // button are hidden, and viewList is hidden when there is nothing to show.
                if (isDestination) {
                    if (null != historyDestinationAdapter && historyDestinationAdapter.getItemCount() > 0) {
                        listHistory.setVisibility(View.VISIBLE);
                    }
                    listFavorite.setVisibility(View.GONE);
                    btnFavorite.setVisibility(View.GONE);
                    viewList.setVisibility((historyDestinationAdapter != null && historyDestinationAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
                } else {
                    if (null != historyAdapter && historyAdapter.getItemCount() > 0) {
                        listHistory.setVisibility(View.VISIBLE);
                    }
                    listFavorite.setVisibility(View.GONE);
                    btnFavorite.setVisibility(View.GONE);
                    viewList.setVisibility((historyAdapter != null && historyAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
                }
                btnRecentList.setTextColor(getResources().getColor(R.color.Light_Red));
                btnRecentList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_small_red, 0, 0, 0);
                btnFavoriteList.setTextColor(getResources().getColor(R.color.text_comment));
                btnFavoriteList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_small_dark_gray, 0, 0, 0);

                // Overrides the colour set a few lines above: apps whose appTypeNew is "173" use
                // text_btn, the others keep Light_Red; btnFavoriteList and init apply the same
                // rule.
                btnRecentList.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(AutocompleteAddress.this, false);
                } else {
                    Intent act = new Intent(AutocompleteAddress.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    act.putExtras(bundle);
                    // Opens the favorite editor with an empty bundle; request code 0 reloads the
                    // favorite list whatever the editor returns.
                    startActivityForResult(act, 0);
                }
            }
        });
        btnFavoriteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the recent tab: favorites become visible only when favoriteAdapter has
                // items, and the add-favorite button is always shown on this tab.
                if (null != favoriteAdapter && favoriteAdapter.getItemCount() > 0) {
                    listFavorite.setVisibility(View.VISIBLE);
                }
                btnFavorite.setVisibility(View.VISIBLE);
                listHistory.setVisibility(View.GONE);
                viewList.setVisibility((favoriteAdapter != null && favoriteAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
                btnRecentList.setTextColor(getResources().getColor(R.color.text_comment));
                btnRecentList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_small_dark_gray, 0, 0, 0);
                btnFavoriteList.setTextColor(getResources().getColor(R.color.Light_Red));
                btnFavoriteList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_red, 0, 0, 0);
                btnFavoriteList.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
            }
        });

        listAutocomplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when a finger lifts over the list; returning false leaves the
                // touch unconsumed so item clicks still fire.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    hideKeyboard();
                return false;
            }
        });
        listAutocomplete.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(final View view, final int position, int id) {
                final AutoCompleteResult autocompleteResult = autocompleteAdapter.getItem(position);
                // A suggestion with both a next URL and a place id is resolved through that URL;
                // one without a place id, or without a next URL, is geocoded from its major text.
                if (autocompleteResult != null && autocompleteResult.getNextUrl().length() > 0) {
                    if (autocompleteResult.getPlaceId().length() == 0) {
                        getGeocode(autocompleteResult);
                    } else {
                        getAddressFromPlaceIdUrl(autocompleteResult);
                    }
                } else {
                    getGeocode(autocompleteResult);
                }
            }
        });
        listFavorite.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                // Fills the field with the favorite and auto-submits while no pre-fare is held.
                final FavoriteBean favoriteBean = favoriteAdapter.getItem(position);
                setResult(favoriteBean.getAddress());
                if (preFare == null)
                    btnComplete.performClick();
            }
        });
        listHistory.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {

                if (isDestination) {
                    if (null != historyDestinationAdapter) {
                        // Each history entry is a Triple whose first item is the address and whose
                        // second is a list of names joined by the full-width comma "，"; canned
                        // driver messages whose names appear in that list are collected by canned
                        // id into needRemark.
                        Triple<Address, String, String> history = (Triple) historyDestinationAdapter.getItem(position);
                        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(history.getSecond().split("，")));
                        HashMap<String, DriverCannedMsg> needRemark = new HashMap<>(arrayList.size());
                        if (app.mTmp.DriverMsg != null) {
                            for (final DriverCannedMsg that : app.mTmp.DriverMsg) {
                                if (arrayList.contains(that.getCannedName())) {
                                    needRemark.put(that.getCannedId(), that);
                                }
                            }
                        }
                        setResult(history.getFirst());
                        if (preFare == null)
                            btnComplete.performClick();
                    }
                } else {
                    // Same handling as the destination branch, but reading from historyAdapter.
                    if (null != historyAdapter) {
                        Triple<Address, String, String> history = (Triple) historyAdapter.getItem(position);
                        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(history.getSecond().split("，")));
                        HashMap<String, DriverCannedMsg> needRemark = new HashMap<>(arrayList.size());
                        if (app.mTmp.DriverMsg != null) {
                            for (final DriverCannedMsg that : app.mTmp.DriverMsg) {
                                if (arrayList.contains(that.getCannedName())) {
                                    needRemark.put(that.getCannedId(), that);
                                }
                            }
                        }
                        setResult(history.getFirst());
                        if (preFare == null)
                            btnComplete.performClick();
                    }
                }
            }
        });


        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incomplete mode returns whatever was typed, wrapped in an Address with a null
                // location, or a null address when the field is empty, with no check against the
                // suggestion list.
                if (isEnableIncompleteAddress) {
                    tmpAddress = new Address(textAddress.getText().toString(), null);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", textAddress.getText().length() > 0 ? tmpAddress : null);
                    bundle.putInt("target", target);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Text left in the field while suggestions are still showing means no
                    // suggestion was picked, so it is rejected for any target; for target 0 an
                    // empty field is rejected too, while other targets may return a null address
                    // to clear the point.
                    if (target == 0 && (textAddress.getText().length() == 0 ||textAddress.getText().length() > 0 && listAutocomplete.isShown())) {
                        showAddrError();
                    } else if(textAddress.getText().length() > 0 && listAutocomplete.isShown()) {
                        showAddrError();
                    } else {
                        if (mode != null && mode.equals("NoneMeter")) {
                            // NoneMeter appends the pick to point and waits for the pre-fare flow
                            // instead of returning now; the address comes back later inside the
                            // point extra.
                            point.add(tmpAddress);
                            getPreFare();
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("address", textAddress.getText().length() > 0 ? tmpAddress : null);
                            bundle.putInt("target", target);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textAddress.setText("");
            }
        });
    }


    private void init() {
        // initAutocomplete must run before the setText below, because that setText triggers the
        // text watcher, which calls autocompleteAdapter.
        businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);
        initAutocomplete();
        initHomeCompany();

        // Defaults to -1 when the caller gives no target.
        target = getIntent().getIntExtra("target", -1);
        tmpAddress = (Address) getIntent().getSerializableExtra("address");
        if (tmpAddress != null) {
            // Prefers the locale display over the plain display, as setResult(Address) does; a
            // non-empty value starts an autocomplete request with the target read above, and sets
            // isChangeAddress.
            textAddress.setText(tmpAddress.getLocaleDisplay().length() > 0 ? tmpAddress.getLocaleDisplay() : tmpAddress.getDisplay());
        } else {
            textAddress.setText("");
        }
        textAddress.requestFocus();
        if(getIntent().hasExtra("isDest") && getIntent().getBooleanExtra("isDest", false)){
            isDestination = true;
            // This branch runs only when isDest is true, so the destination title is always chosen
            // here; a title extra read next overrides it.
            setTitle(getIntent().getBooleanExtra("isDest", true));
        }
        if (getIntent().hasExtra("title")) {
            textTitle.setText(getIntent().getStringExtra("title"));
        }
        if (getIntent().hasExtra("mode")) {
            mode = getIntent().getStringExtra("mode");
        }
        if (getIntent().hasExtra("point")) {
            point = (ArrayList<Address>) getIntent().getSerializableExtra("point");
        }
        if (getIntent().hasExtra("payState")) {
            payState = (PayState) getIntent().getSerializableExtra("payState");
        }
        if (getIntent().hasExtra("isEnableIncompleteAddress")) {
            isEnableIncompleteAddress = getIntent().getBooleanExtra("isEnableIncompleteAddress", false);
        }
        // Hides the suggestion list that the initial setText may have opened, so the screen starts
        // on favorites and history.
        showAutoCompleteList(false);
        btnRecentList.setTextColor(getResources().getColor(app.getString(R.string.appTypeNew).equals("173") ? R.color.text_btn : R.color.Light_Red));
        // Runs after isDestination is read because setHistoryList chooses its source from that
        // flag.
        setAddressList();

        if (getIntent().hasExtra("isOnCar")) {
            isOnCar = getIntent().getBooleanExtra("isOnCar", false);
        }
    }

    public final void setTitle(Boolean bool) {
        // True selects the destination title, false the midway title.
        if (bool)
            textTitle.setText(app.getString(R.string.address_map_edit_destination));
        else
            textTitle.setText(app.getString(R.string.address_map_edit_midway));
    }

    public final void initAutocomplete() {
        // The adapter holds the activity and app; queries reach it from the text watcher with the
        // current target.
        autocompleteAdapter = new PlaceAutoCompleteArrayListAdapter(this, app);
        listAutocomplete.setAdapter(autocompleteAdapter);
    }

    public final void initHomeCompany() {
        // The locally stored home is used when present; otherwise the server's "home" list is
        // fetched, its first entry is drawn and, for members, saved into FavoriteDb so later
        // visits find it locally.
        FavoriteBean home = FavoriteBean.getFavoriteHome(this);
        if (home != null)
            setBtnHome(home);
        else {

            final FavoriteBean finalHome = home;
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null && result.size() > 0) {
                        setBtnHome(result.get(0));
                        // finalHome captured the local home, which is null on this branch, so this
                        // second call returns without changes and the button keeps the server's
                        // entry.
                        setBtnHome(finalHome);
                        if (!app.getMemberProfile().isGuest()) {
                            FavoriteDb db = new FavoriteDb(AutocompleteAddress.this);
                            db.open();
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }
                }
            });
            // Each fetch gets its own new single-thread executor, so the home and company requests
            // do not queue behind each other.
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "home");
        }
        // Same flow as home: local company first, else the first server "company" entry, saved to
        // FavoriteDb for members.
        FavoriteBean company = FavoriteBean.getFavoriteCompany(this);
        if (company != null)
            setBtnCompany(company);
        else {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null && result.size() > 0) {
                        setBtnCompany(result.get(0));
                        if (!app.getMemberProfile().isGuest()) {
                            FavoriteDb db = new FavoriteDb(AutocompleteAddress.this);
                            db.open();
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "company");
        }
    }

    public final void showAutoCompleteList(Boolean bool) {
        // True shows suggestions and hides the favorites panel; false does the reverse, so exactly
        // one of the two is visible.
        if (bool) {
            listAutocomplete.setVisibility(View.VISIBLE);
            viewFavorite.setVisibility(View.GONE);
        } else {
            listAutocomplete.setVisibility(View.GONE);
            viewFavorite.setVisibility(View.VISIBLE);
        }
    }

    public final void setBtnHome(final FavoriteBean home) {
        // Guests and a null favorite leave the button untouched, keeping the listener from
        // setListener that leads to login or to the favorite editor.
        if (!app.getMemberProfile().isGuest() && home != null) {
            textHomeTitle.setText(home.getName());
            textHomeAddress.setText(home.getAddress().getDisplay());
            textHomeAddress.setVisibility(View.VISIBLE);
            btnHomeChange.setVisibility(View.VISIBLE);
            // Replaces the listener set in setListener: from now on a tap selects the saved home
            // and, without a pre-fare, completes at once.
            btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(home.getAddress());
                    if (preFare == null)
                        btnComplete.performClick();
                }
            });
            btnHomeChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.getMemberProfile().isGuest()) {
                        UiHelper.loginLaterAct(AutocompleteAddress.this, false);
                    } else {
                        Intent intent = new Intent(AutocompleteAddress.this, FavoriteNew.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("target", 1);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }
    }

    public final void setBtnCompany(final FavoriteBean company) {
        // Same binding as setBtnHome for the company entry, with request code 2 for its change
        // button.
        if (!app.getMemberProfile().isGuest() && company != null) {
            textCompanyTitle.setText(company.getName());
            textCompanyAddress.setText(company.getAddress().getDisplay());
            textCompanyAddress.setVisibility(View.VISIBLE);
            btnCompanyChange.setVisibility(View.VISIBLE);
            btnCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(company.getAddress());
                    if (preFare == null)
                        btnComplete.performClick();
                }
            });
            btnCompanyChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AutocompleteAddress.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            });
        }
    }

    /**
     * Overload of the Activity method that only updates the screen: it stores the pick in
     * tmpAddress, shows its text (which passes through the text watcher), then hides suggestions
     * and keyboard so btnComplete's visible-list check passes.
     */
    public final void setResult(Address address) {
        tmpAddress = address;
        textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        showAutoCompleteList(false);
        hideKeyboard();
    }

    public final void showAddrError() {
        // Shows the no-result message with a single dismiss button; it is used when the field's
        // text has no matching picked address.
        JDialog.showDialog(this,
                app.getString(R.string.note),
                app.getString(R.string.address_no_result_msg),
                -1,
                app.getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void getAddressFromPlaceIdUrl(final AutoCompleteResult autocompleteResult) {
        // The lookup returns on its callback; a null result is routed to setAddressResult's
        // failure dialog, and auto-submit still runs while no pre-fare is held.
        GetAddressFromPlaceIdUrl getAddressFromPlaceIdUrl = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
            @Override
            public void onTaskCompleted(Address result) {
                setAddressResult(result, autocompleteResult);
                if (preFare == null)
                    btnComplete.performClick();
            }
        });
        getAddressFromPlaceIdUrl.executeOnExecutor(Executors.newSingleThreadExecutor(), autocompleteResult.getNextUrl());
        // Shows the suggestion text at once while the lookup runs; this setText re-enters the text
        // watcher and opens the list again until setResult hides it.
        textAddress.setText(autocompleteResult.getMajor().length() > 0 ? autocompleteResult.getMajor() : autocompleteResult.getAddress());
    }

    public final void getGeocode(final AutoCompleteResult autocompleteResult) {
        //查詢list位置資訊
        // search  the location by your input word.
        Geocoding geocoding = new Geocoding(app, new OnTaskCompleted<Address>() {
            @Override
            public void onTaskCompleted(Address result) {
                // Geocodes the suggestion's major text with the app's configured map API type;
                // only a result whose display contains the character "號" is accepted.
                setAddressNoResult(result);
                if (result != null && result.getDisplay().contains("號")) {
                    // An accepted result returns straight away with tmpAddress and target,
                    // skipping btnComplete, so the NoneMeter pre-fare flow is not entered from
                    // this path.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", textAddress.getText().length() > 0 ? tmpAddress : null);
                    bundle.putInt("target", target);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, app.getMapApiSetting().getType());
        geocoding.executeOnExecutor(Executors.newSingleThreadExecutor(), autocompleteResult.getMajor());
    }

    public final void setAddressResult(Address responseBean, AutoCompleteResult autocompleteResult) {
        // On failure the field falls back to the suggestion's address text and a failure dialog
        // appears; on success the address is applied through setResult(Address).
        if (responseBean == null) {
            textAddress.setText(autocompleteResult.getAddress());
            JDialog.showDialog(this,
                    app.getString(R.string.note),
                    app.getString(R.string.address_failed),
                    -1,
                    app.getString(R.string.iknow),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            setResult(responseBean);
        }
    }

    public final void setAddressNoResult(Address responseBean) {
        // Applies the geocoded address only when its display contains "號"; a null or different
        // result shows the no-result dialog.
        if (responseBean != null && responseBean.getDisplay().contains("號")) {
            setResult(responseBean);
        } else {
            showAddrError();
        }
    }

    public final void getPreFare() {
        // Works on a copy so the car-location stop inserted below never reaches point itself.
        final ArrayList<Address> preFarePoint = new ArrayList<>(point);
        Work work = app.getFocusWork();
        final DispatchState dispatchState = work.getDispatchState();
        if (dispatchState != null) {
            final CarInfo carInfo = app.getFocusWork().getCarInfo();
            int arrivePoint = dispatchState.getArrivePoint();
            // arrivePoint counts reached stops: with arrivePoint 2 the pickup is
            // preFarePoint.get(1), and with 0 or less it is the first point.
            final LatLng pickupPoint = preFarePoint.get(arrivePoint > 0 ? arrivePoint - 1 : 0).getLocation();
            // Turns arrivePoint into an insert index: it drops by one when the dispatch holds more
            // points than the copy, otherwise by one for each invisible dispatch point. Example: 3
            // points, none hidden, arrivePoint 2, index stays 2.
            if (dispatchState.getPoint().size() > preFarePoint.size()) {
                arrivePoint--;
            } else {
                for (Address item : dispatchState.getPoint()) {
                    if (!item.isVisible())
                        arrivePoint--;
                }
            }
            // In dispatch state 5, when the car is not at the pickup point, its current location
            // is inserted as an unnamed, non-visible stop at that index so the fare is priced from
            // where the car is.
            if (dispatchState.getState() == 5 && !pickupPoint.equals(carInfo.getLocation())) {
                preFarePoint.add(arrivePoint, new Address("", carInfo.getLocation(), false));
            }

            // A loading dialog covers the request and is cancelled first in the callback, whatever
            // the result.
            JDialog.showLoading(this);
            GetPreFare getPreFare = new GetPreFare(app, new OnTaskCompleted<PreFare>() {
                @Override
                public void onTaskCompleted(PreFare result) {
                    JDialog.cancelLoading();
                    if (result != null) {
                        // A server error message is shown and the method returns without storing a
                        // fare; on OK the last element of point, the address btnComplete appended,
                        // is removed.
                        if (result.getErrorMsg() != null && result.getErrorMsg().length() > 0) {
                            JDialog.showDialog(AutocompleteAddress.this,
                                    app.getString(R.string.note),
                                    result.getErrorMsg(),
                                    -1,
                                    app.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            point.remove(point.size() - 1);
                                            dialog.dismiss();
                                        }
                                    });
                            return;
                        }
                        // A valid fare is stored both here (ending auto-submit) and on the
                        // dispatch state, then the agree dialog is built.
                        preFare = result;
                        dispatchState.setPreFare(preFare);
                        showNoneMeterAgreeAlert();
                    } else {
                        point.remove(point.size() - 1);
                    }
                }
            });
            // The request carries the copied points, the dispatch's dynamic flag, payment fields,
            // a Taiwan-locale timestamp in yyyy/MM/dd HH:mm:ss, the VVIP tag when gacha is "1",
            // whether the car's meter is METER_NONE, and the nego JSON from buildNegoBookInfo.
            GetPreFare.Request request = getPreFare.new Request(MapApiType.here,
                    preFarePoint,
                    "normal", "", false, dispatchState.getDynamicFlag(), "",
                    "", "", payState.getCallflag(), String.valueOf(payState.getCouponAmt()),
                    payState.getCoupon_dynamic_flag_flag(), String.valueOf(app.getFocusWork().getPayState().getPaymethod()), "",
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis())), PreFare.PRE_FARE_MODE_SHORT,
                    payState.getGacha().equals("1") ? "VVIP" : "",
                    payState.getGacha().equals("1"), carInfo.getMeter().equals(CarInfo.METER_NONE), buildNegoBookInfo(payState), payState.getTip(),
                    null,
                    dispatchState.isMeterCallCar(), "");
            // buildNegoBookInfo is evaluated again here, so the nego-book flag is set exactly when
            // that JSON was non-null in the request.
            if (buildNegoBookInfo(payState) != null) {
                request.setIsNegoBook(true);
            }
            getPreFare.executeOnExecutor(Executors.newSingleThreadExecutor(), request);
        }
    }

    public final String buildNegoBookInfo(PayState payState) {
        // Returns a JSON object holding the nego price under both "Cash" and "cash"; without a
        // payState or nego, or if building the JSON throws, it returns null.
        if (payState != null && payState.getNego() != null) {
            try {
                String payPrice = payState.getNego().getPrice();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Cash", payPrice);
                jsonObject.put("cash", payPrice);
                return jsonObject.toString();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public final void showNoneMeterAlert() {
        // Plays the hint sound and shows the none-meter message with one dismiss button; the
        // screen stays open.
        showNoneMeterSound();
        JDialog.showDialog(AutocompleteAddress.this,
                app.getString(R.string.car_coming_none_meter),
                app.getString(R.string.car_coming_off_addr_enter_n_msg),
                -1,
                app.getString(R.string.understand),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showNoneMeterAgreeAlert() {
        String title;
        String msg;
        StringBuilder builder = new StringBuilder();
        // The fare title needs both a named last point and a fare; the "@fare" placeholder takes
        // preFare.getFare(), otherwise the generic none-meter title is used.
        if (point.get(point.size() - 1).getDisplay().length() > 0 && preFare != null) {
            title = app.getString(R.string.call_car_pre_fare_alert_title).
                    replace("@fare", String.valueOf(preFare.getFare()));
        } else {
            title = app.getString(R.string.car_coming_none_meter);
        }
        if (point.get(point.size() - 1).getDisplay().length() > 0 && preFare != null) {
            // The "@destination" placeholder takes the last point's locale display, falling back
            // to its plain display.
            msg = app.getString(R.string.car_coming_none_meter_msg).
                    replace("@destination", point.get(point.size() - 1).getLocaleDisplay().length() > 0 ?
                            point.get(point.size() - 1).getLocaleDisplay() :
                            point.get(point.size() - 1).getDisplay());
        } else {
            msg = app.getString(R.string.car_coming_off_addr_enter_n_msg);
        }
        builder.append(msg);
        // The point update is sent before the dialog appears, so the server receives the new
        // points whichever button the rider presses.
        updatePoint();

        // The fare arrives asynchronously; if the screen is already closing or destroyed, no
        // dialog is shown.
        if (isDestroy() || isFinishing()) {
            return;
        }

        if (isOnCar) {
            // For a rider already in the car there is only an agree button, and it closes the
            // screen without setting a result.
            JDialog.showDialog(AutocompleteAddress.this,
                    title,
                    builder.toString(),
                    -1,
                    app.getString(R.string.agree),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        } else {
            JDialog.showDialog(AutocompleteAddress.this,
                    title,
                    builder.toString(),
                    -1,
                    app.getString(R.string.agree),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreeing records the consent on the app and returns the updated
                            // point list together with the fare.
                            app.setAgreeNoMeterFare(true);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("point", point);
                            bundle.putSerializable("pre_fare", preFare);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, app.getString(R.string.car_coming_addr_enter_n_disagree),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Disagreeing stores a time 1000 × 60 × 60 = 3,600,000 ms (one hour)
                            // ahead under "nometer_inhibit_time" and returns isDisagree false.
                            businessSetting
                                    .edit()
                                    .putLong("nometer_inhibit_time",
                                            System.currentTimeMillis() + (1000 * 60 * 60)).apply();

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isDisagree", false);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
        }
    }

    public final void updatePoint() {
        // Sends when point exists and either the dispatch holds no pre-fare yet or this screen
        // obtained one; otherwise it shows the update-failed dialog. The send's result is ignored.
        if (point != null && (app.getFocusWork().getDispatchState().getPreFare() == null || preFare != null)) {
            UpdatePoint updatePoint = new UpdatePoint(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {
                }
            });
            updatePoint.executeOnExecutor(Executors.newSingleThreadExecutor(), new UpdatePoint.Request(app.getFocusWork().getWorkId(), point, preFare));
        } else {
            JDialog.showDialog(AutocompleteAddress.this,
                    null,
                    app.getString(R.string.car_coming_update_point_fail),
                    -1,
                    app.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    public final void showNoneMeterSound() {
        MediaPlayer player = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            // A missing raw resource leaves afd null and the sound is skipped silently.
            afd = app.getResources().openRawResourceFd(R.raw.none_meter_hint);
        } catch (Exception ex) {
        }
        if (afd != null) {
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                // Volume is ln 30 / ln 50 ≈ 3.401 / 3.912 ≈ 0.869 on both channels, played on the
                // notification stream.
                float volume = (float) (Math.log(30) / Math.log(50));
                player.setVolume(volume, volume);
                // prepare runs synchronously on the calling thread before start; the descriptor is
                // closed after playback starts, or when an IOException is printed and the sound
                // skipped.
                player.setOnCompletionListener(mp -> mp.release());
                player.prepare();
                player.start();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
        } else {
            player.release();
        }
    }

    public final void setAddressList() {
        // History comes first, then favorites; both hide viewList when they have nothing to show.
        setHistoryList();
        setFavoriteList();
    }

    //Adapter
    //set history address list
    public final void setHistoryList() {
        if (isDestination) {
            // Destination history is taken by count and passed through
            // History.filter200mHistoryAddress; an empty result hides the whole list area.
            ArrayList<Triple<Address, String, String>> list_10 = History.getHistoryLocationListByCount(this);
            ArrayList<Triple<Address, String, String>> list = History.filter200mHistoryAddress(this, list_10);
            if (list.size() > 0) {
                historyDestinationAdapter = new HistoryAddressRecyclerAdapter(this, list, app);
                listHistory.setAdapter(historyDestinationAdapter);
            } else {
                viewList.setVisibility(View.GONE);
                listHistory.setVisibility(View.GONE);
            }
        } else {
            ArrayList<Triple<Address, String, String>> list;
            // Other points prefer the GPS-ordered history and fall back to
            // History.filterHistoryAddr when that list is null or empty.
            if (History.filterHistoryLocationOrderByGPSList(this, app) != null &&
                    History.filterHistoryLocationOrderByGPSList(this, app).size() > 0) {
                list = History.filterHistoryLocationOrderByGPSList(this, app);
            } else {
                list = History.filterHistoryAddr(this, app);
            }
            if (list.size() > 0) {
                historyAdapter = new HistorySimplifyRecyclerAdapter(this, list, app);
                listHistory.setAdapter(historyAdapter);
            } else {
                viewList.setVisibility(View.GONE);
                listHistory.setVisibility(View.GONE);
            }
        }
    }

    //set favorite address list
    public final void setFavoriteList() {
        ArrayList<FavoriteBean> favoriteBeen = FavoriteBean.getFavoriteList(this);
        // favoriteBeans is local: with no stored favorites it is filled only when the async "self"
        // fetch returns, so the size check at the end usually sees it empty on that path.
        final ArrayList<FavoriteBean> favoriteBeans = new ArrayList<>(app.getMemberProfile().getAddress().size() + favoriteBeen.size());
        if (favoriteBeen.size() == 0) {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null)
                        favoriteBeans.addAll(result);
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "self");
        } else {
            favoriteBeans.addAll(favoriteBeen);
        }

        final FavoriteDb db = new FavoriteDb(this);
        SharedPreferences picktime = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // Three one-time flags in "PickTeam" preferences record whether the home, company and self
        // favorites were already pulled from the server into FavoriteDb.
        boolean isGetHomeFavorite = picktime.getBoolean("is_get_home_favorite", false);
        boolean isGetCompanyFavorite = picktime.getBoolean("is_get_company_favorite", false);
        boolean isGetSelfFavorite = picktime.getBoolean("is_get_self_favorite", false);
        // home, company and self favorites each count down once
        final CountDownLatch latch = new CountDownLatch(3);
        countDownLatch = latch;

        // Each of the three branches counts the latch down exactly once, either in its fetch
        // callback or right away when the flag is already set, so the count always reaches zero
        // once every callback has run.
        if (!isGetHomeFavorite) {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null) {
                        // The home flag is set for any non-null result, even an empty one or for a
                        // guest, while the insert into FavoriteDb runs only for members with at
                        // least one entry.
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_get_home_favorite", true)
                                .apply();
                        if (result.size() > 0 && !app.getMemberProfile().isGuest()) {
                            db.open();
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }

                    latch.countDown();
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "home");
        } else
            countDownLatch.countDown();

        if (!isGetCompanyFavorite) {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null) {
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_get_company_favorite", true)
                                .apply();
                        if (result.size() > 0 && !app.getMemberProfile().isGuest()) {
                            db.open();
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }

                    latch.countDown();
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "company");
        } else
            countDownLatch.countDown();

        if (!isGetSelfFavorite) {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    // Unlike home and company, the self flag is set only for members, and every
                    // returned favorite is inserted, not just the first.
                    if (result != null && !app.getMemberProfile().isGuest()) {
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean("is_get_self_favorite", true)
                                .apply();
                        if (result.size() > 0) {
                            db.open();
                            for (FavoriteBean item : result) {
                                db.insert(item.getName(), item.getAddress());
                            }
                            db.close();
                        }
                    }


                    latch.countDown();
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "self");
        } else
            countDownLatch.countDown();

        // await has no timeout, so this thread blocks until all three branches count down, then
        // rebuilds the favorite list on the UI thread with whatever the fetches saved.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    latch.await();
                } catch (Exception ex) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setList();
                    }
                });
            }
        }.start();

        // Draws the list at once when local favorites exist; otherwise the list area stays hidden
        // until the waiting thread calls setList.
        if (favoriteBeans.size() > 0)
            setList();
        else
            viewList.setVisibility(View.GONE);
    }

    public final void setList() {
        // A new adapter is created on every call, so repeated calls replace the list instead of
        // appending to it.
        favoriteAdapter = new FavoriteAdapter(this);
        listFavorite.setAdapter(favoriteAdapter);
        ArrayList<FavoriteBean> favoriteBeen = FavoriteBean.getFavoriteList(this);
        // With no stored favorites the adapter is filled later by a "self" fetch; otherwise the
        // member profile's addresses come first, followed by the stored favorites.
        if (favoriteBeen == null || favoriteBeen.size() == 0) {
            FavoriteGet favoriteGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null)
                        favoriteAdapter.addAll(result);
                }
            });
            favoriteGet.executeOnExecutor(Executors.newSingleThreadExecutor(), "self");
        } else {
            ArrayList<FavoriteBean> favoriteBeans = new ArrayList<>(app.getMemberProfile().getAddress().size() + favoriteBeen.size());
            favoriteBeans.addAll(app.getMemberProfile().getAddress());
            favoriteBeans.addAll(favoriteBeen);

            favoriteAdapter.addAll(favoriteBeans);
        }
    }

    public final void showAddressHint() {
        // Runs only after the rider has typed something: the hint appears 200 ms after the call
        // and disappears 2500 ms after it appears, about 2.7 s after the call in total.
        if (isChangeAddress) {
            // 清除先前的任務
            hintHandler.removeCallbacks(hintRunnable);
            hintHandler.removeCallbacks(hintHideRunnable);

            // 延遲200毫秒後顯示提示字串
            hintRunnable = () -> {
                textHint.setText(app.getString(R.string.map_main_destination_hint)); // 設定提示字串
                textHint.setVisibility(View.VISIBLE); // 顯示提示字串

                // 再延遲2.5秒後隱藏提示字串
                hintHideRunnable = () -> textHint.setVisibility(View.GONE);
                hintHandler.postDelayed(hintHideRunnable, 2500);
            };
            hintHandler.postDelayed(hintRunnable, 200);
        }
    }
}
