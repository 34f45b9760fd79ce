/*
 * Runs a fragment that collects a tour booking: the pickup point, the date and time, passenger and
 * baggage counts, optional extra fees and a payment method, and then validates the form.
 * onCreateView calls findView, setListener and init in that order, and init's setDetail fills
 * every section from the fragment arguments. Payment state lives in the static
 * DispatchActivity.dispatchInfo and in the "BankSetting" preferences, and both are shared with
 * other screens. Child screens report back through onActivityResult request codes. Background
 * tasks report through the OnTaskCompleted handler fields, which refresh balances and the signing
 * bar. The getters and checkBookingValid are the public surface, and the car-type adapter receives
 * this fragment directly.
 */
package com.obtetec.gettaxi.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.BookingTouReserveInfoAdapter;
import com.obtetec.gettaxi.adapter.BookingTourReserveOnAddressAdapter;
import com.obtetec.gettaxi.asynctask.Geocoding;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketByID;
import com.obtetec.gettaxi.asynctask.GetMPointBalance;
import com.obtetec.gettaxi.asynctask.GetPaymentRedirection;
import com.obtetec.gettaxi.asynctask.GetPrePayBalanceP2;
import com.obtetec.gettaxi.asynctask.SigningCheckLmtTask;
import com.obtetec.gettaxi.asynctask.SigningListGetV3;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.callcar.PlaceActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContact;
import com.obtetec.gettaxi.data.BookingOtherFee;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.MPointBalance;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Relies on BaseFragment for the activity field and for finish, startFragment and toPaySelect. The
 * activity is cast to BookingMainActivity only when the main payment row is tapped.
 */
public class BookingTourReserve extends BaseFragment {
	public TaxiApp app;
	public SharedPreferences bankSetting,businessSetting;
	public View root;
	public MtaxiButton btnBack, btnComplete, btnPackagePlus, btnPackageMinus, btnPassengerPlus, btnPassengerMinus;
	public MtaxiButton btnPayMethod;
	public LinearLayout layoutPay, otherFeeLayout, layoutPaymethod, viewSigning, layoutDiscount, layoutDiscountPending,btnSigning;
	public FlexboxLayout layoutDescNote;
	public TextView textTitle, textName, textContact, textDateNow, textDate, textPassengerNum, textPackageNum,textSigning,
			textDiscountTitle, textDiscountBalance, textDiscountPendingBalance,textCouponBalance,textOtherFee;
	public EditText editOriginTitle, editOrigin;
	public View viewContact, viewDate;
	public ClickableRecyclerView recyclerInfo, recyclerOnAddress;
	public BookingTouReserveInfoAdapter bookingInfoAdapter;
	/**
	 * Maps each extra fee's id to its BookingOtherFee. A CheckBox id is set to the same fee id, so
	 * the check listener can find its fee from this map. If two fees share an id, the later one
	 * wins.
	 */
	public HashMap<Integer, BookingOtherFee> otherFeeHashMap = new HashMap<>();
	/**
	 * Holds the fees currently checked, in the order they were checked. The same list instance is
	 * handed to the adapter and returned by getOtherFee.
	 */
	public ArrayList<BookingOtherFee> otherFees = new ArrayList<>();
	public AlertDialog dialogDateTimePicker;
	/**
	 * year, month, day, hour and min hold the last confirmed booking time and start as the current
	 * time. month is 0-based, as in Calendar. timeHour and timeMinute hold the time chosen in the
	 * picker dialog before it is confirmed.
	 */
	public int year, month, day, hour, min, timeHour, timeMinute = 0;
	/**
	 * Only index 0 is ever read or written. It is replaced by the list returned from
	 * PlaceActivity, and doAddressToGPS overwrites slot 0.
	 */
	public ArrayList<Address> point = new ArrayList<>(); //上車點
	public PopupWindow dropOnAddress; //統上
	public BookingTourReserveOnAddressAdapter bookingTouReserveOnAddressAdapter;
	public ArrayList<PayMethod> payList = new ArrayList<>();
	/**
	 * checkCardSoonExpired lets the expiring-card warning be skipped once the user picks "later".
	 * setPaymethod resets it to false on every refresh.
	 */
	public boolean isShowCredit,checkCardSoonExpired;
	public PayMethod selectedPaymethod;
	/**
	 * inTime stays empty for a scheduled time and holds the fixed marker string when the user
	 * picks the immediate option or a time within five minutes.
	 */
	public String inTime = "", tourSn;
	public int selectedPayTabPosition;
	/**
	 * Set to true only by checkBookingValid and by the asynchronous limit check. Each check clears
	 * it first, and only the limit-check path carries the earlier result forward.
	 */
	public boolean checkBookingValid;
	/**
	 * These three balance objects are replaced only by non-null task results. Until a task
	 * returns, checks read these default instances.
	 */
	public PrePayBalanceP2 prePayBalanceP2 = new PrePayBalanceP2();
	public PrePayBalanceP2 discountBalanceP2 = new PrePayBalanceP2();
	public MPointBalance mPointBalance = new MPointBalance();
	/**
	 * Stays null until the signing list task returns for payUi 4. setSigning treats null (list not
	 * fetched yet) differently from empty (no signing available).
	 */
	public ArrayList<PaySigningBean> signingList;

	public BookingContact contact;
	public BookingSetting bookingSetting;
	public BookingTour.TourOrderInformation tourOrderInformation;
	public BookingStateList.CallBackData callBackData;

	/**
	 * Declares no methods. The callBackData field uses BookingStateList.CallBackData instead.
	 */
	public interface CallBackData{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// Starts from the first allowed method and replaces it with the entry whose
					// payUi equals the returned "paymethod" extra. If no entry matches, the first
					// one is kept.
					selectedPaymethod = payList.get(0);
					for (PayMethod item : payList) {
						if (item.getPayUi() == data.getIntExtra("paymethod", 0)) {
							selectedPaymethod = item;
							break;
						}
					}
					if (selectedPaymethod.getPayUi() == 1 && data.hasExtra("selectedCreditCard")) {
						PayCardBean card = (PayCardBean) data.getSerializableExtra("selectedCreditCard");
						DispatchActivity.dispatchInfo.setCreditCard(card);
					}
					if (selectedPaymethod.getPayUi() == 7 && data.hasExtra("selectedTicketId")) {
						String selectedTicketId = data.getStringExtra("selectedTicketId");
						app.setSelectedTicketId(selectedTicketId);
					}
					// The signing and its nego are stored as a pair. The company id is saved as
					// "signing_company_id" so that setSigning can preselect the same company
					// later.
					if (data.hasExtra("signing") && data.hasExtra("nego")) {
						PaySigningBean paySigningBean = (PaySigningBean) data.getSerializableExtra("signing");
						PpeNegoMsgBean nego = (PpeNegoMsgBean) data.getSerializableExtra("nego");
						DispatchActivity.dispatchInfo.setSigning(paySigningBean);
						bankSetting.edit().putString("signing_company_id", paySigningBean.getCompanyId()).apply();
						DispatchActivity.dispatchInfo.setNego(nego);
						// Only signings that require an address carry a pickup point back. An
						// entry whose country and postal code are both empty has no geocoded
						// detail yet, so it is geocoded first; its display text is shown right
						// away in either case.
						if (paySigningBean.isAddrMust() && data.hasExtra("point") && data.getSerializableExtra("point") != null) {
							ArrayList<Address> addressList = (ArrayList<Address>) data.getSerializableExtra("point");
							if (addressList != null && addressList.size() > 0 && addressList.get(0) != null 
								&& "".equals(addressList.get(0).getCountry()) && "".equals(addressList.get(0).getPostalCode())) {
								doAddressToGPS(addressList.get(0));
							}
							if (addressList != null && addressList.size() > 0) {
								point = addressList;
								editOrigin.setText(addressList.get(0).getDisplay());
							}
						}
					}
					// For payUi 8, a returned mode "4" signing becomes the reimburse signing. If
					// there is still none, the mode "4" list is requested and
					// getSigningListHandler fills it in.
					if (selectedPaymethod.getPayUi() == 8) {
						if (data.hasExtra("selectReimbursedCard")){
							PayCardBean card = (PayCardBean) data.getSerializableExtra("selectReimbursedCard");
							DispatchActivity.dispatchInfo.setReimburseCardBean(card);
						}
						PaySigningBean paySigningBean = (PaySigningBean) data.getSerializableExtra("signing");
						if (paySigningBean!=null && paySigningBean.getMode().equals("4")){
							DispatchActivity.dispatchInfo.setReimburseSigning(paySigningBean);
							setSigning();
						}
						if (DispatchActivity.dispatchInfo.getReimburseSigning()==null){
							getSigningListV3("4");
						}
					}
					// Redraws the whole payment section once dispatchInfo has been updated, so the
					// button and the balance rows match the new choice.
					setPaymethod();
				}
				break;
		 	case 3:
				 // Works like the signing part of request 1, but a mode "3" signing that comes
				 // with a card also replaces the selected credit card.
				 if (resultCode == Activity.RESULT_OK && data.hasExtra("signing") && data.hasExtra("nego")) {
					 PaySigningBean paySigningBean = (PaySigningBean) data.getSerializableExtra("signing");
					 PpeNegoMsgBean nego = (PpeNegoMsgBean) data.getSerializableExtra("nego");
					 PayCardBean payCardBean = (PayCardBean)data.getSerializableExtra("card_bean");
					 DispatchActivity.dispatchInfo.setSigning(paySigningBean);
					 bankSetting.edit().putString("signing_company_id",paySigningBean.getCompanyId()).apply();
					 DispatchActivity.dispatchInfo.setNego(nego);
					 if(paySigningBean.getMode().equals("3") && payCardBean!=null){
						 DispatchActivity.dispatchInfo.setCreditCard(payCardBean);
					 }
					 setSigning();
				 }
				 break;

			case 7:
				// Result from setAddress. Only the presence of data is checked, not resultCode.
				// The returned list replaces point entirely before slot 0 is geocoded or shown.
				if (data != null) {
					point = (ArrayList<Address>) data.getSerializableExtra("point");
					if (point != null && point.size() > 0 && point.get(0) != null 
						&& "".equals(point.get(0).getCountry()) && "".equals(point.get(0).getPostalCode())) {
						doAddressToGPS(point.get(0));
					}
					if(point != null && point.size() > 0) {
						editOrigin.setText(point.get(0).getDisplay());
					}
				}
				break;
			case 8:
				if (resultCode == Activity.RESULT_OK && data != null) {
					contact = (BookingContact) data.getSerializableExtra("contact");
					updateContact();
				}
				break;
			// After a top-up screen closes, the matching balance is fetched again so that the
			// validation checks see the new amount.
			case 9://乘車券儲值 回傳
				getMPointBalance();
				break;
			case 12://優惠券儲值 回傳
				getDiscountBalance();
				break;
			case 14: //企業帳單
				// Reached both from a normal activity result and from the EditSigningFragment
				// callback, which always passes RESULT_OK. With no reimburse signing yet, the list
				// is fetched instead of reading data.
				if (selectedPaymethod.getPayUi() == 8) {
					if(DispatchActivity.dispatchInfo.getReimburseSigning()==null){
						getSigningListV3("4");
					} else {
						if (resultCode == Activity.RESULT_OK) {
							PaySigningBean paySigningBean = (PaySigningBean) data.getSerializableExtra("signing");
							if (paySigningBean != null) {
								DispatchActivity.dispatchInfo.setReimburseSigning(paySigningBean);
								setSigning();
							}
							// A selected reimburse card also becomes the dispatch credit card once
							// a reimburse signing is confirmed.
							if (DispatchActivity.dispatchInfo.getReimburseCardBean()!=null){
								DispatchActivity.dispatchInfo.setCreditCard(DispatchActivity.dispatchInfo.getReimburseCardBean());
							}
						}
					}
				}
				break;
			case 19://企業帳單加值 余額刷新
				getPrePayBalance();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// findView must run first, because setListener and init write to the view fields it
		// assigns. init runs last because setDetail fills those views.
		root = inflater.inflate(R.layout.fragment_booking_tour_reserve, container, false);
		findView();
		setListener();
		init();
		return root;
	}

	/**
	 * Binds every view field from root. All other methods assume these fields are non-null.
	 */
	private void findView() {
		// 按鈕
		btnBack = root.findViewById(R.id.btn_back);
		btnComplete = root.findViewById(R.id.btn_complete);
		textName = root.findViewById(R.id.text_name);
		viewContact = root.findViewById(R.id.view_contact);
		textContact = root.findViewById(R.id.text_contact);
		// 行程資訊
		textTitle = root.findViewById(R.id.text_title);
		recyclerInfo = root.findViewById(R.id.recycler_reserve_info);
		viewDate = root.findViewById(R.id.view_date);
		textDate = root.findViewById(R.id.text_date);
		textDateNow = root.findViewById(R.id.text_date_now);
		editOriginTitle = root.findViewById(R.id.edit_origin_title);
		editOrigin = root.findViewById(R.id.edit_origin);
		textOtherFee = root.findViewById(R.id.text_other_fee);
		otherFeeLayout = root.findViewById(R.id.layout_other_fee);
		layoutDescNote = root.findViewById(R.id.layout_desc_note);
		btnPassengerMinus = root.findViewById(R.id.btn_passenger_minus);
		btnPassengerPlus = root.findViewById(R.id.btn_passenger_plus);
		btnPackageMinus = root.findViewById(R.id.btn_baggage_minus);
		btnPackagePlus = root.findViewById(R.id.btn_baggage_plus);
		textPassengerNum = root.findViewById(R.id.text_passenger_number);
		textPackageNum = root.findViewById(R.id.text_baggage_number);
		// 付款方式
		btnPayMethod = root.findViewById(R.id.btn_paymethod);
		layoutDiscount = root.findViewById(R.id.layout_discount);
		layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
		textDiscountTitle = root.findViewById(R.id.text_discount_title);
		textDiscountBalance = root.findViewById(R.id.text_discount_balance);
		layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
		textDiscountPendingBalance = root.findViewById(R.id.text_discount_pending_balance);
		viewSigning = root.findViewById(R.id.view_signing);
		textSigning = root.findViewById(R.id.text_signing);
		btnSigning = root.findViewById(R.id.btn_signing);
		textCouponBalance = root.findViewById(R.id.text_coupon_balance);
		layoutPaymethod = root.findViewById(R.id.layout_paymethod);
		layoutPay = root.findViewById(R.id.layout_pay);
	}

	//註冊監聽器
	private void setListener() {
		//上一頁
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		//回首頁
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Notifies the booking list with false before closing, but only if setCallBackData
				// was called.
				if (callBackData!=null){
					callBackData.callBackData(false);
				}
				finish();
			}
		});

		//聯絡資訊
		viewContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current contact is passed in so it can be edited. The result returns as
				// request 8 and updates contact.
				Intent intent = new Intent(activity, BookingContactActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contact", contact);
				intent.putExtras(bundle);
				startActivityForResult(intent, 8);
			}
		});

		//顯示日期選擇器
		viewDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateTimePicker();
			}
		});

		//日期選擇器資料改變監聽器
		textDate.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Fires on every setText of textDate. Callers set inTime before calling setText, so
			// textDateNow's visibility reflects the new choice: hidden for the immediate option,
			// shown for a scheduled time.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					viewDate.setBackgroundResource(R.drawable.edit_text_dialog);
				} else {
					viewDate.setBackgroundResource(R.drawable.edit_text_dialog_stroke);
				}
				textDateNow.setVisibility(inTime.length() > 0 ? View.GONE : View.VISIBLE);
			}

			public void afterTextChanged(Editable s) {
			}
		});

		//統上點按事件 ->執行"取得統上list -> show dropOnAddress view"以供點選
		editOriginTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built only on the first tap, and its width is fixed to the tapped
				// view's width at that moment.
				if (dropOnAddress == null) {
					dropOnAddress = new PopupWindow(activity);
					dropOnAddress.setWidth(v.getWidth());
					dropOnAddress.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					View view = getLayoutInflater().inflate(R.layout.view_drop_signing_amount_limit, null, false);
					recyclerOnAddress = view.findViewById(R.id.list_amount_limit);
					dropOnAddressAdapter();
					// Picking an entry shows its name and stores its address serial as
					// editOrigin's tag, which getOnAddressSn reads later. editOrigin is then
					// revealed with an animation.
					recyclerOnAddress.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
						@Override
						public void onClick(View view, int position, int id) {
							BookingTour.OnAddress onAddress = bookingTouReserveOnAddressAdapter.getItem(position);
							editOriginTitle.setText(onAddress.getName());
							editOrigin.setTag(onAddress.getAddressSn());
							dropOnAddress.dismiss();
							Animation animation = AnimationUtils.loadAnimation(activity, R.anim.grow_from_top);
							animation.reset();
							editOrigin.clearAnimation();
							editOrigin.startAnimation(animation);
							editOrigin.setVisibility(View.VISIBLE);	//設定上車點編輯欄為顯示
						}
					});
					dropOnAddress.setContentView(view);
					dropOnAddress.setBackgroundDrawable(null);
					dropOnAddress.setOutsideTouchable(true);
				}
				// A second tap on the title closes the open popup instead of reopening it.
				if(dropOnAddress.isShowing()) {
					dropOnAddress.dismiss();
				} else {
					dropOnAddress.showAsDropDown(v);
					dropOnAddress.setFocusable(true);
				}
			}
		});

		//上車點點按事件 -> 進入[set_addr activity]選擇上車點,並將資料更新於畫面
		editOrigin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 選擇上車點
				setAddress();
			}
		});

		//人數 '-' 按鈕Listener
		btnPassengerMinus.setOnClickListener(new View.OnClickListener() {
			// Decrements while the value is above 0 and disables the minus button once the value
			// reaches 1. For example, 2 becomes 1 and minus is disabled. Tapping minus always
			// re-enables plus.
			@Override
			public void onClick(View view) {
				btnPassengerPlus.setAlpha((float) 1);
				btnPassengerPlus.setEnabled(true);
				if ((Integer.valueOf(textPassengerNum.getText().toString())) > 0) {
					textPassengerNum.setText((Integer.valueOf(textPassengerNum.getText().toString()) - 1) + "");
					if ((Integer.valueOf(textPassengerNum.getText().toString())) == 1) {
						btnPassengerMinus.setAlpha((float) 0.6);
						btnPassengerMinus.setEnabled(false);
					} else {
						btnPassengerMinus.setAlpha((float) 1);
						btnPassengerMinus.setEnabled(true);
					}
				}
			}
		});

		//人數 '+' 按鈕Listener
		btnPassengerPlus.setOnClickListener(new View.OnClickListener() {
			// Increments while the value is below 8 and disables the plus button once the value
			// reaches 7. For example, 6 becomes 7 and plus is disabled. Tapping plus always
			// re-enables minus.
			@Override
			public void onClick(View view) {
				btnPassengerMinus.setAlpha((float) 1);
				btnPassengerMinus.setEnabled(true);
				if ((Integer.valueOf(textPassengerNum.getText().toString())) < 8) {
					textPassengerNum.setText((Integer.valueOf(textPassengerNum.getText().toString()) + 1) + "");
					if ((Integer.valueOf(textPassengerNum.getText().toString())) == 7) {
						btnPassengerPlus.setAlpha((float) 0.6);
						btnPassengerPlus.setEnabled(false);
					} else {
						btnPassengerPlus.setAlpha((float) 1);
						btnPassengerPlus.setEnabled(true);
					}
				}
			}
		});

		//行李 '-' 按鈕 Listener
		btnPackageMinus.setOnClickListener(new View.OnClickListener() {
			// Same stepping rules as the passenger minus button, applied to the baggage count.
			@Override
			public void onClick(View view) {
				btnPackagePlus.setAlpha((float) 1);
				btnPackagePlus.setEnabled(true);
				if ((Integer.valueOf(textPackageNum.getText().toString())) > 0) {
					textPackageNum.setText((Integer.valueOf(textPackageNum.getText().toString()) - 1) + "");
					if ((Integer.valueOf(textPackageNum.getText().toString())) == 1) {
						btnPackageMinus.setAlpha((float) 0.6);
						btnPackageMinus.setEnabled(false);
					} else {
						btnPackageMinus.setAlpha((float) 1);
						btnPackageMinus.setEnabled(true);
					}
				}
			}
		});

		//行李 '+' 按鈕 Listener
		btnPackagePlus.setOnClickListener(new View.OnClickListener() {
			// Same stepping rules as the passenger plus button, applied to the baggage count.
			@Override
			public void onClick(View view) {
				btnPackageMinus.setAlpha((float) 1);
				btnPackageMinus.setEnabled(true);
				if ((Integer.valueOf(textPackageNum.getText().toString())) < 8) {
					textPackageNum.setText((Integer.valueOf(textPackageNum.getText().toString()) + 1) + "");
					if ((Integer.valueOf(textPackageNum.getText().toString())) == 7) {
						btnPackagePlus.setAlpha((float)0.6);
						btnPackagePlus.setEnabled(false);
					} else {
						btnPackagePlus.setAlpha((float) 1);
						btnPackagePlus.setEnabled(true);
					}
				}
			}
		});

		//付費方式 (文字連結)Listener -> goto 付款方式選擇頁面
		layoutPaymethod.setOnClickListener(new View.OnClickListener() {
			// Registers this fragment as current on BookingMainActivity before opening payment
			// selection. The toPaySelect call here differs from the signing button's call only in
			// its first boolean flag.
			@Override
			public void onClick(View view) {
				((BookingMainActivity) activity).setCurrent(BookingTourReserve.this);
				activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
						false, true, true, true, true,
						true, false, false,false);
			}
		});

		//點選商務帳單
		textCouponBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only for payUi 8. If a usable mode "4" reimburse signing exists, the
				// signing editor opens, and its result is routed into onActivityResult as request
				// 14. Otherwise the reimburse application page opens, but only once
				// getPaymentRedirection has stored a URL.
				if (selectedPaymethod.getPayUi() == 8) {
					if (DispatchActivity.dispatchInfo.getReimburseSigning()!=null
							&& DispatchActivity.dispatchInfo.getReimburseSigning().getMode().equals("4")
							&& DispatchActivity.dispatchInfo.getReimburseSigning().getSigningNo().length()>0){
						EditSigningFragment fragment = new EditSigningFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("signing", DispatchActivity.dispatchInfo.getReimburseSigning());
						bundle.putSerializable("nego",DispatchActivity.dispatchInfo.getNego());
						bundle.putInt("carpool_mode", 0);
						bundle.putBoolean("isBooking",true);
						bundle.putBoolean("isShowTitleBar",true);
						fragment.setArguments(bundle);
						startFragment(fragment,"editSigningFragment");
						fragment.setCallback(
								resultBundle -> {
									Intent intent = new Intent();
									intent.putExtras(resultBundle);
									onActivityResult(14, Activity.RESULT_OK, intent);
								}
						);
					} else {
						if (app.getMemberProfile().getReimburseUrl()!=null &&
								app.getMemberProfile().getReimburseUrl().length()>0){
							MWebView.open(activity, app.getString(R.string.reimburse_signing_bill_apply),app.getMemberProfile().getReimburseUrl());
						}
					}
				}
			}
		});

		//點選企業帳單
		btnSigning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
						true, true, true, true, true,
						true, false, false,false);
			}
		});

		//點選優惠券
		layoutDiscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
						false, true, true, true, true,
						true, false, false,false);
			}
		});
	}

	//初始化
	private void init() {
		// Requires fragment arguments containing "tourOrderInformation", "bookingSetting" and
		// "tourSn". Entries with payUi 0 are dropped. If none remain, selectedPaymethod stays null
		// and setDetail hides the payment layout.
		bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
		businessSetting = activity.getSharedPreferences("BusSetting", Context.MODE_PRIVATE);
		app = (TaxiApp) requireContext().getApplicationContext();
		//取得Intent Bundle
		Bundle bundle = getArguments();
		this.tourOrderInformation = (BookingTour.TourOrderInformation)bundle.getSerializable("tourOrderInformation");
		this.bookingSetting = (BookingSetting)bundle.getSerializable("bookingSetting");
		this.tourSn = bundle.getString("tourSn");
		//由bookingSetting去除無效付款方式
		for (PayMethod item : bookingSetting.getPayMethod()) {
			if (item.getPayUi() != 0) {
				payList.add(item);
			}
		}
		//設定預設付款方式
		if (payList != null && payList.size() > 0) {
			selectedPaymethod = payList.get(0);
		}
		setDetail();
	}

	//設定頁面內容
	private void setDetail() {
		// initAdapter must run before setPaymethod, because setPaymethod passes the chosen method
		// to bookingInfoAdapter. The fee checkboxes only use the adapter when clicked, so they can
		// be built first.
		textTitle.setText(tourOrderInformation.getName());
		//設定[其他費用]Checkbox List
		setOtherFees();
		//設定recycle view  adapter(車款控制)
		initAdapter();
		//更新會員姓名+手機號
		updateName();
		//更新聯絡資訊
		updateContact();
		//更新Note
		addDescNote();
		//設定付款方式
		if (payList != null && payList.size() > 0) {
			setPaymethod();

		}else {
			layoutPay.setVisibility(View.GONE);
		}
		// Fills the default time display. The fields keep the current time, while the label shows
		// the time five minutes later, because the add happens after the fields are read. For
		// example, at 10:58 the fields hold 10:58 and the label shows 11:03 in red after the
		// title.
		inTime = "";
		textDate.setText("");
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = calendar.get(Calendar.MINUTE);
		calendar.add(Calendar.MINUTE, 5);
		SpannableStringBuilder ssb = new SpannableStringBuilder(app.getString(R.string.booking_title)).append(" ");
		int index = ssb.length();
		ssb.append(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(calendar.getTime()));
		ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textDate.setText(ssb);
		// Both minus buttons start disabled. The plus buttons are left as the layout defines them.
		btnPassengerMinus.setAlpha((float) 0.6);
		btnPassengerMinus.setEnabled(false);
		btnPackageMinus.setAlpha((float) 0.6);
		btnPackageMinus.setEnabled(false);
	}

	/**
	 * Builds the member's name, a space and the phone number. With an empty name the text is a
	 * single space followed by the phone number.
	 */
	private void updateName() {
		String phone = app.getMemberProfile().getPhone();
		StringBuilder stringBuilder = new StringBuilder();
		if(app.getMemberProfile().getName().length()>0) {
			stringBuilder.append(app.getMemberProfile().getName());
		}
		stringBuilder.append(" ").append(phone);
		textName.setText(stringBuilder.toString());
	}

	/**
	 * Without an explicit contact, the label reads that the contact is the same as the member.
	 */
	private void updateContact() {
		if (contact == null) {
			textContact.setText(app.getString(R.string.booking_title_contact_same));
		} else {
			textContact.setText(String.format("%s %s",
					contact.getName(), contact.getPhone()));
		}
	}

	//設定recycle view  adapter(車款控制)
	private void initAdapter() {
		// The adapter receives this fragment, the tour serial, the car types, whether any payment
		// method exists, and the partner flag. When getBookingCarTypes returns null, no adapter is
		// created.
		if(tourOrderInformation.getBookingCarTypes()!=null) {
			bookingInfoAdapter = new BookingTouReserveInfoAdapter(app,
																		activity, 
																		this, 
																		tourSn, 
																		tourOrderInformation.getBookingCarTypes(), 
																		payList != null && payList.size() > 0, 
																		bookingSetting.isPartner());
			recyclerInfo.setAdapter(bookingInfoAdapter);
		}
	}

	//recycle view  adapter(統上控制)
	public final void dropOnAddressAdapter() {
		// Called once, when the popup is first built. With no on-address list, no adapter is set
		// and the popup shows nothing to pick.
		if(tourOrderInformation.getOnAddressList()!=null) {
			bookingTouReserveOnAddressAdapter = new BookingTourReserveOnAddressAdapter(activity, tourOrderInformation.getOnAddressList());
			recyclerOnAddress.setAdapter(bookingTouReserveOnAddressAdapter);
		}
	}

	//設定[其他費用]Checkbox List
	private void setOtherFees() {
		if(tourOrderInformation.getOtherFeeList()!=null) {
			for (int i = 0; i < tourOrderInformation.getOtherFeeList().size(); i++) {
				otherFeeHashMap.put(tourOrderInformation.getOtherFeeList().get(i).getId(),
						tourOrderInformation.getOtherFeeList().get(i));
			}
			for (int j = 0; j < tourOrderInformation.getOtherFeeList().size(); j++) {
				TableRow tableRow = new TableRow(activity);
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
				);
				params.bottomMargin = 15;
				tableRow.setLayoutParams(params);
				CheckBox checkBox = new CheckBox(activity);
				checkBox.setId(tourOrderInformation.getOtherFeeList().get(j).getId());
				checkBox.setText(tourOrderInformation.getOtherFeeList().get(j).getName());
				checkBox.setTextSize(14);
				checkBox.setTypeface(null, Typeface.BOLD);
				checkBox.setButtonDrawable(R.drawable.booking_checkbox);
				checkBox.setPadding(20, 5, 0, 15);
				TextView pricePerItem = new TextView(activity);
				pricePerItem.setText(
						app.getString(R.string.mpay_confirm_pay_info_price_msg)
								.replace("@price", String.valueOf(tourOrderInformation.getOtherFeeList().get(j).getPrice())));
				pricePerItem.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ?
						activity.getResources().getColor(R.color.green) :
						activity.getResources().getColor(R.color.Light_Red));
				pricePerItem.setPadding(15, 0, 0, 0);
				pricePerItem.setTypeface(pricePerItem.getTypeface(), Typeface.BOLD);
				tableRow.addView(checkBox);
				tableRow.addView(pricePerItem);
				otherFeeLayout.addView(tableRow);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The fee objects come from the same map on add and on remove, so remove
						// finds the exact instance that was added. The adapter then gets the
						// updated live list and redraws.
						if (isChecked) {
							otherFees.add(otherFeeHashMap.get(checkBox.getId()));
						} else {
							otherFees.remove(otherFeeHashMap.get(checkBox.getId()));
						}
						bookingInfoAdapter.setOtherFeeList(otherFees);
						bookingInfoAdapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			textOtherFee.setVisibility(View.GONE);
			otherFeeLayout.setVisibility(View.GONE);
		}
	}

	//添加[備註說明]
	private void addDescNote() {
		// Adds one single-line TextView per note. The colour strings must be in a form
		// Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
		for (BookingTour.DescNote item : tourOrderInformation.getDescNoteList()) {
			TextView noteBasic = new TextView(activity);
			noteBasic.setText(item.getContent());
			noteBasic.setTextColor(Color.parseColor(item.getContentTextColor()));
			noteBasic.setTextSize(item.getContentSize());
			noteBasic.setAlpha((float)item.getContentTextAlpha());
			noteBasic.setBackgroundColor(Color.parseColor(item.getContentBackGroundColor()));
			noteBasic.setPadding(10, 0, 10, 0);
			noteBasic.setMaxLines(1);
			Drawable editBackground = noteBasic.getBackground();
			// Background alpha is given as a fraction and scaled to 0–255. For example, 0.5 gives
			// 127, because the cast truncates 127.5.
			editBackground.setAlpha((int) (255 * item.getContentBackGroundAlpha()));
			noteBasic.setBackground(editBackground);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 30, 30);
			noteBasic.setLayoutParams(layoutParams);
			layoutDescNote.addView(noteBasic);
		}
	}

	//設定上車點地址+經緯度
	private void setAddress() {
		// Hides the keyboard before leaving. The current point list goes to PlaceActivity with the
		// destination locked and no midway stops, and the result returns as request 7.
		hideKeyboard();
		Intent intent = new Intent(activity, PlaceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("point", point);
		bundle.putInt("midWaysCount", 0);
		bundle.putBoolean("isOriginLock",false);
		bundle.putBoolean("isDestLock", true);
		bundle.putInt("target", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, 7);
	}

	public final void doAddressToGPS(final Address address) {
		// Shows a loading dialog while the address text is geocoded on a new single-thread
		// executor. On success, the country, district, street and postal code are copied into the
		// same Address object, which is then written into slot 0 of point, so point must already
		// hold an entry. On a null result only the dialog closes.
		JDialog.showLoading(activity, app.getString(R.string.waiting));
		Geocoding geTask = new Geocoding(app, new OnTaskCompleted<Address>() {
			@Override
			public void onTaskCompleted(Address addrRs) {
				JDialog.cancelLoading();
				if (addrRs != null) {
					address.setCountry(addrRs.getCountry());
					address.setDistrict(addrRs.getDistrict());
					address.setStreet(addrRs.getStreet());
					address.setPostalCode(addrRs.getPostalCode());
					point.set(0, address);
				}
			}
		}, app.getMapApiSetting().getType());
		geTask.executeOnExecutor(Executors.newSingleThreadExecutor(), address.getAddress());
	}

	private void hideKeyboard() {
		//隱藏鍵盤
		InputMethodManager inputMan = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (v == null)
			v = new View(activity);
		inputMan.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	//Getters and Setters
	public String getDate() {
		// Returns the visible label, including the title prefix or the immediate-option text, not
		// just the formatted date.
		return textDate.getText().toString();
	}

	public Address getAddress() {
		if (point != null && point.size() > 0) {
			return point.get(0);
		}
		return null;
	}

	public int getPassengerNum() {
		// Parses the counter label. The label always holds digits written by the step buttons or
		// the layout.
		return Integer.valueOf(textPassengerNum.getText().toString());
	}

	public int getPackageNum() {
		return Integer.valueOf(textPackageNum.getText().toString());
	}

	public ArrayList<BookingOtherFee> getOtherFee() {
		// Returns the live list shared with the adapter, not a copy.
		return otherFees;
	}

	public int getOnAddressSn() {
		// The tag is set only when an entry is picked from the on-address popup. Before that the
		// tag is null, and the cast to int throws NullPointerException on unboxing.
		return (int) editOrigin.getTag();
	}

	public String getInTime() {
		return inTime;
	}

	public BookingContact getContact() {
		return contact;
	}

	public void setCallBackData(BookingStateList.CallBackData callBackData) {
		// Outside code must call this for btnComplete to notify anyone. A null value is allowed.
		this.callBackData = callBackData;
	}

	//Setter end.

	//顯示日期選擇器
	private void showDateTimePicker() {
		//初始化
		if (dialogDateTimePicker == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
			View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_booking_date_time, null, false);
			builder.setView(view);
			dialogDateTimePicker = builder.create();
			View btnInstant = view.findViewById(R.id.btn_delivery_instant);
			View btnCancel = view.findViewById(R.id.btn_cancel);
			View btnConfirm = view.findViewById(R.id.btn_confirm);
			DatePicker datePicker = view.findViewById(R.id.date_picker);
			MtaxiButton btnTime = view.findViewById(R.id.btn_time);
			timeHour = hour;
			timeMinute = min;
			Calendar calendar = Calendar.getInstance();
			datePicker.setMinDate(calendar.getTimeInMillis());
			datePicker.updateDate(year, month, day);
			btnTime.setText(String.format("%02d:%02d", hour, min));
			//設定時間監聽器
			btnTime.setOnClickListener(v -> {
				// The time chosen here is kept in timeHour and timeMinute until Confirm commits
				// it. Cancel leaves the values as pending.
				TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((dialog, hourOfDay, minute, second) -> {
					btnTime.setText(String.format("%02d:%02d", hourOfDay, minute));
					timeHour = hourOfDay;
					timeMinute = minute;
				}, timeHour, timeMinute, false);
				// These locals shadow the fields of the same name and hold only the date currently
				// shown in the picker.
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// An earlier time is blocked only when the selected date equals the captured
				// calendar's date.
				if (year == calendar.get(Calendar.YEAR) &&
						month == calendar.get(Calendar.MONTH) &&
						day == calendar.get(Calendar.DAY_OF_MONTH)) {
					timePickerDialog.setMinTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
				}
				timePickerDialog.setAccentColor(activity.getResources().getColor(R.color.Light_Red));
				timePickerDialog.show(requireFragmentManager(), "time_picker");
			});
			//設定[即時]Button監聽器
			btnInstant.setOnClickListener(v -> {
				// inTime is set before the label changes, so the TextWatcher hides textDateNow for
				// the immediate option.
				inTime = "即時";
				SpannableStringBuilder ssb = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));
				ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textDate.setText(ssb);
				dialogDateTimePicker.dismiss();
			});

			//設定Pick List[取消]Button監聽器
			btnCancel.setOnClickListener(v -> dialogDateTimePicker.dismiss());

			//設置[確認]Button監聽器
			btnConfirm.setOnClickListener(v -> {
				Calendar calendarNow = Calendar.getInstance();
				Calendar calendarPicker = Calendar.getInstance();
				// Calendar.set leaves the seconds and milliseconds at the current values, so the
				// difference from now is close to a whole number of minutes.
				calendarPicker.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timeHour, timeMinute);
				//選擇5分鐘內 -> 自動設定為-即時
				if (calendarPicker.getTimeInMillis() - calendarNow.getTimeInMillis() < 5 * 60 * 1000) {
					inTime = "即時";
					SpannableStringBuilder ssb = new SpannableStringBuilder(app.getString(R.string.booking_delivery_select_time));
					ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					textDate.setText(ssb);
				} else {
					// Only a scheduled time is committed to the fields. The 0-based month is shown
					// plus one: month 0 with day 9 becomes "/01/09".
					year = datePicker.getYear();
					month = datePicker.getMonth();
					day = datePicker.getDayOfMonth();
					hour = timeHour;
					min = timeMinute;
					SpannableStringBuilder ssb = new SpannableStringBuilder(app.getString(R.string.booking_title)).append(" ");
					int index = ssb.length();
					ssb.append(String.format("%d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth())).append(" ")
							.append(String.format("%02d:%02d", timeHour, timeMinute));
					ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.Light_Red)), index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					inTime = "";
					textDate.setText(ssb);
				}
				dialogDateTimePicker.dismiss();
			});
		}
		dialogDateTimePicker.show();
	}

	//設定付款方式
	private void setPaymethod() {
		// setDefaultPayMethod has to run first, because it creates dispatchInfo when it is null
		// and later steps read it. The three optional rows are hidden, and each case reveals only
		// what its method uses.
		checkCardSoonExpired = false;
		PayMethod payMethod = setDefaultPayMethod();
		layoutDiscount.setVisibility(View.GONE);
		viewSigning.setVisibility(View.GONE);
		textCouponBalance.setVisibility(View.GONE);
		switch (payMethod.getPayUi()) {
			case 0:
			case 2:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
				DispatchActivity.dispatchInfo.setSelectedPayTabPosition(PaySelectActivity.PAY_SELECT_PERSON);
				break;
			case 3:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
				break;
			case 4:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_COMPANY;
				DispatchActivity.dispatchInfo.setCoupon(null);
				setSigning();
				break;
			case 5:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_PERSON;
				getMPointBalance();
				textCouponBalance.setVisibility(View.VISIBLE);
				// Shows the stored balance right away, while getMPointBalance runs. The handler
				// overwrites this text when the fresh value arrives.
				textCouponBalance.setText(app.getString(R.string.mpoint_balance_note).replace("@balance", String.valueOf(mPointBalance.getBalance())));
				break;
			case 7:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_DISCOUNT;
				layoutDiscount.setVisibility(View.VISIBLE);
				// A selected ticket id switches the row to the ticket title and hides the pending
				// balance. Without one, the general discount balance and the pending balance are
				// fetched.
				if (app.getSelectedTicketId().length()>0){
					textDiscountTitle.setText(app.getString(R.string.call_car_discount_ticket_title));
					textDiscountTitle.setTextColor(getResources().getColor(R.color.teal));
					layoutDiscountPending.setVisibility(View.INVISIBLE);
					// 以選取的票券查詢餘額,查詢失敗時改回一般優惠券餘額
					getDiscountTicketByID();
				} else {
					textDiscountTitle.setText(app.getString(R.string.call_car_discount_title));
					textDiscountTitle.setTextColor(getResources().getColor(R.color.light_blue));
					layoutDiscountPending.setVisibility(View.VISIBLE);
					getDiscountBalance();
				}
				break;
			case 8:
				selectedPayTabPosition = PaySelectActivity.PAY_SELECT_REIMBURSE;
				// Uses the reimburse signing if one is stored, otherwise fetches the mode "4"
				// list. The default reimburse card is then chosen in either case.
				if (DispatchActivity.dispatchInfo.getReimburseSigning() != null){
					setSigning();
				} else {
					getSigningListV3("4");
				}
				setDefaultReimburseCreditCard();
				break;
		}
		// The payment button shows the reimburse card for payUi 8 and the dispatch credit card for
		// every other method.
		if (bookingInfoAdapter != null) {
			bookingInfoAdapter.setSelectedPaymethod(payMethod);
		}
		UiHelper.setPaymethodView(app, btnPayMethod, payMethod, payMethod.getPayUi() == 8 ?
				DispatchActivity.dispatchInfo.getReimburseCardBean() :
				DispatchActivity.dispatchInfo.getCreditCard(), true, null);
	}

	private PayMethod setDefaultPayMethod() {
		// Returns selectedPaymethod when its payUi still exists in payList, and never changes
		// selectedPaymethod itself. With no match, a new PayMethod is built from the first entry,
		// so payList must not be empty.
		if (DispatchActivity.dispatchInfo == null) {
			DispatchActivity.dispatchInfo = new DispatchInfo();
		}
		if (selectedPaymethod != null) {
			for (int i = 0; i < payList.size(); i++) {
				if (payList.get(i).getPayUi() == selectedPaymethod.getPayUi()) {
					// For payUi 1 with a "ThirdPay" card, the card is replaced by the first stored
					// card of the temporary lock types. If there is none it is cleared, and the
					// choice is saved under the "id" key.
					if (selectedPaymethod.getPayUi() == 1 && DispatchActivity.dispatchInfo.getCreditCard() != null &&
							DispatchActivity.dispatchInfo.getCreditCard().getCardType().equals("ThirdPay")) {
						PayDB db = new PayDB(activity);
						db.open();
						ArrayList<PayCardBean> list = db.getCreditCardListByTypes(PayMethod.tmpCreditCard().getCreditLock(), 0);
						db.close();
						if (list.size() == 0) {
							bankSetting.edit().putString("id", "").apply();
							DispatchActivity.dispatchInfo.setCreditCard(null);
						} else {
							bankSetting.edit().putString("id", list.get(0).getId()).apply();
							DispatchActivity.dispatchInfo.setCreditCard(list.get(0));
						}
					}
					return selectedPaymethod;
				}
			}
		}
		return new PayMethod(payList.get(0)); // auto select first payment method
	}

	//設置"企業帳單selectBar"
	private void setSigning() {
		// For payUi 8, the signing bar is hidden and textCouponBalance shows either the reimburse
		// company name or a "none" text. For "none", the redirection URL is also requested.
		viewSigning.setVisibility(View.VISIBLE);
		textSigning.setVisibility(View.VISIBLE);
		btnSigning.setClickable(true);
		if (selectedPaymethod.getPayUi() == 8) {
			PaySigningBean signing = DispatchActivity.dispatchInfo.getReimburseSigning();
			viewSigning.setVisibility(View.GONE);
			textSigning.setVisibility(View.GONE);
			textCouponBalance.setVisibility(View.VISIBLE);
			if (signing !=null && signing.getMode().equals("4") && signing.getSigningNo().length()>0){
				textCouponBalance.setText(signing.getCompanyName());

			} else {
				getPaymentRedirection();
				textCouponBalance.setText(app.getString(R.string.reimburse_signing_bill_none));
			}
		} else {
			PaySigningBean paySigningBean = DispatchActivity.dispatchInfo.getSigning();
			// Enters the selection branch when a one-shot override id is pending or no signing is
			// chosen yet. Otherwise the chosen signing is only rendered.
			if (bankSetting.contains("call_car_signing_company_id") || paySigningBean == null ||
					(paySigningBean.getMode().equals("5") && paySigningBean.getMode().equals("4"))) {
				// null means the list is not fetched yet, so a fetch starts for payUi 4 or 8. An
				// empty list means there is nothing to pick, and the bar is made unclickable.
				if (signingList != null) {
					if (signingList.size() > 0) {
						String id;
						// The "call_car_signing_company_id" key is read once and removed. Without
						// it, the id saved by onActivityResult is used.
						if (bankSetting.contains("call_car_signing_company_id")) {
							id = bankSetting.getString("call_car_signing_company_id", "");
							bankSetting.edit().remove("call_car_signing_company_id").apply();
						} else {
							id = bankSetting.getString("signing_company_id", "");
						}
						// Skips entries that are filtered out. An entry whose company id matches
						// selects itself and ends the loop. Otherwise the first eligible entry is
						// kept as a fallback while the loop keeps looking for a match. Each
						// automatic pick clears nego.
						for (PaySigningBean sb : signingList) {
							if (sb.getQuota() != null && (sb.getQuota() != null && sb.getQuota().get(-1) == null) ||
									!sb.isRideTime() || sb.isReturnRiderInfo() ||
									sb.getMode().equals("5") && sb.getMode().equals("4")) {
								continue;
							}
							if (id.equals(sb.getCompanyId())) {
								DispatchActivity.dispatchInfo.setSigning(sb);
								DispatchActivity.dispatchInfo.setNego(null);
								break;
							} else if (DispatchActivity.dispatchInfo.getSigning() == null &&
									!sb.getMode().equals("5") && !sb.getMode().equals("4")) { // if not match any signing select first signing
								DispatchActivity.dispatchInfo.setSigning(sb);
								DispatchActivity.dispatchInfo.setNego(null);

							}
						}
						if (DispatchActivity.dispatchInfo.getSigning() != null) {
							// This call ends in the render branch, because the override key is
							// already removed and a signing is now set.
							setSigning();
						} else {
							textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
						}
					} else {
						textSigning.setText(app.getString(R.string.call_car_esigning_none));
						btnSigning.setClickable(false);
					}
				} else {
					textSigning.setText(app.getString(R.string.slide_call_car_esigning_bill_text_default));
					if (selectedPaymethod.getPayUi() == 4 || selectedPaymethod.getPayUi() == 8) {
						getSigningListV3("");
					}
				}
			} else {
				if (DispatchActivity.dispatchInfo.getSigning().getMode().equals("2")) {
					// Mode "2" signings have a prepaid balance. That balance is refreshed so
					// checkBookingValid can test it for zero.
					getPrePayBalance();
				}
				PpeNegoMsgBean nego = DispatchActivity.dispatchInfo.getNego();
				if (paySigningBean.isRideTime()) {
					StringBuilder stringBuilder = new StringBuilder();
					if (paySigningBean.isNewVersion()){
						stringBuilder.append(paySigningBean.getAppEntry());
					} else {
						stringBuilder.append(app.getString(R.string.slide_call_car_esigning_bill_text_default));
					}
					// Builds the entry text, "-", the last three characters of the signing number,
					// then the nego place and price or the meter text in parentheses. For example,
					// number "A12345" with no nego gives "<entry>-345(<meter text>)". The signing
					// number must have at least three characters.
					stringBuilder.append("-")
							.append(paySigningBean.getSigningNo().substring(paySigningBean.getSigningNo().length() - 3))
							.append("(");
					if (nego == null) {
						stringBuilder.append(app.getString(R.string.call_car_esigning_bill_text_nego_meter));
					} else {
						stringBuilder.append(String.format("%s$%s", nego.getOf_addr(), nego.getPrice()));
					}
					stringBuilder.append(")");
					textSigning.setText(stringBuilder.toString());
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					if (paySigningBean.isNewVersion()){
						stringBuilder.append(paySigningBean.getAppEntry());
					} else {
						stringBuilder.append(app.getString(R.string.slide_call_car_esigning_bill_text_default));
					}
					// When the ride is outside the signing's allowed time, the department and the
					// ride-time message are shown instead.
					stringBuilder.append("-").append(paySigningBean.getDepartment())
							.append(": ").append(paySigningBean.getRideTimeMsg()).toString();
					textSigning.setText(stringBuilder.toString());
				}
			}
		}
		//未選任務時預設第一個任務
		if (DispatchActivity.dispatchInfo.getSigning() !=null && DispatchActivity.dispatchInfo.getSigning().isNewVersion() &&
			DispatchActivity.dispatchInfo.getSigning().getSigningTask() == null && DispatchActivity.dispatchInfo.getSigning().getTask()!=null &&
			DispatchActivity.dispatchInfo.getSigning().getTask().size()>0){
			DispatchActivity.dispatchInfo.getSigning().setSigningTask(DispatchActivity.dispatchInfo.getSigning().getTask(0));
		}
	}

	private void getDiscountBalance() {
		// Queries the general discount balance for the app's phone number. The result goes to
		// getDiscountBalanceHandler.
		GetDiscountBalance discountBalance = new GetDiscountBalance(app, getDiscountBalanceHandler);
		discountBalance.executeOnExecutor(Executors.newSingleThreadExecutor(), app.getPhone());
	}

	//從商務端Server取得票券內容,ex:票券amount,.
	private void getDiscountTicketByID() {
		// Queries the balance of the selected ticket. On failure, the handler falls back to the
		// general discount balance.
		GetDiscountTicketByID discountTicketByID = new GetDiscountTicketByID(app, getDiscountTicketByIDHandler);
		discountTicketByID.executeOnExecutor(Executors.newSingleThreadExecutor(), discountTicketByID.new Request(app.getSelectedTicketId()));
	}

	//取得企業請款list
	private void getSigningListV3(String mode) {
		// mode "4" asks for reimburse signings, and an empty mode is used for the general list.
		// Results go to getSigningListHandler.
		SigningListGetV3 task = new SigningListGetV3(app, getSigningListHandler);
		task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(mode,""));
	}

	public final OnTaskCompleted<ArrayList<PaySigningBean>> getSigningListHandler = new OnTaskCompleted<ArrayList<PaySigningBean>>() {
		@Override
		public void onTaskCompleted(ArrayList<PaySigningBean> result) {
			// For payUi 4, the list minus its mode "4" entries becomes signingList. For payUi 8,
			// the first entry becomes the reimburse signing if it is mode "4".
			if (result != null && result.size() > 0) {
				if (selectedPaymethod.getPayUi()==4) {
					signingList = filterSigning(result);
				} else if (selectedPaymethod.getPayUi()==8){
					if (result.get(0).getMode().equals("4")) {
						DispatchActivity.dispatchInfo.setReimburseSigning(result.get(0));
					}
				}
				setSigning();
			} else {
				// For payUi 4 an empty result leaves signingList null and does not call
				// setSigning, which would otherwise request the list again. For payUi 8,
				// setSigning shows the "none" state.
				if (selectedPaymethod.getPayUi() == 8) {
					setSigning();
				}
			}
		}
	};

	//設定企業帳單卡號(預設商務卡/ENT - creditcard Type)
	private void setDefaultReimburseCreditCard() {
		// Chooses the reimburse card in order of preference: the saved
		// "selected_reimburse_card_Id", then the first card with filterMode 8, then the first
		// card. Only "creditcard" types are considered. Returns early unless the method is payUi 8
		// and a business is set.
		if (bankSetting == null) {
			bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);
		}
		if (DispatchActivity.dispatchInfo == null ||
				DispatchActivity.dispatchInfo.getBusiness() == null ||
				selectedPaymethod.getPayUi() != 8){
			return;
		}
		PayDB db = new PayDB(activity);
		db.open();
		ArrayList<String> types = new ArrayList<>();
		types.add("creditcard");
		ArrayList<PayCardBean> list = db.getCreditCardListByTypes(types);
		db.close();
		if (list.size() > 0) {
			for (PayCardBean item : list) {
				if (bankSetting.contains("selected_reimburse_card_Id") && bankSetting.getString("selected_reimburse_card_Id", "").length()>0 && item.getId().equals(bankSetting.getString("selected_reimburse_card_Id", ""))){
					DispatchActivity.dispatchInfo.setReimburseCardBean(item);
					// This early return and the one below skip the redraw at the end. setPaymethod
					// redraws the button right after this call anyway.
					return;
				}
			}

			if (DispatchActivity.dispatchInfo.getReimburseCardBean() == null) {
				for (PayCardBean item : list) {
					if (item.getFilterMode() == 8) {
						if (DispatchActivity.dispatchInfo.getReimburseCardBean()==null){
							DispatchActivity.dispatchInfo.setReimburseCardBean(item);
							bankSetting.edit().putString("selected_reimburse_card_Id",item.getId()).apply();
							return;
						}
					}
				}
			}
			if (DispatchActivity.dispatchInfo.getReimburseCardBean() == null) {
				DispatchActivity.dispatchInfo.setReimburseCardBean(list.get(0));
				bankSetting.edit().putString("selected_reimburse_card_Id",list.get(0).getId()).apply();
			}
		} else {
			// With no stored cards, the reimburse card is cleared and the saved id is reset to
			// empty.
			DispatchActivity.dispatchInfo.setReimburseCardBean(null);
			bankSetting.edit().putString("selected_reimburse_card_Id", "").apply();
		}
		UiHelper.setPaymethodView(app, btnPayMethod, selectedPaymethod, DispatchActivity.dispatchInfo.getReimburseCardBean(), true, null);
	}

	//filter company signing bill
	private ArrayList<PaySigningBean> filterSigning(ArrayList<PaySigningBean> list) {
		// Drops mode "4" entries. A null or empty input gives an empty list, never null.
		ArrayList<PaySigningBean> signingList = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (PaySigningBean sb : list) {
				if (!sb.getMode().equals("4")) {
					signingList.add(sb);
				}
			}
		}
		return signingList;
	}

	//取得企業帳單余額
	private void getPrePayBalance() {
		// Requires a chosen signing. The loading dialog opened here is closed by
		// getPrePayBalanceP2Handler.
		JDialog.showLoading(activity);
		GetPrePayBalanceP2 data = new GetPrePayBalanceP2(app, getPrePayBalanceP2Handler);
		data.executeOnExecutor(Executors.newSingleThreadExecutor(), data.new Request(DispatchActivity.dispatchInfo.getSigning().getCompanyId()));
	}

	//列管商務帳單
	private void getPaymentRedirection() {
		// Sends the current payUi. The loading dialog opened here is closed by
		// getPaymentRedirectionHandler.
		JDialog.showLoading(activity);
		GetPaymentRedirection paymentRedirection = new GetPaymentRedirection(app, getPaymentRedirectionHandler);
		paymentRedirection.executeOnExecutor(Executors.newSingleThreadExecutor(), paymentRedirection.new Request(selectedPaymethod.getPayUi()));
	}

	//取得最新乘車券持有點數
	private void getMPointBalance() {
		// Takes no parameters. The result goes to getMPointBalanceHandler, which updates
		// mPointBalance.
		GetMPointBalance getMPointBalance = new GetMPointBalance(app,getMPointBalanceHandler);
		getMPointBalance.executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	//[跳窗]乘車券方式現有點數為0之提示框 [預約訂單]
	private void showMPonitNullBalanceDialog(String pointString) {
		// The first button reopens payment selection only when dispatchInfo has a business. The
		// second opens the top-up screen for the current method: payUi 5 uses mode "0" with
		// request 9, 7 uses mode "5" with request 12, and 4 uses mode "2" with request 19. Each
		// result refreshes its balance in onActivityResult.
		JDialog.showDialog(activity, app.getString(R.string.note), pointString, -1,
				// 選擇 修改付款方式/加值, 返回付款方式選擇頁 | 按鈕->對應編號 = (0~1)
				new Object[]{app.getString(R.string.mpoint_change_paymethod), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DispatchActivity.dispatchInfo.getBusiness() != null) {
							activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
									false, true, true, true, true,
									true, false, false,false);
						}
					}
				},
				app.getString(R.string.mpoint_add), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (selectedPaymethod.getPayUi()) {
							case 5: //加值_乘車券點數
								Intent m5Intent = new Intent(activity, ActivityPointAdd.class);
								Bundle m5Bundle = new Bundle();
								m5Bundle.putString("mode", "0");
								m5Intent.putExtras(m5Bundle);
								startActivityForResult(m5Intent, 9);
								break;
							case 7: //加值_優惠券點數
								Intent m7Intent = new Intent(activity, ActivityPointAdd.class);
								Bundle m7Bundle = new Bundle();
								m7Bundle.putString("mode", "5");
								m7Intent.putExtras(m7Bundle);
								startActivityForResult(m7Intent, 12);
								break;
							case 4: //加值_企業預付點數
								Intent p2Intent = new Intent(activity, ActivityPointAdd.class);
								Bundle p2Bundle = new Bundle();
								p2Bundle.putString("mode", "2");
								p2Bundle.putSerializable("signingList",signingList);
								p2Bundle.putSerializable("signing", DispatchActivity.dispatchInfo.getSigning());
								p2Intent.putExtras(p2Bundle);
								startActivityForResult(p2Intent, 19);
								break;
						}
					}
				}}
		);
	}

	//[跳窗]兌換券方式現有點數為0之提示框[叫車]
	private void showDiscountTicketAlert(String pointString) {
		// Shown for a selected ticket with no balance. Its only button reopens payment selection,
		// and only when a business is set.
		JDialog.showDialog(activity, app.getString(R.string.note), pointString, -1,
				new Object[]{app.getString(R.string.mpoint_change_paymethod), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DispatchActivity.dispatchInfo.getBusiness()!=null){
							activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
									false, true, true, true, true,
									true, false, false,false);
						}
					}
				}}
		);
	}

	//Check Booking 是否Valid
	public boolean checkBookingValid() {
		// Runs rules in order and stops at the first that fails; that rule shows its dialog and
		// the current field value is returned. Passing every rule sets the field to true. The
		// signing limit rule is asynchronous, so its outcome only shows up on a later call.
		boolean passed = checkBookingValid;
		checkBookingValid = false;
		if (getDate().length() == 0) {
			showErrorDialog(app.getString(R.string.booking_hint_date));
		} else if (getAddress() == null) {
			showErrorDialog(app.getString(R.string.booking_tour_reserve_origin_hint));
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 5
			&& mPointBalance.getBalance() == 0){
			showMPonitNullBalanceDialog(app.getString(R.string.mpoint_call_car_no_balance).replace("@balance", String.valueOf(mPointBalance.getBalance())));
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 7
			&& discountBalanceP2 != null && discountBalanceP2.getBalance() <= 0) {
			if (selectedPaymethod.getPayUi() == 7 && discountBalanceP2 !=null && app.getSelectedTicketId().length()>0){
				showDiscountTicketAlert(app.getString(R.string.discount_call_car_no_balance_hint).replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
			} else {
				showMPonitNullBalanceDialog(app.getString(R.string.mpoint_call_car_no_balance).replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
			}
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 4
			&& DispatchActivity.dispatchInfo.getSigning() != null
			&& DispatchActivity.dispatchInfo.getSigning().getMode().equals("2")
			&& prePayBalanceP2.getBalance() == 0 ) {
			showMPonitNullBalanceDialog(app.getString(R.string.mpoint_call_car_no_balance)
						.replace("@balance", String.valueOf(prePayBalanceP2.getBalance()))
						.replace("@fare", String.valueOf(DispatchActivity.dispatchInfo.getPreFare().getFare())));
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 1
			&& DispatchActivity.dispatchInfo.getCreditCard() != null
			&& DispatchActivity.dispatchInfo.getCreditCard().isExpired() > 0) {
			JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.call_car_card_expired), -1,
				new Object[]{app.getString(R.string.call_car_card_date_change), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Changing the card deletes the stored card, clears it from dispatchInfo,
						// redraws the payment section and opens the new-card screen.
						PayDB db = new PayDB(activity);
						db.open();
						db.deleteCreditCardWhere(DispatchActivity.dispatchInfo.getCreditCard().getId());
						db.close();
						DispatchActivity.dispatchInfo.setCreditCard(null);
						setPaymethod();
						Intent intent = new Intent(activity, PayNewCreditCard.class);
						startActivity(intent);
					}
				}});
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 1
				   && DispatchActivity.dispatchInfo.getCreditCard() != null
				   && DispatchActivity.dispatchInfo.getCreditCard().isExpired() == 0
				   && !checkCardSoonExpired ) {
			JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.call_car_card_will_expired), -1,
							   new Object[]{app.getString(R.string.later), new DialogInterface.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {
									   // Records that the warning was seen, so the next validation
									   // skips it, then triggers the complete button's click
									   // listener again.
									   checkCardSoonExpired = true;
									   btnComplete.performClick();
								   }
							   }, app.getString(R.string.call_car_card_date_change), new DialogInterface.OnClickListener() {
									   @Override
									   public void onClick(DialogInterface dialog, int which) {
										   PayDB db = new PayDB(activity);
										   db.open();
										   db.deleteCreditCardWhere(DispatchActivity.dispatchInfo.getCreditCard().getId());
										   db.close();
										   DispatchActivity.dispatchInfo.setCreditCard(null);
										   setPaymethod();
										   Intent intent = new Intent(activity, PayNewCreditCard.class);
										   startActivity(intent);
									   }
								   }});
		} else if (getCreditCard() == null && app.getPaySettings().getBookingSetCreditMsg() != null &&
				   app.getPaySettings().getBookingSetCreditMsg().length() > 0 &&
				   DispatchActivity.dispatchInfo.getSelectedPayMethod().getPayUi() != 3 &&
				   DispatchActivity.dispatchInfo.getSelectedPayMethod().getPayUi() != 4 &&
				   DispatchActivity.dispatchInfo.getSelectedPayMethod().getPayUi() != 9 &&
				   DispatchActivity.dispatchInfo.getSelectedPayMethod().getPayUi() != 8) {
			showSetCredit();
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 4
			&& DispatchActivity.dispatchInfo.getSigning() == null) {
			JDialog.showMessage(activity, app.getString(R.string.note), app.getString(R.string.esigning_not_selected));
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 4
			&& !DispatchActivity.dispatchInfo.getSigning().isRideTime()) {
			JDialog.showDialog(activity, app.getString(R.string.note), DispatchActivity.dispatchInfo.getSigning().getRideTimeMsg(),
				-1, new Object[]{app.getString(R.string.ok)});
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 8
			&& DispatchActivity.dispatchInfo.getReimburseSigning() ==null){
				showReimburseErrorDialog();
		} else if(payList!=null && payList.size()>0 && selectedPaymethod.getPayUi() == 8
				&& DispatchActivity.dispatchInfo.getReimburseSigning() != null
				&& ( DispatchActivity.dispatchInfo.getReimburseCardBean() == null ||
				(DispatchActivity.dispatchInfo.getReimburseCardBean()!=null && DispatchActivity.dispatchInfo.getReimburseCardBean().getCardType().equals("ThirdPay")))){
			showErrorDialog(app.getString(R.string.reimburse_call_car_credit_card_not_selected_msg));
		} else if (payList != null && payList.size() > 0 && selectedPaymethod.getPayUi() == 4
			&& DispatchActivity.dispatchInfo.getSigning() != null
			&& DispatchActivity.dispatchInfo.getSigning().isNewVersion()
			&& DispatchActivity.dispatchInfo.getSigning().getSigningTask() == null
			&& DispatchActivity.dispatchInfo.getSigning().getTask() !=null
			&& DispatchActivity.dispatchInfo.getSigning().getTask().size() > 0){
			// Fills in the first task and returns without passing. The next call reaches the limit
			// check with this task.
			DispatchActivity.dispatchInfo.getSigning().setSigningTask(DispatchActivity.dispatchInfo.getSigning().getTask(0));
		} else if (selectedPaymethod.getPayUi() == 4
			&& DispatchActivity.dispatchInfo.getSigning() != null
			&& DispatchActivity.dispatchInfo.getSigning().isMemoFlag()
			&& DispatchActivity.dispatchInfo.getSigning().getMemo().length() == 0){
				// Signings that require a memo send the user back to payment selection, with
				// signing selection open, until a memo is entered.
				JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.esigning_need_memo_msg),
									-1, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
													true, true, true, true, true,
													true, false, false,false);
											dialog.dismiss();
										}
									}});
		} else if (selectedPaymethod.getPayUi() == 4
				&& DispatchActivity.dispatchInfo.getSigning() != null
				&& EditSigningFragment.requiredProjectList.contains(DispatchActivity.dispatchInfo.getSigning().getCompanyId())
				&& DispatchActivity.dispatchInfo.getSigning().getProjectId().length()==0){
			// Closes any loading dialog before asking for the project. Companies listed in
			// requiredProjectList must have a project id.
			JDialog.cancelLoading();
			JDialog.showDialog(activity,app.getString(R.string.note), app.getString(R.string.esigning_need_project_msg),
						-1, new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.toPaySelect(activity, point, payList,selectedPaymethod, selectedPayTabPosition,
										true, true, true, true, true,
										true, false, false,false);
								dialog.dismiss();
							}
						}});
		}  else if (selectedPaymethod.getPayUi() == 4
			&& DispatchActivity.dispatchInfo.getSigning() != null
			&& DispatchActivity.dispatchInfo.getSigning().isNewVersion()
			&& DispatchActivity.dispatchInfo.getSigning().getSigningTask()!=null){
			// A non-null message means the signing limit is exceeded and is shown. null marks the
			// booking valid once the task returns.
			checkBookingValid = passed;
			SigningCheckLmtTask task = new SigningCheckLmtTask(app, new OnTaskCompleted<String>() {
				@Override
				public void onTaskCompleted(String msg) {
					if (msg != null) {
						checkBookingValid = false;
						showErrorDialog(msg);
					} else {
						checkBookingValid = true;
					}
				}
			});
			task.executeOnExecutor(Executors.newSingleThreadExecutor(),task.new Request(DispatchActivity.dispatchInfo.getSigning().getSigningNo(),
					DispatchActivity.dispatchInfo.getSigning().getSigningTask().getTaskId(),
					DispatchActivity.dispatchInfo.getSigning().getCompanyId()));
		} else {
			checkBookingValid = true;
		}
		return checkBookingValid;
	}

	private void showErrorDialog(String message) {
		// Shows a note with one button that only dismisses it.
		JDialog.showDialog(activity, app.getString(R.string.note), message, -1,
			new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}});
	}
	private void showReimburseErrorDialog() {
		// The first button opens the reimburse application page when a URL is known. Both buttons
		// dismiss the dialog.
		JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.reimburse_signing_bill_none_info), -1,
				   new Object[]{app.getString(R.string.reimburse_signing_bill_none_info_detail), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (app.getMemberProfile().getReimburseUrl()!=null &&
							app.getMemberProfile().getReimburseUrl().length()>0){
							MWebView.open(activity, app.getString(R.string.reimburse_signing_bill_apply),app.getMemberProfile().getReimburseUrl());
						}
					dialog.dismiss();
					}
					}, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}}
		);
	}

	//get default credit card
	private PayCardBean getCreditCard() {
		// Opens the database around UiHelper's lookup of the selected card of type "creditcard".
		// The result is null when there is no such card.
		PayCardBean cardBean = null;
		PayDB db = new PayDB(app);
		db.open();
		ArrayList<String> creditCardTypes = new ArrayList<>();
		creditCardTypes.add("creditcard");
		cardBean = UiHelper.getSelectedCreditCard(app, creditCardTypes);
		db.close();
		return cardBean;
	}


	private void showSetCredit() {
		// The first button redraws the payment section and opens the new-card screen as request
		// 18, which no case in onActivityResult handles. The second calls the adapter's
		// clickReserve.
		isShowCredit = true;
		JDialog.showDialog(activity, app.getString(R.string.note), app.getPaySettings().getBookingSetCreditMsg(), -1,
			new Object[]{app.getString(R.string.call_car_pay_lock_msg_setting), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setPaymethod();
					Intent intent = new Intent(activity, PayNewCreditCard.class);
					startActivityForResult(intent, 18);
				}
			}, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bookingInfoAdapter.clickReserve();
					dialog.dismiss();
				}
			}});
	}


	//取得企業帳單餘額
	public final OnTaskCompleted<PrePayBalanceP2> getPrePayBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
		@Override
		public void onTaskCompleted(PrePayBalanceP2 result) {
			// Always closes the loading dialog opened by getPrePayBalance. A null result keeps the
			// previous balance.
			JDialog.cancelLoading();
			if (result != null) {
				prePayBalanceP2 = result;
			}
		}
	};



	public final OnTaskCompleted<String> getPaymentRedirectionHandler = new OnTaskCompleted<String>() {
		@Override
		public void onTaskCompleted(String url) {
			JDialog.cancelLoading();
			// The URL is stored on the member profile only while payUi 8 has no reimburse signing.
			// The reimburse click handlers open it.
			if (url != null && url.length() > 0) {
				if (selectedPaymethod.getPayUi() == 8) {
					if (DispatchActivity.dispatchInfo.getReimburseSigning() ==null) {
						app.getMemberProfile().setReimburseUrl(url);
					}
				}
			}
		}
	};

	public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
		@Override
		public void onTaskCompleted(PrePayBalanceP2 result) {
			// A null result shows "0" for both the balance and the pending text, but keeps the
			// last discountBalanceP2, so validation still reads the older value.
			textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).replace("@balance", result != null ? String.valueOf(result.getBalance()) : "0"));
			textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", result !=null ? String.valueOf(result.getPendingBalance()) : "0"));
			if (result !=null){
				discountBalanceP2 = result;

				if (selectedPaymethod.getPayUi() == 7) {
					textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
				}
				textDiscountPendingBalance.setText(app.getString(R.string.discount_unimplemented_point_msg).replace("@point", String.valueOf(discountBalanceP2.getPendingBalance())));
			}
		}
	};

	//getDiscountTicketByID()Task completed 
	public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketByIDHandler = new OnTaskCompleted<PrePayBalanceP2>() {
		@Override
		public void onTaskCompleted(PrePayBalanceP2 result){
			// On failure, the row falls back to the general discount: the title and colour are
			// restored, the general balance is fetched, and the selected ticket id is cleared.
			if (result!=null){
				discountBalanceP2 = result;
				if (selectedPaymethod.getPayUi() == 7) {
					textDiscountBalance.setText(app.getString(R.string.call_car_discount_balance).replace("@balance", String.valueOf(discountBalanceP2.getBalance())));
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
		public void onTaskCompleted(MPointBalance mPointBalance) {
			// A null result keeps the previous balance. The text is refreshed only while payUi 5
			// is still the selected method.
			if (mPointBalance!=null){
				BookingTourReserve.this.mPointBalance = mPointBalance;
				if (selectedPaymethod.getPayUi()==5) {
					textCouponBalance.setVisibility(View.VISIBLE);
					textCouponBalance.setText(app.getString(R.string.mpoint_balance_note).replace("@balance",String.valueOf(BookingTourReserve.this.mPointBalance.getBalance())));
				}
			}
		}
	};
}
