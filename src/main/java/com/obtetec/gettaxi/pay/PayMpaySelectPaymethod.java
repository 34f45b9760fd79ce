/*
 * Lets the rider choose how to pay a taxi fare and then starts the mobile payment. All shared
 * state lives in app.mTmpMpayBean, which this screen reads and fills in. The list of methods comes
 * from app.mMpayMethod; a filtered copy is shown, and the last choice is saved under the "MPayUi"
 * key in BusSetting. Corporate signing or reimburse bills, balances and the QR merchant id load
 * through async tasks, and their callbacks refresh the UI and the next button. Pressing next runs
 * a chain of checks, copies the choice into the bean, and then moves to QR scanning, to fetching
 * an ecid, or to polling for the amount before opening PayMpayConfirmV2.
 */
package com.obtetec.gettaxi.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.BonusValidate;
import com.obtetec.gettaxi.asynctask.EcidCancel;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetEcid;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetMidAmtEcid;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.MpayQueryMvpn;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PartnerSalesItem;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PayMethodView;
import com.obtetec.util.JDialog;
import com.obtetec.util.PermissionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMpaySelectPaymethod extends ModuleActivity {
	/**
	 * Request code for returns from EditSigningFragment on the reimburse path; the fragment
	 * callback also feeds it into onActivityResult directly.
	 */
	public final int REQUEST_DISCOUNT = 4;
	public final int REQUEST_PREPAY = 5;
	public final int REQUEST_MPOINT = 6;
	public TaxiApp app;
	/**
	 * Set to true on each tick of the amount timer and cleared whenever the screen hands off to
	 * another screen; onResume checks it to restart doGetAmt after onPause cancelled the running
	 * poll.
	 */
	public boolean isPolling; // 是否轮询
	public RelativeLayout mask;
	public MtaxiButton btnBack;
	public MtaxiButton btnCancel;
	public MtaxiButton btnHelp;
	public MtaxiButton btnRequirePrice;
	public TextView textSid;
	public TextView textPrice;
	public TextView textSigning;
	public TextView textBalance;
	public TextView textDiscountTitle;
	public TextView textDiscountBalance;
	public TextView textDiscountPendingBalance;
	public TextView textChangeCashMsg;
	public CheckBox cbBonus;
	public LinearLayout viewPrice;
	public LinearLayout viewSigning;
	public LinearLayout viewBonus;
	public LinearLayout viewBalance;
	public LinearLayout layoutDiscount;
	public LinearLayout layoutDiscountPending;
	public LinearLayout layoutSid;
	public PayMethodView viewPaymethod;
	/**
	 * Drives almost every branch on this screen by its mType and mCode; setCreditCard sets it to
	 * null when a null card is reported.
	 */
	public MPayMethodItem selectedMpaymethod;
	public PayCardBean selectedCreditCard;
	public PaySigningBean selectedSigning;
	public PpeNegoMsgBean selectedNego;
	public PaySigningBean selectedReimburse;
	public PayCardBean selectedReimburseCard;
	public int selectedPayTabPosition; // 上次選擇的支付tab位置
	/**
	 * Static, so it is shared by every instance in the process; setSigning uses it to open the
	 * signing picker by itself at most once.
	 */
	public static boolean checkedSigning = false;
	/**
	 * Set to true only when a non-empty signing list arrives while "signing" is selected;
	 * setSigning reads signingList only after this flag is set.
	 */
	public boolean isQuerySigningComplete;
	public boolean isLockSigning;//預估車資因不能使用企業簽單
	/**
	 * Set when the rider leaves for a top-up from showErrorDialog and cleared on the next
	 * onResume.
	 */
	public boolean isAddPoint;
	/**
	 * Each balance stays null until its async task returns, so the balance checks in the next
	 * handler are skipped until a value exists.
	 */
	public MPointBalance mPointBalance = null;
	public PrePayBalanceP2 prePayBalance = null;
	public PrePayBalanceP2 discountBalanceP2 = null;
	public CountDownTimer timer;
	/**
	 * -1 is set by the cancel button and consumed once by the poll callback, which resets it to 0
	 * and stops quietly.
	 */
	public int timerStatus = 0;//0: idle 1: polling -1: cancel
	public boolean useBonus = false;
	public SharedPreferences settings;
	public SharedPreferences busSetting;
	public boolean isLockDiscount = false;
	public ArrayList<PaySigningBean> signingList;
	/**
	 * The copy shown to the rider and passed to toPaySelect, after the locked or add-point-only
	 * methods are removed.
	 */
	public ArrayList<MPayMethodItem> mMPayMethodList = new ArrayList<>();

	/**
	 * The latest amount poll. It is cancelled on pause, before a new poll starts, and whenever the
	 * rider opens the method picker.
	 */
	public GetMidAmtEcid getMidAmtEcid;

	/**
	 * Schedules the re-polls every 2 s; its callbacks are cleared on destroy, on cancel and when
	 * the amount arrives.
	 */
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_mpay_select_paymethod);
		// Views must exist before setListener attaches to them, and init last calls setNextEnable
		// and the renderers that touch those views.
		findView();
		setListener();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// init may already have cleared the bean and called finish, and onResume still runs after
		// that, so the null check guards every later use.
		if (app.mTmpMpayBean == null) {
			finish();
			return;
		}
		// While the price row is hidden, the amount is not yet known, so any stale value is
		// blanked and the next poll sets it again.
		if (viewPrice.getVisibility() == View.GONE) {
			app.mTmpMpayBean.setAmt("");
		}
		// onPause cancels an in-flight poll, so polling restarts here while the timer still marks
		// it as active.
		if (isPolling) {
			doGetAmt();
		}
		if (isAddPoint) {
			isAddPoint = false;
			if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("mpoint")) {
				getMPointBalance();
			} else if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("discount")) {
				getDiscountBalance();
			} else if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.getMode().equals("2")) {
				getPrePayBalance();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The dismissed mark goes to the bean's dphwid, or to the focused work's id when that is
		// empty; with neither, no mark is made.
		String tmpWorkId = (app.mTmpMpayBean != null) ? app.mTmpMpayBean.getDphwid() : null;
		if ((tmpWorkId == null || tmpWorkId.isEmpty()) && app.getFocusWork() != null) {
			tmpWorkId = app.getFocusWork().getWorkId();
		}
		if (tmpWorkId != null && !tmpWorkId.isEmpty()) {
			MtaxiActivity.markPayWorkDismissed(tmpWorkId);
		}
		if (app.mTmpMpayBean != null) {
			app.mTmpMpayBean.backFromSelectPaymethod();
		}
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 carries the picker result in the "paymethod" extra; any other result code
		// falls to break and changes nothing.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// Changing the method invalidates the current ecid. The server is asked to
					// cancel it, and the bean's ecid is cleared only when that call returns true.
					EcidCancel ecidCancel = new EcidCancel(app, new OnTaskCompleted<Boolean>() {
						@Override
						public void onTaskCompleted(Boolean result) {
							if (result) {
								app.mTmpMpayBean.setEcid(null);
							}
						}
					});
					ecidCancel.executeOnExecutor(Executors.newSingleThreadExecutor());

					// The chosen payUi is saved first, because setPaymethod below picks the
					// selected method by reading this key.
					busSetting.edit().putInt("MPayUi", data.getIntExtra("paymethod", 0)).commit();
					selectedNego = null;
					if (data.hasExtra("selectReimbursedCard")) {
						selectedReimburseCard = (PayCardBean) data.getSerializableExtra("selectReimbursedCard");
					}
					if (data.hasExtra("selectedTicketId")) { // 優惠票券
						String selectedTicketId = data.getStringExtra("selectedTicketId");
						app.setSelectedTicketId(selectedTicketId);
					}
					// Only paymethod values 4 and 8 carry a signing bill; in that case the
					// returned bill replaces both the signing and reimburse choices.
					if (data.getIntExtra("paymethod", 0) == 4 || data.getIntExtra("paymethod", 0) == 8 || data.getIntExtra("paymethod", 0) == 8) {
						if (data.hasExtra("signing")) {
							selectedSigning = null;
							selectedReimburse = null;
							selectedSigning = (PaySigningBean) data.getSerializableExtra("signing");
							if (data.hasExtra("nego")) {
								selectedNego = (PpeNegoMsgBean) data.getSerializableExtra("nego");
							}
							// Bills that require addresses also return the pickup and drop-off
							// points, which the next-button checks later read as origin and
							// destination.
							if (selectedSigning.isAddrMust()) {
								if (data.hasExtra("point") && data.getSerializableExtra("point") != null) {
									app.mTmpMpayBean.setPoint((ArrayList) data.getSerializableExtra("point"));//设置上下车地点
								}
							}
						}
					}
					// The method is rebuilt before getSigning, because getSigning branches on the
					// newly selected method.
					setPaymethod();
					getSigning();
					return;
				}
				break;
			// Reached from the picker or from the EditSigningFragment callbacks. With no reimburse
			// bill yet, the mode "4" list is fetched and its handler picks the first bill,
			// whatever the result code.
			case REQUEST_DISCOUNT:
				// 返回企業/個人-繳費
				if(selectedMpaymethod.getmCode().equals("reimburse")) {
					if (selectedReimburse == null) {
						getSigningListV3("4");
						return;
					}
					if (resultCode == RESULT_OK) {
						PaySigningBean signingBean = (PaySigningBean)data.getSerializableExtra("signing");
						if (signingBean != null) {
							selectedReimburse = signingBean;
							setSigning();
						}
						return;
					}
				}
				break;
			// Returned from PayMpayConfirmV2 with OK: the signing choice is dropped, and
			// getSigning reloads it from the bean or from the server.
			case 3:
				if (resultCode == RESULT_OK) {
					selectedSigning = null;
					getSigning();
				}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 101 is the camera request made from the next button. On a grant, the shared bean is
		// replaced by an empty TmpMpayBean, which discards the current selection, before the QR
		// scanner opens.
		if (requestCode == 101) {
			for (int i = 0; i < permissions.length; i++) {
				if (i < grantResults.length) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						app.mTmpMpayBean = new TmpMpayBean();
						startActivity(new Intent(this, PayMpayScanQrcode.class));
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops pending re-polls and the countdown, so that no callback runs against this activity
		// after it is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a running poll is cancelled; isPolling is left as it is so onResume can restart it.
		if (getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
			getMidAmtEcid.cancel(true);
		}
	}

	private void init() {
		hideKeyboard();
		// app must be set before anything else in init, since every later step reads
		// app.mTmpMpayBean or app.mMpayMethod.
		app = (TaxiApp) getApplicationContext();
		settings = getSharedPreferences("BankSetting", MODE_PRIVATE);
		busSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);

		// When no method list is cached, UiHelper is asked to load one; the next line reads
		// app.mMpayMethod directly.
		if (app.mMpayMethod == null) {
			UiHelper.getMPayMethod(this);
		}
		// A QR code already scanned but no payment methods available leaves nothing to pay with,
		// so the bean is dropped and the screen finishes.
		if (app.mMpayMethod.mMPayMethodItem != null && app.mMpayMethod.mMPayMethodItem.size() < 1 && app.mTmpMpayBean.getQrId().length() > 0) {
			app.mTmpMpayBean = null;
		}
		if (app.mTmpMpayBean == null) {
			finish();
			return;
		}
		// On a switch-to-cash prompt, the cash item is preselected and its payUi is saved, so
		// setPaymethod selects it again.
		if (app.mTmpMpayBean.isShowChangeCashMsg()) {
			selectedMpaymethod = MPayMethodItem.MPayMethodItemCash();
			busSetting.edit().putInt("MPayUi", selectedMpaymethod.getPayUi()).commit();
		}

		// For an on-car payment change of a dispatched work, MPayUi is forced to 1. A missing
		// default card id is filled with the first stored credit card, or left empty when none is
		// stored.
		if (app.mTmpMpayBean.isOnCarChangePay() && app.mTmpMpayBean.getDphwid() != null) {
			busSetting.edit().putInt("MPayUi", 1).apply();
			if (app.getSharedPreferences("BankSetting", MODE_PRIVATE).getString("id", "").isEmpty()) {
				PayDB payDB = new PayDB(this);
				payDB.open();
				final ArrayList<String> cardTypes = new ArrayList<>();
				cardTypes.add("creditcard");
				final ArrayList<PayCardBean> payCardBeans = payDB.getCreditCardListByTypes(cardTypes);
				payDB.close();
				if (payCardBeans.size() == 0) {
					app.getSharedPreferences("BankSetting", MODE_PRIVATE).edit().putString("id", "").apply();
				} else {
					app.getSharedPreferences("BankSetting", MODE_PRIVATE).edit().putString("id", payCardBeans.get(0).getId()).apply();
				}
			}
		}

		// Next stays disabled until a card, signing bill or balance turns it on. setInfo runs
		// before setPaymethod because it sets isLockSigning and isLockDiscount, which the filter
		// in setPaymethod reads.
		isQuerySigningComplete = false;
		setNextEnable(false);
		setInfo();
		setPaymethod();
		getSigning();

		Intent intent = getIntent();
		// In "ezpay" mode with amount, QR id and encode all non-empty, the checks are skipped and
		// the confirm screen opens directly under request 3.
		if(intent != null && "ezpay".equals(intent.getStringExtra("mode"))) {
			if (!"".equals(app.mTmpMpayBean.getAmt()) && !"".equals(app.mTmpMpayBean.getQrId()) && !"".equals(app.mTmpMpayBean.getEncode())) {
				app.mTmpMpayBean.setMpayMethod(selectedMpaymethod);
				isPolling = false;
				Intent i = new Intent(this, PayMpayConfirmV2.class);
				startActivityForResult(i, 3);
			}
		}

		if(app.mTmpMpayBean.isShowChangeCashMsg()){
			textChangeCashMsg.setVisibility(View.VISIBLE);
		}

		// When the fare and work id are already known, the flow is not add-point, and the method
		// is not cash, next is pressed automatically. The post runs after init returns, with a 50
		// ms delay for the mpoint or discount pay modes and none otherwise.
		if (app.mTmpMpayBean.getAmt() != null && app.mTmpMpayBean.getAmt().length() > 0 && !app.mTmpMpayBean.isOnCarChangePay()
				&& app.mTmpMpayBean.getDphwid() != null && !app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD) && (selectedMpaymethod != null && selectedMpaymethod.getmType() != 0)) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					btnRequirePrice.performClick();
				}
			}, app.mTmpMpayBean.getPayMode(app).equals("mpoint") || app.mTmpMpayBean.getPayMode(app).equals("discount") ? 50 : 0);

		}
	}

	private void findView() {
		mask = (RelativeLayout) findViewById(R.id.mask);
		btnBack = (MtaxiButton) findViewById(R.id.btn_back);
		btnHelp = (MtaxiButton) findViewById(R.id.btn_help);
		btnRequirePrice = (MtaxiButton) findViewById(R.id.btn_require_price);
		btnCancel = (MtaxiButton) findViewById(R.id.btn_cancel);
		viewPrice = (LinearLayout) findViewById(R.id.view_price);
		viewBonus = (LinearLayout) findViewById(R.id.view_bonus);
		viewSigning = (LinearLayout) findViewById(R.id.view_signing);
		viewBalance = (LinearLayout) findViewById(R.id.view_balance);
		textBalance = (TextView) findViewById(R.id.text_balance);
		viewPaymethod = (PayMethodView) findViewById(R.id.view_paymethod);
		// The card picked in the payment view becomes the selected card; next is enabled only
		// while a card is present.
		viewPaymethod.setCreditCardAction(new PayMethodView.CreditCardAction() {
			@Override
			public void setCreditCard(PayCardBean cardItem) {
				PayMpaySelectPaymethod.this.setCreditCard(cardItem);
				if (selectedCreditCard != null) {
					setNextEnable(true);
				} else {
					setNextEnable(false);
				}
			}
		});
		// Signing modes "5" and "4" keep next disabled, the same rule setSigning applies when it
		// picks a bill by itself.
		viewPaymethod.seteSigningAction(new PayMethodView.ESigningAction() {
			@Override
			public void setESigningBill() {
				setSigning();
				// 如果選擇其它公司簽單
				if (selectedSigning != null && !selectedSigning.getMode().equals("5") && !selectedSigning.getMode().equals("4")) {
					setNextEnable(true);
				} else {
					setNextEnable(false);
				}
			}
		});
		textSid = (TextView) findViewById(R.id.text_sid);
		textPrice = (TextView) findViewById(R.id.text_price);
		textSigning = (TextView) findViewById(R.id.text_signing);
		cbBonus = (CheckBox) findViewById(R.id.checkbox_use_bonus);
		layoutDiscount = (LinearLayout) findViewById(R.id.layout_discount);
		textDiscountTitle = (TextView) findViewById(R.id.text_discount_title);
		textDiscountBalance = (TextView) findViewById(R.id.text_discount_balance);
		layoutDiscountPending = (LinearLayout) findViewById(R.id.layout_discount_pending);
		textDiscountPendingBalance = (TextView) findViewById(R.id.text_discount_pending_balance);
		textChangeCashMsg = (TextView) findViewById(R.id.text_change_cash_msg);
		layoutSid = (LinearLayout) findViewById(R.id.layout_sid);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same dismissal marking as onBackPressed, except that here the bean must not be
				// null, because backFromSelectPaymethod is called on it directly.
				String workid = app.mTmpMpayBean != null ? app.mTmpMpayBean.getDphwid() : null;
				if ((workid == null || workid.isEmpty()) && app.getFocusWork() != null) {
					workid = app.getFocusWork().getWorkId();
				}
				if (workid != null && !workid.isEmpty()) {
					MtaxiActivity.markPayWorkDismissed(workid);
				}
				app.mTmpMpayBean.backFromSelectPaymethod();
				finish();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel request is sent, and its callback stops the timer and re-polls
				// whatever the result. timerStatus -1 makes a poll already in flight end silently,
				// and the ecid is cleared even when the server reports failure.
				EcidCancel ecidCancel = new EcidCancel(app, new OnTaskCompleted<Boolean>() {
					@Override
					public void onTaskCompleted(Boolean result) {
						if (timer != null) {
							timer.cancel();
						}
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						}
						timerStatus = -1;
						mask.setVisibility(View.GONE);
						app.mTmpMpayBean.setEcid(null);
					}
				});
				ecidCancel.executeOnExecutor(Executors.newSingleThreadExecutor());
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help screen replaces this one; this activity finishes without marking the
				// work dismissed.
				Intent i = new Intent(PayMpaySelectPaymethod.this, PayMpayDriverRefused.class);
				startActivity(i);
				finish();
			}
		});
		viewPaymethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Polling stops before the rider leaves for the picker, so no stale amount result
				// can open the confirm screen behind it.
				isPolling = false;
				if (getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
					getMidAmtEcid.cancel(true);
				}
				toPaySelect(PayMpaySelectPaymethod.this,
					mMPayMethodList,
					selectedMpaymethod,
					selectedCreditCard,
					selectedSigning,
					selectedNego,
					selectedPayTabPosition,
					false);
			}
		});
		cbBonus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The first six digits of the selected card are sent for validation, so
					// selectedCreditCard must be set and its number must have at least six
					// characters. An invalid answer unchecks the box, which runs this listener
					// again with false.
					BonusValidate bonusValidate = new BonusValidate(app,
						new OnTaskCompleted<BonusValidate.Response>() {
							@Override
							public void onTaskCompleted(BonusValidate.Response response) {
								if (response != null && response.isValid()) {
									useBonus = true;
								} else {
									useBonus = false;
									cbBonus.setChecked(false);
									JDialog.showMessage(PayMpaySelectPaymethod.this,
										app.getString(R.string.note),
										app.getString(R.string.call_car_no_bonus));
								}
								JDialog.cancelLoading();
							}
						});
					bonusValidate.executeOnExecutor(Executors.newSingleThreadExecutor(), selectedCreditCard.getCardNum().substring(0, 6));
					JDialog.showLoading(PayMpaySelectPaymethod.this, app.getString(R.string.waiting));
				} else {
					useBonus = false;
				}
			}
		});

		viewSigning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For "signing", the picker opens on its signing tab (last argument true). For
				// "reimburse" with a mode "4" bill that has a number, the bill is edited in
				// EditSigningFragment instead.
				if (selectedMpaymethod.getmCode().equals("signing")) {
					toPaySelect(PayMpaySelectPaymethod.this,
						mMPayMethodList,
						selectedMpaymethod,
						selectedCreditCard,
						selectedSigning,
						selectedNego,
						selectedPayTabPosition,
						true);
				} else if(selectedMpaymethod.getmCode().equals("reimburse")) {
					if(selectedReimburse != null && selectedReimburse.getMode().equals("4") && (selectedReimburse.getSigningNo().length() > 0)){
						EditSigningFragment editSigningFragment = new EditSigningFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("signing", selectedReimburse);
						bundle.putSerializable("nego", selectedNego);
						bundle.putInt("carpool_mode", 0);
						bundle.putBoolean("isShowTitleBar", true);
						editSigningFragment.setArguments(bundle);
						startFragment(editSigningFragment, "editSigningFragment", true);
						// The fragment returns its bundle through this callback, which calls
						// onActivityResult with REQUEST_DISCOUNT and OK so the edited bill
						// replaces selectedReimburse.
						editSigningFragment.setCallback(new EditSigningFragment.Callback() {
							@Override
							public void callback(Bundle b) {
								Intent intent = new Intent();
								intent.putExtras(b);
								onActivityResult(REQUEST_DISCOUNT, RESULT_OK, intent);
							}
						});
						return;
					}

					// With no bill to edit, the reimburse URL fetched by getPaymentRedirection
					// opens in a web view; without a URL, nothing happens.
					if (app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {
						MWebView.open(PayMpaySelectPaymethod.this, "", app.getMemberProfile().getReimburseUrl());
					}
				}
			}
		});

		// 叫車車資
		btnRequirePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each check below shows its own dialog and returns on failure. Anything thrown
				// inside the try is caught, and the press then ends without submitting.
				try {
                    // mType 0 is the cash item: the screen just closes, and an on-car change is
                    // flagged as changed to cash.
                    if (selectedMpaymethod.getmType() == 0) {
                        if (app.mTmpMpayBean != null) {
                            if (app.mTmpMpayBean.isOnCarChangePay()) {
                                app.mTmpMpayBean.setChangedToCash(true);
                            }
                        }
                        finish();
                        return;
                    }

					// Balance checks run only when the amount is known. Discount and prepaid
					// signing compare against a non-empty getOldFare, mpoint against getAmt. Example: discount
					// balance 120 with old fare "150" gives 120 < 150, so a dialog with @balance
					// 120 and @fare 150 appears and the method returns.
					if (app.mTmpMpayBean.getAmt() != null && app.mTmpMpayBean.getAmt().length() > 0) {
						if (selectedMpaymethod.getmCode().equals("discount")
							&& discountBalanceP2 != null && app.mTmpMpayBean.getOldFare().length() > 0 && discountBalanceP2.getBalance() < Integer.valueOf(app.mTmpMpayBean.getOldFare()))
						{
							// With a discount ticket selected, only an information dialog appears;
							// otherwise showErrorDialog also offers a top-up.
							if (app.mTmpMpayBean.getMpayMethod().getmCode().equals("discount") && app.getSelectedTicketId().length() > 0) {
								showDiscountTicketErrorDialog(app.getString(R.string.discount_call_car_not_enough_178pay)
									.replace("@balance", String.valueOf(discountBalanceP2.getBalance()))
									.replace("@fare", app.mTmpMpayBean.getOldFare()));
							} else {
								showErrorDialog(app.getString(R.string.mpoint_call_car_not_enough_178pay)
									.replace("@balance", String.valueOf(discountBalanceP2.getBalance()))
									.replace("@fare", app.mTmpMpayBean.getOldFare()));
							}
							return;
						} else if (selectedMpaymethod.getmCode().equals("mpoint") && mPointBalance != null && mPointBalance.getBalance() < Integer.valueOf(app.mTmpMpayBean.getAmt())) {
							showErrorDialog(app.getString(R.string.mpoint_call_car_not_enough_178pay)
								.replace("@balance", String.valueOf(mPointBalance.getBalance()))
								.replace("@fare", app.mTmpMpayBean.getAmt()));
							return;
						} else if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.getMode().equals("2")) {
							if (prePayBalance != null && app.mTmpMpayBean.getOldFare().length() > 0 && prePayBalance.getBalance() < Integer.valueOf(app.mTmpMpayBean.getOldFare())) {
								showErrorDialog(app.getString(R.string.mpoint_call_car_not_enough_178pay)
									.replace("@balance", String.valueOf(prePayBalance.getBalance()))
									.replace("@fare", app.mTmpMpayBean.getOldFare()));
								return;
							}
						}
					}

					//使用信用卡但是未申請過
					if (selectedMpaymethod.getmType() == 1 && getSelectedCreditCard() != null && getSelectedCreditCard().getCardNum().equals(app.getString(R.string.mpay_px_pay)) && settings.getString("PxPayToken", "").length() == 0) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
							app.getString(R.string.note),
							app.getString(R.string.mpay_px_pay_binding_msg),
							-1,
							app.getString(R.string.mpoint_change_paymethod),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									toPaySelect(PayMpaySelectPaymethod.this,
										mMPayMethodList,
										selectedMpaymethod,
										selectedCreditCard,
										selectedSigning,
										selectedNego,
										selectedPayTabPosition,
										false);
								}
							},
							app.getString(R.string.mpay_px_pay_binding),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(PayMpaySelectPaymethod.this, PayNewPxPay.class);
									startActivity(intent);
								}
							});
						return;
					} else if (selectedMpaymethod.getmType() == 1
						&& getSelectedCreditCard() != null
						&& app.mTmpMpayBean.isAddPoint()
						&& app.mTmpMpayBean.getBankAllowedList() != null)
					{
						if (!isBankAllowed(selectedCreditCard)) {
							return;
						}
					}

					//使用credit但是被鎖id
					if (selectedMpaymethod.getmType() == 1 && getSelectedCreditCard() != null && getSelectedCreditCard().getLockMsg() != null && getSelectedCreditCard().getLockMsg().length() > 0) {
						JDialog.cancelLoading();
						JDialog.showDialog(PayMpaySelectPaymethod.this,
							app.getString(R.string.note),
							getSelectedCreditCard().getLockMsg(),
							-1,
							app.getString(R.string.booking_need_card_action),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									viewPaymethod.performClick();
								}
							});
						return;
					}
					//差旅費-簽帳單未選
					if (selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse == null) {
						showReimburseErrorAlert(app.getString(R.string.reimburse_signing_bill_none_info));
						return;
					}
					//差旅費-簽帳單已選/信用卡未選
					if (selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse != null && (selectedReimburseCard == null || (selectedReimburseCard != null && selectedReimburseCard.getCardType().equals("ThirdPay")))) {
						showReimburseErrorAlert(app.getString(R.string.reimburse_call_car_credit_card_not_selected_msg));
						return;
					}
					//e單未輸入專案名稱(專案名稱必填)
					if(selectedMpaymethod.getmCode().equals("signing")
							&& selectedSigning != null &&
							EditSigningFragment.requiredProjectList.contains(selectedSigning.getCompanyId())  &&
								selectedSigning.getProjectId().length() == 0) {

						JDialog.cancelLoading();
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_need_project_msg),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toPaySelect(PayMpaySelectPaymethod.this,
												mMPayMethodList,
												selectedMpaymethod,
												selectedCreditCard,
												selectedSigning,
												selectedNego,
												selectedPayTabPosition,
												true);
										dialog.dismiss();
									}
								});
						return;
					}
					//E單需要編輯任務但未編輯
					if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.getCompanyId().equals("16446274") && selectedSigning.getSigningTask() == null) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_need_memo_task_msg),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						return;
					}

					//e單需要輸入備註,但是未輸入
					if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null &&
							((selectedSigning.isNewVersion() && selectedSigning.isMemoFlag())
									|| (!selectedSigning.isNewVersion() && selectedSigning.getCompanyId().equals("16446274"))
							) && selectedSigning.getMemo().length() == 0) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_need_memo_msg),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toPaySelect(PayMpaySelectPaymethod.this,
												mMPayMethodList,
												selectedMpaymethod,
												selectedCreditCard,
												selectedSigning,
												selectedNego,
												selectedPayTabPosition,
												true);
										dialog.dismiss();
									}
								});
						return;
					}
					//e單需要輸入'上車地點',但是未輸入
					if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.isAddrMust()  && app.mTmpMpayBean.getOrigin() == null) {
						JDialog.cancelLoading();
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_bill_origin_call_car_hint),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toPaySelect(PayMpaySelectPaymethod.this,
												mMPayMethodList,
												selectedMpaymethod,
												selectedCreditCard,
												selectedSigning,
												selectedNego,
												selectedPayTabPosition,
												true);
										dialog.dismiss();
									}
								});
						return;
					}
					//e單需要輸入'下車地點',但是未輸入
					if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.isAddrMust()  && app.mTmpMpayBean.getDestination() == null) {
						JDialog.cancelLoading();
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_bill_destination_call_car_hint),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										toPaySelect(PayMpaySelectPaymethod.this,
												mMPayMethodList,
												selectedMpaymethod,
												selectedCreditCard,
												selectedSigning,
												selectedNego,
												selectedPayTabPosition,
												true);
										dialog.dismiss();
									}
								});
						return;
					}
					//報銷訂單需要輸入備註,但是未輸入
					if (selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse != null && selectedReimburse.isMemoFlag() && selectedReimburse.getMemo().length() == 0) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
								app.getString(R.string.note),
								app.getString(R.string.esigning_need_memo_msg),
								-1,
								app.getString(R.string.understand),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EditSigningFragment editSigningFragment = new EditSigningFragment();
										Bundle bundle = new Bundle();
										bundle.putSerializable("signing", selectedReimburse);
										bundle.putSerializable("nego", selectedNego);
										bundle.putInt("carpool_mode", 0);
										bundle.putBoolean("isShowTitleBar", true);
										editSigningFragment.setArguments(bundle);
										startFragment(editSigningFragment, "editSigningFragment", true);
										editSigningFragment.setCallback(new EditSigningFragment.Callback() {
											@Override
											public void callback(Bundle b) {
												Intent intent = new Intent();
												intent.putExtras(b);
												onActivityResult(REQUEST_DISCOUNT, RESULT_OK, intent);
											}
										});
										dialog.dismiss();
									}
								});
						return;
					}
				} catch (Exception e) {
					e.getMessage();
					return;
				}

				// The mask is hidden when the price is known or no QR id exists yet. The price is
				// the old fare for type 6, or type 3 other than reimburse, and the amount
				// otherwise. Example: a card method with amount "" and a scanned QR gives false ||
				// false, so the mask shows while the amount is fetched.
				mask.setVisibility((!"".equals((selectedMpaymethod.getmType() == 3 && !selectedMpaymethod.getmCode().equals("reimburse")) || selectedMpaymethod.getmType() == 6 ? app.mTmpMpayBean.getOldFare() : app.mTmpMpayBean.getAmt()))
					&& (selectedMpaymethod.getmType() == 3
					&& !selectedMpaymethod.getmCode().equals("reimburse")
					|| selectedMpaymethod.getmType() == 6
					? app.mTmpMpayBean.getOldFare() != null
					: app.mTmpMpayBean.getAmt() != null)
					|| app.mTmpMpayBean.getQrId().length() == 0 ? View.GONE : View.VISIBLE);
				// Copies the selection into the bean; any mType other than 1, 3 and 6 leaves the
				// card, signing and nego on the bean untouched.
				switch (selectedMpaymethod.getmType()) {
					case 1: // 信用卡
						app.mTmpMpayBean.setCardBean(selectedCreditCard);
						app.mTmpMpayBean.setUseBonus(cbBonus.isChecked());
						app.mTmpMpayBean.setSigningBean(null);
						app.mTmpMpayBean.setNegoBean(null);
						break;
					case 3:
					case 6:
						if (selectedMpaymethod.getmCode().equals("signing")
							|| selectedMpaymethod.getmCode().equals("ebillqr"))
						{
							// A missing bill triggers a reload through getSigning and ends this
							// press; the rider has to press next again once the bill arrives.
							if (selectedSigning == null) {
								getSigning();
								return;
							}
							// 是否在搭車時間
							if (!selectedSigning.isRideTime()) {
								JDialog.showDialog(PayMpaySelectPaymethod.this, null,
									selectedSigning.getRideTimeMsg(), -1);
								return;
							}
							//選擇信用pay但未選信用卡
							if ("3".equals(selectedSigning.getMode()) && null == selectedCreditCard) {
								mask.setVisibility(View.GONE);
								showCreditSigningNoCreditCardDialog();
								return;
							}

							if (selectedSigning.getMode().equals("3")) {
								app.mTmpMpayBean.setCardBean(selectedCreditCard);
							} else {
								app.mTmpMpayBean.setCardBean(null);
							}
							app.mTmpMpayBean.setUseBonus(false);
							app.mTmpMpayBean.setSigningBean(selectedSigning);
							app.mTmpMpayBean.setNegoBean(selectedNego);

							// A negotiated fixed price replaces the price row text, and in the
							// branch below it counts as a known amount.
							if (selectedNego != null
								&& selectedNego.getPrice() != null
								&& selectedNego.getPrice().length() > 0)
							{
								StringBuilder strPrice = new StringBuilder(getString(R.string.esigning_bill_pricing_method_fixed));
								strPrice.append(String.format("$%s", selectedNego.getPrice()));
								textPrice.setText(strPrice.toString());
								viewPrice.setVisibility(View.VISIBLE);
							}
						} else if (selectedMpaymethod.getmCode().equals("reimburse")) {
							app.mTmpMpayBean.setCardBean(selectedReimburseCard);
							app.mTmpMpayBean.setSigningBean(selectedReimburse);
							app.mTmpMpayBean.setNegoBean(null);
						}
						break;
				}
				app.mTmpMpayBean.setMpayMethod(selectedMpaymethod);
				// Pay mode derivation: types 3 and 6 give dpoint, reimburse (only for a numbered
				// mode "4" bill) or voucher; a type 1 card of type ANDROIDPAY gives "androidpay";
				// ThirdPay uses the card number itself. Otherwise "point" is set only for mpoint
				// with a positive balance, and the default stays "credit".
				String payMode = "credit";
				if (app.mTmpMpayBean.getMpayMethod().getmType() == 3 ||
					app.mTmpMpayBean.getMpayMethod().getmType() == 6)
				{
					if (selectedMpaymethod.getmCode().equals("discount")) {
						payMode = "dpoint";
					} else if (selectedMpaymethod.getmCode().equals("reimburse") && selectedReimburse != null && selectedReimburse.getMode().equals("4") && selectedReimburse.getSigningNo().length() > 0) {
						payMode = "reimburse";
					} else {
						payMode = "voucher";
					}
				} else if (app.mTmpMpayBean.getMpayMethod().getmType() == 1 &&
					"ANDROIDPAY".equals(app.mTmpMpayBean.getCardBean().getCardType()))
				{
					payMode = "androidpay";
				} else if (app.mTmpMpayBean.getMpayMethod().getmType() == 1 &&
					"ThirdPay".equals(app.mTmpMpayBean.getCardBean().getCardType()))
				{
					payMode = app.mTmpMpayBean.getCardBean().getCardNum();
				} else if (selectedMpaymethod.getmCode().equals("mpoint") &&
					mPointBalance != null && mPointBalance.getBalance() > 0)
				{
					app.mTmpMpayBean.setCardBean(null);
					app.mTmpMpayBean.setSigningBean(null);
					app.mTmpMpayBean.setNegoBean(null);
					payMode = "point";
				}
				app.mTmpMpayBean.setPayMode(payMode);

				// 新版簽單未選任務時預設第一個任務
				if ((app.mTmpMpayBean.getMpayMethod().getmCode().equals("signing") || app.mTmpMpayBean.getMpayMethod().getmCode().equals("ebillqr") || app.mTmpMpayBean.getMpayMethod().getmCode().equals("reimburse"))
					&& app.mTmpMpayBean.getSigningBean().isNewVersion()
					&& app.mTmpMpayBean.getSigningBean().getSigningTask() == null
					&& app.mTmpMpayBean.getSigningBean().getTask() != null
					&& app.mTmpMpayBean.getSigningBean().getTask().size() > 0){
					app.mTmpMpayBean.getSigningBean().setSigningTask(app.mTmpMpayBean.getSigningBean().getTask(0));
				}

				// With no QR id yet, the rider is sent to obtain one: the QR method needs the
				// camera (otherwise request 101), and any other method opens PayMpayMvpnV2.
				if (app.mTmpMpayBean.getQrId().length() == 0) {
					if (app.mTmpMpayBean.getMethod() == TmpMpayBean.MPAY_METHOD_QR) {
						if (checkCameraPermission()) {
							// 攝影機權限
							Intent intent = new Intent(PayMpaySelectPaymethod.this, PayMpayScanQrcode.class);
							startActivity(intent);
						} else {
							PermissionTool.requestCameraPermission(PayMpaySelectPaymethod.this, 101);
						}
					} else {
						Intent intent = new Intent(PayMpaySelectPaymethod.this, PayMpayMvpnV2.class);
						startActivity(intent);
					}
				} else {
					// An existing ecid is reused. With a known amount or negotiated price, the
					// confirm screen opens under request 3; otherwise polling starts. Without an
					// ecid, getEcid does the same once one is issued.
					if (app.mTmpMpayBean.getEcid() != null && app.mTmpMpayBean.getEcid().length() > 0) {
						if ((app.mTmpMpayBean.getAmt() != null && app.mTmpMpayBean.getAmt().length() > 0) || (selectedNego != null && selectedNego.getPrice() != null && selectedNego.getPrice().length() > 0)) {
							isPolling = false;
							Intent intent = new Intent(PayMpaySelectPaymethod.this, PayMpayConfirmV2.class);
							startActivityForResult(intent, 3);
							mask.setVisibility(View.GONE);
						} else {
							timerStatus = 1;
							// The timer does not poll by itself; its ticks mark polling active
							// every 2000 ms, and onFinish sets timerStatus 0. Example: a 60000 ms
							// timeout means that any poll failing after about 60 s shows the
							// failure dialog instead of rescheduling.
							timer = new CountDownTimer(app.getPaySettings().getQrpay_timeout(), 2000L) {
								@Override
								public void onTick(long millisUntilFinished) {
									timerStatus = 1;
									isPolling = true;
								}

								@Override
								public void onFinish() {
									timerStatus = 0;
									isPolling = false;
								}
							}.start();

							doGetAmt();
						}
					} else {
						getEcid();
					}
				}
			}
		});

		layoutDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same hand-off as the payment view: polling stops, then the picker opens.
				isPolling = false;
				if (getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
					getMidAmtEcid.cancel(true);
				}
				toPaySelect(PayMpaySelectPaymethod.this,
					mMPayMethodList,
					selectedMpaymethod,
					selectedCreditCard,
					selectedSigning,
					selectedNego,
					selectedPayTabPosition,
					false);
			}
		});
	}

	public final void setInfo() {
		// Text for the merchant row: a non-add flow with a sid shows it and copies it into mvpn;
		// add flows show a label for the add pay mode (other modes leave the text unchanged); a QR
		// id alone triggers an async lookup; otherwise the row is hidden.
		if (!app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD) &&
			app.mTmpMpayBean.getSid() != null && app.mTmpMpayBean.getSid().length() > 0)
		{
			textSid.setText(app.getString(R.string.mpay_confirm_pay_info_sid_msg)
				.replace("@mvpn", app.mTmpMpayBean.getSid()));
			app.mTmpMpayBean.setMvpn(app.mTmpMpayBean.getSid());
		} else if (app.mTmpMpayBean.getCmd().equals(TmpMpayBean.PAY_CMD_ADD)) {
			switch (app.mTmpMpayBean.getAddPointPayMode()) {
				case "point_add":
					textSid.setText(app.getString(R.string.mpoint_third_pay_add));
					break;
				case "voucher_add":
					textSid.setText(app.getString(R.string.point_apply_prepay));
					break;
				case "dpoint_add":
					textSid.setText(app.getString(R.string.discount_pay_add));
					break;
			}
		} else if (app.mTmpMpayBean.getQrId() != null && app.mTmpMpayBean.getQrId().length() > 0) {
			// queryMvpnHandler fills the sid and mid from the reply and then writes the row text.
			MpayQueryMvpn mpayQueryMvpn = new MpayQueryMvpn(app, queryMvpnHandler);
			mpayQueryMvpn.executeOnExecutor(Executors.newSingleThreadExecutor(),
				app.mTmpMpayBean.getEncode(),
				app.mTmpMpayBean.getQrId());
		} else {
			layoutSid.setVisibility(View.GONE);
		}

		// A book type containing the discount cost label locks out signing; a pre-fare order locks
		// both signing and discount. setPaymethod then removes those items.
		if(app.mTmpMpayBean != null && null != app.mTmpMpayBean.getBookType() && app.mTmpMpayBean.getBookType().contains(app.getString(R.string.booking_delivery_detail_discount_cost))){
			isLockSigning = true;
		}

		if(app.mTmpMpayBean != null && app.mTmpMpayBean.isPreFare()){
			isLockSigning = true;
			isLockDiscount = true;
		}

	}

	private void setPaymethod() {
		// The list is rebuilt on every call: cash first when the switch-to-cash prompt applies,
		// then every cached method.
		mMPayMethodList.clear();
		if(app.mTmpMpayBean.isShowChangeCashMsg())
			mMPayMethodList.add(MPayMethodItem.MPayMethodItemCash());
		mMPayMethodList.addAll(app.mMpayMethod.mMPayMethodItem);
		// The loop iterates over a copy, so items can be removed from mMPayMethodList without
		// breaking the iteration. Add-point flows drop types 3 and 6 and mpoint, because those
		// cannot be used to top up.
		for (MPayMethodItem item : new ArrayList<>(mMPayMethodList)) {
			if (app.mTmpMpayBean.isAddPoint() && (item.getmType() == 3 || item.getmCode().equals("mpoint") || item.getmType() == 6)
				|| ((item.getmCode().equals("signing") || item.getmCode().equals("ebillqr")) && isLockSigning)
				|| (item.getmCode().equals("discount") && isLockDiscount)) {
				mMPayMethodList.remove(item);
			}
		}

		try {
			// The saved MPayUi defaults to the first filtered item's payUi. The selection starts
			// as the first filtered item and is replaced by the first
			// filtered item with a matching payUi.
			int payMethodUI = busSetting.getInt("MPayUi", mMPayMethodList.get(0).getPayUi());
			this.selectedMpaymethod = mMPayMethodList.get(0);
			for (MPayMethodItem item : mMPayMethodList) {
				if (item.getPayUi() == payMethodUI) {
					this.selectedMpaymethod = item;
					break;
				}
			}
			setSelectedPayTabPosition();
		} catch (Exception e) {
			this.selectedMpaymethod = mMPayMethodList.get(0);
			busSetting.edit().putInt("MPayUi", mMPayMethodList.get(0).getPayUi()).commit();
		}
		// All optional rows start hidden; the balance, discount and signing handlers show them
		// again when their data arrives.
		viewBonus.setVisibility(View.GONE);
		viewSigning.setVisibility(View.GONE);
		viewBalance.setVisibility(View.GONE);
		layoutDiscount.setVisibility(View.GONE);
		if(selectedMpaymethod.getmCode().equals("reimburse")){
			viewPaymethod.setPaymethod(selectedMpaymethod, selectedReimburseCard, app);
		} else {
			// When paying a dispatched work that is also the focused work, the view is given the
			// first stored credit card, or null when none is stored.
			if (app.mTmpMpayBean != null && app.mTmpMpayBean.getDphwid() != null && app.mTmpMpayBean.getDphwid().length() > 0 && app.getFocusWork() != null && app.getFocusWork().getWorkId() != null) {
				PayDB payDB = new PayDB(this);
				payDB.open();
				final ArrayList<String> cardTypes = new ArrayList<>();
				cardTypes.add("creditcard");
				final ArrayList<PayCardBean> payCardBeans = payDB.getCreditCardListByTypes(cardTypes);
				payDB.close();
				if (payCardBeans.size() == 0) {
					viewPaymethod.setPaymethod(selectedMpaymethod, null, app);
				} else {
					viewPaymethod.setPaymethod(selectedMpaymethod, payCardBeans.get(0), app);
				}
			} else {
				viewPaymethod.setPaymethod(selectedMpaymethod, app);
			}
		}
		if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("mpoint")) {
			getMPointBalance();
		}
		if (selectedMpaymethod != null && selectedMpaymethod.getmCode().equals("discount")) {
			layoutDiscount.setVisibility(View.VISIBLE);
			// With a ticket id, the ticket's own balance is fetched and the pending row is hidden;
			// otherwise the general discount balance is fetched with its pending row.
			if (app.getSelectedTicketId().length() > 0) {
				textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
				textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
				layoutDiscountPending.setVisibility(View.INVISIBLE);
				getDiscountTicketByID();
			} else {
				textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
				textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
				layoutDiscountPending.setVisibility(View.VISIBLE);
				getDiscountBalance();
			}

		}
		if (selectedMpaymethod != null) {
			// The same old-fare versus amount rule as the mask decides which price to show; a
			// blank or null price switches the button to request-price when a QR exists, and to
			// request-driver-info when none does.
			String price = (selectedMpaymethod.getmType() == 3 && !selectedMpaymethod.getmCode().equals("reimburse")) || selectedMpaymethod.getmType() == 6 ? app.mTmpMpayBean.getOldFare() : app.mTmpMpayBean.getAmt();
			if (!"".equals(price) && (selectedMpaymethod.getmType() != 3
					&& selectedMpaymethod.getmType() != 6
					? app.mTmpMpayBean.getAmt() != null
					: app.mTmpMpayBean.getOldFare() != null)) {
				textPrice.setText(app.getString(R.string.mpay_confirm_pay_info_price_msg)
						.replace("@price", price));
				btnRequirePrice.setText(app.getString(R.string.next));
				viewPrice.setVisibility(View.VISIBLE);
			} else if (app.mTmpMpayBean.getQrId().length() > 0) {
				btnRequirePrice.setText(app.getString(R.string.mpay_confirm_require_price));
				viewPrice.setVisibility(View.GONE);
			} else {
				btnRequirePrice.setText(app.getString(R.string.mpay_confirm_require_driver_info));
			}
		}
		// The cash item always enables next and relabels it, because the next handler only closes
		// the screen for cash.
		if(selectedMpaymethod != null && selectedMpaymethod.getmType() == 0){
			btnRequirePrice.setText(app.getString(R.string.understand));
			textChangeCashMsg.setVisibility(View.VISIBLE);
			setNextEnable(true);
		} else {
			textChangeCashMsg.setVisibility(View.GONE);
		}
	}

	public final void setCreditCard(PayCardBean cardItem) {
		// A null card also clears selectedMpaymethod, so callers must reselect a method before
		// code that reads its code or type.
		selectedCreditCard = cardItem;
		if (selectedCreditCard == null) {
			selectedMpaymethod = null;
		}
	}

	private void getSigning() {
		if(selectedMpaymethod == null || selectedMpaymethod.getmCode() == null){
			return;
		}

		// An existing signing bill is rendered directly; otherwise the full list is fetched with
		// an empty mode, and reimburse fetches only mode "4" bills.
		if(selectedMpaymethod.getmCode().equals("signing") || selectedMpaymethod.getmCode().equals("ebillqr")){
			if (selectedSigning != null) {
				setSigning();
			} else {
				getSigningListV3("");
			}
		} else if(selectedMpaymethod.getmCode().equals("reimburse")) {
			getSigningListV3("4");
		}
	}


	private void setSigning() {
		viewSigning.setVisibility(View.VISIBLE);
		textSigning.setVisibility(View.VISIBLE);

		// The reimburse label uses the first 4 characters of the company name inside
		// reimburse_slide_msg and the last 3 characters of the signing number. Names shorter than
		// 4 are shown as they are, and then the "@no" replacement finds nothing.
		if(selectedMpaymethod.getmCode().equals("reimburse")) {
			setCreditCardList();
			if(selectedReimburse != null && selectedReimburse.getMode().equals("4") && (selectedReimburse.getSigningNo().length() > 0)){
				String reimburseLabel = selectedReimburse.getCompanyName().length() >= 4 ? app.getString(R.string.reimburse_slide_msg).replace("@cname", selectedReimburse.getCompanyName().substring(0,4)) : selectedReimburse.getCompanyName();

				reimburseLabel = reimburseLabel.replace("@no", selectedReimburse.getSigningNo().substring(selectedReimburse.getSigningNo().length() - 3));
				textSigning.setText(reimburseLabel);
				setNextEnable(true);
			} else {
				// With no usable reimburse bill, the apply URL is fetched, so the signing row and
				// the dialogs can link to it.
				getPaymentRedirection();
				textSigning.setText(app.getString(R.string.reimburse_signing_bill_none));
			}
			return;
		}


		// The bean's signing and nego take precedence, so a choice already saved on the bean
		// survives the screen being rebuilt.
		if (app.mTmpMpayBean != null && app.mTmpMpayBean.getSigningBean() != null) {
			selectedSigning = app.mTmpMpayBean.getSigningBean();
		}
		if (app.mTmpMpayBean != null && app.mTmpMpayBean.getNegoBean() != null) {
			selectedNego = app.mTmpMpayBean.getNegoBean();
		}
		if (selectedSigning != null) {
			// The company id is remembered, so the next auto-pick from a signing list prefers the
			// same company.
			settings.edit().putString("signing_company_id", selectedSigning.getCompanyId())
				.apply();

			// Mode "2" bills are prepaid, so their balance is fetched for the next-button check.
			if (selectedSigning.getMode().equals("2")) {
				getPrePayBalance();
			}

			if (selectedSigning.isRideTime()) {
				// Label format: entry name, a dash, the last three characters of the signing
				// number, then the nego address and price, or the meter text, in parentheses.
				// Bills outside ride time show the department and the ride-time message instead.
				StringBuilder signingStr = new StringBuilder(selectedSigning.isNewVersion()?selectedSigning.getAppEntry():app.getString(R.string.slide_call_car_esigning_bill_text_default))
					.append("-")
					.append(selectedSigning.getSigningNo().substring(selectedSigning.getSigningNo().length() - 3))
					.append("(");

				if(null != selectedNego) {
					signingStr.append(String.format("%s$%s", selectedNego.getOf_addr(), selectedNego.getPrice()));
				} else {
					signingStr.append(app.getString(R.string.call_car_esigning_bill_text_nego_meter));
				}

				signingStr.append(")");
				textSigning.setText(signingStr.toString());
			} else {
				StringBuilder esigningStr = new StringBuilder(selectedSigning.isNewVersion()?selectedSigning.getAppEntry():app.getString(R.string.slide_call_car_esigning_bill_text_default))
					.append("-")
					.append(selectedSigning.getDepartment())
					.append(": ").append(selectedSigning.getRideTimeMsg());
				textSigning.setText(esigningStr.toString());
			}
		} else {
			// signingList is read only after the handler set this flag, so it is non-null here.
			if (isQuerySigningComplete) {
				if (signingList.size() > 0) {
					String companyId = settings.getString("signing_company_id", "");
					for (PaySigningBean bean : signingList) {
						// Beans whose quota is present but has no entry for key -1 are skipped, as
						// are bills outside ride time or ones that return rider info.
						if (null != bean.getQuota() && (null == bean.getQuota() || null == bean.getQuota().get(-1))) {
							continue;
						}
						if (!bean.isRideTime() || bean.isReturnRiderInfo()) {
							continue;
						}
						// A bill from the remembered company wins and ends the loop. Otherwise the
						// first bill with a mode other than "5" or "4" is kept while the loop goes
						// on looking for that company.
						if (companyId.equals(bean.getCompanyId())) {
							selectedSigning = bean;
							selectedNego = null;
							break;
						}
						if (selectedSigning == null
							&& !bean.getMode().equals("5")
							&& !bean.getMode().equals("4"))
						{
							selectedSigning = bean;
							selectedNego = null;
						}
					}
					// 如果選擇其它公司簽單
					if (selectedSigning != null && !selectedSigning.getMode().equals("5") && !selectedSigning.getMode().equals("4")) {
						// Rendering goes through setSigning again, now taking the selectedSigning
						// branch.
						setSigning();
						setNextEnable(true);
						return;
					}

					textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
					// When no bill is usable, the picker opens by itself once per process, through
					// the static flag.
					if (!checkedSigning) {
						viewSigning.performClick();
						checkedSigning = true;
					}

				} else {
					textSigning.setText(app.getString(R.string.call_car_esigning_none));
				}
			} else {
				textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
			}
		}
	}

	private void setNextEnable(boolean isEnable) {
		// Disabled means dimmed to 0.3 alpha and not clickable; every async handler and picker
		// callback goes through this to gate the next button.
		if (isEnable) {
			btnRequirePrice.setAlpha(1.0f);
			btnRequirePrice.setClickable(true);
		} else {
			btnRequirePrice.setAlpha(0.3f);
			btnRequirePrice.setClickable(false);
		}
	}

	public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {

		@Override
		public void onTaskCompleted(ArrayList<PaySigningBean> result) {
			JDialog.cancelLoading();
			// 如果選擇企業-繳費
			if(result != null && result.size() > 0 && selectedMpaymethod.getmCode().equals("signing") ){
				isQuerySigningComplete = true;
				signingList = result;
				setSigning();
			}
			// 如果有選擇差旅費-繳費
			if(selectedMpaymethod.getmCode().equals("reimburse")){
				if(result != null && result.size() > 0){
					selectedReimburse = result.get(0);
				}
				setSigning();
			}

		}
	};

	private void doGetAmt() {
		// Only one poll runs at a time: a running task is cancelled before the next is created,
		// and nothing starts while the bean or its QR id is null.
		if (getMidAmtEcid != null && getMidAmtEcid.getStatus() == AsyncTask.Status.RUNNING) {
			getMidAmtEcid.cancel(true);
		}

		if (app.mTmpMpayBean != null && app.mTmpMpayBean.getQrId() != null) {
			getMidAmtEcid = new GetMidAmtEcid(app, new OnTaskCompleted<GetMidAmtEcid.Result>() {
				@Override
				public void onTaskCompleted(GetMidAmtEcid.Result result) {
					// A successful poll stops the timer and re-polls and opens the confirm screen
					// under request 3.
					if (result != null && result.getResult()) {
						if (timer != null) {
							timer.cancel();
						}
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						}
						isPolling = false;
						Intent intent = new Intent(PayMpaySelectPaymethod.this, PayMpayConfirmV2.class);
						startActivityForResult(intent, 3);
						mask.setVisibility(View.GONE);
						return;
					}

					// A -1 status means the rider cancelled while this poll was in flight; it is
					// reset to 0 and the loop ends without a dialog.
					if (timerStatus == -1) {
						timerStatus = 0;
						return;
					}

					// Status 0 means the timer finished or never ran: the failure dialog appears,
					// and its button cancels the ecid.
					if (timerStatus == 0) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
							app.getString(R.string.mpay_confirm_get_price_fail_title),
							app.getString(R.string.mpay_confirm_get_price_fail_msg),
							app.getString(R.string.iknow),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									EcidCancel ecidCancel = new EcidCancel(app, new OnTaskCompleted<Boolean>() {
										@Override
										public void onTaskCompleted(Boolean result) {
											if (result) {
												app.mTmpMpayBean.setEcid(null);
											}
										}
									});
									ecidCancel.executeOnExecutor(Executors.newSingleThreadExecutor());
									dialog.dismiss();
								}
							},
							false,
							null,
							-1);
						mask.setVisibility(View.GONE);
						return;
					}

					// While the timer is still ticking (status 1), the next poll is posted 2000 ms
					// later, which keeps the loop going until success, cancel or timeout.
					if (handler == null) {
						handler = new Handler();
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							doGetAmt();
						}
					}, 2000);

				}
			});
			getMidAmtEcid.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	private void showCreditSigningNoCreditCardDialog() {
		// Shown when a mode "3" signing bill has no card; the second button opens the picker on
		// the signing tab to choose one.
		JDialog.showDialog(this,
			app.getString(R.string.note),
			app.getString(R.string.esigning_creditpay_not_selected),
			-1,
			app.getString(R.string.iknow),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			},
			app.getString(R.string.esigning_creditpay_selected_title),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toPaySelect(PayMpaySelectPaymethod.this,
						mMPayMethodList,
						selectedMpaymethod,
						selectedCreditCard,
						selectedSigning,
						selectedNego,
						selectedPayTabPosition,
						true);
				}
			});
	}

	private void getSigningListV3(String mode){
		// The loading dialog is skipped when the activity is going away, but the request is still
		// sent; the handler dismisses the dialog.
		if (!isDestroy() && !isFinishing()) {
			JDialog.showLoading(this);
		}
		SigningListGetV3 signingListGetV3 = new SigningListGetV3(PayMpaySelectPaymethod.this.app,getSigningListHandler);
		signingListGetV3.executeOnExecutor(Executors.newSingleThreadExecutor(), signingListGetV3.new Request(mode,""));
	}

	public final OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {

		@Override
		public void onTaskCompleted(PrePayBalanceP2 result) {
			JDialog.cancelLoading();
			// A null result keeps the previous prepaid balance, which may still be null and then
			// skips the prepaid check.
			if (result != null) {
				prePayBalance = result;
			}
		}
	};

	public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {

		@Override
		public void onTaskCompleted(PrePayBalanceP2 result) {
			// Both balance texts are updated, and next is enabled only for a positive balance; a
			// null result changes nothing.
			if (result != null) {
				discountBalanceP2 = result;
				textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance)
					.replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
				textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg)
					.replace("@point", String.valueOf(discountBalanceP2.getPendingBalance())));
				if (discountBalanceP2.getBalance() > 0) {
					setNextEnable(true);
				} else {
					setNextEnable(false);
				}
			}
		}
	};

	public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler = new OnTaskCompleted<PrePayBalanceP2>() {
		@Override
		public void onTaskCompleted(PrePayBalanceP2 result) {
			// A ticket that cannot be loaded falls back to the general discount balance, and the
			// ticket id is cleared, so later checks treat the method as plain discount.
			if (result != null) {
				discountBalanceP2 = result;
				textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance)
					.replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
				if (discountBalanceP2.getBalance() > 0) {
					setNextEnable(true);
				}
			} else {
				textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
				textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
				getDiscountBalance();
				app.setSelectedTicketId("");
			}
		}
	};

	public final OnTaskCompleted<MPointBalance> getMPointBalanceHandler = new OnTaskCompleted<MPointBalance>() {

		@Override
		public void onTaskCompleted(MPointBalance result) {
			JDialog.cancelLoading();
			if (result != null) {
				mPointBalance = result;
				// The method may have changed while the request ran, so the row and button are
				// updated only if mpoint is still selected.
				if (selectedMpaymethod.getmCode().equals("mpoint")) {
					viewBalance.setVisibility(View.VISIBLE);
					textBalance.setText(app.getString(R.string.mpoint_balance_note)
						.replace("@balance", String.valueOf(mPointBalance.getBalance())));
					if (mPointBalance != null && mPointBalance.getBalance() > 0) {
						setNextEnable(true);
					} else {
						setNextEnable(false);
					}
				}

			}
		}
	};

	private void getPrePayBalance() {
		// Called only from setSigning with a mode "2" bill, so selectedSigning is set when the
		// company id is read.
		JDialog.showLoading(PayMpaySelectPaymethod.this);
		GetPrePayBalanceP2 getPrePayBalanceP2 = new GetPrePayBalanceP2(PayMpaySelectPaymethod.this.app,
			getPrePayBalanceP2Handler);
		getPrePayBalanceP2.executeOnExecutor(Executors.newSingleThreadExecutor(),
			getPrePayBalanceP2.new Request(selectedSigning.getCompanyId()));
	}

	private void getDiscountBalance() {
		GetDiscountBalance discountBalance = new GetDiscountBalance(PayMpaySelectPaymethod.this.app,
			getDiscountBalanceHandler);
		// The discount balance is looked up by the app's phone number.
		discountBalance.executeOnExecutor(Executors.newSingleThreadExecutor(),
			app.getPhone());
	}

	private void getDiscountTicketByID() {
		// Uses the ticket id saved by the picker result through app.setSelectedTicketId.
		GetDiscountTicketByID getDiscountTicketByID = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
		getDiscountTicketByID.executeOnExecutor(Executors.newSingleThreadExecutor(),
			getDiscountTicketByID.new Request(app.getSelectedTicketId()));
	}

	private void getMPointBalance() {
		JDialog.showLoading(PayMpaySelectPaymethod.this);
		GetMPointBalance getMPointBalance = new GetMPointBalance(PayMpaySelectPaymethod.this.app, getMPointBalanceHandler);
		getMPointBalance.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	public OnTaskCompleted queryMvpnHandler = new OnTaskCompleted() {
		@Override
		public void onTaskCompleted(Object result) {
			try {
				// The reply is JSON whose first pkt_json entry carries rt_mvpn and rt_mid. A parse
				// failure is only printed, and the row then shows whatever sid the bean already
				// had.
				JSONObject rt = new JSONObject((String) result);
				JSONArray rt_json = rt.getJSONArray("pkt_json");
				app.mTmpMpayBean.setSid(rt_json.getJSONObject(0).getString("rt_mvpn"));
				app.mTmpMpayBean.setMid(rt_json.getJSONObject(0).getString("rt_mid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			textSid.setText(app.getString(R.string.mpay_confirm_pay_info_sid_msg)
				.replace("@mvpn", app.mTmpMpayBean.getSid()));
		}
	};

	private void showReimburseErrorAlert(String msg) {
		// Both buttons dismiss the dialog; the apply button first opens the reimburse URL in a web
		// view when one is known.
		JDialog.showDialog(PayMpaySelectPaymethod.this,
			app.getString(R.string.note),
			msg,
			-1,
			app.getString(R.string.reimburse_signing_bill_none_info_detail),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (app.getMemberProfile().getReimburseUrl() != null && app.getMemberProfile().getReimburseUrl().length() > 0) {
						MWebView.open(PayMpaySelectPaymethod.this,
							app.getString(R.string.reimburse_signing_bill_apply),
							app.getMemberProfile().getReimburseUrl());
					}
					dialog.dismiss();
				}
			},
			app.getString(R.string.understand),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	}

	private void showErrorDialog(String message) {
		// Signing mode "1" and discount with a ticket cannot be topped up, so only an information
		// dialog appears.
		if (selectedMpaymethod.getmCode().equals("signing") && selectedSigning != null && selectedSigning.getMode().equals("1")
			|| (selectedMpaymethod.getmCode().equals("discount") && app.getSelectedTicketId().length() > 0))
		{
			String okMsg = app.getString(R.string.understand);
			JDialog.showDialog(this,
				app.getString(R.string.note),
				message,
				-1,
				okMsg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			return;
		}

		String cancelMsg = app.getString(R.string.understand);
		String okMsg = app.getString(R.string.mpay_not_enough_point_add);

		JDialog.showDialog(this,
			app.getString(R.string.note),
			message,
			-1,
			okMsg,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The top-up screen opens with mode "0" for mpoint, "5" for discount, and "2"
					// plus the bean's bill for a prepaid signing bill; isAddPoint records that the
					// rider left for a top-up.
					isAddPoint = true;
					if (selectedMpaymethod.getmCode().equals("mpoint")) {
						dialog.dismiss();
						Intent intent = new Intent(PayMpaySelectPaymethod.this, ActivityPointAdd.class);
						Bundle bundle = new Bundle();
						bundle.putString("mode", "0");
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					}

					if (selectedMpaymethod.getmCode().equals("discount")) {
						dialog.dismiss();
						Intent intent = new Intent(PayMpaySelectPaymethod.this, ActivityPointAdd.class);
						Bundle bundle = new Bundle();
						bundle.putString("mode", "5");
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					}

					if (selectedMpaymethod.getmCode().equals("signing") && app.mTmpMpayBean.getSigningBean() != null) {
						if (app.mTmpMpayBean.getSigningBean().getMode().equals("2")) {
							dialog.dismiss();
							Intent intent = new Intent(PayMpaySelectPaymethod.this, ActivityPointAdd.class);
							Bundle bundle = new Bundle();
							bundle.putString("mode", "2");
							bundle.putSerializable("signing", app.mTmpMpayBean.getSigningBean());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			},
			cancelMsg,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	}

	public final void showDiscountTicketErrorDialog(String msg) {
		// Information only; unlike showErrorDialog, it offers no top-up.
		JDialog.showDialog(this,
			app.getString(R.string.note),
			msg,
			-1,
			app.getString(R.string.understand),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	}

	/**
	 * 依選擇的支付方式設定支付tab位置
	 */
	private void setSelectedPayTabPosition() {
		// Any code other than signing, discount and reimburse, including cash and mpoint, maps to
		// the personal tab.
		switch (selectedMpaymethod.getmCode()) {
			case "signing":
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
				break;
			case "discount":
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
				break;
			case "reimburse":
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
				break;
			default:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
				break;
		}
	}

	public final OnTaskCompleted<String> getPaymentRedirectionHandler = new OnTaskCompleted<String>() {

		@Override
		public void onTaskCompleted(String result) {
			JDialog.cancelLoading();
			// The URL is stored only if reimburse is still selected and no signing bill exists, so
			// a late reply does not overwrite it after the rider has moved on.
			if (result != null && result.length() > 0 && selectedMpaymethod.getmCode().equals("reimburse")&& selectedSigning == null) {
				app.getMemberProfile().setReimburseUrl(result);
			}
		}
	};

	private void getPaymentRedirection() {
		JDialog.showLoading(this);
		GetPaymentRedirection getPaymentRedirection = new GetPaymentRedirection(PayMpaySelectPaymethod.this.app, getPaymentRedirectionHandler);
		// Request 8 asks for the reimburse apply URL used by the signing row and the reimburse
		// dialogs.
		getPaymentRedirection.executeOnExecutor(Executors.newSingleThreadExecutor(), getPaymentRedirection.new Request(8));
	}

	private void setCreditCardList(){
		ArrayList<String> cardTypes = new ArrayList<>();
		cardTypes.add("creditcard");
		PayDB payDB = new PayDB(this);
		payDB.open();
		ArrayList<PayCardBean> items = payDB.getCreditCardListByTypes(cardTypes);
		payDB.close();
		// Only a stored credit card whose id equals selected_reimburse_card_Id is taken; with no
		// match, selectedReimburseCard keeps its previous value.
		String selectedCardId = getSharedPreferences("BankSetting", MODE_PRIVATE).getString("selected_reimburse_card_Id", "");
		if(items != null && items.size() > 0){
			for(PayCardBean item : items){
				if(item.getId().equals(selectedCardId)){
					selectedReimburseCard = item;

					if(selectedMpaymethod.getmCode().equals("reimburse")) {
						viewPaymethod.setPaymethod(selectedMpaymethod, false, selectedReimburseCard, app);
					}
					break;
				}
			}
		}
	}

	public PayCardBean getSelectedCreditCard() {
		// 依據Bank Setting回傳ID
		PayCardBean item = null;
		// An empty BankSetting id means no card is chosen, so null is returned without opening the
		// database.
		String id = getSharedPreferences("BankSetting", MODE_PRIVATE).getString("id", "");
		SharedPreferences thirdPaySetting = getSharedPreferences("ThirdPaySetting", MODE_PRIVATE);
		if (id.equals("")) {
			return null;
		} else {
			PayDB payDB = new PayDB(this);
			payDB.open();
			item = payDB.getCreditCardByIdInTypes(getSharedPreferences("BankSetting", MODE_PRIVATE).getString("id", ""), new ArrayList<>(Arrays.asList("creditcard")));
			// A card missing from the credit-card types falls back to UiHelper's choice, and a
			// "gluck-02" number is replaced by the stored card numbered "androidpay".
			if (item == null) {
				item = UiHelper.getSelectedCreditCard(this, new ArrayList<>(Arrays.asList("")));
				if (item != null && "gluck-02".equals(item.getCardNum())) {
					item = payDB.getCreditCardByNum("androidpay");
				}
			}
			payDB.close();
			// A ThirdPay card is returned only when ThirdPaySetting holds true under its card
			// number.
			if (item != null && "ThirdPay".equals(item.getCardType())) {
				// 第三方支付未啟用時不回傳
				if (!thirdPaySetting.getBoolean(item.getCardNum(), false)) {
					item = null;
				}
			}
			return item;
		}
	}

	public final boolean isBankAllowed(PayCardBean bean) {
		String alertMsg = "";
		ArrayList<PartnerSalesItem.BankAllowed> bankAllowedList = app.mTmpMpayBean.getBankAllowedList();
		// Only entries with pins and a type equal to the card's type are checked. Example: pin
		// 123456 matches a card number starting "123456", and true is returned.
		for (PartnerSalesItem.BankAllowed item : bankAllowedList) {
			if (item.getCardPin() != null && item.getType().equals(bean.getCardType())) {
				alertMsg = item.getBankName();
				for (int pin : item.getCardPin()) {
					if (String.valueOf(pin).equals(bean.getCardNum().substring(0, 6))) {
						return true;
					}
				}
			}
		}
		// With no match, the dialog names the bank of the last entry of the card's type, or
		// nothing when no entry had that type.
		JDialog.showDialog(this,
			app.getString(R.string.note),
			app.getString(R.string.point_partner_valid_card_msg).replace("@bankname", alertMsg),
			-1,
			app.getString(R.string.iknow),
			(DialogInterface.OnClickListener) (dialog, which) -> {
				dialog.dismiss();
			});
		return false;
	}

	public final void getEcid() {
		new GetEcid(app, new OnTaskCompleted<GetEcid.Result>() {
			@Override
			public void onTaskCompleted(GetEcid.Result result) {
				// A null result shows a no-response dialog. A message in the result shows that
				// message and stops. Otherwise the ecid is treated as issued, and the flow
				// continues exactly as the next button does with an existing ecid.
				if (result != null) {
					if (result.getMsg() != null && result.getMsg().length() > 0) {
						JDialog.showDialog(PayMpaySelectPaymethod.this,
							app.getString(R.string.note),
							result.getMsg(),
							app.getString(R.string.ok),
							null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},
							false,
							null,
							-1);
						return;
					}

					// A hidden price row means the amount is unknown, so the same timed polling
					// starts; a visible row goes straight to the confirm screen under request 3.
					if (viewPrice.getVisibility() == View.GONE) {
						timerStatus = 1;
						timer = new CountDownTimer(app.getPaySettings().getQrpay_timeout(), 2000L) {
							@Override
							public void onTick(long millisUntilFinished) {
								timerStatus = 1;
								isPolling = true;
							}

							@Override
							public void onFinish() {
								timerStatus = 0;
								isPolling = false;
							}
						}.start();

						doGetAmt();
					} else {
						isPolling = false;
						Intent intent = new Intent(PayMpaySelectPaymethod.this, PayMpayConfirmV2.class);
						startActivityForResult(intent, 3);
						mask.setVisibility(View.GONE);
					}
					return;
				}
				JDialog.showDialog(PayMpaySelectPaymethod.this,
					app.getString(R.string.note),
					PayMpaySelectPaymethod.this.app.getString(R.string.no_resp),
					app.getString(R.string.ok),
					null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					},
					false,
					null,
					-1);
			}
		}).executeOnExecutor(Executors.newSingleThreadExecutor());
	}

}
