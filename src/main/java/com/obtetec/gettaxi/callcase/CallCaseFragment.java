/*
 * Drives one order-entry screen for a pickup-and-delivery job. The user picks a time, a pickup and
 * a delivery address, a goods kind, a pay method and a package count, and doCallCase then checks
 * these and sends them to DoCallCaseSave. onCreateView runs findView, setListener and init in that
 * order. Addresses come back through onActivityResult from two other screens, keyed by request
 * codes 0 to 3. Goods kinds and pay methods are fetched on first use by background tasks whose
 * handlers store the list and open a wheel picker. The chosen values live in fields that
 * clearAllInfo resets after a successful order.
 */
package com.obtetec.gettaxi.callcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.DoCallCaseSave;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetCallCasePackageKind;
import com.obtetec.gettaxi.asynctask.GetCallCasePaymethod;
import com.obtetec.gettaxi.callcase.data.CallCaseAddress;
import com.obtetec.gettaxi.callcase.data.CallCaseLoginState;
import com.obtetec.gettaxi.callcase.data.CallCaseSelectedItem;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity and app fields used throughout for dialogs, string resources and task creation are
 * not declared here, so they come from BaseFragment.
 */
public class CallCaseFragment extends BaseFragment {
    public View root;
    public NestedScrollView nestedScrollView;
    public AlertDialog alertDialog;
    /**
     * date holds "yyyy-MM-dd" and time holds "HH:mm"; doCallCase sends them as arriveTime and
     * pickupTime. Both stay null until the user picks a time, and checkInputValid rejects that.
     */
    public String date;
    public String time;
    /**
     * Equals the call_case_instant string when the instant option was chosen and "" when a booked
     * time was chosen; setDeliveryInstant compares against it to place the check icons.
     */
    public String inTime;
    /**
     * year, month and day keep the last date read from the DatePicker, with month 0-based as
     * DatePicker gives it, so the next date dialog reopens on that date.
     */
    public int year, month, day, timeHour;
    public int timeMinute = 0;

    public BottomSheetDialog bottomSheetDialog;
    public BottomSheetDialog listBottomSheetDialog;

    public OptionWheelLayout optionWheelLayout;
    /**
     * Plain instance ints passed to setListBottomSheet, not constants; they choose which list,
     * which remembered index and which button the wheel sheet works on.
     */
    public int MODE_KIND = 0, MODE_PAYMETHOD = 1;

    public EditText editTime, editPackageNumber, editOpenAccount, editMemo;
    public TextView textUserInfo, textPickupInfo, textDeliveryInfo;
    public MtaxiButton btnTime, btnUserInfoChange, btnPickupSame, btnPickupHistory, btnPickupEdit,
            btnDeliverySame, btnDeliveryHistory, btnDeliveryEdit, btnDeliverySelectDate,
            btnPackagePlus, btnPackageMinus, btnPackageKind, btnPaymethod, btnDeliveryInstant;
    public SharedPreferences callCaseSP;
    public CallCaseAddress userCallCaseAddress, selectPickupCallCaseAddress, selectDeliveryCallCaseAddress;
    /**
     * Sent to the address history screen and read back from its result, so the screen reopens on
     * the tab last used. Pickup starts at 0 and init sets delivery to 1.
     */
    public int tabPickIndex, tabDeliveryIndex;
    /**
     * packageKindList starts empty while payMethodList starts null; the click handlers treat both
     * states as "not loaded yet" and fetch from the server.
     */
    public ArrayList<CallCaseSelectedItem> packageKindList = new ArrayList<>();
    public ArrayList<CallCaseSelectedItem> payMethodList;
    public CallCaseSelectedItem selectedPackageKind, selectedPayMethod;
    /**
     * Wheel positions for the two lists. Both start at 0, so pressing OK without scrolling picks
     * the first item.
     */
    public int kindIndex, paymethodIndex = 0;
    public String userAccount, userPassword, userExt;
    /**
     * isCallCaseSuccess is set by the save handler on an "OK" result, and isShowSuccessAlert once
     * the user taps the success dialog; onResume uses the pair to show that dialog again if it was
     * never confirmed.
     */
    public boolean isCallCaseSuccess, isShowSuccessAlert;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 pickup history, 1 delivery history, 2 custom pickup, 3 custom delivery.
        // Any result that is not RESULT_OK, or that carries no data, leaves the current selection
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: //pickup
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The history screen returns its pick under "selectCallCaseAddress"; a
                        // null pick is skipped, so the previous pickup address stays.
                        selectPickupCallCaseAddress = (CallCaseAddress) data.getSerializableExtra("selectCallCaseAddress");
                        if (selectPickupCallCaseAddress != null) {
                            textPickupInfo.setText(setAddressInfo(selectPickupCallCaseAddress));
                            checkAddressValid(selectPickupCallCaseAddress, "Pickup");

                            // Remembers which history tab the pick came from; 0 when the extra is
                            // missing.
                            tabPickIndex = data.getIntExtra("tabIndex", 0);
                            setBtnPickupHistoryFocus(true);
                            setBtnPickupSameFocus(false);
                            setBtnPickupEditFocus(false);
                        }
                    }
                }
                break;
            case 1: //delivery
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Same handling as the pickup history result, writing to the delivery
                        // fields and the "delivery" mode.
                        selectDeliveryCallCaseAddress = (CallCaseAddress) data.getSerializableExtra("selectCallCaseAddress");
                        if (selectDeliveryCallCaseAddress != null) {
                            textDeliveryInfo.setText(setAddressInfo(selectDeliveryCallCaseAddress));
                            checkAddressValid(selectDeliveryCallCaseAddress, "delivery");

                            // The default here is 1, matching the delivery tab index set in init.
                            tabDeliveryIndex = data.getIntExtra("tabIndex", 1);
                            setBtnDeliveryHistoryFocus(true);
                            setBtnDeliverySameFocus(false);
                            setBtnDeliveryEditFocus(false);
                        }
                    }
                }
                break;
            case 2: //custom pickup
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The edit screen returns its result under "callCaseAddress", not the key
                        // the history screen uses.
                        selectPickupCallCaseAddress = (CallCaseAddress) data.getSerializableExtra("callCaseAddress");
                        textPickupInfo.setText(setAddressInfo(selectPickupCallCaseAddress));
                        checkAddressValid(selectPickupCallCaseAddress, "Pickup");

                        // Highlights only the edit button, so exactly one pickup source shows red.
                        setBtnPickupHistoryFocus(false);
                        setBtnPickupSameFocus(false);
                        setBtnPickupEditFocus(true);
                    }
                }
                break;
            case 3: //custom delivery
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Mirrors request code 2 for the delivery side.
                        selectDeliveryCallCaseAddress = (CallCaseAddress) data.getSerializableExtra("callCaseAddress");
                        textDeliveryInfo.setText(setAddressInfo(selectDeliveryCallCaseAddress));
                        checkAddressValid(selectDeliveryCallCaseAddress, "delivery");

                        setBtnDeliveryHistoryFocus(false);
                        setBtnDeliverySameFocus(false);
                        setBtnDeliveryEditFocus(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        root.requestLayout();

        //下單完成後顯示確認視窗
        if (isCallCaseSuccess && !isShowSuccessAlert) {
            isCallCaseSuccess = false;
            JDialog.showDialog(activity, app.getString(R.string.note),
                    app.getString(R.string.call_case_save_complete), -1,
                    app.getString(R.string.call_case_to_record), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This body repeats the save handler's click action: clear the form,
                            // then switch the host to the history record.
                            isShowSuccessAlert = true;
                            clearAllInfo(); //清除所有user輸入的資訊
                            dialog.dismiss();
                            ((ActivityMainCallCase) activity).toHistoryRecord();
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.activity_call_case, container, false);

        // setListener and init both use the view fields that findView sets, so findView must run
        // first. init builds bottomSheetDialog; the time listeners only read it on click, so it
        // exists by then.
        findView();
        setListener();
        init();
        return root;
    }

    /**
     * 取得view ID
     */
    private void findView() {
        // Every id must be in activity_call_case; a missing id leaves its field null.
        textUserInfo = root.findViewById(R.id.text_user_info);
        editTime = root.findViewById(R.id.edit_time);
        textPickupInfo = root.findViewById(R.id.text_pickup_info);
        textDeliveryInfo = root.findViewById(R.id.text_delivery_info);
        editPackageNumber = root.findViewById(R.id.edit_package_number);

        btnTime = root.findViewById(R.id.btn_time);
        btnUserInfoChange = root.findViewById(R.id.btn_user_info_change);
        btnPickupSame = root.findViewById(R.id.btn_pickup_same);
        btnPickupHistory = root.findViewById(R.id.btn_pickup_history);
        btnPickupEdit = root.findViewById(R.id.btn_pickup_edit);
        btnDeliverySame = root.findViewById(R.id.btn_delivery_same);
        btnDeliveryHistory = root.findViewById(R.id.btn_delivery_history);
        btnDeliveryEdit = root.findViewById(R.id.btn_delivery_edit);
        btnPackageKind = root.findViewById(R.id.btn_package_kind);
        btnPackageMinus = root.findViewById(R.id.btn_package_number_minus);
        btnPackagePlus = root.findViewById(R.id.btn_package_number_plus);
        btnPaymethod = root.findViewById(R.id.btn_paymethod);

        editOpenAccount = root.findViewById(R.id.edit_open_account);
        editMemo = root.findViewById(R.id.edit_memo);
        nestedScrollView = root.findViewById(R.id.nested_scroll_view);
    }

    /**
     * 註冊事件觸發
     */
    private void setListener() {
        // The time field and the time button both open the same instant/booking sheet built in
        // setDeliveryInstantBottomSheet.
        editTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.show();
            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.show();
            }
        });

        // Lower fields scroll the page to its end so they are not left under the keyboard area.
        editOpenAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        editMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        //登出
        btnUserInfoChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first; Cancel only closes the dialog.
                JDialog.showDialog(activity, app.getString(R.string.note),
                        app.getString(R.string.call_case_logout_hint), -1,
                        app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the account and password keys are removed; "callCaseExt"
                                // stays. saveCallCaseLoginInfo needs both removed keys to be
                                // non-empty, so the next start loads no credentials.
                                callCaseSP.edit().remove("callCaseAccount")
                                        .remove("callCasePassword")
                                        .apply();
                                finish();
                            }
                        });
            }
        });

        //件數減一
        btnPackageMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Range handling lives in setPackageNumMinus and the text watcher below.
                setPackageNumMinus();
            }
        });

        //件數加一
        btnPackagePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPackageNumPlus();
            }
        });

        //選擇貨物種類
        btnPackageKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list loads lazily. If it is empty, getPackageKind fetches it and its handler
                // opens the sheet. The sheet is rebuilt on every open, so the wheel starts at the
                // current kindIndex.
                if (packageKindList != null && packageKindList.size() > 0) {
                    setListBottomSheet(MODE_KIND, app.getString(R.string.call_case_package_kind_hint), packageKindList);
                    listBottomSheetDialog.show();
                } else {
                    getPackageKind();
                }
            }
        });

        //選擇付款方式
        btnPaymethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern as the package kind button, using the pay method task and
                // handler.
                if (payMethodList != null && payMethodList.size() > 0) {
                    setListBottomSheet(MODE_PAYMETHOD, app.getString(R.string.call_case_paymethod), payMethodList);
                    listBottomSheetDialog.show();
                } else {
                    getPackagePaymethod();
                }
            }
        });

        //pickup 與使用者相同
        btnPickupSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a user address with a non-null address string. The assignment shares the
                // same object, not a copy, so both fields point to one CallCaseAddress.
                if (userCallCaseAddress != null && userCallCaseAddress.getAddress() != null) {
                    selectPickupCallCaseAddress = userCallCaseAddress;
                    textPickupInfo.setText(setAddressInfo(selectPickupCallCaseAddress));
                    checkAddressValid(selectPickupCallCaseAddress, "Pickup");

                    setBtnPickupSameFocus(true);
                    setBtnPickupHistoryFocus(false);
                    setBtnPickupEditFocus(false);
                }
            }
        });

        //pickup 歷史紀錄
        btnPickupHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen receives the current pickup id ("" when nothing is selected),
                // the stored credentials, the tab name "Pickup" and the remembered tab index; it
                // answers with request code 0.
                Intent it = new Intent(activity, ActivityCallCaseAddressHistory.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("callCaseAddressId", selectPickupCallCaseAddress != null ? selectPickupCallCaseAddress.getId() : "");
                bundle.putString("userAccount", userAccount);
                bundle.putString("userPassword", userPassword);
                bundle.putString("userExtension", userExt);
                bundle.putString("callCaseTab", "Pickup");
                bundle.putInt("tabIndex", tabPickIndex);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        });

        //pickup 自訂義地址
        btnPickupEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current pickup selection, which may be null, for editing; the result
                // comes back as request code 2.
                Intent it = new Intent(activity, ActivityCallCaseInfoEdit.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("callCaseAddress", selectPickupCallCaseAddress);
                it.putExtras(bundle);
                startActivityForResult(it, 2);
            }
        });

        //delivery 與使用者相同
        btnDeliverySame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the pickup "same as user" button for delivery.
                if (userCallCaseAddress != null && userCallCaseAddress.getAddress() != null) {
                    selectDeliveryCallCaseAddress = userCallCaseAddress;
                    textDeliveryInfo.setText(setAddressInfo(selectDeliveryCallCaseAddress));
                    checkAddressValid(selectDeliveryCallCaseAddress, "delivery");

                    setBtnDeliverySameFocus(true);
                    setBtnDeliveryHistoryFocus(false);
                    setBtnDeliveryEditFocus(false);
                }
            }
        });

        //delivery 歷史紀錄
        btnDeliveryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as pickup history but with the "Delivery" tab, tabDeliveryIndex and request
                // code 1.
                Intent it = new Intent(activity, ActivityCallCaseAddressHistory.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("callCaseAddressId", selectDeliveryCallCaseAddress != null ? selectDeliveryCallCaseAddress.getId() : "");
                bundle.putString("userAccount", userAccount);
                bundle.putString("userPassword", userPassword);
                bundle.putString("userExtension", userExt);
                bundle.putString("callCaseTab", "Delivery");
                bundle.putInt("tabIndex", tabDeliveryIndex);
                it.putExtras(bundle);
                startActivityForResult(it, 1);
            }
        });

        //delivery 自訂義地址
        btnDeliveryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delivery edit screen answers with request code 3.
                Intent it = new Intent(activity, ActivityCallCaseInfoEdit.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("callCaseAddress", selectDeliveryCallCaseAddress);
                it.putExtras(bundle);
                startActivityForResult(it, 3);
            }
        });

        //一手輸入第一次
        editPackageNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides scrolling, moves the cursor to the end of the current count so typing
                // appends to it.
                scrollToBottom();
                editPackageNumber.setSelection(editPackageNumber.getText().length());
            }
        });

        //鍵盤輸入件數數量
        editPackageNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the count between 1 and 500 on every change; empty text is skipped so the
                // user can clear the field while typing. setText inside this callback runs the
                // watcher again. Typing "600" shows the max alert and sets "500", and the rerun
                // disables plus. Typing "0" shows the min alert and sets "1", and the rerun
                // disables minus.
                if (s.length() > 0) {
                    //若輸入大於500件，會提醒上限，再強制改成500件
                    if (Integer.valueOf(s.toString()) > 500) {
                        showErrorAlert(app.getString(R.string.call_case_package_number_limit_max));
                        editPackageNumber.setText("500");
                    } else if (Integer.valueOf(s.toString()) == 500) {
                        btnPackagePlus.setAlpha(0.1f);
                        btnPackagePlus.setEnabled(false);
                        btnPackageMinus.setAlpha(1f);
                        btnPackageMinus.setEnabled(true);
                    } else if (Integer.valueOf(s.toString()) <= 0) {
                        showErrorAlert(app.getString(R.string.call_case_package_number_limit_min));
                        editPackageNumber.setText("1");
                    } else if (Integer.valueOf(s.toString()) == 1) {
                        btnPackagePlus.setAlpha(1f);
                        btnPackagePlus.setEnabled(true);
                        btnPackageMinus.setAlpha(0.1f);
                        btnPackageMinus.setEnabled(false);
                    } else {
                        btnPackagePlus.setAlpha(1f);
                        btnPackagePlus.setEnabled(true);
                        btnPackageMinus.setAlpha(1f);
                        btnPackageMinus.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化view
     */
    private void init() {
        // Delivery history opens on tab 1 until the user picks from another tab.
        tabDeliveryIndex = 1; //初始收貨人tab

        // setUserCallCaseAddress must run before the pickup prefill below, because the prefill
        // reads userCallCaseAddress. lockPackageNumLimit reads the count the layout starts with.
        saveCallCaseLoginInfo();
        setUserCallCaseAddress();
        lockPackageNumLimit();

        setDeliveryInstantBottomSheet();

        //若有設定使用者相同資訊，則直接帶入寄貨處
        if (userCallCaseAddress != null && userCallCaseAddress.getAddress() != null) {
            selectPickupCallCaseAddress = userCallCaseAddress;
            textPickupInfo.setText(setAddressInfo(selectPickupCallCaseAddress));
            checkAddressValid(selectPickupCallCaseAddress, "Pickup");

            setBtnPickupSameFocus(true);
            setBtnPickupHistoryFocus(false);
        }
    }

    /**
     * 讀取使用者登入資訊
     */
    private void saveCallCaseLoginInfo() {
        // Reads the private "CallCase" preferences. Credentials load only when both account and
        // password are non-empty; otherwise userAccount, userPassword and userExt stay null and go
        // to the tasks that way.
        callCaseSP = activity.getSharedPreferences("CallCase", Context.MODE_PRIVATE);
        if (callCaseSP.getString("callCaseAccount", "").length() > 0
                && callCaseSP.getString("callCasePassword", "").length() > 0) {
            userAccount = callCaseSP.getString("callCaseAccount", "");
            userPassword = callCaseSP.getString("callCasePassword", "");
            userExt = callCaseSP.getString("callCaseExt", "");
        }
    }

    /**
     * 設定使用者相同資訊
     */
    public final void setUserCallCaseAddress() {
        // Needs fragment arguments, though the login state inside them may be absent. When
        // present, an address is built from it and stored through CallCasePreferences; either way
        // the stored address is read back, so without login state a previously stored one is used.
        CallCaseLoginState callCaseLoginState = (CallCaseLoginState) getArguments().getSerializable("callCaseLoginState");
        if (callCaseLoginState != null) {
            CallCasePreferences.updateUserCallCaseAddress(
                    new CallCaseAddress("", callCaseLoginState.getCompany(), callCaseLoginState.getContact(),
                            callCaseLoginState.getInvoiceAddress(), callCaseLoginState.getPhone(), "",
                            callCaseLoginState.getCellPhone()));
        }

        if (CallCasePreferences.getUserCallCaseAddress() != null)
            userCallCaseAddress = CallCasePreferences.getUserCallCaseAddress();

        // The header shows at most six characters of the company: "ABCDEFGHI" becomes "ABCDEF". It
        // is only set when the login state carries a non-empty company.
        if (callCaseLoginState != null && callCaseLoginState.getCompany() != null && callCaseLoginState.getCompany().length() > 0)
            textUserInfo.setText(userCallCaseAddress.getCompany().length() > 6 ? userCallCaseAddress.getCompany().substring(0, 6) : userCallCaseAddress.getCompany());
    }

    /**
     * 時間選擇的bottom sheet
     */
    private void setDeliveryInstantBottomSheet() {
        // Built once per view creation and reused: one button picks "now", the other opens the
        // date and time dialogs.
        bottomSheetDialog = new BottomSheetDialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.slide_select_time, null);

        ((TextView) contentView.findViewById(R.id.text_time_select))
                .setText(app.getString(R.string.call_case_time_select));
        ((TextView) contentView.findViewById(R.id.text_instant_hint)).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.text_booking_hint)).setVisibility(View.VISIBLE);
        btnDeliveryInstant = contentView.findViewById(R.id.btn_delivery_instant);
        btnDeliverySelectDate = contentView.findViewById(R.id.btn_delivery_select_date);
        // The instant button's text is the same call_case_instant string that inTime is later
        // compared to.
        btnDeliveryInstant.setText(app.getString(R.string.call_case_instant));

        bottomSheetDialog.setContentView(contentView);
        //预设隐藏弹框
        bottomSheetDialog.dismiss();

        //即時取貨
        btnDeliveryInstant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instant pickup uses the current moment; at 9:05 in the morning time becomes
                // "09:05", and editTime shows the date, a space, then that time.
                inTime = app.getString(R.string.call_case_instant);
                date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                StringBuilder sb = new StringBuilder(date).append(" ").append(time);
                editTime.setText(sb.toString());

                setDeliveryInstant();
            }
        });

        //選擇時間
        btnDeliverySelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing inTime marks booking mode before a date is chosen. If the user then
                // backs out of the date dialog, the icons show booking, while date and time keep
                // their previous values.
                inTime = "";
                setSelectDialog("Date");
                setDeliveryInstant();
            }
        });
    }

    /**
     * 貨物種類與付款方式的list
     */
    public final void setListBottomSheet(final int mode, String titleHint, final ArrayList<CallCaseSelectedItem> list) {
        // A new dialog replaces the previous one on every call. OK reads packageKindList or
        // payMethodList, not the list parameter, so callers must pass those same fields.
        listBottomSheetDialog = new BottomSheetDialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.slide_select_list, null);

        final MtaxiButton cancelBtn = contentView.findViewById(R.id.btn_cancel),
                okBtn = contentView.findViewById(R.id.btn_ok);
        ((TextView) contentView.findViewById(R.id.text_title)).setText(titleHint);

        listBottomSheetDialog.setContentView(contentView);
        //預設隱藏彈框
        listBottomSheetDialog.dismiss();

        optionWheelLayout = contentView.findViewById(R.id.wheel_layout);
        // The wheel shows the titles in list order, so a wheel position is also an index into the
        // list.
        ArrayList<String> listData = new ArrayList<>();
        for (CallCaseSelectedItem i : list) {
            listData.add(i.getTitle());
        }
        optionWheelLayout.setData(listData);
        // Reopens the wheel on the last position for this mode.
        if (mode == MODE_KIND) {
            optionWheelLayout.setDefaultPosition(kindIndex);
        } else if (mode == MODE_PAYMETHOD) {
            optionWheelLayout.setDefaultPosition(paymethodIndex);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listBottomSheetDialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_KIND) {
                    // Example: kinds [A, B, C], scroll to C, so kindIndex is 2 and OK stores C and
                    // turns the button red. Cancel does not undo the scroll, so the next open
                    // starts at C while the stored kind is unchanged.
                    selectedPackageKind = packageKindList.get(kindIndex);
                    btnPackageKind.setText(selectedPackageKind.getTitle());
                    btnPackageKind.setTextColor(getResources().getColor(R.color.red));
                } else if (mode == MODE_PAYMETHOD) {
                    selectedPayMethod = payMethodList.get(paymethodIndex);
                    btnPaymethod.setText(selectedPayMethod.getTitle());
                    btnPaymethod.setTextColor(getResources().getColor(R.color.red));
                }

                listBottomSheetDialog.dismiss();
            }
        });

        optionWheelLayout.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                if (mode == MODE_KIND) {
                    // Fires as the wheel settles, before OK, which is why OK can simply read the
                    // index.
                    kindIndex = position;
                } else if (mode == MODE_PAYMETHOD) {
                    paymethodIndex = position;
                }
            }
        });
    }

    /**
     * 時間選擇彈框
     */
    private void setSelectDialog(String mode) {
        // Only "Date" mode is built. Its OK button closes this dialog, stores the date and opens a
        // TimePickerDialog.
        alertDialog = null;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.picker_dialog);
        View dialogView = getLayoutInflater().inflate(R.layout.item_booking_dialog, null);
        alertDialogBuilder.setView(dialogView);
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        final MtaxiButton btnDialogOk = dialogView.findViewById(R.id.btn_dialog_ok);
        final LinearLayout dialogLayout = dialogView.findViewById(R.id.layout_dialog);

        switch (mode) {
            case "Date":
                dialogTitle.setText(app.getString(R.string.booking_dialog_date));
                // The tag routes the OK click to the "date" case of the switch at the end of the
                // click handler.
                btnDialogOk.setTag("date");

                btnDialogOk.setText(app.getString(R.string.next));

                //年月日是public
                DatePicker datePicker = new DatePicker(new ContextThemeWrapper(activity, R.style.date_picker));
                // Restores the last picked date; the minimum date keeps days before today
                // unselectable.
                datePicker.updateDate(year, month, day); //设置上次选的值
                datePicker.setMinDate(System.currentTimeMillis()); //最小值為当天
                dialogLayout.addView(datePicker);

                // Captured when the dialog is built: the current time plus 30 minutes, used as the
                // time picker's start and, for today, its minimum.
                final Calendar now = Calendar.getInstance();
                now.add(Calendar.MINUTE, 30);
                btnDialogOk.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onClick(View v) {
                        // alertDialog is assigned below before show(), so it is set by the time OK
                        // can be tapped.
                        alertDialog.dismiss();
                        String tag = btnDialogOk.getTag().toString();
                        btnDialogOk.setText(app.getString(R.string.complete)); //第二次调用setOnClickListener时按键为“完成”
                        year = datePicker.getYear();
                        month = datePicker.getMonth();
                        day = datePicker.getDayOfMonth();

                        StringBuilder builder = new StringBuilder(app.getString(R.string.booking_title)).append(" ");
                        // This local month shadows the field and holds the whole date string.
                        // DatePicker months are 0-based, so index 2 with day 7 gives "...-03-07".
                        String month = String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth());
                        builder.append(month).append(" ");
                        date = month;

                        //時間是private
                        final TimePickerDialog timePickerDialog;
                        // builder is captured from the click; on time set it gets "HH:mm"
                        // appended, so 9 and 5 produce "09:05" after the booking title and date,
                        // and the same text goes to time.
                        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                timeHour = hourOfDay;
                                timeMinute = minute;
                                builder.append(String.format("%02d:%02d", timeHour, timeMinute));
                                editTime.setText(builder.toString());

                                time = String.format("%02d:%02d", timeHour, timeMinute);
                            }
                        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
                        timePickerDialog.setAccentColor(getResources().getColor(R.color.main_style));
                        timePickerDialog.setTitle(app.getString(R.string.booking_dialog_time));
                        // Compares the picked date with now, using the day field just set. For
                        // today the earliest time is now plus 30 minutes; any later day allows
                        // midnight onward.
                        if (datePicker.getYear() == now.get(Calendar.YEAR)
                                && datePicker.getMonth() == now.get(Calendar.MONTH)
                                && day == now.get(Calendar.DAY_OF_MONTH)) {
                            timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0); //选中当天，最小时间为当前时间后30分钟
                        } else {
                            timePickerDialog.setMinTime(0, 0, 0);
                        }
                        switch (tag) {
                            case "date":
                                // Removes the date picker from the dialog layout before the time
                                // picker opens.
                                dialogLayout.removeAllViews(); //切换一天dialog，不然会有两个日期选择器
                                timePickerDialog.show(activity.getSupportFragmentManager(), "");
                                break;
                        }
                    }
                });
                break;
        }

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Applied after show() to stretch the dialog to full width.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 取貨時間選擇
     */
    private void setDeliveryInstant() {
        // Closes the time sheet, then checks whichever option inTime marks and unchecks the other.
        bottomSheetDialog.dismiss();
        if (inTime.equals(app.getString(R.string.call_case_instant))) {
            btnDeliveryInstant.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_box_check, 0);
            btnDeliverySelectDate.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_box_no_check, 0);
        } else {
            btnDeliveryInstant.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_box_no_check, 0);
            btnDeliverySelectDate.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_box_check, 0);
        }
    }

    /**
     * 取得付款方式
     */
    public final void getPackagePaymethod() {
        // Each call starts its own single-thread executor; getCallCasePaymethodHandler receives
        // the list.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        new GetCallCasePaymethod(app, getCallCasePaymethodHandler, userAccount, userPassword)
                .executeOnExecutor(exec);
        exec.shutdown();
    }

    /**
     * 取得貨物種類
     */
    public final void getPackageKind() {
        // Same pattern as getPackagePaymethod; getCallCasePackageKindHandler receives the list.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        new GetCallCasePackageKind(getCallCasePackageKindHandler, userAccount, userPassword)
                .executeOnExecutor(exec);
        exec.shutdown();
    }

    /**
     * 件數加一
     */
    public final void setPackageNumPlus() {
        // Empty text is ignored. Trace: 499 becomes 500 and plus is disabled; from 500 the button
        // is already off. Minus is always re-enabled, since the count is now above 1.
        if (editPackageNumber.getText() != null && editPackageNumber.getText().length() > 0) {
            int num = Integer.valueOf(editPackageNumber.getText().toString());
            if (num < 501) {
                num += 1;
                editPackageNumber.setText(String.valueOf(num));

                if (num >= 500) {
                    btnPackagePlus.setAlpha(0.1f);
                    btnPackagePlus.setEnabled(false);
                } else {
                    btnPackagePlus.setAlpha(1f);
                    btnPackagePlus.setEnabled(true);
                }
            }
            btnPackageMinus.setAlpha(1f);
            btnPackageMinus.setEnabled(true);
        }
    }

    /**
     * 件數減一
     */
    public final void setPackageNumMinus() {
        if (editPackageNumber.getText() != null && editPackageNumber.getText().length() > 0) {
            int num = Integer.valueOf(editPackageNumber.getText().toString());
            // Trace: 2 becomes 1 and minus is dimmed and disabled. If the count ever reaches 0,
            // the text watcher shows the minimum alert and resets it to 1.
            if (num > 0) {
                num -= 1;
                editPackageNumber.setText(String.valueOf(num));

                if (num == 1) {
                    btnPackageMinus.setAlpha(.3f);
                    btnPackageMinus.setEnabled(false);
                } else {
                    btnPackageMinus.setAlpha(1f);
                    btnPackageMinus.setEnabled(true);
                }
            }
            btnPackagePlus.setAlpha(1f);
            btnPackagePlus.setEnabled(true);
        }
    }

    /**
     * 件數最少帶1
     */
    public final void lockPackageNumLimit() {
        // Needs the layout's initial count text to be numeric; at 1, minus starts disabled.
        if (Integer.valueOf(editPackageNumber.getText().toString()) == 1) {
            btnPackageMinus.setAlpha(.3f);
            btnPackageMinus.setEnabled(false);
        }
    }

    /**
     * 貨物資訊表格化
     */
    public final String setAddressInfo(CallCaseAddress item) {
        // Each line is a string resource template whose placeholder token is replaced by the
        // address value, in this order: company, contact, address, tel, phone number, extension,
        // joined by newlines.
        return app.getString(R.string.call_case_address_company).replace("@company", item.getCompany()) + "\n" +
                app.getString(R.string.call_case_address_contact).replace("@contact", item.getContact()) + "\n" +
                app.getString(R.string.call_case_address_address).replace("@address", item.getAddress()) + "\n" +
                app.getString(R.string.call_case_address_tel).replace("@tel", item.getTel()) + "\n" +
                app.getString(R.string.call_case_address_phone_num).replace("@phoneNum", item.getPhoneNum()) + "\n" +
                app.getString(R.string.call_case_address_extension).replace("@extension", item.getExtension());
    }

    /**
     * pickup history focus
     */
    public final void setBtnPickupHistoryFocus(boolean isClick) {
        // All six focus setters share one pattern: true gives red text on a red-stroked
        // background, false gives gray text on the plain stroked one.
        if (isClick) {
            btnPickupHistory.setTextColor(getResources().getColor(R.color.red));
            btnPickupHistory.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnPickupHistory.setTextColor(getResources().getColor(R.color.gray));
            btnPickupHistory.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * pickup edit focus
     */
    public final void setBtnPickupEditFocus(boolean isClick) {
        if (isClick) {
            btnPickupEdit.setTextColor(getResources().getColor(R.color.red));
            btnPickupEdit.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnPickupEdit.setTextColor(getResources().getColor(R.color.gray));
            btnPickupEdit.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * delivery history focus
     */
    public final void setBtnDeliveryHistoryFocus(boolean isClick) {
        if (isClick) {
            btnDeliveryHistory.setTextColor(getResources().getColor(R.color.red));
            btnDeliveryHistory.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnDeliveryHistory.setTextColor(getResources().getColor(R.color.gray));
            btnDeliveryHistory.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * pickup same as user focus
     */
    public final void setBtnPickupSameFocus(boolean isClick) {
        if (isClick) {
            btnPickupSame.setTextColor(getResources().getColor(R.color.red));
            btnPickupSame.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnPickupSame.setTextColor(getResources().getColor(R.color.gray));
            btnPickupSame.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * delivery same as user focus
     */
    public final void setBtnDeliverySameFocus(boolean isClick) {
        if (isClick) {
            btnDeliverySame.setTextColor(getResources().getColor(R.color.red));
            btnDeliverySame.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnDeliverySame.setTextColor(getResources().getColor(R.color.gray));
            btnDeliverySame.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * delivery edit focus
     */
    public final void setBtnDeliveryEditFocus(boolean isClick) {
        if (isClick) {
            btnDeliveryEdit.setTextColor(getResources().getColor(R.color.red));
            btnDeliveryEdit.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner));
        } else {
            btnDeliveryEdit.setTextColor(getResources().getColor(R.color.gray));
            btnDeliveryEdit.setBackground(getResources().getDrawable(R.drawable.background_white_stroke_round_corner));
        }
    }

    /**
     * 錯誤訊息提示
     */
    private void showErrorAlert(String msg) {
        // Untitled dialog with a single "iknow" button that only dismisses it.
        JDialog.showDialog(activity, null, msg, -1,
                app.getString(R.string.iknow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 檢查CallCase address 是否合法
     */
    public final void checkAddressValid(final CallCaseAddress callCaseAddress, final String mode) {
        if (callCaseAddress.getAddress() != null && callCaseAddress.getAddress().length() > 0) {
            ExecutorService exec = Executors.newSingleThreadExecutor();
            new Geocoding(app, new OnTaskCompleted<Address>() {
                @Override
                public void onTaskCompleted(Address data) {
                    if (data != null && data.getLocation() != null) {
                        // The mode strings are compared case-sensitively, so callers must pass
                        // exactly "Pickup" or "delivery"; any other value updates no field.
                        switch (mode) {
                            case "Pickup":
                                selectPickupCallCaseAddress.setAddress(callCaseAddress.getAddress());
                                break;
                            case "delivery":
                                selectDeliveryCallCaseAddress.setAddress(callCaseAddress.getAddress());
                                break;
                        }
                    }
                }
            }, app.getMapApiSetting().getType()).executeOnExecutor(exec, callCaseAddress.getAddress());
            exec.shutdown();
        }
    }

    /**
     * 執行下單程序
     */
    public void doCallCase() {
        // Nothing is built or sent unless every required choice is present.
        if (!checkInputValid()) return;

        OnTaskCompleted<String> handler = doCallCaseSaveHandler;
        DoCallCaseSave save = new DoCallCaseSave(handler);
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // Pickup and delivery come from the selected addresses, goods and pay method from the
        // selected items (value code plus title), and count, memo and open account from the raw
        // field text. The sender block comes from userCallCaseAddress, with a null address sent as
        // "" for both address and addressName.
        String pickupCompany = selectPickupCallCaseAddress.getCompany(),
                pickupContact = selectPickupCallCaseAddress.getContact(),
                pickupTel = selectPickupCallCaseAddress.getTel(),
                pickupExtension = selectPickupCallCaseAddress.getExtension(),
                pickupPhoneNum = selectPickupCallCaseAddress.getPhoneNum(),
                pickupAddress = selectPickupCallCaseAddress.getAddress(),
                deliveryCompany = selectDeliveryCallCaseAddress.getCompany(),
                deliveryContact = selectDeliveryCallCaseAddress.getContact(),
                deliveryTel = selectDeliveryCallCaseAddress.getTel(),
                deliveryExtension = selectDeliveryCallCaseAddress.getExtension(),
                deliveryPhoneNum = selectDeliveryCallCaseAddress.getPhoneNum(),
                deliveryAddress = selectDeliveryCallCaseAddress.getAddress(),
                goodsType = selectedPackageKind.getValue(),
                goodsTypeName = selectedPackageKind.getTitle(),
                packageNum = editPackageNumber.getText().toString(),
                memo = editMemo.getText().toString(),
                callCaseAccount = userAccount, callCasePassword = userPassword,
                callCaseExt = userExt != null ? userExt : "",
                extension = userCallCaseAddress.getExtension(),
                company = userCallCaseAddress.getCompany(),
                contact = userCallCaseAddress.getContact(),
                tel = userCallCaseAddress.getTel(),
                phoneNum = userCallCaseAddress.getPhoneNum(),
                address = userCallCaseAddress.getAddress() != null ? userCallCaseAddress.getAddress() : "",
                addressName = userCallCaseAddress.getAddress() != null ? userCallCaseAddress.getAddress() : "",
                id = "",
                arriveTime = date,
                pickupTime = time,
                payMethod = selectedPayMethod.getValue(),
                payMethodName = selectedPayMethod.getTitle(),
                openAccount = editOpenAccount.getText().toString();

        // Request is an inner class, hence save.new. Its arguments are positional Strings, so
        // their order must match the constructor exactly; a swapped pair still compiles but sends
        // the wrong data.
        DoCallCaseSave.Request request = save.new Request(pickupCompany, pickupContact, pickupTel,
                pickupExtension, pickupPhoneNum, pickupAddress, deliveryCompany, deliveryContact, deliveryTel,
                deliveryExtension, deliveryPhoneNum, deliveryAddress, goodsType, goodsTypeName, packageNum, memo,
                callCaseAccount, callCasePassword, callCaseExt, extension, company, contact, tel, phoneNum,
                address, addressName, id, arriveTime, pickupTime, payMethod, payMethodName, openAccount);
        // The server answer arrives in doCallCaseSaveHandler.
        save.executeOnExecutor(exec, request);
        exec.shutdown();
    }

    /**
     * check call case input valid
     */
    public final boolean checkInputValid() {
        // Checks run in order and only the first failure is shown; with no time and no pickup,
        // only the time message appears. After clearAllInfo, date and time are still set, but the
        // empty editTime still fails here. The count is only checked for being non-empty, because
        // the watcher keeps its range.
        if (editTime.getText().length() == 0 || date == null || time == null) {
            showErrorAlert(app.getString(R.string.call_case_time_hint));
            return false;
        } else if (selectPickupCallCaseAddress == null) {
            showErrorAlert(app.getString(R.string.call_case_pickup_hint));
            return false;
        } else if (selectDeliveryCallCaseAddress == null) {
            showErrorAlert(app.getString(R.string.call_case_delivery_hint));
            return false;
        } else if (selectedPayMethod == null) {
            showErrorAlert(app.getString(R.string.call_case_paymethod));
            return false;
        } else if (selectedPackageKind == null) {
            showErrorAlert(app.getString(R.string.call_case_package_kind_hint));
            return false;
        } else if (editPackageNumber.getText().length() == 0) {
            // The minimum-count message is reused for an empty count field.
            showErrorAlert(app.getString(R.string.call_case_package_number_limit_min));
            return false;
        } else if (selectPickupCallCaseAddress.getAddress() == null) {
            showErrorAlert(app.getString(R.string.call_case_pickup_address_hint));
            return false;
        } else if (selectDeliveryCallCaseAddress.getAddress() == null) {
            showErrorAlert(app.getString(R.string.call_case_delivery_address_hint));
            return false;
        }
        return true;
    }

    /**
     * clear all info after call case success
     */
    public final void clearAllInfo() {
        // Setting the count to "1" fires the text watcher, which disables minus again.
        editTime.setText("");
        textPickupInfo.setText("");
        textDeliveryInfo.setText("");
        editOpenAccount.setText("");
        editMemo.setText("");
        btnPackageKind.setText(app.getString(R.string.call_case_package_kind));
        btnPackageKind.setTextColor(getResources().getColor(R.color.gray));
        btnPaymethod.setText(app.getString(R.string.call_case_paymethod));
        btnPaymethod.setTextColor(getResources().getColor(R.color.gray));
        editPackageNumber.setText("1");

        // date, time, inTime, the wheel indexes, the fetched lists and userCallCaseAddress are
        // kept, so the wheels reopen at their last position and "same as user" still works.
        selectPickupCallCaseAddress = null;
        selectDeliveryCallCaseAddress = null;
        selectedPayMethod = null;
        selectedPackageKind = null;
        setBtnPickupHistoryFocus(false);
        setBtnPickupSameFocus(false);
        setBtnPickupEditFocus(false);
        setBtnDeliveryHistoryFocus(false);
        setBtnDeliverySameFocus(false);
        setBtnDeliveryEditFocus(false);
    }

    /**
     * 滑動到底部
     */
    public final void scrollToBottom() {
        // Measured 200 ms later rather than now. Example: content bottom 2000 with padding
        // included, scrollY 500, height 1200, so delta is 300 and the view scrolls down 300. At
        // the bottom, delta is 0.
        nestedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bottom of the last child plus the bottom padding is where the content ends.
                View lastChild = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);
                int bottom = lastChild.getBottom() + nestedScrollView.getPaddingBottom();
                int sy = nestedScrollView.getScrollY();
                int sh = nestedScrollView.getHeight();
                int delta = bottom - (sy + sh);

                nestedScrollView.smoothScrollBy(0, delta);
            }
        }, 200);
    }

    /**
     * 刷新貨物種類清單
     */
    public final OnTaskCompleted<ArrayList<CallCaseSelectedItem>> getCallCasePackageKindHandler = new OnTaskCompleted<ArrayList<CallCaseSelectedItem>>() {
        @Override
        public void onTaskCompleted(ArrayList<CallCaseSelectedItem> result) {
            // The loading dialog is closed first. A non-empty result is stored and the sheet opens
            // on it. A null or empty result shows nothing and leaves the list unloaded, so the
            // next tap fetches again.
            JDialog.cancelLoading();
            if (result != null && result.size() > 0) {
                packageKindList = result;

                //產生貨物種類list
                setListBottomSheet(MODE_KIND, app.getString(R.string.call_case_package_kind_hint),
                        packageKindList);
                listBottomSheetDialog.show();
            }
        }
    };

    /**
     * 刷新付款方式清單
     */
    public final OnTaskCompleted<ArrayList<CallCaseSelectedItem>> getCallCasePaymethodHandler = new OnTaskCompleted<ArrayList<CallCaseSelectedItem>>() {
        @Override
        public void onTaskCompleted(ArrayList<CallCaseSelectedItem> result) {
            // Same flow as the package kind handler, filling payMethodList.
            JDialog.cancelLoading();
            if (result != null && result.size() > 0) {
                payMethodList = result;

                //產生付款方式的list
                setListBottomSheet(MODE_PAYMETHOD, app.getString(R.string.call_case_paymethod), payMethodList);
                listBottomSheetDialog.show();
            }
        }
    };

    /**
     * 下單執行動作結束
     */
    public final OnTaskCompleted<String> doCallCaseSaveHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String result) {
            JDialog.cancelLoading();
            if (result != null) {
                // Only the exact text "OK" counts as success; any other non-null text is shown to
                // the user as the message, and null shows the no-response alert.
                if (result.equals("OK")) {
                    // Set before the dialog opens so onResume can show it again if the screen is
                    // left before it is confirmed.
                    isCallCaseSuccess = true;
                    JDialog.showDialog(activity, app.getString(R.string.note),
                            app.getString(R.string.call_case_save_complete), -1,
                            app.getString(R.string.call_case_to_record), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isShowSuccessAlert = true;
                                    clearAllInfo(); //清除所有user輸入的資訊
                                    dialog.dismiss();
                                    ((ActivityMainCallCase) activity).toHistoryRecord();
                                }
                            });
                } else {
                    JDialog.showDialog(activity, app.getString(R.string.note),
                            result, -1,
                            app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                showErrorAlert(app.getString(R.string.no_resp));
            }
        }
    };
}
