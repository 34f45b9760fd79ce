/*
 * Builds and shows the app's dialogs: a shared loading spinner, one configurable button dialog,
 * and a few AlertDialog text-input prompts. Nearly every public helper forwards to createDialog,
 * and passes a numeric dialogType that picks the styling branch. createDialog inflates the dialog
 * layout, fills or hides each text view, and applies the type-specific styling. It then turns the
 * buttons varargs into buttons, arranges them, sets the window gravity and shows the dialog. The
 * loading helpers share one static ProgressDialog, so showLoading, createLoadingDialog and
 * cancelLoading must be paired: nothing resets it except cancelLoading.
 */
package com.obtetec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.regex.Matcher;

public class JDialog {
    /**
     * One ProgressDialog shared by showLoading and createLoadingDialog. It stays bound to the
     * Context it was first built with until cancelLoading clears it.
     */
    public static ProgressDialog loading;

    /**
     * Shows the spinner with the default waiting text, and it cannot be cancelled by the user.
     */
    public static boolean showLoading(Context context) {
        return showLoading(context, context.getString(R.string.waiting), false);
    }

    public static boolean showLoading(Context context, String message) {
        return showLoading(context, message, false);
    }

    /**
     * Shows the shared spinner, or updates its text if it is already up. Returns true only when
     * this call shows it. The context must be an Activity, because it is cast to check isFinishing
     * and isDestroyed, and a non-Activity context throws ClassCastException.
     */
    @RequiresApi
    public static boolean showLoading(Context context, String message, boolean cancelable) {

        // Reused across calls, so a later call with a different Activity still shows the dialog
        // built for the first one.
        if (loading == null) {
            loading = new ProgressDialog(context);
        }

        // An already visible spinner only gets its text replaced. The next if then fails, so the
        // method returns false in that case.
        if (loading.isShowing()) {
            try {
                TextView msg = (TextView) loading.findViewById(R.id.progressing_hit);
                msg.setText(message);
            } catch (Exception e) {
            }
        }
        // Showing a dialog for a finishing or destroyed Activity would fail, so the method returns
        // false instead.
        if (!loading.isShowing() && !(((Activity) context).isFinishing()) && !((Activity) context).isDestroyed()) {
            try {
                loading.show();
                // The background and content view are set after show(). The custom progress layout
                // then replaces the stock ProgressDialog content, and progressing_hit can be found
                // from it.
                loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loading.setContentView(R.layout.progress_dialog);
                // Cancelability is only applied when the spinner is first shown. A call that just
                // updates the text leaves the earlier setting in place.
                loading.setCancelable(cancelable);

                TextView msg = (TextView) loading.findViewById(R.id.progressing_hit);
                msg.setText(message);
            } catch (Exception e) {
                // Any failure while showing or finding the text view reports false, though the
                // dialog may already be on screen.
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Dismisses the shared spinner and drops the reference, so the next showLoading builds a fresh
     * one for the current Activity. Returns true whenever a spinner reference existed, even if it
     * was not showing.
     */
    public static boolean cancelLoading() {
        if (loading != null) {
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                // If dismiss throws, this line is skipped and the catch clears the reference
                // instead.
                loading = null;
            } catch (Exception e) {
                e.printStackTrace();
                loading = null;
            }
            return true;
        }
        return false;
    }


    /**
     * Type-0 notice with a single OK text/listener pair. Type 0 forces the window to the bottom,
     * so the -1 gravity has no effect.
     */
    public static Dialog showNoResponseDialog(Context context) {
        return createDialog(context, context.getString(R.string.note), context.getString(R.string.no_resp), null, "",
                "", "", false, 0, 0, -1, false, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Type 11 adds a phone-number EditText with id 1001, limited to 15 characters. Button
     * listeners receive the dialog and can read it with findViewById(1001). The gravity is applied
     * to the window.
     */
    public static Dialog showEditPhoneDialog(Context context, String title, String msg,  int gravity, Object... buttons) {
        return createDialog(context, title, msg, null,"", "", "", false, 0, 11, gravity, false, buttons);
    }

    /**
     * Type 0, so the window ends up at the bottom whatever msgGravity is passed.
     */
    public static Dialog showDialog(Context context, String title, String msg, int msgGravity,  Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", false, 0, 0, Gravity.BOTTOM, false, buttons);
    }

    /**
     * Same as the plain type-0 dialog, but also shows the indeterminate progress bar inside it.
     */
    public static Dialog showDialog(Context context, boolean isShowLoading, String title, String msg, int msgGravity,  Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", false, 0, 0, Gravity.BOTTOM, isShowLoading, buttons);
    }

    /**
     * Type-0 dialog where showClose controls the close button. A cancel-labelled pair also reveals
     * it.
     */
    public static Dialog showDialog(Context context, String title, String msg, boolean showClose, Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", showClose, 0, 0, Gravity.BOTTOM, false, buttons);
    }

    /**
     * Type-0 dialog that dismisses itself after second seconds and shows the countdown notice
     * text. Zero or negative means no timer.
     */
    public static Dialog showDissmissSecondDialog(Context context, String title, String msg, boolean showClose, int second, int msgGravity, Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", showClose, second, 0, Gravity.BOTTOM, false, buttons);
    }

    /**
     * The message slot gets null, so createDialog shows the styled spannable text instead. Type 0
     * still places the window at the bottom.
     */
    public static Dialog showSpannableStringDialog(Context context, String title, SpannableString msg, int msgGravity,  Object... buttons) {
        return createDialog(context, title, null, msg, "", "", "", false, 0, 0, msgGravity, false, buttons);
    }

    /**
     * Despite the gravity argument this is type 0, and createDialog overrides the window gravity
     * to bottom for that type.
     */
    public static Dialog showMsgGravityLeftDialog(Context context, String title, String msg, int msgGravity,  Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", false, 0, 0, msgGravity, false, buttons);
    }

    /**
     * Type 1 widens the dialog to most of the screen when hosted by a BaseActivity, and shows the
     * close button.
     */
    public static Dialog showActivityDialog(Context context, String title, String activity, String promotion, String url, Object... buttons) {
        return createDialog(context, title, activity, null, promotion, url, "", true, 0, 1, -1, false, buttons);
    }

    /**
     * Type 14: the message view becomes a large centered red- or green-outlined box, and the close
     * button is always visible.
     */
    public static Dialog showRedRoundCornerDialog(Context context, String message, String buttonText, Object... buttons) {
        return createDialog(context, message, buttonText, null, "", "", "", false, 0, 14, Gravity.BOTTOM, false, buttons);
    }

    /**
     * Type 2 falls into the default branch, so it gets no extra styling, and -1 leaves the window
     * gravity as the platform default.
     */
    public static Dialog showUpdateDialog(Context context, String title, String msg, Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", false, 0, 2, -1, false, buttons);
    }

    /**
     * Type 15 is styled like type 0 but also shows the extra view in layout_add. The gravity is
     * applied to the window, because only type 0 forces bottom.
     */
    public static Dialog showAddLayoutDialog(Context context, String title, String msg, final int gravity, View view, Object... buttons) {
        return createDialog(context, title, msg, null, "", "", "", false, 0, 15, gravity, false, view, buttons);
    }

    /**
     * Same as the full overload without an extra view.
     */
    public static Dialog createDialog(final Context context, String title, final String msg, SpannableString spannableString, String promotion, String activity, final String url, boolean showClose, final int second, int dialogType, int msgGravity, boolean isShowLoading, Object... buttons) {
        return createDialog(context, title, msg, spannableString, promotion, activity, url, showClose, second, dialogType, msgGravity, isShowLoading, null, buttons);
    }
    /**
     * Central builder. Empty text hides its view, dialogType selects the styling, and buttons
     * decides how the buttons are built. The dialog is shown before it is returned, and a failed
     * show() is silently ignored.
     */
    public static Dialog createDialog(final Context context, String title, final String msg, final SpannableString spannableString, String promotion, String activity, final String url, boolean showClose, final int second, int dialogType, int msgGravity, boolean isShowLoading, View addLayoutView, Object... buttons) {
        // A Kotlin caller's arrayOf(...) passed without spreading arrives as the only element.
        if (buttons != null && buttons.length == 1 && buttons[0] instanceof Object[]) {
            buttons = (Object[]) buttons[0];
        }
        final Dialog showDialog = new Dialog(context);
        showDialog.setContentView(R.layout.dialog);
        showDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Back key and outside touch cannot close it. Only a button, the close button or the
        // countdown timer dismisses it.
        showDialog.setCancelable(false);

        final LinearLayout dialogLayout = showDialog.findViewById(R.id.layout_dialog);
        final LinearLayout dialogContext = showDialog.findViewById(R.id.dialog_context);
        final TextView tvTitle = showDialog.findViewById(androidx.core.R.id.title);
        final TextView tvMsg = showDialog.findViewById(R.id.msg);
        tvTitle.setGravity(Gravity.CENTER);
        tvMsg.setGravity(Gravity.LEFT);
        tvMsg.setTextColor(context.getResources().getColor(R.color.text_comment));
        final TextView tvPromotion = showDialog.findViewById(R.id.secondTitle);
        final TextView tvActivity = showDialog.findViewById(R.id.tips);
        final LinearLayout dialogButtons = showDialog.findViewById(R.id.dialog_buttons);
        final MtaxiButton closeBtn = showDialog.findViewById(R.id.btn_close);
        // Default close action. The cancel-pair branch below may replace it with one that also
        // runs the caller's listener.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog.dismiss();
            }
        });


        // Link button for url. Only types 0, 14 and 15 set its visibility from whether url is
        // non-empty.
        MtaxiButton insurance = showDialog.findViewById(R.id.btn_url);

        // The url is opened only in Chrome, and only if Chrome can resolve it. Otherwise the tap
        // does nothing, and any exception is swallowed.
        insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // A null or empty string hides its view, so a layout slot never shows as blank space. The
        // same rule applies to the message, promotion and activity texts below.
        if (title == null || "".equals(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }


        // The plain msg takes priority. The spannable is used only when msg is empty, and the view
        // is hidden if both are missing.
        if (msg == null || "".equals(msg)) {
            if (spannableString != null) {
                tvMsg.setText(spannableString);
            } else {
                tvMsg.setVisibility(View.GONE);
            }
        } else {
            // Email addresses in the message become underlined, coloured spans that open a mail
            // chooser.
            tvMsg.setMovementMethod(new ScrollingMovementMethod());
            setLinkMethod(context, tvMsg, msg);
        }

        if (promotion == null || "".equals(promotion)) {
            tvPromotion.setVisibility(View.GONE);
        } else {
            tvPromotion.setText(promotion);
        }

        // Despite its name, this fills the tips view. Callers such as showActivityDialog put
        // url-like text here.
        if (activity == null || "".equals(activity)) {
            tvActivity.setVisibility(View.GONE);
        } else {
            tvActivity.setText(activity);
        }

        // The bar is hidden explicitly when not requested.
        if (isShowLoading) {
            ((ProgressBar) showDialog.findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
        } else {
            ((ProgressBar) showDialog.findViewById(R.id.progress_bar)).setVisibility(View.GONE);
        }

        // Auto-dismiss countdown. The notice text has its @second token replaced, for example
        // second=5 gives a 5000 ms timer with 1000 ms ticks.
        if (second > 0) {
            final TextView textView = showDialog.findViewById(R.id.text_dismiss_second);
            textView.setVisibility(View.VISIBLE);
            textView.setText(context.getString(R.string.booking_dialog_cancellation).replace("@second", String.valueOf(second)));
            new CountDownTimer(second * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer is not tied to the dialog, so it still fires after the user has
                    // closed it. The isShowing check makes that a no-op.
                    try {
                        if (showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cancel();
                }
            }.start();
        }

        // dp sizes below are scaled by the screen density: with density 2.75, 15 * scale gives
        // 41 px of padding.
        final float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams;
        switch (dialogType) {
            // Types 10, 12 and 11 add an EditText with id 1001 below the message. They differ only
            // in input type: text, number, or phone with a 15-character limit.
            case 10:
                final EditText editText = new EditText(context);
                // All three variants share id 1001, the id that button listeners use to read the
                // entered value from the dialog.
                editText.setId(1001);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) (5 * scale), 0, 0);
                editText.setLayoutParams(layoutParams);
                editText.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));
                editText.setGravity(Gravity.CENTER_VERTICAL);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                dialogContext.addView(editText);
                break;
            case 12:
                final EditText phoneNo = new EditText(context);
                phoneNo.setId(1001);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) (5 * scale), 0, 0);
                phoneNo.setLayoutParams(layoutParams);
                phoneNo.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));
                phoneNo.setGravity(Gravity.CENTER_VERTICAL);
                phoneNo.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogContext.addView(phoneNo);

                break;
            case 11:
                final EditText phonenum = new EditText(context);
                phonenum.setId(1001);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) (5 * scale), 0, 0);
                phonenum.setLayoutParams(layoutParams);
                phonenum.setPadding((int) (15 * scale), (int) (15 * scale), (int) (15 * scale), (int) (15 * scale));
                phonenum.setGravity(Gravity.CENTER_VERTICAL);
                phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
                // LengthFilter caps typed and pasted input at 15 characters.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(15);
                phonenum.setFilters(FilterArray);
                dialogContext.addView(phonenum);
                break;
            // Type 13 keeps its buttons stacked vertically; the button layout code below excludes
            // it from the side-by-side arrangement.
            case 13:
                tvTitle.setGravity(Gravity.LEFT);
                tvMsg.setTextSize(16);
                closeBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                // widen to 92% of the screen when hosted by a BaseActivity
                if (context instanceof BaseActivity) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // A 1080 px wide screen gives (int)(1080 * 0.92) = 993 px. Without a
                    // BaseActivity context neither the width nor the close button is changed.
                    showDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.92), WindowManager.LayoutParams.WRAP_CONTENT);
                    closeBtn.setVisibility(showClose ? View.VISIBLE : View.GONE);
                }
                break;
            // Types 0 and 15 share a full-width, animated, tab-background style with the link
            // button shown only when url is non-empty.
            case 0:
            case 15:
                // The line count is known only after layout, hence post(). The runnable runs after
                // the button code below, so its choice overrides the LEFT gravity set for
                // CustomButton buttons. Three or fewer lines are centered, and longer messages are
                // left-aligned.
                tvMsg.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = tvMsg.getLineCount();
                        tvMsg.setGravity(lineCount <= 3 ? Gravity.CENTER : Gravity.LEFT);
                    }
                });
                tvMsg.setTextSize(16);
                closeBtn.setVisibility(showClose ? View.VISIBLE : View.GONE);
                // The link colour depends on the appTypeNew string resource: green when it equals
                // "173", light red otherwise. The same check colours the type-14 message below.
                insurance.setTextColor("173".equals(context.getString(R.string.appTypeNew)) ? context.getColor(R.color.green) : context.getColor(R.color.Light_Red));
                insurance.setVisibility((url != null && !url.isEmpty()) ? View.VISIBLE : View.GONE);
                insurance.setText(context.getString(R.string.map_main_term_agree_url_title));
                // The animation style is set before show(), so it applies to the first appearance.
                showDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                showDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialogLayout.setBackground(context.getDrawable(R.drawable.background_tab));
                break;
            // Type 14 repeats the type-0 window styling, then restyles the message view as a
            // rounded, outlined box.
            case 14:
                closeBtn.setVisibility(showClose ? View.VISIBLE : View.GONE);
                insurance.setTextColor("173".equals(context.getString(R.string.appTypeNew)) ? context.getColor(R.color.green) : context.getColor(R.color.Light_Red));
                insurance.setVisibility((url != null && !url.isEmpty()) ? View.VISIBLE : View.GONE);
                insurance.setText(context.getString(R.string.map_main_term_agree_url_title));
                showDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                showDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialogLayout.setBackground(context.getDrawable(R.drawable.background_tab));

                // The margins are in scale units. At density 3 they are 90, 135, 90 and 105 px.
                // The padding on the next lines is in raw pixels and does not scale.
                LinearLayout.LayoutParams msgParams = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
                msgParams.setMargins((int) (30 * scale), (int) (45 * scale), (int) (30 * scale), (int) (35 * scale));
                tvMsg.setGravity(Gravity.CENTER);
                tvMsg.setBackground(context.getResources().getDrawable(R.drawable.background_white_stroke_red_round_corner_50));
                tvMsg.setPadding(60, 40, 30, 40);
                tvMsg.setTextSize(18);
                tvMsg.setTextColor("173".equals(context.getString(R.string.appTypeNew)) ? context.getColor(R.color.green) : context.getResources().getColor(R.color.Light_Red));
                // Overrides the showClose-based visibility set a few lines earlier, so type 14
                // always shows the close button.
                closeBtn.setVisibility(View.VISIBLE);
                break;
            // Other types, such as 2 and 13's neighbours outside the listed cases, keep the plain
            // layout.
            default:
                break;
        }

        // The extra view is always attached, but its container is only visible for type 15. For
        // other types it is added hidden.
        if (addLayoutView != null) {
            final LinearLayout linearAdd = showDialog.findViewById(R.id.layout_add);
            linearAdd.setVisibility(dialogType == 15 ? View.VISIBLE : View.GONE);
            linearAdd.addView(addLayoutView);
        }

        // Buttons are built only for a non-null array, which happens only when the caller passes
        // an explicit null array. The arrangement code is skipped too, and the dialog then has no
        // buttons.
        if (buttons != null) {
            // With no button arguments, a single OK button just dismisses.
            if (buttons.length == 0) {
                MtaxiButton button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type2, null);
                button.setText(context.getString(R.string.ok));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (showDialog.isShowing()) {
                            showDialog.dismiss();
                        }
                    }
                });
                dialogButtons.addView(button);
            }
            //一個按鈕
            else if (buttons.length == 1) {
                // A single CustomButton uses its own title and listener. The listener gets the
                // dialog and 0 before the dismiss.
                if (buttons[0] instanceof CustomButton) {
                    tvMsg.setGravity(Gravity.LEFT);
                    MtaxiButton button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type2, null);
                    final CustomButton customButton = (CustomButton) buttons[0];
                    button.setText(customButton.getTitle());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The listener runs before the dismiss, so it can still read views
                            // such as the id-1001 field. If it dismisses the dialog itself, the
                            // isShowing check avoids a second dismiss.
                            if (customButton.getListener() != null) {
                                customButton.getListener().onClick(showDialog, 0);
                            }

                            if (showDialog.isShowing()) {
                                showDialog.dismiss();
                            }
                        }
                    });
                    dialogButtons.addView(button);
                } else {
                    // A lone non-CustomButton element is cast to String, so any other type throws
                    // ClassCastException here.
                    MtaxiButton button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type2, null);
                    button.setText((String) buttons[0]);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (showDialog.isShowing()) {
                                showDialog.dismiss();
                            }
                        }
                    });
                    dialogButtons.addView(button);
                }
            } else if (buttons[0] instanceof CustomButton) {
                // When the first element is a CustomButton, every element is cast to CustomButton,
                // and a mixed array throws.
                tvMsg.setGravity(Gravity.LEFT);
                for (int i = 0; i < buttons.length; i++) {
                    final CustomButton customButton = (CustomButton) buttons[i];
                    // One or two buttons use the type2 layout, and three or more all use type1.
                    int layoutRes = buttons.length < 3 ? R.layout.dialog_button_type2 : R.layout.dialog_button_type1;
                    MtaxiButton button = (MtaxiButton) LayoutInflater.from(context).inflate(layoutRes, null);
                    button.setText(customButton.getTitle());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (customButton.getListener() != null) {
                                customButton.getListener().onClick(showDialog, 0);
                            }

                            if (showDialog.isShowing()) {
                                showDialog.dismiss();
                            }
                        }
                    });
                    dialogButtons.addView(button);
                }
            } else {
                // Any other array is read as text/listener pairs. A trailing odd element is
                // ignored, for example 5 elements yield 2 pairs. A pair whose text is not a String
                // is skipped.
                for (int i = 0; i < buttons.length / 2; i++) {
                    if (buttons[i * 2] instanceof String) {
                        final String btnText = (String) buttons[i * 2];
                        final Object btnClickListener = buttons[i * 2 + 1];

                        // A pair labelled with the cancel string adds no button. Instead it
                        // reveals the close button and gives it the pair's listener followed by a
                        // dismiss.
                        if (btnText.equals(context.getString(R.string.cancel))) {
                            closeBtn.setVisibility(View.VISIBLE);
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (btnClickListener instanceof DialogInterface.OnClickListener) {
                                        ((DialogInterface.OnClickListener) btnClickListener).onClick(showDialog, 0);
                                    }

                                    if (showDialog.isShowing()) {
                                        showDialog.dismiss();
                                    }
                                }
                            });
                            // Skips button creation, so the child count used for the layout below
                            // excludes the cancel pair.
                            continue;
                        }

                        // Six or more array elements, meaning three pairs, give every button the
                        // type1 layout. With fewer elements, pair 0 gets type2 and pair 1 gets
                        // type1, for example "OK", l1, "Later", l2.
                        MtaxiButton button;
                        // 若選項有6個以上 全部用同一種顏色
                        if (buttons.length >= 6) {
                            button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type1, null);
                        } else {
                            // 2按鈕兩種顏色
                            if (i % 2 == 0) {
                                button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type2, null);
                            } else {
                                button = (MtaxiButton) LayoutInflater.from(context).inflate(R.layout.dialog_button_type1, null);
                            }
                        }
                        button.setText(btnText);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A listener that is null or not a DialogInterface.OnClickListener
                                // is skipped, and the button only dismisses. The which argument is
                                // always 0.
                                if (btnClickListener instanceof DialogInterface.OnClickListener) {
                                    ((DialogInterface.OnClickListener) btnClickListener).onClick(showDialog, 0);
                                }

                                if (showDialog.isShowing()) {
                                    showDialog.dismiss();
                                }
                            }
                        });
                        dialogButtons.addView(button);
                    }
                }
            }

            // 選項順排
            if (dialogType == 0) {
                // Type 0 always stacks its buttons vertically with fixed pixel margins, whatever
                // their number.
                dialogButtons.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < dialogButtons.getChildCount(); i++) {
                    MtaxiButton button = (MtaxiButton) dialogButtons.getChildAt(i);
                    layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.topMargin = 30;
                    layoutParams.bottomMargin = 16;
                    button.setLayoutParams(layoutParams);
                }
            }
            // 兩個選項平分
            else if (dialogButtons.getChildCount() <= 2 && dialogType != 13) {
                // One or two buttons share the row equally: width 0 with weight 1 splits the free
                // space evenly.
                dialogButtons.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < dialogButtons.getChildCount(); i++) {
                    MtaxiButton button = (MtaxiButton) dialogButtons.getChildAt(i);
                    layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 1.0f;
                    layoutParams.topMargin = 10;
                    layoutParams.leftMargin = 15;
                    layoutParams.rightMargin = 10;
                    button.setLayoutParams(layoutParams);
                }
            }
            // 3個以上選項順排
            else {
                // Three or more buttons, or any type-13 dialog, stack vertically.
                dialogButtons.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < dialogButtons.getChildCount(); i++) {
                    MtaxiButton button = (MtaxiButton) dialogButtons.getChildAt(i);
                    layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.topMargin = 30;
                    layoutParams.bottomMargin = 12;
                    button.setLayoutParams(layoutParams);
                }
            }
        }

        // Type 0 overrides any gravity argument and pins the window to the bottom.
        if (dialogType == 0) {
            msgGravity = Gravity.BOTTOM;
        }

        // -1 means leave the window gravity at the platform default.
        if (msgGravity != -1) {
            showDialog.getWindow().setGravity(msgGravity);
        }

        // A failed show(), for example on a finishing Activity, is swallowed, and the unshown
        // dialog is still returned.
        try {
            showDialog.show();
        } catch (Exception e) {
        }

        return showDialog;
    }

    /**
     * A null listener lands in the pair branch, so the OK button only dismisses.
     */
    public static Dialog showMessage(Context context, String title, String message) {
        return createDialog(context, title, message, null, "", "", "", false, 0, 0, -1, false, context.getString(R.string.ok), null);
    }

    /**
     * Builds one or two text/listener pairs. If button2 equals the cancel string, it becomes the
     * close button instead of a second button.
     */
    public static Dialog showDialog(Context context, String title, String message, String button1, String button2, DialogInterface.OnClickListener listener1, boolean isNegativeVisible, DialogInterface.OnClickListener listener2, int gravity) {
        Dialog dialog;
        if (isNegativeVisible) {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0, 0, gravity, false, button1, listener1, button2, listener2);
        } else {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0,  0, gravity, false, button1, listener1);
        }
        return dialog;
    }

    /**
     * Only the buttons flagged visible are passed, and button1 is always present. Three pairs make
     * six elements, so all buttons get the same type1 layout.
     */
    public static Dialog showDialog(Context context, String title, String message, String button1, String button2, String button3, DialogInterface.OnClickListener listener1, boolean isButton2Visible, DialogInterface.OnClickListener listener2, boolean isButton3Visible, DialogInterface.OnClickListener listener3, int gravity) {
        Dialog dialog;
        if (isButton2Visible && isButton3Visible) {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0,  0, gravity, false, button1, listener1, button2, listener2, button3, listener3);
        } else if (isButton2Visible) {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0,  0, gravity, false, button1, listener1, button2, listener2);
        } else if (isButton3Visible) {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0,  0, gravity, false, button1, listener1, button3, listener3);
        } else {
            dialog = createDialog(context, title, message, null, "", "", "", false, 0,  0, gravity, false, button1, listener1);
        }
        return dialog;
    }

    /**
     * Uses -1 for the gravity, but createDialog's type 0 still places the window at the bottom.
     */
    public static Dialog showDialog(Context context, String title, String message, String button1, String button2, DialogInterface.OnClickListener listener1, boolean isNegativeVisible, DialogInterface.OnClickListener listener2) {
        return showDialog(context, title, message, button1, button2, listener1, isNegativeVisible, listener2, -1);
    }

    public static Dialog showOpionDialog(Context context, String title, String message, final String button1, final String button2, DialogInterface.OnClickListener listener1, boolean isNegativeVisible, DialogInterface.OnClickListener listener2, int gravity) {
        return createOpionDialog(context, title, message, button1, isNegativeVisible ? button2 : null, listener1, listener2, gravity);
    }

    public static Dialog showSearchDialog(Context context, String title, String message, final String button1, final String button2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        return createSearchDialog(context, title, message, button1, button2, listener1, listener2);
    }

    /**
     * AlertDialog with a multi-line text field with id 1001, capped at 200 characters. It is shown
     * immediately, and listeners can read the field from the dialog.
     */
    public static Dialog createOpionDialog(Context context, String title, String message, final String button1, final String button2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2, int gravity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        final EditText edittext = new EditText(context);
        edittext.setId(1001);
        // Multi-line input with setSingleLine(false) lets Enter add new lines instead of ending
        // the input.
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edittext.setSingleLine(false);
        edittext.setHorizontalScrollBarEnabled(true);
        edittext.setVerticalScrollBarEnabled(true);
        edittext.setMinEms(50);
        edittext.setMinLines(4);
        edittext.setGravity(Gravity.LEFT | Gravity.TOP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(20, 0, 20, 0);
        edittext.setLayoutParams(layoutParams);
        // LengthFilter also cuts pasted text at 200 characters.
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER);
        line.addView(edittext);
        builder.setView(line);
        builder.setPositiveButton(button1, listener1);
        builder.setNegativeButton(button2, listener2);
        // avoidDismiss makes it non-cancelable, so only the positive or negative button closes it.
        final android.app.Dialog dialog = avoidDismiss(builder.create());
        // Only Gravity.BOTTOM is honoured. Any other value leaves the default position.
        if (gravity == Gravity.BOTTOM) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();

        return dialog;
    }


    /**
     * Same shape as createOpionDialog, but with a single-line masked field limited to 30
     * characters, always at the default position.
     */
    public static Dialog createSearchDialog(Context context, String title, String message, final String button1, final String button2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        final EditText edittext = new EditText(context);
        edittext.setId(1001);
        // The password variation masks the typed characters.
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edittext.setEms(15);
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER);
        line.addView(edittext);
        builder.setView(line);
        builder.setPositiveButton(button1, listener1);
        builder.setNegativeButton(button2, listener2);
        final android.app.Dialog dialog = avoidDismiss(builder.create());
        dialog.show();

        return dialog;
    }

    /**
     * Reuses the shared loading ProgressDialog with the dialog_loading layout. It returns null
     * when the spinner is already showing, when the Activity is finishing or destroyed, or when
     * setup throws. Close it with cancelLoading, which clears the same field.
     */
    @RequiresApi
    public static Dialog createLoadingDialog(Context context, String title, String message) {
        if (loading == null) {
            loading = new ProgressDialog(context);
        }

        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        if (!loading.isShowing() && !(((Activity) context).isFinishing()) && !((Activity) context).isDestroyed()) {
            try {
                loading.show();
                // The content view is swapped after show(), so the title, message and progress bar
                // below come from dialog_loading.
                loading.setContentView(R.layout.dialog_loading);
                loading.getWindow().setBackgroundDrawableResource(R.color.transparent);

                TextView titleView = (TextView) loading.findViewById(androidx.core.R.id.title);
                titleView.setText(title);
                TextView tvMsg = loading.findViewById(R.id.msg);
                tvMsg.setText(message);
                ((ProgressBar) loading.findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
                // A null or empty title hides the title view.
                titleView.setVisibility(title == null || title.length() <= 0 ? View.GONE : View.VISIBLE);
                loading.setCustomTitle(titleView);
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loading.setMessage(message);
                loading.setIndeterminate(true);
                loading.setCanceledOnTouchOutside(false);
                loading.setCancelable(false);

                // If an exception occurs after show(), the spinner may be visible while null is
                // returned.
                return loading;
            } catch (Exception e) {
            }
        }


        return null;
    }

    /**
     * Makes the dialog ignore back and outside touches and swallow the search key. Returns the
     * same instance so it can wrap builder.create().
     */
    public static <T extends Dialog> T avoidDismiss(T parent) {
        parent.setCancelable(false);
        parent.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true marks the first search key press as handled, and all other keys
                // go through normally.
                return keyCode == KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0;
            }
        });

        return parent;
    }

    /**
     * Wraps msg in a SpannableString and gives every match of the platform email pattern a
     * clickable, coloured, underlined span. Text without an address is set unchanged.
     */
    public static void setLinkMethod(Context context, TextView textView, String msg) {
        SpannableString spannableString = new SpannableString(msg);

        // Each find() resumes after the previous match, so several addresses each get their own
        // spans.
        Matcher email = Patterns.EMAIL_ADDRESS.matcher(spannableString);

        while (email.find()) {
            String e = email.group();

            // Tapping an address opens a chooser for ACTION_SENDTO with a mailto: URI built from
            // that address.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent emailIntent = new Intent(Intent .ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + e));
                    context.startActivity(Intent.createChooser(emailIntent, ""));
                }
            }, email.start(), email.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // EXCLUSIVE_EXCLUSIVE keeps the spans from spreading to text inserted at their edges.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_link)),
                    email.start(), email.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), email.start(), email.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The link movement method is what routes taps to the ClickableSpans.
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the dialog unshown. The caller must call show(), and it stays cancelable by default.
     */
    public static Dialog createCustomViewDialog(Context context, String title, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        return builder.create();
    }


}
