/*
 * An Android screen where the signed-in member edits their nickname, email and birth year and
 * month, and where they can log out or delete the account. onCreate binds the views, attaches the
 * listeners and then runs init. init copies the app's profile into the local memberProfile, fills
 * in the fields and asks the server through GetEmail whether the email is confirmed. Saving checks
 * the email and runs Update on a worker thread. On success the local copy replaces the app profile
 * and PutEmail sends the mail; its reply decides which dialog appears and whether the screen
 * closes. memberProfile is the working state shared by the text watcher, the date picker and
 * checkMailConfirmState.
 */
package com.obtetec.gettaxi.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetEmail;
import com.obtetec.gettaxi.asynctask.PutEmail;
import com.obtetec.gettaxi.asynctask.Update;
import com.obtetec.gettaxi.callcar.Rating;
import com.obtetec.gettaxi.data.MemberProfile;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.object.MyDatePickerDialog;
import com.obtetec.util.JDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class MenuMember extends BaseActivity {
    public MtaxiButton btnBack, btnComplete, btnLogout, btnMailConfirm, btnDelete;
    public EditText editMail, editName;
    public TextView dropBirthday, textEmailConfirm, textPhone, textTitle;
    /**
     * Working copy of the profile, built in init. Edits collect here and reach the app-wide
     * profile only after Update reports success.
     */
    public MemberProfile memberProfile;
    /**
     * Kept between failures so a later failure reshows the same dialog when it is hidden, instead
     * of building another one.
     */
    public Dialog updateErrorDialog;
    /**
     * Number of title taps, each less than one second after the previous one; countDownTimer
     * resets it to 0.
     */
    public int count = 0;
    public boolean isEnableTextChanged = true;
    // resets the title tap counter one second after the last tap
    public CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            count = 0;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog if it is still up and clears the static reference, so
        // JDialog.loading no longer points at this screen's dialog after it pauses.
        if (JDialog.loading != null && JDialog.loading.isShowing())
            JDialog.cancelLoading();
        JDialog.loading = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // findVied must run before setListener and init, because both use the view fields it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_member);
        findVied();
        setListener();
        init();
    }

    public final void findVied() {
        btnBack = findViewById(R.id.btn_back);
        btnComplete = findViewById(R.id.btn_complete);
        textPhone = findViewById(R.id.text_phone);
        btnLogout = findViewById(R.id.btn_logout);
        btnMailConfirm = findViewById(R.id.btn_mail_confirm);
        editMail = findViewById(R.id.edit_mail);
        editName = findViewById(R.id.edit_name);
        dropBirthday = findViewById(R.id.drop_birthday);
        textEmailConfirm = findViewById(R.id.text_email_confirm);
        textTitle = findViewById(R.id.title);
        btnDelete = findViewById(R.id.btn_delete);
    }


    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank nickname blocks leaving the screen. The dialog's button moves focus to
                // the name field and forces the keyboard open after a 10 ms post.
                if (editName.getText().length() == 0) {
                    JDialog.showDialog(MenuMember.this, app.getString(R.string.menu_setting_member_nickname_alert_title),
                            app.getString(R.string.menu_setting_member_nickname_alert_msg), -1,
                            new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> {
                                editName.requestFocus();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }, 10l);
                                dialog.dismiss();
                            }});
                } else
                    finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before either the nickname alert or the save starts.
                hideKeyboard();
                if (editName.getText().length() == 0) {
                    JDialog.showDialog(MenuMember.this, app.getString(R.string.menu_setting_member_nickname_alert_title),
                            app.getString(R.string.menu_setting_member_nickname_alert_msg), -1,
                            new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> {
                                editName.requestFocus();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                    }
                                }, 10l);
                                dialog.dismiss();
                            }});
                } else {
                    // A non-empty nickname goes straight to the save path, which also checks the
                    // email.
                    updateProfile();
                }
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button here is the "modify" string. It removes the cached
                // "loginJson" preference when present and then calls UiHelper.logout; cancel only
                // closes the dialog.
                JDialog.showDialog(MenuMember.this, app.getString(R.string.note),
                        app.getString(R.string.menu_setting_member_hint), -1,
                        new Object[]{app.getString(R.string.modify), (DialogInterface.OnClickListener) (dialog, which) -> {
                            if (getSharedPreferences("loginJson", Context.MODE_PRIVATE).contains("loginJson"))
                                getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit().remove("loginJson").apply();
                            UiHelper.logout(MenuMember.this, true);

                        }, app.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                        }});
            }
        });

        editMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (app.getMemberProfile().isMailConfirm() && charSequence.toString().equals(app.getMemberProfile().getMail())) {
                    memberProfile.setMailConfirm(true);
                } else {
                    memberProfile.setMailConfirm(false);
                }
                checkMailConfirmState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnMailConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same save path as the complete button. checkMailConfirmState enables
                // this button only while the mail is unconfirmed.
                btnComplete.performClick();
            }
        });

        dropBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap restarts the one-second timer, so three taps with gaps under a second
                // reveal the logout button. With a 1.2 s gap, onFinish sets count back to 0 first.
                count++;
                if (count >= 3) {
                    btnLogout.setVisibility(View.VISIBLE);
                }
                countDownTimer.cancel();
                countDownTimer.start();
            }
        });

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // After the OK button, delete takes the same steps as logout: it clears "loginJson" and
        // calls UiHelper.logout before dismissing.
        btnDelete.setOnClickListener(view -> {
            JDialog.showDialog(MenuMember.this,
                    app.getString(R.string.menu_setting_member_delete_title),
                    app.getString(R.string.menu_setting_member_delete_msg), -1,
                    new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                        if (getSharedPreferences("loginJson", Context.MODE_PRIVATE).contains("loginJson"))
                            getSharedPreferences("loginJson", Context.MODE_PRIVATE).edit().remove("loginJson").apply();
                        UiHelper.logout(MenuMember.this, true);
                        dialog.dismiss();
                    },
                            app.getString(R.string.cancel), (DialogInterface.OnClickListener) (dialog, which) -> {
                        dialog.dismiss();
                    }});
        });
    }


    private void init() {
        // In the isTmcCallCar configuration, logout stays hidden even after three title taps make
        // it visible.
        if (TaxiApp.isTmcCallCar()) {
            btnLogout.setVisibility(View.GONE);
        }
        // The confirmation hint follows the app profile's flag here only; later checks of the mail
        // state never change it.
        textEmailConfirm.setVisibility(app.getMemberProfile().isMailConfirm() ? View.GONE : View.VISIBLE);

        // This must come before editMail.setText, because that call fires the mail watcher, which
        // reads memberProfile.
        memberProfile = new MemberProfile(app.getResources(), app.getMemberProfile());

        textPhone.setText(memberProfile.getPhone());
        editMail.setText(memberProfile.getMail());
        // Sets the button from the stored flag first; getMailConfirm later overwrites it with the
        // server's answer.
        checkMailConfirmState();

        //set email text and state
        getMailConfirm();

        // The nickname field takes the same input filters as Rating.
        editName.setFilters(Rating.getFilter());

        // With no stored name, the field gets focus and the keyboard is forced open so the user
        // can fill it in.
        if (memberProfile.getName().length() > 0) {
            editName.setText(memberProfile.getName());
        } else {
            editName.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, 10l);
        }

        // The birthday is shown as year/month only when both parts are known. Otherwise 1970/1 is
        // written into the working profile, so the next Update sends it even if the user never
        // picks a date.
        if (memberProfile.getBirthYear().length() > 0 && memberProfile.getBirthMonth().length() > 0) {
            dropBirthday.setText(String.format("%s/%s", memberProfile.getBirthYear(), memberProfile.getBirthMonth()));
            dropBirthday.setTextColor(getResources().getColor(R.color.text_normal));

        } else {
            //default value
            memberProfile.setBirthYear("1970");
            memberProfile.setBirthMonth("1");
            dropBirthday.setText(String.format("%s/%s", memberProfile.getBirthYear(), memberProfile.getBirthMonth()));
        }

    }

    private void updateProfile() {
        // An empty mail is allowed. A non-empty one must pass isMailValid, which shows its own
        // format dialog on failure.
        if (editMail.getText().toString().length() > 0 && !isMailValid(editMail.getText().toString()))
            return;

        JDialog.showLoading(MenuMember.this);
        memberProfile.setMail(editMail.getText().toString());
        memberProfile.setName(editName.getText().toString());
        // The nickname goes to the "PickTeam" preferences before the server replies, so it is kept
        // there even when Update fails.
        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putString("member_name", editName.getText().toString()).apply();
        new Thread() {
            @Override
            public void run() {
                super.run();
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // Update sends the working profile. True makes it the app profile and continues
                // with doMailConfirm; null or false shows the no-response dialog, whose OK closes
                // the screen.
                new Update(app, memberProfile, new OnTaskCompleted<Boolean>() {
                    @Override
                    public void onTaskCompleted(Boolean value) {
                        // The loading dialog closes as soon as Update answers, whatever the
                        // outcome.
                        JDialog.cancelLoading();
                        if (value != null && value == true) {
                            app.setMemberProfile(memberProfile);
                            doMailConfirm();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // UI work is skipped once the activity is finishing or
                                    // destroyed, because the reply can arrive after the user has
                                    // left.
                                    if (!isFinishing() && !isDestroy()) {
                                        // A failure dialog that already exists and is not showing
                                        // is shown again instead of being rebuilt.
                                        if (updateErrorDialog != null && !updateErrorDialog.isShowing()) {
                                            updateErrorDialog.show();
                                            return;
                                        }
                                        updateErrorDialog = JDialog.showDialog(MenuMember.this, app.getString(R.string.note),
                                                app.getString(R.string.no_resp), -1,
                                                new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                                                    finish();
                                                    dialog.dismiss();
                                                }});
                                    }
                                }
                            });
                        }
                        countDownLatch.countDown();
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});

                try {
                    countDownLatch.await();
                } catch (Exception e) {
                }
                JDialog.cancelLoading();
            }
        }.start();

    }

    /**
     * Sends the mail with PutEmail and reads the reply by case. Null shows the no-response dialog
     * and the screen stays open. Non-empty text is shown as the message, the mail is marked
     * unconfirmed and OK closes the screen. An empty string marks a non-empty mail as confirmed
     * and closes the screen at once.
     */
    private void doMailConfirm() {
        new PutEmail(app, memberProfile, new OnTaskCompleted<String>() {
            @Override
            public void onTaskCompleted(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroy()) {
                            if (result != null) {
                                // For any non-null reply, the saved mail is copied into the
                                // app-wide profile before the confirmation flag is set.
                                app.getMemberProfile().setMail(memberProfile.getMail());
                                if (result.length() > 0) {
                                    app.getMemberProfile().setMailConfirm(false);
                                    JDialog.showDialog(MenuMember.this, app.getString(R.string.menu_setting_member_email_push_title),
                                            result, -1,
                                            new Object[]{app.getString(R.string.understand), (DialogInterface.OnClickListener) (dialog, which) -> {
                                                dialog.dismiss();
                                                MenuMember.this.finish();
                                            }});
                                    return;
                                } else {
                                    // An empty mail never becomes confirmed, even when the reply
                                    // is empty.
                                    if (app.getMemberProfile().getMail() != null && app.getMemberProfile().getMail().length() > 0) {
                                        app.getMemberProfile().setMailConfirm(true);
                                    }
                                }
                                finish();
                                return;
                            } else {
                                if (updateErrorDialog != null && !updateErrorDialog.isShowing()) {
                                    updateErrorDialog.show();
                                    return;
                                }
                                updateErrorDialog = JDialog.showDialog(MenuMember.this, app.getString(R.string.note),
                                        app.getString(R.string.no_resp), -1,
                                        new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                                            // Unlike the Update failure dialog, OK here only
                                            // dismisses the dialog and the user stays on the
                                            // screen.
                                            dialog.dismiss();

                                        }});
                            }
                        }
                    }
                });
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), new String[]{});
    }

    /**
     * Returns true only for non-empty text matching Patterns.EMAIL_ADDRESS. Anything else shows
     * the format hint and returns false, so the caller just stops.
     */
    private boolean isMailValid(String string) {
        if (string.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(string).matches())
            return true;

        JDialog.showDialog(MenuMember.this, null,
                app.getString(R.string.rating_email_hint_error_format), -1,
                new Object[]{app.getString(R.string.iknow), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();

                }});
        return false;
    }

    /**
     * The verified look needs both the flag and a non-empty mail. It disables the button, so no
     * new confirmation can be sent from it while the mail is verified.
     */
    public final void checkMailConfirmState() {
        if (memberProfile.isMailConfirm() && memberProfile.getMail() != null && memberProfile.getMail().length() > 0) {
            btnMailConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_valid_email, 0);
            btnMailConfirm.setText(app.getString(R.string.menu_setting_member_verified));
            btnMailConfirm.setTextColor(getResources().getColor(R.color.green));
            btnMailConfirm.setEnabled(false);
        } else {
            btnMailConfirm.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_invalid_email, 0);
            btnMailConfirm.setText(app.getString(R.string.menu_setting_member_unverified));
            btnMailConfirm.setTextColor(getResources().getColor(R.color.Dark_gray));
            btnMailConfirm.setEnabled(true);
        }
    }

    public final void showDatePicker() {
        int yy, mm;
        // Parses the stored year and month. init's defaults make this succeed unless the profile
        // holds non-numeric values.
        try {
            yy = Integer.parseInt(memberProfile.getBirthYear());
            mm = Integer.parseInt(memberProfile.getBirthMonth());
        } catch (Exception e) {
            // On a parse failure, the picker opens at the current year and month from the device
            // clock, formatted with Locale.TAIWAN.
            Date date = new Date();
            yy = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.TAIWAN).format(date));
            mm = Integer.parseInt(new SimpleDateFormat("M", Locale.TAIWAN).format(date));
        }

        MyDatePickerDialog dialog = new MyDatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new MyDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based, so month + 1 is shown and stored; picking
                // month 0 of 1985 gives "1985/1". The day is dropped.
                dropBirthday.setText(String.format(Locale.TAIWAN, "%d/%d", year, month + 1));
                memberProfile.setBirthYear(String.valueOf(year));
                memberProfile.setBirthMonth(String.valueOf(month + 1));
            }
        }, yy, mm - 1, 0);
        // The dialog is shown before resizing, so its window attributes exist when they are
        // changed.
        dialog.myShow();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (display.getWidth() * 0.8); // set window width to 80% of display
        dialog.getWindow().setAttributes(params);

        // hide the day column of the picker
        DatePicker datePicker = dialog.getDatePicker();
        // Goes two levels into the picker's view tree and hides the child at index 2 of that inner
        // group.
        ViewGroup view = (ViewGroup) datePicker.getChildAt(0);
        view = (ViewGroup) view.getChildAt(0);
        view.getChildAt(2).setVisibility(View.GONE);
    }

    /**
     * Asks the server whether the mail is confirmed. The callback rewrites the name field from the
     * working profile when a name is present. The server's answer replaces the working copy's
     * confirmed flag, and the button is then redrawn.
     */
    public final void getMailConfirm() {
        new GetEmail(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean value) {

                boolean isMailConfirm = value.booleanValue();
                if (memberProfile.getName() != null && memberProfile.getName().length() > 0)
                    editName.setText(memberProfile.getName());
                // Only the working copy changes here; the app-wide profile keeps its own flag
                // until a save succeeds.
                memberProfile.setMailConfirm(isMailConfirm);
                checkMailConfirmState();
            }
        }).executeOnExecutor(Executors.newSingleThreadExecutor(), new Void[]{});
    }


}
