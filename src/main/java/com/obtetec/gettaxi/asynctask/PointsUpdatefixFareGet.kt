/*
 * Requests a fixed fare quote for a route in the background and hands the parsed PreFare to a
 * listener on the main thread. doInBackground builds one JSON body from a Request, the member
 * profile and the phone, then posts it once. pointToJsonArray builds the waypoint part and
 * pointToJsonCouponObject builds the coupon part. A successful response becomes a full PreFare, a
 * message-only response becomes an error PreFare, and anything else yields null. Cancellation sets
 * a flag that stops onPostExecute from notifying the listener.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.PayCouponBean
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.PreFare
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import com.obtetec.util.MapApiType

import java.net.HttpURLConnection
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class PointsUpdatefixFareGet(private val app: TaxiApp, private val listener: OnTaskCompleted<PreFare?>?) :
    AsyncTask<PointsUpdatefixFareGet.Request, Void, PreFare>() {

    /**
     * Set by onCancelled and checked in onPostExecute, so a cancelled task never calls the
     * listener.
     */
    private var isCanceled = false
    /**
     * Starts true and is only ever lowered, by pointToJsonArray when a waypoint has an empty
     * country or district; it keeps its value across executions of the same instance.
     */
    private var isCompleteAddress = true

    override fun doInBackground(vararg params: Request?): PreFare? {
        val conn = HttpConnection()
        try {
            // Only the first Request is read; a missing or null one throws, the catch logs it and
            // the task returns null.
            val req: Request = params[0]!!
            val post = JSONObject()
            // Waypoint addresses are requested only when the locale string contains "zh" and the
            // flag is still true, e.g. locale "zh_TW" with the flag true adds
            // use_waypoint_addr=true.
            val waypoints = pointToJsonArray(req.point)
            if (app.getLocaleStr().contains("zh") && isCompleteAddress) {
                post.put("use_waypoint_addr", true)
            }
            post.put("waypoints", waypoints)
            post.put("fareid", req.fareId)
            post.put("os_type", "android")
            post.put("app_type", app.getString(R.string.appTypeNew))
            post.put("bfleet_id", req.bfeetId)
            val version = JSONObject()
            var role = "role"
            // Falls back to the literal "role" when the profile role is null or empty.
            if (app.memberProfile.userRole != null && app.memberProfile.userRole.isNotEmpty()) role = app.memberProfile.userRole
            version.put("user_role", role)
            post.put("version_info", version)
            post.put("custid", app.memberProfile.custId)
            post.put("phone", app.phone)
            post.put("car_class", req.carClass)
            post.put("need_time", req.needTime)
            // Receives null if building the coupon object threw.
            post.put("coupon", pointToJsonCouponObject(req.autoCond, req.coupon))
            if (req.jsonBookInfo != null) post.put("book", req.jsonBookInfo)
            post.put("dynamic_flag", req.dynamicFlag)
            // The presence of booking info switches the goal from "fix" to "book", matching the
            // "book" field added above.
            if (req.jsonBookInfo != null) post.put("goal", "book")
            else post.put("goal", "fix")
            val pay = JSONObject()
            pay.put("tip", req.tip)
            post.put("pay", pay)
            conn.setUrl("https://fare.api.example/fixFareApi/cgi/get.do/pointsUpdatefixFareGet")
            conn.post(post.toString(), HttpConnection.MEDIA_TYPE_JSON)

            val json = JSONObject(conn.responseData)
            // Success needs both HTTP 200 and status "OK"; the body is parsed before the code is
            // checked, so a non-JSON body throws and the task returns null.
            if (conn.responseCode == HttpURLConnection.HTTP_OK && json.has("status") && json.optString("status") == "OK") {
                // The waypoints are removed from the request object before it is handed to PreFare
                // together with the response.
                post.remove("waypoints")
                return PreFare(json, req.mapApiType, post, req.bfeetId)
            }
            // A non-success response with a non-empty msg becomes an error PreFare carrying that
            // message and the disable_fix_fare_flag string.
            if (json.optString("msg").isNotEmpty()) {
                return PreFare(json.optString("msg"), json.optString("disable_fix_fare_flag"), req.bfeetId)
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return null
    }

    override fun onPostExecute(prefare: PreFare?) {
        if (!isCanceled) {
            super.onPostExecute(prefare)
            listener?.onTaskCompleted(prefare)
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        isCanceled = true
    }

    /**
     * Converts each Address, in list order, into an object of coordinates, visibility and address
     * parts. A point whose fields throw is logged and skipped, so the array can be shorter than
     * the input.
     */
    private fun pointToJsonArray(points: ArrayList<Address>): JSONArray {
        val json = JSONArray()
        for (point in points) {
            try {
                val pointJson = JSONObject()
                pointJson.put("lat", point.location.latitude)
                pointJson.put("lng", point.location.longitude)
                pointJson.put("visible", point.isVisible)
                pointJson.put("PostalCode", point.postalCode)
                pointJson.put("City", point.country)
                pointJson.put("CityArea", point.district)
                pointJson.put("Street", point.street)
                pointJson.put("Address", point.address)
                pointJson.put("Full", point.display)
                pointJson.put("Precise", point.precise)
                json.put(pointJson)
                if (isCompleteAddress && (point.country.isEmpty() || point.country.isEmpty() || point.district.isEmpty()))
                    isCompleteAddress = false
            } catch (e: Exception) {
                CrashUtil.logException(e)
            }
        }
        return json
    }

    /**
     * With autoCond and either no coupon or a "VVIP" coupon, gacha and dis_bzy_up become "1". With
     * autoCond and any other coupon, gacha stays "0" and that coupon's callflag, amt and dynamic
     * flags are sent. Without autoCond the same four fields are sent, with empty strings when the
     * coupon is null. Returns null if building throws.
     */
    private fun pointToJsonCouponObject(autoCond: Boolean, coupon: PayCouponBean?): JSONObject? {
        try {
            val json = JSONObject()
            json.put("gacha", "0")
            if (autoCond) {
                if (coupon == null || (coupon.coupon != null && coupon.coupon == "VVIP")) {
                    json.put("gacha", "1")
                    json.put("dis_bzy_up", "1")
                } else {
                    json.put("callflag", coupon.callflag)
                    json.put("amt", coupon.amt)
                    json.put("dynamic_flag", coupon.dynamic_flag)
                    json.put("dynamic_flag_flag", coupon.dynamic_flag_flag)
                }
            } else {
                json.put("callflag", coupon?.callflag ?: "")
                json.put("amt", coupon?.amt ?: "")
                json.put("dynamic_flag", coupon?.dynamic_flag ?: "")
                json.put("dynamic_flag_flag", coupon?.dynamic_flag_flag ?: "")
            }
            return json
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return null
    }

    /**
     * Inputs for one quote: a non-null jsonBookInfo marks a booking, and mapApiType is passed
     * through unchanged to PreFare.
     */
    class Request(
        val point: ArrayList<Address>, val fareId: String, val bfeetId: String, val carClass: String,
        val needTime: String, val autoCond: Boolean, val coupon: PayCouponBean, val dynamicFlag: String,
        val jsonBookInfo: JSONObject?, val tip: Int, val mapApiType: MapApiType
    )
}
