/*
 * One third-party payment (e-wallet) the pay settings list: its pay id, title, icon url, whether
 * it is shown and whether it is on by default. The static helpers keep PayDB's CreditCard table in
 * step with them: each wallet has a row of type ThirdPay whose card number is its pay id, holding
 * the token and key of the member's binding; Google Pay has the row "androidpay".
 */
package com.obtetec.gettaxi.data;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.util.CrashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ThirdPay implements Serializable {
	public static final String GOOGLE_PAY = "androidpay";

	private static final ExecutorService BINDING_EXECUTOR = Executors.newSingleThreadExecutor();

	private String payId = "";
	private String title = "";
	private String imgUrl = "";
	private String isShow = "";
	private String sw = "";

	public ThirdPay(JSONObject obj) {
		this.payId = obj.optString("pay_id");
		this.title = obj.optString("title");
		this.imgUrl = obj.optString("img_url");
		this.isShow = obj.optString("show");
		this.sw = obj.optString("sw");
	}

	public String getPayId() {
		return payId;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIsShow() {
		return isShow;
	}

	public String getSw() {
		return sw;
	}

	/**
	 * Adds a ThirdPay row for each listed wallet that has none yet, then drops the rows of
	 * wallets no longer listed (Google Pay's row stays).
	 */
	public static void thirdPayManager(Context context) {
		TaxiApp app = (TaxiApp) context.getApplicationContext();
		ArrayList<ThirdPay> list = app.getPaySettings() != null ? app.getPaySettings().getThirdPay() : null;
		if (list == null) return;
		PayDB payDB = new PayDB(context);
		synchronized (PayDB.dbLock) {
			payDB.open();
			int sorting = payDB.getCreditCardListByType("ThirdPay").size();
			for (ThirdPay thirdPay : list) {
				if (payDB.getThirdPayByPayId(thirdPay.getPayId()) == null) {
					PayCardBean card = new PayCardBean();
					card.setCardType("ThirdPay");
					card.setCardNum(thirdPay.getPayId());
					card.setMemoInfo(thirdPay.getTitle());
					card.setSorting(sorting++);
					card.setIs3dChecked(true);
					card.setIsEnabled(true);
					payDB.insertCreditCard(card);
				}
			}
			payDB.close();
			// deleteUnknowThirdPay opens and closes the database itself
			payDB.deleteUnknowThirdPay(list);
		}
	}

	/**
	 * Switches a wallet on: its row is enabled again, or made when it has none.
	 */
	public static void addThirdPay(Context context, ThirdPay thirdPay) {
		PayDB payDB = new PayDB(context);
		synchronized (PayDB.dbLock) {
			payDB.open();
			PayCardBean card = payDB.getThirdPayByPayId(thirdPay.getPayId());
			if (card == null) {
				card = new PayCardBean();
				card.setCardType("ThirdPay");
				card.setCardNum(thirdPay.getPayId());
				card.setMemoInfo(thirdPay.getTitle());
				card.setSorting(payDB.getCreditCardListByType("ThirdPay").size());
				card.setIs3dChecked(true);
				card.setIsEnabled(true);
				payDB.insertCreditCard(card);
			} else if (!card.isEnabled()) {
				card.setIsEnabled(true);
				payDB.updateThirdPay(card);
			}
			payDB.close();
		}
	}

	/**
	 * Switches a wallet off; its row stays, disabled.
	 */
	public static void disableThirdPay(Context context, ThirdPay thirdPay) {
		PayDB payDB = new PayDB(context);
		synchronized (PayDB.dbLock) {
			payDB.open();
			PayCardBean card = payDB.getThirdPayByPayId(thirdPay.getPayId());
			if (card != null && card.isEnabled()) {
				card.setIsEnabled(false);
				payDB.updateThirdPay(card);
			}
			payDB.close();
		}
	}

	private static PayCardBean getBeanFromDB(Context context, String payId) {
		PayDB payDB = new PayDB(context);
		PayCardBean card;
		synchronized (PayDB.dbLock) {
			payDB.open();
			card = payDB.getThirdPayByPayId(payId);
			payDB.close();
		}
		if (card == null) {
			card = new PayCardBean();
			card.setCardType("ThirdPay");
			card.setCardNum(payId);
		}
		return card;
	}

	/**
	 * The iCash Pay row; a bean with no token when the wallet has no row.
	 */
	public static PayCardBean getICashBeanFromDB(Context context) {
		return getBeanFromDB(context, "icashpay");
	}

	/**
	 * The EZ Pay row; a bean with no token when the wallet has no row.
	 */
	public static PayCardBean getEZPayBeanFromDB(Context context) {
		return getBeanFromDB(context, "ezpay");
	}

	/**
	 * Forgets the binding of the wallet named by mode, so it must be bound again.
	 */
	public static void removeThirdPayInfo(Context context, String mode) {
		PayDB payDB = new PayDB(context);
		synchronized (PayDB.dbLock) {
			payDB.open();
			PayCardBean card = payDB.getThirdPayByPayId(mode);
			if (card != null) {
				card.setCardToken("");
				card.setCardKey("");
				payDB.updateThirdPay(card);
			}
			payDB.close();
		}
	}

	/**
	 * Keeps the Google Pay row present while the pay settings allow Google Pay and removes it
	 * otherwise, then runs onChecked on the main thread.
	 */
	public static void checkGooglePay(Activity activity, Runnable onChecked) {
		TaxiApp app = (TaxiApp) activity.getApplicationContext();
		boolean enabled = app.getPaySettings() == null || !app.getPaySettings().IsDisableGooglePay();
		PayDB payDB = new PayDB(activity);
		synchronized (PayDB.dbLock) {
			payDB.open();
			PayCardBean card = payDB.getThirdPayByPayId(GOOGLE_PAY);
			if (enabled && card == null) {
				card = new PayCardBean();
				card.setCardType("ThirdPay");
				card.setCardNum(GOOGLE_PAY);
				card.setMemoInfo("Google Pay");
				card.setIs3dChecked(true);
				card.setIsEnabled(true);
				payDB.insertCreditCard(card);
			} else if (!enabled && card != null) {
				payDB.deleteCreditCardWhere(card.getId());
			}
			payDB.close();
		}
		if (onChecked != null) activity.runOnUiThread(onChecked);
	}

	/**
	 * Asks the iCash Pay service for this member's binding and stores its token and key in the
	 * iCash Pay row (an empty token when not bound). After a binding attempt (isBind) the user is
	 * told whether it worked.
	 */
	public static void checkICashPayBindingInfo(Activity activity, boolean isBind) {
		final TaxiApp app = (TaxiApp) activity.getApplicationContext();
		BINDING_EXECUTOR.execute(() -> {
			boolean bound = false;
			try {
				JSONObject json = new JSONObject();
				json.put("memberId", app.getPhone());
				HttpConnection http = new HttpConnection();
				http.setUrl("https://payapi.taxi.example/icpay/getBindingInfo.php");
				http.post(json.toString(), HttpConnection.MEDIA_TYPE_JSON);
				if (http.getResponseCode() == 200) {
					JSONObject result = new JSONObject(http.getResponseData());
					String token = result.optInt("Api_ret") == 1 ? result.optString("token") : "";
					String key = result.optInt("Api_ret") == 1 ? result.optString("key") : "";
					PayDB payDB = new PayDB(app);
					synchronized (PayDB.dbLock) {
						payDB.open();
						PayCardBean card = payDB.getThirdPayByPayId("icashpay");
						if (card != null) {
							card.setCardToken(token);
							card.setCardKey(key);
							payDB.updateThirdPay(card);
						}
						payDB.close();
					}
					bound = token.length() > 0;
				}
			} catch (Exception e) {
				CrashUtil.logException(e);
			}
			if (isBind) {
				final boolean ok = bound;
				activity.runOnUiThread(() -> Toast.makeText(activity,
						ok ? R.string.third_pay_bind_success : R.string.third_pay_bind_fail, Toast.LENGTH_SHORT).show());
			}
		});
	}
}
