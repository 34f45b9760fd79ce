/*
 * Shows one booking's detail screen: it reads the order and its state from the fragment arguments,
 * then fills a list of detail rows, an ad carousel and a bottom action fragment. It keeps the
 * order fresh by fetching it again on every resume and then every 5 seconds while polling is
 * active. Each fetch result replaces the stored order, reloads the rows, pushes changed status,
 * cash or mid values into the bottom fragment, may start chat topic setup, and switches the
 * activity view once the order reaches a pickup status. Actions such as cancel, pay, call, tip,
 * car type and ID card edit run background tasks and report through dialogs or child fragments,
 * often ending with another fetch. init must run before onResume, because onResume reads the order
 * that init stores.
 */
package com.obtetec.gettaxi.booking;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.CancelFeeFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.adapter.BookingDetailAdapter;
import com.obtetec.gettaxi.asynctask.BookingCancelOrder;
import com.obtetec.gettaxi.asynctask.CancellationFee;
import com.obtetec.gettaxi.asynctask.DoBookingOrderReaded;
import com.obtetec.gettaxi.asynctask.DoBookingWithTip;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.asynctask.GetBookingOrderDetail;
import com.obtetec.gettaxi.asynctask.GetDriverPhone;
import com.obtetec.gettaxi.asynctask.GetWorkIdList;
import com.obtetec.gettaxi.asynctask.WidMqttChatTopicGet;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.chatting.api.DoChatAnswer;
import com.obtetec.gettaxi.chatting.api.GetMqttInfo;
import com.obtetec.gettaxi.chatting.item.ChatAnsResult;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingState;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.pay.PayMpaySelectPaymethod;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CirclePagerIndicatorDecoration;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;
import com.obtetec.util.OnCircularPageChangeCallback;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BookingDetail extends BaseFragment {
    /**
     * Set to the newest screen at the start of init and returned by getInstance. onDestroy does
     * not reset it, so callers can use isExist() to tell whether that screen is still open.
     */
    public static BookingDetail instance;

    /**
     * Static, so every instance shares it. updateChatMsgButton checks it for null before use;
     * onActivityResult calls it directly.
     */
    public static ChatMsgButton mChatMsgButton;

    /**
     * Set through setCallback. It fires when the user leaves with the back button and when a
     * successful cancel dialog is acknowledged.
     */
    public Callback callback;

    public View root;

    public MtaxiButton btnBack;

    public ClickableRecyclerView clickableRecyclerView;

    /**
     * Starts as the "bookingOrderDetail" argument and is replaced by each fetch that returns text
     * rows, so later actions read the newest server copy.
     */
    public BookingOrderDetail bookingOrderDetail;

    /**
     * Filled by setLastDispatchTimeList with fixed choices of 30, 60 and 90 minutes.
     */
    public ArrayList<BookingOrderDetail.LastDispatchTime> lastDispatchTimeArrayList;

    /**
     * Created empty in init and not filled by this class.
     */
    public ArrayList<Address> point;

    public BookingDetailAdapter bookingDetailAdapter;

    public BookingDetailBottomFragment bookingDetailBottomFragment;

    /**
     * Supplies the type and booking id for every request this screen sends. It is read once from
     * the arguments and is not updated by later fetches, unlike bookingOrderDetail.
     */
    public BookingState bookingState;

    public BookingRemind bookingRemind;

    /**
     * Runs the 5-second polling loop. pollingState clears all of this handler's pending work
     * before it schedules a new poll.
     */
    public Handler handler = new Handler();

    public AdViewPagerAdapter adViewPagerAdapter;
    public ViewPager2 viewPager2;
    public MtaxiButton btnTerm;
    /**
     * A new one is created and registered on viewPager2 each time setAdAdapter builds an adapter.
     */
    public OnCircularPageChangeCallback onCircularPageChangeCallback;
    /**
     * Taken from the "isProcessing" argument. It is forwarded to the bottom fragment and decides
     * whether the notification prompt can appear.
     */
    public boolean isProcessing;
    /**
     * True from onResume until the back button is pressed or onDestroy runs; read through
     * isExist().
     */
    public boolean isExist;

    public static BookingDetail getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the chat manager to this activity on every resume, so chat UI targets this
        // screen again after the user returns from another one.
        ChatManager.getInstance().setActivity(activity);

        // The adapter exists only if ads were available the last time setAdAdapter ran.
        if (adViewPagerAdapter != null) {
            adViewPagerAdapter.setHaveCarOriginalSize(true);
        }

        // Orders in "delivered" or "cancelCsrCust" status start no polling. Any other status
        // schedules the first repeated fetch 5 seconds later.
        if (!bookingOrderDetail.getWorkOrderStatus().equals("delivered") && !bookingOrderDetail.getWorkOrderStatus().equals("cancelCsrCust")) {
            pollingState();
        }

        // Fetches once right away for every status, so a finished order is still refreshed when
        // the user returns to it.
        getBookingOrderDetail();

        isExist = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 is handled here; it stops the chat button's animation.
        if (requestCode == 2) {
            mChatMsgButton.clearAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable ends the polling chain, because the runnable itself re-posts the
        // next poll. Without this, fetches would keep running after the screen is gone.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        // Closes the bottom fragment that showBottomFragment attached, so it does not outlive this
        // screen.
        if (bookingDetailBottomFragment != null) {
            bookingDetailBottomFragment.finish();
        }
        isExist = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_booking_detail, container, false);

        // Order matters: findView fills the view fields that setListener and init then use.
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        clickableRecyclerView = root.findViewById(R.id.recyclerView);
        viewPager2 = root.findViewById(R.id.viewpager_ad);
        btnTerm = root.findViewById(R.id.btn_term);
        // layoutContent is declared lower in the class; init sets its height.
        layoutContent = root.findViewById(R.id.layout_content);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before closing, so code that checks isExist() stops treating the screen
                // as open before the callback runs.
                isExist = false;
                finish();

                finish();
                if (callback != null) {
                    callback.callback();
                }
            }
        });

        btnTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the booking terms only when the dispatch settings supply a non-empty URL.
                if (app.getDispatchSettings().getBookingTerm() != null && app.getDispatchSettings().getBookingTerm().length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(app.getDispatchSettings().getBookingTerm()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Pins the intent to one browser package. If that package is absent,
                    // resolveActivity returns null and nothing opens, instead of startActivity
                    // throwing ActivityNotFoundException.
                    intent.setPackage("com.android.chrome");
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void init() {
        // Set first so getInstance already returns this screen while the rest of init runs.
        instance = BookingDetail.this;

        // Precondition: the fragment must be created with arguments that hold "bookingOrderDetail"
        // and "bookingState". Otherwise the reads below, or later uses of those fields, fail with
        // a NullPointerException.
        Bundle bundle = getArguments();
        bookingOrderDetail = (BookingOrderDetail) bundle.getSerializable("bookingOrderDetail");
        bookingState = (BookingState) bundle.getSerializable("bookingState");
        isProcessing = bundle.getBoolean("isProcessing");
        point = new ArrayList<>();
        initBookingDetailAdapter();
        getBookingReaded();
        // Must run before showBottomFragment, which puts bookingRemind into the bottom fragment's
        // bundle.
        setBookingRemind();
        setLastDispatchTimeList();
        setAdMediaHaveCar();
        setAdAdapter();
        showBottomFragment();

        // The content area height is the screen height divided by 1.5, the value held in
        // screenWidth. For example, a 2400 px tall display gives a 1600 px content area.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double screenWidth = 1.5;
        double screenHeight = displayMetrics.heightPixels / screenWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) screenHeight);
        layoutContent.setLayoutParams(params);

        ChatManager.getInstance().setActivity(activity);

        // Chat setup is attempted only when the order has data with a non-empty mvpn.
        if (bookingOrderDetail.getOrderData() != null && bookingOrderDetail.getOrderData().getMvpn().length() > 0) {
            getMqttInfo();
        }

        // Only orders still being processed prompt the user, and only when notifications are
        // turned off for the app. The second button opens the app's notification settings.
        if (isProcessing && !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            JDialog.showDialog(activity,
                    app.getString(R.string.note),
                    app.getString(R.string.dispatch_push_msg),
                -1,
                    app.getString(R.string.dispatch_push_msg_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    app.getString(R.string.dispatch_push_msg_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the settings screen cannot be opened, the exception is swallowed
                            // and the tap does nothing.
                            try {
                                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    }
            );
        }
    }

    /**
     * Replaces the bottom fragment rather than stacking a new one on top: any existing one is
     * closed before a new one is built from the current order and reminder.
     */
    public final void showBottomFragment() {
        if (bookingDetailBottomFragment != null) {
            bookingDetailBottomFragment.finish();
            bookingDetailBottomFragment = null;
        }

        bookingDetailBottomFragment = new BookingDetailBottomFragment();
        final Bundle bundle = new Bundle();
        // Passes the current order, so a rebuild triggered after a fetch shows the latest server
        // data.
        bundle.putSerializable("bookingOrderDetail", bookingOrderDetail);
        bundle.putSerializable("bookingRemind", bookingRemind);
        bundle.putBoolean("isProcessing", isProcessing);
        bookingDetailBottomFragment.setArguments(bundle);
        startFragment(bookingDetailBottomFragment, "bookingDetailBottomFragment");

        // The bottom fragment can ask for a rebuild through this callback, which runs
        // showBottomFragment again and swaps in a fresh instance.
        bookingDetailBottomFragment.setCallback(new BookingDetailBottomFragment.Callback() {
            @Override
            public void callback() {
                showBottomFragment();
            }
        });
    }

    private void setAdMediaHaveCar() {
        // The booking-detail ad list is empty or missing here. Default have-car ads are stored
        // through setAdHaveCarOnCar, while setAdAdapter reads getAdBookingDetail.
        if (app.getAdSettings().getAdBookingDetail() == null || app.getAdSettings().getAdBookingDetail().size() <= 0) {
            ArrayList<AdvertisementDatas> haveCarAds = AdvertisementDatas.DefaultHaveCar(activity, "booking");
            app.getAdSettings().setAdHaveCarOnCar(haveCarAds);

            setAdAdapter();

            // When the "booking" ads have loaded, the carousel is rebuilt from the app's ad
            // settings. The list passed to the callback is not used.
            GetAdvertisementData getAdvertisementData = new GetAdvertisementData(app, activity, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> adHaveCarOnCar) {
                    setAdAdapter();
                }
            });

            // Each background task in this class gets its own single-thread executor, so tasks
            // never queue behind each other.
            getAdvertisementData.executeOnExecutor(Executors.newSingleThreadExecutor(), getAdvertisementData.new Request("booking"));
        } else {
            setAdAdapter();
        }
    }

    private void setAdAdapter() {
        if (app.getAdSettings().getAdBookingDetail() != null) {
            for (int i = 0; i < app.getAdSettings().getAdBookingDetail().size(); i++) {
                AdvertisementDatas advertisementData = app.getAdSettings().getAdBookingDetail().get(i);
                // Only video ads need caching; other formats pass through to the pager unchanged.
                if (advertisementData.getFormat().equals("video")) {
                    // Format is already known to be "video" inside this branch, so the ternary
                    // always selects getUrl().
                    boolean isCached = app.getProxy().isCached(advertisementData.getFormat().equals("video") ? advertisementData.getUrl() : advertisementData.getSecondUrl());
                    if (!isCached) {
                        // Invisible 1x1 player so the proxy starts caching the video
                        ConstraintLayout layout = root.findViewById(R.id.title_bar);
                        VideoView videoView = new VideoView(activity);
                        videoView.setVideoPath(app.getProxy().getProxyUrl(advertisementData.getFormat().equals("video") ? advertisementData.getUrl() : advertisementData.getSecondUrl()));
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(1, 1);
                        videoView.setLayoutParams(params);
                        videoView.setAlpha(0f);
                        layout.addView(videoView);
                    }

                    // Checked again right after the hidden player starts. A video that is still
                    // not fully cached at this point is removed.
                    isCached = app.getProxy().isCached(advertisementData.getFormat().equals("video") ? advertisementData.getUrl() : advertisementData.getSecondUrl());

                    if (advertisementData.getFormat().equals("video") && !isCached) {
                        // Removal changes the app-wide booking-detail ad list itself, so the
                        // dropped ad is gone for every later reader of that list.
                        app.getAdSettings().getAdBookingDetail().remove(advertisementData);
                        i--;
                    }
                }
            }
        }



        // The pager is set up only when at least one ad remains. Otherwise adViewPagerAdapter
        // keeps its earlier value, which is null on the first run.
        if (app.getAdSettings().getAdBookingDetail() != null && app.getAdSettings().getAdBookingDetail().size() > 0) {
            adViewPagerAdapter = new AdViewPagerAdapter(app, activity, app.getAdSettings().getAdBookingDetail(), "have_car", "booking", "Booking");
            viewPager2.setAdapter(adViewPagerAdapter);

            // Draws the circular page indicator over the pager.
            while (viewPager2.getItemDecorationCount() > 0) {
                viewPager2.removeItemDecorationAt(0);
            }
            viewPager2.addItemDecoration(new CirclePagerIndicatorDecoration());

            // Registered with the "Booking" and "Show" labels; the earlier callback is replaced on
            // each rebuild.
            if (onCircularPageChangeCallback != null) {
                onCircularPageChangeCallback.setPause();
                viewPager2.unregisterOnPageChangeCallback(onCircularPageChangeCallback);
            }
            onCircularPageChangeCallback = new OnCircularPageChangeCallback(app, viewPager2, adViewPagerAdapter, "Booking", "Show");
            viewPager2.registerOnPageChangeCallback(onCircularPageChangeCallback);
        }
    }

    /**
     * Sent without a completion callback, so the result of marking the booking as read is never
     * checked.
     */
    public final void getBookingReaded() {
        DoBookingOrderReaded doBookingOrderReaded = new DoBookingOrderReaded(app);
        doBookingOrderReaded.executeOnExecutor(Executors.newSingleThreadExecutor(), doBookingOrderReaded.new Request(bookingState.getType(), bookingState.getBookingId()));
    }

    public final void initBookingDetailAdapter() {
        // When the order has no text rows, no adapter or layout manager is set and the list stays
        // empty.
        if (bookingOrderDetail.getTextArrayList() != null) {
            // The adapter gets this fragment along with the rows, in addition to the activity.
            bookingDetailAdapter = new BookingDetailAdapter(activity, bookingOrderDetail.getTextArrayList(), this);
            clickableRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            clickableRecyclerView.setAdapter(bookingDetailAdapter);
        }
    }

    public void cancelOrder() {
        // Airport pickup orders skip the fee check. A confirm dialog leads straight to
        // BookingCancelOrder, whose result goes to bookingCancelOrderHandler.
        if (bookingOrderDetail.isPinAirportPickUp()) {
            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.booking_cancel_mag),
                    -1,
                    app.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    app.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any exception while building or starting the cancel task is
                            // swallowed, and the user sees no message.
                            try {
                                BookingCancelOrder bookingCancelOrder = new BookingCancelOrder(bookingCancelOrderHandler);
                                bookingCancelOrder.executeOnExecutor(Executors.newSingleThreadExecutor(), bookingCancelOrder.new Request(bookingState.getType(), bookingState.getBookingId()));
                            } catch (Exception e) {
                            }
                        }
                    }
            );
        } else {
            // All other orders first ask for the cancellation fee by bookWid while a loading
            // dialog is shown. The loading dialog is closed on every result.
            JDialog.showLoading(activity);
            new CancellationFee(new OnTaskCompleted<CancellationFee.Response>() {
                @Override
                public void onTaskCompleted(CancellationFee.Response response) {
                    JDialog.cancelLoading();
                    if (response != null) {
                        // CancelFeeFragment receives the bwid, the confirmId from the fee response
                        // and the whole response. When it calls back, the order is fetched again
                        // to show its new state.
                        cancelFeeFragment = new CancelFeeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("bwid",  bookingOrderDetail.getOrderData().getBookWid());
                        bundle.putString("confirmId",  response.getConfirmId());
                        bundle.putSerializable("response", response);
                        cancelFeeFragment.setArguments(bundle);
                        startFragment(cancelFeeFragment, "cancelFeeFragment");
                        cancelFeeFragment.setCallback(new CancelFeeFragment.Callback() {
                            @Override
                            public void callback() {
                                getBookingOrderDetail();
                            }
                        });
                    } else {
                        // A null fee response means no usable answer, so only a notice is shown
                        // and nothing is cancelled.
                        JDialog.showDialog(activity,
                                app.getString(R.string.note),
                                app.getString(R.string.no_resp),
                                -1,
                                app.getString(R.string.understand),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                }
            }).executeOnExecutor(Executors.newSingleThreadExecutor(), new CancellationFee.Request(bookingOrderDetail.getOrderData().getBookWid(), "", ""));

        }
    }

    public void payOrder(String amt) {
        // A new bean replaces any earlier app-wide payment data. The intent below carries no
        // extras, so the payment screen receives nothing else from this method.
        app.mTmpMpayBean = new TmpMpayBean();
        // Sid and QrId both take the booking state's mvpn. Encode "2" and the empty dphwid are
        // fixed values.
        app.mTmpMpayBean.setSid(bookingState.getMvpn());
        app.mTmpMpayBean.setEncode("2");
        app.mTmpMpayBean.setQrId(bookingState.getMvpn());
        app.mTmpMpayBean.setAmt(amt);
        app.mTmpMpayBean.setDphwid("");
        app.mTmpMpayBean.setBookingType(bookingState.getType());
        app.mTmpMpayBean.setBookingOrderId(bookingState.getBookingId());
        Intent intent = new Intent(activity, PayMpaySelectPaymethod.class);
        // Started from the activity with request code 1, so the result goes to the activity rather
        // than this fragment.
        activity.startActivityForResult(intent, 1);
    }

    public void payOrderDiscount(String amt) {
        app.mTmpMpayBean = new TmpMpayBean();
        app.mTmpMpayBean.setSid(bookingState.getMvpn());
        app.mTmpMpayBean.setEncode("2");
        app.mTmpMpayBean.setQrId(bookingState.getMvpn());
        app.mTmpMpayBean.setAmt(amt);
        app.mTmpMpayBean.setDphwid("");
        app.mTmpMpayBean.setBookingType(bookingState.getType());
        app.mTmpMpayBean.setBookingOrderId(bookingState.getBookingId());
        // Matches payOrder except for this pre-fare flag, so changes to the shared fields must be
        // made in both methods.
        app.mTmpMpayBean.setPreFare(true);
        Intent intent = new Intent(activity, PayMpaySelectPaymethod.class);
        activity.startActivityForResult(intent, 1);
    }

    public void callCS(String mvpn) {
        // Dials only when phone permission is granted and the booking state has a contact. If
        // either check fails, including only a missing contact, a permission request is made
        // instead.
        if (!checkPhonePermission() || bookingState.getContact() == null) {
            requestPhonePermission();
            return;
        }
        UiHelper.doDialAction(activity, mvpn, "");
    }

    public void callDriver() {
        // Stops and requests permission when phone permission is missing, and also when the
        // fragment is no longer attached.
        if (!checkPhonePermission() || !isAdded()) {
            requestPhonePermission();
            return;
        }
        GetDriverPhone getDriverPhone = new GetDriverPhone(app, new OnTaskCompleted<GetDriverPhone.Response>() {
            @Override
            public void onTaskCompleted(GetDriverPhone.Response response) {
                // A missing, empty or late response falls back to dialing the dispatch pay
                // telephone with the "1" argument.
                if (response == null || response.getDialList() == null || response.getDialList().size() <= 0 || !isAdded()) {
                    UiHelper.doDialAction(activity, app.getDispatchSettings().getPayTelephone(), "1");

                    return;
                }

            ArrayList<CustomButton> buttonList = new ArrayList<>();
            for (final GetDriverPhone.Dial dial : response.getDialList()) {
                // Entries without a title or phone number are skipped, so the dialog may end up
                // holding only the cancel button.
                if (dial == null || dial.getBtnTitle() == null || dial.getPhone() == null) {
                    continue;
                }

                buttonList.add(new CustomButton(dial.getBtnTitle(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + dial.getPhone()));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }));
            }

            // The cancel button is always added last, after all driver numbers.
            buttonList.add(new CustomButton(app.getString(R.string.phone_state_call_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }));

            // The buttons are passed as an Object array, and the response's hint becomes the
            // dialog message.
            Object[] buttonArray = buttonList.toArray();
            JDialog.showDialog(activity,
                    app.getString(R.string.note),
                    response.getHint(),
                    -1,
                    buttonArray);
            }
        });
        // The driver phones are looked up by the order's workId in booking mode.
        getDriverPhone.executeOnExecutor(Executors.newSingleThreadExecutor(), getDriverPhone.new Request(bookingOrderDetail.getOrderData().getWorkId(), GetDriverPhone.MODE_BOOKING));
    }
    
    public void getBookingOrderDetail() {
        GetBookingOrderDetail getBookingOrderDetail = new GetBookingOrderDetail(app, getBookingOrderDetailHandler);
        // The booking id is converted to a String for this request, while the other requests pass
        // getBookingId() directly.
        getBookingOrderDetail.executeOnExecutor(Executors.newSingleThreadExecutor(), getBookingOrderDetail.new Request(bookingState.getType(), String.valueOf(bookingState.getBookingId())));
    }


    public OnTaskCompleted<BookingOrderDetail> getBookingOrderDetailHandler = new OnTaskCompleted<BookingOrderDetail>() {
        @Override
        public void onTaskCompleted(BookingOrderDetail bookingOrderDetail) {
            // A null result or one without text rows is ignored, and the current order and rows
            // stay as they are.
            if (bookingOrderDetail == null || bookingOrderDetail.getTextArrayList() == null) {
                return;
            }

            BookingDetail.this.bookingOrderDetail = bookingOrderDetail;
            // Clears before setting the list, so the rows show the new order alone rather than
            // added to the old rows.
            if (bookingDetailAdapter == null) {
                initBookingDetailAdapter();
            } else {
                bookingDetailAdapter.clear();
                bookingDetailAdapter.setList(BookingDetail.this.bookingOrderDetail.getTextArrayList());
            }
            if (bookingOrderDetail.getOrderData() != null && bookingOrderDetail.getOrderData().getMvpn().length() > 0) {
                // Chat setup starts again when no publish topic is stored for the bookWid, or when
                // the first stored topic is an empty string.
                if (ChatPreferences.getPublishTopicWithWid(bookingOrderDetail.getOrderData().getBookWid()) == null ||
                        (ChatPreferences.getPublishTopicWithWid(bookingOrderDetail.getOrderData().getBookWid()) != null
                                && ChatPreferences.getPublishTopicWithWid(bookingOrderDetail.getOrderData().getBookWid()).size() > 0
                                && ChatPreferences.getPublishTopicWithWid(bookingOrderDetail.getOrderData().getBookWid()).get(0).length() == 0)) {
                    getMqttInfo();
                }
            }

            // The bottom fragment gets the new order only when its status, cash or mid differ.
            // This stops it from being reset by every 5-second poll that brings no change. One
            // just rebuilt and not yet added has no order yet; it reads this one from its
            // arguments.
            if (bookingDetailBottomFragment != null && bookingDetailBottomFragment.isAdded() &&
                (!bookingDetailBottomFragment.getWorkOrderStatus().equals(BookingDetail.this.bookingOrderDetail.getWorkOrderStatus())
                            || !bookingDetailBottomFragment.getCash().equals(BookingDetail.this.bookingOrderDetail.getOrderData().getCash())
                    || !bookingDetailBottomFragment.getMid().equals(BookingDetail.this.bookingOrderDetail.getOrderData().getMid()))) {
                bookingDetailBottomFragment.setDetail(BookingDetail.this.bookingOrderDetail);
            }

            // Once the order reaches pickGo, pickNotGo, pickArrive or pickup, and the app-wide
            // isCallMoreCarVerify flag is false, the work id list is refreshed and the activity
            // switches view.
            if (!app.isCallMoreCarVerify && bookingOrderDetail != null && (
                (bookingOrderDetail.getWorkOrderStatus().equals("pickGo") || bookingOrderDetail.getWorkOrderStatus().equals("pickNotGo") ||
                            bookingOrderDetail.getWorkOrderStatus().equals("pickArrive") || bookingOrderDetail.getWorkOrderStatus().equals("pickup")
            ))) {
                new GetWorkIdList(app, new OnTaskCompleted<Boolean>() {
                    @Override
                    public void onTaskCompleted(Boolean success) {
                        //workId List 更新結果
                        if (app.getWorkList() != null && app.getWorkList().size() > 0) {
                            // findFirst takes whichever key the map's iteration order returns
                            // first. That key's work becomes the focused work.
                            Optional<String> optional = app.getWorkList().keySet().stream().findFirst();

                            if (optional.isPresent()) {
                                String key = optional.get();
                                app.setFocusWork(app.getWorkList().get(key));
                            }
                            activity.changeView();
                        }
                    }
                }).executeOnExecutor(Executors.newSingleThreadExecutor());
            }
        }
    };

    public OnTaskCompleted<String> bookingCancelOrderHandler = new OnTaskCompleted<String>() {
        @Override
        public void onTaskCompleted(String result) {
            // Any exception while showing these dialogs is caught and dropped.
            try {
                if (result == null) {
                    JDialog.showDialog(activity,
                            app.getString(R.string.note),
                            app.getString(R.string.booking_delivery_cancel_order_failure),
                            -1,
                            app.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    // Fetches again on every non-null result, success or not, so the rows show the
                    // server's current state.
                    getBookingOrderDetail();

                    // Only the exact string "OK" counts as success. Any other string is shown to
                    // the user as the message.
                    if (result.equals("OK")) {
                        JDialog.showDialog(activity,
                                app.getString(R.string.note),
                                app.getString(R.string.booking_delivery_cancel_order_success),
                                -1,
                                app.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Acknowledging success notifies the owner and then closes
                                        // this screen.
                                        callback.callback();
                                        finish();
                                    }
                                }
                        );
                    } else {
                        JDialog.showDialog(activity,
                                app.getString(R.string.note),
                                result,
                                -1,
                                app.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        );
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fetches the order and posts itself again 5000 ms later only while
            // BookingStateList.icStateActive is true. Once the flag is false the chain stops, and
            // only pollingState can restart it.
            if (BookingStateList.icStateActive) {
                getBookingOrderDetail();
                handler.postDelayed(this, 5000);
            }
        }
    };

    public final void pollingState() {
        if (handler != null) {
            // Passing null clears every callback and message on this handler, so repeated resumes
            // leave a single polling chain instead of stacking several.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, 5000);
        }
    }

    /**
     * Set when cancelOrder opens the fee screen.
     */
    public CancelFeeFragment cancelFeeFragment;
    /**
     * init sets its height from the screen height.
     */
    public NestedScrollView layoutContent;

    public final void setLastDispatchTimeList() {
        lastDispatchTimeArrayList = new ArrayList<>();
        // Each entry pairs a display label with its minutes: 30, 60 and 90.
        lastDispatchTimeArrayList.add(new BookingOrderDetail.LastDispatchTime("30分鐘", 30));
        lastDispatchTimeArrayList.add(new BookingOrderDetail.LastDispatchTime("60分鐘", 60));
        lastDispatchTimeArrayList.add(new BookingOrderDetail.LastDispatchTime("90分鐘", 90));
    }

    public final void setBookingRemind() {
        bookingRemind = new BookingRemind();
        // Precondition: the order id must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        bookingRemind.setSn(Integer.valueOf(bookingOrderDetail.getOrderData().getId()));
        bookingRemind.setType(bookingOrderDetail.getOrderData().getOrderType());
        bookingRemind.setName(app.getString(R.string.menu_history_tab_booking_remind));
        bookingRemind.setPay(bookingOrderDetail.getOrderData().getPay());
        bookingRemind.setOnLocation(bookingOrderDetail.getOrderData().getOnAddress());
        bookingRemind.setOffLocation(bookingOrderDetail.getOrderData().getOffAddress());
        bookingRemind.setPromoCode(bookingOrderDetail.getOrderData().getPromoCode());
        // "Delivery" orders record 0 passengers and 1 baggage; every other order type records 1
        // passenger and 0 baggage.
        bookingRemind.setPassengers(bookingOrderDetail.getOrderData().getOrderType().equals("Delivery") ? 0 : 1);
        bookingRemind.setBaggage(bookingOrderDetail.getOrderData().getOrderType().equals("Delivery") ? 1 : 0);
    }

    public void showB320Guide() {
        // Offers two choices: a terminal map image, or walking navigation to the pickup point.
        JDialog.showDialog(activity, getString(R.string.booking_airport_guide), null,
                -1,
                getString(R.string.booking_airport_map),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment fragment = new BookingPhoto();
                        Bundle bundle = new Bundle();
                        String imgUrl;
                        // The terminal 2 drawable is used when the pickup display text contains
                        // 第二. Every other case, including a null pickup address, uses the terminal
                        // 1 drawable.
                        if (bookingOrderDetail.getOrderData().getOnAddress() != null && bookingOrderDetail.getOrderData().getOnAddress().getDisplay().contains("第二")) {
                            imgUrl = Uri.parse("android.resource://" + activity.getPackageName() +
                                     "//drawable/ic_terminal2").toString();
                        } else {
                            imgUrl = Uri.parse("android.resource://" + activity.getPackageName() +
                                    "//drawable/ic_terminal1").toString();
                        }
                        bundle.putString("imgUrl", imgUrl);
                        fragment.setArguments(bundle);
                        startFragment(fragment, "bookingOrderPhoto");
                        dialog.dismiss();
                    }
                },
                getString(R.string.booking_airport_navigation),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the GPS provider is off, the user is offered the location settings
                        // screen with request code 0, and the method returns without navigating.
                        if (!UiHelper.isGPSProvider(activity)) {
                            JDialog.showDialog(activity,
                                    app.getString(R.string.note),
                                    app.getString(R.string.gps_is_not_connected_msg),
                                    -1,
                                    app.getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    app.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }
                                    });

                            return;
                        }

                        // Either fine or coarse location permission is enough. Only when both are
                        // missing is permission requested.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            requestLocationPermission();
                            return;
                        }

                        // Builds a navigation URI from the pickup latitude and longitude with
                        // mode=w. For example, 25.0,121.5 becomes q=25.0,121.5&mode=w.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="
                                + bookingOrderDetail.getOrderData().getOnAddress().getLocation().latitude + "," + bookingOrderDetail.getOrderData().getOnAddress().getLocation().longitude
                                + "&mode=w");
                        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Pinned to one maps package, so other navigation apps are not offered.
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
    }

    public BookingRemind getBookingRemind() {
        return bookingRemind;
    }

    public void showEditIdCardNumber(BookingOrderDetail.BookingOrderDetailButton.Alert alert) {
        EditPassengerIdCardFragment passengerIdCardFragment = new EditPassengerIdCardFragment();
        Bundle bundle = new Bundle();
        // The editor receives the order id, the current ID card number and the alert to show.
        bundle.putString("orderId", bookingOrderDetail.getOrderData().getId());
        bundle.putString("idCardNumber", bookingOrderDetail.getOrderData().getIdCardNumber());
        bundle.putSerializable("alert", alert);
        passengerIdCardFragment.setArguments(bundle);
        startFragment(passengerIdCardFragment, "editPassengerIdCardFragment");
        // Fetches the order again after the editor reports back, so the rows show the saved
        // number.
        passengerIdCardFragment.setCallBackData(new EditPassengerIdCardFragment.CallBackData() {
            @Override
            public void callBackData() {
                getBookingOrderDetail();
            }
        });

    }

    public void showTipAlert() {
        // Requires tip settings with a tip list and a non-empty tip title. Otherwise nothing is
        // shown.
        if (bookingOrderDetail.getOrderData().getTipShow() != null && bookingOrderDetail.getOrderData().getTipShow().getTipList() != null &&
                bookingOrderDetail.getOrderData().getTipShow().getTipTitle().length() > 0) {

            BookingSelectedAlertFragment fragment = new BookingSelectedAlertFragment();
            ArrayList<String> list = new ArrayList<>();
            for (int item : bookingOrderDetail.getOrderData().getTipShow().getTipList()) {
                // One label per tip amount is made by replacing "@tip" in the template. For
                // example, a list of 50 and 100 gives two amount labels, and a "no tip" label is
                // added as the third.
                list.add(app.getString(R.string.booking_estimate_add_tip_title).replace("@tip", String.valueOf(item)));
            }

            list.add(app.getString(R.string.booking_estimate_none_tip_title));

            Bundle bundle = new Bundle();
            // The mode value comes from a freshly created fragment, which tells the picker to show
            // tips.
            bundle.putInt("mode", fragment.getSelectedTip());
            bundle.putSerializable("title", bookingOrderDetail.getOrderData().getTipShow().getTipTitle());
            bundle.putSerializable("msg", bookingOrderDetail.getOrderData().getTipShow().getTipDesc());
            int tipSelectedIndex = 0;
            for (int i = 0; i < bookingOrderDetail.getOrderData().getTipShow().getTipList().size(); i++) {
                // Compares amounts numerically and keeps the last match. If the current tip is not
                // in the list, the index stays 0, so the first amount appears selected.
                if (bookingOrderDetail.getOrderData().getTipShow().getTipList().get(i) == bookingOrderDetail.getOrderData().getTip())
                    tipSelectedIndex = i;
            }

            bundle.putInt("selectedIndex", tipSelectedIndex);
            bundle.putInt("tip", bookingOrderDetail.getOrderData().getTip());
            bundle.putSerializable("tipStringList", list);
            bundle.putSerializable("tipList", bookingOrderDetail.getOrderData().getTipShow().getTipList());
            fragment.setArguments(bundle);
            startFragment(fragment, "bookingDetail");

            fragment.setCallBackData(new BookingSelectedAlertFragment.CallBackData() {
                @Override
                public void callBackData(int id) {
                    // An index past the list, which is the added "no tip" entry, means a tip of 0.
                    // With amounts 50 and 100, index 1 sends 100 and index 2 sends 0.
                    int tipTemp = id < bookingOrderDetail.getOrderData().getTipShow().getTipList().size() ? bookingOrderDetail.getOrderData().getTipShow().getTipList().get(id) : 0;

                    DoBookingWithTip doBookingWithTip = new DoBookingWithTip(app, new OnTaskCompleted<DoBookingWithTip.BookingResult>() {
                        @Override
                        public void onTaskCompleted(DoBookingWithTip.BookingResult result) {
                            // The server's alert is shown when the result carries one. Otherwise
                            // the no-response notice is shown.
                            if (result != null && result.getAlert() != null) {
                                JDialog.showDialog(activity,
                                        result.getAlert().getTitle(),
                                        result.getAlert().getMessage(),
                                        -1,
                                        result.getAlert().getButtonText(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                JDialog.showDialog(activity, getString(R.string.note), getString(R.string.no_resp), -1, getString(R.string.understand),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    });
                    // Sends the new tip with an empty car type, so only the tip changes.
                    doBookingWithTip.executeOnExecutor(Executors.newSingleThreadExecutor(), doBookingWithTip.new Request(bookingOrderDetail.getOrderData().getOrderType(), bookingOrderDetail.getOrderData().getId(), "", tipTemp));
                }
            });
        }
    }

    public void showCarTypeAlert() {
        // Uses the tip settings' title and description even for the car type picker, and requires
        // a non-empty car type list.
        if (bookingOrderDetail.getOrderData().getTipShow() != null && bookingOrderDetail.getOrderData().getTipShow().getCarTypeList() != null &&
                bookingOrderDetail.getOrderData().getTipShow().getTipTitle().length() > 0) {

            BookingSelectedAlertFragment fragment = new BookingSelectedAlertFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("mode", fragment.getSelectedModeCarType());
            bundle.putSerializable("title", bookingOrderDetail.getOrderData().getTipShow().getTipTitle());
            bundle.putSerializable("msg", bookingOrderDetail.getOrderData().getTipShow().getTipDesc());
            bundle.putSerializable("bookingCarTypeList", bookingOrderDetail.getOrderData().getTipShow().getCarTypeList());
            fragment.setArguments(bundle);
            startFragment(fragment, "BookingSelectedAlertFragment");

            fragment.setCallBackData(new BookingSelectedAlertFragment.CallBackData() {
                @Override
                public void callBackData(int id) {
                    // The chosen id is used directly as an index into the car type list.
                    String carType = bookingOrderDetail.getOrderData().getTipShow().getCarTypeList().get(id);

                    DoBookingWithTip doBookingWithTip = new DoBookingWithTip(app, new OnTaskCompleted<DoBookingWithTip.BookingResult>() {
                        @Override
                        public void onTaskCompleted(DoBookingWithTip.BookingResult result) {
                            // Unlike the tip path, a result without an alert shows nothing to the
                            // user.
                            if (result != null && result.getAlert() != null) {
                                JDialog.showDialog(activity,
                                        result.getAlert().getTitle(),                                        result.getAlert().getMessage(),
                                        -1,
                                        result.getAlert().getButtonText(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    });
                    // Sends the chosen car type with a tip of 0.
                    doBookingWithTip.executeOnExecutor(Executors.newSingleThreadExecutor(), doBookingWithTip.new Request(bookingOrderDetail.getOrderData().getOrderType(), bookingOrderDetail.getOrderData().getId(), carType, 0));
                }
            });
        }
    }

    public static void updateChatMsgButton(String msg, String wid) {
        // Static, so it can be called without an instance. It does nothing while the shared button
        // is null.
        if (mChatMsgButton != null) {
            mChatMsgButton.updateChatMsgButton(msg, wid);
        }
    }

    public void getMqttInfo() {
        if (!MqttManager.getInstance().isConnected() && (ChatManager.getInstance().getMqttInfoItem() != null && ChatManager.getInstance().getMqttInfoItem().get_topic_list() != null)) {
            MqttManager.getInstance();
        }

        // Server MQTT info is fetched only when the chat manager holds none. It is stored only
        // when its topic list is non-empty, and chat topic setup runs only after that.
        if (ChatManager.getInstance().getMqttInfoItem() == null) {
            GetMqttInfo getMqttInfo = new GetMqttInfo(new OnTaskCompleted<MqttInfoItem>() {
                @Override
                public void onTaskCompleted(MqttInfoItem result) {
                    if (result != null && result.get_topic_list() != null && result.get_topic_list().size() > 0) {
                        ChatManager.getInstance().setMqttInfoItem(result);
                        getMqttChatTopic();
                    }
                }
            });
            getMqttInfo.executeOnExecutor(Executors.newSingleThreadExecutor());
        } else {
            getMqttChatTopic();
        }
    }

    private void getMqttChatTopic() {
        // Runs only when the order has data with a non-empty car id.
        if (bookingOrderDetail.getOrderData() != null && bookingOrderDetail.getOrderData().getCarId() != null && bookingOrderDetail.getOrderData().getCarId().length() > 0) {
            final String workId = bookingOrderDetail.getOrderData().getWorkId();

            // Topics are fetched for the workId when none are stored for it, or when the first
            // stored publish topic is shorter than 5 characters.
            if ((workId != null && ChatPreferences.getPublishTopicWithWid(workId) == null) ||
                            (ChatPreferences.getPublishTopicWithWid(workId) != null &&
                    ChatPreferences.getPublishTopicWithWid(workId).size() > 0 && ChatPreferences.getPublishTopicWithWid(workId).get(0) != null && ChatPreferences.getPublishTopicWithWid(workId).get(0).length() < 5)
            ) {
                WidMqttChatTopicGet widMqttChatTopicGet = new WidMqttChatTopicGet(app, new OnTaskCompleted<WidMqttChatTopicGet.Result>() {
                    @Override
                    public void onTaskCompleted(WidMqttChatTopicGet.Result result) {
                        if (result != null) {
                            // The returned publish and subscribe topics are saved under the workId
                            // with the value 3. Every subscribe topic is then subscribed through
                            // the MQTT manager.
                            ChatManager.getInstance().subscribeFromAnswer();
                            ChatPreferences.setChatInfoWithWid(workId, 3, result.getPublish(), result.getSubscribe());
                            if (bookingOrderDetail.getOrderData() != null && bookingOrderDetail.getOrderData().getOnAddress() != null && bookingOrderDetail.getOrderData().getOffAddress() != null) {
                                String mvpn = bookingOrderDetail.getOrderData().getMvpn();
                                String carNo = app.getString(R.string.car_coming_car_no);
                                String useCarNo = bookingOrderDetail.getOrderData().getCarId();
                                // The saved detail line joins mvpn, the car number label and the
                                // car id. For example, mvpn "A1" and car id "XY-1" give "A1 | " +
                                // label + "XY-1".
                                ChatPreferences.setDetailWithWid(workId, bookingOrderDetail.getOrderData().getId(), bookingOrderDetail.getOrderData().getUseTime(), bookingOrderDetail.getOrderData().getOnAddress().getDisplay(),
                                        bookingOrderDetail.getOrderData().getOffAddress().getDisplay(), mvpn + " | " + carNo + useCarNo);
                            }

                            if (result.getSubscribe() != null && result.getSubscribe().size() > 0) {
                                for (String sub : result.getSubscribe()) {
                                    MqttManager.getInstance().subscribe(sub);
                                }
                            }

                            try {
                                // Sends a chat answer for the workId as "mid." followed by the
                                // order's mid. The loading dialog is closed once it completes.
                                DoChatAnswer doChatAnswer = new DoChatAnswer(workId, "mid." + bookingOrderDetail.getOrderData().getMid(), new OnTaskCompleted<ChatAnsResult>() {
                                    @Override
                                    public void onTaskCompleted(ChatAnsResult result) {
                                        JDialog.cancelLoading();
                                    }
                                });

                                doChatAnswer.executeOnExecutor(Executors.newSingleThreadExecutor());
                            } catch (JSONException e) {
                                // A JSONException from building the request is rethrown as an
                                // unchecked RuntimeException.
                                throw new RuntimeException(e);
                            }

                        }
                    }
                });

                widMqttChatTopicGet.executeOnExecutor(Executors.newSingleThreadExecutor(), widMqttChatTopicGet.new Request(workId));
            } else if (workId != null &&ChatPreferences.getChatInfoItemWithWid(workId) != null) {
                if (bookingOrderDetail.getOrderData() != null && bookingOrderDetail.getOrderData().getOnAddress() != null && bookingOrderDetail.getOrderData().getOffAddress() != null) {
                    String mvpn = bookingOrderDetail.getOrderData().getMvpn();
                    String carNo = app.getString(R.string.car_coming_car_no);
                    String useCarNo = bookingOrderDetail.getOrderData().getCarId();
                    ChatPreferences.setDetailWithWid(workId, bookingOrderDetail.getOrderData().getId(), bookingOrderDetail.getOrderData().getUseTime(), bookingOrderDetail.getOrderData().getOnAddress().getDisplay(),
                            bookingOrderDetail.getOrderData().getOffAddress().getDisplay(), mvpn + " | " + carNo + useCarNo);
                }
            }
        }
    }

    public boolean isExist() {
        // Reports the flag that onResume sets and that the back button and onDestroy clear.
        return isExist;
    }

    public void setCallback(Callback callback) {
        // Replaces any earlier callback; only one listener is kept.
        this.callback = callback;
    }

    /**
     * Notifies the owner when the screen closes through the back button or after a confirmed
     * cancel.
     */
    public interface Callback {
        void callback();
    }
}
