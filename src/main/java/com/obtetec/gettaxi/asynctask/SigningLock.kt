/*
 * Asks the QR code service to lock a ppid for a booking until a given expiry time. doInBackground
 * posts the Param fields as JSON and maps the reply into a Result. On status 200, the reply's own
 * Success flag and the lock details it returns are used. On any other status or an exception, the
 * Result has success false and a message. The listener always gets a non-null Result on the main
 * thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.net.HttpConnection
import org.json.JSONObject

class SigningLock(
    private val app: TaxiApp,
    private val param: Param,
    private val listener: OnTaskCompleted<Result>,
) : AsyncTask<Void, Void, SigningLock.Result>() {

    /**
     * Each field goes into the request body under the same name, capitalized.
     */
    data class Param(
        val ppid: String,
        val dphWid: String,
        val bookId: Int,
        val bookType: String,
        val phone: String,
        val expireTime: String,
    )

    /**
     * Fields that do not apply to an outcome keep their defaults, "" or 0.
     */
    data class Result(
        val success: Boolean,
        //成功時才解析
        val ppid: String = "",
        val dphWid: String = "",
        val bookId: Int = 0,
        val bookType: String = "",
        val lockedAt: String = "",
        val expireTime: String = "",
        //錯誤時才解析
        val errorMessage: String = ""
    )

    override fun doInBackground(vararg params: Void?): Result {
        val connection = HttpConnection()
        try {
            val postData = JSONObject().apply {
                put("Ppid", param.ppid)
                put("DphWid", param.dphWid)
                put("BookId", param.bookId)
                put("BookType", param.bookType)
                put("Phone", param.phone)
                put("ExpireTime", param.expireTime)
            }
            connection.url = "https://qrcode.example/api/v1/ppid-locks"
            connection.post(postData.toString(), HttpConnection.MEDIA_TYPE_JSON)
            // Parsing comes before the status check, so a non-JSON reply on any status becomes a
            // failed Result carrying the exception message.
            val responseObject = JSONObject(connection.responseData)
            // Status 200 alone is not success. success is the reply's Success flag, and optBoolean
            // gives false when it is absent.
            return if (connection.responseCode == 200) {
                Result(
                    success = responseObject.optBoolean("Success"),
                    ppid = responseObject.optString("Ppid"),
                    dphWid = responseObject.optString("DphWid"),
                    bookId = responseObject.optInt("BookId"),
                    bookType = responseObject.optString("BookType"),
                    lockedAt = responseObject.optString("LockedAt"),
                    expireTime = responseObject.optString("ExpireTime"),
                )
            } else {
                // The error text comes from the reply's Message, or "" if it is missing.
                Result(
                    success = false,
                    errorMessage = responseObject.optString("Message"),
                )
            }
        } catch (e: Exception) {
            // e.message can be null, and then the message is empty.
            return Result(
                success = false,
                errorMessage = e.message ?: "",
            )
        }
    }

    override fun onPostExecute(result: Result) {
        super.onPostExecute(result)
        listener.onTaskCompleted(result)
    }
}
