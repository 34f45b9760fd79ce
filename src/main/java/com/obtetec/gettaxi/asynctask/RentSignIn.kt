/*
 * Signs the user in to the rental service and stores the returned access and refresh tokens both
 * in RentalGlobalVariable and on the app. callSignIn sorts the answer into ok, not registered
 * (HTTP 404) or failed. When not registered, the task registers with callRegister, gets a new auth
 * token from callVerifyUuid and signs in once more with it. Any false, null, failure or exception
 * along this chain ends in false, and the listener gets the Boolean on the main thread.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.RentalGlobalVariable
import com.obtetec.gettaxi.net.HttpConnection

import java.net.HttpURLConnection

import org.json.JSONObject

class RentSignIn(private val authToken: String, private val app: TaxiApp,
                 private val listener: OnTaskCompleted<Boolean>) :
    AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        try {
            // For example, a 404 on the first sign-in leads to register, then verify, then a
            // single second sign-in; a second 404 is not retried.
            when (val signInResult = callSignIn(authToken)) {
                is ApiOk -> {
                    // Both sign-in paths write the tokens to the global holder and to the app in
                    // the same way.
                    RentalGlobalVariable.accessToken = signInResult.accessToken
                    RentalGlobalVariable.rentRefreshToken = signInResult.refreshToken
                    app.rentAccessToken = signInResult.accessToken
                    app.rentRefreshToken = signInResult.refreshToken
                    return true
                }
                is ApiNotRegistered -> {
                    if (!callRegister(authToken))
                        return false
                    // The token from verification replaces the original authToken for the retry.
                    val newAuthToken = callVerifyUuid() ?: return false
                    when (val signInAgain = callSignIn(newAuthToken)) {
                        is ApiOk -> {
                            RentalGlobalVariable.accessToken = signInAgain.accessToken
                            RentalGlobalVariable.rentRefreshToken = signInAgain.refreshToken
                            app.rentAccessToken = signInAgain.accessToken
                            app.rentRefreshToken = signInAgain.refreshToken
                            return true
                        }
                        is ApiNotRegistered -> {
                            return false
                        }
                        is ApiFail -> {
                            return false
                        }
                    }
                }
                is ApiFail -> {
                    return false
                }
            }
        }  catch (e: Exception) {

        }
        return false
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }

    /**
     * Outcome of one sign-in call; because it is sealed, the when expressions must cover all three
     * cases.
     */
    private sealed interface SignInResult
    private data object ApiNotRegistered : SignInResult
    private data object ApiFail : SignInResult
    private data class ApiOk(val accessToken: String, val refreshToken: String) : SignInResult


    /**
     * A 200 with both tokens non-blank gives ApiOk. A 200 missing either token, or any code other
     * than 200 and 404, gives ApiFail. A non-JSON 200 body throws to the caller, whose catch
     * returns false.
     */
    private fun callSignIn(authToken: String): SignInResult {
        val conn = HttpConnection()
        val post = JSONObject()
        post.put("AuthToken", authToken)
        conn.setUrl(TaxiApp.URL_168_RENT_SING_IN)
        conn.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON)
        when (conn.responseCode) {
            HttpURLConnection.HTTP_OK -> { // OK
                val json = JSONObject(conn.responseData)
                val accessToken = json.optString("AccessToken")
                val refreshToken = json.optString("RefreshToken")
                return if(accessToken.isNotBlank() && refreshToken.isNotBlank()) {
                    ApiOk(accessToken, refreshToken) // Sign in OK
                } else {
                    ApiFail // tokens missing from response
                }
            }
            HttpURLConnection.HTTP_NOT_FOUND -> { // Not Found(no user?)
                return ApiNotRegistered
            }
            else -> {
                return ApiFail
            }
        }
    }

    /**
     * Sends the profile name as both Name and RealName, the birthday as year-month and empty
     * strings for the other personal fields. Returns true only on a 200 response with a non-blank
     * UserId.
     */
    private fun callRegister(authToken: String): Boolean {
        val conn = HttpConnection()
        val post = JSONObject()
        // get user profile from app
        post.put("Name", app.memberProfile?.name ?: "")
        post.put("RealName", app.memberProfile?.name ?: "")
        // For example, birth year 1990 and month 5 give "1990-5"; with no profile the value is
        // just "-".
        val birthday = (app.memberProfile?.birthYear ?: "") + "-" + (app.memberProfile?.birthMonth ?: "")
        post.put("Birthday", birthday)
        post.put("Email", app.memberProfile?.mail)
        post.put("PhotoUrl", "")
        post.put("IdNumber", "")
        post.put("FcmToken", app.fcmToken)
        post.put("Password", "")
        post.put("Address", "")
        post.put("AuthToken", authToken)
        conn.setUrl(TaxiApp.URL_168_RENT_REGISTER)
        conn.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON)
        when (conn.responseCode) {
            HttpURLConnection.HTTP_OK -> { // OK
                val json = JSONObject(conn.responseData)
                val userId = json.optString("UserId")
                return !(userId.isNullOrBlank()) // success or fail
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Posts the app's uuid, phone and app id, and returns the AuthToken from a 200 response if it
     * is non-blank, otherwise null.
     */
    private fun callVerifyUuid(): String? {
        val conn = HttpConnection()
        val post = JSONObject()
        post.put("PhoneUuid", app.uuid)
        // A null phone is sent as an empty string.
        post.put("Phone", app.phone ?: "")
        post.put("AppId", app.getString(R.string.appTypeNew))
        post.put("PushToken", "string")
        post.put("OsType", "android")
        post.put("PushApi", "string")
        conn.setUrl(TaxiApp.URL_168_RENT)
        conn.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON)
        when (conn.responseCode) {
            HttpURLConnection.HTTP_OK -> { // OK
                val json = JSONObject(conn.responseData)
                val authToken = json.optString("AuthToken")
                return if(authToken.isNullOrBlank())
                     null
                else
                    authToken
            }
            else -> {
                return null // error
            }
        }
    }

}
