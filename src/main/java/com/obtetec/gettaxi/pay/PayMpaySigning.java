/*
 * Shows the signing payment screen. On create it loads the user's signing list through
 * SigningListGetV3 and sorts it into carpool entries (signingList) and mode "2" prepay entries
 * (prepaySigningList), keeping the first prepay entry as selectedSigning. The buttons use these
 * lists to pick a destination: the point add page when a prepay signing exists, the apply page
 * when none does, and an edit fragment fed with the carpool entries. A one-shot layout listener
 * sizes the scrolling content to the space above the call-taxi bar. Extras that carry both page
 * and ppecomid are passed straight on to MenuPaySigningAuth.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.mPoint.ActivityPointApply;
import com.obtetec.gettaxi.menu.MenuPaySigningAuth;
import com.obtetec.gettaxi.menu.MenuSigning;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class PayMpaySigning extends BaseActivity {
    public ConstraintLayout layoutCallTaxi;
    public NestedScrollView layoutContent;
    public ConstraintLayout layoutSigning;

    public MtaxiButton btnBack;
    public MtaxiButton btnOpenSigning;
    public MtaxiButton btnSigningUrl;
    public MtaxiButton btnSigningRecord;
    public MtaxiButton btnPointAdd;
    public LinearLayout viewCarpoolJoin;
    public MtaxiButton btnCarpoolJoin;
    public LinearLayout btnCallTaxi;
    public LinearLayout btnCallPrePayTaxi;

    /**
     * The first mode "2" signing from the loaded list; it stays null until one arrives.
     */
    public PaySigningBean selectedSigning;
    /**
     * Filled by getSigningListHandler with carpool signings only.
     */
    public ArrayList<PaySigningBean> signingList = new ArrayList<>();
    public ArrayList<PaySigningBean> prepaySigningList = new ArrayList<>();



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the call to the base class; the request code 1 results from
        // MenuPaySigningAuth are not read here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_signing);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_close);
        btnOpenSigning = findViewById(R.id.btn_open_esigning);
        btnSigningUrl = findViewById(R.id.btn_signing_url);
        btnSigningRecord = findViewById(R.id.btn_signing_record);
        btnPointAdd = findViewById(R.id.btn_prepay_add);
        viewCarpoolJoin = findViewById(R.id.view_carpool_join);
        btnCarpoolJoin = findViewById(R.id.btn_carpool_join);
        btnCallTaxi = findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = findViewById(R.id.btn_call_prepay_taxi);
        layoutCallTaxi = findViewById(R.id.layout_call_taxi);
        layoutContent = findViewById(R.id.layout_content);
        layoutSigning = findViewById(R.id.layout_signing);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOpenSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpaySigning.this, MenuPaySigningAuth.class);
                startActivityForResult(intent, 1);
            }
        });
        btnSigningUrl.setOnClickListener(v -> {
            // Opens the e-bill address from the dispatch settings in another app through
            // ACTION_VIEW.
            Uri.Builder url = Uri.parse(app.getDispatchSettings().geteBillUrl()).buildUpon();
            Intent intent = new Intent(Intent.ACTION_VIEW, url.build());
            startActivity(intent);
        });
        btnSigningRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayMpaySigning.this, MenuSigning.class);
                startActivity(intent);
            }
        });
        btnPointAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the list has loaded, or when it holds no mode "2" signing, the user goes
                // to ActivityPointApply. Otherwise ActivityPointAdd receives mode "2", the
                // selected signing and the whole prepay list.
                if (selectedSigning!=null) {
                    Intent intent = new Intent(PayMpaySigning.this, ActivityPointAdd.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "2");
                    bundle.putSerializable("signing", selectedSigning);
                    bundle.putSerializable("signingList", prepaySigningList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PayMpaySigning.this, ActivityPointApply.class);
                    startActivity(intent);
                }
            }
        });
        btnCarpoolJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the carpool entries into a new list, which the fragment receives as
                // signing_list with carpool_mode 1.
                ArrayList<PaySigningBean> carpoolTmpList = new ArrayList<>(signingList.size());
                for (PaySigningBean bean : signingList) {
                    if (bean.isCarpool()) {
                        carpoolTmpList.add(bean);
                    }
                }

            Fragment fragment = new EditSigningFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("signing_list", carpoolTmpList);
            bundle.putInt("carpool_mode", 1);
            bundle.putBoolean("isDispatchCallCar", true);
            bundle.putBoolean("isShowTitleBar", true);
            fragment.setArguments(bundle);
            startFragment(fragment, "editSigningFragment", true);

            }
        });
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both call buttons pass the same arguments except the third, which is true only
                // for the prepay button.
                toCallCar(PayMpaySigning.this, null, false, 4, null);
            }
        });
        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCallCar(PayMpaySigning.this, null, true, 4, null);
            }
        });

    }

    private void init() {
        // The height is adjusted after the first layout pass, when the views report real heights.
        layoutCallTaxi.getViewTreeObserver().addOnGlobalLayoutListener(layoutGlobalFocusChangeListener);
        getSigningListV3();

        Bundle bundle = getIntent().getExtras();

        // Both keys must be present. The whole extras bundle is then forwarded with the same
        // request code 1 that the open-signing button uses.
        if (bundle != null && bundle.containsKey("page") && bundle.containsKey("ppecomid")) {
            Intent intent = new Intent(this, MenuPaySigningAuth.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }



    public final void setHeight() {
        ViewGroup.LayoutParams layoutParams = layoutContent.getLayoutParams();
        // For example, a 1800 px signing layout and a 300 px call-taxi bar give the scroll content
        // 1500 px, leaving the bar visible below it.
        layoutParams.height = layoutSigning.getHeight() - layoutCallTaxi.getHeight();
        layoutContent.setLayoutParams(layoutParams);
    }

    public final void getSigningListV3() {
        SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
        // Each call runs on a new single-thread executor with a request of two empty strings.
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request("", ""));
    }

    public ViewTreeObserver.OnGlobalLayoutListener layoutGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setHeight();
            // The listener removes itself after the first call, so setHeight runs only once.
            layoutCallTaxi.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
        @Override
        public void onTaskCompleted(ArrayList<PaySigningBean> responseData) {
            // Dismisses the loading dialog however the request ended.
            JDialog.cancelLoading();
            // A null or empty response leaves the current lists and selection as they are.
            if (responseData!=null && responseData.size()>0) {
                // 清除前一筆資料(重新整理資料時,清除資料)
                if (signingList!=null && signingList.size()>0) {
                    signingList.clear();
                }
                if (prepaySigningList!=null && prepaySigningList.size()>0) {
                    prepaySigningList.clear();
                }
                for (PaySigningBean bean : responseData) {
                    if (bean.isCarpool()) {
                        signingList.add(bean);
                        // The carpool join row is shown once any carpool signing arrives, and
                        // nothing here hides it again.
                        viewCarpoolJoin.setVisibility(View.VISIBLE);
                    }
                    if (bean.getMode().equals("2")) {
                        // Only the first prepay signing becomes the selection, and a selection
                        // from an earlier load is kept across refreshes.
                        if (selectedSigning==null) {
                            selectedSigning = bean;
                        }
                        prepaySigningList.add(bean);
                    }
                }
            }
        }
    };

}
