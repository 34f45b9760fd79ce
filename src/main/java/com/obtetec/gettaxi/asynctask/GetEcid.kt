/*
 * Requests an ecid from the pay center for the payment held in app.mTmpMpayBean and stores it back
 * on that shared bean. doInBackground builds a JSON body whose fields depend on the command.
 * Top-up commands (PAY_CMD_ADD) get a two-step pay_list: a deduct followed by an add. Other
 * commands carry trip identifiers, the user's location and, when the payment changes after
 * boarding, an upd_pay block with the default credit card. The reply becomes a Result, and
 * onPostExecute hands it to the listener, or null when the request failed.
 */
package com.obtetec.gettaxi.asynctask

import android.content.Context.MODE_PRIVATE
import android.os.AsyncTask

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.bean.PayCardBean
import com.obtetec.gettaxi.bean.TmpMpayBean
import com.obtetec.gettaxi.data.MPayMethodItem
import com.obtetec.gettaxi.net.HttpConnection
import com.obtetec.gettaxi.pay.PayDB

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class GetEcid(
	private val app: TaxiApp,
	private val listener: OnTaskCompleted<Result>
) : AsyncTask<Void, Void, GetEcid.Result?>() {
	
	@Deprecated("Deprecated in Java")
	override fun doInBackground(vararg params: Void): Result? {
		val connection = HttpConnection()
		try {
			val json = JSONObject()
			json.put("phone", app.phone)
			// For a top-up the outer pay_mode is the top-up kind, such as point_add. The payment
			// mode that funds it goes into the inner deduct entry below instead.
			json.put(
				"pay_mode", if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_ADD)
					app.mTmpMpayBean.addPointPayMode
				else
					app.mTmpMpayBean.getPayMode(app)
			)
			json.put("pay_cmd", app.mTmpMpayBean.cmd)
			json.put("subject", app.mTmpMpayBean.subject)
			// Top-up requests leave out these fields entirely.
			if (app.mTmpMpayBean.cmd != TmpMpayBean.PAY_CMD_ADD) {
				json.put("mid", app.mTmpMpayBean.mid)
				json.put("wid", app.mTmpMpayBean.dphwid)
				json.put("mvpn", app.mTmpMpayBean.sid)
				json.put("encode", app.mTmpMpayBean.encode)
				json.put("qrid", app.mTmpMpayBean.qrId)
				json.put("pay_desc", "")
				val location = UiHelper.getLocation(app)
				// Coordinates use six decimals, e.g. 121.5654 becomes "121.565400"; with no known
				// location the field is still sent, as an empty string.
				json.put(
					"user_x",
					if (location != null) String.format(Locale.TAIWAN, "%.6f", location.longitude) else ""
				)
				json.put(
					"user_y",
					if (location != null) String.format(Locale.TAIWAN, "%.6f", location.latitude) else ""
				)
			}
			// Amount choice, traced: for method code signing with a signingBean and negoBean.price
			// "350", amt is "350". The same method with no nego price falls to the next branch and
			// sends oldFare, as discount always does; every other method sends amt.
			if ((app.mTmpMpayBean.mpayMethod.getmCode() == "reimburse" ||
						app.mTmpMpayBean.mpayMethod.getmCode() == "signing" || app.mTmpMpayBean.mpayMethod.getmCode() == "ebillqr") && app.mTmpMpayBean.signingBean != null &&
				app.mTmpMpayBean.negoBean != null && app.mTmpMpayBean.negoBean.price != null &&
				app.mTmpMpayBean.negoBean.price.length > 0
			) {
				json.put("amt", app.mTmpMpayBean.negoBean.price)
			} else if (app.mTmpMpayBean.mpayMethod.getmCode() == "reimburse" ||
				app.mTmpMpayBean.mpayMethod.getmCode() == "signing" || app.mTmpMpayBean.mpayMethod.getmCode() == "ebillqr"
				|| app.mTmpMpayBean.mpayMethod.getmCode() == "discount"
			) {
				json.put("amt", app.mTmpMpayBean.oldFare)
			} else {
				json.put("amt", app.mTmpMpayBean.amt)
			}
			json.put("appId", app.getString(R.string.appTypeNew))
			json.put("os_type", "android")
			json.put("tokenFcm", app.fcmToken)
			// In the top-up body, pay_list holds the deduct step first and the add step second,
			// nested under Pay.
			if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_ADD) {
				if (app.mTmpMpayBean.addPointPayMode != null) {
					// Only these three top-up kinds build a pay_list; any other addPointPayMode
					// sends no Pay block at all.
					when (app.mTmpMpayBean.addPointPayMode) {
						"point_add", "dpoint_add", "voucher_add" -> {
							val payArr = JSONArray()

							//扣款
							var payDeduct = JSONObject()
							payDeduct.put("pay_mode", app.mTmpMpayBean.getPayMode(app))
							payDeduct.put("pay_cmd", "deduct")
							payDeduct.put("amt", app.mTmpMpayBean.amt)

							//安卓綁的信用卡
							var creditCard: PayCardBean? = null
							var deductByNewCreditCard = JSONObject()
							// Card or token details are attached only for type 1 methods or
							// reimburse; otherwise the deduct entry carries an empty Pay object.
							if (app.mTmpMpayBean.mpayMethod.getmType() == MPayMethodItem.MPAYMETHOD_CREDITCARD || app.mTmpMpayBean.mpayMethod.getmCode() == "reimburse") { //credit,reimburse
								if (app.mTmpMpayBean.getPayMode(app) == "credit") {
									// With no chosen card, or a card of type ANDROIDPAY or
									// ThirdPay, the card comes from
									// UiHelper.getSelectedCreditCard, limited to the creditcard
									// method code.
									if (app.mTmpMpayBean.cardBean == null || "ANDROIDPAY" == app.mTmpMpayBean.cardBean.cardType || "ThirdPay" == app.mTmpMpayBean.cardBean.cardType) { //改成用預設信用卡
										val payDB = PayDB(app)
										payDB.open()
										val methodCode: ArrayList<String> =
											ArrayList()
										methodCode.add("creditcard")
										creditCard =
											UiHelper.getSelectedCreditCard(
												app,
												methodCode
											)
										payDB.close()
									} else {
										creditCard = app.mTmpMpayBean.cardBean
									}
									// A card without a token is skipped, which leaves the deduct
									// Pay object empty.
									if (creditCard != null && creditCard.cardToken != null && creditCard.cardToken.length > 0) {
										val cardNum = creditCard.cardNum
										deductByNewCreditCard.put("card_no", creditCard.encodeNum)
										// card_no_4 takes the last five characters for AE cards
										// and four otherwise; e.g. a 15-digit AE number yields
										// digits 11 to 15. A number shorter than six characters
										// makes substring throw, which ends the task with a null
										// result.
										deductByNewCreditCard.put(
											"card_no_4",
											cardNum.substring(
												cardNum.length -
														if (("AE" == creditCard.cardType)) 5 else 4
											)
										)
										deductByNewCreditCard.put("card_no_6", cardNum.substring(0, 6))
										deductByNewCreditCard.put("card_type", creditCard.cardType)
										deductByNewCreditCard.put("cc_reward", "")
										deductByNewCreditCard.put("cc_key", creditCard.cardKey)
										deductByNewCreditCard.put("cc_token", creditCard.cardToken)
										deductByNewCreditCard.put("cc_gw", "tappay")

										// The card id is saved before the request is sent, so it
										// is kept even if the request later fails.
										app.getSharedPreferences("BusSetting", MODE_PRIVATE)
											.edit().putString(
												"recentUsedCard",
												creditCard.id.toString()
											).apply()
									}
								} else {
									//第三方支付
									if ("ThirdPay" == app.mTmpMpayBean.cardBean?.cardType) {

										// Non-credit modes send only a token, and only for
										// ThirdPay cards. ezpay and icashpay use the card's stored
										// token, and pxpay2 uses PxPayToken from BankSetting
										// preferences (empty if absent). Any other card sends
										// nothing.
										if ("ezpay" == app.mTmpMpayBean.cardBean.cardNum) {
											deductByNewCreditCard.put("token", app.mTmpMpayBean.cardBean.cardToken)
										} else if ("icashpay" == app.mTmpMpayBean.cardBean.cardNum) {
											deductByNewCreditCard.put("token", app.mTmpMpayBean.cardBean.cardToken)
										} else if ("pxpay2" == app.mTmpMpayBean.cardBean.cardNum) {
											deductByNewCreditCard.put("bindingToken", app.getSharedPreferences(
												"BankSetting",
												MODE_PRIVATE
											)
												.getString("PxPayToken", ""))
										}
									}
								}
							}
							payDeduct.put("Pay", deductByNewCreditCard)
							payArr.put(payDeduct)

							//加值
							val payAdd = JSONObject()
							// The add step credits addPointType using point when it is set and amt
							// otherwise; e.g. amt 500 with point 550 deducts 500 and adds 550.
							payAdd.put("pay_mode", app.mTmpMpayBean.addPointType)
							payAdd.put("pay_cmd", "add")
							payAdd.put(
								"amt",
								if (app.mTmpMpayBean.point != null) app.mTmpMpayBean.point else app.mTmpMpayBean.amt
							)
							if (app.mTmpMpayBean.addPointPayMode == "voucher_add") {
								val payAddByVoucher = JSONObject()
								payAddByVoucher.put("ppe_comid", app.mTmpMpayBean.ppeComid)
								payAddByVoucher.put("bill_type", "2")
								payAdd.put("Pay", payAddByVoucher)
							}
							payArr.put(payAdd)
							val pay = JSONObject()
							pay.put("pay_list", payArr)
							json.put("Pay", pay)
						}
					}
				}
			} else {
				// An upd_pay block is sent only for a deduct with a dphwid after boarding, when
				// the current mode is point or dpoint, and only if a tokenised default credit card
				// exists. It names credit as the next payment and carries that card's details.
				if (app.mTmpMpayBean.isOnCarChangePay) { //上車後要換支付方式
					if (app.mTmpMpayBean.dphwid != null) {
						if (app.mTmpMpayBean.cmd == TmpMpayBean.PAY_CMD_DEDUCT) {
							if ((app.mTmpMpayBean.getPayMode(app) == "point" ||
										app.mTmpMpayBean.getPayMode(app) == "dpoint")
							) {
								val det = JSONObject()
								var creditCard: PayCardBean?
								val payDB = PayDB(app)
								payDB.open()
								val methodCode: ArrayList<String> = ArrayList()
								methodCode.add("creditcard")
								creditCard = UiHelper.getSelectedCreditCard(app, methodCode)
								payDB.close()
								if (creditCard != null && creditCard.cardToken != null && creditCard.cardToken.length > 0) {
									val cardNum = creditCard.cardNum
									det.put("card_no", creditCard.encodeNum)
									det.put(
										"card_no_4",
										cardNum.substring(
											cardNum.length -
													if (("AE" == creditCard.cardType)) 5 else 4
										)
									)
									det.put("card_no_6", cardNum.substring(0, 6))
									det.put("card_type", creditCard.cardType)
									det.put("cc_reward", "")
									det.put("cc_key", creditCard.cardKey)
									det.put("cc_token", creditCard.cardToken)
									det.put("cc_gw", "tappay")
									app.getSharedPreferences("BusSetting", MODE_PRIVATE)
										.edit().putString(
											"recentUsedCard",
											creditCard.id.toString()
										).apply()
									val upd_pay = JSONObject()
									val next_pay = JSONArray()
									next_pay.put("credit")
									val pay = JSONObject()
									pay.put("credit", det)
									upd_pay.put("next_pay", next_pay)
									upd_pay.put("pay_json", pay)
									json.put("upd_pay", upd_pay)
								}
							}
						}
					}
				}
			}
			connection.setUrl("https://paycenter.taxi-service.example/payCenter/cgi/get.do/userEcidGet")
			connection.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON)
			// The body is parsed before the status is checked, so a non-JSON reply throws and
			// yields null.
			val ecidData: JSONObject = JSONObject(connection.responseData)
			// A non-200 status also yields null, which the listener gets as the failure.
			if (connection.responseCode == 200) {
				// Success needs a non-empty ecid, which is stored on mTmpMpayBean for the later
				// ecid state and amount requests. Otherwise Result carries false and the server
				// msg.
				if (ecidData.has("ecid") && ecidData.optString("ecid").isNotEmpty()) {
					app.mTmpMpayBean.ecid = ecidData.optString("ecid")
					val msg = ecidData.optString("msg")
					return Result(true, msg)
				} else {
					val msg = ecidData.optString("msg")
					return Result(false, msg)
				}
			}
		} catch (e: Exception) {

		}
		return null
	}
	
	/**
	 * result tells whether an ecid was obtained; msg is the server's message, empty when absent.
	 */
	inner class Result(
		val result: Boolean,
		var msg: String
	)
	
	@Deprecated("Deprecated in Java")
	override fun onPostExecute(result: Result?) {
		super.onPostExecute(result)
		if (listener != null) {
			listener.onTaskCompleted(result)
		}
	}
}
