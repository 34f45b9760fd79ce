/*
 * Runs the SMS sign-in flow: it fetches the SMS number and message, opens the messaging app to
 * send them, and then repeatedly polls the login service until the server sees the SMS. A send
 * click flows through getSMSOpenRandomSeqNotGet, registerSmsSetting and doSmsSend, which records a
 * timestamp and the isSMSRegister flag in the "PickTeam" preferences. When the user returns,
 * onResume or onActivityResult reads that flag and starts doSmsLogin. doSmsLogin posts the
 * runnable, and the runnable feeds each result to loginHandler. The loginDur list, the handler and
 * the isBackgroundLogin and isSmsLogin flags are shared across these steps and decide whether a
 * failure retries, shows a dialog or hands off to SmsFailureFragment.
 */
package com.obtetec.gettaxi.login

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.Controller
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.asynctask.CallCarFilterGet
import com.obtetec.gettaxi.asynctask.DeleteLoginBlack
import com.obtetec.gettaxi.asynctask.DoLogin
import com.obtetec.gettaxi.asynctask.RegisterSmsSetting
import com.obtetec.gettaxi.asynctask.SmsBackToRegisterPage
import com.obtetec.gettaxi.asynctask.SmsInit
import com.obtetec.gettaxi.asynctask.SmsLoginState
import com.obtetec.gettaxi.asynctask.SmsOpenRandomSeqNoGet
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.net.SmsFieldCoder
import com.obtetec.util.CrashUtil
import com.obtetec.util.JDialog
import java.util.Calendar
import java.util.concurrent.Executors
import org.json.JSONObject

class SmsActivity : BaseActivity() {

    companion object {
        /**
         * Request code passed to startActivityForResult for the messaging app, and matched again
         * in onActivityResult to resume the flow.
         */
        const val REQUEST_CODE_SMS: Int = 512
    }

    /**
     * True while the current attempt came from sending an SMS. showLoginFailDialog uses it to
     * choose between the SmsLoginState path and the generic failure dialog.
     */
    private var isSmsLogin = false

    /**
     * When true, failures stay silent and a later success shows the "late success" dialog instead
     * of opening LoginSuccessActivity directly.
     */
    private var isBackgroundLogin = false

    fun setBackgroundLogin(isBackgroundLogin: Boolean) {
        // The flag only changes while loginDur is empty, that is before doSmsLogin fills it or
        // after every retry slot has been used.
        if(loginDur.isEmpty()) {
            this.isBackgroundLogin = isBackgroundLogin
        }
    }

    /**
     * Kept so stopLogin can cancel the running login request.
     */
    private var doLoginTask: DoLogin? = null

    /**
     * Counts SmsInit retries for the lifetime of this activity. Nothing here resets it, so at most
     * two retries happen across all calls.
     */
    private var smsInitRetryCount = 0
    private var loading30SecondAlert: Dialog? = null

    private var loginDialog: Dialog? = null

    /**
     * Acts only as a retry counter: its size is the number of failed attempts still allowed before
     * a failure is reported, and its values are never read.
     */
    private var loginDur = arrayListOf<Int>()

    private lateinit var pickTeamSetting: SharedPreferences

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run issues one login request with empty credentials; the result arrives in
     * loginHandler. The finishing and destroyed checks keep a delayed post from firing into a dead
     * activity.
     */
    private val runnable: Runnable = Runnable {
        if (!isFinishing && !isDestroy) {
            doLogin("", "")
        }
    }

    private var countDownTimer: CountDownTimer? = null

    private val loginHandler = OnTaskCompleted { result: JSONObject? ->
        if (result != null) {
            // The raw response is saved to preferences before it is interpreted, so it is stored
            // whatever the outcome.
            getSharedPreferences("loginJson", Context.MODE_PRIVATE)
                .edit().putString("loginJson", result.toString()).apply()

            // initParameters returns "success", "stop" or something else. Anything other than the
            // first two, like a null result, drops through to the retry logic below.
            val loginResult = DoLogin.initParameters(this, result)
            if (loginResult == "success") {

                // Clears pending retries and the loading dialog before moving on, so no further
                // poll runs after a success.
                stopLogin(false, "")

                // 登入成功
                onLoginSuccess()
                return@OnTaskCompleted
            }
            else if (loginResult == "stop") {
                val blackInfo = result.optJSONObject("black_info")
                // A missing black_info object gives an empty status, which leads to the generic
                // stop dialog.
                val status = blackInfo?.optString("status", "") ?: ""

                if ("RELOGIN" == status) {
                    val title = getString(R.string.note)
                    var msg: String
                    // The server's alert_msg is used only when it is present and non-empty;
                    // otherwise the local re-login text is shown.
                    if (result.has("alert_msg")) {
                        msg = if (result.optString("alert_msg").length > 0) {
                            result.optString("alert_msg")
                        } else {
                            getString(R.string.login_re_login_msg)
                        }
                    } else {
                        msg = getString(R.string.login_re_login_msg)
                    }

                    JDialog.showDialog(this,
                        title,
                        msg,
                        -1,
                        app.getString(R.string.understand),
                        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            val onTaskCompleted = OnTaskCompleted { _: Boolean? ->
                            }
                            // Confirming the re-login notice fires DeleteLoginBlack, whose result
                            // is ignored. Unlike the other stop case, the activity stays open.
                            val task = DeleteLoginBlack(app, onTaskCompleted)
                            task.executeOnExecutor(Executors.newSingleThreadExecutor())
                            dialog.dismiss()
                        }
                    )
                } else {

                    val title = getString(R.string.note)
                    var msg: String
                    if (result.has("alert_msg")) {
                        msg = if (result.optString("alert_msg").length > 0) {
                            result.optString("alert_msg")
                        } else {
                            getString(R.string.login_stop_msg)
                        }
                    } else {
                        msg = getString(R.string.login_stop_msg)
                    }
                    // Any other stop status ends the sign-in screen once the user acknowledges the
                    // message.
                    JDialog.showDialog(this,
                        title,
                        msg,
                        -1,
                        app.getString(R.string.understand),
                        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            finish()
                            dialog.dismiss()
                        }
                    )
                }
                return@OnTaskCompleted
            }
        }

        // 登入失敗
        // 休眠 DUR
        handler.postDelayed(runnable, app.loginSettings.smsRegDur * 1000L)

        // Example: with smsRegMaxTimes 3 the list starts at size 3. Failures one to three shrink
        // it to 0, and the fourth failure takes the else branch and reports the failure.
        if (loginDur.size > 0) {
            loginDur.removeAt(0)
        } else {
            if (loginDialog != null && loginDialog!!.isShowing) {
                loginDialog!!.dismiss()
                JDialog.cancelLoading()
            }

            // Background logins skip the failure dialog.
            if (!isBackgroundLogin) {
                showLoginFailDialog(result?.optString("debug_msg") ?: "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)

        pickTeamSetting = getSharedPreferences("PickTeam", Context.MODE_PRIVATE)

        findViewById<MtaxiButton>(R.id.btn_back).setOnClickListener { finish() }

        findViewById<MtaxiButton>(R.id.btn_sms_send).setOnClickListener {
            // Clears any earlier success mark before a new SMS round begins.
            pickTeamSetting.edit().putBoolean("isSmsLoginSuccess", false).apply()

            getSMSOpenRandomSeqNotGet()
        }

        findViewById<MtaxiButton>(R.id.btn_phone_reg).setOnClickListener {
            // Leaving SMS mode means a later failure shows the generic dialog rather than the SMS
            // failure path.
            isSmsLogin = false
            startActivity(Intent(this, ActivityPhoneRegister::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Resumes polling only if an SMS was sent less than 60 seconds ago. Example: sent at
            // 10:00:00 and resumed at 10:00:45, polling starts; resumed at 10:01:10, nothing
            // happens. The catch swallows any error here.
            if (pickTeamSetting.getBoolean("isSMSRegister", false)) {
                val now = System.currentTimeMillis()
                val recordSmsLogin = pickTeamSetting.getLong("sms_login", 0)
                if (now - recordSmsLogin < 1000 * 60) {
                    // The flag is cleared first so that onResume and onActivityResult, which both
                    // run on return from the messaging app, start doSmsLogin only once.
                    pickTeamSetting.edit().putBoolean("isSMSRegister", false).apply()

                    val onTaskCompleted = OnTaskCompleted<Boolean> { }
                    // Fire-and-forget notification; its Boolean result is ignored.
                    SmsBackToRegisterPage(app, onTaskCompleted)
                        .executeOnExecutor(Executors.newSingleThreadExecutor())

                    doSmsLogin()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopLogin(false, "")
        countDownTimer?.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Applies the same 60-second rule as onResume for a return from the messaging app.
        when (requestCode) {
            REQUEST_CODE_SMS -> {
                if (pickTeamSetting.getBoolean("isSMSRegister", false)) {
                    val now = System.currentTimeMillis()
                    val recordSmsLogin = pickTeamSetting.getLong("sms_login", 0)
                    if (now - recordSmsLogin < 1000 * 60) {
                        pickTeamSetting.edit().putBoolean("isSMSRegister", false).apply()

                        val onTaskCompleted = OnTaskCompleted<Boolean> { }
                        SmsBackToRegisterPage(app, onTaskCompleted)
                            .executeOnExecutor(Executors.newSingleThreadExecutor())

                        doSmsLogin()
                    }
                }
            }
        }
    }

    private fun getSMSOpenRandomSeqNotGet() {
        // The loading spinner covers only this fetch; it is cancelled before the settings request
        // starts, even if the result is null.
        JDialog.showLoading(this)
        val task =
            SmsOpenRandomSeqNoGet(
                app,
                OnTaskCompleted { result: SmsOpenRandomSeqNoGet.Response? ->
                    JDialog.cancelLoading()
                    registerSmsSetting(result)
                })
        task.executeOnExecutor(Executors.newSingleThreadExecutor())
    }

    private fun registerSmsSetting(result: SmsOpenRandomSeqNoGet.Response?) {
        val task = RegisterSmsSetting(app) {
            if (result != null) {
                // The server phone is added only when no list exists yet, so an existing list is
                // kept as is.
                if (app.smsPhoneList == null) {
                    app.smsPhoneList = arrayListOf(result.phone)
                }
                // The server SMS text replaces app.smsMsg only when RegisterSmsSetting reports
                // true. doSmsSend still runs when the fetch returned null.
                if (it == true) {
                    app.smsMsg = result.smsMsg
                }
            }
            doSmsSend()
        }
        task.executeOnExecutor(Executors.newSingleThreadExecutor())
    }

    /** 啟用 SMS 登入 */
    private fun doSmsSend() {
        isSmsLogin = true

        try {
            // An empty or short uuid is logged but does not stop the send.
            if (app.uuid == null || app.uuid!!.length < 5) {
                CrashUtil.logException(RuntimeException("uuid_empty"))
            }

            // This timestamp is the start of the 60-second window checked in onResume and
            // onActivityResult.
            pickTeamSetting.edit().putLong("sms_login", System.currentTimeMillis()).apply()

            // The default number depends on whether the SIM is domestic or international. A SIM
            // with no country ISO counts as international.
            var twSmsPhone =
                if (app.isSimCountryTW && !checkSimCountryNone()) {
                    app.loginSettings.smsRegPhone
                } else {
                    app.loginSettings.smsRegPhoneIntl
                }
            if (!app.smsPhoneList.isNullOrEmpty()) {
                // Clamping keeps a stale selectedSmsPhoneIndex inside the current list. Example:
                // index 4 with 2 numbers becomes 1.
                val selectedIndex = app.selectedSmsPhoneIndex.coerceIn(0, app.smsPhoneList.size - 1)
                twSmsPhone = app.smsPhoneList[selectedIndex]

                if (!app.isSimCountryTW && !checkSimCountryNone()) {
                    // Replaces the first character with the +886 prefix and keeps characters 1 to
                    // 9. Example: "0912345678" becomes "+886912345678". A number shorter than 10
                    // characters throws here, and the catch below ends doSmsSend.
                    twSmsPhone = "+886" + twSmsPhone.substring(1, 10)
                }
            }

            var smsMsg = app.smsMsg
            if(smsMsg == null) {
                // Fallback body built from the encoded uuid and app strings, used when no server
                // message was received.
                smsMsg = "#7*${SmsFieldCoder.Encode(app.uuid)}*android*${app.getString(R.string.appTypeNew)}*${
                    app.getString(R.string.login_register_sms_back_msg)
                }"
            }

            val smsUri = Uri.parse("smsto:$twSmsPhone")
            val intent = Intent(Intent.ACTION_SENDTO, smsUri)
            intent.putExtra("sms_body", smsMsg)

            // If no app can handle smsto:, the user gets the number and a button to copy the
            // message body to the clipboard for sending by hand.
            if (intent.resolveActivity(packageManager) != null) {
                startActivityForResult(intent, REQUEST_CODE_SMS)
            } else {
                val title = app.getString(R.string.note)
                val msg =
                    app.getString(R.string.login_register_no_intent_msg).replace("@phone", twSmsPhone)
                val positive = app.getString(R.string.login_register_sms_copy_msg)
                JDialog.showDialog(this, title, msg, positive, null,
                    DialogInterface.OnClickListener { _, _ ->
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        var clipboardClip: ClipData =
                            ClipData.newPlainText("text label", smsMsg)
                        clipboard.setPrimaryClip(clipboardClip)
                    }, false, null, -1)
            }

            // SmsInit is sent whether or not a messaging app opened.
            smsInit(twSmsPhone)
            // Setting isSMSRegister here is what lets the return path in onResume or
            // onActivityResult start polling.
            pickTeamSetting.edit()
                .putBoolean("isSMSRegister", true)
                .putBoolean("isSmsLoginSuccess", false).apply()

        } catch (e: Exception) {
        }
    }

    /** 以指定號碼初始化 SMS 登入，失敗時最多重試兩次 */
    private fun smsInit(twSmsPhone: String) {
        val onTaskCompleted = OnTaskCompleted { success: Boolean? ->
            if (success != true) {
                // Example: the first call fails and the count goes to 1; the second fails and it
                // goes to 2; the third failure stops.
                if (smsInitRetryCount < 2) {
                    smsInitRetryCount += 1
                    smsInit(twSmsPhone)
                }
            }
        }
        val task = SmsInit(app, onTaskCompleted)
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.Request(twSmsPhone))
    }

    private fun doSmsLogin() {
        // Background logins poll without the loading dialog.
        if (!isBackgroundLogin) {
            showLoginDialog()
        }
        var dur = arrayListOf<Int>()
        // Example: smsRegMaxTimes 5 with smsRegDur 3 gives [3,3,3,3,3]. Five failures are absorbed
        // before the sixth reports a failure.
        for (i in 0 until app.loginSettings.smsRegMaxTimes) {
            dur.add(app.loginSettings.smsRegDur)
        }
        loginDur = dur

        // The first poll runs immediately; later ones are scheduled by loginHandler.
        handler.post(runnable)

        val time = Calendar.getInstance()
        time.add(Calendar.MINUTE, 1)
        // Writes an expiry one minute ahead under expire_wait_bind.
        pickTeamSetting.edit().putLong("expire_wait_bind", time.timeInMillis).apply()

        // Any earlier timer is cancelled so that only one 30-second alert can appear.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            // After 30 seconds the loading dialog is replaced by an alert offering a resend or
            // phone registration. Polling keeps running in the background.
            override fun onFinish() {
                if (loginDialog != null && loginDialog!!.isShowing) {
                    loginDialog!!.dismiss()
                    JDialog.cancelLoading()
                }
                cancel()

                val title: String? = app.getString(R.string.note)
                val msg: String? =
                    app.getString(R.string.login_register_sms_loading_30_second)

                loading30SecondAlert = JDialog.showDialog(
                    this@SmsActivity,
                    title,
                    msg,
                    -1,
                    app.getString(R.string.login_register_agree),
                    DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                        getSMSOpenRandomSeqNotGet()
                        dialog.dismiss()
                    },
                    app.getString(R.string.login_register_sms_loading_30_second_change_phone_register),
                    DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                        isBackgroundLogin = true
                        isSmsLogin = false
                        startActivity(Intent(this@SmsActivity, ActivityPhoneRegister::class.java))
                        dialog.dismiss()
                    }
                )
            }
        }.start()
    }

    /** 顯示登入中 Dialog */
    private fun showLoginDialog() {
        // Prevents stacking a second loading dialog when doSmsLogin runs again.
        if (loginDialog != null && loginDialog!!.isShowing) {
            return
        }
        if (!isDestroy && !isFinishing) {
            loginDialog = JDialog.createLoadingDialog(
                this,
                app.getString(R.string.note),
                app.getString(R.string.login_register_sms_loading)
            )
        }
    }

    /** 停止登入 */
    private fun stopLogin(isLoginFail: Boolean, debugMsg: String) {
        // Removes every pending post on this handler, including the scheduled retry runnable.
        handler.removeCallbacksAndMessages(null)

        if (doLoginTask != null) {
            // Only a task in the RUNNING state is cancelled; pending or finished tasks are left
            // alone.
            val task = if (doLoginTask!!.status == AsyncTask.Status.RUNNING) doLoginTask else null
            task?.cancel(true)
        }

        if (loginDialog != null && loginDialog!!.isShowing) {
            loginDialog!!.dismiss()
            JDialog.cancelLoading()
        }

        if (isLoginFail) {
            showLoginFailDialog(debugMsg)
        }
    }

    private fun showLoginFailDialog(debugMsg: String) {
        // The SMS path also needs a phone list and message; otherwise the generic dialog below is
        // used.
        if (isSmsLogin && !app.smsPhoneList.isNullOrEmpty() && !app.smsMsg.isNullOrEmpty()) {
            val onTaskCompleted = OnTaskCompleted { speech: String? ->
                if (!speech.isNullOrEmpty()) {
                    // An empty or null speech text shows nothing.
                    toSmsFailureFragment(speech)
                }
            }

            val task = SmsLoginState(app, onTaskCompleted)
            task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.Request(false, debugMsg))

            // Rotates to the next SMS number for the next attempt. Example: with 3 numbers, index
            // 2 wraps to 0.
            app.selectedSmsPhoneIndex = if (app.selectedSmsPhoneIndex < app.smsPhoneList.size -1) {
                app.selectedSmsPhoneIndex + 1
            } else {
                0
            }
        } else {
            // The failure dialog is stored in loginDialog, so a later stopLogin or failure
            // dismisses it as well.
            loginDialog?.dismiss()
            // 登入失敗訊息
            val title: String = app.getString(R.string.note)
            val msg: String = app.getString(R.string.login_register_sms_fail)
            loginDialog = JDialog.showDialog(this, title, msg, -1, app.getString(R.string.ok),
                DialogInterface.OnClickListener { i, _ ->
                    i.dismiss()
                })
        }
    }

    private fun toSmsFailureFragment(loginSpeech: String) {
        if (!isDestroy && !isFinishing) {
            // The 30-second alert is closed so it does not sit over the fragment.
            loading30SecondAlert?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
        val smsFailureFragment = SmsFailureFragment()
        val bundle = Bundle()
        bundle.putString("msg", loginSpeech)
        smsFailureFragment.arguments = bundle
        startFragment(smsFailureFragment, "smsFailureFragment", true)

        // While the fragment is shown, polling continues silently, and a late success uses the
        // late-success dialog.
        isBackgroundLogin = true

        // The callback is attached after startFragment.
        smsFailureFragment.setCallBack(object : SmsFailureFragment.CallBackData {
            override fun callBackData(mode: String) {
                // Any choice ends the current polling before acting. "SMS" restarts the whole send
                // flow; "Phone" opens phone registration without finishing this activity.
                isBackgroundLogin = false
                stopLogin(false, "")

                if(mode == "SMS") {
                    getSMSOpenRandomSeqNotGet()
                }
                else if(mode == "Phone") {
                    isSmsLogin = false
                    startActivity(Intent(this@SmsActivity, ActivityPhoneRegister::class.java))
                }
            }
        })
    }


    private fun onLoginSuccess() {
        if (!isFinishing && !isDestroy) {
            // 判斷是否為合作會員。
            if (TaxiApp.isCallCar()) {
                val onTaskCompleted = OnTaskCompleted { response: CallCarFilterGet.Response? ->
                    if (!isFinishing && !isDestroy) {
                        if (response != null) {
                            // 合作會員直接進首頁
                            DoLogin.onLoginSuccess(app, this, response)

                            startActivity(Intent(this, Controller::class.java))
                            finish()
                        } else {
                            // 非合作會員
                            // 登入失敗訊息
                            val msg = "您不是合作會員。"
                            JDialog.showDialog(
                                this,
                                null as String?,
                                msg,
                                -1,
                                app.getString(R.string.ok),
                                DialogInterface.OnClickListener { i: DialogInterface, _: Int ->
                                    finish()
                                    i.dismiss()
                                }
                            )
                        }
                    }
                }
                val task = CallCarFilterGet(app, onTaskCompleted)
                task.executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    ""
                )
            } else {
                // A non-null state from SmsLoginState marks isSmsLoginSuccess. Navigation below
                // does not wait for it.
                val onTaskCompleted = OnTaskCompleted { state: String? ->
                    if(state != null) {
                        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE)
                            .edit().putBoolean("isSmsLoginSuccess", true).apply()
                    }
                }

                val task = SmsLoginState(app, onTaskCompleted)
                task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.Request(true, ""))

                // A background login needs confirmation before going to the main screen; a
                // foreground login goes straight to LoginSuccessActivity.
                if(isBackgroundLogin) {
                    JDialog.showDialog(
                        this,
                        app.getString(R.string.note),
                        app.getString(R.string.login_register_sms_late_success),
                        -1,
                        app.getString(R.string.next),
                        DialogInterface.OnClickListener { i: DialogInterface, _: Int ->
                            DoLogin.onLoginSuccess(app, this, null)

                            startActivity(Intent(this, Controller::class.java))
                            finish()
                            i.dismiss()
                        }
                    )
                }
                else {
                    DoLogin.onLoginSuccess(app, this, null)

                    startActivity(Intent(this, LoginSuccessActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun doLogin(phone: String, password: String) {
        // Each call creates a new task on its own single-thread executor. Only the latest task is
        // kept for cancellation.
        val task = DoLogin(app, loginHandler)
        doLoginTask = task
        task.executeOnExecutor(Executors.newSingleThreadExecutor(), phone, password)
    }

    private fun checkSimCountryNone(): Boolean {
        // Returns true only when the phone permission is granted and the SIM country ISO is null
        // or empty. Without the permission it returns false.
        return if (checkPhoneNumberPermission()) {
            val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.simCountryIso == null || tm.simCountryIso!!.isEmpty()
        } else false
    }

}
