/*
 * Signing in by SMS, completing the profile and the e-mail verified notice: the
 * register screen's SMS button opens the SMS screen, which has the messaging app send the
 * server's text to the server's number; the carrier (the test, for the device whose line number
 * Robolectric's telephony shadow holds) delivers it to the stand-in, and on the return from the
 * messaging app the screen's login poll logs in as that number and opens the profile form, which
 * refuses a malformed e-mail and whose name and e-mail the member service and the profile
 * service store before the app goes on; once the mail's link confirms the e-mail, the home
 * screen shows the verified notice. An SMS that
 * never reaches the server ends, once the polls run out, on the failure page, whose support form
 * asks the SMS service to activate the number, and which offers the phone login.
 */
package com.obtetec.gettaxi.login;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    /** Signs in by SMS from a device whose line number is the phone; returns the screen the login opens. */
    static Activity signInBySms(String phone) throws Exception {
        SmsActivity sms = sendSms(phone);
        Intent send = smsSent;
        // the carrier delivers the SMS from the device's own number
        TelephonyManager telephony = (TelephonyManager) sms.getSystemService(Context.TELEPHONY_SERVICE);
        deliver(telephony.getLine1Number(), send.getData().getSchemeSpecificPart(), send.getStringExtra("sms_body"));
        shadowOf(sms).receiveResult(send, Activity.RESULT_OK, null);
        Activity next = sms;
        for (long until = System.currentTimeMillis() + 10000; next == sms && System.currentTimeMillis() < until; ) {
            next = StartApp.follow(sms, null);
        }
        return next;
    }

    /** The SMS the messaging app was last asked to send. */
    static Intent smsSent;

    /** Opens the SMS screen from the register screen and has it send the SMS; returns the screen, its messaging app open. */
    static SmsActivity sendSms(String phone) throws Exception {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number(phone);
        shadowOf(telephony).setSimCountryIso("tw");
        // the device's messaging app
        ComponentName messaging = new ComponentName("com.android.messaging", "com.android.messaging.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messaging);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messaging, filter);

        ActivityRegister register = (ActivityRegister) StartApp.launch();
        register.btnSmsReg.performClick();
        SmsActivity sms = (SmsActivity) StartApp.follow(register, null);
        sms.findViewById(com.obtetec.gettaxi.R.id.btn_sms_send).performClick();
        ShadowActivity shadow = shadowOf(sms);
        Intent[] sent = new Intent[1];
        PayScreens.waitFor("the messaging app's SMS to send", () -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_SENDTO.equals(started.intent.getAction())) sent[0] = started.intent;
            return sent[0] != null;
        });
        Intent send = sent[0];
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertTrue(send.getStringExtra("sms_body"), send.getStringExtra("sms_body").startsWith("#7*"));
        smsSent = send;
        return sms;
    }

    static void deliver(String from, String to, String body) throws Exception {
        visit("https://feservice.sms-api.example/api/sms/v1/Inbound?from=" + URLEncoder.encode(from, StandardCharsets.UTF_8)
                + "&to=" + URLEncoder.encode(to, StandardCharsets.UTF_8) + "&body=" + URLEncoder.encode(body, StandardCharsets.UTF_8));
    }

    /** Opens a link outside the app (the carrier's delivery, a mail's link). */
    static void visit(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
        }
    }

    @Test
    public void smsSignsInAsTheSendingNumber() throws Exception {
        Activity next = signInBySms("0912000901");
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertTrue(next.getClass().getName(), next instanceof LoginSuccessActivity);
        assertTrue(app.isLoginSuccess());
        assertFalse(app.getMemberProfile().isGuest());
        assertEquals("0912000901", app.getMemberProfile().getPhone());
        assertEquals("0912000901", next.getSharedPreferences("PickTeam", 0).getString("phone", ""));
    }

    /** Fills the profile form and confirms it. */
    static void confirmProfile(LoginSuccessActivity form, String name, String mail) {
        form.editName.setText(name);
        form.editEmail.setText(mail);
        form.findViewById(com.obtetec.gettaxi.R.id.btn_confirm).performClick();
    }

    /** Fills the profile form after an SMS sign-in and confirms it. */
    static LoginSuccessActivity completeProfile(String phone, String name, String mail) throws Exception {
        LoginSuccessActivity form = (LoginSuccessActivity) signInBySms(phone);
        confirmProfile(form, name, mail);
        PayScreens.waitFor("the email form to close", form::isFinishing);
        return form;
    }

    @Test
    public void profileFormStoresNameAndEmailThenGoesOn() throws Exception {
        LoginSuccessActivity form = (LoginSuccessActivity) signInBySms("0912000902");
        // a malformed e-mail is refused with the format hint
        confirmProfile(form, "阿明", "aming@");
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(form.getString(com.obtetec.gettaxi.R.string.rating_email_hint_error_format)));
        PayScreens.clickDialogButton(form.getString(com.obtetec.gettaxi.R.string.iknow));
        assertFalse(form.isFinishing());
        confirmProfile(form, "阿明", "aming@mail.example");
        PayScreens.waitFor("the email form to close after the code", form::isFinishing);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertTrue(form.isFinishing());
        assertEquals("阿明", app.getMemberProfile().getName());
        assertEquals("aming@mail.example", app.getMemberProfile().getMail());
        assertTrue(form.getSharedPreferences("Recommend", 0).getBoolean("EmailVerified", false));
        assertEquals("com.obtetec.gettaxi.Controller", shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** Once the member has followed the mail's confirm link, the home screen tells the e-mail is verified, once. */
    @Test
    public void confirmedEmailIsNoticedOnceOnHome() throws Exception {
        LoginSuccessActivity form = completeProfile("0912000903", "阿華", "ahua@mail.example");
        Activity home = StartApp.follow(form, null);
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        FragmentActivity screen = (FragmentActivity) home;
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("email_verified"));
        visit("https://profile.example/api/v1.0/user/confirm?Phone=0912000903&Email=ahua%40mail.example");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.runOnMainSync(() -> {
            instrumentation.callActivityOnPause(home);
            instrumentation.callActivityOnResume(home);
        });
        PayScreens.waitFor("the email verified page", () -> screen.getSupportFragmentManager().findFragmentByTag("email_verified") != null);
        EmailVerifiedFragment notice = (EmailVerifiedFragment) screen.getSupportFragmentManager().findFragmentByTag("email_verified");
        assertNotNull(notice);
        assertTrue(((TaxiApp) home.getApplication()).getMemberProfile().isMailConfirm());
        assertFalse(home.getSharedPreferences("PickTeam", 0).getBoolean("show_email_verified", true));
        notice.requireView().findViewById(com.obtetec.gettaxi.R.id.btn_call_car).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("email_verified"));
    }

    /** The SMS login's failure path: when no SMS reaches the server, the polls run out and the failure page offers support and the phone login. */
    @Test
    public void undeliveredSmsEndsOnFailurePageWhichOffersPhoneLogin() throws Exception {
        SmsActivity sms = sendSms("0912000904");
        shadowOf(sms).receiveResult(smsSent, Activity.RESULT_OK, null);
        // each failed poll waits the login settings' interval before the next
        PayScreens.until("the SMS login's failure page", () -> sms.getSupportFragmentManager().findFragmentByTag("smsFailureFragment") != null);
        SmsFailureFragment failure = (SmsFailureFragment) sms.getSupportFragmentManager().findFragmentByTag("smsFailureFragment");
        assertNotNull(failure);
        assertTrue(failure.binding.textMsg.getText().toString(), failure.binding.textMsg.getText().toString().startsWith("簡訊登入失敗"));
        assertFalse(((TaxiApp) sms.getApplication()).isLoginSuccess());
        // its support form sends the number to activate, which the SMS service takes
        failure.binding.btnCs.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SmsFailureCSFragment support = (SmsFailureCSFragment) sms.getSupportFragmentManager().findFragmentByTag("smsFailureCSFragment");
        support.binding.editPhone.setText("0912000904");
        support.binding.btnComplete.performClick();
        String sent = sms.getString(com.obtetec.gettaxi.R.string.login_register_sms_failure_send);
        PayScreens.waitFor("the support form's sent notice", () -> PayScreens.dialogText().contains(sent));
        PayScreens.clickDialogButton(sms.getString(com.obtetec.gettaxi.R.string.ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(support.isAdded());
        failure.binding.btnPhoneRegister.performClick();
        Activity next = StartApp.follow(sms, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityPhoneRegister);
    }
}
