/*
 * Sends a payment deduction or point top-up request for the trip held in app.mTmpMpayBean and
 * reports what the server answered. doInBackground reads that shared bean to choose the amount and
 * to build three pieces: a card object, a signing or voucher object and a discount object. It then
 * nests whichever piece the pay mode selects under "Pay". setCCardJson may also attach an
 * "upd_pay" block that switches the payment to credit card. A 200 reply with a non-empty ecid
 * writes that ecid back into the bean, and onPostExecute hands the Result, or null, to the
 * listener.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.bean.TmpMpayBean
import com.obtetec.gettaxi.data.MPayMethodItem
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.gettaxi.pay.PayDB

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the shared app.mTmpMpayBean and also writes to it, so mpayMethod must be set before
 * execute; every mpayMethod!! access throws if it is null.
 */
class WidDeduct(val app: TaxiApp, val listener: OnTaskCompleted<Result>)
    : AsyncTask<Void, Void, WidDeduct.Result>() {

    /**
     * result is true only when the reply carried a non-empty ecid; msg holds the server's "msg"
     * text in both cases.
     */
    class Result(val result: Boolean, var msg: String)

    /**
     * Returns null when the HTTP status is not 200; on success it replaces the bean's ecid as a
     * side effect.
     */
    override fun doInBackground(vararg voids: Void): Result? {
        val connection = HttpConnection()
        val jsonRequest = JSONObject()
        jsonRequest.put("ecid", app.mTmpMpayBean.ecid)
        jsonRequest.put("phone", app.phone)

        /**
         * Top-ups send the bean's add-point mode; every other command sends the mode resolved by
         * getPayMode.
         */
        jsonRequest.put("pay_mode", if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_ADD)
            app.mTmpMpayBean.addPointPayMode else app.mTmpMpayBean.getPayMode(app))
        jsonRequest.put("pay_cmd", app.mTmpMpayBean.cmd)

        jsonRequest.put("subject", app.mTmpMpayBean.subject)
        jsonRequest.put("mid", app.mTmpMpayBean.mid)
        jsonRequest.put("wid", app.mTmpMpayBean.dphwid)
        jsonRequest.put("mvpn", "")
        jsonRequest.put("encode", app.mTmpMpayBean.encode)
        /**
         * A top-up has no QR code, so qrid is sent empty for PAY_CMD_ADD.
         */
        jsonRequest.put("qrid", if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_ADD) "" else app.mTmpMpayBean.qrId)

        /**
         * A negotiated price takes precedence for reimburse, signing and ebillqr, but only when
         * both beans exist and the price is non-empty. For example, signing with a nego price of
         * "350" sends amt "350".
         */
        if ((app.mTmpMpayBean.mpayMethod!!.getmCode() == "reimburse" || app.mTmpMpayBean.mpayMethod!!.getmCode() == "signing" || app.mTmpMpayBean.mpayMethod!!.getmCode() == "ebillqr")
                && app.mTmpMpayBean.signingBean != null && app.mTmpMpayBean.negoBean != null && app.mTmpMpayBean.negoBean!!.price != null && app.mTmpMpayBean.negoBean!!.price!!.isNotEmpty()) {
            jsonRequest.put("amt", app.mTmpMpayBean.negoBean!!.price)
        } else {
            // Without a usable nego price, reimburse, signing, ebillqr and discount send oldFare,
            // and every other method sends amt. For example, "discount" always ends up here and
            // sends oldFare.
            if (app.mTmpMpayBean.mpayMethod!!.getmCode() != "reimburse"
                    && app.mTmpMpayBean.mpayMethod!!.getmCode() != "signing"
                    && app.mTmpMpayBean.mpayMethod!!.getmCode() != "ebillqr"
                    && app.mTmpMpayBean.mpayMethod!!.getmCode() != "discount") {
                jsonRequest.put("amt", app.mTmpMpayBean.amt)
            } else {
                jsonRequest.put("amt", app.mTmpMpayBean.oldFare)
            }
        }

        var payObj = JSONObject()
        var signingObj = JSONObject()
        val discountObj = JSONObject()

        var cardBean = app.mTmpMpayBean.cardBean

        /**
         * Card data is gathered only for methods of type 1 or for reimburse; otherwise payObj
         * stays empty.
         */
        if (app.mTmpMpayBean.mpayMethod!!.getmType() == MPayMethodItem.MPAYMETHOD_CREDITCARD || app.mTmpMpayBean.mpayMethod!!.getmCode() == "reimburse") {
            if (app.mTmpMpayBean.getPayMode(app) == "credit" || app.mTmpMpayBean.getPayMode(app) == "reimburse") {
                // With no card, or a wallet-style card, the code falls back to the selected credit
                // card, filtered to "creditcard".
                if (cardBean == null || cardBean.cardType == "ANDROIDPAY" || cardBean.cardType == "ThirdPay") {
                    val payDB = PayDB(app)
                    payDB.open()
                    val payMethods = ArrayList<String>()
                    payMethods.add("creditcard")
                    cardBean = UiHelper.getSelectedCreditCard(app, payMethods)
                    payDB.close()
                }
                // Card fields are written only when the token is non-empty; without a token,
                // payObj goes out empty.
                if (cardBean != null && cardBean.cardToken != null && cardBean.cardToken!!.isNotEmpty()) {
                    val cardNo = cardBean.cardNum
                    payObj.put("card_no", cardBean.encodeNum)
                    // AE cards keep the last five digits and all other types keep four. For
                    // example, a 15-digit AE number gives substring(10). card_no_6 needs at least
                    // six characters.
                    payObj.put("card_no_4", cardNo!!.substring(cardNo.length - if (cardBean.cardType == "AE") 5 else 4))
                    payObj.put("card_no_6", cardNo.substring(0, 6))
                    payObj.put("card_type", cardBean.cardType)
                    payObj.put("cc_reward", "")
                    payObj.put("cc_key", cardBean.cardKey)
                    payObj.put("cc_token", cardBean.cardToken)
                    payObj.put("cc_gw", "tappay")

                    // Stores the used card's id as recentUsedCard in the BusSetting preferences.
                    app.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit().putString("recentUsedCard", cardBean.id.toString()).apply()
                }
            } else if (cardBean?.cardType == "ThirdPay") {
                if (cardBean.cardNum == "ezpay") {
                    payObj.put("token", cardBean.cardToken)
                } else if (cardBean.cardNum == "icashpay") {
                    payObj.put("token", cardBean.cardToken)
                } else if (cardBean.cardNum == "pxpay2") {
                    payObj.put("bindingToken", app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE)
                            .getString("PxPayToken", ""))
                }
            }
        }
        /**
         * The signing object is filled only for signing and reimburse; department, memo, projectId
         * and reason must be non-null or the !! calls throw.
         */
        if (app.mTmpMpayBean.mpayMethod!!.getmCode() == "signing" || app.mTmpMpayBean.mpayMethod!!.getmCode() == "reimburse") {
            val signingBean = app.mTmpMpayBean.signingBean

            // Separator characters in free-text fields are replaced by their full-width forms
            signingObj.put("id", signingBean!!.signingNo)
            signingObj.put("isNewVersion", signingBean.isNewVersion)
            signingObj.put("dynamic_flag", signingBean.dynamic_flag)
            signingObj.put("dynamic_flag_flag", signingBean.dynamic_flag_flag)
            signingObj.put("dispatch_cond", signingBean.cond)
            signingObj.put("dispatch_cond_flag", signingBean.cond_flag)
            signingObj.put("depno", signingBean.department!!.replace("|", "\uff5c").replace("\\", "\uff3c").replace("/", "\uff0f"))
            signingObj.put("pp_memo", signingBean.memo!!.replace("|", "\uff5c").replace("\\", "\uff3c").replace("/", "\uff0f"))
            signingObj.put("bill_type", signingBean.mode)
            signingObj.put("ppe_comid", signingBean.companyId)
            signingObj.put("discount_percent", signingBean.discountPercent)
            signingObj.put("lmtgrp", signingBean.lmtgrp)
            signingObj.put("mem_name", signingBean.memName)
            signingObj.put("em_code", signingBean.emCode)
            val nego = app.mTmpMpayBean.negoBean
            // The nego keys are always present: "Y" with the negotiated values, or "N" with empty
            // strings.
            if (nego != null) {
                signingObj.put("nego", "Y")
                signingObj.put("nego_fee", nego.price)
                signingObj.put("memo", nego.drv_memo)
                signingObj.put("nego_on_addr", nego.on_addr)
                signingObj.put("nego_of_addr", nego.of_addr)
                signingObj.put("on_radius", nego.on_radius)
                signingObj.put("of_radius", nego.of_radius)
            } else {
                signingObj.put("nego", "N")
                signingObj.put("nego_fee", "")
                signingObj.put("memo", "")
                signingObj.put("nego_on_addr", "")
                signingObj.put("nego_of_addr", "")
                signingObj.put("on_radius", "")
                signingObj.put("of_radius", "")
            }

            signingObj.put("prj_id", signingBean.projectId!!.replace("|", "\uff5c").replace("\\", "\uff3c").replace("/", "\uff0f"))
            signingObj.put("reason", signingBean.reason!!.replace("|", "\uff5c").replace("\\", "\uff3c").replace("/", "\uff0f"))

            // A new-version signing with no chosen task defaults to the first task and stores it
            // on the bean, so later requests reuse that choice.
            if (signingBean.isNewVersion && signingBean.signingTask == null
                    && signingBean.task != null && signingBean.task!!.size > 0) {
                signingBean.signingTask = signingBean.getTask(0)
            }
            if (signingBean.signingTask != null) {
                signingObj.put("taskId", signingBean.signingTask!!.taskId)
                signingObj.put("Name", signingBean.signingTask!!.name)
                signingObj.put("coride_flag", signingBean.signingTask!!.isCorideFlag)
                signingObj.put("accum_quota_flag", signingBean.signingTask!!.isAccumQuotaFlag)
                signingObj.put("task_quote", signingBean.signingTask!!.taskQuota)
                signingObj.put("aid_mode", signingBean.signingTask!!.aidMode)
                signingObj.put("aid_period", signingBean.signingTask!!.aidPeriod)
                signingObj.put("aid_maxamt", signingBean.signingTask!!.aidMaxAmt)
                signingObj.put("aid_percent", signingBean.signingTask!!.aidPercent)
                signingObj.put("aid_deductible", signingBean.signingTask!!.aidDeductible)
                signingObj.put("trip_limit", signingBean.signingTask!!.isTripLimit)
                signingObj.put("trip_no", signingBean.signingTask!!.tripNo)
                signingObj.put("trip_period", signingBean.signingTask!!.tripPeriod)
                signingObj.put("car_type", signingBean.signingTask!!.carType)
                signingObj.put("sh_pax_quote", signingBean.signingTask!!.shPaxQuote)
                signingObj.put("sh_max_pax", signingBean.signingTask!!.shMaxPax)
                signingObj.put("total_maxamt", signingBean.signingTask!!.aidMaxAmt)
                signingObj.put("total_period", signingBean.signingTask!!.totalPeriod)
                signingObj.put("loc_limit", signingBean.signingTask!!.isLocLimit)
            }
        }
        /**
         * For discount, selectedTicketId must be non-null; an empty id leaves discountObj empty.
         */
        if (app.mTmpMpayBean.mpayMethod!!.getmCode() == "discount" && app.selectedTicketId!!.isNotEmpty()) {
            discountObj.put("TicketId", app.selectedTicketId)
        }

        /**
         * A top-up sends a pay_list with two entries: first a deduct under the current pay mode
         * with payObj, then an add under addPointType. Add modes not listed here send no "Pay"
         * key.
         */
        if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_ADD) {
            when (app.mTmpMpayBean.addPointPayMode) {
                "point_add", "dpoint_add", "voucher_add" -> {
                    val payList = JSONArray()
                    val deduct = JSONObject()
                    deduct.put("pay_mode", app.mTmpMpayBean.getPayMode(app))
                    deduct.put("pay_cmd", "deduct")
                    deduct.put("amt", app.mTmpMpayBean.amt)
                    deduct.put("Pay", payObj)
                    payList.put(deduct)

                    val add = JSONObject()
                    add.put("pay_mode", app.mTmpMpayBean.addPointType)
                    add.put("pay_cmd", "add")
                    // The add entry uses point when it is set and falls back to amt otherwise.
                    add.put("amt", if (app.mTmpMpayBean.point != null) app.mTmpMpayBean.point else app.mTmpMpayBean.amt)
                    // Only voucher top-ups attach the company id with bill_type "2" to the add
                    // entry.
                    if (app.mTmpMpayBean.addPointPayMode == "voucher_add") {
                        val pp = JSONObject()
                        pp.put("ppe_comid", app.mTmpMpayBean.ppeComid)
                        pp.put("bill_type", "2")
                        add.put("Pay", pp)
                    }
                    payList.put(add)
                    val pay = JSONObject()
                    pay.put("pay_list", payList)
                    jsonRequest.put("Pay", pay)
                }
            }
        } else when (app.mTmpMpayBean.getPayMode(app)) {
            "voucher" -> jsonRequest.put("Pay", signingObj)
            "credit" -> jsonRequest.put("Pay", payObj)
            "dpoint" -> {
                jsonRequest.put("Pay", discountObj)
                // For point modes, setCCardJson may add an upd_pay block when a car change happens
                // during the ride.
                setCCardJson(jsonRequest)
                setCCardJson(jsonRequest)
            }
            "point" -> {
                jsonRequest.put("Pay", "")
                setCCardJson(jsonRequest)
                setCCardJson(jsonRequest)
            }
            "reimburse" -> {
                // Reimburse sends two entries: a credit deduct carrying the card, and a voucher
                // receipt carrying the signing data.
                val payList = JSONArray()

                val payCredit = JSONObject()
                payCredit.put("pay_mode", "credit")
                payCredit.put("pay_cmd", "deduct")
                payCredit.put("Pay", payObj)
                payList.put(payCredit)

                val payVoucher = JSONObject()
                payVoucher.put("pay_mode", "voucher")
                payVoucher.put("pay_cmd", "receipt")
                payVoucher.put("Pay", signingObj)
                payList.put(payVoucher)

                val payOld = JSONObject()
                payOld.put("pay_list", payList)
                jsonRequest.put("Pay", payOld)
            }
            "ezpay", "icashpay" -> {
                val payEzPay = JSONObject()
                // cardBean must be non-null here, because the token comes from it.
                payEzPay.put("token", cardBean!!.cardToken)
                jsonRequest.put("Pay", payEzPay)
            }
            "pxpay2" -> {
                val payEntBank = JSONObject()
                payEntBank.put("bindingToken", app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE)
                        .getString("PxPayToken", ""))
                jsonRequest.put("Pay", payEntBank)
            }
        }
        jsonRequest.put("appId", app.getString(R.string.appTypeNew))
        jsonRequest.put("os_type", "android")
        jsonRequest.put("tokenFcm", app.fcmToken)
        jsonRequest.put("pay_desc", "")
        val location = UiHelper.getLocation(app)

        /**
         * Coordinates are formatted with six decimals, and the fixed Locale.TAIWAN keeps a period
         * as the decimal separator. Both values are empty when no location is known.
         */
        jsonRequest.put("user_x", if (location != null) String.format(Locale.TAIWAN, "%.6f", location.longitude) else "")
        jsonRequest.put("user_y", if (location != null) String.format(Locale.TAIWAN, "%.6f", location.latitude) else "")
        connection.setUrl("https://pay.example/payCenter/cgi/get.do/userWidDeduct")
        connection.post(jsonRequest.toString(), HttpConnection.MEDIA_TYPE_JSON)
        val result = connection.responseData
        /**
         * The body is parsed before the status check, so a reply that is not JSON returns null even
         * when the status is not 200.
         */
        val jsonObject = try {
            JSONObject(result)
        } catch (e: JSONException) {
            return null
        }

        if (connection.responseCode == 200) {
            // A 200 status alone is not success; the reply must also carry a non-empty ecid.
            return if (jsonObject.has("ecid") && jsonObject.optString("ecid").isNotEmpty()) {

                // The returned ecid replaces the one sent, so the next request built from this
                // bean carries it.
                app.mTmpMpayBean.ecid = jsonObject.optString("ecid")

                val msg = jsonObject.optString("msg")
                WidDeduct.Result(true, msg)

            } else {
                val msg = jsonObject.optString("msg")
                WidDeduct.Result(false, msg)
            }
        }
        return null
    }

    /**
     * Adds upd_pay only for an in-ride car change with dphwid set, a deduct command and a point or
     * dpoint mode. The result looks like {"next_pay":["credit"],"pay_json":{"credit":{card
     * fields}}}. In every other case jsonRequest is left unchanged.
     */
    fun setCCardJson(jsonRequest: JSONObject) {
        val cardObj = JSONObject()
        if (app.mTmpMpayBean.isOnCarChangePay
                && app.mTmpMpayBean.dphwid != null
                && app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_DEDUCT) {
            if (app.mTmpMpayBean.getPayMode(app) == "point"
                    || app.mTmpMpayBean.getPayMode(app) == "dpoint") {
                // 搭乘中換車刷卡強制改成credit card
                val payDB = PayDB(app)
                payDB.open()
                val payMethods = ArrayList<String>()
                payMethods.add("creditcard")
                val cardBean = UiHelper.getSelectedCreditCard(app, payMethods)
                payDB.close()
                // Without a selected card that has a token, no upd_pay is added and the point
                // payment stands as it is.
                if (cardBean != null && cardBean.cardToken != null && cardBean.cardToken!!.isNotEmpty()) {
                    val cardNo = cardBean.cardNum
                    cardObj.put("card_no", cardBean.encodeNum)
                    cardObj.put("card_no_4", cardNo!!.substring(cardNo.length - if (cardBean.cardType == "AE") 5 else 4))
                    cardObj.put("card_no_6", cardNo.substring(0, 6))
                    cardObj.put("card_type", cardBean.cardType)
                    cardObj.put("cc_reward", "")
                    cardObj.put("cc_key", cardBean.cardKey)
                    cardObj.put("cc_token", cardBean.cardToken)
                    cardObj.put("cc_gw", "tappay")
                    app.getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit().putString("recentUsedCard", cardBean.id.toString()).apply()

                    val upd_pay = JSONObject()
                    val next_pay = JSONArray()
                    next_pay.put("credit")
                    upd_pay.put("next_pay", next_pay)

                    val pay_json = JSONObject()
                    pay_json.put("credit", cardObj)
                    upd_pay.put("pay_json", pay_json)

                    jsonRequest.put("upd_pay", upd_pay)
                }
            }
        }
    }

    /**
     * Runs on the main thread and passes null when the status was not 200.
     */
    override fun onPostExecute(result: WidDeduct.Result?) {
        super.onPostExecute(result)
        if (listener != null) {
            listener.onTaskCompleted(result)
        }
    }
}
