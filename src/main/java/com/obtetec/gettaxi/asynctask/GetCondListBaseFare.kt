/*
 * Requests the fare condition list for one fleet and stores the outcome in the shared
 * DispatchInfo. doInBackground builds a JSON body from the Request, the member profile and the
 * waypoints, and POSTs it. It parses an "OK" response into ConditionListBaseFare, then updates
 * DispatchInfo's busy list, condition map and last-fetch time. The listener receives the parsed
 * list, or null on any failure.
 */
package com.obtetec.gettaxi.asynctask

import android.os.AsyncTask
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.ConditionListBaseFare
import com.obtetec.gettaxi.bean.PayCouponBean
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.DispatchInfo
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.util.CrashUtil
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetCondListBaseFare(val app: TaxiApp, var dispatchInfo: DispatchInfo, val listener: OnTaskCompleted<ConditionListBaseFare?>) : AsyncTask<GetCondListBaseFare.Request, Void, ConditionListBaseFare?>() {
    // Cleared when any waypoint lacks city or district data
    var isCompleteAddress = true

    override fun doInBackground(vararg params: Request): ConditionListBaseFare? {

        var connection = HttpConnection()
        var request = params[0]
        var jsonSend = JSONObject()

        try {
            jsonSend.put("os_type", "android")
            jsonSend.put("app_type", app.getString(R.string.appTypeNew))
            jsonSend.put("bfleet_id", request.bfleetId)
            var jsonVersionInfo = JSONObject()
            // Falls back to the literal "role" when the profile role is null or empty.
            var userRole = "role"
            if (app.memberProfile.getUserRole() != null && app.memberProfile.getUserRole().length > 0) {
                userRole = app.memberProfile.getUserRole()
            }
            jsonVersionInfo.put("user_role", userRole)
            jsonSend.put("version_info", jsonVersionInfo)

            jsonSend.put("phone", app.getPhone())
            jsonSend.put("custid", app.memberProfile.getCustId())
            jsonSend.put("dynamic_flag", request.dynamicFlag)
            jsonSend.put("gacha_start_meter_dflag", request.gachaStartMeterDflag)
            jsonSend.put("car_class", request.carClass)

            jsonSend.put("enable_mult", true)
            // Building the waypoints is what clears isCompleteAddress, so this must stay ahead of
            // the use_waypoint_addr check below.
            jsonSend.put("waypoints", pointToJsonArray(request.point))

            if (isCompleteAddress) {
                jsonSend.put("use_waypoint_addr", true)
            }
            // A coupon object is sent only when coupons are enabled and one of three things holds:
            // auto condition is on, a coupon was chosen, or the selected fleet id contains
            // "gacha". Otherwise the key is left out.
            if (request.enableCoupon) {
                if (request.autoCond || request.coupon != null) {
                    jsonSend.put("coupon", pointToJsonCouponObject(request.autoCond, request.coupon))
                } else if (dispatchInfo.selectedBusiness != null && dispatchInfo.selectedBusiness.bfleetId != null && dispatchInfo.selectedBusiness.bfleetId.contains("gacha")) {
                    jsonSend.put("coupon", pointToJsonCouponObject(request.autoCond, request.coupon))
                }
            }
            val jsonTip = JSONObject()
            jsonTip.put("tip", request.tip)
            jsonSend.put("pay", jsonTip)
            // need_time is the current device time in year/month/day 24-hour form, formatted with
            // the Taiwan locale.
            jsonSend.put("need_time", SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(Date(System.currentTimeMillis())))
            if (request.jsonBookInfo != null) {
                jsonSend.put("book", request.jsonBookInfo)
            }

            connection.setUrl("https://fare-service.example/fixFareApi/cgi/get.do/condListBaseFareGet")
            // If building or posting throws, execution still goes on to the response check below.
            connection.post(jsonSend.toString(), HttpConnection.MEDIA_TYPE_JSON)
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }

        // extDat and addUserMsg are cleared before the response is examined, so they end up null
        // whether or not the request succeeds.
        dispatchInfo.setExtDat(null)
        dispatchInfo.addUserMsg = null
        // A body containing "<html>" counts as a failure even with status 200.
        if (connection.getResponseCode() == 200 && !connection.getResponseData().contains("<html>")) {
            try {
                var json = JSONObject(connection.getResponseData())
                if (json.optString("status") == "OK") {
                    var conditionList = ConditionListBaseFare(json, dispatchInfo, request.bfleetId)
                    // The busy list is applied across DispatchInfo first. The condition map for
                    // this fleet then receives both the map and the same busy list.
                    dispatchInfo.updateBusyList(conditionList.busyList)
                    dispatchInfo.updateConditionMap(request.bfleetId, conditionList.map, conditionList.busyList)

                    // The fetch time is recorded only when the stored list for this fleet has a
                    // non-null first entry, so an empty result is not marked as a fresh fetch.
                    if (dispatchInfo.getConditionList(request.bfleetId) != null
                            && dispatchInfo.getConditionList(request.bfleetId).size > 0
                            && dispatchInfo.getConditionList(request.bfleetId)[0] != null) {
                        dispatchInfo.setLastGetConditionTime(request.bfleetId, System.currentTimeMillis())
                    }

                    return conditionList
                }
            } catch (e: Exception) {
                CrashUtil.logException(e)
            }
        }

        return null
    }

    override fun onPostExecute(result: ConditionListBaseFare?) {
        super.onPostExecute(result)
        listener?.onTaskCompleted(result)
    }


    /**
     * Each waypoint becomes an object with lng and lat fixed to six decimals, so a longitude of
     * 121.5 is sent as "121.500000". The object also carries the address parts, with the country
     * value going under "City". An empty country or district clears isCompleteAddress. A null
     * location throws inside the loop; the exception is logged and the points built so far are
     * returned.
     */
    @Throws(Exception::class)
    fun pointToJsonArray(point: ArrayList<Address>): JSONArray {
        var array = JSONArray()
        try {
            for (p in point) {
                val obj = JSONObject()
                obj.put("lng", String.format(Locale.TAIWAN, "%.6f", p.location!!.longitude))
                obj.put("lat", String.format(Locale.TAIWAN, "%.6f", p.location!!.latitude))
                obj.put("PostalCode", p.postalCode)
                obj.put("City", p.country)
                obj.put("CityArea", p.district)
                obj.put("Street", p.street)
                obj.put("Full", p.display)
                array.put(obj)

                if (isCompleteAddress && (p.country.length == 0 || p.country.length == 0 || p.district.length == 0)) {
                    isCompleteAddress = false
                }
            }
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return array
    }

    /**
     * Builds the coupon object with "gacha" defaulting to "0". When auto condition is on, a coupon
     * other than VVIP has its fields copied, while a missing or VVIP coupon sets gacha and
     * dis_bzy_up to "1" instead. When it is off, the coupon's fields are copied, or empty strings
     * are sent if there is no coupon. Returns null if building throws.
     */
    fun pointToJsonCouponObject(autoCond: Boolean, coupon: PayCouponBean?): JSONObject? {
        var isAutoCond = autoCond
        try {
            var obj = JSONObject()
            obj.put("gacha", "0")
            // A gacha fleet always uses the automatic coupon condition
            if (dispatchInfo.selectedBusiness != null) {
                if (dispatchInfo.selectedBusiness.bfleetId != null && dispatchInfo.selectedBusiness.bfleetId.contains("gacha")) {
                    isAutoCond = true
                }
            }
            if (isAutoCond) {
                if (coupon != null && (coupon.coupon == null || coupon.coupon != "VVIP")) {
                    obj.put("callflag", coupon.callflag)
                    obj.put("amt", coupon.amt)
                    obj.put("dynamic_flag", coupon.dynamic_flag)
                    obj.put("dynamic_flag_flag", coupon.dynamic_flag_flag)
                    obj.put("s_txt", coupon.s_txt)
                } else {
                    obj.put("gacha", "1")
                    obj.put("dis_bzy_up", "1")
                }
            } else {
                obj.put("callflag", if (coupon == null) "" else coupon!!.callflag)
                obj.put("amt", if (coupon == null) "" else coupon!!.amt)
                obj.put("dynamic_flag", if (coupon == null) "" else coupon!!.dynamic_flag)
                obj.put("dynamic_flag_flag", if (coupon == null) "" else coupon!!.dynamic_flag_flag)
                obj.put("s_txt", if (coupon == null) "" else coupon!!.s_txt)
            }
            return obj
        } catch (e: Exception) {
            CrashUtil.logException(e)
        }
        return null
    }

    /**
     * bfleetId keys every DispatchInfo lookup for this task, and the order of point becomes the
     * order of the waypoints sent.
     */
    class Request(
            val point: ArrayList<Address>,
            var bfleetId: String,
            val dynamicFlag: String,
            var gachaStartMeterDflag: String,
            val carClass: String,
            val autoCond: Boolean,
            val coupon: PayCouponBean?,
            val tip: String,
            val jsonBookInfo: JSONObject?,
            val enableCoupon: Boolean
    )
}
