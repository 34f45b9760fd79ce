/*
 * Lets a rider score a finished trip from one to five stars and leave a comment tagged with a
 * question type and a reply method. The rider can also add a tip, and is then sent on to an app
 * review or a survey. The trip comes from the app's focused Work when its id matches the work_id
 * extra, and otherwise from the HistoryDb record; init closes the page when both are missing. The
 * star listener, the comment watcher and the list callbacks all share rating, selectTypeId and
 * selectRecallId, and together they decide which panels show and whether btnComment is enabled.
 * Submitting runs DoComment2, saves the result to HistoryDb, then asks GetScorePermit what comes
 * next, while a tip first goes through GetEcid and the pay confirm page.
 */
package com.obtetec.gettaxi.callcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.GiveTipsAdapter;
import com.obtetec.gettaxi.adapter.ListSelectCheckboxAdapter;
import com.obtetec.gettaxi.asynctask.DoComment2;
import com.obtetec.gettaxi.asynctask.GetEcid;
import com.obtetec.gettaxi.asynctask.GetPath;
import com.obtetec.gettaxi.asynctask.GetScorePermit;
import com.obtetec.gettaxi.asynctask.SetBlackListDriver;
import com.obtetec.gettaxi.asynctask.SetScoreLog;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.RatingScoreInfo;
import com.obtetec.gettaxi.bean.SelectItem;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.menu.MenuMember;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PayMethodView;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Rating extends MtaxiActivity {
    public MtaxiButton btnBack;
    public TextView textTravel;
    public RatingBar ratingBar;
    public EditText editAdvice;
    public LinearLayout layoutAdvice,layoutQuestionType,layoutRecall,layoutTip,layoutPayMethod;
    public PayMethodView viewPaymethod;
    /**
     * Payment method used for a tip. setPaymethod resolves it from the MPayUi preference, and it
     * is then passed to PaySelectActivity, getAkey and the pay confirm page.
     */
    public MPayMethodItem selectedMpaymethod;
    /**
     * Choices offered in PaySelectActivity: the app's pay methods without types 3 and 6. Every
     * setPaymethod call clears and rebuilds it.
     */
    public ArrayList<MPayMethodItem> mMPayMethods = new ArrayList<>();
    /**
     * Card picked in viewPaymethod through its credit card callback. Null means no card, which
     * blocks a tip when the method type is 1; setPaymethod clears it for the mpoint method.
     */
    public PayCardBean selectedPayCardBean;
    /**
     * Tab index PaySelectActivity opens on, derived from selectedMpaymethod's code in
     * setSelectedPayTabPosition.
     */
    public int selectedPayTabPosition;
    /**
     * Event name from the score permit reply, kept only when non-empty. The store branch logs it
     * instead of the default "store".
     */
    public String surveyEvent;

    public ClickableRecyclerView recyclerType,recyclerRecall;
    public ListSelectCheckboxAdapter typeAdapter,recallAdapter;
    public ArrayList<SelectItem> selectTypeList;
    public ArrayList<SelectItem> responseMethodList;
    /**
     * Id of the chosen question type, empty when none is chosen. With a comment typed, ratings 3–4
     * and 5 fill it with fixed ids, while ratings 1–2 need the rider to pick one from the list.
     */
    public String selectTypeId = "";
    /**
     * Id of the chosen reply method, one of "0", "1" or "2" from responseMethodList, empty when
     * none is chosen. Any typed comment needs one before btnComment is enabled.
     */
    public String selectRecallId = "";
    /**
     * Question type picked under a 1 or 2 star rating. When the stars move away and come back to 1
     * or 2, the listener restores it; it is cleared by picks under other ratings and by
     * setUnSelectId.
     */
    public String memorySelectTypeId = "";
    public boolean isEmailCheck;
    public SharedPreferences businessSetting;
    /**
     * Set by setLockRating, and passed to both list adapters in initAdapter so they show the
     * stored record.
     */
    public boolean isHistoryRecord;
    public CheckBox checkboxBlackDriver;
    /**
     * Becomes true when doComment sends its request. A second call while it is true goes straight
     * to finish instead of sending again.
     */
    public boolean isComment = false;

    /**
     * Trip id from the work_id extra; it keys the HistoryDb lookups and every server request made
     * here.
     */
    public String workId;
    /**
     * Local record for the trip, or null when none is stored yet. Its rating, tips and create time
     * drive the locks and the day limit.
     */
    public History history;
    /**
     * Focused trip, set only when it matches workId and its state is 6 or -1.
     */
    public Work work;
    /**
     * Current star count from 0 to 5. Zero means no rating, and submitting is then blocked.
     */
    public int rating;
    public MtaxiButton btnRatingRecord,btnEmailSetting,btnComment,btnGiveTipsCustom;
    /**
     * Tip amount chosen from the presets or the custom dialog; 0 means no tip.
     */
    public int tips;
    public ClickableRecyclerView tipsRecyclerView;
    public GiveTipsAdapter giveTipsAdapter;

    /**
     * Custom tip dialog, kept in a field so that the dialog's own OK button can dismiss it.
     */
    public AlertDialog alertDialog;
    /**
     * Message and button labels from the score permit reply, shown by showScorePermitAlert.
     */
    public String scoreAlertMsg;
    public String scoreAlertLeftButtonCancel;
    public String scoreAlertRightButtonGo;


    /**
     * Handles returns from the three screens this page starts, keyed by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from viewPaymethod's PaySelectActivity, 2 from getAkey's pay
        // confirm page, and 3 from btnEmailSetting's member menu.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Saves the chosen pay UI so that setPaymethod selects it. Without the
                        // extra, the first method's pay UI is used.
                        businessSetting.edit().putInt("MPayUi", data.getIntExtra("paymethod", app.mMpayMethod.mMPayMethodItem.get(0).getPayUi())).apply();
                        setPaymethod();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK){
                    // A paid tip on an unrated trip still inside the day limit also submits the
                    // rating. The test < 7 matches setText's lock of calculatorDays() + 1 > 7: 6
                    // whole days submits, 7 finishes.
                    if (history == null || history.getRating() == 0){
                            if (calculatorDays() < 7){
                                doComment();
                            }else{
                                finish();
                            }
                    }else{
                        finish();
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK){
                    btnEmailSetting.setText(app.getMemberProfile().isMailConfirm() ? app.getString(R.string.rating_email_setting) : app.getString(R.string.rating_none_email_setting));
                    // Position 2 is the email entry built in initAdapter. It is rebuilt with the
                    // fresh confirmation flag so its state follows the profile change just made.
                    recallAdapter.notifyItemChanged(2,new SelectItem("2",app.getString(R.string.rating_response_method_email),app.getMemberProfile().isMailConfirm()));

                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the layout is never set and init never runs, so the views and trip
        // fields stay null.
        if (!app.isLoginSuccess()) {
            return;
        }
        setContentView(R.layout.activity_rating);
        // The order matters. The listeners attach to the views found by findView, and init reaches
        // setText, which calls the rating bar's listener directly, so the listener must already be
        // set.
        findView();
        setListener();
        init();
    }


    /**
     * Wires every control. The handlers share rating, selectTypeId, selectRecallId and tips, and
     * each one recomputes btnComment's enabled state and alpha from them.
     */
    private void setListener(){

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runs on each star change, and is also called by hand from setText. It sets which panels
        // show for the new star count and whether the comment can be submitted.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The bar reports a float, and the cast drops any fraction.
                Rating.this.rating = (int) rating;
                boolean isNotZero = (Rating.this.rating != 0);
                switch (Rating.this.rating){
                    // With no stars nothing below the bar shows and submitting is blocked; the pay
                    // method panel is left as it was.
                    case 0:
                        layoutTip.setVisibility(View.GONE);
                        layoutAdvice.setVisibility(View.GONE);
                        layoutRecall.setVisibility(View.GONE);
                        layoutQuestionType.setVisibility(View.GONE);
                        btnComment.setEnabled(false);
                        btnComment.setAlpha(0.6f);
                        checkboxBlackDriver.setVisibility(View.GONE);
                        break;
                    // "69" is the advice entry's id in initAdapter's type list. A comment under 3
                    // or 4 stars therefore needs only a reply method.
                    case 3:
                    case 4:
                        layoutQuestionType.setVisibility(View.GONE);
                        layoutRecall.setVisibility(editAdvice.getText().length() > 0 ? View.VISIBLE :View.GONE);
                        layoutTip.setVisibility(View.GONE);
                        checkboxBlackDriver.setVisibility(View.GONE);
                        // Every nonzero case hides the pay method panel. Only a new tip choice
                        // shows it again, and tips keeps its value meanwhile.
                        layoutPayMethod.setVisibility(View.GONE);
                        layoutAdvice.setVisibility(View.VISIBLE);
                        if (editAdvice.getText().length() > 0) {
                            selectTypeId = "69";
                        }
                        break;
                    // Only 1 or 2 stars offer the question type list and the block-driver
                    // checkbox. The type list appears once a comment is typed.
                    case 1:
                    case 2:
                        layoutQuestionType.setVisibility(editAdvice.getText().length() > 0 ? View.VISIBLE :View.GONE);
                        layoutRecall.setVisibility(editAdvice.getText().length() > 0 ? View.VISIBLE :View.GONE);
                        layoutTip.setVisibility(View.GONE);
                        checkboxBlackDriver.setVisibility(View.VISIBLE);
                        layoutPayMethod.setVisibility(View.GONE);
                        layoutAdvice.setVisibility(View.VISIBLE);
                        // Brings back the type picked under a previous 1 or 2 star rating, so
                        // moving to 3 stars and back does not lose the choice.
                        selectTypeId = memorySelectTypeId.length() > 0 ? memorySelectTypeId : "";
                        if (typeAdapter != null)
                            typeAdapter.setSelectId(selectTypeId);
                        break;
                    // Five stars is the only rating that offers the tip panel. A typed comment
                    // gets the fixed type id "59", so only a reply method is still needed.
                    case 5:
                        layoutQuestionType.setVisibility(View.GONE);
                        layoutRecall.setVisibility(editAdvice.getText().length() > 0 ? View.VISIBLE :View.GONE);
                        layoutTip.setVisibility(View.VISIBLE);
                        checkboxBlackDriver.setVisibility(View.GONE);
                        layoutPayMethod.setVisibility(View.GONE);
                        layoutAdvice.setVisibility(View.VISIBLE);
                        if (editAdvice.getText().length() > 0) {
                            selectTypeId = "59";
                        }
                        break;
                }
                // Submitting is allowed for a rating with no comment, or for a comment with both
                // ids set. For example, 4 stars with text typed, recall "1" and type "69" set
                // above gives alpha 1.0; with recall empty it gives 0.6.
                btnComment.setAlpha(isNotZero && editAdvice.getText().length() == 0 || isNotZero && selectTypeId.length() > 0 && selectRecallId.length() > 0 ? 1.0f : 0.6f);
                btnComment.setEnabled(isNotZero && editAdvice.getText().length() == 0 || isNotZero && selectTypeId.length() > 0 && selectRecallId.length() > 0);
            }
        });

        editAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Animation animation;
                // Each keystroke that leaves text first blocks submitting, then replays the grow
                // animation on the panels the rating needs.
                if (s.length()>0) {
                    btnComment.setAlpha(0.6f);
                    btnComment.setEnabled(false);
                    animation =  AnimationUtils.loadAnimation(Rating.this, R.anim.grow_from_top);
                    animation.reset();
                    // The cases fall through on purpose. 1–2 show the type list and then continue,
                    // 3–4 set "69", and 5 sets "59". The rating guards stop an earlier case from
                    // taking a later case's id, and every case ends by showing the reply list. At
                    // rating 0 no case matches and btnComment stays disabled.
                    switch (rating){
                        case 1:
                        case 2:
                            layoutQuestionType.clearAnimation();
                            layoutQuestionType.startAnimation(animation);
                            layoutQuestionType.setVisibility(View.VISIBLE);
                        case 3:
                        case 4:
                            if (rating != 1 && rating != 2){
                                selectTypeId= "69";
                            }

                        case 5:
                            if (rating != 1 && rating != 2 && rating != 3 && rating != 4){
                                selectTypeId = "59";
                            }
                            layoutRecall.clearAnimation();
                            layoutRecall.startAnimation(animation);
                            layoutRecall.setVisibility(View.VISIBLE);
                            // At five stars the type id is already fixed, so only the reply method
                            // decides. The other ratings need both ids.
                            btnComment.setEnabled( rating == 5 ? selectRecallId.length() > 0 : selectTypeId.length() != 0 && selectRecallId.length() != 0);
                            btnComment.setAlpha( rating == 5 ? selectRecallId.length() > 0 ? 1.0f : 0.6f : selectTypeId.length() == 0||selectRecallId.length() == 0 ? 0.6f : 1.0f);

                            break;
                    }
                }else{
                    // Clearing the comment drops both picks in the fields and in the adapters,
                    // hides both lists, and enables btnComment whatever the rating.
                    selectTypeId = "";
                    if (typeAdapter != null)
                        typeAdapter.setSelectId(selectTypeId);
                    selectRecallId = "";
                    if (recallAdapter != null)
                        recallAdapter.setSelectId(selectRecallId);
                    layoutQuestionType.setVisibility(View.GONE);
                    layoutRecall.setVisibility(View.GONE);
                    btnComment.setAlpha(1.0f);
                    btnComment.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This trip type shows a note that closes the page when the rider confirms. The
                // click handling below still goes on.
                if (history != null && history.isSpecifyDrv()) {
                    JDialog.showDialog(Rating.this, app.getString(R.string.note),
                            app.getString(R.string.rating_specify_drv),
                            -1,
                            app.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    dialog.dismiss();
                                }
                            });
                }
                // When setText has locked the page, btnComment carries the complaint title and
                // opens the complaint page instead of submitting.
                if (btnComment.getText().equals(app.getString(R.string.rating_complain_url_title))){
                    String url = app.getMemberProfile().getComplainUrl();
                    // An empty profile URL is replaced by a fixed page chosen from the appTypeNew
                    // resource.
                    if (url != null && url.length() == 0) {
                        switch (TaxiApp.getAppContext().getString(R.string.appTypeNew)) {
                            case "123":
                                url = "https://www.brand-a.example/contact-us/";
                                break;
                            case "173":
                                url = "https://www.brand-b.example/email/";
                                break;
                            default:
                                url = "https://www.brand-c.example/contactst/";
                                break;
                        }
                    }
                    MWebView.open(Rating.this,app.getString(R.string.rating_complain_url_title),url);
                    return;
                }

                // A tip only counts at five stars. Method type 1 without a card shows a note that
                // closes the page; otherwise the amount is confirmed before payment starts.
                if (tips > 0 && rating == 5) {
                    if (selectedMpaymethod != null && selectedMpaymethod.getmType() == 1 && selectedPayCardBean == null) {
                        JDialog.showDialog(Rating.this, app.getString(R.string.note),
                                app.getString(R.string.mpay_confirm_paymethod_credit_card_none),
                                -1,
                                app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                    showTipsAlert();
                }else{
                    // Without a tip, a rating is only sent when the trip has no stored rating. An
                    // already rated trip gets the rating_give_tips_cost_hint message.
                    if (history == null || ( history != null && history.getRating() == 0)){
                        doComment();
                    }else {
                        showErrorAlert(app.getString(R.string.rating_give_tips_cost_hint));
                    }
                }
            }
        });

        recyclerType.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                SelectItem selectItem = typeAdapter.getItem(position);
                selectTypeId = selectItem.getId();
                typeAdapter.setSelectId(selectTypeId);
                // Outside ratings 1–2 a type pick alone is enough; under 1–2 a reply method must
                // also be set.
                btnComment.setEnabled(!(rating == 1 || rating == 2) || selectRecallId.length() != 0);
                btnComment.setAlpha(!(rating == 1 || rating == 2) || selectRecallId.length() != 0 ? 1.0f :0.6f );
            }
        });

        recyclerRecall.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                SelectItem selectItem = recallAdapter.getItem(position);
                selectRecallId = selectItem.getId();
                recallAdapter.setSelectId(selectRecallId);
                // Mirror of the type handler: under ratings 1–2 a reply pick also needs a type.
                btnComment.setEnabled(!(rating == 1 || rating == 2) || selectTypeId.length() != 0);
                btnComment.setAlpha(!(rating == 1 || rating == 2) || selectTypeId.length() != 0 ? 1.0f :0.6f );
            }
        });

        // Tip presets are handled in the intercept hook on finger-up. Returning false every time
        // lets the RecyclerView go on with normal scrolling and clicks.
        tipsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Presets are ignored once a tip is stored, or once the day limit is reached;
                    // for example, 7 whole days gives 8 > 7.
                    if ((history != null && history.getTips() != 0) || (calculatorDays() + 1) > 7) {
                        return false;
                    }
                    View childView = rv.findChildViewUnder(e.getX(), e.getY());
                    int position = rv.getChildLayoutPosition(childView);

                    // A touch between items has no child view, gives a negative position, and is
                    // ignored.
                    if (position >= 0) {
                        // Tapping the selected preset again clears it: tips goes to 0, the custom
                        // button gets its default text, and the pay method panel hides.
                        if (giveTipsAdapter.selectIndex == position) {
                            layoutPayMethod.setVisibility(View.GONE);
                            giveTipsAdapter.selectIndex = -1;
                            tips = 0;
                            btnGiveTipsCustom.setText(app.getString(R.string.rating_give_tips_custom));
                            layoutPayMethod.setVisibility(View.GONE);
                        } else {
                            layoutPayMethod.setVisibility(View.VISIBLE);
                            giveTipsAdapter.selectIndex = position;
                            tips = giveTipsAdapter.getItem(position);
                            btnGiveTipsCustom.setText(app.getString(R.string.rating_give_tips_dialog_msg).replace("@price", String.valueOf(tips)));
                            layoutPayMethod.setVisibility(View.VISIBLE);
                            // Choosing a tip enables submitting unless a comment is typed without
                            // a reply method. Nothing here disables it.
                            if ((editAdvice.getText().length() > 0 && selectRecallId.length() > 0) || editAdvice.getText().length() == 0) {
                                btnComment.setAlpha(1.0f);
                                btnComment.setEnabled(true);
                            }
                        }
                        giveTipsAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        btnEmailSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Rating.this,MenuMember.class);
                // Request code 3; onActivityResult refreshes the email setting and the email reply
                // entry when the member menu returns OK.
                startActivityForResult(intent,3);
            }
        });

        btnGiveTipsCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Rating.this, R.style.picker_dialog);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.item_booking_dialog, null);
                builder.setView(view);

                TextView alertTitle = view.findViewById(R.id.dialog_title);
                LinearLayout layoutDialog = view.findViewById(R.id.layout_dialog);

                MtaxiButton btnDialogOk = view.findViewById(R.id.btn_dialog_ok);

                alertTitle.setText(app.getString(R.string.rating_give_tips_dialog_title));

                final EditText editTip = new EditText(Rating.this);
                editTip.setInputType(InputType.TYPE_CLASS_NUMBER);
                // At most four digits, so the largest amount is 9999 and Integer.valueOf cannot
                // overflow; the number input type keeps out signs and letters.
                editTip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                editTip.setLayoutParams(new LinearLayout.LayoutParams(250,LinearLayout.LayoutParams.WRAP_CONTENT));
                layoutDialog.addView(editTip);

                btnDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A custom amount replaces any selected preset, so the preset highlight is
                        // cleared first.
                        giveTipsAdapter.selectIndex = -1;
                        giveTipsAdapter.notifyDataSetChanged();
                        // An empty field counts as 0, which clears the tip just as tapping the
                        // selected preset does.
                        int tip = editTip.getText().length() > 0 ? Integer.valueOf(editTip.getText().toString()):0;
                        if (tip > 0) {
                            layoutPayMethod.setVisibility(View.VISIBLE);
                            btnGiveTipsCustom.setText(app.getString(R.string.rating_give_tips_dialog_msg).replace("@price", String.valueOf(tip)));
                            Rating.this.tips = tip;
                            layoutPayMethod.setVisibility(View.VISIBLE);
                        }else{
                            layoutPayMethod.setVisibility(View.GONE);
                            btnGiveTipsCustom.setText(app.getString(R.string.rating_give_tips_custom));
                            tips = 0;
                            layoutPayMethod.setVisibility(View.GONE);
                        }
                        // Same rule as the preset handler: submitting is enabled unless a comment
                        // is typed without a reply method.
                        if ((editAdvice.getText().length() > 0 && selectRecallId.length() > 0 ) || editAdvice.getText().length() == 0) {
                            btnComment.setAlpha(1.0f);
                            btnComment.setEnabled(true);
                        }
                        alertDialog.dismiss();
                    }
                });

                alertDialog = builder.create();
                alertDialog.show();

                // The window size is set after show(), once the dialog's window has been laid out.
                Window dialogWindow = alertDialog.getWindow();
                dialogWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        });

        viewPaymethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Rating.this, PaySelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mpaymethod", mMPayMethods);
                bundle.putBoolean("isLockThirdPay", false);
                bundle.putBoolean("isLockSigning", true);
                // MPayIndex is read with default 0; this page only writes MPayUi.
                bundle.putInt("selected_paymethod", businessSetting.getInt("MPayIndex", 0));
                bundle.putInt("selectedPayTabPosition",selectedPayTabPosition);
                // A card id is sent only for a type 1 method with a chosen card, so the selector
                // can highlight that card.
                if (selectedMpaymethod != null && selectedMpaymethod.getmType() == 1 && selectedPayCardBean != null && selectedPayCardBean.getId() != null) {
                    bundle.putString("selected_card_id", selectedPayCardBean.getId());
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        btnRatingRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record page needs the stored trip, so the button does nothing when history
                // is null.
                if (history != null) {
                    Intent intent = new Intent(Rating.this, RatingRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("history", history);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds the layout's views to the fields. setListener and init depend on all of them being set
     * first.
     */
    private void findView(){
        btnBack = findViewById(R.id.btn_back);
        textTravel = findViewById(R.id.text_travel);
        ratingBar = findViewById(R.id.ratingBar);
        btnRatingRecord = findViewById(R.id.btn_rating_record);
        editAdvice = findViewById(R.id.edit_advice);
        layoutAdvice = findViewById(R.id.layout_advice);
        layoutQuestionType = findViewById(R.id.layout_question_type);
        layoutRecall = findViewById(R.id.layout_recall);
        recyclerType = findViewById(R.id.recycler_question_type);
        recyclerRecall = findViewById(R.id.recycler_recall);
        btnEmailSetting = findViewById(R.id.btn_email_setting);
        layoutTip = findViewById(R.id.layout_tip);
        tipsRecyclerView = findViewById(R.id.recyclerView_tip);
        btnGiveTipsCustom = findViewById(R.id.btn_give_tips_custom);
        layoutPayMethod = findViewById(R.id.layout_paymethod);
        viewPaymethod = findViewById(R.id.view_paymethod);
        // The pay method view reports card choices here; getAkey and the type 1 check in
        // btnComment read the stored card.
        viewPaymethod.setCreditCardAction(new PayMethodView.CreditCardAction() {
            @Override
            public void setCreditCard(PayCardBean payCardBean) {
                selectedPayCardBean = payCardBean;
            }
        });
        checkboxBlackDriver = findViewById(R.id.checkbox_black_driver);
        btnComment = findViewById(R.id.btnComment);

    }

    /**
     * Loads the trip, applies the locks, and fills the page. It must run after findView and
     * setListener.
     */
    private void init(){

        workId = this.getIntent().getStringExtra("work_id");

        businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);

        // When a MPayUi value is already stored it is reset to 1 before setPaymethod reads it.
        if (businessSetting.contains("MPayUi")) {
            businessSetting.edit().putInt("MPayUi", 1).apply();
        }

        Work focusWork = app.getFocusWork();
        // The focused trip is used only when it is this trip and its state is 6 or -1; its process
        // state is then set to 6.
        if (focusWork != null && workId.equals(app.getFocusWork().getWorkId())  && (app.getFocusWork().getState() == 6 || app.getFocusWork().getState() == -1)) {
            focusWork.setProcessState(6);
            work = focusWork;
        }

        // The stored record is read even when a focused trip was found, because the locks, tips
        // and day limit all come from it.
        HistoryDb historyDb = new HistoryDb(Rating.this);
        historyDb.open();
        history = historyDb.getByWorkId(workId);
        historyDb.close();

        // Without either source the page has nothing to rate, so it closes at once.
        if (work == null && history == null){
            finish();
            return;
        }

        // A focused trip that is already rated reports RESULT_OK to the caller.
        if (work != null && history != null && history.getRating() > 0){
            setResult(RESULT_OK);
        }else if (history != null && history.isSpecifyDrv()){
            JDialog.showDialog(Rating.this, app.getString(R.string.note),
                    app.getString(R.string.rating_specify_drv),
                    -1,
                    app.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.dismiss();
                        }
                    });
        }

        // The tip button color depends on the appTypeNew resource, which the complaint fallback
        // also reads.
        btnGiveTipsCustom.setTextColor(app.getString(R.string.appTypeNew).equals("173") ?  getResources().getColor(R.color.teal) : getResources().getColor(R.color.red));

        editAdvice.setFilters(getFilter());
        // Starts the path-based address lookup. setText may start a second one through setAddress,
        // and whichever ends last sets textTravel.
        getDestination();
        setText();
        initGiveTipsAdapter();
        setPaymethod();
        // Clears couponTimeStamp in the PickTeam preferences.
        app.getSharedPreferences("PickTeam", MODE_PRIVATE).edit().putString("couponTimeStamp", "").apply();
        // Five stars is preselected. The bar's listener then lays out the page for five stars and
        // sets rating to 5.
        ratingBar.setRating(5);

    }

    /**
     * Fills the trip line and email button, and applies the locks from the stored record and the
     * day limit. It ends by building the lists, so the ids restored by setLockRating preselect
     * their entries.
     */
    public final void setText(){
        rating = history == null ? 0 : history.getRating();
        // The listener is called by hand so the panels match the stored rating even when the bar's
        // value does not change.
        ratingBar.getOnRatingBarChangeListener().onRatingChanged(ratingBar,rating,false);
        // history is preferred when present; otherwise work is used, which init guarantees is
        // non-null in that case.
        long createTime = history == null ? work.getCreateTime() : history.getCreateTime();
        String dest = history == null ? (work.getDispatchState() != null ? work.getDispatchState().getDestAddr() : "") : history.getDestAddr();
        setAddress(createTime,dest);
        btnEmailSetting.setText(app.getMemberProfile().isMailConfirm() ? app.getString(R.string.rating_email_setting) : app.getString(R.string.rating_none_email_setting));

        // The page is locked when 7 or more whole days have passed, or when the stored rating is 1
        // to 4. A stored 5 falls to the else branch, which locks only the parts already used.
        if (calculatorDays() + 1 > 7 || (history != null && history.getRating() != 0 && !(history.getRating() == 5 && (history.getRating() == 5 || history.getTips() == 0))) ){
            setLockRating();
            setLockGiveTips();
            // This runs after setLockGiveTips so the complaint title replaces the text that method
            // sets. btnComment's click handler checks this exact text.
            btnComment.setText(app.getString(R.string.rating_complain_url_title));
            btnComment.setAlpha(1);
            btnComment.setEnabled(true);
            editAdvice.setAlpha(0.5f);
            editAdvice.setEnabled(false);
        }else{
            // A stored rating and a stored tip are locked separately, so a rated trip can still
            // get a tip and a tipped trip can still get a rating.
            if (history != null && history.getRating() != 0){
                setLockRating();
            }

            if (history != null && history.getTips() != 0){
                setLockGiveTips();
            }

        }
        initAdapter();
    }

    /**
     * Shows the stored rating, comment, ids and block flag, and makes them read-only; history must
     * be non-null.
     */
    public final void setLockRating(){

        isHistoryRecord = true;
        ratingBar.setRating(history.getRating());
        ratingBar.setIsIndicator(true);
        ratingBar.setEnabled(false);
        editAdvice.setAlpha(0.55f);
        editAdvice.setEnabled(false);
        editAdvice.setText(history.getComment());
        btnComment.setText(app.getString(R.string.rating_give_tips));
        // The record button appears only when both a comment and a reply method were stored.
        if( history.getComment().length() > 0 && history.getRatingRecallId().length() > 0){
            btnRatingRecord.setVisibility(View.VISIBLE);
        }
        if (history.getRatingTypeId() != null && history.getRatingTypeId().length() > 0){
            selectTypeId = history.getRatingTypeId();
        }
        recyclerType.setAlpha(0.55f);
        if (history.getRatingRecallId() != null && history.getRatingRecallId().length() > 0){
            selectRecallId = history.getRatingRecallId();
        }
        recyclerRecall.setAlpha(0.55f);
        checkboxBlackDriver.setChecked(history.isBlackDriver());
        checkboxBlackDriver.setEnabled(false);

    }

    /**
     * Whole days since the stored trip was created, rounded down; 0 when there is no record. For
     * example, 6 days 23 hours gives 6, and 7 days exactly gives 7.
     */
    private long calculatorDays(){
        if (history == null){
            return 0;
        }

        long days;
        Date startDate = new Date(history.getCreateTime());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        long createTimeInMillis = calendar.getTimeInMillis();

        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

        long difference = currentTimeInMillis - createTimeInMillis;

        days = TimeUnit.MILLISECONDS.toDays(difference);

        return days;
    }

    /**
     * Shows the stored tip on the custom button and disables the presets, the custom button and
     * the pay method view; history must be non-null.
     */
    public final void setLockGiveTips(){
        tipsRecyclerView.setAlpha(0.6f);
        tipsRecyclerView.setEnabled(false);
        viewPaymethod.setEnabled(false);
        btnGiveTipsCustom.setAlpha(0.6f);
        btnGiveTipsCustom.setEnabled(false);
        btnGiveTipsCustom.setText(app.getString(R.string.rating_give_tips_dialog_msg).replace("@price", String.valueOf(history.getTips())));
        // When setLockRating also ran, this runs after it, so this text replaces the one set
        // there.
        btnComment.setText(app.getString(R.string.rating_do_comment));
    }

    private void doComment(){
        // The block flag is only applied when the checkbox is visible, which happens for 1 or 2
        // stars.
        if (checkboxBlackDriver.isShown() && checkboxBlackDriver.isChecked()){
            setBlackDriver();
        }
        // Sends the rating once. With rating 0, or a request already sent, the page just closes.
        if (rating != 0 && !isComment) {
            isComment = true;
            JDialog.showLoading(this, app.getString(R.string.waiting));
            // The request sends workId, the rating twice, the comment, the profile mail, and both
            // ids. On success the record is saved locally and the comment box is locked before the
            // follow-up alert.
            new DoComment2(app, new OnTaskCompleted<Boolean>() {
                @Override
                public void onTaskCompleted(Boolean response) {
                    JDialog.cancelLoading();
                    if (response) {
                        HistoryDb historyDb = new HistoryDb(Rating.this);
                        historyDb.open();
                        if (history == null){
                            history = historyDb.getByWorkId(workId);
                        }
                        // An unrated record gets the rating with the comment; otherwise only the
                        // comment fields are updated.
                        if (history != null && history.getRating() == 0){
                            historyDb.updateRating(workId, rating, editAdvice.getText().toString(), isEmailCheck,selectTypeId,selectRecallId);
                        }else{
                            historyDb.updateComment(workId, editAdvice.getText().toString(), isEmailCheck,selectTypeId,selectRecallId);
                        }
                        if (work != null) historyDb.update(work);
                        historyDb.close();
                        editAdvice.setAlpha(0.5f);
                        editAdvice.setEnabled(false);
                        showCommentAlert();
                    } else {
                        JDialog.showDialog(Rating.this, app.getString(R.string.note), app.getString(R.string.no_resp),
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
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), workId, String.valueOf(rating), String.valueOf(rating), editAdvice.getText().toString(),
                    app.getMemberProfile().getMail(),selectTypeId,selectRecallId);
        }else{
            finish();
        }
    }

    /**
     * Fills the app's shared TmpMpayBean for a tip payment, then asks GetEcid to start it. On
     * success it opens the confirm page, whose result comes back as request code 2.
     */
    public final void getAkey(){
        if (app.mTmpMpayBean == null) {
            app.mTmpMpayBean = new TmpMpayBean();
        }
        // Car and member ids come from the focused trip when present, and otherwise from the
        // stored record.
        app.mTmpMpayBean.setSid(work != null ? work.getCarInfo().getCarNo5() : history.getMvpn());
        app.mTmpMpayBean.setDphwid(workId);
        app.mTmpMpayBean.setEncode("3");
        app.mTmpMpayBean.setQrId(workId);
        app.mTmpMpayBean.setAmt(String.valueOf(tips));
        app.mTmpMpayBean.setSubject(TmpMpayBean.WID_DEDUCT_SUBJECT_TIP);
        app.mTmpMpayBean.setMid(work != null ? work.getCarInfo().getMid() : history.getMid());
        app.mTmpMpayBean.setMpayMethod(selectedMpaymethod);
        app.mTmpMpayBean.setCardBean(selectedPayCardBean);
        new GetEcid(app, new OnTaskCompleted<GetEcid.Result>() {
            @Override
            public void onTaskCompleted(final GetEcid.Result response) {
                if (response != null) {
                    // A non-empty message from GetEcid means the payment cannot go on, so it is
                    // shown instead of the confirm page.
                    if (response.getMsg() != null && response.getMsg().length() > 0){
                        JDialog.showDialog(Rating.this, app.getString(R.string.note),response.getMsg(),
                                app.getString(R.string.ok),
                                null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, false, null, -1);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("amt", String.valueOf(tips));
                        bundle.putSerializable("mpaymethod", selectedMpaymethod);
                        bundle.putSerializable("card",selectedPayCardBean);
                        bundle.putString("dphwid", workId);
                        bundle.putString("qrid", workId);
                        // The ecid is read back from the shared bean that GetEcid just used.
                        bundle.putString("ecid", app.mTmpMpayBean.getEcid());
                        bundle.putString("sid", work != null ? work.getCarInfo().getCarNo5() : history.getMvpn());
                        bundle.putString("encode", "3");
                        bundle.putBoolean("isTips",true);
                        changePage(Page.PAGE_MPAY_CONFIRM, bundle, 2);
                    }
                } else {
                    JDialog.showDialog(Rating.this, app.getString(R.string.note), app.getString(R.string.no_resp),
                            app.getString(R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false, null, -1);
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Asks the rider to confirm the tip amount; only the OK button starts getAkey.
     */
    public final void showTipsAlert(){
        JDialog.showDialog(Rating.this, app.getString(R.string.note),
                app.getString(R.string.rating_give_tips_dialog_confirm_msg).replace("@price", String.valueOf(tips)),
                app.getString(R.string.cancel),
                app.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getAkey();
                    }
                },-1);
    }

    /**
     * Refreshes the trip line when a detail update for this trip arrives, but only for a focused
     * trip.
     */
    @Override
    public void onDetailUpdate(Work response) {
        super.onDetailUpdate(response);
        if (response.getWorkId().equals(workId)) {
            if (work != null)
                setAddress(response.getCreateTime(),response.getDispatchState().getDestAddr());
        }
    }

    /**
     * Shows a note with a single acknowledge button that only dismisses it.
     */
    private void showErrorAlert(String msg){
        JDialog.showDialog(Rating.this, app.getString(R.string.note),
                msg,
                -1,
                app.getString(R.string.iknow),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Maps the method code to the selector tab; any code not listed opens the personal tab.
     */
    private void setSelectedPayTabPosition(){
        switch (selectedMpaymethod.getmCode()){
            case "discount":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
                break;
            case "signing":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
                break;
            case "reimburse":
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
                break;
            default:
                selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
                break;
        }
    }
  
    /**
     * Asks the server what to show after rating. Without a stored record carrying a work id and
     * mid nothing is sent, and the page stays open.
     */
    public final void getScorePermit(){
        if (history != null && history.getWorkId() != null && history.getMid() != null) {
            JDialog.showLoading(this, app.getString(R.string.waiting));
            GetScorePermit scorePermitTask = new GetScorePermit(app, getScorePermitHandler);
            scorePermitTask.executeOnExecutor(Executors.newSingleThreadExecutor(),
                    scorePermitTask.new Request(rating, history.getWorkId(), history.getMid()));
        }
    }

    /**
     * Chooses the follow-up from the reply: the in-app review, the store listing, a survey alert,
     * or closing. A null reply closes the page.
     */
    public OnTaskCompleted<RatingScoreInfo> getScorePermitHandler = new OnTaskCompleted<RatingScoreInfo>() {
        @Override
        public void onTaskCompleted(RatingScoreInfo response) {
            JDialog.cancelLoading();
            if (response != null) {
                scoreAlertMsg = response.getContent();
                scoreAlertLeftButtonCancel = response.getButtonCancel();
                scoreAlertRightButtonGo = response.getButtonGo();
                // The event name is kept only when present, so the store branch logs "store"
                // otherwise.
                if(response.getSurveyEvent()!=null && response.getSurveyEvent().length()>0){
                    surveyEvent = response.getSurveyEvent();
                }
                if (response.isShowInApp()) {
                    showReviewManager();
                } else if (response.isShowStore()){
                    SetScoreLog setScoreLog = new SetScoreLog(app);
                    // The visit is logged before the listing opens; the request runs on its own
                    // executor and its result is not waited for.
                    setScoreLog.executeOnExecutor(Executors.newSingleThreadExecutor(),setScoreLog.new Request(surveyEvent!=null && surveyEvent.length()>0 ? surveyEvent :"store"));
                    Intent browse = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", getPackageName()))
                                    .buildUpon().build()
                    );
                    Rating.this.startActivity(browse);
                    Rating.this.finish();
                } else {
                    // Without review or store flags, a survey URL shows the alert and an empty one
                    // closes the page.
                    String surveyUrl = response.getSurveyUrl();
                    if (surveyUrl.length() > 0)
                        Rating.this.showScorePermitAlert(surveyUrl);
                    else
                        Rating.this.finish();
                }
            } else {
                Rating.this.finish();
            }
        }
    };

    /**
     * Below five stars, a thank-you dialog comes first and its OK button leads on to
     * getScorePermit; at five stars getScorePermit runs at once.
     */
    public final void showCommentAlert() {
        if (rating != 5) {
            ArrayList<CustomButton> buttons = new ArrayList<CustomButton>();
            buttons.add(new CustomButton(app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getScorePermit();
                    dialog.dismiss();
                }
            }));
            String title,msg;
            // Recall ids "1" and "2" are the phone and email entries in initAdapter, and they get
            // the reply wording.
            if (selectRecallId.equals("2") || selectRecallId.equals("1") ) {
                title = app.getString(R.string.rating_send_recall_title);
                msg = app.getString(R.string.rating_send_recall_msg);
            }else{
                title = app.getString(R.string.rating_send_title);
                msg = app.getString(R.string.rating_send_improve);
            }
            JDialog.showDialog(this, title, msg, false, buttons.toArray());
        } else {
            getScorePermit();
        }
    }

    /**
     * Flips the block flag for the driver in every stored record, then sends each of that driver's
     * records to the server with its new flag.
     */
    public final void setBlackDriver(){
        if (history != null) {
            HistoryDb historyDb = new HistoryDb(Rating.this);
            historyDb.open();
            // The new value is the inverse of this trip's current flag: 1 when it was not blocked,
            // 0 when it was.
            historyDb.updateIsBlackListDriver(history.getDriver(), !history.isBlackDriver() ? 1 : 0);
            ArrayList<History> driverHistoryList = historyDb.getDriverHistory(history.getDriver());
            historyDb.close();
            // The loop variable hides the history field; each iteration syncs one of the driver's
            // records.
            for (History history : driverHistoryList) {
                syncBlackList(history);
            }
        }
    }

    /**
     * Sends one record's block state to the server. The mode follows the record's flag, and the
     * result is not used.
     */
    public final void syncBlackList(History history) {
        SetBlackListDriver setBlackListDriver = new SetBlackListDriver(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean response) {

            }
        });
        setBlackListDriver.executeOnExecutor(Executors.newSingleThreadExecutor(), setBlackListDriver.new Request(history.getWorkId(), history.getDriver(), history.isBlackDriver() ? SetBlackListDriver.MODE_BLACK_DRIVER_SETTING : SetBlackListDriver.MODE_BLACK_DRIVER_REMOVE, history.getPoint()));
    }

    /**
     * Writes the trip time and destination line. When destAddr is empty it falls back to the path
     * lookup instead.
     */
    public final void setAddress(long createTime,String destAddr){
        // A new formatter is made per call; the Taiwan locale fixes the digits and separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        StringBuilder info = new StringBuilder(sdf.format(new Date(createTime)));
        if (destAddr != null && destAddr.length() > 0) {
            // The text put in @dest is the passed destAddr.
            String dispatchText = app.getString(R.string.rating_dispatch_msg).replace("@dest", destAddr);
            info.append(" ").append(dispatchText);
            textTravel.setText(info);
        }else{
            getDestination();
        }
    }

    /**
     * Finds the destination from the trip's recorded path. The last point is reverse-geocoded into
     * the trip line, and the origin line is the fallback.
     */
    public final void getDestination() {
        new GetPath(app, new OnTaskCompleted<ArrayList<LatLng>>() {
            @Override
            public void onTaskCompleted(final ArrayList<LatLng> response) {
                // At least two points are needed for a path; anything less shows the origin line.
                if (response != null && response.size() >= 2) {
                    //取終點經緯度、轉地址
                    final LatLng endPoint = response.get(response.size()-1);
                    new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                        @Override
                        public void onTaskCompleted(ReverseGeocoding.Response refResponse) {
                            if (refResponse != null && refResponse.getAddress() != null && refResponse.getAddress().getLocation() != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
                                StringBuilder info = new StringBuilder(sdf.format(new Date(history == null ? work.getCreateTime() : history.getCreateTime())));
                                // The localized address is preferred; when it is empty the plain
                                // display address is used.
                                String dispatchText = app.getString(R.string.rating_dispatch_msg)
                                        .replace("@dest", refResponse.getAddress().getLocaleDisplay().length() > 0 ? refResponse.getAddress().getLocaleDisplay() : refResponse.getAddress().getDisplay());
                                info.append(" ").append(dispatchText);
                                textTravel.setText(info);
                            } else {
                                // Geocoding gave no usable location, so the line shows the origin
                                // from the record, or from the focused trip's dispatch state.
                                textTravel.setText(app.getString(R.string.rating_dispatch_origin_msg).replace("@origin", (history != null ? history.getOrigAddr() : (work.getDispatchState() != null ? work.getDispatchState().getOrigAddr() : ""))));
                            }
                        }
                    }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), endPoint);
                } else {
                    textTravel.setText(app.getString(R.string.rating_dispatch_origin_msg).replace("@origin", (history != null ? history.getOrigAddr() : (work.getDispatchState() != null ? work.getDispatchState().getOrigAddr() : ""))));
                }
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), history != null ? history.getWorkId() : work.getWorkId());
    }

    /**
     * Shows the survey prompt with the labels from the score permit reply. Both buttons end by
     * closing the page.
     */
    public final void showScorePermitAlert(final String surveyUrl) {
        ArrayList<CustomButton> buttons = new ArrayList<CustomButton>();

        buttons.add(new CustomButton(scoreAlertRightButtonGo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String carNo = app.getString(R.string.car_coming_car_no);
                String driver = history.getDriver();
                String afltId = app.getString(R.string.car_coming_car_afltid);
                String afltId_Value = history.getAfltid();
                String dateLabel = app.getString(R.string.car_coming_car_date);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.TAIWAN);
                String date = sdf.format(history.getCreateTime());
                finish();
            }
        }));
        buttons.add(new CustomButton(scoreAlertLeftButtonCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }));

        JDialog.showDialog(Rating.this, app.getString(R.string.note), scoreAlertMsg, false, buttons.toArray());
    }

    /**
     * Builds the comment box's filter. A whole inserted chunk is checked at once, so pasting "ok"
     * followed by an emoji drops both letters as well.
     */
    public static InputFilter[] getFilter() {
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                // drop input containing surrogates, combining marks or symbols (e.g. emoji)
                for (int i = start; i < end; i++) {
                    int type = Character.getType(src.charAt(i));
                    if ((type == Character.SURROGATE) || (type == Character.NON_SPACING_MARK)
                            || (type == Character.OTHER_SYMBOL)) {
                        // Returning an empty string replaces the insertion with nothing.
                        return "";
                    }
                }
                // Null tells the framework to keep the insertion as typed.
                return null;
            }

        };
        return inputFilter;
    }

    /**
     * Runs the in-app review flow. A failed request closes the page without logging anything.
     */
    public final void showReviewManager() {

        final ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished; log it and continue regardless of the result.
                    SetScoreLog setScoreLog = new SetScoreLog(app);
                    // The log records "in_app" whatever the flow's outcome.
                    setScoreLog.executeOnExecutor(Executors.newSingleThreadExecutor(),setScoreLog.new Request("in_app"));
                    Rating.this.finish();
                });
            } else {
                // The review request failed; close the page.
               finish();
            }
        });
    }

    /**
     * Builds the four preset tip amounts. The flag tells the adapter a tip is already stored,
     * matching the lock set by setLockGiveTips.
     */
    public final void initGiveTipsAdapter(){
        ArrayList<Integer> tipsList = new ArrayList<>(Arrays.asList(40,80,120,160));
        giveTipsAdapter = new GiveTipsAdapter(this,tipsList,(history != null && history.getTips() != 0));
        tipsRecyclerView.setAdapter(giveTipsAdapter);
    }

    private void setPaymethod(){
        // When the app has no methods yet, a load is asked for; if they are still missing after
        // it, nothing below runs and the view keeps its previous method.
        if (app.mMpayMethod == null) {
            UiHelper.getMPayMethod(this);
        }
        mMPayMethods.clear();
        if (app.mMpayMethod != null && app.mMpayMethod.mMPayMethodItem != null) {
            for (MPayMethodItem paymethodItem : app.mMpayMethod.mMPayMethodItem) {
                // Types 3 and 6 are left out of the selector list only. The search below still
                // runs over every method.
                if (paymethodItem.getmType() != 3 && paymethodItem.getmType() != 6) {
                    mMPayMethods.add(paymethodItem);
                }
            }
            // The stored pay UI wins over the first method's. For example, a stored 4 is mapped to
            // 1, and 5 is kept.
            int payUi = businessSetting.getInt("MPayUi", app.mMpayMethod.mMPayMethodItem.get(0).getPayUi());
            // these pay UI values fall back to pay UI 1
            payUi = (payUi == 0 || payUi == 2
                    ||payUi == 3 || payUi == 4
                    || payUi == 7 || payUi == 8) ? 1 : payUi;
            // The first method is the fallback when no method has the resolved pay UI.
            selectedMpaymethod = app.mMpayMethod.mMPayMethodItem.get(0);
            for (MPayMethodItem mPayMethodItem : app.mMpayMethod.mMPayMethodItem
            ) {
                if (mPayMethodItem.getPayUi() == payUi) {
                    selectedMpaymethod = mPayMethodItem;
                    break;
                }
            }

            // The mpoint method uses no card, so any earlier card choice is dropped.
            if (selectedMpaymethod.getmCode().equals("mpoint")) {
                selectedPayCardBean = null;
            }

            viewPaymethod.setPaymethod(selectedMpaymethod, app);
            setSelectedPayTabPosition();

        }
    }

    /**
     * Builds the question type list (44, 48, 69) and the reply list (0, 1, 2). Both are
     * preselected with the current ids, and both are read-only when the record is locked.
     */
    private void initAdapter(){
        selectTypeList = new ArrayList<>();
        selectTypeList.add(new SelectItem("44",app.getString(R.string.rating_type_question_fare)));
        selectTypeList.add(new SelectItem("48",app.getString(R.string.rating_type_question_driver)));
        selectTypeList.add(new SelectItem("69",app.getString(R.string.rating_type_question_advice)));
        typeAdapter = new ListSelectCheckboxAdapter(this,"type",selectTypeList,selectTypeId.length() > 0 ? selectTypeId : "",isHistoryRecord);
        recyclerType.setAdapter(typeAdapter);

        responseMethodList = new ArrayList<>();
        responseMethodList.add(new SelectItem("0",app.getString(R.string.rating_response_method_none)));
        responseMethodList.add(new SelectItem("1",app.getString(R.string.rating_response_method_phone)));
        // The email entry carries the profile's mail confirmation flag; onActivityResult refreshes
        // it after the member menu.
        responseMethodList.add(new SelectItem("2",app.getString(R.string.rating_response_method_email),app.getMemberProfile().isMailConfirm()));
        recallAdapter= new ListSelectCheckboxAdapter(this,"recall",responseMethodList,selectRecallId.length() > 0 ? selectRecallId : "",isHistoryRecord);
        recyclerRecall.setAdapter(recallAdapter);
    }

    /**
     * Callback named by the "type" and "recall" tags given to the adapters in initAdapter. It
     * stores the pick and enables btnComment unless 1 or 2 stars still lack the other id.
     */
    public void setSelectId(String type,String id){
        if (type.equals("type")){
            selectTypeId = id;
            btnComment.setEnabled(!(rating == 1 || rating == 2) || selectRecallId.length() != 0);
            btnComment.setAlpha((rating == 1 || rating == 2) && selectRecallId.length() == 0 ? 0.6f :1.0f );
            // Only a type picked under 1 or 2 stars is remembered for the rating listener to
            // restore.
            if (rating == 1 || rating == 2){
                memorySelectTypeId = selectTypeId;
            }else{
                memorySelectTypeId = "";
            }
        }else if (type.equals("recall")){
                selectRecallId = id;
                btnComment.setEnabled(!(rating == 1 || rating == 2) ||  selectTypeId.length() != 0);
                btnComment.setAlpha((rating == 1 || rating == 2) && selectTypeId.length() == 0 ? 0.6f :1.0f );
        }
    }

    /**
     * Clears a pick only when it is the current one, and then always blocks submitting until a new
     * pick is made.
     */
    public void setUnSelectId(String type,String id){
        if (type.equals("type") && id.equals(selectTypeId)){
            selectTypeId = "";
            memorySelectTypeId = "";
            btnComment.setEnabled(false);
            btnComment.setAlpha(0.6f);
        }else if (type.equals("recall") && id.equals(selectRecallId)){
            selectRecallId = "";
            btnComment.setEnabled(false);
            btnComment.setAlpha(0.6f);
        }
    }
}
