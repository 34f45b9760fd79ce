/*
 * Lets a rider send feedback on one trip, which is loaded from HistoryDb by the "workId" argument,
 * and the "title" argument picks the mode: a rating, a lost-item contact, or other advice.
 * onCreateView finds the views, attaches the listeners and then runs init, which loads the trip,
 * locks fields the trip already holds, and builds the tip, type and reply-method lists and the
 * payment view. doComment checks the inputs, runs DoComment2 or NewComplaint on a background
 * executor, writes the result back to HistoryDb on success and shows a dialog whose OK finishes.
 * setPaymethod and the payment selection result both use the "MPayIndex" value in the "BusSetting"
 * preferences.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.GiveTipsAdapter;
import com.obtetec.gettaxi.adapter.ListSelectCheckboxAdapter;
import com.obtetec.gettaxi.asynctask.DoComment2;
import com.obtetec.gettaxi.asynctask.GetEcid;
import com.obtetec.gettaxi.asynctask.NewComplaint;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.SelectItem;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.pay.PayMpayConfirmV2;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PayMethodView;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Most state here is public and written from several listeners, so keep in mind that tips,
 * isHistoryRecord and the adapters decide together whether btnComplete is enabled.
 */
public class TravelHelpFragment extends BaseFragment {
    public View root;

    public TextView textTitle;
    public EditText editAdvice;
    public ClickableRecyclerView recyclerType;
    public ClickableRecyclerView recyclerRecall;
    public ClickableRecyclerView recyclerViewTip;
    public MtaxiButton btnEmailSetting;
    public MtaxiButton btnCancel;
    public MtaxiButton btnComplete;

    public LinearLayout layoutTip;
    public TextView textTip;
    public ListSelectCheckboxAdapter typeAdapter;
    public ListSelectCheckboxAdapter recallAdapter;
    public GiveTipsAdapter giveTipsAdapter;

    public ArrayList<SelectItem> selectTypeList;
    public ArrayList<SelectItem> responseMethodList;

    public PayMethodView viewPaymethod;
    public ArrayList<MPayMethodItem> mMPayMethods = new ArrayList<>();
    public MPayMethodItem selectedMpaymethod;
    public PayCardBean selectedPayCardBean;
    public SharedPreferences businessSetting;
    /**
     * A PaySelectActivity tab constant taken from the selected method's code in
     * setSelectedPayTabPosition, and sent along when the payment screen opens.
     */
    public int selectedPayTabPosition;
    /**
     * The amount of the chosen tip chip, or 0 when no chip is selected. Only the tip touch
     * listener changes it.
     */
    public int tips;

    public LinearLayout layoutType;
    public LinearLayout layoutRecall;
    public LinearLayout layoutPaymethod;

    public String title;
    /**
     * True when the title is not the lost-contact one and the trip already has a driver comment,
     * which means feedback was already sent for it.
     */
    public boolean isHistoryRecord;
    public History history;
    /**
     * Called after Cancel when it is set. It may be null.
     */
    public CallBackData callBackData;
    /**
     * The code passed to NewComplaint, chosen from the title in setDetail.
     */
    public String type;

    public TravelHelpFragment() {
    }

    /**
     * Lets a host learn that the user cancelled the screen.
     */
    public interface CallBackData {
        void callBackData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the payment view click below, 2 from getAkey's pay confirm
        // page.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Writes to the same preferences file that businessSetting reads, so the
                        // setPaymethod call right after picks up the new index. A missing extra
                        // stores 0.
                        activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("MPayIndex", data.getIntExtra("paymethod", 0))
                                .apply();
                        setPaymethod();
                    }
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // For a trip without sent feedback, a successful result submits the comment
                    // right away. Otherwise the screen just closes.
                    if (history != null && !isHistoryRecord) {
                        doComment();
                    } else
                        finish();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume because the member screen that btnEmailSetting opens can
        // change whether the mail is confirmed.
        btnEmailSetting.setText(app.getMemberProfile().isMailConfirm() ? app.getString(R.string.rating_email_setting) : app.getString(R.string.rating_none_email_setting));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_travel_help, container, false);
        // The order matters: setListener needs the found views and also looks up viewPaymethod,
        // which setPaymethod in init uses.
        findView();
        setListener();
        init();

        return root;
    }

    private void findView() {
        textTitle = root.findViewById(R.id.text_title);
        editAdvice = root.findViewById(R.id.edit_advice);
        recyclerType = root.findViewById(R.id.recycler_question_type);
        recyclerRecall = root.findViewById(R.id.recycler_recall);
        recyclerViewTip = root.findViewById(R.id.recyclerView_tip);
        btnEmailSetting = root.findViewById(R.id.btn_email_setting);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnComplete = root.findViewById(R.id.btn_complete);
        layoutTip = root.findViewById(R.id.layout_tip);
        textTip = root.findViewById(R.id.text_tip);

        layoutType = root.findViewById(R.id.layout_type);
        layoutRecall = root.findViewById(R.id.layout_recall);
        layoutPaymethod = root.findViewById(R.id.layout_paymethod);
    }

    private void setListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity's stored type and recall ids are cleared so the next feedback
                // screen starts with no selection.
                finish();

                if (activity instanceof TravelHelpActivity) {
                    ((TravelHelpActivity)activity).setSelectTypeId("");
                    ((TravelHelpActivity)activity).setSelectRecallId("");
                }

                if (callBackData != null)
                    callBackData.callBackData();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chosen tip is paid first; request code 2 then sends the comment or closes.
                if (tips > 0)
                    getAkey();
                else
                    doComment();
            }
        });

        btnEmailSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MenuMember.class);
                startActivity(intent);
            }
        });

        // A tap on a tip chip selects it, and a second tap on the same chip clears it. Each change
        // shows or hides the payment row and updates the button.
        recyclerViewTip.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only the finger-up event counts. A point with no item under it gives a negative
                // position and is ignored.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    int minRangePosition = rv.getChildLayoutPosition(child);
                    if (minRangePosition >= 0) {
                        // For example, with the amounts 20, 40, 60 and 80, a tap on position 1
                        // sets tips to 40 and shows the payment row. Tapping position 1 again sets
                        // selectIndex to -1 and tips to 0, and hides the row.
                        if (giveTipsAdapter.selectIndex == minRangePosition) {
                            giveTipsAdapter.selectIndex = -1;
                            layoutPaymethod.setVisibility(View.GONE);
                            tips = 0;
                        } else {
                            giveTipsAdapter.selectIndex = minRangePosition;
                            tips = giveTipsAdapter.getItem(minRangePosition);
                            layoutPaymethod.setVisibility(View.VISIBLE);
                        }
                        giveTipsAdapter.notifyDataSetChanged();

                        // Both expressions give the same condition: the button is enabled at full
                        // alpha only when feedback was already sent, the title is the commend one
                        // and a tip is chosen. In every other case it is disabled at 0.6.
                        btnComplete.setEnabled(!isHistoryRecord || !title.equals(app.getString(R.string.travel_help_rating_commend)) || tips <= 0 ? false : true);
                        btnComplete.setAlpha(isHistoryRecord
                                            && title.equals(app.getString(R.string.travel_help_rating_commend))
                                            && tips > 0 ? 1.0f : 0.6f);
                    }
                }
                // Returning false means the touch is never consumed, so the list still handles it
                // normally.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        editAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Enabled only when there is text, no feedback was sent before, and a reply method
                // is selected. Every other case dims and disables the button.
                if (charSequence.length() != 0 && !isHistoryRecord && recallAdapter.getSelectId().length() != 0) {
                    btnComplete.setAlpha(1.0f);
                    btnComplete.setEnabled(true);
                }
                else {
                    btnComplete.setAlpha(0.6f);
                    btnComplete.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Found here instead of in findView, which still comes before init, where setPaymethod
        // uses this view.
        viewPaymethod = root.findViewById(R.id.view_paymethod);
        viewPaymethod.setCreditCardAction(new PayMethodView.CreditCardAction() {
            @Override
            public void setCreditCard(PayCardBean selectedPayCardBean) {
                // Keeps the card picked in the payment view, so it can be sent as
                // "selected_card_id" the next time the picker opens.
                TravelHelpFragment.this.selectedPayCardBean = selectedPayCardBean;
            }
        });
        viewPaymethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, PaySelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mpaymethod", mMPayMethods);
                // The saved index is read fresh from preferences, so it matches the last result
                // stored in onActivityResult.
                bundle.putInt("selected_paymethod", businessSetting.getInt("MPayIndex", 0));
                bundle.putInt("selectedPayTabPosition", selectedPayTabPosition);
                bundle.putBoolean("islockOther", true);
                bundle.putBoolean("isLockThirdPay", false);
                // A card id is sent only for a method of type 1 with a card that has an id.
                if (selectedMpaymethod != null && selectedMpaymethod.getmType() == 1 && selectedPayCardBean != null && selectedPayCardBean.getId() != null) {
                    bundle.putString("selected_card_id", selectedPayCardBean.getId());
                }
                // The signing and nego beans from app.mTmpMpayBean are added only while the
                // selected method's code is "signing".
                if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null)
                    bundle.putSerializable("signing", app.mTmpMpayBean.getSigningBean());
                if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("signing") && app.mTmpMpayBean.getNegoBean() != null)
                    bundle.putSerializable("nego", app.mTmpMpayBean.getNegoBean());
                bundle.putBoolean("isPreFare", true);
                intent.putExtras(bundle);
                // Request code 1 is handled in onActivityResult, which stores the chosen index.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void init() {
        // Must be set before setDetail, because setPaymethod reads "MPayIndex" from it.
        businessSetting = activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
        setDetail();
    }

    private void setDetail() {
        Bundle bundle = getArguments();
        // The arguments must hold "workId" and "title", and the work id must exist in HistoryDb,
        // because title and history are used below without checks.
        String workId = bundle.getString("workId");

        HistoryDb historyDb = new HistoryDb(activity);
        // The database is opened only for this one lookup and closed right away.
        historyDb.open();
        history = historyDb.getByWorkId(workId);
        historyDb.close();

        title = bundle.getString("title");
        textTitle.setText(title);

        // The problem-type section shows only for the complain title, and the tip section only for
        // the commend title.
        layoutType.setVisibility(title.equals(app.getString(R.string.travel_help_rating_complain)) ? View.VISIBLE : View.GONE);
        layoutTip.setVisibility(title.equals(app.getString(R.string.travel_help_rating_commend)) ? View.VISIBLE : View.GONE);

        isHistoryRecord = (!title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))
                                && history.getNewComplaintDriverComment().length() > 0)
                                ? true : false;

        // Starts disabled. The text watcher, the tip listener and setLockComplete enable it later.
        btnComplete.setAlpha(0.6f);
        btnComplete.setEnabled(false);

        // A commend trip that already has feedback but no tip shows the give-tips label. Every
        // other case shows the complete label.
        btnComplete.setText((isHistoryRecord
                                && title.equals(app.getString(R.string.travel_help_rating_commend))
                                && history.getTips() == 0)
                                ? app.getString(R.string.rating_give_tips)
                                : app.getString(R.string.call_case_open_complete));

        // A recorded tip replaces the chips with a note. For example, tips of 40 turns "@price" in
        // the template into "40".
        if (history.getTips() > 0) {
            textTip.setText(app.getString(R.string.rating_give_tips_cost_record).replace("@price", String.valueOf(history.getTips())));
            textTip.setVisibility(View.VISIBLE);
            recyclerViewTip.setVisibility(View.GONE);
        }

        // Any title not matched here, the commend one included, falls back to "59".
        if (title.equals(app.getString(R.string.travel_help_find_lost_contact_cs)))
            type = "65";
        else if (title.equals(app.getString(R.string.travel_help_rating_complain)))
            type = "48";
        else if (title.equals(app.getString(R.string.travel_help_other_advice)))
            type = "69";
        else
            type = "59";

        // Must run after history and title are set. The adapters are built last, and initAdapter
        // reads both fields.
        setLockComment();

        initGiveTipsAdapter();
        initAdapter();
        setPaymethod();
    }

    /**
     * For every title except lost contact, each field that the trip already holds is filled in
     * where needed, dimmed to 0.6 and disabled. Fields that are null or empty stay editable at
     * full alpha.
     */
    public final void setLockComment() {
        if (!title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))) {
            /*
             * 鎖編輯欄、評鑑選單(相關事件)
             */
            editAdvice.setText((history.getNewComplaintDriverComment() != null && history.getNewComplaintDriverComment().length() > 0)
                    ? history.getNewComplaintDriverComment() : "");
            editAdvice.setAlpha((history.getNewComplaintDriverComment() != null && history.getNewComplaintDriverComment().length() > 0)
                    ? 0.6f : 1.0f);
            editAdvice.setEnabled((history.getNewComplaintDriverComment() == null || history.getNewComplaintDriverComment().length() <= 0)
                    ? true : false);

            recyclerType.setAlpha((history.getNewComplaintDriverTypeId() != null && history.getNewComplaintDriverTypeId().length() > 0)
                    ? 0.6f : 1.0f);
            recyclerType.setEnabled((history.getNewComplaintDriverTypeId() == null || history.getNewComplaintDriverTypeId().length() <= 0)
                    ? true : false);

            recyclerRecall.setAlpha((history.getNewComplaintDriverRecallId() != null && history.getNewComplaintDriverRecallId().length() > 0)
                    ? 0.6f : 1.0f);
            recyclerRecall.setEnabled((history.getNewComplaintDriverRecallId() == null || history.getNewComplaintDriverRecallId().length() <= 0)
                    ? true : false);
        }
    }

    private void initGiveTipsAdapter() {
        // The tip amounts are fixed. The last argument is true when the trip already has a
        // non-zero tip.
        ArrayList<Integer> giveTips = new ArrayList<>(Arrays.asList(20, 40, 60, 80));
        giveTipsAdapter = new GiveTipsAdapter(activity, giveTips, (history != null && history.getTips() != 0));
        recyclerViewTip.setAdapter(giveTipsAdapter);
    }

    public void setPaymethod () {
        // Asks UiHelper to load the methods if the app has none cached. If the methods are still
        // missing afterwards, the list is only cleared and the current selection stays.
        if (app.mMpayMethod == null) {
            UiHelper.getMPayMethod(activity);
        }

        mMPayMethods.clear();
        if (app.mMpayMethod != null && app.mMpayMethod.mMPayMethodItem != null) {
            // This first pick is always replaced below by the entry from the filtered list.
            selectedMpaymethod = app.mMpayMethod.mMPayMethodItem.get(0);
            for (MPayMethodItem mMPayMethodItem : app.mMpayMethod.mMPayMethodItem) {
                // Entries of type 3 are left out of both the list and the picker.
                if (mMPayMethodItem.getmType() != 3) {
                    mMPayMethods.add(mMPayMethodItem);
                }
            }

            // The saved index is used only if it falls inside the filtered list. For example, with
            // 3 entries an index of 2 is kept, but an index of 5 falls back to 0.
            int mpayIndex = (mMPayMethods.size() > businessSetting.getInt("MPayIndex", 0)) ? businessSetting.getInt("MPayIndex", 0) : 0;
            selectedMpaymethod = mMPayMethods.get(mpayIndex);
            // The "mpoint" method clears any card chosen before.
            if (selectedMpaymethod.getmCode().equals("mpoint"))
                selectedPayCardBean = null;
            viewPaymethod.setPaymethod(selectedMpaymethod, app);
            setSelectedPayTabPosition();
        }
    }

    private void initAdapter() {
        // The ids "44", "48" and "69" are what typeAdapter.getSelectId returns and what gets sent
        // to DoComment2.
        selectTypeList = new ArrayList<>();
        selectTypeList.add(new SelectItem("44", app.getString(R.string.rating_type_question_fare)));
        selectTypeList.add(new SelectItem("48", app.getString(R.string.rating_type_question_driver)));
        selectTypeList.add(new SelectItem("69", app.getString(R.string.rating_type_question_advice)));

        String selectTypeId = "";
        // A selection is restored only inside TravelHelpActivity. The trip's saved type wins, or
        // else the selection of an earlier adapter if initAdapter runs again.
        if (activity instanceof TravelHelpActivity) {
            if (history != null && history.getRatingTypeId() != null && history.getRatingTypeId().length() > 0)
                selectTypeId = history.getRatingTypeId();
            else if (typeAdapter != null)
                selectTypeId = typeAdapter.getSelectId();
        }

        typeAdapter = new ListSelectCheckboxAdapter(activity,
                                                    "type",
                                                    selectTypeList,
                                                    selectTypeId,
                                                    history != null && history.getRatingTypeId() != null && history.getRatingTypeId().length() > 0);
        recyclerType.setAdapter(typeAdapter);

        responseMethodList = new ArrayList<>();
        responseMethodList.add(new SelectItem("0", app.getString(R.string.rating_response_method_none)));
        responseMethodList.add(new SelectItem("1", app.getString(R.string.rating_response_method_phone)));
        // The email option gets an extra flag: whether the member's mail is confirmed.
        responseMethodList.add(new SelectItem("2", app.getString(R.string.rating_response_method_email), app.getMemberProfile().isMailConfirm()));

        String selectRecallId = "";
        // A saved lost-item reply method is used in two cases: the lost-contact title in
        // TravelHelpActivity, or a trip in state 7 or 100. Its section is then hidden, so
        // recyclerRecall.isShown() is false and doComment skips the recall check.
        if (((activity instanceof TravelHelpActivity && title.equals(app.getString(R.string.travel_help_find_lost_contact_cs)))
                || history.getState() == 7
                || history.getState() == 100)
                && history.getNewComplaintLostRecallId() != null
                && history.getNewComplaintLostRecallId().length() > 0) {
            selectRecallId = history.getNewComplaintLostRecallId();
            layoutRecall.setVisibility(View.GONE);
        } else if (activity instanceof TravelHelpActivity
                    && !title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))) {
            if (history.getRatingRecallId() != null && history.getRatingRecallId().length() > 0)
                selectRecallId = history.getRatingRecallId();
            else if (recallAdapter != null)
                selectRecallId = recallAdapter.getSelectId();
        }

        recallAdapter = new ListSelectCheckboxAdapter(activity,
                                                    "recall",
                                                    responseMethodList,
                                                    selectRecallId,
                                (!title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))
                                        && history.getRatingRecallId() != null
                                        && history.getRatingRecallId().length() > 0));
        recyclerRecall.setAdapter(recallAdapter);
    }

    private void setSelectedPayTabPosition() {
        String code = selectedMpaymethod.getmCode();
        // Each code maps to a tab, and any code not listed maps to the personal tab.
        switch (code) {
            case "signing":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
                break;
            case "reimburse":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
                break;
            case "discount":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
                break;
            default:
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
                break;
        }
    }

    public void doComment () {
        // If the reply-method list is visible and nothing is selected, only a hint dialog is shown
        // and nothing is sent.
        if (recyclerRecall.isShown() && recallAdapter.getSelectId().equals("")) {
            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.travel_help_recall_hint), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        else if (!title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))
                    && !title.equals(app.getString(R.string.travel_help_other_advice))) {
            // The complain title sends 1, and every other rating title sends 5.
            int rating = title.equals(app.getString(R.string.travel_help_rating_complain)) ? 1 : 5;

            JDialog.showLoading(activity, app.getString(R.string.waiting));
            new DoComment2(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {
                    JDialog.cancelLoading();

                            if (result) {
                                // On success, the rating, text, mail flag and selections are
                                // stored locally, so setLockComment will lock them when the trip
                                // is opened again.
                                HistoryDb db = new HistoryDb(activity);
                                db.open();
                                db.updateRating(history.getWorkId(),
                                        rating,
                                        editAdvice.getText().toString(),
                                        app.getMemberProfile().isMailConfirm(),
                                        typeAdapter.getSelectId(),
                                        recallAdapter.getSelectId());
                                db.close();

                                showCommentAlert();
                            } else {
                                // On failure nothing is written and the screen stays open, so the
                                // user can try again.
                                JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    history.getWorkId(),
                    String.valueOf(rating),
                    String.valueOf(rating),
                    editAdvice.getText().toString(),
                    app.getMemberProfile().getMail(),
                    typeAdapter.getSelectId(),
                    recallAdapter.getSelectId());
        }
        else {
            // The profile name must not be null, because length() is called on it.
            String name = app.getMemberProfile().getName().length() > 0 ? app.getMemberProfile().getName() : "";
            JDialog.showLoading(activity, app.getString(R.string.waiting));
            NewComplaint complaint = new NewComplaint(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean result) {
                    JDialog.cancelLoading();

                    if (result) {
                        HistoryDb db = new HistoryDb(activity);
                        db.open();
                                // For lost contact, or a trip in state 7 or 100, the text and
                                // reply method are saved. For other advice, the counter goes up by
                                // one, for example from 2 to 3. Any other case changes nothing in
                                // the database.
                                if (title.equals(app.getString(R.string.travel_help_find_lost_contact_cs))
                                        || history.getState() == 7
                                        || history.getState() == 100) {
                                    db.updateNewComplaintLostComment(history.getWorkId(), editAdvice.getText().toString(), recallAdapter.getSelectId());
                                } else if (title.equals(app.getString(R.string.travel_help_other_advice))) {
                                    db.updateNewComplaintCount(history.getWorkId(), history.getNewComplaintCount() + 1);
                                }
                        db.close();

                        showCommentAlert();
                    } else {
                        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
            // The request carries the name, text, work id, the type code from setDetail and the
            // reply-method id.
            complaint.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    complaint.new Request(name,
                                                    editAdvice.getText().toString(),
                                                    history.getWorkId(),
                                                    type,
                                                    recallAdapter.getSelectId()));
        }
    }

    /**
     * Fills the app's shared TmpMpayBean for the chosen tip, then asks GetEcid to start it. On
     * success it opens the confirm page, whose result comes back as request code 2.
     */
    private void getAkey() {
        if (app.mTmpMpayBean == null) {
            app.mTmpMpayBean = new TmpMpayBean();
        }
        app.mTmpMpayBean.setSid(history.getMvpn());
        app.mTmpMpayBean.setDphwid(history.getWorkId());
        app.mTmpMpayBean.setEncode("3");
        app.mTmpMpayBean.setQrId(history.getWorkId());
        app.mTmpMpayBean.setAmt(String.valueOf(tips));
        app.mTmpMpayBean.setSubject(TmpMpayBean.WID_DEDUCT_SUBJECT_TIP);
        app.mTmpMpayBean.setMid(history.getMid());
        app.mTmpMpayBean.setMpayMethod(selectedMpaymethod);
        app.mTmpMpayBean.setCardBean(selectedPayCardBean);
        new GetEcid(app, new OnTaskCompleted<GetEcid.Result>() {
            @Override
            public void onTaskCompleted(GetEcid.Result response) {
                // No result (a failed request) or a non-empty message means the payment cannot
                // go on, so it is told instead of the confirm page.
                if (response == null || response.getMsg() != null && response.getMsg().length() > 0) {
                    JDialog.showDialog(activity, app.getString(R.string.note), response == null ? app.getString(R.string.no_resp) : response.getMsg(), -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, PayMpayConfirmV2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("amt", String.valueOf(tips));
                    bundle.putSerializable("mpaymethod", selectedMpaymethod);
                    bundle.putSerializable("card", selectedPayCardBean);
                    bundle.putString("dphwid", history.getWorkId());
                    bundle.putString("qrid", history.getWorkId());
                    bundle.putString("ecid", app.mTmpMpayBean.getEcid());
                    bundle.putString("sid", history.getMvpn());
                    bundle.putString("encode", "3");
                    bundle.putBoolean("isTips", true);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Confirms sending. OK closes the screen first and then dismisses the dialog.
     */
    private void showCommentAlert() {
        ArrayList<CustomButton> buttons = new ArrayList<>();
        buttons.add(new CustomButton(app.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }));
        JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.travel_help_send_msg), -1, buttons.toArray());
    }

    /**
     * Passing true always disables and dims the button. Passing false enables it only when there
     * is text; otherwise the button keeps its current state.
     */
    public void setLockComplete(boolean isLockComplete) {
        if (isLockComplete) {
            btnComplete.setEnabled(false);
            btnComplete.setAlpha(0.6f);
        } else if (editAdvice.getText().length() > 0) {
            btnComplete.setEnabled(true);
            btnComplete.setAlpha(1.0f);
        }
    }
}
