/*
 * Shows a trip's complaint and comment records and lets the rider add advice, within rules on
 * rating, age and count. The history arrives in the intent and fixes the initial type and recall
 * ids. getRatingRecord fetches the records, fills the list and may lock input. Each submit sends
 * the advice, then fetches again so the list and the lock stay current. The text watcher enables
 * the complete button only while the advice is non-blank, the trip is rated and it is under seven
 * days old.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.RatingRecordAdapter;
import com.obtetec.gettaxi.asynctask.GetNewComplaintContent;
import com.obtetec.gettaxi.asynctask.NewComplaintContent;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.RatingRecord;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The views, the intent's history and the ids last seen from the server are shared by the
 * listeners and the async callbacks.
 */
public class RatingRecordActivity extends BaseActivity {

    private MtaxiButton btnBack;
    private NestedScrollView scrollView;
    private MtaxiButton btnComplete;
    private EditText editAdvice;
    private LinearLayout layoutAdvice;
    private ClickableRecyclerView recyclerRatingRecord;

    private History history;
    private RatingRecordAdapter ratingRecordAdapter;
    private ArrayList<RatingRecord> ratingRecordList;

    /**
     * Start from the history's rating ids, then take the first fetched record's values, so later
     * submissions follow the server's latest thread.
     */
    private String type;
    private String recall;
    private String name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_record);
        // Views must be bound before setListener and init use them.
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        scrollView = findViewById(R.id.scroll_view);
        btnComplete = findViewById(R.id.btn_complete);
        editAdvice = findViewById(R.id.edit_advice);
        layoutAdvice = findViewById(R.id.layout_advice);
        recyclerRatingRecord = findViewById(R.id.recycler_rating_record);
    }

    private void setListener() {
        editAdvice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disable on empty text, on an unrated trip (rating 0), on a trip seven or more
                // days old, or on text starting with a space. Clearing the box after a submit
                // lands here and disables the button again.
                if (s.length() == 0 ||
                                history.getRating() == 0 ||
                                calculatorDays() + 1 > 7 ||
                                (s.length() > 0 && s.toString().startsWith(" "))) {
                    btnComplete.setAlpha(0.6f);
                    btnComplete.setEnabled(false);
                } else{
                    btnComplete.setAlpha(1);
                    btnComplete.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editAdvice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Wait for the layout pass that follows the tap, when the keyboard may shrink the
                // view, then scroll once.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int max = scrollView.getHeight();
                            // A zero height means no real layout yet, so the listener stays and
                            // waits for the next pass.
                            if(max > 0) {
                                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Distance left to the end of the content. For example, child
                                // bottom 1500 plus padding 20, minus height 800, minus scrollY
                                // 300, gives 420.
                                int value = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + (scrollView.getPaddingBottom())) - max - scrollView.getScrollY();
                                scrollView.smoothScrollBy(0, value);
                                scrollView.scrollBy(0, value);
                            }
                        }
                    });
                }
                // Returning false lets the EditText still take focus and its cursor.
                return false;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JDialog.showLoading(RatingRecordActivity.this);
                NewComplaintContent content = new NewComplaintContent(app, new OnTaskCompleted<Boolean>() {
                    @Override
                    public void onTaskCompleted(Boolean result) {
                        JDialog.cancelLoading();
                        // The note dialog appears only on a true result. The box is cleared only
                        // when the user taps the dialog's button.
                        if (result != null && result)
                        JDialog.showDialog(RatingRecordActivity.this, app.getString(R.string.note), app.getString(R.string.rating_do_comment), -1,
                                app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        editAdvice.setText("");
                                        dialog.dismiss();
                                    }
                                }
                        );
                        // Refresh whether or not the submit succeeded, so new records show and the
                        // three-entry lock is checked again.
                        getRatingRecord();
                    }
                });
                // The request carries the ids from the latest fetch, not the history's originals.
                content.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        content.new Request(name, editAdvice.getText().toString(), history.getWorkId(), type, recall));
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        history = (History) intent.getSerializableExtra("history");

        btnComplete.setAlpha(0.6f);
        btnComplete.setEnabled(false);

        // With days of 6, 6+1 is 7 and the box stays visible. At 7 days, 8 > 7 hides it, and it is
        // hidden for an unrated trip too.
        layoutAdvice.setVisibility(history.getRating() == 0 || calculatorDays() + 1 > 7? View.GONE : View.VISIBLE);

        type = history.getRatingTypeId();
        recall = history.getRatingRecallId();
        // Build the name from the profile name when it is non-empty, otherwise leave it as an
        // empty string.
        name = "";
        name += app.getMemberProfile().getName().length() > 0 ?
                app.getMemberProfile().getName() : "";

        getRatingRecord();
    }

    private void initAdapter() {
        // On an empty result the adapter is kept and not rebuilt, so the last list stays on
        // screen.
        if (ratingRecordList != null && ratingRecordList.size() > 0) {
            ratingRecordAdapter = new RatingRecordAdapter(this, ratingRecordList, history.getRatingRecallId());
            recyclerRatingRecord.setAdapter(ratingRecordAdapter);
            Animation item_record = AnimationUtils.loadAnimation(RatingRecordActivity.this, R.anim.grow_from_top);
            // Reset and clear first, so the grow animation plays again on each refresh.
            item_record.reset();
            recyclerRatingRecord.clearAnimation();
            recyclerRatingRecord.startAnimation(item_record);
        }
    }

    private void getRatingRecord() {
        GetNewComplaintContent content = new GetNewComplaintContent(app, new OnTaskCompleted<ArrayList<RatingRecord>>() {
            @Override
            public void onTaskCompleted(ArrayList<RatingRecord> list) {
                // A null or empty list leaves the list, the ids and the lock unchanged.
                if (list != null && list.size() > 0) {
                    ratingRecordList = list;
                    type = ratingRecordList.get(0).getType();
                    recall = ratingRecordList.get(0).getRecall();
                    initAdapter();

                    int count = 0;
                    for (RatingRecord record : list) {
                        // Records of type "65" are skipped. Once three other records are counted,
                        // input is locked and the loop stops.
                        if (!record.getType().equals("65")) {
                            count++;
                            if (count == 3) {
                                setLock();
                                break;
                            }
                        }
                    }
                }
            }
        });
        content.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                content.new Request(name, editAdvice.getText().toString(), history.getWorkId(),
                        history.getRatingTypeId(), history.getRatingRecallId()));
    }

    //評論限制在送出滿三次後鎖住
    private void setLock() {
        // The alpha of 0.7 sets a locked button apart from the 0.6 used while input is invalid.
        btnComplete.setAlpha(0.7f);
        btnComplete.setEnabled(false);
        layoutAdvice.setVisibility(View.GONE);
    }

    //評論限制有效期限七日
    private long calculatorDays() {
        long days = 0;
        if(history != null) {
            // Whole days since creation: the elapsed milliseconds are truncated by toDays, so 6
            // days and 23 hours gives 6. Without a history the result is 0.
            Date date = new Date(history.getCreateTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            long end = Calendar.getInstance().getTimeInMillis();
            long duration = end - calendar.getTimeInMillis();
            days = TimeUnit.MILLISECONDS.toDays(duration);
        }
        return days;
    }
}
