/*
 * Builds the app's personal menu screen. It has fixed buttons that open other menu pages, dial,
 * scan a code or update the app, and below them a set of server-supplied function buttons laid out
 * three per row. onCreate binds the views, attaches the listeners and then runs init. init hides
 * buttons by app type, starts the background fetches for the function buttons and chat info, and
 * may forward straight to the coupon page. When the fetched buttons arrive, setTabLayout counts
 * the visible fixed buttons into fixedSlotCount so that addButton can work out each new button's
 * column. Permission and install-settings results resume their flow by clicking the same button
 * again.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.PhoneState;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetLeastVersion;
import com.obtetec.gettaxi.asynctask.GetPersonalPageButton;
import com.obtetec.gettaxi.asynctask.GetUploadApkForCallcar;
import com.obtetec.gettaxi.bean.FunctionButton;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.chatting.api.GetMqttInfo;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.favorite.FavoritePlace;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.net.L;
import com.obtetec.util.JDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class MenuMainPage extends  DispatchActivity {
    public MtaxiButton btnClose;
    public MtaxiButton btnShareInfo;
    public LinearLayout btnShare;
    public LinearLayout btnCoupon;
    public LinearLayout btnHistory;
    public LinearLayout btnSetting;
    public LinearLayout btnHelp;
    public LinearLayout btnUpdate;
    public LinearLayout btnCallTaxi;
    public LinearLayout btnQrcode;
    public LinearLayout btnFavorite;

    public TextView textCoupon;
    public ImageView imgCoupon;
    public TextView textUpdate;
    public LinearLayout layoutFunction;

    /**
     * Holds the number of children in the first function row that are not GONE. setTabLayout sets
     * it before adding any dynamic button, and addButton adds it to each position so the dynamic
     * buttons continue the three-column grid after the fixed ones. It stays 0 until the
     * personal-page button list has arrived.
     */
    public int fixedSlotCount;

    @Override
    public void attachBaseContext(Context base) {
        // Ignore the system font scale on this page
        Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;
        // The configuration is copied before it is changed, so the base context's own
        // configuration is left alone. The activity's resources then come from the wrapped context
        // created here.
        super.attachBaseContext(base.createConfigurationContext(override));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_main_page);

        // The order matters. findView assigns every view field, and both setListener and init
        // dereference those fields, so running either one first would throw NullPointerException.
        findView();
        setListener();
        init();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used when the update flow sends the user to the unknown-sources
        // settings screen. On RESULT_OK the update click is replayed, so the whole check starts
        // again from the version lookup.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK) {
                btnUpdate.performClick();
            }
        }
    }

    private void init(){
        // With isToOpenCoupon set, the flag is passed on to MenuOnSale. This activity is not
        // finished, so it still completes init and stays below the coupon page on the back stack.
        if(getIntent().getBooleanExtra("isToOpenCoupon", false)){
            Intent intent = new Intent(this, MenuOnSale.class);
            Bundle b = new Bundle();
            b.putBoolean("isToOpenCoupon", true);
            intent.putExtras(b);
            startActivity(intent);
        }

        // Only starts the asynchronous fetch. The dynamic buttons appear later through the
        // callback, after the rest of init has run.
        getPersonalPageButton();

        textUpdate.setText(String.format("%s %s", app.getString(R.string.menu_main_page_update_version), app.getVersionName()));

        // The two listed app types hide the call-taxi button, and "173" also recolors the update
        // label. Every other type shows the button.
        switch (app.getString(R.string.appTypeNew)) {
            case "123":
                btnCallTaxi.setVisibility(View.GONE);
                break;

            case "173":
                btnCallTaxi.setVisibility(View.GONE);
                textUpdate.setTextColor(getResources().getColor(R.color.btn_type1_text));
                break;

            default:
                btnCallTaxi.setVisibility(View.VISIBLE);
                break;
        }


        // This check runs after the switch, so for call-car builds it hides call taxi whatever the
        // switch set, together with the coupon, favorite, share and QR buttons.
        if(TaxiApp.isCallCar()) {
            btnCoupon.setVisibility(View.GONE);
            btnFavorite.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
            btnQrcode.setVisibility(View.GONE);
            btnCallTaxi.setVisibility(View.GONE);
        }



        // The chat info is fetched only while ChatManager has no cached item. The callback caches
        // an item only if its topic list is non-empty, so a null or empty response leaves the
        // cache null and the next visit to this page tries again.
        if(ChatManager.getInstance().getMqttInfoItem() == null) {
            GetMqttInfo getMqttInfo = new GetMqttInfo(new OnTaskCompleted<MqttInfoItem>() {
                @Override
                public void onTaskCompleted(MqttInfoItem mqttInfoItem) {
                    if (mqttInfoItem != null && mqttInfoItem.get_topic_list() != null && mqttInfoItem.get_topic_list().size() > 0) {
                        ChatManager.getInstance().setMqttInfoItem(mqttInfoItem);
                    }
                }
            });
            // Each fetch gets its own new single-thread executor, so the task runs off the main
            // thread.
            getMqttInfo.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    private void findView(){
        btnClose = (MtaxiButton) findViewById(R.id.btn_close);
        btnShare = (LinearLayout) findViewById(R.id.btn_share);
        btnShareInfo = (MtaxiButton) findViewById(R.id.btn_share_info);
        btnCoupon = (LinearLayout) findViewById(R.id.btn_coupon);
        textCoupon = (TextView) findViewById(R.id.text_coupon);
        btnHistory = (LinearLayout) findViewById(R.id.btn_history);
        btnSetting = (LinearLayout) findViewById(R.id.btn_setting);
        btnHelp = (LinearLayout) findViewById(R.id.btn_help);
        btnUpdate = (LinearLayout) findViewById(R.id.btn_update);
        textUpdate = (TextView) findViewById(R.id.text_update);
        btnCallTaxi = (LinearLayout) findViewById(R.id.btn_call_taxi);
        btnQrcode = (LinearLayout) findViewById(R.id.btn_qrcode);
        btnFavorite = (LinearLayout) findViewById(R.id.btn_favorite);
        layoutFunction = (LinearLayout) findViewById(R.id.layout_function);
        imgCoupon = (ImageView) findViewById(R.id.img_coupon);
    }

    private void setListener(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // btnShare and btnShareInfo both reach the same page through the inherited changePage,
        // with no extra arguments.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });

        btnShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_SHARE, null, null);
            }
        });

        btnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainPage.this, MenuOnSale.class);
                startActivity(intent);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainPage.this, MenuHistory.class);
                startActivity(intent);
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainPage.this, MenuSetting.class);
                startActivity(intent);
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainPage.this, MenuHelp.class);
                startActivity(intent);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TMC call-car builds check a version service and download the APK themselves. All
                // other builds open the store listing for this package name.
                if (TaxiApp.isTmcCallCar()) {
                    JDialog.showLoading(MenuMainPage.this);
                    GetLeastVersion task = new GetLeastVersion(appVersion -> {
                        // Only an exact match with the installed version name counts as up to
                        // date and shows the note dialog. Any other value goes to the download
                        // branch, and so does null, because equals(null) is false.
                        if (app.getVersionName().equals(appVersion)) {
                            JDialog.showDialog(MenuMainPage.this, app.getString(R.string.note), "\u5df2\u7d93\u662f\u6700\u65b0\u7248\u672c\u3002", -1
                                    , new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                                        dialog.dismiss();
                                    }});
                            JDialog.cancelLoading();
                        } else {
                            // From API 26 an app needs canRequestPackageInstalls before it can
                            // start an APK install. Without it, the user is sent to this app's
                            // unknown-sources setting with request code 17, and the method returns
                            // before any download starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Installing the downloaded APK needs the unknown-sources permission
                                if (!getPackageManager().canRequestPackageInstalls()) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                                    startActivityForResult(intent, 17);
                                    JDialog.cancelLoading();
                                    return;
                                }
                            }
                            // On success the download is expected at update.apk in getFilesDir().
                            // A false result shows the no-response dialog instead. The loading
                            // indicator is cancelled in both cases.
                            OnTaskCompleted<Boolean> onApkDownloaded = new OnTaskCompleted<Boolean>() {
                                @Override
                                public void onTaskCompleted(Boolean result) {
                                    if (result) {
                                        File file;
                                        String targetApkPath = getFilesDir().toString();
                                        file = new File(targetApkPath + File.separator + "update.apk");

                                        Uri apkUri = FileProvider.getUriForFile(MenuMainPage.this, "com.obtetec.onetaxi.fileprovider", file);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // setFlags above replaces any existing flags and addFlags
                                        // then adds to them. The installer gets both the read
                                        // grant on the URI and a new task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        startActivity(intent);
                                    } else {
                                        JDialog.showNoResponseDialog(MenuMainPage.this);
                                    }
                                    JDialog.cancelLoading();
                                }
                            };
                            GetUploadApkForCallcar downloadTask = new GetUploadApkForCallcar(MenuMainPage.this, onApkDownloaded) {
                                @Override
                                public void onProgressUpdate(Float... values) {
                                    super.onProgressUpdate(values);
                                    // Each progress update calls showLoading again with the first
                                    // value formatted as a percentage with two decimals, so 37.5
                                    // is shown as "37.50%".
                                    JDialog.showLoading(MenuMainPage.this, String.format("%.2f%%", values[0]));
                                }
                            };
                            downloadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                        }
                    });
                    // The loading indicator shown above stays up through the version check. Every
                    // branch of the callback either cancels it or passes it on to the download
                    // task.
                    task.executeOnExecutor(Executors.newSingleThreadExecutor());
                } else {
                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                    storeIntent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", getPackageName())));
                    startActivity(storeIntent);
                }
            }
        });

        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone-permission check comes first because doDialAction ends in ACTION_CALL.
                // Without the permission the request goes out, and onRequestPermissionsResult
                // clicks this button again once it is granted.
                if (checkPhonePermission()) {
                    JDialog.showDialog(MenuMainPage.this, app.getString(R.string.menu_main_page_phone_call_taxi), null, -1, new Object[]{app.getString(R.string.menu_call_mtaxi), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both dial choices pass 0 as the re-confirm value.
                                    doDialAction("12300", 0);
                                }
                            }, app.getString(R.string.menu_call_viptaxi), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doDialAction("123009", 0);
                                }
                            }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    });
                } else {
                    requestPhonePermission();
                }
            }
        });

        btnQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCameraPermission()) {
                    // A new TmpMpayBean replaces the app-wide field just before the scanner opens,
                    // so MenuQrcode starts from a fresh bean instead of one left by an earlier
                    // visit.
                    app.mTmpMpayBean = new TmpMpayBean();
                    Intent intent = new Intent(MenuMainPage.this, MenuQrcode.class);
                    startActivity(intent);
                } else {
                    requestCameraPermission();
                }
            }
        });

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuMainPage.this, FavoritePlace.class);
                Bundle b = new Bundle();
                b.putInt("mode", 0);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

    }


    /**
     * Hides the keyboard, then asks PhoneState whether dialing is possible. If not, its mMessage
     * is shown as a plain note. Otherwise dialConfirmation gets the number and the re-confirm flag
     * as a string (0 becomes "0"), and the confirm dialog shows whatever mMessage then holds.
     */
    public void doDialAction(final String dialStr, final int isNeedReConfirm) {
        UiHelper.hideKeyboard(this);

        final PhoneState phoneState = new PhoneState();
        if (!phoneState.capableToDial(app, true)) {
            JDialog.showMessage(this, app.getString(R.string.note), phoneState.mMessage);
        }else {
            phoneState.dialConfirmation(this, dialStr, String.valueOf(isNeedReConfirm));
            JDialog.showDialog(this, app.getString(R.string.note), phoneState.mMessage, -1, new Object[]{app.getString(R.string.contact_phone_user), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            String uri = "tel:" + dialStr;
                            L.msg(" uri=" + uri + "\n");
                            // ACTION_CALL places the call straight away instead of opening the
                            // dialer. It needs CALL_PHONE to be granted, or startActivity throws
                            // SecurityException, which is why callers check the phone permission
                            // first.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            startActivity(intent);
                        }
                    }, app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    }
            }
            );
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes 910 and 914 send results back to the call-taxi and QR buttons. A grant
        // clicks the button again, whose permission check now passes, so the user continues
        // without a second tap. A denial clicks nothing, and the empty arrays of a cancelled
        // request skip the loop.
        switch (requestCode) {
            case 910: {
                // The loop is bounded by both array lengths, so mismatched arrays can never index
                // past either one.
                for (int i = 0; i < permissions.length && i < grantResults.length; i ++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnCallTaxi.performClick();
                    }
                }
                break;
            }

            case 914: {
                for (int i = 0; i < permissions.length && i < grantResults.length; i ++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnQrcode.performClick();
                    }
                }
                break;
            }
        }
    }


    /**
     * The fetched list is handed to setTabLayout only when it is non-null. A failed fetch leaves
     * the page with just its fixed buttons.
     */
    public final void getPersonalPageButton() {
        GetPersonalPageButton task = new GetPersonalPageButton(app, new OnTaskCompleted<ArrayList<FunctionButton>>() {
            @Override
            public void onTaskCompleted(ArrayList<FunctionButton> list) {
                if (list != null) {
                    setTabLayout(list);
                }
            }
        });
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    public final void setTabLayout(ArrayList<FunctionButton> list) {
            // The first row holds the fixed buttons. Only children that are not GONE count, so
            // buttons hidden for the app type do not take up a grid slot.
            LinearLayout row = layoutFunction.findViewById(R.id.layout_function_first_row);
            fixedSlotCount = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getVisibility() != View.GONE) {
                    fixedSlotCount ++;
                }
            }
            // Three buttons per row; start a new row when the current one is full
            for (int i = 0; i < list.size(); i++) {
                // A new row starts when the running slot number (i plus fixedSlotCount) reaches a
                // multiple of three. For example, with fixedSlotCount 2, button 0 fills the first
                // row's third slot, and button 1 gives (1+2)%3 == 0, so buttons 1 to 3 go in a new
                // row and button 4 starts the row after that.
                if ((i + fixedSlotCount) > 0 && ((i + fixedSlotCount) % 3 == 0)) {
                    row = new LinearLayout(this);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The 15 dp top margin is converted to pixels with the screen density, so 30
                    // px at density 2.0. The weight sum of 3 lets each weight-1 button take one
                    // third of the row.
                    params.topMargin = (int) (15 * getResources().getDisplayMetrics().density);
                    row.setLayoutParams(params);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setWeightSum(3);
                    layoutFunction.addView(row);
                }
                row.addView(addButton(list, i));
            }

    }

    public final View addButton(ArrayList<FunctionButton> list,int position) {
        ConstraintLayout btnFunction;

        View view = getLayoutInflater().inflate(R.layout.item_function_button, null);
        btnFunction = (ConstraintLayout) view.findViewById(R.id.layout_function_btn);
        ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) btnFunction.getLayoutParams();
        mLayoutParams.setMargins(0, 0, 0, 0);
        btnFunction.setLayoutParams(mLayoutParams);

        // A width of 0 with weight 1 makes the row share its width equally among its buttons,
        // instead of sizing each one by its content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Margins depend on the button's column in its row
        int column = (position + fixedSlotCount) % 3;
        if (column == 0) {
            params.setMargins(0, 0, (int) (10 * getResources().getDisplayMetrics().density), 0);
        } else if (column == 1) {
            params.setMargins((int) (10 * getResources().getDisplayMetrics().density), 0, (int) (10 * getResources().getDisplayMetrics().density), 0);
        } else {
            params.setMargins((int) (10 * getResources().getDisplayMetrics().density), 0, 0, 0);
        }
        view.setLayoutParams(params);

        btnFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The action string is parsed as an integer inside the try. A non-numeric
                    // action such as "abc" throws NumberFormatException, which is caught and
                    // logged, and the tap then does nothing else. The same happens with any
                    // exception from setPageIdAction.
                    FunctionButton functionButton = list.get(position);
                    setPageIdAction(
                            MenuMainPage.this,
                            Integer.valueOf(functionButton.getAction()),
                            functionButton.getTarget(),
                            functionButton.getName()
                    );
                } catch (Exception e) {
                    L.msg(" function button action failed: " + e + "\n");
                }

            }
        });

        TextView textName = (TextView) view.findViewById(R.id.text_function_btn);
        textName.setText(list.get(position).getName());

        ImageView imgIcon = (ImageView) view.findViewById(R.id.img_function_btn);
        // The icon is loaded only while the activity is not destroyed, because Glide.with on a
        // destroyed activity throws IllegalArgumentException. The request carries the app's
        // User-Agent header, added through LazyHeaders.
        if (!isDestroy()) {
            GlideUrl glideUrl = new GlideUrl(list.get(position).getIcon(), new LazyHeaders.Builder()
                    .addHeader("User-Agent", TaxiApp.getUserAgent())
                    .build());
            Glide.with(this).load(glideUrl).into(imgIcon);
        }
        return view;
    }

}
