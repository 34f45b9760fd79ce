/*
 * Drives the on-car stage of a dispatched order: payment-result checks, switching the payment
 * method, and the edit-destination button. getPayResult starts a payment-result query and then two
 * more lookups for the same work id. Each callback may show a success or failure dialog and saves
 * a flag in businessSetting once the user closes it; onPaySuccess reads those flags before
 * querying again. A failure dialog can fetch the fare, set the order to cash with cancelPay(true),
 * and open the mobile-payment page. Every background task runs on its own new single-thread
 * executor, so callbacks may arrive in any order.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.GetPayFare;
import com.obtetec.gettaxi.asynctask.GetWidEcidList;
import com.obtetec.gettaxi.asynctask.QryOnCarCoupon;
import com.obtetec.gettaxi.asynctask.WidEcidListDbGet;
import com.obtetec.gettaxi.asynctask.WidPayChange;
import com.obtetec.gettaxi.asynctask._178Result;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.bean.Welfare;
import com.obtetec.gettaxi.bean.WidEcid;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayMpayDriverRefused;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {

	/**
	 * The current order; nearly every method reads its work id or pay state, so it must be set
	 * before any of them runs.
	 */
	public Work work;

	/**
	 * payAlert holds the latest payment-result dialog and getWidEcidListDB returns early while it
	 * is showing; changePointAlert does the same for showUpdatePointAlert.
	 */
	public Dialog payAlert, changePointAlert;

	/**
	 * Holds the isShowPaySuccessAlert and isShowPayFailureAlert flags, pay_state_stamp and
	 * reimbursedCardNum.
	 */
	public SharedPreferences businessSetting;
	/**
	 * Kept so that a query still running can be cancelled before getPayResult starts another.
	 */
	public _178Result payResult;

	public MtaxiButton btnPaymethodChange;
	/**
	 * paySuccess keeps showEditDest from showing the edit image; payFailure is set as soon as a
	 * failure dialog opens, before any tap.
	 */
	public boolean paySuccess, payFailure;

	public LinearLayout layoutPoint;
	public ImageView imgEditDest;

	public WidEcidListDbGet widEcidListDbGet;

	public DispatchState dispatchState;
	public PayState payState;
	/**
	 * Passed to PayMpayDriverRefused as paySupportIndex; the value 4 also attaches payState's
	 * signing bean.
	 */
	public int dispatchPayUi;
	public boolean isLockDiscountPay;
	public String showUpdatePointTime = "";

	public TextView textPaymethod;

	/**
	 * When true, showEditDest returns before loading or changing the image.
	 */
	public boolean readOnly;


	/**
	 * Opens a new alert only if none is showing, so repeated calls never stack dialogs.
	 */
	private void showUpdatePointAlert() {
		if (changePointAlert == null || !changePointAlert.isShowing()) {
			changePointAlert = JDialog.showDialog(
					this,
					app.getString(R.string.note),
					app.getString(R.string.car_coming_update_point),
					-1,
					new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (BaseActivity.noMeterFareAlert != null && BaseActivity.noMeterFareAlert.isShowing())
								BaseActivity.noMeterFareAlert.dismiss();
							// Stores the work's extra mid udt value at the moment the user
							// confirms.
							showUpdatePointTime = work.getExtraMidUdt();
							dialog.dismiss();
						}
					}});

			// 彈出新的再把舊的 dismiss
			if (BaseActivity.noMeterFareAlert != null && BaseActivity.noMeterFareAlert.isShowing())
				BaseActivity.noMeterFareAlert.dismiss();
		}
	}

	/**
	 * The image is visible only with exactly one point and no payment success; for example a null
	 * list, two points, or paySuccess true all give GONE.
	 */
	private void showEditDest(ArrayList<Address> point) {
		if (readOnly)
			return;

		// Glide refuses to start a load for a destroyed activity, so the load is skipped then, but
		// the visibility below is still set.
		if (!isDestroy()) {
			Glide.with(this)
					.load(app.getLocaleStr().contains("zh") ? R.raw.edit_dest : R.raw.edit_dest_en)
					.into(imgEditDest);
		}

		// 座標多點 或 付款成功 不顯示
		imgEditDest.setVisibility(point != null && point.size() == 1 && !paySuccess ? View.VISIBLE : View.GONE);
	}

	/**
	 * Result handling lives inside QryOnCarCoupon; this only starts it with the order id.
	 */
	public final void showOnCarCouponDialog(String orderId) {
		QryOnCarCoupon qryOnCarCoupon = new QryOnCarCoupon(app, this);
		qryOnCarCoupon.executeOnExecutor(Executors.newSingleThreadExecutor(), orderId);
	}

	/**
	 * Fetches the fare first and then opens ChangePayMethodFragment. A fetched fare above zero
	 * wins as amt; otherwise the prefare gives amt and old; with neither, amt is left out.
	 * Example: fare 0 and a prefare fare of 200 give amt "200".
	 */
	public final void changePaymethod() {
		GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
			@Override
			public void onTaskCompleted(Integer fare) {
				JDialog.cancelLoading();

				Fragment f = new ChangePayMethodFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("work", work);

				if (fare > 0) {
					bundle.putString("amt", String.valueOf(fare));
				} else if (dispatchState.getPreFare() != null) {
					bundle.putString("amt", String.valueOf(dispatchState.getPreFare().getFare()));
					bundle.putString("old", String.valueOf(dispatchState.getPreFare().getOldFare()));
				}

				// The prefare is attached whichever amount was chosen above.
				if (dispatchState.getPreFare() != null) {
					bundle.putSerializable("prefare", dispatchState.getPreFare());
				}

				// A tip goes into the bundle only when it is above zero.
				if (work.getPayState() != null && work.getPayState().getTip() > 0)
					bundle.putString("tip", String.valueOf(work.getPayState().getTip()));
				bundle.putString("dphwid", work.getWorkId());
				f.setArguments(bundle);

				startFragment(f, "changePayMethodFragment", true);
			}
		});
		getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
	}

	/**
	 * Always asks the server to set the order to cash and ignores the reply. With isChangeCash
	 * false it opens PayMpayDriverRefused; with true it updates the local databases and redraws
	 * the payment view.
	 */
	public void cancelPay(boolean isChangeCash) {
		WidPayChange widPayChange = new WidPayChange(app, new OnTaskCompleted<Boolean>() {
			@Override
			public void onTaskCompleted(Boolean result) {
			}
		});
		WidPayChange.Request widPayChangeRequest = widPayChange.new Request(work.getWorkId(), "cash");
		widPayChange.executeOnExecutor(Executors.newSingleThreadExecutor(), widPayChangeRequest);

		if (!isChangeCash) {
			// A fresh bean replaces any earlier one, so an amount is carried over only when a
			// prefare exists.
			app.mTmpMpayBean = new TmpMpayBean();
			if (dispatchState.getPreFare() != null) {
				app.mTmpMpayBean.setAmt(String.valueOf(dispatchState.getPreFare().getFare()));
			}
			if (dispatchPayUi == 4)
				app.mTmpMpayBean.setSigningBean(payState.getSigning());

			Intent intent = new Intent(this, PayMpayDriverRefused.class);
			Bundle bundle = new Bundle();
			bundle.putInt("paySupportIndex", dispatchPayUi);
			bundle.putString("workId", work.getWorkId());
			intent.putExtras(bundle);
			// Request code 4 marks this result when the activity returns.
			startActivityForResult(intent, 4);
		}

		if (isChangeCash) {
			// The local pay state is set to cash first, so the WorkDb update below writes those
			// values.
			work.getPayState().setPaymethod(0, "");

			WorkDb workDb = new WorkDb(this);
			workDb.open();
			workDb.updatePaymethod(
					work.getWorkId(),
					work.getPayState().getPaymethod(),
					work.getPayState().getPaymethodV2(),
					work.getPayState().getEncodeCardNo(),
					work.getPayState().isBonus());
			workDb.close();

			HistoryDb historyDb = new HistoryDb(this);
			historyDb.open();
			// The history entry gets method 0 with the localized cash label.
			historyDb.updatePay(work.getWorkId(), 0, app.getString(R.string.cash));
			historyDb.close();

			// Card lookup reads payState: method 1 uses the third-party entry when PaymethodV2 is
			// non-empty, else the encoded card number; method 8 uses reimbursedCardNum if it is
			// stored and non-empty; any other case leaves the card null.
			PayCardBean creditCard = null;
			if (payState.getPaymethod() == 1) {
				PayDB payDB = new PayDB(app);
				payDB.open();

				if (payState.getPaymethodV2().length() > 0)
					creditCard = payDB.getThirdPayByPayId(payState.getPaymethodV2());
				else
					creditCard = payDB.getCreditCardByEncodeNum(payState.getEncodeCardNo());

				payDB.close();
			} else if (payState.getPaymethod() == 8 && businessSetting.contains("reimbursedCardNum") && businessSetting.getString("reimbursedCardNum", "").length() > 0) {
				PayDB payDB = new PayDB(app);
				payDB.open();
				creditCard = payDB.getCreditCardByNum(businessSetting.getString("reimbursedCardNum", ""));
				payDB.close();
			}

			// The view is redrawn from payState's method, the card found above and its welfare
			// fields.
			UiHelper.setPaymethodView(
					app,
					textPaymethod,
					new PayMethod(payState.getPaymethod(), ""),
					creditCard,
					false,
					new Welfare(payState.getWelfare(), payState.getWelfareUrl()));
		}
	}

	/**
	 * Locks the change button and marks paySuccess. The result dialog is queried only when
	 * isShowMsg is true and neither alert flag is set, so an alert the user has already closed is
	 * not fetched again.
	 */
	public final void onPaySuccess(boolean isShowMsg) {
		btnPaymethodChange.setText(app.getString(R.string.on_car_pay_success));
		btnPaymethodChange.setTextColor(getResources().getColor(R.color.text_normal));
		btnPaymethodChange.setEnabled(false);

		paySuccess = true;

		if (isShowMsg) {
			if (!businessSetting.getBoolean("isShowPaySuccessAlert", false) &&
					!businessSetting.getBoolean("isShowPayFailureAlert", false))
				getPayResult();
		}

		UiHelper.setLayoutPoint(layoutPoint, dispatchState.getPoint(), false, null);

		// 隱藏編輯目的地鈕
		imgEditDest.setVisibility(View.GONE);
	}

	/**
	 * 取付款狀態
	 */
	public final void getPayResult() {
		// cancel(true) keeps the old task's completion callback from running, so only the newest
		// query can open a dialog.
		if (payResult != null && payResult.getStatus() == AsyncTask.Status.RUNNING)
			payResult.cancel(true);

		payResult = new _178Result(app, new OnTaskCompletedOld() {
			@Override
			public void onTaskCompleted(String s) {
				try {
					JSONObject response = new JSONObject(s);
					// res is split on "|": index 6 holds the status code and index 5 the message.
					// A short array or bad JSON throws, and the catch below drops it, so no dialog
					// appears.
					String[] res = response.getString("res").split("\\|");

					// The stamp is saved for every parsed reply, whatever its code.
					businessSetting.edit().putString("pay_state_stamp", work.getPayState().getStateTime()).apply();
					switch (res[6]) {
						case "541": { // 付款成功
							String[] lines = res[5].split("\n");

							// The fee is read from the second message line, starting at character
							// 5; for example "abcde150" gives 150. Text that is not a number
							// throws and skips the dialog.
							String feeText = lines[1].substring(5, lines[1].length());
							int fee = Integer.valueOf(feeText);
							savePaySuccessInfo(fee);

							payAlert = JDialog.showDialog(
									OnCar.this,
									app.getString(R.string.mpay_confirm_transact_success),
									res[5],
									-1,
									new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPaySuccessAlert", true).apply();
											dialog.dismiss();
										}
									}});

							break;
						}
						// Codes 540 and 55x share the failure path; any other code does nothing.
						case "540":
						case "55x": {
							showPayFailureSound();

							JDialog.showDialog(
									OnCar.this,
									app.getString(R.string.note),
									res[5],
									-1,
									new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
											dialog.dismiss();
										}
									},
									app.getString(R.string.call_car_balance_not_enough_change_paymethod),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
											dialog.dismiss();

											// The second button fetches the fare, sets the order
											// to cash, then opens the mobile-payment page with the
											// car number and work id.
											GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
												@Override
												public void onTaskCompleted(Integer fare) {
													JDialog.cancelLoading();

													// Runs cancelPay(true) before the page change so
													// that the local order already shows cash.
													cancelPay(true);

													Bundle bundle = new Bundle();
													bundle.putString("mvpn", work.getCarInfo().getCarNo5());
													bundle.putString("encode", "3");
													bundle.putString("qrid", work.getWorkId());

													// Here the fetched fare is the only source of amt;
													// the prefare is not used.
													if (fare > 0) {
														bundle.putString("amt", String.valueOf(fare));
													}
													bundle.putString("dphwid", work.getWorkId());
													bundle.putBoolean("isLockDiscountPay", isLockDiscountPay());
													bundle.putBoolean("showChangeCashMsg", true);
													bundle.putBoolean("isMeterCallCar", dispatchState.isMeterCallCar());
													changePage(Page.PAGE_MPAY, bundle, null);
												}
											});
											getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
										}
									}});

							payFailure = true;

							break;
						}
					}
				} catch (Exception ignored) {
				}
			}
		});
		// These two lookups start on every call, without waiting for the query above.
		payResult.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());

		getWidEcidListDB();
		getWidEcidList();
	}

	/**
	 * Skipped while a payment dialog is showing. A non-null text opens a success dialog when the
	 * pay state is 1 and a failure dialog for any other state.
	 */
	public final void getWidEcidListDB() {
		if (payAlert != null && payAlert.isShowing())
			return;

		if (widEcidListDbGet != null && widEcidListDbGet.getStatus() == AsyncTask.Status.RUNNING)
			widEcidListDbGet.cancel(true);

		widEcidListDbGet = new WidEcidListDbGet(app, new OnTaskCompleted<String>() {
			@Override
			public void onTaskCompleted(String s) {
				if (s != null) {
					if (work.getPayState().getState() == 1) {
						payAlert = JDialog.showDialog(
								OnCar.this,
								app.getString(R.string.booking_airport_pay_state_success),
								s,
								-1,
								new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPaySuccessAlert", true).apply();
										dialog.dismiss();
									}
								}});
					} else {
						payFailure = true;

						payAlert = JDialog.showDialog(
								OnCar.this,
								app.getString(R.string.booking_airport_pay_state_failure),
								s,
								-1,
								new Object[]{app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
										dialog.dismiss();
									}
								},
								app.getString(R.string.call_car_balance_not_enough_change_paymethod),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										businessSetting.edit().putBoolean("isShowPayFailureAlert", true).apply();
										dialog.dismiss();

										// The amount order here is the reverse of changePaymethod:
										// a prefare wins over the fetched fare, and
										// isLockDiscountPay is sent only when the fetched fare is
										// used. Example: a prefare present with a fare of 300
										// gives amt from the prefare.
										GetPayFare getPayFare = new GetPayFare(app, new OnTaskCompleted<Integer>() {
											@Override
											public void onTaskCompleted(Integer fare) {
												JDialog.cancelLoading();

												cancelPay(true);

												Bundle bundle = new Bundle();
												bundle.putString("mvpn", work.getCarInfo().getCarNo5());
												bundle.putString("mid", work.getCarInfo().getMid());
												bundle.putString("encode", "3");
												bundle.putString("qrid", work.getWorkId());
												if (dispatchState.getPreFare() != null) {
													bundle.putString("amt", String.valueOf(dispatchState.getPreFare().getFare()));
													bundle.putString("old", String.valueOf(dispatchState.getPreFare().getOldFare()));

													bundle.putSerializable("prefare", dispatchState.getPreFare());

												} else if (fare > 0) {
													bundle.putString("amt", String.valueOf(fare));
													bundle.putBoolean("isLockDiscountPay", isLockDiscountPay());
												}

												if (work.getPayState() != null && work.getPayState().getTip() > 0)
													bundle.putString("tip", String.valueOf(work.getPayState().getTip()));

												bundle.putBoolean("isMeterCallCar", dispatchState.isMeterCallCar());
												// Unlike the getPayResult path, this bundle also
												// carries mid, point, tip and the prefare.
												bundle.putSerializable("point", dispatchState.getPoint());
												bundle.putString("dphwid", work.getWorkId());
												bundle.putBoolean("showChangeCashMsg", true);
												changePage(Page.PAGE_MPAY, bundle, null);
											}
										});
										getPayFare.executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
									}
								}});
					}
				}
			}
		});
		widEcidListDbGet.executeOnExecutor(Executors.newSingleThreadExecutor(), widEcidListDbGet.new Request(work.getWorkId()));
	}

	/**
	 * Shows nothing; it only saves the total from the pay detail when that total is above zero, so
	 * an empty or missing detail changes nothing.
	 */
	public final void getWidEcidList() {
		GetWidEcidList getWidEcidList = new GetWidEcidList(new OnTaskCompleted<WidEcid>() {
			@Override
			public void onTaskCompleted(WidEcid widEcid) {
				if (widEcid != null && widEcid.getPay_detail() != null) {
					if (widEcid.getPay_detail().getTotal() > 0) {
						savePaySuccessInfo(widEcid.getPay_detail().getTotal());
					}
				}
			}
		});

		getWidEcidList.executeOnExecutor(Executors.newSingleThreadExecutor(), getWidEcidList.new Request(work.getWorkId()));
	}

}
