/*
 * Gives subclass fragments shared helpers for location permission checks, coroutine launchers tied
 * to the view lifecycle, a delayed loading dialog, simple dialogs and logout. Every launcher
 * starts in the view lifecycle scope and, unless given another, uses one shared exception handler.
 * That handler sends a LogoutException to logout() and unwraps other failures before turning them
 * into a title and message pair through toDialogMessage and extractServerError. The launchers
 * differ in which lifecycle state gates the block and whether it reruns each time that state is
 * re-entered.
 */
package com.obtetec.gettaxi

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.myapplication.util.ApiErrorException
import com.example.myapplication.util.ApiFailException
import com.example.myapplication.util.LogoutException
import com.obtetec.gettaxi.rent.RentLaunchActivity
import com.obtetec.util.MyDialog
import com.obtetec.util.createDialog
import com.obtetec.util.createLoading
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

abstract class BaseRentFragment : Fragment() {
    open val showBottomBar: Boolean? = true

    /**
     * Built once on first use and reused, so every showLoading call shows the same dialog instance
     * under the tag loading.
     */
    val loading: DialogFragment by lazy { createLoading() }
    /**
     * One handler shared by every launcher below that is not given its own.
     */
    private val coroutineExceptionHandler = alertCoroutineExceptionHandler()

    /**
     * Returns true when either fine or coarse location is granted, so an approximate-only grant is
     * enough.
     */
    fun checkLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for both location permissions together, and the result goes to the hosting activity
     * under request code 911.
     */
    fun requestLocationPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(),
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            911
        )
    }

    fun alertCoroutineExceptionHandler(): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            if (exception is LogoutException) {
                logout()
                return@CoroutineExceptionHandler
            }

            // Unwrap API exceptions to their underlying cause
            val throwable = when (exception) {
                is ApiFailException -> exception.exception ?: exception
                is ApiErrorException -> exception.exception
                else -> exception
            }
            val (title, msg) = throwable.toDialogMessage()
            showDialog(title = title, msg = msg)
        }
    }

    /**
     * An HttpException gets the server's own error text, and anything else gets a fixed title with
     * the localized message, or toString() when that is null.
     */
    fun Throwable.toDialogMessage(): Pair<String, String> {
        return when (this) {
            is HttpException -> extractServerError()
            else -> "發生錯誤" to (localizedMessage ?: toString())
        }
    }

    fun HttpException.extractServerError(): Pair<String, String> {
        val resp = response()
        val fallbackTitle = resp?.message() ?: message() ?: "請求失敗"
        // Reading the error body can throw, so a failed read is treated like an empty body.
        val fallbackDetail = try {
            resp?.errorBody()?.string().orEmpty()
        } catch (_: Exception) {
            ""
        }

        // With no body there is nothing to parse, so the status message alone becomes the title.
        if (fallbackDetail.isBlank()) return fallbackTitle to ""

        return try {
            val json = JSONObject(fallbackDetail)
            // Capitalized keys win over lower-case ones, and each missing or blank key falls
            // through to the next.
            val title = json.optString("Title").ifBlank {
                json.optString("title").ifBlank { fallbackTitle }
            }
            // Example: a body of {"message":"Card expired"} has no Detail, detail or Message key,
            // so the detail becomes Card expired and the title stays the fallback.
            val detail = json.optString("Detail").ifBlank {
                json.optString("detail").ifBlank {
                    json.optString("Message").ifBlank {
                        json.optString("message").ifBlank { fallbackDetail }
                    }
                }
            }
            title to detail
        } catch (_: Exception) {
            fallbackTitle to fallbackDetail
        }
    }

    fun launchRepeat(
        exceptionHandler: CoroutineExceptionHandler = coroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) = launchRepeatResumed(exceptionHandler, block)

    /**
     * Restarts block every time the fragment resumes and cancels it when the fragment pauses,
     * while the outer job lasts until the view is destroyed.
     */
    fun launchRepeatResumed(
        exceptionHandler: CoroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) = viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
        this@BaseRentFragment.repeatOnLifecycle(Lifecycle.State.RESUMED, block)
    }

    // Runs block only once, even if the lifecycle re-enters the state
    fun launchCreated(
        exceptionHandler: CoroutineExceptionHandler = coroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) = viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
        var isComplete = false
        // The flag lives outside the repeated lambda, so it survives re-entries, and because it is
        // set in finally, a run cancelled midway also counts as done and is never retried.
        this@BaseRentFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
            if (isComplete) return@repeatOnLifecycle
            try {
                block()
            } finally {
                isComplete = true
            }
        }
    }

    /**
     * Same one-shot rule as launchCreated, but the block waits until the fragment is at least
     * STARTED.
     */
    fun launchStarted(
        exceptionHandler: CoroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) = viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
        var isComplete = false
        this@BaseRentFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
            if (isComplete) return@repeatOnLifecycle
            try {
                block()
            } finally {
                isComplete = true
            }
        }
    }

    /**
     * Default entry point, which runs once, is gated on STARTED and uses the shared handler.
     */
    fun launch(
        exceptionHandler: CoroutineExceptionHandler = coroutineExceptionHandler,
        block: suspend CoroutineScope.() -> Unit
    ) = launchStarted(exceptionHandler, block)

    fun launchWithLoading(
        exceptionHandler: CoroutineExceptionHandler = coroutineExceptionHandler,
        delayBeforeShow: Long = 1000,
        block: suspend CoroutineScope.() -> Unit
    ) = viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
        var show = false
        // Example with the default 1000 ms: a block that finishes at 400 ms cancels this job
        // before anything is shown, while one that finishes at 2500 ms sees the dialog appear at
        // 1000 ms and get removed in finally.
        val showLoadingJob = launch {
            delay(delayBeforeShow)
            show = true
            showLoading()
        }
        try {
            block()
        } finally {
            // This runs on success, failure or cancellation, and the show flag stops a dialog that
            // was never shown from being dismissed.
            showLoadingJob.cancel()
            if (show) cancelLoading()
        }
    }

    private var loadingCount = 0

    fun showLoading() {
        if (loadingCount++ == 0) loading.show(childFragmentManager, "loading")
    }

    fun cancelLoading() {
        if (loadingCount > 0) loadingCount--
        if (loadingCount == 0) loading.dismiss()
    }

    /**
     * Single-button form that adds one confirm button with no listener.
     */
    fun showDialog(
        title: String? = null,
        msg: String? = null,
        cancelable: Boolean = false,
        tag: String = "dialog"
    ): MyDialog = showDialog(
        title = title,
        msg = msg,
        cancelable = cancelable,
        buttons = arrayOf(getString(R.string.confirm) to null),
        tag = tag
    )

    fun showDialog(
        title: String? = null,
        msg: String? = null,
        cancelable: Boolean = false,
        buttons: Array<Pair<String, MyDialog.OnClickListener?>>,
        tag: String = "dialog"
    ): MyDialog {
        // The dialog is returned so callers can keep it or dismiss it later.
        val dialog = createDialog(title, msg, cancelable, *buttons)
        dialog.show(childFragmentManager, tag)
        return dialog
    }

    fun logout() {
        // Both stored tokens are overwritten before the launch screen opens, and the current
        // activity is finished so back navigation cannot return to it.
        val taxiApp = requireActivity().applicationContext as TaxiApp
        taxiApp.rentAccessToken = ""
        taxiApp.rentRefreshToken = ""
        startActivity(Intent(requireActivity(), RentLaunchActivity::class.java))
        requireActivity().finish()
    }
}
