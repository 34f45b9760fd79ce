/*
 * Groups ActivityResultContract classes that each open one system screen and turn what comes back
 * into a Boolean or Unit. None of them reads its input, so callers launch with null or Unit. Only
 * LocationEnableContract holds state.
 */
package com.obtetec.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.speech.tts.TextToSpeech
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

@Suppress("DEPRECATION")
class ActivityResultLauncher {
    class LocationEnableContract : ActivityResultContract<Unit?, Boolean>() {
        /**
         * Must be assigned before parseResult runs, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        /**
         * Ignores resultCode and asks LocationManager whether the GPS provider is now enabled, so
         * the result reflects the device state after the user leaves settings; a missing
         * LocationManager yields false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            ContextCompat.getSystemService(context, LocationManager::class.java)?.isProviderEnabled(
                LocationManager.GPS_PROVIDER
            ) == true
    }

    class AppDetailsSettingsContract : ActivityResultContract<Unit?, Unit>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }

        /**
         * Unit contracts report nothing, so callers only learn that the screen closed and must
         * re-check any state themselves.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) {
        }
    }

    class BluetoothEnableContract : ActivityResultContract<Unit?, Boolean>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)

        /**
         * True only for RESULT_OK; a refusal or back press returns RESULT_CANCELED and gives
         * false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            resultCode == Activity.RESULT_OK
    }

    @RequiresApi(Build.VERSION_CODES.R)
    class ManageFileContract : ActivityResultContract<Unit?, Boolean>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }

        /**
         * As with location, the answer comes from the current grant rather than from resultCode.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            Environment.isExternalStorageManager()
    }

    class CheckTTSContract : ActivityResultContract<Unit?, Boolean>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)

        /**
         * Only CHECK_VOICE_DATA_PASS counts as success; any other code, including a cancel, gives
         * false.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
            resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS
    }

    class InstallTTSContract : ActivityResultContract<Unit?, Unit>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)

        override fun parseResult(resultCode: Int, intent: Intent?) {

        }
    }

    class DeveloperModeContract : ActivityResultContract<Unit?, Unit>() {
        override fun createIntent(context: Context, input: Unit?): Intent =
            Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)

        override fun parseResult(resultCode: Int, intent: Intent?) {

        }
    }
}
