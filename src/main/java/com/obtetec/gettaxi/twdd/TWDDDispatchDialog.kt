/*
 * Shows a full-screen, non-cancelable dialog while a TWDD order is being dispatched, with its
 * call-driver id, pickup points and payment method. onCreate binds the views, fills them and then
 * wires the cancel button. Tapping cancel fetches cancel reasons through TwddKmmApiClient, hides
 * this dialog and opens TWDDCancelReasonFragment. Picking a reason, or a failed fetch, leads to
 * cancelTwdd. cancelTwdd runs TwddWorkIdCancel on a background executor, then deletes the order
 * from WorkDb and from TaxiApp's work list.
 */
package com.obtetec.gettaxi.twdd

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.obtetec.gettaxi.BaseActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.asynctask.TwddWorkIdCancel
import com.obtetec.gettaxi.bean.TwddCancelReason
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.PayMethod
import com.obtetec.gettaxi.data.Work
import com.obtetec.gettaxi.database.WorkDb
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.JDialog
import com.evnonix.sdk.TwddKmmApiClient

import java.util.ArrayList
import java.util.concurrent.Executors

import kotlinx.coroutines.launch

/**
 * TWDD 正在調度中的 Dialog
 */
class TWDDDispatchDialog(
    private val activity: BaseActivity,
    private val app: TaxiApp,
    calldriverId: String?,
    private val points: ArrayList<Address>,
    private val payMethod: PayMethod
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    /**
     * Order id used for display and cancellation; setWid can replace it after construction, and a
     * null or empty value makes the cancel button only dismiss.
     */
    private var wid: String? = calldriverId

    private lateinit var textCalldriverId: TextView
    private lateinit var progressDispatch: ProgressBar
    private lateinit var layoutPoint: LinearLayout
    private lateinit var textPayMethod: TextView
    private lateinit var btnCancel: MtaxiButton

    private val twddApiClient = TwddKmmApiClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_twdd_dispatch)
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // cancel flow.
        setCancelable(false)

        // findView must run first, because initView and setListener read the lateinit views and
        // would throw if they were unassigned.
        findView()
        initView()
        setListener()
    }

    fun findView() {
        textCalldriverId = findViewById(R.id.text_dispatch_calldriver_id)
        progressDispatch = findViewById(R.id.progress_dispatch)
        layoutPoint = findViewById(R.id.layout_point)
        textPayMethod = findViewById(R.id.text_pay_method)
        btnCancel = findViewById(R.id.btn_twdd_dispatch_cancel)
    }

    fun initView() {
        // 設定 calldriver_id 文字
        wid?.takeIf { it.isNotEmpty() }?.let { calldriverId ->
            val template = context.getString(R.string.twdd_match_calldriver_id)
            // Substitutes the id into the string template, so "@calldriver_id" with id "A12"
            // becomes "A12"; an empty or null id leaves the layout's default text.
            textCalldriverId.text = template.replace("@calldriver_id", calldriverId)
        }

        // 設定上車點
        if (points.isNotEmpty()) {
            // Left unfilled when there are no points.
            UiHelper.setLayoutPoint(layoutPoint, points, false, null)
        }

        // 設定付款方式
        UiHelper.setPaymethodView(app, textPayMethod, payMethod, null, false, null)
    }

    fun setListener() {
        btnCancel.setOnClickListener {
            val workId = wid
            // Without an order id there is nothing to cancel on the server, so the dialog just
            // closes.
            if (workId.isNullOrEmpty()) {
                dismiss()
                return@setOnClickListener
            }

            // 呼叫取消原因 API
            btnCancel.isEnabled = false
            // The button stays disabled until the reason request finishes, which blocks duplicate
            // requests from repeated taps.
            JDialog.showLoading(activity)

            // Launched in the activity's scope rather than the dialog's, so the result is still
            // handled while this dialog is hidden.
            activity.lifecycleScope.launch {
                val result = twddApiClient.getCancelReasons()

                result.onSuccess { response ->
                    JDialog.cancelLoading()
                    btnCancel.isEnabled = true

                    // 轉換為 TwddCancelReason 列表
                    val reasons = response.reasons.map {
                        TwddCancelReason(it.id, it.content)
                    }
                    val matchReasons = response.matchReasons.map {
                        TwddCancelReason(it.id, it.content)
                    }

                    // 儲存到 TaxiApp
                    app.twddReasons = ArrayList(reasons)
                    // Both lists are stored on the app, but only one is shown: with 2 match
                    // reasons and 5 general ones the fragment lists the 2; with no match reasons
                    // it lists the 5.
                    app.twddMatchReasons = ArrayList(matchReasons)

                    // 有媒合取消原因時優先使用，否則使用一般取消原因
                    val displayReasons = if (matchReasons.isNotEmpty()) matchReasons else reasons

                    // 顯示取消原因 Fragment
                    val cancelReasonFragment = TWDDCancelReasonFragment.newInstance(ArrayList(displayReasons))

                    // workId was captured when the button was tapped, so a later setWid does not
                    // change which order is cancelled.
                    cancelReasonFragment.setOnReasonSelectedListener { cancelId ->
                        // 關閉此 Dialog 並以所選原因取消
                        this@TWDDDispatchDialog.dismiss()
                        cancelTwdd(workId, cancelId)
                    }

                    // Backing out of the fragment brings this hidden dialog back.
                    cancelReasonFragment.setOnBackPressedListener {
                        this@TWDDDispatchDialog.show()
                    }

                    // Hidden rather than dismissed so the back listener can show it again.
                    this@TWDDDispatchDialog.hide()
                    activity.startFragment(cancelReasonFragment, "TWDDCancelReasonFragment", true)
                }

                // On failure no reasons are shown, and the order is cancelled directly with reason
                // id 0.
                result.onFailure {
                    JDialog.cancelLoading()
                    btnCancel.isEnabled = true
                    // 若 API 失敗，使用預設取消（cancel_id = 0）
                    cancelTwdd(workId, 0)
                }
            }
        }
    }

    /**
     * 取消媒合叫車
     * @param workId 訂單 ID
     * @param cancelId 取消原因 ID
     */
    fun cancelTwdd(workId: String, cancelId: Int) {
        btnCancel.isEnabled = false
        JDialog.showLoading(activity)

        val executor = Executors.newSingleThreadExecutor()
        try {
            // The callback runs the same steps whatever its argument holds: it shows the success
            // note, then removes the order locally.
            TwddWorkIdCancel(app) { _ ->
                JDialog.cancelLoading()
                JDialog.showDialog(
                    activity,
                    app.getString(R.string.note),
                    app.getString(R.string.twdd_cancel_match_success),
                    -1,
                    app.getString(R.string.understand),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }
                )

                // 從資料庫和列表中移除此訂單
                val workDb = WorkDb(activity)
                // The database is opened just for this delete and closed right after.
                workDb.open()
                workDb.deleteByWorkId(workId)
                workDb.close()

                app.workList.remove(workId)
                // Resets the focused work to a fresh Work object.
                app.focusWork = Work()
            }.executeOnExecutor(
                executor,
                TwddWorkIdCancel.Request(workId, cancelId)
            )
            executor.shutdown()
        } catch (e: Exception) {
            // Catches only exceptions thrown while building or submitting the task; it clears the
            // loading indicator and re-enables the button.
            JDialog.cancelLoading()
            e.printStackTrace()
            btnCancel.isEnabled = true
        }
    }

    /**
     * 更新 calldriver_id
     */
    fun setWid(id: String?) {
        wid = id
        // setWid may be called before onCreate; in that case only wid is stored, and initView
        // shows it later.
        if (!id.isNullOrEmpty() && ::textCalldriverId.isInitialized) {
            val template = context.getString(R.string.twdd_match_calldriver_id)
            textCalldriverId.text = template.replace("@calldriver_id", id)
            textCalldriverId.visibility = View.VISIBLE
        }
    }
}
