/*
 * Lets the user choose a company signing account and fill in everything needed to pay a ride with
 * it, then hands the result back to the host. The choices cover a task or amount tier, a fare
 * code, memo, reason, name and employee code, metered or fixed-price ("nego") pricing, the two
 * trip endpoints and carpool riders. Control runs from onCreateView through findView, setListener
 * and init. init either fetches the signing list, whose handler calls setSigningList, or goes
 * straight to setSigning. setSigning sets up every view for the chosen signing and starts the
 * nego, carpool, memo-option, fare-code, QR and balance requests; their handlers write shared
 * public fields such as selectedTask, method, quota, negoList and point. The complete button runs
 * a fixed chain of checks and then writes a result bundle to an activity intent and, on the usual
 * path, to the Callback. Request codes 0 to 4 and 201 pair each startActivityForResult call with
 * its branch in onActivityResult.
 */
package com.obtetec.gettaxi.Signing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obtetec.gettaxi.ActivityTutorialGallery;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.ReasonAdapter;
import com.obtetec.gettaxi.adapter.SigningAmountLimitAdapter;
import com.obtetec.gettaxi.adapter.SigningProjectIdAutocompleteAdapter;
import com.obtetec.gettaxi.adapter.SigningTaskAdapter;
import com.obtetec.gettaxi.asynctask.GetPpeMemoOption;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.GetTutorialCarPool;
import com.obtetec.gettaxi.asynctask.SigningCarpoolAdd;
import com.obtetec.gettaxi.asynctask.SigningCarpoolDelete;
import com.obtetec.gettaxi.asynctask.SigningCarpoolGet;
import com.obtetec.gettaxi.asynctask.SigningCarpoolQrcodeGet;
import com.obtetec.gettaxi.asynctask.SigningFareCodeGet;
import com.obtetec.gettaxi.asynctask.SigningInfoUpdate;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.asynctask.SigningNegoCheck;
import com.obtetec.gettaxi.asynctask.SigningNegoGet;
import com.obtetec.gettaxi.asynctask.UpdataUnusedSigning;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.bean.SigningFareCode;
import com.obtetec.gettaxi.bean.SigningTask;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Condition;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.data.TutorialGallery;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.ReimburseActivity;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;
import com.obtetec.util.PermissionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * All state lives in public fields that the click listeners, the task handlers and the set*
 * methods read and overwrite, so what the screen shows depends on the order in which setSigning,
 * setTask, setQuota and setNego run. Each network request is started on its own new single-thread
 * executor, so responses can arrive in any order relative to one another.
 */
public class EditSigningFragment extends BaseFragment {
    /**
     * Company ids for which a fare code is mandatory. setProjectRequied uses this list to show the
     * required marker, and the complete button refuses to finish with an empty fare code for these
     * companies. The reference is final but the list itself can still be changed.
     */
    public static final ArrayList<String> requiredProjectList = new ArrayList<>(Arrays.asList("27571045"));
    /**
     * Static, so it outlives a single fragment instance. setSigning records each signing number
     * here after opening its help dialog automatically, so the dialog pops up by itself only once
     * per signing while the process lives.
     */
    public static ArrayList<String> checkedHelpMsg = new ArrayList<>();
    public View root;
    public PaySigningBean selectedSigning;
    public SigningTask selectedTask;
    public PpeNegoMsgBean selectedNego;
    public Condition selectedCondition;
    public AutoCompleteTextView editFareCode;
    public EditText editReason;
    public EditText editName;
    public EditText editEmCode;
    public LinearLayout layoutReason;
    public LinearLayout layoutName;
    public LinearLayout layoutEmCode;
    public LinearLayout viewPaymethod;
    public MtaxiButton btnPayMethod;
    public MtaxiButton btnProjectMode;
    public MtaxiButton btnSigning;
    public MtaxiButton btnMemoMode;
    public MtaxiButton btnNego;
    public MtaxiButton btnComplete;
    public MtaxiButton btnTaskLimit;
    public MtaxiButton btnFareCode;
    public MtaxiButton btnCarpoolScan;
    public MtaxiButton btnCarpoolDelete;
    public MtaxiButton btnCarpoolHelp;
    public MtaxiButton btnFareCodeClose;
    public TextView textProject;
    public TextView textProjectRequired;
    public TextView textCommentRequired;
    public CheckBox btnMethodMeter;
    public CheckBox btnMethodFixed;
    public TextView textMsg;
    public MtaxiButton btnRefresh;
    public TextView textTitle;
    public TextView textSigningTitle;
    public TextView textCarpool;
    public TextView textPrepayBalance;
    public TextView textAmtLimitTitle;
    public TextView textQuota;
    public TextView textEmCodeTitle;
    public TextView textLine;
    public EditText editDepartment;
    public EditText editComment;
    public ImageView imgQrcode;
    public ConstraintLayout titleBar;
    public LinearLayout layoutEnableNoneMeter;
    public CheckBox checkboxEnableNoneMeter;
    public MtaxiButton btnClose;
    public TextView textStep;
    public MtaxiButton btnHelp;
    public LinearLayout viewAmtLimit;
    public LinearLayout viewCarpool;
    public LinearLayout viewEdit;
    public LinearLayout viewMethod;
    public LinearLayout viewPrepayBalance;
    public LinearLayout viewMethodFix;
    public MtaxiButton btnQrRefresh;
    public MtaxiButton btnPrepayAdd;
    public LinearLayout layoutProject;
    public LinearLayout layoutAddress;
    public TextView btnOrigin;
    public TextView btnDestination;
    public SigningNegoGet getNego;
    public SigningListGetV3 signingListGetV3;
    public SigningTaskAdapter signingTaskAdapter;
    public SigningAmountLimitAdapter amountLimitAdapter;
    public ReasonAdapter reasonAdapter;
    public ArrayList<PpeNegoMsgBean> negoList;
    public ArrayList<PpeNegoMsgBean> enableNegoList = new ArrayList<>();
    public ArrayList<PpeNegoMsgBean> disableNegoList = new ArrayList<>();
    public ArrayList<PpeNegoMsgBean> oldNegoList = new ArrayList<>();
    public ArrayList<String> carpoolList;
    public ArrayList<PaySigningBean> signingList;

    public ArrayList<SigningFareCode> signingFareCodeList;
    public ArrayList<String> ppeMemoOptionList;
    public SigningCarpoolGet getCarpool;
    public SigningCarpoolAdd addCarpool;
    public SigningCarpoolAdd addSelfCarpool;
    public SigningCarpoolDelete deleteCarpool;
    public SigningCarpoolQrcodeGet getQrcode;
    public ClickableRecyclerView listAmtLimit;

    public PopupWindow dropAmtLimit;
    public PopupWindow dropReason;

    public ClickableRecyclerView listReason;
    public SharedPreferences bankSetting;
    /**
     * Read from the "lock" argument. When true the fragment edits the signing of an existing work.
     * The task list is cut down to the saved task, the signing list is not fetched, signing
     * switching is disabled, and on completion changed text fields are sent through
     * UpdataUnusedSigning.
     */
    public boolean locked;
    public boolean isPreFare;
    public boolean isBooking;
    public boolean isQRSigning;
    public boolean isOriginLock;
    public boolean isDestLock;

    public boolean isDispatchCallCar;
    public boolean isShowTitleBar;
    public PayMethod selectedPaymethod;
    public PayCardBean selectedPayCardBean;
    public ArrayList<PayMethod> payMethodList = new ArrayList<>();
    public ArrayList<String> creditLock = new ArrayList<>();
    public ArrayList<Address> point = new ArrayList<>();
    public String selectQuota;
    public Address onAddress;
    public Address offAddress;
    /**
     * 0 for the normal editing screen. 1 for the screen that shows a QR code: editing views are
     * hidden, the signing list is cut down to carpool-capable signings, and the signing picker
     * opens only when there are two or more signings.
     */
    public int carpoolMode;
    /**
     * Taken from the "paymethod" argument, defaulting to -1. It is returned unchanged in the
     * result bundle and compared against the payUi values of selectedCondition's pay methods in
     * payDisableCondition.
     */
    public int paymethod;
    /**
     * 0 for metered pricing and 1 for the fixed price of selectedNego; only setNego changes it.
     * The result bundle's "nego" entry carries selectedNego only when this is 1, and
     * SigningCarpoolAdd receives it as text.
     */
    public int method;
    /**
     * Key of the chosen amount tier, or -1 for task signings and signings without tiers. It is
     * sent to SigningCarpoolAdd only for non-task signings on metered pricing; every other request
     * gets "-1".
     */
    public int quota;
    public int assignNego; // 是否須指定Ppenego的值
    /**
     * Set when the server's nego check for a QR-paper signing returns a non-negative nego number.
     * setSigning clears it together with assignNego.
     */
    public boolean isAssignNego;

    /**
     * Optional listener set through setCallback. It receives the same bundle that is put into the
     * activity result, but only on the completion path that does not reuse the host activity's
     * intent.
     */
    public Callback callback;
    public String ppeMemoType;
    /**
     * Last failure message from registering the selected task in setTaskHandler. While it is
     * non-empty the complete button shows it instead of finishing. setSigning and a successful
     * registration reset it to the empty string.
     */
    public String addTaskErrorMsg;
    /**
     * Handles syncCarpool; null or failed responses are ignored. It replaces the rider list and
     * then restores a selection from the server data. In task mode it applies the task whose id
     * matches the returned id, or the first task when the returned id is negative, and only if no
     * task is selected yet, so a task the user already chose is kept. For non-task signings it
     * applies the returned tier key when the signing's quota collection has an entry for it.
     * Example: a returned key 2 with tier title T gives setQuota(Pair(T, 2)).
     */
    public OnTaskCompleted<SigningCarpoolGet.Response> getCarpoolHandler = new OnTaskCompleted<SigningCarpoolGet.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolGet.Response result) {
            if (result != null && result.isSuccess()) {
                carpoolList = result.getRiderList();
                setTextCarpool();
                if (selectedSigning.isTaskMode()) {
                    if (result.getTaskId() >= 0) {
                        for (SigningTask task : selectedSigning.getTask()) {
                            if (result.getTaskId() == task.getTaskId() && selectedTask == null) {
                                setTask(task);
                                break;
                            }
                        }
                    } else {
                        if (selectedSigning.getTask().size() > 0 && selectedTask == null) {
                            setTask(selectedSigning.getTask(0));
                        }
                    }
                } else {
                    if (result.getQuota() != null && selectedSigning.getQuota() != null) {
                        if (selectedSigning.getQuota().get(result.getQuota()) != null) {
                            setQuota(new Pair<>(selectedSigning.getQuota().get(result.getQuota()), result.getQuota()));
                        }
                    }
                }
                setQuotaCount(result.getQuotaCount());
            }
        }
    };
    /**
     * Handles adding a rider scanned from a QR code. On success the rider list and quota count are
     * replaced with the server's values and a confirmation is shown. On failure the server message
     * is appended to a fixed prefix. The loading indicator is dismissed in every branch because
     * the caller showed it before starting the request.
     */
    public OnTaskCompleted<SigningCarpoolAdd.Response> addCarpoolHandler = new OnTaskCompleted<SigningCarpoolAdd.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolAdd.Response result) {
            if (result != null) {
                if (result.isSuccess()) {
                    carpoolList = result.getRiderList();
                    setTextCarpool();
                    setQuotaCount(result.getQuotaCount());
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_bill_carpool_add_success), -1, app.getString(R.string.iknow));
                } else {
                    JDialog.showDialog(activity, app.getString(R.string.note), String.format("%s%s", app.getString(R.string.esigning_bill_carpool_add_error), result.getMsg()), -1, app.getString(R.string.iknow));
                }
            } else {
                JDialog.showNoResponseDialog(activity);
            }
            JDialog.cancelLoading();
        }
    };
    /**
     * Handles the self-registration that setTask sends for coride tasks. On success complete is
     * re-enabled; the quota label is shown with the server's count only for a task-mode signing
     * whose task accumulates quota and is on metered pricing (method 0), and hidden otherwise. On
     * failure complete is disabled and dimmed and the message is stored so a later tap on complete
     * repeats it. A dialog is shown only if none is already showing, so repeated setTask calls do
     * not stack dialogs. A null response disables complete but leaves addTaskErrorMsg as it was.
     */
    public OnTaskCompleted<SigningCarpoolAdd.Response> setTaskHandler = new OnTaskCompleted<SigningCarpoolAdd.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolAdd.Response result) {
            if (result != null) {
                if (result.isSuccess()) {
                    if (selectedSigning.isTaskMode() && selectedTask != null && selectedTask.isAccumQuotaFlag() && method == 0) {
                        setQuotaCount(result.getQuotaCount());
                        textQuota.setVisibility(View.VISIBLE);
                        btnComplete.setEnabled(true);
                        btnComplete.setAlpha(1);
                    } else {
                        textQuota.setVisibility(View.GONE);
                        btnComplete.setEnabled(true);
                        btnComplete.setAlpha(1);
                    }
                    addTaskErrorMsg = "";
                } else {
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = JDialog.showDialog(activity, null, result.getMsg(), -1, app.getString(R.string.iknow));
                    }
                    btnComplete.setEnabled(false);
                    btnComplete.setAlpha(0.3f);
                    textQuota.setVisibility(View.GONE);
                    addTaskErrorMsg = result.getMsg();
                }
            } else {
                JDialog.showNoResponseDialog(activity);
                btnComplete.setEnabled(false);
                btnComplete.setAlpha(0.3f);
                textQuota.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Handles rider removal requested from the QR-scan duplicate dialog. On success the rider list
     * and count come from the server. A failure message is shown only on the normal screen
     * (carpoolMode 0); on the QR screen a failure is silent.
     */
    public OnTaskCompleted<SigningCarpoolDelete.Response> deleteCarpoolHandler = new OnTaskCompleted<SigningCarpoolDelete.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolDelete.Response result) {
            if (result != null) {
                if (result.isSuccess()) {
                    carpoolList = result.getRiderList();
                    setTextCarpool();
                    setQuotaCount(result.getQuotaCount());
                } else {
                    if (carpoolMode == 0) {
                        JDialog.showDialog(activity, app.getString(R.string.note), result.getMsg(), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                JDialog.showNoResponseDialog(activity);
            }
            JDialog.cancelLoading();
        }
    };
    /**
     * Handles the signing list request. A null result means no signing can be used: a dialog
     * explains this and closes the fragment when dismissed. The loading indicator is cancelled on
     * both paths.
     */
    public OnTaskCompleted<ArrayList<PaySigningBean>> getSigningHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> result) {
            if (result != null) {
                // On the QR screen, signings attached to current works that pay with paymethod 4
                // are appended first. Then every signing that is not a carpool signing and has no
                // coride task is removed through the iterator, which allows removal during the
                // loop. Example: a signing with isCarpool false whose tasks all have coride flags
                // false is dropped, while one with a single coride task stays.
                if (carpoolMode == 1) {
                    for (Map.Entry<String, Work> workEntry : app.getWorkList().entrySet()) {
                        Work workBean = workEntry.getValue();
                        if (workBean.getPayState().getPaymethod() == 4 && workBean.getPayState().getSigning() != null) {
                            result.add(workBean.getPayState().getSigning());
                        }
                    }

                    Iterator<PaySigningBean> i = result.iterator();
                    while (i.hasNext()) {
                        PaySigningBean signingBean = i.next();
                        if (!signingBean.isCarpool()) {
                            boolean remove = true;
                            for (SigningTask signingTask : signingBean.getTask()) {
                                if (signingTask.isCorideFlag()) {
                                    remove = false;
                                    break;
                                }
                            }
                            if (remove) {
                                i.remove();
                            }
                        }
                    }
                }

                // Reimbursement signings (mode "4") are kept only when the current selection is
                // itself mode "4". Otherwise modes "4" and "5" are removed, as filterSigning
                // shows.
                setSigningList(selectedSigning != null && selectedSigning.getMode().equals("4") ? filterSigning(result, true) : filterSigning(result, false));
            } else {
                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_unavailable), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
            JDialog.cancelLoading();
        }
    };
    /**
     * Handles the fixed-price route list. checkNegoAddress sorts every route into enableNegoList
     * or disableNegoList according to whether its endpoints lie within range of the chosen
     * addresses. Both lists are cleared first because checkNegoAddress only appends.
     */
    public OnTaskCompleted<ArrayList<PpeNegoMsgBean>> getNegoHandler = new OnTaskCompleted<ArrayList<PpeNegoMsgBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PpeNegoMsgBean> result) {

            if (result != null) {
                oldNegoList = result;
                enableNegoList.clear();
                disableNegoList.clear();
                // negoList and oldNegoList now refer to the same list object. Clearing it and
                // adding the two partial lists back reorders it in place with usable routes first.
                // Example: [A out of range, B in range] becomes [B, A], and oldNegoList shows the
                // same order.
                negoList = oldNegoList;
                for (int i = 0; i < negoList.size(); i++) {
                    checkNegoAddress(negoList.get(i));
                }

                negoList.clear();
                negoList.addAll(enableNegoList);
                negoList.addAll(disableNegoList);
                if (negoList != null && negoList.size() > 0) {
                    // QR-paper signings ask the server whether a particular nego must be used; a
                    // null or negative answer leaves the choice free. When the returned number
                    // matches a route whose endpoints are both in range, that route is preselected
                    // and the meter, fixed and nego buttons stop responding to clicks; resetting
                    // assignNego to -1 marks the match. If it is still not -1 after the loop, no
                    // usable route matched and a notice is shown. Either way fixed pricing is
                    // enabled and initNego applies the current selection afterwards.
                    if (selectedSigning.isQRPaper()) {
                        SigningNegoCheck negoCheck = new SigningNegoCheck(app, new OnTaskCompleted<Integer>() {
                            @Override
                            public void onTaskCompleted(Integer result) {
                                if (result != null) {
                                    if (result > -1) {
                                        assignNego = result;
                                        isAssignNego = true;

                                        for (PpeNegoMsgBean nego : negoList) {
                                            if (nego.getSn() == assignNego) {
                                                if (!nego.isOnAddressDisable() && !nego.isOffAddressDisable()) {
                                                    selectedNego = nego;
                                                    setMeterValid(false);
                                                    btnMethodFixed.setClickable(false);
                                                    btnNego.setClickable(false);
                                                    assignNego = -1;
                                                }
                                                break;
                                            }
                                        }
                                        if (assignNego != -1) {
                                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_nego_msg_not_found), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }
                                }
                                setNegoValid(true);
                                initNego(selectedNego);
                            }
                        });
                        negoCheck.executeOnExecutor(Executors.newSingleThreadExecutor(), negoCheck.new Request(selectedSigning.getSigningNo()));
                    } else {
                        setNegoValid(true);
                        initNego(selectedNego);
                    }
                } else {
                    // With no routes, fixed pricing is disabled, and setNegoValid(false) also
                    // forces metered pricing through setNego(null, true).
                    setNegoValid(false);
                }

                JDialog.cancelLoading();
            } else {
                JDialog.cancelLoading();
                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
    /**
     * Handles the QR request used on the QR screen. The refresh button is hidden first so it stays
     * hidden when the response is null. The QR data is encoded as a 250 by 250 QR bitmap and
     * loaded into imgQrcode through Glide. The server message is shown unless it is null, empty or
     * the literal text "null". Encoding errors are swallowed, which leaves the image and the
     * refresh button visible.
     */
    public OnTaskCompleted<SigningCarpoolQrcodeGet.Response> getQrcodeHandler = new OnTaskCompleted<SigningCarpoolQrcodeGet.Response>() {
        @Override
        public void onTaskCompleted(SigningCarpoolQrcodeGet.Response result) {
            btnQrRefresh.setVisibility(View.GONE);
            if (result != null) {
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                try {
                    imgQrcode.setVisibility(View.VISIBLE);
                    btnQrRefresh.setVisibility(View.VISIBLE);
                    Bitmap bitmap = barcodeEncoder.encodeBitmap(result.getQrData(), BarcodeFormat.QR_CODE, 250, 250);
                    Glide.with(activity).load(bitmap).into(imgQrcode);

                    if (result.getMsg() != null && result.getMsg().length() > 0 && !"null".equals(result.getMsg())) {
                        textMsg.setVisibility(View.VISIBLE);
                        textMsg.setText(result.getMsg());
                    } else {
                        textMsg.setVisibility(View.GONE);
                        textMsg.setText(null);
                    }
                } catch (Exception ignore) {
                }
            } else {
                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    };
    /**
     * setEditEnable(false) puts this listener on the pricing, task, scan, reason and complete
     * controls, so outside ride time a tap only repeats the signing's ride-time message.
     * setEditEnable(true) puts the normal listeners back by calling setListener again.
     */
    public View.OnClickListener notRiderTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JDialog.showDialog(activity, app.getString(R.string.note), selectedSigning.getRideTimeMsg(), -1);
        }
    };

    /**
     * Last dialog opened by setTaskHandler or by the help button. setTaskHandler checks isShowing
     * on it so that it does not open a second error dialog on top.
     */
    public Dialog dialog;
    /**
     * Handles the fare-code list request that setTask starts for "list" mode tasks. The picker
     * button is shown when the stored fare code was picked from a list or no project id is stored;
     * otherwise the typed field is shown. A null or empty result clears the list and puts the
     * not-found text on the button. The complete button converts that text back to an empty fare
     * code, and the picker will not open while the list is null.
     */
    public OnTaskCompleted<ArrayList<SigningFareCode>> signingFareCodeGetHandler = new OnTaskCompleted<ArrayList<SigningFareCode>>() {
        @Override
        public void onTaskCompleted(ArrayList<SigningFareCode> signingFareCodeList) {
            JDialog.cancelLoading();
            if (selectedSigning.isListSelected() || selectedSigning.getProjectId().length() <= 0) {
                btnFareCode.setVisibility(View.VISIBLE);
                editFareCode.setVisibility(View.GONE);
            } else {
                btnFareCode.setVisibility(View.GONE);
                editFareCode.setVisibility(View.VISIBLE);
            }
            if (signingFareCodeList != null && signingFareCodeList.size() > 0) {
                EditSigningFragment.this.signingFareCodeList = signingFareCodeList;
            } else {
                EditSigningFragment.this.signingFareCodeList = null;
                btnFareCode.setText(app.getString(R.string.data_not_found));
            }
        }
    };

    public EditSigningFragment() {
    }

    /**
     * Routes each returning screen by request code: 0 rider deletion, 1 prepay top-up, 2 pay
     * method selection, 3 fare code picker, 4 place picker, 201 QR scanner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 共乘人刪除頁面
        if (requestCode == 0) {
            // The deletion screen returns the remaining rider list and the quota count. When the
            // count extra is missing, the fallback is the task's shPaxQuote for new-version
            // signings and taskQuota otherwise; without a selected task it is -2, which leaves
            // the label unchanged.
            if (resultCode == Activity.RESULT_OK) {
                carpoolList = (ArrayList<String>) data.getSerializableExtra("list");
                setTextCarpool();
                setQuotaCount(data.getIntExtra("quota", selectedTask == null ? -2 : selectedSigning.isNewVersion() ? this.selectedTask.getShPaxQuote() : this.selectedTask.getTaskQuota()));
            }
        } else if (requestCode == 1) { // 加值頁面
            // The balance is fetched again whatever the result code is, so the shown balance
            // follows any top-up made before the user left that screen.
            getPrepayBalance(selectedSigning.getCompanyId());
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen card replaces selectedPayCardBean. setPaymethod then only redraws the
                // button, because its database lookup runs only while no card is selected.
                selectedPayCardBean = (PayCardBean) data.getSerializableExtra("selectedCreditCard");

                setPaymethod();
            }
        } else if (requestCode == 3) {
            // A null pick clears the task's fare code and empties the button. The close button
            // appears only when the button text is non-empty; otherwise the dropdown arrow comes
            // back so the field looks selectable.
            activity.hideKeyboard();
            if (resultCode == Activity.RESULT_OK) {
                SigningFareCode signingFareCode = null;
                signingFareCode = (SigningFareCode) data.getSerializableExtra("selectFareCode");
                selectedSigning.getSigningTask().setSigningFareCode((signingFareCode != null) ? signingFareCode : null);
                btnFareCode.setText(signingFareCode != null ? signingFareCode.getName() : "");
                if (btnFareCode.getText().length() > 0) {
                    btnFareCodeClose.setVisibility(View.VISIBLE);
                    btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    btnFareCodeClose.setVisibility(View.GONE);
                    btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_small_light_gray, 0);
                }
            }
        } else if (requestCode == 4) {
            // PlaceActivity returns the whole point list. It is padded to two entries so that
            // index 0 is always the origin and the last index the destination. Each endpoint's
            // coordinates are saved in the "PickTeam" preferences only when its latitude is above
            // zero; setAddress later reverse-geocodes these saved coordinates when a field is
            // empty. Example: a returned list holding only an origin becomes [origin, null], and
            // only the origin keys are written.
            if (data != null) {
                ArrayList<Address> point = (ArrayList<Address>) data.getSerializableExtra("point");
                if (point.size() < 2) {
                    point.add(null);
                }

                this.point = point;
                if (point.get(0) != null && point.get(0).getLocation() != null && point.get(0).getLocation().latitude > 0) {
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("ebill_on_addr_latitude", String.valueOf(point.get(0).getLocation().latitude)).apply();
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("ebill_on_addr_longitude", String.valueOf(point.get(0).getLocation().longitude)).apply();
                }
                if (point.get(point.size() - 1) != null && point.get(point.size() - 1).getLocation() != null && point.get(point.size() - 1).getLocation().latitude > 0) {
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("ebill_off_addr_latitude", String.valueOf(point.get(point.size() - 1).getLocation().latitude)).apply();
                    app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("ebill_off_addr_longitude", String.valueOf(point.get(point.size() - 1).getLocation().longitude)).apply();
                }

                setAddress();
            }
        } else if (requestCode == 201) {
            // The scanned text is parsed as JSON and its "RiderTel" field is checked against
            // carpoolList. A rider already in the list gets a dialog that offers removal through
            // SigningCarpoolDelete. A new rider is added through SigningCarpoolAdd with the whole
            // QR text. Parse or field errors are only logged through CrashUtil, so the user sees
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String qrcodeString = data.getStringExtra("qrcode");
                    String riderTel = new JSONObject(qrcodeString).getString("RiderTel");
                    if (carpoolList.contains(riderTel)) {
                        JDialog.showDialog(activity, null, app.getString(R.string.esigning_bill_carpool_in_list), -1,
                                app.getString(R.string.esigning_bill_carpool_in_list_remove), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        JDialog.showLoading(activity);
                                        deleteCarpool = new SigningCarpoolDelete(app, deleteCarpoolHandler);
                                        deleteCarpool.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{selectedSigning.getCompanyId(), selectedSigning.getSigningNo(), riderTel, String.valueOf(selectedSigning.isNewVersion())});
                                    }
                                },
                                app.getString(R.string.iknow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        JDialog.showLoading(activity);
                        addCarpool = new SigningCarpoolAdd(app, addCarpoolHandler);
                        // Argument order shared with setTask and the complete button: company id,
                        // signing number, tier key (only for non-task metered signings, else
                        // "-1"), QR text (null in the self-registration calls), task id in task
                        // mode, method, and the new-version flag. Example: task mode, task 7,
                        // fixed price gives [company, signing, "-1", qr, "7", "1", flag].
                        addCarpool.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{
                                selectedSigning.getCompanyId(),
                                selectedSigning.getSigningNo(),
                                !selectedSigning.isTaskMode() && method == 0 ? String.valueOf(quota) : "-1",
                                qrcodeString,
                                selectedSigning.isTaskMode() ? (selectedTask != null ? String.valueOf(selectedTask.getTaskId()) : null) : null,
                                String.valueOf(method),
                                String.valueOf(selectedSigning.isNewVersion())});
                    }

                } catch (Exception e) {
                    CrashUtil.logException(e);
                }
            }
        }
    }

    /**
     * Cancels any of the tracked requests that are still running, so their completion handlers do
     * not run after the fragment stops. The self-registration, fare-code, nego-check, memo-option,
     * tutorial and reverse-geocoding requests are not held in fields and are not cancelled here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (signingListGetV3 != null && signingListGetV3.getStatus() == Status.RUNNING) {
            signingListGetV3.cancel(true);
        }
        if (getNego != null && getNego.getStatus() == Status.RUNNING) {
            getNego.cancel(true);
        }
        if (getQrcode != null && getQrcode.getStatus() == Status.RUNNING) {
            getQrcode.cancel(true);
        }
        if (getCarpool != null && getCarpool.getStatus() == Status.RUNNING) {
            getCarpool.cancel(true);
        }
        if (addCarpool != null && addCarpool.getStatus() == Status.RUNNING) {
            addCarpool.cancel(true);
        }
        if (deleteCarpool != null && deleteCarpool.getStatus() == Status.RUNNING) {
            deleteCarpool.cancel(true);
        }
        if (getPrePayBalanceP2 != null && getPrePayBalanceP2.getStatus() == Status.RUNNING) {
            getPrePayBalanceP2.cancel(true);
        }
    }

    /**
     * The order matters: findView binds every view field, setListener attaches listeners to those
     * fields, and init reads the arguments and fills the views, so neither later step can run
     * before findView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.view_edit_signing, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    /**
     * Every later method assumes these fields are non-null, so each id used here must exist in
     * view_edit_signing.
     */
    private void findView() {

        btnClose = root.findViewById(R.id.btn_close);
        btnComplete = root.findViewById(R.id.btn_complete);
        textStep = root.findViewById(R.id.text_step);

        textSigningTitle = root.findViewById(R.id.text_signing_title);
        btnHelp = root.findViewById(R.id.btn_help);
        btnSigning = root.findViewById(R.id.btn_signing);
        btnNego = root.findViewById(R.id.btn_nego);
        btnMethodMeter = root.findViewById(R.id.btn_method_meter);
        btnMethodFixed = root.findViewById(R.id.btn_method_fixed);

        textCarpool = root.findViewById(R.id.text_rider);
        btnCarpoolScan = root.findViewById(R.id.btn_scan);
        btnCarpoolDelete = root.findViewById(R.id.btn_carpool_delete);
        btnCarpoolHelp = root.findViewById(R.id.btn_carpool_help);
        editDepartment = root.findViewById(R.id.edit_department);
        editFareCode = root.findViewById(R.id.edit_fare_code);
        editComment = root.findViewById(R.id.edit_comment);
        layoutReason = root.findViewById(R.id.layout_reason);
        editReason = root.findViewById(R.id.edit_reason);
        btnTaskLimit = root.findViewById(R.id.drop_task_limit);
        viewAmtLimit = root.findViewById(R.id.view_amount_limit);
        viewCarpool = root.findViewById(R.id.view_carpool);
        viewEdit = root.findViewById(R.id.view_edit);
        viewMethod = root.findViewById(R.id.view_method);
        textTitle = root.findViewById(R.id.title);
        textPrepayBalance = root.findViewById(R.id.text_prepay_balance);
        viewPrepayBalance = root.findViewById(R.id.view_prepay_balance);
        btnPrepayAdd = root.findViewById(R.id.btn_prepay_add);
        textMsg = root.findViewById(R.id.text_msg);
        imgQrcode = root.findViewById(R.id.img_qrcode);
        btnQrRefresh = root.findViewById(R.id.btn_qr_refresh);
        textQuota = root.findViewById(R.id.text_quota);
        textAmtLimitTitle = root.findViewById(R.id.text_task_title);
        viewPaymethod = root.findViewById(R.id.layout_paymethod);
        btnPayMethod = root.findViewById(R.id.btn_paymethod);
        viewMethodFix = root.findViewById(R.id.view_method_fix);
        textProject = root.findViewById(R.id.text_project);
        textProjectRequired = root.findViewById(R.id.text_project_required);
        btnRefresh = root.findViewById(R.id.btn_refresh);
        btnFareCode = root.findViewById(R.id.btn_fare_code);
        layoutProject = root.findViewById(R.id.layout_project);
        btnProjectMode = root.findViewById(R.id.btn_project_mode);
        btnFareCodeClose = root.findViewById(R.id.btn_fare_code_close);
        layoutName = root.findViewById(R.id.layout_name);
        layoutEmCode = root.findViewById(R.id.layout_em_code);
        textEmCodeTitle = root.findViewById(R.id.text_em_code_title);
        editName = root.findViewById(R.id.edit_name);
        editEmCode = root.findViewById(R.id.edit_em_code);
        layoutEnableNoneMeter = root.findViewById(R.id.layout_enable_none_meter);
        checkboxEnableNoneMeter = root.findViewById(R.id.checkbox_enable_none_meter);
        titleBar = root.findViewById(R.id.title_bar);
        layoutAddress = root.findViewById(R.id.layout_address);
        btnOrigin = root.findViewById(R.id.btn_origin);
        btnDestination = root.findViewById(R.id.btn_destination);
        textLine = root.findViewById(R.id.text_line);
        textCommentRequired = root.findViewById(R.id.text_comment_required);
        btnMemoMode = root.findViewById(R.id.btn_memo_mode);
    }

    /**
     * Runs once from onCreateView and again from setEditEnable(true), where it replaces the
     * ride-time listeners with the normal ones. Repeat calls set the same click listeners again
     * and add another pair of text watchers.
     */
    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching signings is offered only on the QR screen and only when there are at
                // least two signings. Choosing one clears selectedNego before setSigning, so the
                // previous signing's fixed route is not applied to the new signing.
                if (carpoolMode == 1 && signingList != null && signingList.size() >= 2) {
                    SelectSigning selectSigning = new SelectSigning();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("signing_list", signingList);
                    bundle.putSerializable("signing", selectedSigning);
                    selectSigning.setArguments(bundle);
                    activity.startFragment(selectSigning, "select_signing", true);
                    selectSigning.setCallback(new SelectSigning.Callback() {
                        @Override
                        public void callback(PaySigningBean signingBean) {
                            JDialog.showLoading(activity);
                            selectedNego = null;
                            setSigning(signingBean);
                        }
                    });
                }
            }
        });
        btnNego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route picker receives the current route list, plus the origin and
                // destination only when each has a location. After a route is picked, setNego
                // applies it and updateAddress moves the endpoints to the route's addresses. The
                // list is then sorted again with the same clear-and-append steps as
                // getNegoHandler, so routes now out of range move to the end.
                SelectNego selectNego = new SelectNego();
                Bundle bundle = new Bundle();
                bundle.putSerializable("nego", negoList);
                if (point != null) {
                    if (point.size() > 0 && point.get(0) != null && point.get(0).getLocation() != null) {
                        bundle.putSerializable("onAddress", point.get(0));
                    }
                    if (point.size() > 1 && point.get(point.size() - 1) != null && point.get(point.size() - 1).getLocation() != null) {
                        bundle.putSerializable("offAddress", point.get(point.size() - 1));
                    }
                }
                selectNego.setArguments(bundle);
                activity.startFragment(selectNego, "select_signing", true);
                selectNego.setCallback(new SelectNego.Callback() {
                    @Override
                    public void callback(PpeNegoMsgBean nego) {
                        setNego(nego, false);

                        updateAddress();
                        enableNegoList.clear();
                        disableNegoList.clear();
                        negoList = oldNegoList;
                        for (int i = 0; i < negoList.size(); i++) {
                            checkNegoAddress(negoList.get(i));
                        }

                        negoList.clear();
                        negoList.addAll(enableNegoList);
                        negoList.addAll(disableNegoList);
                    }
                });
            }
        });

        btnMethodMeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the meter clears the route, which sets method to 0 and hides the nego
                // button.
                setNego(null);
            }
        });

        btnMethodMeter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row for the none-meter option appears only for metered pricing on a dispatch
                // call that is neither a pre-fare call nor a booking. Its checkbox value is saved
                // under "enableNoneMeter" when the user completes.
                if (isChecked && !isPreFare && !isBooking && isDispatchCallCar) {
                    layoutEnableNoneMeter.setVisibility(View.VISIBLE);
                } else {
                    layoutEnableNoneMeter.setVisibility(View.GONE);
                }
            }
        });

        btnMethodFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so isPreFare alone blocks fixed pricing. Otherwise it
                // is blocked only when the signing forbids changing the nego while the focus work
                // has a non-empty work id. The message depends on whether such a work id exists,
                // and the checkbox is unticked again.
                if (isPreFare || selectedSigning.isNegoChgInhibit() && app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
                    String msg = app.getString(R.string.call_car_esigning_bill_nego_pre_fare_diable);
                    if (app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
                        msg = app.getString(R.string.call_car_esigning_bill_nego_pre_fare_disable_msg);
                    }
                    JDialog.showDialog(activity, app.getString(R.string.note), msg, -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    btnMethodFixed.setChecked(false);
                } else {
                    // The default route is the first entry whose endpoints are both in range,
                    // falling back to the first entry. Example: [A out of range, B in range] picks
                    // B; [A out of range] still picks A.
                    if (selectedNego == null && negoList != null) {
                        selectedNego = negoList.get(0);
                        for (PpeNegoMsgBean nego : negoList) {
                            if (!nego.isOnAddressDisable() && !nego.isOffAddressDisable()) {
                                selectedNego = nego;
                                break;
                            }
                        }
                    }
                    setNego(selectedNego);
                    // setNego dims viewMethodFix to 0.4 when it overrides fixed pricing back to
                    // the meter, so an alpha other than 1 here means the user's choice was
                    // reverted and needs explaining.
                    if (viewMethodFix.getAlpha() != 1) {
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.call_car_esigning_bill_nego_pre_fare_msg), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a task registration error is stored, complete only repeats that message
                // and sends nothing.
                if (!addTaskErrorMsg.isEmpty()) {
                    JDialog.showDialog(activity, app.getString(R.string.note), addTaskErrorMsg, -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Signings that carry rider info, carpool, tiers or tasks are registered for
                    // the user before any check. No handler is given, so the response is ignored,
                    // and the request is sent even when a later check stops completion.
                    if (selectedSigning.isReturnRiderInfo() || selectedSigning.isCarpool() || (selectedSigning.getQuota() != null && selectedSigning.getQuota().size() > 0) || selectedSigning.isTaskMode()) {
                        addSelfCarpool = new SigningCarpoolAdd(app, null);
                        addSelfCarpool.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{
                                selectedSigning.getCompanyId(),
                                selectedSigning.getSigningNo(),
                                !selectedSigning.isTaskMode() && method == 0 ? String.valueOf(quota) : "-1",
                                null,
                                selectedSigning.isTaskMode() ? (selectedTask != null ? String.valueOf(selectedTask.getTaskId()) : null) : null,
                                String.valueOf(method),
                                String.valueOf(selectedSigning.isNewVersion())});

                    }

                    // For a locked signing tied to a passed work, the typed department, fare code,
                    // reason and memo are sent through UpdataUnusedSigning if any of them differs
                    // from the stored value. The fare code compared here is always the typed
                    // field, not the list button.
                    if (locked && getArguments().containsKey("work")) {
                        if (!editDepartment.getText().toString().equals(selectedSigning.getDepartment()) ||
                                !editFareCode.getText().toString().equals(selectedSigning.getProjectId()) ||
                                !editReason.getText().toString().equals(selectedSigning.getReason()) ||
                                !editComment.getText().toString().equals(selectedSigning.getMemo())) {
                            new UpdataUnusedSigning(app, null).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{
                                    ((Work) getArguments().getSerializable("work")).getWorkId(),
                                    ((Work) getArguments().getSerializable("work")).getPayState().getSigningString(),
                                    editDepartment.getText().toString(),
                                    editFareCode.getText().toString(),
                                    editReason.getText().toString(),
                                    editComment.getText().toString()});
                        }
                    }

                    // The checks run in a fixed order and the first failure shows its dialog and
                    // stops: a credit card for mode "3" signings, a memo when required, then the
                    // origin and the destination when addresses are mandatory. The card dialog
                    // also offers to open card selection directly.
                    if (selectedSigning.getMode().equals("3") && selectedPayCardBean == null) {
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_creditpay_not_selected), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, app.getString(R.string.esigning_creditpay_selected_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedCreditCard();
                            }
                        });
                    } else if (((selectedSigning.isNewVersion() && selectedSigning.isMemoFlag())
                            || (!selectedSigning.isNewVersion() && selectedSigning.getCompanyId().equals("16446274"))) && editComment.getText().toString().length() == 0) {
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_memo_msg), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else if (selectedSigning.isAddrMust() && point.get(0) == null) {
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_bill_origin_call_car_hint), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.hideKeyboard();
                                dialog.dismiss();
                            }
                        });
                    } else if (selectedSigning.isAddrMust() && (point.size() < 2 || (point.size() >= 2 && point.get(point.size() - 1) == null))){
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_bill_destination_call_car_hint), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.hideKeyboard();
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Works out the fare code to return. For a "list" mode task, a button
                        // label equal to the key text means the list picker is the visible input:
                        // the button text is used (the not-found text becomes empty) and
                        // isListSelected is true. Otherwise the typed text is used and the task's
                        // list pick is dropped. "none" mode always gives an empty code, other
                        // modes use the typed text, and without a task the typed text is used when
                        // present.
                        String fareCode = "";
                        boolean isListSelected = false;
                        if (selectedTask != null) {
                            switch (selectedTask.getFareCodeMode()) {
                                case "list":
                                    if (btnProjectMode.getText().toString().equals(app.getString(R.string.esigning_bill_fare_code_key))) {
                                        if (btnFareCode.getText().toString().equals(app.getString(R.string.data_not_found))) {
                                            fareCode = "";
                                        } else {
                                            fareCode = btnFareCode.getText().toString();
                                        }
                                        isListSelected = true;
                                    } else {
                                        fareCode = editFareCode.getText().toString();
                                        isListSelected = false;
                                        selectedSigning.getSigningTask().setSigningFareCode(null);
                                    }
                                    break;
                                case "none":
                                    fareCode = "";
                                    break;
                                default:
                                    fareCode = editFareCode.getText().toString();
                                    break;
                            }
                        } else {
                            if (editFareCode.getText().length() > 0) {
                                fareCode = editFareCode.getText().toString();
                            }
                        }

                        // Next come the checks that depend on the derived fare code:
                        // company-required fare code, then name, then employee code.
                        if (requiredProjectList.contains(selectedSigning.getCompanyId()) && fareCode.length() == 0) {
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_project_msg), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (selectedSigning.isMemNameRequired() && editName.getText().toString().length() == 0) {
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_name_msg), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (selectedSigning.isEmCodeRequired() && editEmCode.getText().toString().length() == 0) {
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_em_code_msg), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (selectedSigning.isAppCostidRequired() && selectedTask != null && !selectedTask.getFareCodeMode().equals("none") && ((editFareCode.isShown() && editFareCode.getText().toString().length() == 0) || (btnFareCode.isShown() && btnFareCode.getText().toString().length() == 0))) {
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_project_msg).replace(app.getString(R.string.esigning_bill_project_id), selectedSigning.isNewVersion() ? selectedSigning.getAppCostid() : app.getString(R.string.esigning_bill_project_id)), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        } else if (btnMethodFixed.isChecked() && selectedNego != null && selectedNego.isOnAddressDisable() && isOriginLock) {
                            JDialog.showDialog(
                                    activity,
                                    app.getString(R.string.note),
                                    app.getString(R.string.esigning_bill_select_nego_msg_lock),
                                    -1,
                                    app.getString(R.string.understand),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                        } else if (btnMethodFixed.isChecked() && selectedNego != null && selectedNego.isOffAddressDisable() && isDestLock) {
                            JDialog.showDialog(
                                    activity,
                                    app.getString(R.string.note),
                                    app.getString(R.string.esigning_bill_select_nego_msg_lock),
                                    -1,
                                    app.getString(R.string.understand),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                        } else if (btnMethodFixed.isChecked() && selectedNego != null && (selectedNego.isOnAddressDisable() || selectedNego.isOffAddressDisable())) {
                            StringBuilder msg = new StringBuilder(app.getString(R.string.esigning_bill_select_nego_msg))
                                    .append('\n')
                                    .append(app.getString(R.string.esigning_bill_select_nego_path).replace("@start", selectedNego.getOn_addr()).replace("@end", selectedNego.getOf_addr()));
                            JDialog.showDialog(
                                    activity,
                                    app.getString(R.string.note),
                                    msg.toString(),
                                    -1,
                                    app.getString(R.string.esigning_bill_select_nego_change),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        updateAddress();
                                        dialog.dismiss();
                                    },
                                    app.getString(R.string.cancel),
                                    (DialogInterface.OnClickListener) (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                        } else {
                            // All checks passed. QR-paper signings first send any changed name or
                            // employee code, then the typed values are written into
                            // selectedSigning before it goes into the bundle.
                            if (selectedSigning.isQRPaper()) {
                                updateSigningInfo();
                            }

                            activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("enableNoneMeter", checkboxEnableNoneMeter.isChecked()).apply();
                            selectedSigning.setSigning(editDepartment.getText().toString(), fareCode, editComment.getText().toString(), editReason.getText().toString(), isListSelected, editName.getText().toString(), editEmCode.getText().toString());
                            // When a condition is present and the chosen paymethod is not among
                            // its pay methods, the result goes into the host activity's current
                            // intent with "paySwitch" true and with the offset and welfare
                            // cleared. Otherwise a new Intent is used and the callback is also
                            // told. Both paths add the point list only when addresses are
                            // mandatory and points exist, or when the route has both addresses.
                            if (selectedCondition != null && payDisableCondition(paymethod)) {
                                Intent intent = activity.getIntent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("selectedOffset", null);
                                bundle.putSerializable("selectedWelfare", null);
                                bundle.putInt("paymethod", paymethod);
                                bundle.putSerializable("signing", selectedSigning);
                                bundle.putSerializable("nego", method == 1 ? selectedNego : null);
                                bundle.putSerializable("card_bean", selectedPayCardBean);
                                if ((selectedSigning.isAddrMust() && point != null && point.size() > 0) || (selectedNego != null && selectedNego.getOnAddress() != null && selectedNego.getOfAddress() != null)) {
                                    bundle.putSerializable("point", point);
                                }
                                bundle.putBoolean("paySwitch", true);
                                intent.putExtras(bundle);
                                activity.setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Intent data = new Intent();

                                Bundle bundle = new Bundle();
                                bundle.putInt("paymethod", paymethod);
                                bundle.putSerializable("signing", selectedSigning);
                                bundle.putSerializable("nego", method == 1 ? selectedNego : null);
                                bundle.putSerializable("card_bean", selectedPayCardBean);
                                if ((selectedSigning.isAddrMust() && point != null && point.size() > 0) || (selectedNego != null && selectedNego.getOnAddress() != null && selectedNego.getOfAddress() != null)) {
                                    bundle.putSerializable("point", point);
                                }
                                data.putExtras(bundle);
                                activity.setResult(Activity.RESULT_OK, data);

                                if (callback != null) {
                                    callback.callback(bundle);
                                }
                                finish();
                            }

                            // Runs after finish() has been called, on both paths, and remembers
                            // the chosen company id in the "BankSetting" preferences.
                            bankSetting.edit().putString("signing_company_id", selectedSigning.getCompanyId()).apply();
                        }
                    }
                }
            }
        });

        btnCarpoolScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without camera permission it asks for it with code 101.
                // onRequestPermissionsResult then opens the scanner if permission is granted, so
                // the user does not have to tap again.
                if (checkCameraPermission()) {
                    Intent intent = new Intent(activity, SigningCarpoolScanQrcode.class);
                    startActivityForResult(intent, 201);
                } else {
                    PermissionTool.requestCameraPermission(activity, 101);
                }
            }
        });

        btnCarpoolHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog's gallery button fetches the carpool tutorial pages. The gallery
                // activity opens only when at least one page comes back; an empty or null response
                // does nothing.
                JDialog.showDialog(activity, app.getString(R.string.note),
                        selectedSigning.getCarpoolHelpMsg(),
                        app.getString(R.string.iknow),
                        app.getString(R.string.esigning_bill_carpool_help_gallery),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        true,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GetTutorialCarPool tutorialCarPool = new GetTutorialCarPool(
                                        app,
                                        new OnTaskCompleted<ArrayList<TutorialGallery>>() {
                                            @Override
                                            public void onTaskCompleted(ArrayList<TutorialGallery> response) {
                                                if (response != null && response.size() > 0) {
                                                    Intent intent = new Intent(activity, ActivityTutorialGallery.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("help_gallery", response);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                tutorialCarPool.executeOnExecutor(
                                        Executors.newSingleThreadExecutor(),
                                        tutorialCarPool.new Request(app.getString(R.string.appTypeNew)));
                            }
                        },
                        -1);
            }
        });
        btnTaskLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created once and takes its width from the button on the first open;
                // later opens reuse it. The adapter and item listener are set again on every open
                // because the same list shows either tasks or amount tiers, depending on the
                // current signing.
                if (dropAmtLimit == null) {
                    dropAmtLimit = new PopupWindow(activity);
                    dropAmtLimit.setWidth(v.getWidth());
                    dropAmtLimit.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                    View view = getLayoutInflater().inflate(R.layout.view_drop_signing_amount_limit, null, false);
                    listAmtLimit = view.findViewById(R.id.list_amount_limit);
                    dropAmtLimit.setContentView(view);
                    dropAmtLimit.setBackgroundDrawable(null);
                    dropAmtLimit.setOutsideTouchable(true);
                }

                if (selectedSigning.isTaskMode()) {
                    if (signingTaskAdapter == null) {
                        signingTaskAdapter = new SigningTaskAdapter(activity);
                    }

                    listAmtLimit.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos, int id) {
                            SigningTask task = signingTaskAdapter.getItem(pos);
                            // Complete is re-enabled before setTask so that a task picked after a
                            // failed one can be used. setTaskHandler may disable it again if the
                            // new task's registration fails.
                            btnComplete.setEnabled(true);
                            btnComplete.setAlpha(1);
                            setTask(task);
                            dropAmtLimit.dismiss();
                        }
                    });
                    listAmtLimit.setAdapter(signingTaskAdapter);
                    signingTaskAdapter.setList(selectedSigning.getTask());
                } else {
                    if (amountLimitAdapter == null) {
                        amountLimitAdapter = new SigningAmountLimitAdapter(activity);
                    }

                    listAmtLimit.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos, int id) {
                            // An amount-tier row is a Pair of title and key; setQuota stores the
                            // key and clears any selected task.
                            Pair<String, Integer> quota = amountLimitAdapter.getItem(pos);

                            setQuota(quota);
                            dropAmtLimit.dismiss();
                        }
                    });
                    listAmtLimit.setAdapter(amountLimitAdapter);
                    if (selectedSigning.getQuota() != null) {
                        amountLimitAdapter.setList(selectedSigning.getQuota());
                    }
                }
                dropAmtLimit.showAsDropDown(v);
            }
        });

        btnFareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only for "list" mode tasks whose fare-code list loaded with
                // entries, and not after setQuota cleared the task. It receives the current pick
                // and the label text, new-version signings using their own appCostid when it is
                // non-empty, and its result returns under request code 3.
                if (selectedTask != null && selectedTask.getFareCodeMode().equals("list")) {
                    if (signingFareCodeList != null && signingFareCodeList.size() > 0) {
                        Intent intent = new Intent(activity, SelectSigningFareCode.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectTaskId", selectedSigning.getSigningTask().getTaskId());
                        bundle.putString("appCostid", selectedSigning.isNewVersion() && selectedSigning.getAppCostid().length() > 0 ? selectedSigning.getAppCostid() : app.getString(R.string.esigning_bill_project_id));
                        bundle.putSerializable("selectFareCode", selectedSigning.getSigningTask().getSigningFareCode());
                        bundle.putSerializable("signingFareCodeList", signingFareCodeList);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 3);
                    }
                }
            }
        });
        btnProjectMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                // The button label names the mode that a tap switches to. Switching to the list
                // shows the picker button with either the close button or the dropdown arrow;
                // switching to typed entry hides the picker and empties the typed field, leaving
                // the list pick on the hidden button.
                if (btnProjectMode.getText().toString().equals(app.getString(R.string.esigning_bill_fare_code_list))) {
                    btnProjectMode.setText(app.getString(R.string.esigning_bill_fare_code_key));
                    btnFareCode.setVisibility(View.VISIBLE);
                    if (btnFareCode.getText().length() > 0) {
                        btnFareCodeClose.setVisibility(View.VISIBLE);
                        btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        btnFareCodeClose.setVisibility(View.GONE);
                        btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_small_light_gray, 0);
                    }
                    editFareCode.setVisibility(View.GONE);
                } else {
                    btnProjectMode.setText(app.getString(R.string.esigning_bill_fare_code_list));
                    btnFareCode.setVisibility(View.GONE);
                    btnFareCodeClose.setVisibility(View.GONE);
                    editFareCode.setVisibility(View.VISIBLE);
                    editFareCode.setText("");
                }
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also triggered by setSigning through performClick for the first automatic
                // showing; signings with an empty help message never open a dialog.
                if (selectedSigning.getHelpMsg().length() > 0) {
                    dialog = JDialog.showDialog(activity, null, selectedSigning.getHelpMsg(), -1);
                }
            }
        });

        //點擊選擇安心付卡別鈕
        btnPayMethod.setOnClickListener(new View.OnClickListener() {
            // Opens card or reimbursement selection according to the signing's mode.
            @Override
            public void onClick(View v) {
                selectedCreditCard();
            }
        });

        btnCarpoolDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no riders a notice is shown. Otherwise the deletion screen gets the list
                // and the signing's identifiers and returns under request code 0.
                if (carpoolList.size() == 0) {
                    JDialog.showDialog(activity, null, "未加入共乘人。", -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, SigningCarpoolDeleteActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", carpoolList);
                    bundle.putString("company_id", selectedSigning.getCompanyId());
                    bundle.putString("signing_no", selectedSigning.getSigningNo());
                    bundle.putBoolean("isNewVersion", selectedSigning.isNewVersion());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        btnPrepayAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-up opens in mode "2" with the signing list and the current signing; on
                // return, request code 1 fetches the balance again.
                Intent intent = new Intent(activity, ActivityPointAdd.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", "2");
                bundle.putSerializable("signingList", signingList);
                bundle.putSerializable("signing", selectedSigning);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        btnQrRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the QR code for the last tier key. selectQuota is null for task
                // signings, which matches the first QR request setSigning makes for them.
                if (selectedSigning != null && selectedSigning.getCompanyId() != null) {
                    getQrcode(selectedSigning.getCompanyId(), selectQuota);
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSigningListV3();
            }
        });

        btnFareCodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the shown fare code and the task's list pick, so completion returns
                // an empty list code.
                btnFareCode.setText("");
                selectedSigning.getSigningTask().setSigningFareCode(null);
            }
        });

        btnMemoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideKeyboard();
                CharSequence mode = btnMemoMode.getText();
                // Same label scheme as the project mode button. Switching to the dropdown clears
                // the memo and makes it non-focusable, so taps reach the click listener that opens
                // the options. Switching back makes it editable and fully visible again.
                if (app.getString(R.string.esigning_bill_fare_code_list).equals(mode == null ? "" : mode.toString())) {
                    btnMemoMode.setText(app.getString(R.string.esigning_bill_fare_code_key));
                    editComment.setText("");
                    editComment.setFocusable(false);
                } else {
                    btnMemoMode.setText(app.getString(R.string.esigning_bill_fare_code_list));
                    editComment.setText("");
                    editComment.setFocusableInTouchMode(true);
                    editComment.setEnabled(true);
                    editComment.setAlpha(1);
                }
            }
        });

        editComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence mode = btnMemoMode.getText();
                // The dropdown opens when the server memo type is "dropdown" or the memo mode
                // label shows the key text, and only if options exist. The popup and reasonAdapter
                // are created once, so the adapter keeps the option list that was current when it
                // was first built.
                if (("dropdown".equals(ppeMemoType) || app.getString(R.string.esigning_bill_fare_code_key).equals(mode == null ? "" : mode.toString())) && ppeMemoOptionList != null && ppeMemoOptionList.size() > 0) {
                    if (dropReason == null) {
                        dropReason = new PopupWindow(activity);
                        dropReason.setWidth(v.getWidth());
                        dropReason.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

                        View view = getLayoutInflater().inflate(R.layout.view_drop_signing_amount_limit, null, false);
                        listReason = view.findViewById(R.id.list_amount_limit);
                        dropReason.setContentView(view);
                        dropReason.setBackgroundDrawable(null);
                        dropReason.setOutsideTouchable(true);
                    }
                    if (reasonAdapter == null) {
                        reasonAdapter = new ReasonAdapter(activity, ppeMemoOptionList);
                    }
                    listReason.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
                        @Override
                        public void onClick(View view, int pos, int id) {
                            editComment.setText(reasonAdapter.getItem(pos));
                            dropReason.dismiss();
                        }
                    });
                    listReason.setAdapter(reasonAdapter);
                    dropReason.showAsDropDown(v);
                }
            }
        });

        btnOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked origin cannot be edited; otherwise the place picker opens on index 0.
                if (!isOriginLock) {
                    toPlaceActivity(0);
                }
            }
        });

        btnOrigin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A filled field gets the solid background and an empty one the stroke outline,
                // matching what setAddress sets. As for the destination, getResources needs an
                // attached fragment, and a reverse-geocoding response can change the text after
                // the fragment is detached.
                if (isAdded()) {
                    if (s.length() > 0) {
                        btnOrigin.setBackground(getResources().getDrawable(R.drawable.edit_text_dialog));
                    } else {
                        btnOrigin.setBackground(getResources().getDrawable(R.drawable.edit_text_dialog_stroke));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDestLock) {
                    // Pads the list so the destination has its own slot, then opens the picker on
                    // the last index. The picker returns the whole list under request code 4.
                    if (point != null && point.size() < 2) {
                        point.add(null);
                    }
                    toPlaceActivity(point.size() > 0 ? point.size() - 1 : 0);
                }
            }
        });

        btnDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getResources needs an attached fragment, and text can change while the fragment
                // is not attached, for example from a reverse-geocoding response.
                if (isAdded()) {
                    if (s.length() > 0) {
                        btnDestination.setBackground(getResources().getDrawable(R.drawable.edit_text_dialog));
                    } else {
                        btnDestination.setBackground(getResources().getDrawable(R.drawable.edit_text_dialog_stroke));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Reads the launch arguments into fields; the "signing" argument may be absent on first use.
     * For a locked signing with a saved task id of at least zero, the task list is cut down to
     * that single task, so the task picker can offer nothing else.
     */
    private void init() {

        Bundle bundle = getArguments();

        selectedSigning = (PaySigningBean) bundle.getSerializable("signing");
        locked = bundle.getBoolean("lock", false);
        carpoolMode = bundle.getInt("carpool_mode", 0);

        if (bundle.containsKey("isPreFare")) {
            isPreFare = bundle.getBoolean("isPreFare", false);
        }

        signingList = (ArrayList<PaySigningBean>) bundle.getSerializable("signing_list");

        selectedNego = (PpeNegoMsgBean) bundle.getSerializable("nego");
        isBooking = bundle.getBoolean("isBooking", false);
        isQRSigning = bundle.getBoolean("isQRSigning", false);
        isOriginLock = bundle.getBoolean("isOriginLock", false);
        isDestLock = bundle.getBoolean("isDestLock", false);
        isDispatchCallCar = bundle.getBoolean("isDispatchCallCar", false);
        paymethod = bundle.getInt("paymethod", -1);
        isShowTitleBar = bundle.getBoolean("isShowTitleBar", false);
        if (bundle.containsKey("point") && bundle.getSerializable("point") != null) {
            point = (ArrayList<Address>) bundle.getSerializable("point");
        }
        if (bundle.containsKey("selectedCondition")) {
            selectedCondition = (Condition) bundle.getSerializable("selectedCondition");
        }
        if (locked) {
            if (selectedSigning != null && selectedSigning.getSigningTask() != null && selectedSigning.getSigningTask().getTaskId() > -1) {
                selectedTask = selectedSigning.getSigningTask();


                ArrayList<SigningTask> taskList = new ArrayList<>();
                taskList.add(selectedTask);


                selectedSigning.setTask(taskList);
            }
        }

        // bankSetting must be assigned before initCreditpay, because setPaymethod writes the last
        // card's id into it. The none-meter checkbox starts ticked unless a saved choice says
        // otherwise.
        bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
        checkboxEnableNoneMeter.setChecked(activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getBoolean("enableNoneMeter", true));

        initCreditpay();
        setCarpoolMode();
        // setAddress also pads point to two entries, which the later address checks and index
        // lookups depend on.
        setAddress();

        // When unlocked, a list passed in is filtered the same way as a fetched one; without one,
        // the list is fetched. A locked signing is applied directly and switching is disabled.
        if (!locked) {
            if (signingList == null) {
                getSigningListV3();
            } else {
                setSigningList(selectedSigning != null && selectedSigning.getMode().equals("4") ? filterSigning(signingList, true) : filterSigning(signingList, false));
            }
        } else {
            setSigning(selectedSigning);
            setCarpoolEditMod(false);
        }
    }

    /**
     * Pads point to two entries and fills the origin and destination fields, but only when
     * addresses are mandatory and the screen is in normal mode. An empty endpoint with coordinates
     * saved in "PickTeam" is reverse-geocoded: the field is set to empty now and replaced when the
     * response arrives. If the saved text is not a number, Double.parseDouble throws.
     */
    private void setAddress(){
        if (point.size() == 0) {
            point.add(null);
            point.add(null);
        } else if (point.size() == 1) {
            point.add(null);
        }
        if (selectedSigning != null && selectedSigning.isAddrMust() && carpoolMode == 0) {
            String[] origin = new String[]{point != null && point.size() >= 1 && point.get(0) != null && point.get(0).getDisplay() != null ? point.get(0).getDisplay() : ""};
            String[] destination = new String[]{point != null && point.size() >= 2 && point.get(point.size() - 1) != null && point.get(point.size() - 1).getDisplay() != null ? point.get(point.size() - 1).getDisplay() : ""};
            if (origin[0].length() == 0) {
                String latitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("ebill_on_addr_latitude", "");
                String longitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("ebill_on_addr_longitude", "");
                if (!latitude.isEmpty() && !longitude.isEmpty()) {
                    new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response response) {
                            if (response != null && response.getAddress() != null) {
                                point.set(0, response.getAddress());
                                btnOrigin.setText(response.getAddress().getDisplay());
                            }
                        }
                    }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                }
            }
            if (destination[0].length() == 0) {
                String latitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("ebill_off_addr_latitude", "");
                String longitude = activity.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("ebill_off_addr_longitude", "");
                if (!latitude.isEmpty() && !longitude.isEmpty()) {
                    new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response response) {
                            if (response != null && response.getAddress() != null) {
                                point.set(point.size() - 1, response.getAddress());
                                btnDestination.setText(response.getAddress().getDisplay());
                            }
                        }
                    }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                }
            }
            btnOrigin.setText(origin[0]);
            btnOrigin.setBackground(point != null && point.size() >= 1 && point.get(0) != null && point.get(0).getDisplay() != null ? getResources().getDrawable(R.drawable.edit_text_dialog) : getResources().getDrawable(R.drawable.edit_text_dialog_stroke));
            btnDestination.setText(destination[0]);
            btnDestination.setBackground(point != null && point.size() >= 2 && point.get(point.size() - 1) != null && point.get(point.size() - 1).getDisplay() != null ? getResources().getDrawable(R.drawable.edit_text_dialog) : getResources().getDrawable(R.drawable.edit_text_dialog_stroke));
        }
    }

    /**
     * target is the index in point to edit (0 for the origin, the last index for the destination).
     * The lock flags let the picker refuse edits too.
     */
    public final void toPlaceActivity(int target) {
        Intent intent = new Intent(activity, PlaceActivity.class);
        Bundle bundle = new Bundle();
        if (point != null && point.size() > 0) {
            bundle.putSerializable("point", point);
        }
        bundle.putBoolean("isOriginLock", isOriginLock);
        bundle.putBoolean("isDestLock", isDestLock);
        bundle.putInt("target", target);
        intent.putExtras(bundle);
        startActivityForResult(intent, 4);
    }

    /**
     * Builds a label prefix followed by the last four characters of each rider entry, separated by
     * commas. Example: ["abcd1234", "wxyz5678"] gives prefix + "1234, 5678". An entry shorter than
     * four characters makes substring throw.
     */
    public void setTextCarpool() {
        StringBuilder list = new StringBuilder(app.getString(R.string.esigning_bill_carpool_list));
        for (int i = 0; i < carpoolList.size(); i++) {
            String tel = carpoolList.get(i);
            if (i != 0) {
                list.append(", ");
            }
            list.append(tel.substring(tel.length() - 4));
        }

        textCarpool.setText(list);
    }

    /**
     * The loading indicator is shown only while the activity is alive; getSigningHandler dismisses
     * it. The request is sent with two empty strings.
     */
    private void getSigningListV3() {
        if (!activity.isDestroy() && !activity.isFinishing()) {
            JDialog.showLoading(activity);
        }

        signingListGetV3 = new SigningListGetV3(app, getSigningHandler);
        signingListGetV3.executeOnExecutor(Executors.newSingleThreadExecutor(), signingListGetV3.new Request("", ""));
    }

    /**
     * getNegoHandler handles the result; onStop can cancel the request through the getNego field.
     */
    private void getNegoList(String signingNo) {
        getNego = new SigningNegoGet(app, getNegoHandler);
        getNego.executeOnExecutor(Executors.newSingleThreadExecutor(), signingNo);
    }

    /**
     * Keeps the current selection when its signing number is in the new list. In QR-signing mode
     * the current selection is always kept, even if the list lacks it. Otherwise the first signing
     * is used. An empty list shows a notice and closes the fragment.
     */
    public final void setSigningList(ArrayList<PaySigningBean> result) {

        signingList = result;

        if (signingList.size() > 0) {
            PaySigningBean initSigning = signingList.get(0);
            if (selectedSigning != null) {
                if (!isQRSigning) {
                    for (PaySigningBean signingBean : signingList) {
                        if (selectedSigning.getSigningNo().equals(signingBean.getSigningNo())) {
                            initSigning = selectedSigning;
                            break;
                        }
                    }
                } else {
                    initSigning = selectedSigning;
                }
            }

            setSigning(initSigning);
        } else {
            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_unavailable), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Applies a signing to every view and starts the requests it depends on. It resets the task
     * error and the memo options first, so nothing from the previous signing blocks or fills the
     * new one.
     */
    private void setSigning(PaySigningBean signingBean) {
        addTaskErrorMsg = "";
        selectedSigning = signingBean;
        ppeMemoOptionList = null;

        if (signingBean.getHelpMsg().length() > 0 && carpoolMode == 0) {
            btnHelp.setVisibility(View.VISIBLE);
            textLine.setVisibility(View.VISIBLE);
            // Opens the help automatically only once per signing number, during ride time, on the
            // normal screen and for non-reimbursement signings.
            if (!checkedHelpMsg.contains(signingBean.getSigningNo()) && signingBean.isRideTime() && carpoolMode == 0 && !selectedSigning.getMode().equals("4")) {
                btnHelp.performClick();
                checkedHelpMsg.add(signingBean.getSigningNo());
            }
        } else {
            btnHelp.setVisibility(View.GONE);
            textLine.setVisibility(View.GONE);
        }

        // Fills the @cname and @ppe_id placeholders in the label with the company name and the
        // signing number.
        btnSigning.setText(app.getString(R.string.esigning_bill_select_signing_bill_text).replace("@cname", signingBean.getCompanyName()).replace("@ppe_id", signingBean.getSigningNo()));

        editDepartment.setText(signingBean.getDepartment());
        textProject.setText(signingBean.isNewVersion() ? signingBean.getAppCostid() : app.getString(R.string.esigning_bill_project_id));
        editFareCode.setHint(signingBean.isNewVersion() ? getString(R.string.esigning_bill_fare_code_key_hint).replace("@appCostid", signingBean.getAppCostid()) : getString(R.string.esigning_bill_fare_code_key_hint).replace("@appCostid", app.getString(R.string.esigning_bill_project_id)));
        btnFareCode.setHint(signingBean.isNewVersion() ? getString(R.string.esigning_bill_fare_code_key_hint).replace("@appCostid", signingBean.getAppCostid()) : getString(R.string.esigning_bill_fare_code_key_hint).replace("@appCostid", app.getString(R.string.esigning_bill_project_id)));
        textEmCodeTitle.setText(signingBean.getEmCodeTitle().length() > 0 ? signingBean.getEmCodeTitle() : app.getString(R.string.esigning_bill_em_code));
        layoutReason.setVisibility(signingBean.isShowRemark() ? View.VISIBLE : View.GONE);
        layoutName.setVisibility(signingBean.isMemNameRequired() ? View.VISIBLE : View.GONE);
        layoutEmCode.setVisibility(signingBean.isEmCodeRequired() ? View.VISIBLE : View.GONE);
        editFareCode.setVisibility(signingBean.isAppCostidRequired() ? View.VISIBLE : View.GONE);
        layoutAddress.setVisibility(signingBean.isAddrMust() && carpoolMode == 0 ? View.VISIBLE : View.GONE);
        // Shows the memo-required marker by the same rule the complete button enforces.
        textCommentRequired.setVisibility(selectedSigning.isNewVersion() && selectedSigning.isMemoFlag() || (!selectedSigning.isNewVersion() && selectedSigning.getCompanyId().equals("16446274")) ? View.VISIBLE : View.GONE);

        editName.setText(signingBean.getMemName());
        editEmCode.setText(signingBean.getEmCode());

        setProjectRequied();

        // A stored project id goes onto the list button when it was picked from a list, and into
        // the typed field otherwise.
        if (signingBean.isListSelected()) {
            if (signingBean.getProjectId().length() > 0) {
                btnFareCode.setText(signingBean.getProjectId());
                btnFareCodeClose.setVisibility(View.VISIBLE);
                btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                btnFareCodeClose.setVisibility(View.GONE);
                btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_small_light_gray, 0);
            }
        } else {
            editFareCode.setText(signingBean.getProjectId());
        }
        editComment.setText(signingBean.getMemo());
        editReason.setText(signingBean.getReason());

        viewPaymethod.setVisibility(View.GONE);
            //新增 Autocomplete
            SigningProjectIdAutocompleteAdapter  autocompleteAdapter =
                            new SigningProjectIdAutocompleteAdapter(activity, R.layout.item_autocomplete_signing_project_id, signingBean.getCompanyId());
            // The typed fare-code field suggests project ids for the signing's company through its
            // autocomplete adapter.
            editFareCode.setAdapter(autocompleteAdapter);

        // Meter pricing and the assigned-nego state are reset here; getNegoHandler may lock them
        // again for QR-paper signings.
        setMeterValid(true);
        isAssignNego = false;
        assignNego = -1;

        // Only mode "2" fetches a prepay balance. The other modes cancel a balance request that is
        // still running, so a late response cannot fill the balance text just cleared.
        switch (signingBean.getMode()) {
            case "1": // PP
                viewMethod.setVisibility(View.VISIBLE);
                viewPrepayBalance.setVisibility(View.GONE);
                textPrepayBalance.setText(null);
                if (getPrePayBalanceP2 != null && getPrePayBalanceP2.getStatus() == Status.RUNNING) {
                    getPrePayBalanceP2.cancel(true);
                }
                break;
            case "2": // 加值專案
                viewMethod.setVisibility(View.GONE);
                getPrepayBalance(signingBean.getCompanyId());
                viewPrepayBalance.setVisibility(View.VISIBLE);
                break;
            case "3": // 安信付
                viewMethod.setVisibility(View.GONE);
                viewPrepayBalance.setVisibility(View.GONE);
                viewPaymethod.setVisibility(View.VISIBLE);
                textPrepayBalance.setText(null);
                if (getPrePayBalanceP2 != null && getPrePayBalanceP2.getStatus() == Status.RUNNING) {
                    getPrePayBalanceP2.cancel(true);
                }
                break;
            case "4": // 報帳
                viewMethod.setVisibility(View.GONE);

                textTitle.setText(app.getString(R.string.reimburse_edit_title));
                textSigningTitle.setText(app.getString(R.string.reimburse_edit_signing_title));
                viewPrepayBalance.setVisibility(View.GONE);
                viewPaymethod.setVisibility(View.GONE);
                textPrepayBalance.setText(null);
                if (getPrePayBalanceP2 != null && getPrePayBalanceP2.getStatus() == Status.RUNNING) {
                    getPrePayBalanceP2.cancel(true);
                }
                break;
        }

        // On the QR screen the old QR image is cleared. Task signings with at least one coride
        // task ask for a QR code right away with no tier; task signings without one show the
        // server's no-coride message. Non-task signings ask for the code when setQuota runs.
        if (carpoolMode == 1) {
            imgQrcode.setVisibility(View.GONE);
            btnQrRefresh.setVisibility(View.GONE);
            Glide.with(activity).load("").into(imgQrcode);
            imgQrcode.setVisibility(View.GONE);
            if (signingBean.isTaskMode()) {
                boolean corideFlag = false;
                for (SigningTask task : signingBean.getTask()) {
                    if (task.isCorideFlag()) {
                        corideFlag = true;
                        break;
                    }
                }
                if (corideFlag) {
                    selectQuota = null;
                    getQrcode(selectedSigning.getCompanyId(), null);
                }else {
                    textMsg.setText(signingBean.getNoCorideMsg2());
                }
            }
        }

        if (signingBean.isTaskMode()) {
            textAmtLimitTitle.setText(signingBean.isNewVersion() ? signingBean.getAppTask() : app.getString(R.string.esigning_bill_task));
            // In normal mode the tier is reset and the saved task, or else the first task, is
            // applied through initTask, which keeps the stored fare code. The carpool section and
            // rider sync follow if any task is a coride or accumulate-quota task.
            if (carpoolMode == 0) {
                quota = -1;
                textQuota.setVisibility(View.GONE);

                if (signingBean.getTask() != null && signingBean.getTask().size() == 0) {
                    viewAmtLimit.setVisibility(View.GONE);
                    selectedTask = null;
                } else {
                    viewAmtLimit.setVisibility(View.VISIBLE);
                    initTask(selectedSigning != null && selectedSigning.getSigningTask() != null ? selectedSigning.getSigningTask() : signingBean.getTask().get(0));
                }

                boolean isCarpool = signingBean.isCarpool();

                if (signingBean.isTaskMode() && signingBean.getTask() != null) {
                    isCarpool = false;
                    for (SigningTask task : signingBean.getTask()) {
                        if (task.isCorideFlag() || task.isAccumQuotaFlag()) {
                            isCarpool = true;
                            break;
                        }
                    }
                }

                if (isCarpool) {
                    carpoolList = new ArrayList<>();
                    setTextCarpool();
                    syncCarpool();
                } else {
                    textCarpool.setVisibility(View.GONE);
                    viewCarpool.setVisibility(View.GONE);
                }
            } else {
                viewAmtLimit.setVisibility(View.GONE);
            }
        } else {
            // New-version non-task signings still carry tasks; the first one is applied once
            // through initTask, which keeps the stored fare code, or an error dialog is shown
            // when there are none.
            if (selectedSigning.isNewVersion()) {
                if (selectedSigning.getTask() != null && selectedSigning.getTask().size() > 0) {
                    viewAmtLimit.setVisibility(View.VISIBLE);
                    selectedTask = selectedSigning.getTask(0);
                } else {
                    JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_bill_select_signing_task_error), -1);
                }
                if (selectedTask != null) {
                    initTask(selectedTask);
                }
            }

            textAmtLimitTitle.setText(app.getString(R.string.esigning_bill_amount_limit));

            if (!locked && selectedTask == null) {
                selectedTask = null;
            }

            // The first amount tier is preselected through setQuota, which also clears
            // selectedTask. Without tiers, the tier row and the project mode button are hidden and
            // quota becomes -1.
            if (signingBean.getQuota() != null && signingBean.getQuota().size() > 0) {
                viewAmtLimit.setVisibility(View.VISIBLE);

                setQuota(new Pair<>(signingBean.getQuota().valueAt(0), signingBean.getQuota().keyAt(0)));
            } else {
                viewAmtLimit.setVisibility(View.GONE);
                btnProjectMode.setVisibility(View.GONE);
                quota = -1;
                textQuota.setVisibility(View.GONE);
            }

            if (signingBean.isCarpool() && carpoolMode == 0) {
                carpoolList = new ArrayList<>();
                setTextCarpool();
                textCarpool.setVisibility(View.VISIBLE);
                viewCarpool.setVisibility(View.VISIBLE);
                syncCarpool();
            } else {
                textCarpool.setVisibility(View.GONE);
                viewCarpool.setVisibility(View.GONE);
            }
        }

        // A locked signing re-applies the passed route without fetching. Otherwise routes are
        // fetched only for nego signings in ride time on the normal screen. In the other case
        // fixed pricing is disabled and the loading indicator is cancelled here, because
        // getNegoHandler will not run.
        if (locked) {
            initNego(selectedNego);
        } else {
            if (signingBean.isNego() && signingBean.isRideTime() && carpoolMode == 0) {
                getNegoList(signingBean.getSigningNo());
            } else {
                setNegoValid(false);
                selectedNego = null;
                negoList = null;
                JDialog.cancelLoading();
            }
        }

        if (!signingBean.isRideTime() && carpoolMode == 0) {
            JDialog.showDialog(activity, app.getString(R.string.note), signingBean.getRideTimeMsg(), -1);
        }
        // Memo options are fetched only on the normal screen. Options from the server clear the
        // stored memo on the bean. Old-version signings of one fixed company always use a dropdown
        // with two fixed options. The ride-time lock and the mode layout are applied only in this
        // handler, after the options are known, because setEditEnable chooses between dropdown and
        // free text by them.
        if (carpoolMode == 0) {
            new GetPpeMemoOption(app, new OnTaskCompleted<GetPpeMemoOption.Result>() {
                @Override
                public void onTaskCompleted(GetPpeMemoOption.Result result) {
                    if (result != null) {
                        ppeMemoType = result.getMemoFieldType();
                        btnMemoMode.setVisibility("both".equals(ppeMemoType) ? View.VISIBLE : View.GONE);
                        if (result.getOptionList() != null && result.getOptionList().size() > 0) {
                            signingBean.setMemo("");
                            ppeMemoOptionList = result.getOptionList();
                        }
                    }
                    if (!selectedSigning.isNewVersion() && selectedSigning.getCompanyId().equals("16446274")) {
                        ppeMemoType = "dropdown";
                        ppeMemoOptionList = new ArrayList<>(Arrays.asList("上班接駁", "下班接駁"));
                    }
                    setEditEnable(signingBean.isRideTime());
                    setCarpoolMode();
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), selectedSigning.getCompanyId());
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the project row does not shift when
     * the marker disappears.
     */
    public final void setProjectRequied() {
        if (requiredProjectList.contains(selectedSigning.getCompanyId()) || selectedSigning.isAppCostidRequired()) {
            textProjectRequired.setVisibility(View.VISIBLE);
        } else {
            textProjectRequired.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isInit true is passed on to setTask, so re-applying a route keeps the task's stored fare
     * code instead of clearing it.
     */
    public final void initNego(PpeNegoMsgBean nego) {
        setNego(nego, true);
    }

    public final void setNego(PpeNegoMsgBean nego) {
        setNego(nego, false);
    }

    /**
     * Works in three steps: apply a route that has a non-negative sn or else fall back to the
     * meter, then override back to the meter when pre-fare or a nego-change block applies.
     * Example: isPreFare with a route given first sets method 1, then the override resets it to 0,
     * dims the fixed section to 0.4 and changes its label.
     */
    public final void setNego(PpeNegoMsgBean nego, boolean isInit) {
        if (nego != null && nego.getSn() > -1) {
            setNegoValid(true);
            btnMethodMeter.setChecked(false);
            btnMethodFixed.setChecked(true);
            method = 1;
            btnNego.setVisibility(View.VISIBLE);
            selectedNego = nego;
            // The label fills @start, @end and @price; the price gets thousands separators from
            // formatterPrice.
            btnNego.setText(app.getString(R.string.esigning_bill_pricing_method_fixed_text)
                    .replace("@start", nego.getOn_addr())
                    .replace("@end", nego.getOf_addr())
                    .replace("@price", formatterPrice(nego.getPrice())));

            // The task is applied again so its self-registration is resent with the new method,
            // which decides whether setTaskHandler shows the quota.
            if (selectedSigning.isTaskMode()) {
                if (selectedTask != null) {
                    setTask(selectedTask, isInit);
                }
            } else {
                viewAmtLimit.setVisibility(View.GONE);
            }
            // Flags the route against the current endpoints, then updateAddress moves the
            // endpoints to the route's own addresses and checks again.
            checkNegoAddress(nego);
            updateAddress();
        } else {
            btnMethodMeter.setChecked(true);
            btnMethodFixed.setChecked(false);
            method = 0;
            btnNego.setVisibility(View.GONE);
            if (selectedSigning.isTaskMode()) {
                if (selectedTask != null) {
                    setTask(selectedTask, isInit);
                }
            } else {
                viewAmtLimit.setVisibility(selectedSigning.getQuota() != null && selectedSigning.getQuota().size() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        if (isPreFare || selectedSigning.isNegoChgInhibit() && app.getFocusWork() != null && app.getFocusWork().getWorkId() != null && app.getFocusWork().getWorkId().length() > 0) {
            viewMethodFix.setAlpha(0.4f);
            btnMethodMeter.setChecked(true);
            btnMethodFixed.setChecked(false);
            method = 0;
            btnNego.setVisibility(View.GONE);
            btnMethodFixed.setText(app.getString(R.string.call_car_esigning_bill_nego_pre_fare));

            if (selectedSigning.isTaskMode()) {
                if (selectedTask != null) {
                    setTask(selectedTask, isInit);
                }
            } else {
                viewAmtLimit.setVisibility(selectedSigning.getQuota() != null && selectedSigning.getQuota().size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * first is the tier title shown on the button; second is its key, kept both as a number and as
     * text. Picking a tier clears the selected task, and on the QR screen it also fetches a QR
     * code for that tier.
     */
    public final void setQuota(Pair<String, Integer> quotaTitle) {
        quota = quotaTitle.second;
        selectQuota = String.valueOf(quotaTitle.second);
        selectedTask = null;
        btnTaskLimit.setText(quotaTitle.first);
        if (carpoolMode == 1) {
            getQrcode(selectedSigning.getCompanyId(), String.valueOf(quotaTitle.second));
        }
    }

    /**
     * Used for the first task applied by setSigning, so its stored fare code stays.
     */
    public final void initTask(SigningTask task) {
        setTask(task, true);
    }

    public final void setTask(SigningTask task) {
        setTask(task, false);
    }

    /**
     * Stores the task on the signing and shows its name and its aid amount, a value of -1 being
     * shown as unlimited. quota is reset to -1 because task signings have no tiers.
     */
    public final void setTask(SigningTask task, boolean isInit) {
        selectedSigning.setSigningTask(task);
        quota = -1;
        selectedTask = task;
        btnTaskLimit.setText(task.getName());
        layoutProject.setVisibility(View.VISIBLE);
        textQuota.setVisibility(View.VISIBLE);
        textQuota.setText(String.format(Locale.TAIWAN, "額度: %s", task.getAidMaxAmt() == -1 ? "無上限" : task.getAidMaxAmt()));

        if (task.isCorideFlag() && carpoolMode == 0) {
            textCarpool.setVisibility(View.VISIBLE);
            viewCarpool.setVisibility(View.VISIBLE);
        } else {
            textCarpool.setVisibility(View.GONE);
            viewCarpool.setVisibility(View.GONE);
        }

        // Coride tasks register the user at once with setTaskHandler, which enables or blocks
        // completion. selectedTask is already assigned, so its id is included and the tier
        // argument is "-1".
        if (task.isCorideFlag()) {
            addSelfCarpool = new SigningCarpoolAdd(app, setTaskHandler);
            addSelfCarpool.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{
                    selectedSigning.getCompanyId(),
                    selectedSigning.getSigningNo(),
                    !selectedSigning.isTaskMode() && method == 0 ? String.valueOf(quota) : "-1",
                    null,
                    selectedSigning.isTaskMode() ? (selectedTask != null ? String.valueOf(selectedTask.getTaskId()) : null) : null,
                    String.valueOf(method),
                    String.valueOf(selectedSigning.isNewVersion())});
        }

        // On a user's task change the previous fare code is cleared everywhere, so a code picked
        // for one task does not carry over to another.
        if (!isInit) {
            btnFareCode.setText("");
            btnFareCodeClose.setVisibility(View.GONE);
            btnFareCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_small_light_gray, 0);
            selectedSigning.getSigningTask().setSigningFareCode(null);
            selectedSigning.setProjectId("");
            editFareCode.setText("");
        }

        // "list" fetches the task's fare codes and shows the mode toggle; "none" hides the whole
        // project row; any other mode offers only typed entry, prefilled with the stored project
        // id.
        switch (task.getFareCodeMode()) {
            case "list":
                JDialog.showLoading(activity);
                SigningFareCodeGet signingFareCodeGet = new SigningFareCodeGet(signingFareCodeGetHandler);
                signingFareCodeGet.executeOnExecutor(Executors.newSingleThreadExecutor(), signingFareCodeGet.new Request(String.valueOf(task.getTaskId()), ""));

                btnProjectMode.setVisibility(View.VISIBLE);
                // Typed text already present puts the label on the list-mode text, which leaves
                // typed entry as the active input; signingFareCodeGetHandler then sets which input
                // is visible.
                btnProjectMode.setText(editFareCode.getText().toString().length() > 0 ? app.getString(R.string.esigning_bill_fare_code_list) : app.getString(R.string.esigning_bill_fare_code_key));
                break;
            case "none":
                layoutProject.setVisibility(View.GONE);
                btnFareCode.setVisibility(View.GONE);
                btnFareCodeClose.setVisibility(View.GONE);
                editFareCode.setVisibility(View.GONE);
                btnProjectMode.setVisibility(View.GONE);
                break;
            default:
                if (selectedSigning.getProjectId() != null && selectedSigning.getProjectId().length() > 0) {
                    editFareCode.setText(selectedSigning.getProjectId());
                }
                btnProjectMode.setVisibility(View.GONE);
                btnFareCode.setVisibility(View.GONE);
                btnFareCodeClose.setVisibility(View.GONE);
                editFareCode.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * -2 leaves the label unchanged and -1 shows the unlimited text. Example: 5 shows the label
     * with "5".
     */
    public final void setQuotaCount(int quotaCount) {
        if (quotaCount == -2) return;
        textQuota.setText(String.format(Locale.TAIWAN, "額度: %s", quotaCount == -1 ? "無上限" : String.valueOf(quotaCount)));
    }

    /**
     * Sends the company id, the signing number and the new-version flag; getCarpoolHandler applies
     * the returned rider list and selection.
     */
    public final void syncCarpool() {
        getCarpool = new SigningCarpoolGet(app, getCarpoolHandler);
        getCarpool.executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{
                selectedSigning.getCompanyId(),
                selectedSigning.getSigningNo(),
                String.valueOf(selectedSigning.isNewVersion())
        });
    }

    /**
     * Inserts a comma every three digits from the right, working leftwards so earlier insert
     * positions stay valid. Example: "1234567" gets a comma at 4, giving "1234,567", then at 1,
     * giving "1,234,567"; "999" gets none because the loop starts at 0.
     */
    public final String formatterPrice(String price) {
        StringBuilder priceString = new StringBuilder(price.replaceAll("\\s+", ""));

        for (int i = priceString.length() - 3; i > 0; i = i - 3) {
            priceString.insert(i, ",");
        }

        return priceString.toString();
    }

    /**
     * Disabling also forces metered pricing through setNego(null, true), which keeps the stored
     * fare code.
     */
    public final void setNegoValid(boolean isEnable) {
        if (isEnable) {
            btnMethodFixed.setEnabled(true);
            btnMethodFixed.setAlpha(1);
        } else {
            setNego(null, true);
            btnMethodFixed.setEnabled(false);
            btnMethodFixed.setAlpha(0.3f);
        }
    }

    public final void setMeterValid(boolean isEnable) {
        if (isEnable) {
            btnMethodMeter.setEnabled(true);
            btnMethodMeter.setAlpha(1);
        } else {
            btnMethodMeter.setEnabled(false);
            btnMethodMeter.setAlpha(0.3f);
        }
    }

    /**
     * 101 is the code used by the scan button's permission request; when permission is granted the
     * scanner opens directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(activity, SigningCarpoolScanQrcode.class);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Called with false for locked signings: signing switching, pricing, route, department and pay
     * method are disabled, while fare code, memo and reason stay editable. Department stays
     * disabled even when enabling.
     */
    public final void setCarpoolEditMod(boolean isEnable) {
        if (isEnable) {
            btnSigning.setEnabled(true);
            btnSigning.setAlpha(1);
            btnMethodFixed.setEnabled(true);
            btnMethodFixed.setAlpha(1);
            btnMethodMeter.setEnabled(true);
            btnMethodMeter.setAlpha(1);
            btnNego.setEnabled(true);
            btnNego.setAlpha(1);
            editDepartment.setEnabled(false);
            editDepartment.setAlpha(1);
            editFareCode.setEnabled(true);
            editFareCode.setAlpha(1);
            editComment.setEnabled(true);
            editComment.setAlpha(1);
            editReason.setEnabled(true);
            editReason.setAlpha(1);
            btnPayMethod.setEnabled(true);
            btnPayMethod.setAlpha(1);

        } else {
            btnSigning.setEnabled(false);
            btnSigning.setAlpha(0.3f);
            btnMethodFixed.setEnabled(false);
            btnMethodFixed.setAlpha(0.3f);
            btnMethodMeter.setEnabled(false);
            btnMethodMeter.setAlpha(0.3f);
            btnNego.setEnabled(false);
            btnNego.setAlpha(0.3f);
            editDepartment.setEnabled(false);
            editDepartment.setAlpha(0.3f);
            btnPayMethod.setEnabled(false);
            btnPayMethod.setAlpha(0.3f);
        }
    }

    /**
     * Outside ride time, controls are dimmed and their click listeners replaced by
     * notRiderTimeClickListener. Inside ride time they are restored and setListener attaches the
     * normal listeners again. With memo options the memo gets a dropdown arrow and loses
     * focusability, so taps open the options instead of the keyboard.
     */
    public final void setEditEnable(boolean rideTime) {
        if (rideTime) {
            btnMethodFixed.setAlpha(1);
            btnMethodMeter.setAlpha(1);
            btnNego.setAlpha(1);
            btnTaskLimit.setAlpha(1);
            btnCarpoolScan.setAlpha(1);
            btnCarpoolHelp.setAlpha(1);
            editDepartment.setEnabled(false);
            editDepartment.setAlpha(1);
            editFareCode.setEnabled(true);
            editFareCode.setAlpha(1);
            if (ppeMemoOptionList != null && ppeMemoOptionList.size() > 0) {
                editComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down_small_light_gray, 0);
                editComment.setFocusable(false);
            } else {
                editComment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                editComment.setFocusableInTouchMode(true);
                editComment.setEnabled(true);
                editComment.setAlpha(1);
            }

            editReason.setEnabled(true);
            editReason.setAlpha(1);
            btnComplete.setEnabled(true);
            btnComplete.setAlpha(1);
            setListener();
        } else {
            btnMethodFixed.setAlpha(0.3f);
            btnMethodFixed.setOnClickListener(notRiderTimeClickListener);
            btnMethodMeter.setAlpha(0.3f);
            btnMethodMeter.setOnClickListener(notRiderTimeClickListener);
            btnNego.setAlpha(0.3f);
            btnNego.setOnClickListener(notRiderTimeClickListener);
            editDepartment.setEnabled(false);
            editDepartment.setAlpha(0.3f);
            btnTaskLimit.setAlpha(0.3f);
            btnTaskLimit.setOnClickListener(notRiderTimeClickListener);
            btnCarpoolScan.setAlpha(0.3f);
            btnCarpoolScan.setOnClickListener(notRiderTimeClickListener);
            btnCarpoolHelp.setAlpha(0.3f);
            editFareCode.setEnabled(false);
            editFareCode.setAlpha(0.3f);
            editComment.setEnabled(false);
            editComment.setAlpha(0.3f);
            editReason.setEnabled(false);
            editReason.setAlpha(0.3f);
            editReason.setOnClickListener(notRiderTimeClickListener);
            btnComplete.setAlpha(0.3f);
            btnComplete.setOnClickListener(notRiderTimeClickListener);
        }
    }

    /**
     * Kept so that setSigning and onStop can cancel a balance request that is still running.
     */
    public GetPrePayBalanceP2 getPrePayBalanceP2;
    /**
     * A null response shows a zero balance and a no-response dialog; otherwise the balance is
     * formatted as an integer.
     */
    public final void getPrepayBalance(String companyId) {
        getPrePayBalanceP2 = new GetPrePayBalanceP2(app, new OnTaskCompleted<PrePayBalanceP2>() {
            @Override
            public void onTaskCompleted(PrePayBalanceP2 bean) {
                if (bean == null) {
                    textPrepayBalance.setText("餘額：0");
                    JDialog.showNoResponseDialog(activity);
                } else {
                    textPrepayBalance.setText(String.format(Locale.TAIWAN, "餘額：%d", bean.getBalance()));
                }
            }
        });
        getPrePayBalanceP2.executeOnExecutor(Executors.newSingleThreadExecutor(), getPrePayBalanceP2.new Request(companyId));
    }

    /**
     * Any QR request still running is cancelled first, so only the newest tier's code reaches
     * getQrcodeHandler.
     */
    public final void getQrcode(String companyId, String quota) {
        if (getQrcode != null && getQrcode.getStatus() == Status.RUNNING) {
            getQrcode.cancel(true);
        }
        getQrcode = new SigningCarpoolQrcodeGet(app, getQrcodeHandler);
        getQrcode.executeOnExecutor(Executors.newSingleThreadExecutor(), getQrcode.new Request(companyId, quota, selectedSigning.isNewVersion()));
    }

    /**
     * The pay method list holds only the temporary credit-card method; setPaymethod then picks a
     * stored card for it.
     */
    public final void initCreditpay() {
        initTmpCreditpay();
        setPaymethod();
    }

    public final void initTmpCreditpay() {
        payMethodList.add(PayMethod.tmpCreditCard());
        selectedPaymethod = payMethodList.get(0);
    }

    /**
     * Looks up stored cards only while no card is selected. Cards are filtered by the method's
     * credit lock and by type 8 for reimbursement signings, 0 otherwise. The first card is
     * selected while the last card's id is written to "id". With no stored cards the button is
     * left unchanged.
     */
    private void setPaymethod() {
        if (selectedPayCardBean == null) {
            PayDB db = new PayDB(activity);
            db.open();
            ArrayList<PayCardBean> card = db.getCreditCardListByTypes(selectedPaymethod.getCreditLock(), selectedSigning != null && selectedSigning.getMode().equals("4") ? 8 : 0);
            db.close();
            if (card.size() > 0) {
                selectedPayCardBean = card.get(0);

                bankSetting.edit().putString("id", card.get(card.size() - 1).getId()).apply();

                UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod, selectedPayCardBean, true, null);
            }
        } else {
            UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod, selectedPayCardBean, true, null);
        }
    }

    /**
     * Reimbursement signings open ReimburseActivity with request code 200. Others open
     * PaySelectActivity on the personal tab, with the other tabs locked, under request code 2.
     * Both pass the current card id when the method's payUi is 1.
     */
    public final void selectedCreditCard() {
        if (selectedSigning != null && selectedSigning.getMode().equals("4")) {
            Intent paymentIntent = new Intent(activity, ReimburseActivity.class);
            Bundle paymentBundle = new Bundle();
            if (selectedPaymethod.getPayUi() == 1) {
                paymentBundle.putString("selected_card_id", selectedPayCardBean != null ? selectedPayCardBean.getId() : "");
            }
            paymentIntent.putExtras(paymentBundle);
            startActivityForResult(paymentIntent, 200);
        } else {
            Intent paymentIntent = new Intent(activity, PaySelectActivity.class);
            Bundle paymentBundle = new Bundle();
            paymentBundle.putString("mode", "signing");
            paymentBundle.putSerializable("paymethod", payMethodList);
            paymentBundle.putInt("selected_paymethod", 0);
            paymentBundle.putInt("selectedPayTabPosition", PaySelectActivity.PAY_SELECT_PERSON);
            if (selectedPaymethod.getPayUi() == 1) {
                paymentBundle.putString("selected_card_id", selectedPayCardBean != null ? selectedPayCardBean.getId() : "");
            }
            paymentBundle.putBoolean("isLockUnSelectedTab", true);
            paymentIntent.putExtras(paymentBundle);
            startActivityForResult(paymentIntent, 2);
        }
    }

    /**
     * Never returns null; a null or empty input gives an empty list. Example: modes ["1", "4",
     * "5"] give ["4"] for reimbursement and ["1"] otherwise.
     */
    public final ArrayList<PaySigningBean> filterSigning(ArrayList<PaySigningBean> signingsList, boolean isReimburse) {
        ArrayList<PaySigningBean> filterGroupList = new ArrayList<>();

        if (signingsList != null && signingsList.size() > 0) {
            for (PaySigningBean signingBean : signingsList) {
                if (isReimburse) {
                    if (signingBean.getMode().equals("4")) {
                        filterGroupList.add(signingBean);
                    }
                } else {
                    if (!signingBean.getMode().equals("5") && !signingBean.getMode().equals("4")) {
                        filterGroupList.add(signingBean);
                    }
                }
            }
        }
        return filterGroupList;
    }

    /**
     * Normal screens show the title bar and complete button only when isShowTitleBar is set, and
     * the step text only when it is not set and the signing is not a reimbursement. On the QR
     * screen, editing, pricing, scanning and help are hidden and the title changes.
     */
    public final void setCarpoolMode() {
        if (carpoolMode != 1) {
            titleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
            btnComplete.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
            textStep.setVisibility(selectedSigning != null && !selectedSigning.getMode().equals("4") && !isShowTitleBar ? View.VISIBLE : View.GONE);
            textLine.setVisibility(btnHelp.isShown() ? View.VISIBLE : View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            textStep.setVisibility(View.GONE);
            btnComplete.setVisibility(View.GONE);
            viewMethod.setVisibility(View.GONE);
            viewEdit.setVisibility(View.GONE);
            btnCarpoolScan.setVisibility(View.GONE);
            textTitle.setText(app.getString(R.string.esigning_bill_carpool_join));
            textMsg.setVisibility(View.VISIBLE);
            btnQrRefresh.setVisibility(View.GONE);
            btnHelp.setVisibility(View.GONE);
            textLine.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the typed name and employee code to the server only when either differs from the
     * signing's stored value.
     */
    public final void updateSigningInfo() {
        if (!(editName.getText().toString().equals(selectedSigning.getMemName()) &&
                editEmCode.getText().toString().equals(selectedSigning.getEmCode()))) {
            SigningInfoUpdate signingInfoUpdate = new SigningInfoUpdate(app);
            signingInfoUpdate.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    signingInfoUpdate.new Request(
                            selectedSigning.getCompanyId(),
                            editName.getText().toString(),
                            editEmCode.getText().toString()
                    ));
        }
    }

    /**
     * Entry point for the host activity. It requires the host to be a PaySelectActivity. With an
     * offset selected, the user either continues through the complete button or closes the
     * fragment. A null btnComplete means the views were never created; then, if no signing is set,
     * a notice closes the fragment.
     */
    public void complete() {
        if (btnComplete != null) {
            if (((PaySelectActivity) activity).getSelectedOffset() != null) {
                JDialog.showDialog(activity, app.getString(R.string.note), app.getDispatchSettings().getOffsetNotSupportPay(), -1,
                        app.getString(R.string.slide_call_offset_not_support_paymethod_change_pay),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnComplete.performClick();
                            }
                        }, app.getString(R.string.slide_call_offset_not_support_paymethod_none_change_pay),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                dialog.dismiss();
                            }
                        });
            } else {
                btnComplete.performClick();
            }
        } else {
            if (selectedSigning == null && activity != null) {
                JDialog.showDialog(activity, activity.getString(R.string.note), activity.getString(R.string.esigning_not_selected), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Callers must clear enableNegoList and disableNegoList first, because this only appends.
     * onAddress and offAddress keep their earlier values when an endpoint has no location. A flag
     * is recomputed only when the route's address has display text and a positive radius;
     * otherwise the earlier flag stands.
     */
    private void checkNegoAddress(PpeNegoMsgBean nego) {
        if (point != null && point.size() > 0 && point.get(0) != null && point.get(0).getLocation() != null) {
            onAddress = point.get(0);
        }
        if (point != null && point.size() > 1 && point.get(point.size() - 1) != null && point.get(point.size() - 1).getLocation() != null) {
            offAddress = point.get(point.size() - 1);
        }
        if (onAddress != null && nego.getOnAddress() != null && !nego.getOnAddress().getDisplay().isEmpty() && nego.getOn_radius() > 0) {
            nego.setOnAddressDisable(checkAddressRadius(nego.getOnAddress(), true, nego.getOn_radius()));
        }
        if (offAddress != null && nego.getOfAddress() != null && !nego.getOfAddress().getDisplay().isEmpty() && nego.getOf_radius() > 0) {
            nego.setOffAddressDisable(checkAddressRadius(nego.getOfAddress(), false, nego.getOf_radius()));
        }

        if (nego.isOnAddressDisable() || nego.isOffAddressDisable()) {
            disableNegoList.add(nego);
        } else {
            enableNegoList.add(nego);
        }
    }

    /**
     * Location.distanceTo gives metres, and a true result marks the endpoint out of range.
     * Example: radius 500 with a distance of 620 returns true; 500 exactly returns false.
     */
    private boolean checkAddressRadius(Address address, boolean on, int radius) {
        Location location = new Location("");
        location.setLatitude(address.getLocation().latitude);
        location.setLongitude(address.getLocation().longitude);

        Location dPointLocation = new Location("");
        dPointLocation.setLatitude(on ? onAddress.getLocation().latitude : offAddress.getLocation().latitude);
        dPointLocation.setLongitude(on ? onAddress.getLocation().longitude : offAddress.getLocation().longitude);

        float distance = location.distanceTo(dPointLocation);
        return distance > radius;
    }

    /**
     * Needs selectedNego to be set. Route addresses with display text replace the origin and the
     * destination, then setAddress redraws the fields and the route is checked against the new
     * endpoints.
     */
    private void updateAddress() {
        if (selectedNego.getOnAddress() != null && selectedNego.getOnAddress().getDisplay().length() > 0) {
            point.set(0, selectedNego.getOnAddress());
        }
        if (selectedNego.getOfAddress() != null && selectedNego.getOfAddress().getDisplay().length() > 0) {
            point.set(point.size() - 1, selectedNego.getOfAddress());
        }
        setAddress();
        checkNegoAddress(selectedNego);
    }

    /**
     * Returns false as soon as any of the condition's pay methods has a payUi equal to paymethod.
     * Example: pay methods with payUi [1, 3] and paymethod 4 give true, which selects the path
     * that reuses the host's intent with "paySwitch".
     */
    public final boolean payDisableCondition(int paymethod) {
        for (int i = 0; i < selectedCondition.getPayMethod().size(); i++) {
            if (selectedCondition.getPayMethod(i).getPayUi() == paymethod) {
                return false;
            }
        }
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the result bundle with "paymethod", "signing", "nego", "card_bean" and, when set,
     * "point".
     */
    public interface Callback {
        void callback(Bundle result);
    }
}
