/*
 * Promotion menu screen with three entries: coupon entry, a share page, and a web page for the MGM
 * diplomat feature. The diplomat button is shown only after a background check succeeds, and that
 * check runs on every resume. onCreate binds the views, wires the listeners and then reads the
 * launch extras, which may open the web page or the coupon screen straight away. The webId read
 * from the extras is later sent to the web page.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetMGMPid;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuOnSale extends ModuleActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnCoupon;
    public LinearLayout layoutShare;
    public ConstraintLayout btnMgmDiplomat;

    /**
     * Request code used when the coupon button starts MenuEnterCoupon for a result.
     */
    public int REQUEST_MenuEnterCoupon = 60;
    public int REQUEST_MenuShareCoupon = 61;
    public int REQUEST_MenuCompanyNum = 63;
    public int REQUEST_MenuSetEmail = 64;
    public int REQUEST_MenuOkEmail = 65;

    public String webId;

    private final ExecutorService mgmExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onDestroy() {
        mgmExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns to the front, so the diplomat button's visibility is
        // checked again after coming back from other screens.
        getMGMPid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_onsale);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnCoupon = findViewById(R.id.btn_coupon);
        layoutShare = findViewById(R.id.layout_share);
        btnMgmDiplomat = findViewById(R.id.btn_mgm_diplomat);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuOnSale.this,MenuEnterCoupon.class);
                startActivityForResult(intent, REQUEST_MenuEnterCoupon);
            }
        });
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Click share coupon button
                changePage(Page.PAGE_SHARE, null, null);
            }
        });

        btnMgmDiplomat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder builder = Uri.parse("https://ads-mgm.example/ads/advweb/record").buildUpon();
                // The appid value is read from a string resource.
                builder.appendQueryParameter("appid", app.getString(R.string.appTypeNew));
                builder.appendQueryParameter("phone", app.getPhone());
                // The webid parameter is always appended; when webId is null or empty its value is
                // an empty string.
                builder.appendQueryParameter("webid",((webId!=null &&webId.length()>0)?webId:""));
                MWebView.open(MenuOnSale.this, app.getString(R.string.mgm_diplomat_title), builder.toString());
            }
        });
    }

    private void init(){
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data!= null && data.containsKey("webid")) {
            webId = data.getString("webid");
        }
        // The web page opens when a non-empty webid was passed, or whenever the extras contain a
        // "type" key, whatever its value. performClick reuses the listener above, so the URL is
        // built the same way as on a tap.
        if((webId!=null && webId.length() > 0) || (data!= null && data.containsKey("type"))) {
            btnMgmDiplomat.performClick();
        }
        if(intent.getBooleanExtra("isToOpenCoupon",false))
        {
            // Started with startActivity, so unlike the coupon button no result comes back under
            // REQUEST_MenuEnterCoupon.
            Intent i = new Intent(this, MenuEnterCoupon.class);
            startActivity(i);
        }
    }


    private void getMGMPid() {
        new GetMGMPid(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean response) {
                JDialog.cancelLoading();
                // A false response leaves the button's visibility as set in the layout; this code
                // never hides the button.
                if (response) {
                    btnMgmDiplomat.setVisibility(View.VISIBLE);
                }
            }
        }).executeOnExecutor(mgmExecutor);
    }
}
