/*
 * Collects a newly logged-in member's name and email, plus an optional referral code, then saves
 * the profile, registers the email, redeems the code and opens Controller. onCreate wires up live
 * validation for the form, and the confirm button starts a chain of callbacks: updateProfile runs
 * Update, its success calls doMailConfirm, which runs PutEmail, whose success calls
 * openReferCodeThenGo, which ends in goToController. Both failure paths share updateErrorDialog so
 * that only one error dialog is on screen at a time. Back presses are swallowed, so finishing this
 * chain is the only way off the screen.
 */
package com.obtetec.gettaxi.login

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.Controller
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.OnTaskCompletedOld
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.asynctask.OpenCoupon
import com.obtetec.gettaxi.asynctask.PutEmail
import com.obtetec.gettaxi.asynctask.Update
import com.obtetec.gettaxi.data.MemberProfile
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.JDialog
import java.util.concurrent.Executors

class LoginSuccessActivity : BaseActivity() {
    /**
     * A separate instance built from app.memberProfile in onCreate; it gets the edited name and
     * mail, and is handed back to the app only after Update reports success.
     */
    lateinit var memberProfile: MemberProfile
    /**
     * Shared by the Update and PutEmail failure paths; while it is showing, further failures add
     * no dialog, and its OK button clears it so the next failure can show again.
     */
    var updateErrorDialog: Dialog? = null
    lateinit var editName: EditText
    lateinit var editEmail: EditText
    lateinit var editReferCode: EditText
    lateinit var textEmailVailed: TextView
    /**
     * Main-looper handler used to debounce email validation; at most one check is pending, because
     * each text change removes the previous runnable before posting a new one.
     */
    val emailValidateHandler = Handler(Looper.getMainLooper())
    var emailValidateRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An enabled callback with an empty body consumes every back press, so the user cannot
        // leave until the profile flow reaches goToController.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Prevent exit
            }
        })
        setContentView(R.layout.activity_login_success)
        val memberProfile = app.memberProfile
        // With no profile there is nothing to edit, so the activity closes; the return matters
        // because the lateinit memberProfile would otherwise stay unset.
        if (memberProfile == null) {
            finish()
            return
        }
        this.memberProfile = MemberProfile(resources, memberProfile)
        val recommend = app.recommend
        val layoutCoupon = findViewById<LinearLayout>(R.id.layout_coupon)
        val textCoupon = findViewById<TextView>(R.id.text_coupon)
        val textCouponNum = findViewById<TextView>(R.id.text_coupon_num)
        val textCouponTitle = findViewById<TextView>(R.id.text_coupon_title)
        val textCouponMsg = findViewById<TextView>(R.id.text_coupon_msg)
        // The coupon block appears only when a recommendation exists and its first-open coupon
        // title is non-empty; the smart cast lets recommend be used as non-null inside the if.
        val showCoupon = recommend != null && recommend.getFirstOpenCouponTitle().length > 0
        layoutCoupon.setVisibility(if (showCoupon) View.VISIBLE else View.GONE)
        if (showCoupon) {
            textCoupon.setText(recommend.getFirstOpenCoupon())
            // For a coupon count of 2 this shows "×2張".
            textCouponNum.setText("\u00D7" + recommend.getFirstOpenCouponNum() + "張")
            textCouponTitle.setText(recommend.getFirstOpenCouponTitle())
            textCouponMsg.setText(recommend.getFirstOpenCouponMsg())
        }
        val button = findViewById<MtaxiButton>(R.id.btn_confirm)
        button.setText(R.string.login_success_btn)

        editName = findViewById<EditText>(R.id.edit_name)
        editEmail = findViewById<EditText>(R.id.edit_email)
        editReferCode = findViewById<EditText>(R.id.edit_refer_code)
        textEmailVailed = findViewById<TextView>(R.id.text_email_vailed)
        // Fills the @coupon and @num placeholders in the referral hint; without a recommendation
        // both become empty text.
        val hint = getString(R.string.login_success_referral_hint)
            .replace("@coupon", recommend?.getFirstOpenCoupon() ?: "")
            .replace("@num", recommend?.getFirstOpenCouponNum() ?: "")
        editReferCode.setHint(hint)
        val pressDrawable = R.drawable.background_main_stroke_white_bg_round_corner_50
        val unpressDrawable = R.drawable.background_white_stroke_round_corner
        // Only changes the button's alpha (1.0 when the name is non-empty and the email matches
        // the pattern, 0.5 otherwise); the button stays clickable, so the click handler checks the
        // fields again.
        fun checkNextBtn() {
            val hasName = editName.getText().length > 0
            val hasValidEmail = editEmail.getText().length > 0 && Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()
            button.alpha = if (hasName && hasValidEmail) 1.0f else 0.5f
        }

        // Filled or valid fields get unpressDrawable and empty or invalid ones get pressDrawable;
        // the watchers below keep to the same mapping.
        editName.setBackgroundResource(if (editName.getText().length > 0) unpressDrawable else pressDrawable)
        val emailText = editEmail.getText().toString()
        editEmail.setBackgroundResource(
            if (emailText.length > 0 && Patterns.EMAIL_ADDRESS.matcher(emailText).matches())
                unpressDrawable else pressDrawable)
        checkNextBtn()

        editName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                editName.setBackgroundResource(
                    if (editable != null && editable.length > 0) unpressDrawable else pressDrawable)
                checkNextBtn()
            }
        })

        editEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Clearing the field resets the background, error text and button at once instead
                // of waiting for the delayed check; the delayed check is still posted and gives
                // the same result for empty text.
                if (editable == null || editable.length == 0) {
                    editEmail.setBackgroundResource(pressDrawable)
                    textEmailVailed.visibility = View.GONE
                    checkNextBtn()
                }
                // Debounce: each edit cancels the pending check and schedules a new one 1200 ms
                // later for the text as it is now, so typing "a" then "ab" within 1.2 s runs only
                // the check for "ab".
                emailValidateRunnable?.let { emailValidateHandler.removeCallbacks(it) }
                val textEmail = editable?.toString() ?: ""
                emailValidateRunnable = Runnable {
                    val hasValidEmail = textEmail.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(textEmail).matches()
                    editEmail.setBackgroundResource(
                        if (hasValidEmail) unpressDrawable else pressDrawable)
                    // The format error shows only for non-empty text that fails the pattern, never
                    // for an empty field.
                    textEmailVailed.visibility = if (textEmail.isNotEmpty() && !hasValidEmail) View.VISIBLE else View.GONE
                    checkNextBtn()
                }
                emailValidateHandler.postDelayed(emailValidateRunnable!!, 1200)
            }
        })

        button.setOnClickListener(View.OnClickListener {
            hideKeyboard()
            // The flag is written on every click, before any field check, even if that check then
            // stops the submission.
            getSharedPreferences("PickTeam", MODE_PRIVATE).edit()
                .putBoolean("show_email_verified", true).apply()
            // Only emptiness is checked here; format is checked later by isMailValid in
            // updateProfile. Each alert puts focus back on the empty field when dismissed.
            if (editName.getText().length == 0) {
                JDialog.showDialog(this@LoginSuccessActivity, getString(R.string.menu_setting_member_nickname_alert_title), getString(R.string.login_success_name_empty_alert), -1,
                    *arrayOf(getString(R.string.understand), DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        editName.requestFocus()
                        dialog!!.dismiss()
                    }))
                return@OnClickListener
            }
            if (editEmail.getText().length == 0) {
                JDialog.showDialog(this@LoginSuccessActivity, getString(R.string.note), getString(R.string.login_success_email_empty_alert), -1,
                    *arrayOf(getString(R.string.understand), DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        editEmail.requestFocus()
                        dialog!!.dismiss()
                    }))
                return@OnClickListener
            }
            updateProfile()
        })
    }

    fun updateProfile() {
        // isMailValid has already shown its own format dialog when it returns false, so the method
        // just stops here.
        if (!this.isMailValid(this.editEmail.getText().toString())) {
            return
        }
        JDialog.showLoading(this)
        this.memberProfile.setName(this.editName.getText().toString())
        this.memberProfile.setMail(this.editEmail.getText().toString())
        // The name is written to preferences before the server answers, so it is kept even if
        // Update fails.
        getSharedPreferences("PickTeam", MODE_PRIVATE)
            .edit()
            .putString("member_name", this.editName.getText().toString())
            .apply()

        // A true result publishes the edited profile to the app and starts the email step; false
        // or null shows a no-response dialog, unless the activity is closing or an error dialog is
        // already up.
        val completed = OnTaskCompleted<Boolean?> { updated ->
            JDialog.cancelLoading()
            if (updated != null && updated) {
                this.app.setMemberProfile(this.memberProfile)
                doMailConfirm()
                return@OnTaskCompleted
            } else if (!this.isFinishing && !this.isDestroy()) {
                if (updateErrorDialog != null && updateErrorDialog!!.isShowing()) {
                    return@OnTaskCompleted
                }
                this.updateErrorDialog = JDialog.showDialog(
                    this,
                    getString(R.string.note),
                    getString(R.string.no_resp),
                    -1,
                    *arrayOf(
                        getString(R.string.ok),
                        DialogInterface.OnClickListener { dialog, _ ->
                            updateErrorDialog = null
                            dialog.dismiss()
                        }
                    ))
            }
        }
        // Each call builds a new single-thread executor for this one task.
        val executor = Executors.newSingleThreadExecutor()
        Update(app, memberProfile, completed)
            .executeOnExecutor(executor)
        executor.shutdown()
    }

    fun doMailConfirm() {
        // Any non-null result counts as success, whatever its content: the mail is copied into the
        // app's profile, EmailVerified is recorded under "Recommend", and the flow moves on to the
        // referral code.
        val completed = OnTaskCompleted<String?> { s: String? ->
            if (!this.isFinishing() && !this.isDestroy()) {
                if (s != null) {
                    this.app.getMemberProfile().setMail(this.memberProfile.getMail())
                    getSharedPreferences("Recommend", MODE_PRIVATE).edit().putBoolean("EmailVerified", true).apply()
                    openReferCodeThenGo()
                } else {
                    if (this.isFinishing() || this.isDestroy()) {
                        return@OnTaskCompleted
                    }
                    if (updateErrorDialog != null && updateErrorDialog!!.isShowing()) {
                        return@OnTaskCompleted
                    }
                    updateErrorDialog = JDialog.showDialog(
                        this,
                        getString(R.string.note),
                        getString(R.string.no_resp),
                        -1,
                        *arrayOf(getString(R.string.ok), DialogInterface.OnClickListener { dialog, which ->
                            updateErrorDialog = null
                            dialog.dismiss()
                        })
                    )
                }
            }
        }
        val executor = Executors.newSingleThreadExecutor()
        PutEmail(app, memberProfile, completed).executeOnExecutor(executor)
        executor.shutdown()
    }

    fun openReferCodeThenGo() {
        // The code is trimmed, so input made only of spaces is treated as no code.
        val code = editReferCode.text.toString().trim()
        if (code.isEmpty()) {
            // No referral code entered, go straight on
            goToController()
        } else {
            // The callback ignores the task's result, so Controller opens whether or not the
            // coupon was redeemed.
            val executor = Executors.newSingleThreadExecutor()
            OpenCoupon(app, OnTaskCompletedOld { goToController() })
                .executeOnExecutor(executor, code)
            executor.shutdown()
        }
    }

    fun goToController() {
        val intent = Intent(this@LoginSuccessActivity, Controller::class.java)
        startActivity(intent)
        // Finishing removes this screen, so going back from Controller does not return to the
        // form.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending email check so it cannot touch the views after the activity is
        // destroyed.
        emailValidateRunnable?.let { emailValidateHandler.removeCallbacks(it) }
    }

    /**
     * Returns true when the text matches the platform email pattern; otherwise it shows a
     * format-error dialog and returns false, so callers need no message of their own.
     */
    fun isMailValid(mail: String): Boolean {
        val matches = Patterns.EMAIL_ADDRESS.matcher(mail).matches()
        if (matches) return true
        JDialog.showDialog(
            this,
            null as String?,
            getString(R.string.rating_email_hint_error_format),
            -1,
            *arrayOf<Any>(
                getString(R.string.iknow),
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            )
        )
        return false
    }
}
