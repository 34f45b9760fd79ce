/*
 * Base activity that every screen extends. It wraps each layout in a shell that also holds a
 * full-screen fragment container, keeps orientation and font scale in line with stored settings,
 * and shows a banner when the network or location drops. It reacts to push broadcasts and to
 * polled order-state results by opening dialogs or sending the user to another page. Most work
 * goes through the shared TaxiApp: its focus work, work list, settings and cached alerts. Page
 * changes run through changeView and changePage, and both are gated by isChangingView. Server
 * calls are async tasks whose completion callbacks continue the flow, often in nested dialogs.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.asynctask.DownloadPNG;
import com.obtetec.gettaxi.asynctask.GetTitleBarBackground;
import com.obtetec.gettaxi.asynctask.GetUpdateAlert;
import com.obtetec.gettaxi.asynctask.GetWorkIdDetail;
import com.obtetec.gettaxi.asynctask.GetWorkIdList;
import com.obtetec.gettaxi.asynctask.GetWorkIdState;
import com.obtetec.gettaxi.asynctask.GetWorkPayFare;
import com.obtetec.gettaxi.asynctask.OnCarPressCheckFCC07_1;
import com.obtetec.gettaxi.asynctask.OnCarToDriver;
import com.obtetec.gettaxi.asynctask.WorkIdOnCarStateUp;
import com.obtetec.gettaxi.bean.OnCarPromptBean;
import com.obtetec.gettaxi.bean.PayBasicBean;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.bean.PaySigningBean;
import com.obtetec.gettaxi.bean.PpeNegoMsgBean;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.bean.UpdateAlert;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatRxRingItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.ChatUtils;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.PaySettings;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.CustomResource;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.PermissionTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Built from Object.toString, so it holds the class name plus an identity hash and tells apart
	 * two live instances of the same screen in the lifecycleState log.
	 */
	public final String TAG = toString();
	/**
	 * Assigned in onCreate only after the first setContentView(null) call. That call never reaches
	 * app because the view is null, but any earlier use would see null.
	 */
	public TaxiApp app;
	/**
	 * The "BusSetting" preferences. The same file is also opened by name elsewhere in this class,
	 * for example for MPayUi and PayPushTimeStamp.
	 */
	public SharedPreferences businessSetting;
	/**
	 * The on-car question dialog. showOnCarDialog checks it to avoid stacking a second copy, and
	 * closeOnCarDialog dismisses it.
	 */
	public Dialog onCallRequest;
	/**
	 * The msg, pageId and para fields hold the extras of the last "pushAction" broadcast.
	 * showPushAction reads them, which may happen later in onResume.
	 */
	public String msg;
	public String pageId;
	/**
	 * Static, so it is shared by all screens. It starts true, turns false in onPause and true
	 * again in onStop; this class only reads it for logging.
	 */
	public static boolean isFromBackground = true;
	/**
	 * Static and shared. It is true between onResume and onPause of whichever screen was last
	 * resumed, and decides whether a push is shown at once or deferred.
	 */
	public static boolean isActivityVisible = false;
	/**
	 * Reset to false on every onResume. This class only clears it.
	 */
	public boolean isButtonClick;

	/**
	 * Created in setContentView(View, LayoutParams). getCurrentLocation needs that to have run
	 * first, which onCreate ensures through setContentView(null).
	 */
	public FusedLocationProviderClient locationClient;
	/**
	 * Set only through setCurrentActivity. The push receiver checks whether it is an
	 * ActivityRegister.
	 */
	public BaseActivity activity;
	/**
	 * JSON text from the push extra "para". The referpage and bookingnocar branches parse it.
	 */
	public String para;

	/**
	 * Static flag for a push that arrived while no screen was visible. The next onResume in any
	 * screen replays it through showPushAction.
	 */
	public static boolean isShowPushAlert;

	/**
	 * Cached Resources wrapper that getResources builds on first use and returns from then on.
	 */
	public CustomResource customResource;

	/**
	 * Static update-notice dialog shared by all screens. showUpdateAlert cancels a showing one
	 * before opening a new one.
	 */
	public static Dialog alertDialog;

	/**
	 * Static dialog, never assigned in this class. showOnCarDialog skips its prompt while this
	 * dialog is showing.
	 */
	public static Dialog noMeterFareAlert;

	/**
	 * setRotate runs before super.onCreate so the stored orientation is requested before the
	 * window is set up. setContentView(null) builds the shell with only the fragment container, so
	 * a screen that never sets a layout still has a host for startFragment.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.i("lifecycleState", TAG + " onCreate");
		setRotate();
		super.onCreate(savedInstanceState);
		setContentView(null);
		app = (TaxiApp)getApplicationContext();
		businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		// Clamps an oversized system font scale once per creation; adjustFontScale shows the
		// numbers.
		adjustFontScale(getResources().getConfiguration());
	}

	/**
	 * Inflates with a null parent, so the layout's own root layout params are dropped and replaced
	 * with MATCH_PARENT by the overload below. An inflation error is logged and leaves the
	 * previous content in place.
	 */
	@Override
	public void setContentView(int layoutResID) {
		try {
			setContentView(getLayoutInflater().inflate(layoutResID, null, false));
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Every content path ends here. The root is a new ConstraintLayout holding the caller's view
	 * and then the fragment container. A view with id title_bar gets a background from the app's
	 * cached ad settings, or one fetched now when nothing is cached.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ConstraintLayout layout = new ConstraintLayout(this);
		// Created again on each content change. getCurrentLocation uses whichever client is
		// current.
		locationClient = LocationServices.getFusedLocationProviderClient(this);
		if (view != null) {
			view.setLayoutParams(params);
			layout.addView(view);
			View titleBar = view.findViewById(R.id.title_bar);
			if (titleBar != null) {
				if (app.getAdSettings().getTitleBarBackground() != null) {
					setTitleBarBackground(titleBar, app.getAdSettings().getTitleBarBackground());
				} else {
					GetTitleBarBackground getBackground = new GetTitleBarBackground(app, new OnTaskCompleted<String[]>() {
						@Override
						public void onTaskCompleted(String[] strings) {
							if (strings != null) {
								setTitleBarBackground(titleBar, strings);
							}
						}
					});
					// Each fetch gets its own new single-thread executor. The result is applied
					// only when non-null and is not written back to the ad settings here.
					getBackground.executeOnExecutor(Executors.newSingleThreadExecutor());
				}
			}
		}

		// Added after the content view, so fragments added to it draw on top of the layout.
		FrameLayout fragmentContainer = new FrameLayout(this);
		// startFragment adds fragments to this exact id.
		fragmentContainer.setId(10000);
		fragmentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(fragmentContainer);

		// Stores the wrapper, not the caller's view, as the real content.
		super.setContentView(layout);
	}

	@Override
	public void onStart() {
		Log.i("lifecycleState", TAG + " onStart");
		// Any exception from super.onStart is swallowed, and the screen continues its lifecycle.
		try {
			super.onStart();
		} catch (Exception e) {}
	}

	@Override
	public void onRestart() {
		Log.i("lifecycleState", TAG + " onRestart");
		super.onRestart();
	}

	/**
	 * Registers the network and push receivers on every resume, replays a deferred push, and
	 * reapplies the stored orientation in case it changed while this screen was away.
	 */
	@Override
	public void onResume() {
		Log.i("lifecycleState", TAG + " onResume, isFromBackground: " + isFromBackground);
		super.onResume();
		isActivityVisible = true;
		isButtonClick = false;
		registerNetworkListener();
		// Registered before the deferred push is replayed, so a push that arrives during the
		// replay is delivered here.
		registerPushAction();
		if (isShowPushAlert) {
			showPushAction();
		}
		setRotate();
	}

	/**
	 * Unregistering here means a push received while paused only sets isShowPushAlert through
	 * another screen's receiver. It never calls showPushAction on this paused screen.
	 */
	@Override
	public void onPause() {
		Log.i("lifecycleState", TAG + " onPause");
		super.onPause();
		isActivityVisible = false;
		isFromBackground = false;
		unregisterPushAction();
	}

	/**
	 * The network receiver lives from onResume to onStop. The push receiver lives only from
	 * onResume to onPause.
	 */
	@Override
	public void onStop() {
		Log.i("lifecycleState", TAG + " onStop");
		super.onStop();
		unregisterNetworkListener();
		isFromBackground = true;
	}

	/**
	 * Unregisters again in case onPause did not run. The try/catch in unregisterPushAction absorbs
	 * the framework's exception for a receiver that is not registered.
	 */
	@Override
	public void onDestroy() {
		Log.i("lifecycleState", TAG + " onDestroy");
		unregisterPushAction();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.i("lifecycleState", TAG + " onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("lifecycleState", TAG + " onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Chooses the image by screen type: index 0 for MainActivity, CarComing and OnCar, index 1 for
	 * every other screen. An empty URL leaves the title bar unchanged.
	 */
	public final void setTitleBarBackground(View titleBar, String[] strings) {
		if (strings == null || strings.length == 0) {
			return;
		}
		String url;
		if (this instanceof MainActivity || this instanceof CarComing || this instanceof OnCar) {
			url = strings[0];
		} else {
			url = strings[1];
		}
		if (url.length() != 0) {
			// Waits for a layout pass because Glide's CustomTarget needs the bar's pixel size. A
			// 0x0 bar cannot be sized.
			titleBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						// Skips the load while the bar has no size or the screen is finishing. The
						// listener stays attached, so a later layout pass tries again.
						if (titleBar != null && titleBar.getWidth() > 0 && titleBar.getHeight() > 0 && !isDestroy() && !isFinishing()) {
							Glide.with(BaseActivity.this).load(url).into(new CustomTarget<Drawable>(titleBar.getWidth(), titleBar.getHeight()) {
								@Override
								public void onLoadCleared(@Nullable Drawable drawable) {}

								@Override
								public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
									titleBar.setBackground(drawable);
									if (drawable instanceof Animatable) {
										((Animatable) drawable).start();
									}
								}
							});
							// Removed only after a load has been started, so the image is
							// requested once per call and not on every later layout.
							titleBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					} catch (Exception ignore) {}
				}
			});
		}
	}

	/**
	 * On each CONNECTIVITY_ACTION broadcast it reports true only when an active network exists and
	 * is connected. A missing ConnectivityManager or no active network reports false.
	 */
	public BroadcastReceiver networkStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					onNetWorkConcretionChange(true);
					return;
				}
			}
			onNetWorkConcretionChange(false);
		}
	};

	/**
	 * Called from onResume. Each registration is undone in onStop.
	 */
	public final void registerNetworkListener() {
		registerReceiver(networkStateChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Wrapped in try because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public final void unregisterNetworkListener() {
		try {
			if (networkStateChangedReceiver != null) {
				unregisterReceiver(networkStateChangedReceiver);
			}
		} catch (Exception ignore) {}
	}

	/**
	 * Registered as not exported, so only broadcasts sent from within the app's own process and
	 * package reach it.
	 */
	public void registerPushAction() {
		ContextCompat.registerReceiver(this, pushShowActionReceiver, new IntentFilter("pushAction"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	public void unregisterPushAction() {
		try {
			if (pushShowActionReceiver != null) {
				unregisterReceiver(pushShowActionReceiver);
			}
		} catch (Exception e) {}
	}

	/**
	 * Subclasses may override this. The default toggles the banner that showNetworkErrorWindow and
	 * dismissNetworkErrorWindow manage.
	 */
	public void onNetWorkConcretionChange(boolean connected) {
		if (!connected) {
			showNetworkErrorWindow();
		} else {
			dismissNetworkErrorWindow();
		}
	}

	/**
	 * Stores the push extras in fields, then either shows the push at once or defers it with
	 * isShowPushAlert when no screen is visible. Other page ids only matter on the registration
	 * screen, where an empty app phone number triggers doLogin with empty arguments.
	 */
	public BroadcastReceiver pushShowActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			msg = intent.getStringExtra("msg");
			pageId = intent.getStringExtra("pageId");
			para = intent.getStringExtra("para");
			// Only these page ids have a branch in showPushAction. Any other id falls through to
			// the registration check below.
			if (pageId != null && (pageId.equals("bookingnocar")
					|| "widStateGet".equals(pageId)
					|| "wid_get_list".equals(pageId)
					|| "widListGet".equals(pageId)
					|| "carArrive".equals(pageId))
						|| "referpage".equals(pageId)) {
				// isActivityVisible is static, so this tests whether any screen is resumed, not
				// only this one.
				if (isActivityVisible) {
					showPushAction();
				} else {
					isShowPushAlert = true;
				}
			} else if (activity instanceof ActivityRegister) {
				// Treats a null phone number and an empty one the same way.
				if ((app.getPhone() == null || (app.getPhone() != null && app.getPhone().length() == 0))) {
					((ActivityRegister) activity).doLogin("","");
				}
			}
		}
	};

	/**
	 * Dispatches on the stored pageId. An unknown id or a null pageId does nothing.
	 */
	public final void showPushAction() {
		if (pageId != null) {
			switch (pageId) {
				// Both list ids reload the work list. When the list is not empty, the first key
				// its key set yields becomes the focus work and the Controller is reopened. An
				// empty list leaves the screen as it is.
				case "wid_get_list":
				case "widListGet":
					GetWorkIdList workIdList = new GetWorkIdList(app, new OnTaskCompleted<Boolean>() {
						@Override
						public void onTaskCompleted(Boolean states) {
							if (app.getWorkList() != null && app.getWorkList().size() > 0) {
								Optional<String> key = app.getWorkList().keySet().stream().findFirst();
								if (key.isPresent() ) {
									String strKey = key.get();
									app.setFocusWork(app.getWorkList().get(strKey));
								}
								changeView();
							}
						}
					});
					workIdList.executeOnExecutor(Executors.newSingleThreadExecutor());
					break;
				// Shows msg only when para is JSON whose "alert" value is the string "1" and this
				// screen is not finishing. Bad JSON is ignored silently. The flag is cleared in
				// every case.
				case "referpage":
					if (para != null && !para.isEmpty()) {
						JSONObject job = null;
						try {
							job = new JSONObject(para);
						} catch (Exception e) {
							//do nothing
						}
						if (job != null) {
							// optString with a "" default means a missing "alert" key counts as
							// not "1".
							if ("1".equals(job.optString("alert","")) && !isFinishing() && !isDestroy()) {
								JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), msg, -1,
										app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												if (pageId != null && pageId.equals("referpage")) {
													UiHelper.toMenuShareCoupon(app, BaseActivity.this, null);
												}
												dialog.dismiss();
											}
										});
							}
						}
					}
					isShowPushAlert = false;
					break;
				// para goes in unparsed; showBookingNoCarAlert does its own parsing.
				case "bookingnocar":
					showBookingNoCarAlert(para);
					break;
				// Both ids re-poll the focus work with readOnly "0". Nothing happens when there is
				// no focus work.
				case "widStateGet":
				case "carArrive":
					if (app.getFocusWork() != null) {
						getWorkState(app.getFocusWork().getWorkId(), "0");
					}
					break;
			}
		}
	}

	/**
	 * Maps the requested orientation to a code: landscape 1, reverse landscape 2, reverse portrait
	 * 3, anything else 0. That code is compared with the stored "phone_rotate" value from
	 * PickTeam. For example, stored 2 while the screen requests portrait gives 0 ≠ 2, so reverse
	 * landscape is requested.
	 */
	public final void setRotate() {
		int r = getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getInt("phone_rotate", 0);
		int activityOrientation = getRequestedOrientation();
		int orientation = 0;
		if(activityOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			orientation = 1;
		}else if(activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
			orientation = 2;
		}else if(activityOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
			orientation = 3;
		}
		// Returning early avoids a redundant setRequestedOrientation, which can restart the
		// activity. It also means a stored 0 with an unspecified orientation, which maps to 0 as
		// well, does not force portrait.
		if( orientation == r ){
			return;
		}else{
			// Any stored value other than 1, 2 or 3, such as the default 0, requests portrait.
			switch( r ){
				case 1:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case 3:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				default:
					setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
					break;
			}
		}
	}

	/**
	 * Reads the DATA column of the first row the content resolver returns for the URI. A null
	 * cursor falls back to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String result;
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		if (cursor == null) {
			result = contentUri.getPath();
		} else {
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
			cursor.close();
		}
		return result;
	}

	/**
	 * Asks whether the rider is in the car, once per new on-car ask time. It is skipped when the
	 * dispatch state's readOnly is "1", when the dialog or the no-meter alert is already showing,
	 * when WorkDb already has an ask time for this work, on AutocompleteAddress, and when the
	 * stored work's ask time equals the in-memory one.
	 */
	public void showOnCarDialog(final Activity currentActivity) {
		boolean ownLoad = false;
		// The work-list entry may be missing. ownLoad then stays false.
		if (app.getWorkList().get(app.getFocusWork().getWorkId()) != null) {
			ownLoad = app.getWorkList().get(app.getFocusWork().getWorkId()).getDispatchState().getReadOnly().equals("1");
		}
		WorkDb workDb = new WorkDb(this);
		workDb.open();
		// A non-empty stored ask time means this work was already handled, so no prompt is shown.
		String onCarAskTime = workDb.getOnCarAskTimeByWorkId(app.getFocusWork().getWorkId());
		workDb.close();
		if (!ownLoad && (onCallRequest == null || !onCallRequest.isShowing()) && (onCarAskTime == null || onCarAskTime.length() <= 0) && (noMeterFareAlert == null || !noMeterFareAlert.isShowing())) {
			if (currentActivity instanceof AutocompleteAddress) {
				return;
			}
			workDb.open();
			// The same WorkDb helper is reopened to read the whole row. A missing row (null) shows
			// nothing.
			Work dbWork = workDb.getWorkById(app.getFocusWork().getWorkId());
			workDb.close();

			if (dbWork != null) {
				// The prompt appears only when the polled ask time differs from the stored one.
				if (!app.getFocusWork().getDispatchState().getOnCarAskTime().equals(dbWork.getDispatchState().getOnCarAskTime())) {
					businessSetting = getSharedPreferences("BusSetting", MODE_PRIVATE);
					PayDB payDB = new PayDB(this);
					payDB.open();
					// Only the first prompt row is used. An empty or null list shows nothing.
					ArrayList<OnCarPromptBean> beans = payDB.getPromptByPaymethod();
					payDB.close();
					if(beans != null && beans.size() > 0) {
						final OnCarPromptBean onCarPrompt = beans.get(0);
						// The button labels come from app strings. The values sent to the server
						// are fixed: "Yes" for key1 and "No" for key3.
						onCarPrompt.setKey1(app.getString(R.string.on_car_dialog_key1));
						onCarPrompt.setKey1val("Yes");
						onCarPrompt.setKey3(app.getString(R.string.on_car_dialog_key3));
						onCarPrompt.setKey3val("No");
						// For any locale except "zh", the title and message are replaced with app
						// strings, so the database text is shown only in zh.
						if (!app.getLocaleStr().equals("zh")) {
							onCarPrompt.setTitle(app.getString(R.string.on_car_dialog_title));
							onCarPrompt.setMsgremid(app.getString(R.string.on_car_dialog_msg));
						}
						// The dialog is kept in onCallRequest so later polls see it showing and
						// closeOnCarDialog can dismiss it.
						onCallRequest = JDialog.showDialog(this, onCarPrompt.getTitle(), onCarPrompt.getMsgremid(), -1, onCarPrompt.getKey1(), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The confirm path posts the chosen label to the chat room
										// and marks the answer on the app. It sends three
										// independent requests, each on its own executor: a state
										// update, a press check with key1val, and a driver notice
										// whose completion closes the dialog.
										autoMsgChatRoom(onCarPrompt.getKey1());
										app.setAnswerOnCar(true);
										dialog.dismiss();
										WorkIdOnCarStateUp wc = new WorkIdOnCarStateUp(app);
										wc.executeOnExecutor(Executors.newSingleThreadExecutor(), wc.new Request(app.getFocusWork().getWorkId(), "oncar_cfm"));
										OnCarPressCheckFCC07_1 pressCheck = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
											@Override
											public void onTaskCompleted(OnCarPressCheckFCC07_1.Response response) {

											}
										});
										pressCheck.executeOnExecutor(Executors.newSingleThreadExecutor(), pressCheck.new Request(app.getFocusWork().getWorkId(), onCarPrompt.getKey1val(),String.valueOf(onCarPrompt.getPayMethodUI())));
										OnCarToDriver toDriver = new OnCarToDriver(app, new OnTaskCompleted<OnCarToDriver.Response>() {
											@Override
											public void onTaskCompleted(OnCarToDriver.Response response) {
												closeOnCarDialog();
											}
										});
										toDriver.executeOnExecutor(Executors.newSingleThreadExecutor(), toDriver.new Request(app.getFocusWork().getWorkId()));
									}
								},
								onCarPrompt.getKey3(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Records the refusal in BusSetting before asking the
										// rider to confirm that the car was missed.
										businessSetting.edit().putBoolean("isCallOnCarRequest", true).apply();
										dialog.dismiss();
										// The follow-up dialog offers two choices: confirm the
										// missed car (oncar_fail with key3val) or change the
										// answer to in-car, which repeats the confirm path.
										JDialog.showDialog(BaseActivity.this,
												app.getString(R.string.note),
												app.getString(R.string.on_car_no_on_car_confirm), DialogInterface.BUTTON_POSITIVE,
												app.getString(R.string.on_car_dialog_confirm_missed_car), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														autoMsgChatRoom(app.getString(R.string.on_car_dialog_confirm_missed_car));
														WorkIdOnCarStateUp wc = new WorkIdOnCarStateUp(app);
														wc.executeOnExecutor(Executors.newSingleThreadExecutor(), wc.new Request(app.getFocusWork().getWorkId(), "oncar_fail"));
														OnCarPressCheckFCC07_1 pressCheck = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
															@Override
															public void onTaskCompleted(OnCarPressCheckFCC07_1.Response response) {
																// A successful press check in the missed-car path
																// cancels payment when the caller is CarComing. It
																// then asks whether to call another car:
																// onNoOnCar(true) passes auto_next, onNoOnCar(false)
																// only returns to the Controller.
																if (response != null && response.isStatus()) {
																	if (currentActivity instanceof CarComing) {
																		((CarComing) currentActivity).cancelPay(true);
																	}
																	JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), app.getString(R.string.on_car_dialog_missing), -1,
																			app.getString(R.string.on_car_dialog_missing_redo), new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					//取消叫車
																					onNoOnCar(true);
																					dialog.dismiss();
																				}
																			}, app.getString(R.string.on_car_dialog_missing_no_need),
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(DialogInterface dialog, int which) {
																					onNoOnCar(false);
																					dialog.dismiss();
																				}
																			});
																} else {
																	// A failure shows the server message when it is
																	// non-empty and the no_resp text otherwise. A null
																	// response gets no_resp.
																	JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), response != null && response.getMsg().length() > 0 ? response.getMsg() : app.getString(R.string.no_resp), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																	});
																}
															}
														});
														pressCheck.executeOnExecutor(Executors.newSingleThreadExecutor(), pressCheck.new Request(app.getFocusWork().getWorkId(), onCarPrompt.getKey3val(),String.valueOf(onCarPrompt.getPayMethodUI())));
													}
												},
												onCarPrompt.getKey1(), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Repeats the confirm path, but here a failed press
														// check is reported in a dialog where the first path
														// ignores it.
														autoMsgChatRoom(onCarPrompt.getKey1());
														app.setAnswerOnCar(true);
														WorkIdOnCarStateUp wc = new WorkIdOnCarStateUp(app);
														wc.executeOnExecutor(Executors.newSingleThreadExecutor(), wc.new Request(app.getFocusWork().getWorkId(), "oncar_cfm"));
														OnCarPressCheckFCC07_1 pressCheck = new OnCarPressCheckFCC07_1(app, new OnTaskCompleted<OnCarPressCheckFCC07_1.Response>() {
															@Override
															public void onTaskCompleted(OnCarPressCheckFCC07_1.Response response) {
																if (response != null && response.isStatus()) {
																	//do nothing
																} else {
																	JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), response != null && response.getMsg().length() > 0 ? response.getMsg() : app.getString(R.string.no_resp), -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																	});
																}
															}
														});
														pressCheck.executeOnExecutor(Executors.newSingleThreadExecutor(), pressCheck.new Request(app.getFocusWork().getWorkId(), onCarPrompt.getKey1val(),String.valueOf(onCarPrompt.getPayMethodUI())));
														OnCarToDriver toDriver = new OnCarToDriver(app, new OnTaskCompleted<OnCarToDriver.Response>() {
															@Override
															public void onTaskCompleted(OnCarToDriver.Response response) {
																closeOnCarDialog();
															}
														});
														toDriver.executeOnExecutor(Executors.newSingleThreadExecutor(), toDriver.new Request(app.getFocusWork().getWorkId()));
													}
												});
									}
								});
					}
				}
			}
		}
	}

	/**
	 * Clears the pay method on the focus work and writes that to WorkDb, records pay 0 with the
	 * missed-car label in HistoryDb, and then leaves for the Controller with the old trip's origin
	 * and destination.
	 */
	private void onNoOnCar(boolean toCallMoreCar) {
		app.getFocusWork().getPayState().setPaymethod(0, "");
		WorkDb db = new WorkDb(this);
		db.open();
		db.updatePaymethod(app.getFocusWork().getWorkId(), app.getFocusWork().getPayState().getPaymethod(), app.getFocusWork().getPayState().getPaymethodV2(), app.getFocusWork().getPayState().getEncodeCardNo(), app.getFocusWork().getPayState().isBonus());
		db.close();
		HistoryDb hdb = new HistoryDb(this);
		hdb.open();
		hdb.updatePay(app.getFocusWork().getWorkId(), 0, app.getString(R.string.on_car_missed_car));
		hdb.close();

		// Captured before the focus work is replaced, because the addresses must come from the old
		// work.
		DispatchState dispatchState = app.getFocusWork().getDispatchState();
		Bundle args = new Bundle();
		// auto_next "1" is present only when the rider asked for another car.
		if (toCallMoreCar) {
			args.putString("auto_next", "1");
		}
		args.putSerializable("origin_address", dispatchState.getOrigin());
		args.putSerializable("destination_address", dispatchState.getDestination());
		// Must come before changeView, which copies app.getFocusWork() into the "work" extra. The
		// Controller therefore receives the empty Work.
		app.setFocusWork(new Work());
		changeView(args);
		// The flag is kept both in PickTeam preferences and on the app object.
		getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("isCallMoreCarVerify", true).apply();
		app.isCallMoreCarVerify = true;
	}

	public void closeOnCarDialog() {
		if (onCallRequest != null && onCallRequest.isShowing()) {
			onCallRequest.dismiss();
		}
	}

	/**
	 * Runs on DownloadPNG's shared executor service, unlike most tasks here, which each get a new
	 * single-thread executor. Results go to the two handler fields below.
	 */
	public void getWorkState(String workId, String readOnly) {
		new GetWorkIdState(app, getWorkStateHandler, getWorkDetailHandler)
				.executeOnExecutor(DownloadPNG.executorService, workId, readOnly);
	}

	/**
	 * A null result is ignored. Otherwise the state is handled first, and then only the first ring
	 * item, if any, is passed to ChatManager.
	 */
	public OnTaskCompleted<Work> getWorkStateHandler = new OnTaskCompleted<Work>() {
		@Override
		public void onTaskCompleted(Work response) {
			if(response != null) {
				onGetState(response);
				ArrayList<ChatRxRingItem> ringItemArrayList = response.getRingList();
				if (ringItemArrayList != null && ringItemArrayList.size() > 0) {
					ChatRxRingItem item = ringItemArrayList.get(0);
					ChatManager.getInstance().parseRingMessage(item);
				}
			}
		}
	};

	/**
	 * The detail result is accepted and dropped. Subclasses can replace this field to use it.
	 */
	public OnTaskCompleted<Work> getWorkDetailHandler = new OnTaskCompleted<Work>() {
		@Override
		public void onTaskCompleted(Work response) {
		}
	};

	/**
	 * In call-car mode with on-car expiry enabled, states 5, 6 and -1 drop the work from memory
	 * and stop its polling. Without a focus work, or for the focused id, the Controller is
	 * reopened. Every other case goes through the pay check and then to the focus or background
	 * handler.
	 */
	public void onGetState(Work response) {
		if (TaxiApp.isCallCar() && app.getDispatchSettings().getCallCarInfo() != null && app.getDispatchSettings().getCallCarInfo().isOnCarExpire() && (response.getState() == 5 || response.getState() == 6 || response.getState() == -1)) {
			app.getWorkList().remove(response.getWorkId());
			MtaxiActivity.stopPollingWorkState(response.getWorkId());
			if (app.getFocusWork() == null || response.getWorkId().equals(app.getFocusWork().getWorkId())) {
				changeView();
				return;
			}
		} else {
			// A pay state of 9 whose stateTime differs from processState starts onPayProcess.
			// Screens whose class name lies in the pay package are excluded so the pay flow is not
			// reopened on top of itself.
			if (response.getPayState().getState() == 9 && !response.getPayState().getStateTime().equals(response.getPayState().getProcessState())) {
				if (!getClass().getName().contains("com.obtetec.gettaxi.pay")) {
					onPayProcess(response);
				}
			}

			// Any exception in the dispatch is swallowed, so one bad response does not crash the
			// polling callback.
			try {
				if (app.getFocusWork() == null) {
					changeView();
					return;
				} else if (response.getWorkId().equals(app.getFocusWork().getWorkId())) {
					onFocusWorkGetState();
				} else {
					onBackgroundWorkGetState(response);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Acts on the focus work's state and compares it with its processState, so the Controller
	 * reopens only when the state group changes. For example, state 3 after processState 2 does
	 * nothing, because 2, 3 and 4 form one group. State 3 after processState 0 reopens the
	 * Controller, if detail is not empty.
	 */
	public void onFocusWorkGetState() {
		switch (app.getFocusWork().getState()) {
			case -1:
			case 6:
				if (app.getFocusWork().getProcessState() != -1 && app.getFocusWork().getProcessState() != 6) {
					changeView();
				}
				break;
			case 0:
				if (app.getFocusWork().getProcessState() != 0) {
					changeView();
				}
				break;
			case 1:
				onFocusWorkSearchFail();
				break;
			case 2:
			case 3:
			case 4:
				// The non-empty detail check keeps the Controller closed until the detail has been
				// loaded.
				if (app.getFocusWork().getProcessState() != 2 && app.getFocusWork().getProcessState() != 3 && app.getFocusWork().getProcessState() != 4
						&& app.getFocusWork().getDetail().length() > 0) {
					changeView();
				}
				break;
			// On a new state 5 the Controller reopens once detail exists. Once processState is 5,
			// later polls try the mobile-pay page instead.
			case 5:
				if (app.getFocusWork().getProcessState() != 5) {
					if (app.getFocusWork().getDetail().length() > 0) {
						changeView();
					}
				} else {
					changePageToMPay();
				}
				break;
			case 7:
				onFocusWorkCarAbort();
				break;
			case 9:
				onFocusWorkAbort();
				break;
			// State 100 cancels only when the dispatch has no redo work id. With a redo id it is
			// left alone.
			case 100:
				if (app.getFocusWork().getDispatchState().getRedoWid().length() == 0) {
					onFocusWorkCancel();
				}
				break;
		}
	}

	/**
	 * The note is shown only while the screen is alive. The work is removed and cleared either
	 * way, and the Controller then opens with an empty Work.
	 */
	public void onFocusWorkSearchFail() {
		if (!isDestroy()) {
			JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), "叫車失敗", -1);
		}
		removeWorkByWorkId(app.getFocusWork().getWorkId());
		app.setFocusWork(new Work());
		changeView();
	}

	/**
	 * The dialog opens first, but the work is removed, cleared and marked cancelled in HistoryDb
	 * at once. Only the return to the Controller waits for the tap.
	 */
	public void onFocusWorkCancel() {
		JDialog.showDialog(BaseActivity.this, app.getString(R.string.note), "取消叫車", -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeView();
				dialog.dismiss();
			}
		});
		// The id is read before the focus work is replaced, so the history update targets the old
		// order.
		String tempWid = app.getFocusWork().getWorkId();
		removeWorkByWorkId(tempWid);
		app.setFocusWork(new Work());
		HistoryDb db = new HistoryDb(this);
		db.open();
		db.setCancel(tempWid);
		db.close();
	}

	/**
	 * Chains two requests: GetWorkIdDetail, then GetWorkPayFare. The bundle is built for the
	 * mobile-pay confirm page. readOnly falls back to "0" when the dispatch state has none. A null
	 * detail response stops the chain silently.
	 */
	public void onPayProcess(final Work work) {
		new GetWorkIdDetail(app, new OnTaskCompleted<Work>() {
			@Override
			public void onTaskCompleted(Work response) {
				if (response != null) {
					new GetWorkPayFare(app, new OnTaskCompleted<HashMap<String,String>>() {
						@Override
						public void onTaskCompleted(HashMap<String, String> payFare) {
							// Records the pay state's stateTime on the work before leaving.
							work.setProcessPayState(work.getPayState().getStateTime());
							PayDB payDB = new PayDB(BaseActivity.this);
							payDB.open();

							// A failed card lookup is logged and leaves card null. The page still
							// opens, with a null "card" extra.
							PayBasicBean card = null;
							try {
								card = payDB.getThirdPayByPayId(work.getPayState().getPaymethodV2());
							} catch (Exception e) {
								CrashUtil.logException(e);
							}

							payDB.close();

							// A new TmpMpayBean replaces the app's shared one, and the amounts
							// below are written to it and to the bundle.
							app.mTmpMpayBean = new TmpMpayBean();
							Bundle bundle = new Bundle();
							bundle.putSerializable("mpaymethod", MPayMethodItem.tmpThirdPayMPayMethodItem());
							bundle.putString("encode", "3");
							bundle.putString("mvpn", work.getCarInfo().getCarNo5());
							bundle.putString("sid", work.getCarInfo().getCarNo5());
							bundle.putString("qrid", work.getWorkId());
							bundle.putString("akey", work.getWorkId());
							bundle.putString("dphwid", work.getWorkId());

							// The fare result supplies the amount first. An amount in payStart,
							// when present, is written afterwards and so replaces it.
							if (payFare != null && !payFare.get("amt").equals("")) {
								app.mTmpMpayBean.setAmt(payFare.get("amt"));
								bundle.putString("amt", payFare.get("amt"));
								bundle.putBoolean("isLockDiscountPay", isLockDiscountPay(work.getDispatchState().getDynamicFlag()));
							}
							// ecid is passed on only when the pay-start object and its ecid are
							// both non-null.
							if(work.getPayState().getPayStart()!=null){
								if(work.getPayState().getPayStart().getEcid()!=null){
									Log.i("payCenter", "GetEcid = " + work.getPayState().getPayStart().getEcid());
									app.mTmpMpayBean.setEcid(work.getPayState().getPayStart().getEcid());
									bundle.putString("ecid",work.getPayState().getPayStart().getEcid());
								}
								if(work.getPayState().getPayStart().getAmt()!=null){
									app.mTmpMpayBean.setAmt(work.getPayState().getPayStart().getAmt());
									bundle.putString("amt",work.getPayState().getPayStart().getAmt());
								}
							}
							bundle.putSerializable("card", card);
							if (card != null) {
								getSharedPreferences("BankSetting", Context.MODE_PRIVATE)
										.edit().putString("id", card.getId()).apply();
							}
							// commit, not apply, so MPayUi is on disk before the next page opens.
							// The MPay overload of toPaySelect reads it back as
							// selected_paymethod.
							getSharedPreferences("BusSetting", Context.MODE_PRIVATE)
									.edit().putInt("MPayUi", work.getPayState().getPaymethod()).commit();
							changePage(Page.PAGE_MPAY_CONFIRM, bundle, null);
						}
					}).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
				}
			}
		}).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId(), null
				, (work.getDispatchState().getReadOnly() != null) ? work.getDispatchState().getReadOnly() : "0");
	}

	/**
	 * Opens the Controller with no extra arguments.
	 */
	public void changeView() {
		changeView(null);
	}

	/**
	 * Once set, changeView and changePage return at once for this instance. Nothing in this class
	 * resets it, so each screen navigates at most once this way.
	 */
	public boolean isChangingView = false;

	/**
	 * Opens the Controller with CLEAR_TOP and puts the current focus work under "work". A null
	 * args is replaced with a new Bundle, and a given Bundle is changed in place.
	 */
	public void changeView(Bundle args) {
		if (isChangingView) {
			return;
		}
		Intent intent = new Intent(BaseActivity.this, Controller.class);
		if (args == null) {
			args = new Bundle();
		}
		args.putSerializable("work", app.getFocusWork());
		intent.putExtras(args);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Set after startActivity, so any later call on this instance is ignored.
		isChangingView = true;
	}

	/**
	 * The flag takes Page.goTo's result. A goTo that returns false leaves navigation open for
	 * another try.
	 */
	public void changePage(Page page, Bundle args, Integer resultCode) {
		if (isChangingView) {
			return;
		}
		isChangingView = page.goTo(BaseActivity.this, args, resultCode);
	}

	/**
	 * Stops polling first, then removes the work from the in-memory list and from WorkDb. History
	 * rows are not touched here.
	 */
	public void removeWorkByWorkId(String workId) {
		MtaxiActivity.stopPollingWorkState(workId);
		app.getWorkList().remove(workId);
		WorkDb db = new WorkDb(this);
		db.open();
		db.deleteByWorkId(workId);
		db.close();
	}

	//背景訂單事件處理
	public void onBackgroundWorkGetState(final Work work) {
		// Only state 1 is handled. In call-car mode polling stops at once, and removal plus
		// onWorkListChange wait 60 × 1000 ms on the main looper. Otherwise the work is removed at
		// once with no callback.
		if (work.getState() == 1) {
			if (TaxiApp.isCallCar()) {
				MtaxiActivity.stopPollingWorkState(work.getWorkId());
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					removeWorkByWorkId(work.getWorkId());
					onWorkListChange();
				}, 60 * 1000);
			} else {
				removeWorkByWorkId(work.getWorkId());
			}
		}
	}

	//從後端拿到scheme付款的資訊後換頁
	private void changePageToMPay(){
		// Skipped inside pay-package screens, so the pay page is not opened from within itself.
		if (!getClass().getName().contains("com.obtetec.gettaxi.pay")) {
			Work work = app.getFocusWork();
			PayState payState = work.getPayState();
			CarInfo carInfo = work.getCarInfo();
			// Requires widPay on the car and a pay page of exactly "mpay".
			if (carInfo.isWidPay() && payState.getPage() != null && "mpay".equals(payState.getPage())) {
				// The push timestamp, amount and car number must all be non-empty before the pay
				// page opens.
				if (!"".equals(payState.getPayPushTimeStamp()) && !"".equals(payState.getAmt()) && !"".equals(carInfo.getCarNo5())) {
					//優化 同筆訂單不再轉
					SharedPreferences setting = getSharedPreferences("BusSetting", MODE_PRIVATE);
					// The last timestamp handled is stored in BusSetting. The same timestamp on a
					// later poll does nothing, so one push opens the pay page once.
					if (!setting.getString("PayPushTimeStamp", "").equals(payState.getPayPushTimeStamp())) {
						setting.edit().putString("PayPushTimeStamp", payState.getPayPushTimeStamp()).apply();

						Bundle bundle = new Bundle();
						bundle.putString("mvpn", carInfo.getCarNo5());
						bundle.putString("encode", payState.getEncode());
						bundle.putString("qrid", carInfo.getMid());
						bundle.putString("amt", payState.getAmt());
						bundle.putString("dphwid", work.getWorkId());
						bundle.putSerializable("dynamicParamMap", payState.getDynamicParamMap());
						// qrid here comes from the car's mid, while onPayProcess fills qrid with
						// the work id.
						changePage(Page.PAGE_MPAY, bundle, null);
					}
				}
			}
		}
	}

	/**
	 * Shows the driver-abandon dialog once per work. processState is set to 9 right after, so
	 * later polls with state 7 skip it. The abort is also written to HistoryDb.
	 */
	public void onFocusWorkCarAbort() {
		if (app.getFocusWork().getProcessState() != 9) {
			final String bookWid = app.getFocusWork().getDispatchState().getBookWid();
			String msg;
			// readOnly "0" picks the message by booking: the bwid message when a booking work id
			// exists, the plain driver message otherwise. Any other readOnly value gets the
			// read-only string.
			if (app.getFocusWork().getDispatchState().getReadOnly().equals("0")) {
				if (bookWid != null && bookWid.length() > 0) {
					msg = app.getDispatchSettings().getBwidDriverAbandonMsg();
				} else {
					msg = app.getDispatchSettings().getDriverAbandonMsg();
				}
			} else {
				msg = app.getString(R.string.dispatch_driver_waiting_too_long_read_only);
			}

			JDialog.showDialog(BaseActivity.this, app.getString(R.string.driver_abandon_title), msg, DialogInterface.BUTTON_POSITIVE,
					app.getString(R.string.car_coming_cancel_term_title), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The terms link comes from dispatch settings for bookings and from an
							// app string otherwise. The dialog closes only when the URL is
							// non-empty.
							String url = "";
							if (bookWid != null && bookWid.length() > 0) {
								url = app.getDispatchSettings().getBookingTerm();
							} else {
								url = app.getString(R.string.car_coming_cancel_term);
							}
							if (url != null && url.length() > 0) {
								Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
								// NEW_TASK plus a fixed package sends the link to that browser
								// package only.
								browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								//  強制指定使用Google Chrome開啟此URL位址
								browserIntent.setPackage("com.android.chrome");
								startActivity(browserIntent);
								dialog.dismiss();
							}
						}
					}, app.getString(R.string.understand), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Acknowledging removes and clears the work and then reopens the
							// Controller. Until the tap, the aborted work stays focused.
							removeWorkByWorkId(app.getFocusWork().getWorkId());
							app.setFocusWork(new Work());
							changeView();
							dialog.dismiss();
						}
					});

			app.getFocusWork().setProcessState(9);
			HistoryDb db = new HistoryDb(this);
			db.open();
			db.setAbort(app.getFocusWork().getWorkId(), app.getFocusWork().getState());
			db.close();
		}
	}

	/**
	 * Works like onFocusWorkCancel: the untitled dialog waits for a tap to reopen the Controller,
	 * but removal, clearing and the HistoryDb cancel mark all happen at once.
	 */
	public void onFocusWorkAbort() {
		JDialog.showDialog(BaseActivity.this, null, "叫車失敗", -1, app.getString(R.string.iknow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeView();
				dialog.dismiss();
			}
		});
		String tempWid = app.getFocusWork().getWorkId();
		removeWorkByWorkId(tempWid);
		app.setFocusWork(new Work());
		HistoryDb db = new HistoryDb(this);
		db.open();
		db.setCancel(tempWid);
		db.close();
	}

	/**
	 * Empty hook that subclasses may override. onBackgroundWorkGetState calls it after a delayed
	 * removal.
	 */
	public void onWorkListChange(){}

	public boolean isDestroy() {
		return isFinishing() || isDestroyed();
	}

	/**
	 * Builds the CustomResource once from the base assets, metrics and configuration, then returns
	 * the same object for the life of the screen.
	 */
	@Override
	public Resources getResources(){
		if (customResource == null) {
			customResource = new CustomResource(super.getAssets(), super.getResources().getDisplayMetrics(), super.getResources().getConfiguration());
		}
		return customResource;
	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
	}

	/**
	 * With no focused view, a new unattached View is used. Its window token is null.
	 */
	public void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		inputMethodManager.hideSoftInputFromWindow((null == view ? new View(this) : view).getWindowToken(), 0);
	}

	/**
	 * Shows one dialog button per entry in the booking reminder. para that is null or bad leaves
	 * job null, and BookingRemind is built from null.
	 */
	public void showBookingNoCarAlert(String para) {
		ArrayList<CustomButton> buttonArrayList = new ArrayList<>();
		JSONObject job = null;
		try {
			job = new JSONObject(para);
		} catch (Exception e) {
			//do nothing
		}
		BookingRemind bookingRemind = new BookingRemind(job);
		for (final BookingRemind.ButtonList buttonList : bookingRemind.getButtonList()) {
			buttonArrayList.add(new CustomButton(buttonList.getText(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (buttonList.getAction() != null && buttonList.getAction().length() > 0) {
						switch (buttonList.getAction()) {
							// Retry opens the booking page and returns without dismissing. The
							// reminder goes under the key "booingRemind" here, which differs from
							// the "bookingRemind" key used by Alarm, so each receiver must read
							// its own exact key.
							case "Retry":
								Bundle bundle = new Bundle();
								bundle.putSerializable("booingRemind", bookingRemind);
								bundle.putString("type", bookingRemind.getType());
								changePage(Page.PAGE_BOOKING, bundle, null);
								return;
							// Alarm opens the history menu with CLEAR_TOP and dismisses the
							// dialog.
							case "Alarm":
								Intent intent = new Intent(BaseActivity.this, MenuHistory.class);
								Bundle historyBundle = new Bundle();
								historyBundle.putSerializable("bookingRemind", bookingRemind);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtras(historyBundle);
								startActivity(intent);
								dialog.dismiss();
								break;
							case "Cancel":
								dialog.dismiss();
								break;
						}
					} else {
						return;
					}
				}
			}));
		}
		Object[] buttonObjArray = buttonArrayList.toArray();
		// The button list goes in as a plain Object array.
		JDialog.showUpdateDialog(BaseActivity.this, app.getString(R.string.note), bookingRemind.getAlert(), buttonObjArray);
	}
	/**
	 * Opens the history menu on tab index 1 with CLEAR_TOP.
	 */
	public void showRemindAction() {
		Intent intent = new Intent(this, MenuHistory.class);
		Bundle args = new Bundle();
		args.putInt("tabIndex", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(args);
		startActivity(intent);
	}

	/**
	 * Posts an automatic chat text for the focus work when MqttManager exists. The booking work id
	 * is used when one is set, otherwise the work id. The message id is the current time in whole
	 * seconds.
	 */
	private void autoMsgChatRoom(String msg) {
		if (MqttManager.getInstance() != null) {
			String wid;
			if (app.getFocusWork().getDispatchState().getBookWid() != null && app.getFocusWork().getDispatchState().getBookWid().length() > 0) {
				wid = app.getFocusWork().getDispatchState().getBookWid();
			} else {
				wid = app.getFocusWork().getWorkId();
			}
			ArrayList<String> topicName = ChatPreferences.getPublishTopicWithWid(wid);
			Date dateTime = new Date();
			String msgId = String.valueOf(System.currentTimeMillis() / 1000);
			Message message = MessagesFixtures.getTextMessage(msgId, msg, "", dateTime, true, "user." + app.getPhone(), "", "", "msg_deliver", wid, 0);
			ChatItem chatItem = new ChatItem();
			chatItem.setChatWithText(message.getText());
			String timeStamp;
			// Uses the message's creation time as the timestamp. If that yields an empty string,
			// current milliseconds are used instead.
			if (ChatUtils.getTimeStampFromDate(message.getCreatedAt()).length() > 0) {
				timeStamp = ChatUtils.getTimeStampFromDate(message.getCreatedAt());
			} else {
				timeStamp = String.valueOf(System.currentTimeMillis());
			}
			chatItem.setClientId("user." + app.getPhone());
			chatItem.setTimeStamp(timeStamp);
			chatItem.setMsgId(msgId);
			chatItem.setMine(true);
			// Sets ChatActivity's static work id so the chat screen opens on this conversation.
			ChatActivity.workId = wid;
			// A null topic list sends and stores nothing. Each topic gets its own publish and
			// local save.
			if (topicName != null) {
				for (String item : topicName) {
					MqttManager.getInstance().publishChatItem(item, chatItem, null);
					ChatPreferences.addChatItemToList(wid, chatItem);
					ChatPreferences.saveMessageToChatInfo(wid, message.getText());
				}
			}
		}
	}

	/**
	 * Font scales at or below 1.1 stay as they are. A larger scale is multiplied by 0.9 and capped
	 * at 1.2. For example, 1.3 becomes 1.17 and 1.5 gives 1.35, which is capped to 1.2.
	 * scaledDensity is then recomputed and the base context's resources are updated.
	 */
	public void adjustFontScale(Configuration configuration) {
		final double NORMAL_SCALE = 1.1;
		final float MAX_SCALE = 1.2f;
		if(configuration.fontScale > NORMAL_SCALE) {
			float originalScale = (float) (configuration.fontScale * 0.9);
			configuration.fontScale = originalScale > 1.2 ? MAX_SCALE : originalScale;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			getBaseContext().getResources().updateConfiguration(configuration, metrics);
		}
	}

	/**
	 * Opens pay selection with every optional flag false.
	 */
	public void toPaySelect(BaseActivity activity, ArrayList<Address> points, ArrayList<PayMethod> paymethod, PayMethod payMethod, int position) {
		toPaySelect(activity, points, paymethod, payMethod, position, false,false, false,false,false,false,false,false, false);
	}

	/**
	 * Builds the PaySelectActivity extras from the arguments and from the static
	 * DispatchActivity.dispatchInfo, which must be non-null. Results return with request code 1.
	 */
	public void toPaySelect(BaseActivity activity, ArrayList<Address> points, ArrayList<PayMethod> paymethod, PayMethod payMethod, int position,boolean isGoToSigning,boolean isPreFare,boolean isBooking,boolean isLockReserved,boolean isLockOffset,boolean isOriginLock,boolean isDestLock,boolean isDispatchCallCar,boolean isLockUnSelectedTab) {
		Intent intent = new Intent(activity, PaySelectActivity.class);
		Bundle bundle = new Bundle();
		if(points!=null && points.size() > 0) {
			bundle.putSerializable("point", points);
		}

		bundle.putSerializable("paymethod", paymethod);
		bundle.putInt("selected_paymethod", payMethod.getPayUi());
		// Pay UI 1 passes the dispatch credit card id, or "" when there is none. UI 7 passes the
		// app's selected ticket. UI 4 adds signing and nego when present.
		if (payMethod.getPayUi() == PayMethod.PAY_UI_CREDITCARD){
			bundle.putString("selected_card_id", (DispatchActivity.dispatchInfo.getCreditCard() == null? "":DispatchActivity.dispatchInfo.getCreditCard().getId()));
		}
		if (payMethod.getPayUi() == PayMethod.PAY_UI_DISCOUNT){
			bundle.putString("selectedTicketId",app.getSelectedTicketId() );
		}
		if (payMethod.getPayUi() == PayMethod.PAY_UI_EBILL && DispatchActivity.dispatchInfo.getSigning() != null) {
			bundle.putSerializable("signing", DispatchActivity.dispatchInfo.getSigning());
		}
		if (payMethod.getPayUi() == PayMethod.PAY_UI_EBILL && DispatchActivity.dispatchInfo.getNego() != null) {
			bundle.putSerializable("nego", DispatchActivity.dispatchInfo.getNego());
		}
		if (DispatchActivity.dispatchInfo.getOffset() != null) {
			bundle.putSerializable("selectedOffset", DispatchActivity.dispatchInfo.getOffset());
		}
		// A selected welfare item always forces tab position 1, whatever position the caller
		// passed.
		if (DispatchActivity.dispatchInfo.getSelectedWelfare() != null) {
			bundle.putSerializable("selectedWelfare",DispatchActivity.dispatchInfo.getSelectedWelfare());
			position = 1;
		}

		bundle.putInt("payUi", payMethod.getPayUi());
		bundle.putInt("selectedPayTabPosition", position);
		// Booking requests never carry the selected condition or its dflag.
		if (!isBooking) {

			if (DispatchActivity.dispatchInfo.getSelectedCondition() != null) {
				bundle.putSerializable("selectedCondition", DispatchActivity.dispatchInfo.getSelectedCondition());
				bundle.putString("selectedDflag", getDflag());
			}
		}
		bundle.putBoolean("isLockOffset", isLockOffset);

		bundle.putBoolean("isDispatchCallCar",isDispatchCallCar);

		if(points!=null && points.size() > 0 && points.get(0) != null) {
			bundle.putSerializable("originAddr",points.get(0));
		}
		bundle.putBoolean("isPreFare",isPreFare);
		bundle.putBoolean("isBooking",isBooking);
		bundle.putBoolean("isOriginLock", isOriginLock);
		bundle.putBoolean("isDestLock", isDestLock);
		if(isGoToSigning){
			bundle.putBoolean("toSigningTab",isGoToSigning);
		}
		bundle.putBoolean("isLockUnSelectedTab", isLockUnSelectedTab);

		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	/**
	 * Pay selection for mobile pay. The selected pay UI comes from BusSetting "MPayUi", which is
	 * -1 when unset. Lock flags and isPreFare come from the app's shared TmpMpayBean.
	 */
	public void toPaySelect(BaseActivity activity, ArrayList<MPayMethodItem> payMethodItems, MPayMethodItem currentMPay, PayCardBean payCard
			, PaySigningBean paySigning, PpeNegoMsgBean nego, int position,boolean isGoToSigning) {
		Intent intent = new Intent(activity, PaySelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mpaymethod", payMethodItems);
		bundle.putInt("selected_paymethod", getSharedPreferences("BusSetting", Context.MODE_PRIVATE).getInt("MPayUi", -1));
		bundle.putInt("selectedPayTabPosition", position);

		// The card id is sent only for item type 1 with a card given. Signing and nego are sent
		// only when the item code is "signing".
		if (currentMPay != null && currentMPay.getmType() == 1 && payCard != null) {
			bundle.putString("selected_card_id", payCard.getId());
		}

		if (currentMPay != null && currentMPay.getmCode().equals("signing") && paySigning != null) {
			bundle.putSerializable("signing", paySigning);
		}

		if (currentMPay != null && currentMPay.getmCode().equals("signing") && nego != null) {
			bundle.putSerializable("nego", nego);
		}

		if(isGoToSigning){
			bundle.putBoolean("toSigningTab",isGoToSigning);
		}

		// Signing and discount are locked when the book type contains the discount-cost string or
		// the bean is pre-fare.
		if (app.mTmpMpayBean != null && (app.mTmpMpayBean.getBookType().contains(app.getString(R.string.booking_delivery_detail_discount_cost)) || app.mTmpMpayBean.isPreFare())) {
			bundle.putBoolean("isLockSigning", true);
			bundle.putBoolean("isLockDiscount",true);
		}
		if (app.mTmpMpayBean.getPoints() != null && app.mTmpMpayBean.getPoints().size() > 0) {
			bundle.putSerializable("point", app.mTmpMpayBean.getPoints());
		}
		// isPreFare is derived from a non-empty amount, not from the bean's own pre-fare flag.
		bundle.putBoolean("isPreFare",app.mTmpMpayBean != null && app.mTmpMpayBean.getAmt() != null && app.mTmpMpayBean.getAmt().length() > 0);
		bundle.putBoolean("isBooking",false);

		bundle.putBoolean("hasDphWid", app.mTmpMpayBean != null && app.mTmpMpayBean.getDphwid() != null && app.mTmpMpayBean.getDphwid().length() > 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	public void setCurrentActivity(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing without fine or coarse location permission. Otherwise it reverse-geocodes the
	 * last known location, or the stored default point when there is none, and continues with
	 * toCallTaxi. A null geocoding response stops the flow silently.
	 */
	public final void getCurrentLocation(BaseActivity activity, boolean isPrePay, int pay, Bundle data) {
		if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			// The fallback coordinates come from PickTeam preferences, with LocationUtil's setting
			// point as the default.
			String latitude = app.getSharedPreferences("PickTeam",Context.MODE_PRIVATE).getString("default_latitude", String.valueOf(LocationUtil.getSettingLatLng().latitude));
			String longitude = app.getSharedPreferences("PickTeam",Context.MODE_PRIVATE).getString("default_longitude", String.valueOf(LocationUtil.getSettingLatLng().longitude));
			locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					JDialog.cancelLoading();
					LatLng fallback = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
					// getLastLocation can succeed with null, so the fallback point is used then.
					LatLng currentPoint = location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : fallback;
					new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
						@Override
						public void onTaskCompleted(ReverseGeocoding.Response response) {
							if(response!= null){
								toCallTaxi(activity, response.getAddress(), isPrePay, pay, data);
							}
						}
					}, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), currentPoint);
				}
			});
		}
	}

	/**
	 * On PROVIDERS_CHANGED it reports true when GPS or network location is enabled, and
	 * onLocationStateChange then toggles the location banner.
	 */
	public BroadcastReceiver locationStateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean state = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				onLocationStateChange(state);
			}
		}
	};


	public void registerGpsListener() {
		registerReceiver(locationStateChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	/**
	 * The banner goes away only when permission is granted and a provider is on. Either one
	 * missing shows it.
	 */
	public void onLocationStateChange(boolean enable) {
		if(checkLocationPermission() && enable) {
			dismissLocationErrorWindow();
		} else {
			showLocationErrorWindow();
		}
	}

	/**
	 * Registers the provider listener before opening location settings, so turning a provider on
	 * is noticed on return.
	 */
	private void showEnableGPSAlert() {
		JDialog.showDialog(
				this,
				app.getString(R.string.map_main_gps_open_title),
				app.getString(R.string.main_gps_open_msg),
				-1,
				app.getString(R.string.map_main_gps_open),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						registerReceiver(locationStateChangedReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
						Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(gpsOptionsIntent, 0);
					}
				}
		);
	}

	/**
	 * Adds a full-width banner to the window's content frame: the not-connected text, a space,
	 * then the help text in link colour. Tapping it offers wireless settings.
	 */
	public final void showNetworkErrorWindow() {
		FrameLayout fragmentContainer = findViewById(android.R.id.content);
		if (fragmentContainer.findViewById(R.id.btn_network_error) != null) {
			return;
		}
		TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.item_network_error_alert, fragmentContainer, false);
		SpannableStringBuilder spannable = new SpannableStringBuilder(app.getString(R.string.net_work_is_not_connected_msg)).append(" ");
		final int start = spannable.length();
		spannable.append(app.getString(R.string.help));
		// The span starts after the space and runs to the end, so only the help text is coloured.
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_link)), start, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		view.setText(spannable);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JDialog.showDialog(BaseActivity.this, null, app.getString(R.string.login_first_no_binding_prompt_help),
						-1, app.getString(R.string.to_setting), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						},app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		fragmentContainer.addView(view);
	}

	/**
	 * Removes the view with id btn_network_error from the content frame. A missing frame or view
	 * does nothing.
	 */
	public final void dismissNetworkErrorWindow() {
		FrameLayout fragmentContainer = findViewById(android.R.id.content);
		if (fragmentContainer != null) {
			TextView view = fragmentContainer.findViewById(R.id.btn_network_error);
			if (view != null) {
				fragmentContainer.removeView(view);
			}
		}
	}

	/**
	 * Builds the location banner. Its turn-on button asks for permission when it is missing and
	 * opens location settings otherwise. The find-driver button only hides the banner.
	 */
	public void showLocationErrorWindow() {
		FrameLayout fragmentContainer = findViewById(android.R.id.content);
		ConstraintLayout container = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.item_gps_error_alert, fragmentContainer, false);
		MtaxiButton turnOnBtn = container.findViewById(R.id.btn_turn_on);
		MtaxiButton findDriverBtn = container.findViewById(R.id.btn_find_driver);
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		turnOnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkLocationPermission()) {
					requestLocationPermission();
				} else {
					Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(gpsOptionsIntent, 0);
				}
			}
		});

		findDriverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLocationErrorWindow();
			}
		});

		// Added only when no layout_gps_error view exists yet, so repeated calls leave one banner.
		if(fragmentContainer.findViewById(R.id.layout_gps_error) == null) {
			fragmentContainer.addView(container);
		}
	}

	/**
	 * Removes the layout_gps_error banner when present. A missing content frame returns early.
	 */
	public void dismissLocationErrorWindow() {
		FrameLayout fragmentContainer = findViewById(android.R.id.content);
		if (fragmentContainer == null) return;
		ConstraintLayout container = fragmentContainer.findViewById(R.id.layout_gps_error);
		if (container != null) {
			fragmentContainer.removeView(container);
		}
	}

	/**
	 * Same decision as onLocationStateChange, but it asks UiHelper whether any provider is on
	 * instead of taking a broadcast value.
	 */
	public void checkGPSPermission(){
		if (checkLocationPermission() && UiHelper.isAnyProvider(this)) {
			dismissLocationErrorWindow();
		} else {
			showLocationErrorWindow();
		}
	}

	/**
	 * Uses the standard open transition.
	 */
	public void startFragment(Fragment fragment, String tag, boolean addToBackStack) {
		startFragment(fragment, tag, addToBackStack, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	/**
	 * Adds the fragment to container 10000 from setContentView and hides the fragment of the top
	 * back-stack entry, so only the new one shows. Any exception is swallowed and the fragment is
	 * not shown.
	 */
	public void startFragment(Fragment fragment, String tag, boolean addToBackStack, int transition) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			int count = fragmentManager.getBackStackEntryCount();
			if (count > 0) {
				// hide the fragment of the top back stack entry
				Fragment current = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
				if (current != null) {
					transaction.hide(current);
				}
			}
			transaction.add(10000, fragment, tag);
			if (addToBackStack) {
				// The back-stack entry is named by the fragment's tag.
				transaction.addToBackStack(fragment.getTag());
			}
			transaction.setTransition(transition);
			transaction.commit();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * An address with a location goes straight to toCallTaxi. Without one, an alert to enable GPS
	 * appears when no provider is on, and otherwise the current location is looked up.
	 */
	public void toCallCar(BaseActivity activity, Address address, boolean isPrePay, int pay, Bundle data){
		if(address != null && address.getLocation() != null) {
			toCallTaxi(activity, address, isPrePay, pay, data);
		} else {
			if(!UiHelper.isAnyProvider(activity)){
				showEnableGPSAlert();
				return;
			}

			getCurrentLocation(activity, isPrePay, pay, data);
		}
	}

	/**
	 * Starts CallCarActivity with business and condition ids. The defaults depend on isPrePay and
	 * are replaced by the PaySettings entry for this pay id, under "fixfare" for pre-pay and
	 * "meter" otherwise.
	 */
	public void toCallTaxi(BaseActivity activity, Address address, boolean isPrePay, int pay, Bundle data){
		// For example, isPrePay true with no matching setting sends "pack-gacha" and
		// "fix0_auto_cond".
		String business = isPrePay? "pack-gacha": "pack-taxi";
		String condition = isPrePay? "fix0_auto_cond": "coupon_B_compPay_Mtaxi";
		if(app.getPaySettings() != null && app.getPaySettings().getPaySettingMap() != null && app.getPaySettings().getPaySettingMap().containsKey(pay)) {
			HashMap<String, PaySettings.PaySwitchItem> paySetting = app.getPaySettings().getPaySettingMap().get(pay);
			String type = isPrePay? "fixfare": "meter";
			PaySettings.PaySwitchItem paySwitchItem = paySetting != null? paySetting.get(type): null;
			if(paySwitchItem != null) {
				business = paySwitchItem.getFid();
				condition = paySwitchItem.getCond();
			}
		}

		Intent intent = new Intent(activity, CallCarActivity.class);
		// A null data Bundle is replaced. A given Bundle is changed in place.
		if (data == null) {
			data = new Bundle();
		}
		data.putSerializable("currentAddress", address);
		data.putString("business", business);
		data.putString("condition", condition);
		data.putInt("pay", pay);
		intent.putExtras(data);
		// When app scheme data exists, the same four values are copied into it and stored back.
		if (app.getSchemeData() != null) {
			Bundle bundle = app.getSchemeData();
			bundle.putSerializable("currentAddress", address);
			bundle.putString("business", business);
			bundle.putString("condition", condition);
			bundle.putInt("pay", pay);
			app.setSchemeData(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Either fine or coarse permission counts as granted.
	 */
	public boolean checkLocationPermission() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for both location permissions under request code 911.
	 */
	public void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 911);
	}

	public boolean checkFineLocationPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public boolean checkPhonePermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.CALL_PHONE);
	}

	/**
	 * Each request method below asks only when the permission is not granted yet, using its own
	 * fixed request code.
	 */
	public void requestPhonePermission() {
		if (!checkPhonePermission()){
			PermissionTool.requestPhonePermission(this, 910);
		}
	}

	public void requestPhonePermission(int requestCode) {
		if (!checkPhonePermission()){
			PermissionTool.requestPhonePermission(this, requestCode);
		}
	}

	public boolean checkContactsPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.READ_CONTACTS);
	}

	public void requestWriteCalendarPermission() {
		if (!checkWriteCalendarPermission()) {
			PermissionTool.requestWriteCalendarPermission(this, 917);
		}
	}

	public boolean checkWriteCalendarPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.WRITE_CALENDAR);
	}

	public void requestReadCalendarPermission() {
		if (!checkReadCalendarPermission()) {
			PermissionTool.requestReadCalendarPermission(this, 918);
		}
	}

	public boolean checkReadCalendarPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.READ_CALENDAR);
	}

	public void requestContactsPermission() {
		if (!checkContactsPermission()) {
			PermissionTool.requestContactsPermission(this, 913);
		}
	}

	public boolean checkStoragePermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void requestStoragePermission() {
		if (!checkStoragePermission()){
			PermissionTool.requestStoragePermission(this, 912);
		}
	}

	public boolean checkCameraPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.CAMERA);
	}

	public void requestCameraPermission() {
		if (!checkCameraPermission()){
			PermissionTool.requestCameraPermission(this, 914);
		}
	}

	public boolean checkPhoneNumberPermission() {
		return PermissionTool.checkPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
	}

	public void requestPhoneNumberPermission() {
		if (!checkPhoneNumberPermission()){
			PermissionTool.requestPhoneNumberPermission(this, 916);
		}
	}

	/**
	 * Stops at the first permission that was denied with no rationale allowed, meaning the system
	 * will no longer prompt. PermissionTool.ifDontAskAgain handles that with code 900. Other
	 * results get no handling here.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.i("lifecycleState", TAG + " onRequestPermissionsResult");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			// Bounded by both arrays, so a length mismatch cannot index past either.
			for(int i = 0; i < permissions.length && i < grantResults.length; i++) {
				if(grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
					PermissionTool.ifDontAskAgain(this, permissions[i], 900);
					return;
				}
			}
		} catch (Exception ignore) {}
	}

	/**
	 * Cancels any update dialog already showing, then builds one button per entry. Each button
	 * opens its target URI with ACTION_VIEW when the target is non-empty.
	 */
	public void showUpdateAlert(UpdateAlert updateAlert) {
		if (alertDialog != null && alertDialog.isShowing()){
			alertDialog.cancel();
		}
		ArrayList<CustomButton> buttonArrayList = new ArrayList<>();
		for (final UpdateAlert.AlertButtonList alertButtonList : updateAlert.getAlertButtonList()) {
			buttonArrayList.add(new CustomButton(alertButtonList.getText(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (alertButtonList.getTarget() != null) {
						if (!alertButtonList.getTarget().isEmpty()) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setData(Uri.parse(alertButtonList.getTarget()));
							startActivity(intent);
						}
					}
				}
			}));
		}
		Object[] buttonObjArray = buttonArrayList.toArray();
		alertDialog = JDialog.showDialog(BaseActivity.this, app.getString(R.string.map_main_update_alert_title), updateAlert.getContent(), -1, buttonObjArray);
	}

	/**
	 * Uses the app's cached alert when present. Otherwise it fetches one and caches and shows it
	 * only when it has at least one button, so an empty reply shows nothing and is fetched again
	 * next time.
	 */
	public void getUpdateAlert() {
		if (app.getUpdateAlert() != null) {
			showUpdateAlert(app.getUpdateAlert());
		} else {
			new GetUpdateAlert(app, new OnTaskCompleted<UpdateAlert>() {
				@Override
				public void onTaskCompleted(UpdateAlert response) {
					if (response != null && response.getAlertButtonList() != null && response.getAlertButtonList().size() > 0) {
						app.setUpdateAlert(response);
						showUpdateAlert(app.getUpdateAlert());
					}
				}
			}).executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	/**
	 * Picks the dynamic flag for pay selection from DispatchActivity.dispatchInfo, which must have
	 * a selected condition. For an auto condition, a coupon with an act id wins. A pre-fare falls
	 * back to its own flag and then to "0_". Otherwise a VVIP coupon takes the condition's flag
	 * and anything else gives "0_".
	 */
	public String getDflag(){
		String dflag;
		if (DispatchActivity.dispatchInfo.getSelectedCondition().isAutoCond()) {
			if (DispatchActivity.dispatchInfo.getSelectedCondition().isPreFare()) {
				if (DispatchActivity.dispatchInfo.getPreFare() != null) {
					dflag = DispatchActivity.dispatchInfo.getPreFare().getDynamicFlag();
					if (DispatchActivity.dispatchInfo.getCoupon() != null && DispatchActivity.dispatchInfo.getCoupon().getActId() != null) {
						dflag = DispatchActivity.dispatchInfo.getCoupon().getDynamic_flag();
					}
				} else {
					dflag = "0_";
				}
			} else {
				if (DispatchActivity.dispatchInfo.getCoupon() != null) {
					if (DispatchActivity.dispatchInfo.getCoupon().getActId() != null) {
						dflag = DispatchActivity.dispatchInfo.getCoupon().getDynamic_flag();
					} else if (DispatchActivity.dispatchInfo.getCoupon().getCoupon() != null && DispatchActivity.dispatchInfo.getCoupon().getCoupon().equals("VVIP")) {
						dflag = DispatchActivity.dispatchInfo.getSelectedCondition().getDynamicFlag();
					} else {
						dflag = "0_";
					}
				} else {
					dflag = "0_";
				}
			}
		} else {
			// Outside auto conditions this reduces to the following: a coupon whose code is
			// non-null and not "noUse" and whose flag is non-null supplies the flag, otherwise the
			// condition's flag is used. For example, a coupon code of "noUse" falls back to the
			// condition's flag.
			if (DispatchActivity.dispatchInfo.getCoupon() != null
							&& (DispatchActivity.dispatchInfo.getCoupon() == null || DispatchActivity.dispatchInfo.getCoupon().getCoupon() != null
							&& (DispatchActivity.dispatchInfo.getCoupon().getCoupon() == null || !DispatchActivity.dispatchInfo.getCoupon().getCoupon().equals("noUse")))
						&& DispatchActivity.dispatchInfo.getCoupon().getDynamic_flag() != null) {
				dflag = DispatchActivity.dispatchInfo.getCoupon().getDynamic_flag();
			} else {
				dflag = DispatchActivity.dispatchInfo.getSelectedCondition().getDynamicFlag();
			}
		}
		Log.i("checkLog","dflag = "+dflag);
		return dflag;
	}

	/**
	 * Returns true only when dynamicFlag exactly matches one of the listed codes. For example,
	 * "PD" gives true and "P1" gives false. A null dynamicFlag throws, because equals is called on
	 * it.
	 */
	public boolean isLockDiscountPay(String dynamicFlag) {
		ArrayList<String> dflagList = new ArrayList<>(Arrays.asList("P7", "P8", "PD", "P9", "P_", "PA", "Y7", "Y8", "YD", "Y9", "YA"));
		for (String currentDflag : dflagList) {
			if (dynamicFlag.equals(currentDflag)) {
				return true;
			}
		}
		return false;
	}
}
