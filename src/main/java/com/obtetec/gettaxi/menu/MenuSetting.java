/*
 * Shows the member settings menu with the phone number, home and company shortcuts, the favourites
 * list and a language toggle. init fills the home and company rows from FavoriteBean. If nothing
 * is found there, it fetches them with FavoriteGet and shows the first returned entry. Editing
 * home or company opens FavoriteNew for a result, and onActivityResult refreshes the matching row
 * from FavoriteBean afterwards. Guests are sent to a login prompt instead of the editor.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.FavoriteGet;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.favorite.FavoriteNew;
import com.obtetec.gettaxi.favorite.FavoritePlace;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.MtaxiConstraintLayoutButton;
import com.obtetec.gettaxi.view.MtaxiLinearLayoutButton;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuSetting extends ModuleActivity {

    public MtaxiButton btnClose, btnFavorite, btnLocale;
    public TextView textPhone, textHomeTitle, textCompanyTitle, textHomeAddress, textCompanyAddress;
    public MtaxiLinearLayoutButton btnProfile;
    public MtaxiConstraintLayoutButton btnHome, btnCompany;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_setting);

        // The order matters: init writes to the text views and the locale button, so findView must
        // run first.
        findView();
        setListener();
        init();
    }

    private void init() {
        // The @phone placeholder in the member label is replaced with the app's phone number.
        textPhone.setText(app.getString(R.string.menu_setting_member).replace("@phone", app.getPhone()));
        FavoriteBean home = FavoriteBean.getFavoriteHome(this);
        if (home != null) {
            setBtnHome(home);
        } else {
            // With no stored home, the "home" list is fetched in the background, and only its
            // first entry is shown. An empty or null list leaves the row unchanged.
            FavoriteGet favGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> arr) {
                    if (arr != null && arr.size() > 0) {
                        FavoriteBean home = arr.get(0);
                        setBtnHome(home);
                    }
                }
            });
            // Each fetch gets its own single-thread executor. shutdown lets the queued task
            // complete and then releases the thread.
            ExecutorService exec = Executors.newSingleThreadExecutor();
            favGet.executeOnExecutor(exec, "home");
            exec.shutdown();
        }

        // Company follows the same path as home, fetching the "company" list when nothing is
        // stored.
        FavoriteBean company = FavoriteBean.getFavoriteCompany(this);
        if (company != null) {
            setBtnCompany(company);
        } else {
            FavoriteGet favGet = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> arr) {
                    if (arr != null && arr.size() > 0) {
                        FavoriteBean company = arr.get(0);
                        setBtnCompany(company);
                    }
                }
            });
            ExecutorService exec = Executors.newSingleThreadExecutor();
            favGet.executeOnExecutor(exec, "company");
            exec.shutdown();
        }

        setLocale();
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        textPhone = findViewById(R.id.text_phone);
        textHomeTitle = findViewById(R.id.text_home_title);
        textCompanyTitle = findViewById(R.id.text_company_title);
        textHomeAddress = findViewById(R.id.text_home_address);
        textCompanyAddress = findViewById(R.id.text_company_address);
        btnProfile = findViewById(R.id.btn_profile);
        btnHome = findViewById(R.id.btn_home);
        btnCompany = findViewById(R.id.btn_company);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnLocale = findViewById(R.id.btn_locale);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuSetting.this, MenuMember.class);
                startActivity(intent);
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests cannot edit home. Members open FavoriteNew with target 1 under request
                // code 0, which onActivityResult uses to refresh the home row.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(MenuSetting.this, false);
                } else {
                    Intent intent = new Intent(MenuSetting.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("target", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            }
        });

        btnCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(MenuSetting.this, false);
                } else {
                    Intent intent = new Intent(MenuSetting.this, FavoriteNew.class);
                    Bundle bundle = new Bundle();
                    // Target 2 and request code 1 pair with the company case in onActivityResult.
                    bundle.putInt("target", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuSetting.this, FavoritePlace.class);
                Bundle bundle = new Bundle();
                // Request code 2 has no case in onActivityResult, so returning from the favourites
                // list refreshes nothing here.
                bundle.putInt("mode", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
            }
        });

        btnLocale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any locale beginning with "en" switches to Traditional Chinese, and every other
                // locale switches to English. For example, "en_US" becomes "zh_TW" with the
                // language tag zh-Hant.
                if (app.getLocaleStr().startsWith("en")) {
                    app.setLocaleStr("zh_TW");
                    SharedPreferences settings = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                    // commit writes the preference synchronously, so it is saved before the
                    // application locale changes.
                    settings.edit().putString("locale", "zh_TW").commit();
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("zh-Hant"));
                } else {
                    app.setLocaleStr("en");
                    SharedPreferences settings = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
                    settings.edit().putString("locale", "en").commit();
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en"));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only RESULT_OK reloads the row. A cancelled edit, or a favourite that is still
                // missing, keeps the current text.
                if (resultCode == Activity.RESULT_OK) {
                    FavoriteBean home = FavoriteBean.getFavoriteHome(this);
                    if (home != null) {
                        setBtnHome(home);
                    }
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    FavoriteBean company = FavoriteBean.getFavoriteCompany(this);
                    if (company != null) {
                        setBtnCompany(company);
                    }
                }
                break;
        }
    }

    private void setBtnHome(FavoriteBean home) {
        textHomeTitle.setText(home.getName());
        // The address line becomes visible only once a favourite is set.
        textHomeAddress.setText(home.getAddress().getDisplay());
        textHomeAddress.setVisibility(View.VISIBLE);
    }

    private void setBtnCompany(FavoriteBean company) {
        textCompanyTitle.setText(company.getName());
        textCompanyAddress.setText(company.getAddress().getDisplay());
        textCompanyAddress.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from init, so the label and icon reflect the locale as it was when the activity
     * was created.
     */
    public final void setLocale() {
        if (app.getLocaleStr().startsWith("en")) {
            btnLocale.setText(app.getString(R.string.menu_main_page_setting_en));
            btnLocale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_locale_en, 0, 0, 0);
        } else {
            btnLocale.setText(app.getString(R.string.menu_main_page_setting_zh));
            btnLocale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_locale_zh, 0, 0, 0);
        }
    }
}
