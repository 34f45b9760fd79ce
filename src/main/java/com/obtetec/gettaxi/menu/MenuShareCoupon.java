/*
 * Referral-sharing screen: it shows the share message, how many people have signed up through this
 * user, and several ways to pass on the referral body or code: the system share chooser, a QR code
 * in a bottom sheet, and copying the code to the clipboard. onCreate binds views, attaches click
 * handlers and then runs init, which caches the Recommend object from app, starts the
 * success-count request and hides the sheet. onResume refreshes the refer message and level each
 * time the screen returns. The count arrives later through GetRecomSuccessList's callback, which
 * fills textCount and the missing-member hint.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetRecomSuccessList;
import com.obtetec.gettaxi.asynctask.GetReferMessage;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.ws.Recommend;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuShareCoupon extends ModuleActivity{

    /**
     * Bottom-sheet behaviour attached to viewSlide; it holds the QR code and is kept hidden until
     * showQrSlide expands it.
     */
    public BottomSheetBehavior slide;
    public ConstraintLayout viewMgm, btnMGM, viewInvite, viewQR, viewShare, viewCopy;
    public MtaxiButton btnVip, btnComplete, btnBack;
    public TextView textCount, textShareExtraMsg, textQrMsg, textMissingHint;
    public TextView textShareMsg;
    /**
     * Cached in init from app.getRecommend(); the invite, share, copy and QR handlers read this
     * field, so they rely on init having run.
     */
    public Recommend recommend;
    public CoordinatorLayout coordinatorLayout;
    public ImageView imgBarcode, imgVvipWatermark;
    public NestedScrollView viewSlide;
    /**
     * Request code used when opening MenuInviteQry; onActivityResult only passes results on to
     * super.
     */
    final int MENU_INVITE_QRY_REQ = 70;
    public TextView textReferLevel;
    public View viewMissingHint;

    @Override
    public void onResume() {
        // Runs after onCreate as well, so on first launch updateReferLevelText runs twice: once
        // from init and once here.
        super.onResume();
        // Starts a fresh GetReferMessage task on every resume; nothing in this class reads its
        // result.
        getReferMessage();
        updateReferLevelText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_share_coupon);
        // The order matters: setListener must run before init, because init may call
        // btnMGM.performClick(), which does nothing until the listener is attached.
        findView();
        setListener();
        init();
    }

    private void init() {
        Intent bundleFrom = getIntent();
        Bundle bundle = bundleFrom.getExtras();
        if (bundle!=null) {
            // An "action" extra equal to "refer_reward" opens the MGM web page straight away. That
            // handler does not use recommend, so it can run before recommend is set below.
            if (bundle.containsKey("action") && bundle.getString("action").equals("refer_reward")) {
                btnMGM.performClick();
            }
        }
        recommend = app.getRecommend();
        updateReferLevelText();
        setShareCount();
        // Shows 0 until setShareCount's asynchronous callback replaces it with the real count.
        setTextCount(0);
        // The QR sheet starts hidden, and the complete button hides it again.
        slide.setState(BottomSheetBehavior.STATE_HIDDEN);
        setMsg();
    }

    public final void setTextCount(int count) {
        textCount.setText(String.valueOf(count));
    }

    public final void setMsg() {
        String body = app.getRecommend().getRecommTitle();
        textShareMsg.setText(body);
        // The test and split look for a literal backslash followed by n in the title, not a real
        // newline. For "A\nB" written that way, the parts "A" and "B" go to the two text views.
        if (body.contains("\\n")) {
            String[] splitBody = body.split("\\\\n");
            // Only an exact two-part split is used; with more separators the whole title stays in
            // textShareMsg and the extra view keeps its layout visibility.
            if (splitBody.length == 2) {
                String msg_toMember = splitBody[0];
                String msg_toNoneMember = splitBody[1];
                textShareMsg.setText(msg_toMember);
                textShareExtraMsg.setText(msg_toNoneMember);
                textShareExtraMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        viewMgm = findViewById(R.id.view_mgm);
        textCount = findViewById(R.id.text_count);
        btnMGM = findViewById(R.id.btn_mgm_diplomat);
        textQrMsg = findViewById(R.id.text_qr_msg);
        viewSlide = findViewById(R.id.slide_qr);
        slide = BottomSheetBehavior.from(viewSlide);
        imgBarcode = findViewById(R.id.img_barcode);
        btnComplete= findViewById(R.id.btn_complete);
        coordinatorLayout = findViewById(R.id.view_container);
        btnVip = findViewById(R.id.btn_vip);
        viewInvite = findViewById(R.id.view_invite);
        viewQR = findViewById(R.id.view_qr);
        viewShare = findViewById(R.id.view_share);
        viewCopy = findViewById(R.id.view_copy);
        textShareMsg = findViewById(R.id.text_share_msg);
        textShareExtraMsg = findViewById(R.id.text_share_extra_msg);
        textReferLevel = findViewById(R.id.text_refer_level);
        viewMissingHint = findViewById(R.id.view_missing_hint);
        textMissingHint = findViewById(R.id.text_missing_hint);
        imgVvipWatermark = findViewById(R.id.img_vvip_watermark);

        // "referLevel" is read from the "Recommend" preferences file; the cert image is shown only
        // when it equals "vvip" exactly, and a missing key yields the default and hides it.
        String runPoint = app.getSharedPreferences("Recommend", Context.MODE_PRIVATE).getString("referLevel", "");
        boolean isVvipPlus = "vvip".equals(runPoint);

        View vvipW = findViewById(R.id.img_vvip_cert);
        // The null check lets layouts without img_vvip_cert work without a crash.
        if (vvipW != null) {
            vvipW.setVisibility(isVvipPlus ? View.VISIBLE : View.GONE);
        }
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewMgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle bundle = new Bundle();
                Intent intent = new Intent(MenuShareCoupon.this, MenuInviteQry.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, MENU_INVITE_QRY_REQ);
            }
        });

        btnMGM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query carries the app type and the user's phone, and MWebView opens the
                // built address under the mgm_diplomat_web title.
                Uri.Builder builder = Uri.parse("https://ads-mgm.example/ads/advweb/record").buildUpon();
                builder.appendQueryParameter("appid", app.getString(R.string.appTypeNew));
                builder.appendQueryParameter("phone", app.getPhone());
                builder.appendQueryParameter("webid", "");
                MWebView.open(MenuShareCoupon.this, app.getString(R.string.mgm_diplomat_web), builder.toString());
            }
        });

        viewInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invite and share both send the same body for this app type through the
                // plain-text chooser.
                shareTo("", recommend.getBodyByAppId(app.getString(R.string.appTypeNew)), "");
            }
        });

        viewQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrSlide();
            }
        });

        viewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTo("", recommend.getBodyByAppId(app.getString(R.string.appTypeNew)), "");
            }
        });

        viewCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the referral code on the clipboard when the service is available. The
                // dialog below is shown either way.
                android.content.ClipData clip = android.content.ClipData.newPlainText("text label",recommend.getCode());
                if(clipboard != null){
                    clipboard.setPrimaryClip(clip);
                }

                String code = recommend.getCode();
                String copyStr = app.getString(R.string.menu_share_copy_txt).replace("@refcode", code);
                SpannableString spannableString = new SpannableString(copyStr);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_style));
                // Only the first occurrence of the code in the message is coloured; if the
                // template has no "@refcode", indexOf returns -1 and the text stays plain.
                int neededPos = copyStr.indexOf(code);

                if (neededPos >= 0) {
                    spannableString.setSpan(foregroundColorSpan, neededPos, neededPos + code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                JDialog.showSpannableStringDialog(MenuShareCoupon.this, app.getString(R.string.menu_share_copy_num), spannableString, -1, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String menu_share_title = app.getRecommend().getRefer5Url();
                MWebView.open(MenuShareCoupon.this, app.getString(R.string.menu_share_title), menu_share_title);
            }
        });
    }

    /**
     * Sends an ACTION_SEND plain-text intent wrapped in a chooser; the callers pass empty strings
     * for the subject and chooser title.
     */
    private void shareTo(String title, String content, String toTitle) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(sharingIntent, toTitle));
    }

    public final void setShareCount() {
        // Guests skip the request, so textCount stays at the 0 set by init and the missing hint
        // keeps its layout state.
        if(app.getMemberProfile().isGuest()){
            return;
        };
        GetRecomSuccessList getRecomSuccessList = new GetRecomSuccessList(app, new OnTaskCompleted<JSONObject>() {
            @Override
            public void onTaskCompleted(JSONObject object) {
                if (object!=null) {
                    try {
                        // The count is the length of the "phone" array; if the array is missing it
                        // counts as 0.
                        JSONArray array = object.optJSONArray("phone");
                        int countInt = 0;
                        if (array!=null)
                            countInt = array.length();
                        setTextCount(countInt);
                        // Five successes reach the super-member state. For example, 3 successes
                        // replace "@number" with 2, while 5 or more show the reached text with
                        // check and arrow icons and swap in the VVIP watermark.
                        int superMember = 5;
                        if (countInt >= superMember) {
                            textMissingHint.setText(app.getString(R.string.menu_share_super_member_reached));
                            textMissingHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_check,0,R.drawable.ic_arrow_right_red,0);
                            viewMissingHint.setVisibility(View.VISIBLE);
                            imgVvipWatermark.setImageResource(R.drawable.ic_vvip_logo);
                        } else {
                            String missingHint = app.getString(R.string.menu_share_missing_hint).replace("@number", String.valueOf(superMember - countInt));
                            textMissingHint.setText(missingHint);
                            viewMissingHint.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                }
            }
        });
        // Each call creates its own single-thread executor for this one task.
        getRecomSuccessList.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void showQrSlide() {
        // Only the first web URL found in the referral body goes into the QR code; the rest of the
        // body, with that URL removed and newlines stripped, becomes the caption.
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(recommend.getBodyByAppId(app.getString(R.string.appTypeNew)));
        String url;
        String msg;
        if(m.find()){
            url = m.group();
            msg = recommend.getBodyByAppId(app.getString(R.string.appTypeNew)).replace(url, "").replaceAll("\n", "");
            // The QR code is square and measures 35% of the container height; a 2000px-tall
            // container gives a 700x700 bitmap. Before layout the height is 0.
            int width = (int) (coordinatorLayout.getHeight()*0.35);
            int height = (int) (coordinatorLayout.getHeight()*0.35);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            try {
                Bitmap bitmap = barcodeEncoder.encodeBitmap(url, BarcodeFormat.QR_CODE, width, height);
                imgBarcode.setImageBitmap(bitmap);
            } catch (Exception e) {
                CrashUtil.logException(e);
                // If encoding fails, the error dialog's OK button closes the whole activity, not
                // just the sheet.
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                JDialog.showDialog(this, null, app.getString(R.string.data_error), -1, app.getString(R.string.ok), onClickListener);
            }

            textQrMsg.setText(msg);
        }
        // The peek height is set to the sheet's current full height before it is expanded.
        int peekHeight = viewSlide.getHeight();
        slide.setPeekHeight(peekHeight);
        slide.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public final void updateReferLevelText() {
        // The level text is set only when the app's phone matches one of these fixed numbers;
        // other users never reach this branch.
        String phones[] = {"0900000001", "0900000002", "0900000003", "0900000004", "0900000005"};
        String myPhone = app.getPhone();
        boolean isNeededDevice = myPhone != null && (Arrays.asList(phones).contains(myPhone));
        if (isNeededDevice) {
            textReferLevel.setText(app.getRecommend().getReferLevel());
            textReferLevel.setVisibility(View.VISIBLE);
        }
    }

    public final void getReferMessage() {
        GetReferMessage referTask = new GetReferMessage(app);
        ExecutorService referExecutor = Executors.newSingleThreadExecutor();
        referTask.executeOnExecutor(referExecutor, new Void[0]);
        referExecutor.shutdown();
    }
}
