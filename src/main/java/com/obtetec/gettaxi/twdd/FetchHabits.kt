/*
 * Fetches habit options and either opens HabitsActivity with them or shows an error dialog; the
 * loading dialog is dismissed on both paths.
 */
package com.obtetec.gettaxi.twdd

import android.content.Intent
import com.obtetec.gettaxi.R
import com.obtetec.util.JDialog
import com.evnonix.sdk.TwddApiException

// 呼叫 twddApiClient.getHabits() 取得習慣清單後，開啟 HabitsActivity（startActivityForResult，requestCode=3）
suspend fun TWDDActivity.fetchHabits() {
    // The response is kept in habitsData before launch, and a null selection is sent as an empty
    // array along with the current remark.
    twddApiClient.getHabits().onSuccess { response ->
        JDialog.cancelLoading()
        habitsData = response
        val habitIntent = Intent(this, HabitsActivity::class.java)
        habitIntent.putExtra("habitsJson", toJsonArrayString(response))
        habitIntent.putExtra("selectedHabits", selectedHabitsData?.let { toJsonArrayString(it) } ?: "[]")
        habitIntent.putExtra("memberRemark", memberRemark)
        startActivityForResult(habitIntent, 3)
    }.onFailure { error ->
        JDialog.cancelLoading()
        val message = (error as? TwddApiException)?.message ?: error.message
        JDialog.showDialog(this, app.getString(R.string.data_error), message, -1, app.getString(R.string.ok), null)
    }
}
