/*
 * Shows the M point card help text with tappable email addresses and phone numbers, plus a button
 * that opens the card application page in MWebView. onCreate binds the views, wires the listeners,
 * then runs init. init reads the application URL from the member profile and the help text from
 * the recommend data, then setLinkMethod turns matches in that text into link spans. The apply
 * button reads pointApplyUrl only when tapped, so it uses whatever init managed to store.
 */
package com.obtetec.gettaxi.mPoint;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.regex.Matcher;

/**
 * M點卡申辦流程
 */
public class ActivityPointApply extends BaseActivity {

    public MtaxiButton btnBack; // 返回鈕
    public MtaxiButton btnApply; // 申請M點卡鈕
    public TextView textDesc; // M點卡說明

    public String pointApplyUrl; // M點卡申辦網址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_apply);

        // findView must run first, because setListener and init both dereference the view fields
        // it assigns.
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        btnApply = (MtaxiButton) findViewById(R.id.btn_apply);
        textDesc = (TextView) findViewById(R.id.text_desc);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stored URL with an empty title. If init failed before assigning
                // pointApplyUrl, this passes null.
                MWebView.open(ActivityPointApply.this, "", pointApplyUrl);
            }
        });
    }

    private void init() {
        try {
            pointApplyUrl = app.getMemberProfile().getRecharge();
            // The regex "\\\\n" matches a literal backslash followed by n. Help text that stores
            // escaped line breaks, such as the two characters "\" and "n" between two phrases, is
            // shown on two lines.
            textDesc.setText(app.getRecommend().getEpurseHelp().replaceAll("\\\\n", "\n"));

            // setLinkMethod reads textDesc's current text, so it must come after setText. If any
            // step in the try throws, the rest is skipped and the description keeps whatever text
            // was already set.
            setLinkMethod();
        } catch (Exception e) {

        }
    }

    // 讓Email、電話號碼顯示為連結樣式並可點按
    public final void setLinkMethod() {
        // The span copy is rebuilt from plain String text, so any spans already on the view are
        // dropped. All offsets below refer to this copy.
        final SpannableString content = new SpannableString(textDesc.getText().toString());
        // 取出Email設定監聽功能
        Matcher matcherEmail = Patterns.EMAIL_ADDRESS.matcher(content);
        // Each email match gets three spans over the same start..end range: click, link color and
        // underline. SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing when text is inserted at
        // its edges.
        while (matcherEmail.find()) {
            final String matchText = matcherEmail.group();
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + matchText));
                    // The chooser is given an empty title. The mailto: URI carries the matched
                    // address, so the mail app opens addressed to it.
                    startActivity(Intent.createChooser(emailIntent, ""));
                }
            }, matcherEmail.start(), matcherEmail.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 設定顏色
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link)), matcherEmail.start(), matcherEmail.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 設定底線
            content.setSpan(new UnderlineSpan(), matcherEmail.start(), matcherEmail.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 取出電話號碼設定監聽功能
        Matcher matcherPhone = Patterns.PHONE.matcher(content);
        // The phone scan runs over the same content after the email spans are added. Each phone
        // match gets the same trio of click, color and underline spans.
        while (matcherPhone.find()) {
            final String phoneNum = matcherPhone.group();
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Dials only when checkPhonePermission returns true. Otherwise this tap only
                    // calls requestPhonePermission, so the user must tap again to dial.
                    if (checkPhonePermission()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    } else {
                        requestPhonePermission();
                    }
                }
            }, matcherPhone.start(), matcherPhone.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 設定顏色
            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link)), matcherPhone.start(), matcherPhone.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 設定底線
            content.setSpan(new UnderlineSpan(), matcherPhone.start(), matcherPhone.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textDesc.setText(content);
        // LinkMovementMethod routes touches to the ClickableSpans. Without it the links would be
        // colored and underlined but would not respond to taps.
        textDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
