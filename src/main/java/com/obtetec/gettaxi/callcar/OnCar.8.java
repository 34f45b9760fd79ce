/*
 * Drives the in-ride screen of a taxi booking: it shows the pre-agreed fare and payment hints,
 * rotates a pager of advertisements, frames the map around the car and the drop-off point, and
 * warns the rider with a sound and dialog when the trip has no metered fare. Most helpers read the
 * shared fields dispatchState, carInfo, payState and work, so these must be filled before the
 * helpers run. Network work (ads, drop-off audio, redo acknowledgement) runs as async tasks whose
 * callbacks write results back into app or rebuild the ad adapter. Dialog and activity results
 * come back through request codes 5 and 6.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.adapter.WorkAdapter;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.asynctask.GetOffCarAudio;
import com.obtetec.gettaxi.asynctask.WorkIdListRedoAck;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.bean.OffCarAudio;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CirclePagerIndicatorDecoration;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;
import com.obtetec.util.OnCircularPageChangeCallback;
import com.obtetec.util.StrikeThroughSpanTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {
    /**
     * Set to true once the rider taps either button of the no-meter dialog.
     */
    public boolean isShowNoneMeterAlert = false;
    public AdViewPagerAdapter adViewPagerAdapter;
    public CarInfo carInfo;
    public DispatchState dispatchState ;
    public boolean isLockDiscountPay = false;
    public TextView btnEmailSetting;
    public TextView textPreFarePrice;
    public WorkAdapter adapter;
    public boolean paySuccess = false;
    public CameraUpdate cameraUpdate;
    public DirectionBean directionBean;
    public MtaxiButton btnCallCS;
    public ViewPager2 viewPager2;
    public OnCircularPageChangeCallback onCircularPageChangeCallback;
    public ImageView imgEditDest;
    public ChatMsgButton mChatMsgButton;
    public MtaxiButton btnPaymethodChange,btnMoreCar;
    public PayState payState;
    public LinearLayout layoutFare;
    public StrikeThroughSpanTextView textOriginalFare;
    public View viewOffset;
    public Work work;
    public TextView textPayHint;
    public boolean readOnly;
    /**
     * Callback for GetOffCarAudio; a null result leaves the audio already held by app untouched.
     */
    public OnTaskCompleted<OffCarAudio> getOffCarAudioHandler = new OnTaskCompleted<OffCarAudio>() {
        public void onTaskCompleted(OffCarAudio result) {
            if (result != null) {
                app.setOffCarAudio(result);
            }
        }
    };

    // 顯示車資資訊
    private void setPreFareInfo() {
        // With no pre-fare the fare block and the email button are both hidden, while viewOffset
        // keeps its current visibility.
        if (dispatchState != null && dispatchState.getPreFare() != null) {
            layoutFare.setVisibility(View.VISIBLE);
            // The old fare is filled in only when it is positive and differs from the current
            // fare, e.g. old 300 and fare 250 shows both, old 250 and fare 250 fills in neither
            // the struck-through text nor anything else.
            if (dispatchState.getPreFare().getOldFare() > 0 && (dispatchState.getPreFare().getOldFare() != dispatchState.getPreFare().getFare())) {
                textOriginalFare.setText(app.getString(R.string.booking_price).replace("@cost", String.valueOf(dispatchState.getPreFare().getOldFare())));
            }
            if (dispatchState.getPreFare().getFare() > 0) {
                textPreFarePrice.setText(app.getString(R.string.booking_price).replace("@cost", String.valueOf(dispatchState.getPreFare().getFare())));
            }
            // The email-setting button appears only while the member's mail is not yet confirmed.
            btnEmailSetting.setVisibility(app.getMemberProfile().isMailConfirm() ? View.GONE : View.VISIBLE);
            viewOffset.setVisibility(View.VISIBLE);
        } else {
            layoutFare.setVisibility(View.GONE);
            btnEmailSetting.setVisibility(View.GONE);
        }
    }

    // 顯示提示支付
    private void setPayHint() {
        // When carInfo or its old terminal is null, or the new-mid flag is "Y", the hint's
        // visibility is left exactly as it was.
        if (carInfo != null && carInfo.getOldTerminal()!= null && !carInfo.getNewMidFlag().equals("Y")) {
            // The terminal text shows only when it is non-empty and the pay method is anything
            // other than 0, 2 or 3.
            if (carInfo.getOldTerminal().length() > 0 && payState.getPaymethod() != 0 && payState.getPaymethod() != 2 && payState.getPaymethod() != 3) {
                textPayHint.setVisibility(View.VISIBLE);
                textPayHint.setText(carInfo.getOldTerminal());
            } else {
                textPayHint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted entry triggers the action once, so two granted permissions in one result
        // would run it twice.
        switch (requestCode) {
            case 901:
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callDriver();
                    }
                }
                break;
            case 910: {
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        btnCallCS.performClick();
                    }
                }
                break;
            }
        }
    }

    private void setupChatMsgButton() {
        mChatMsgButton = ChatMsgButton.getInstance();
        mChatMsgButton.button = findViewById(R.id.btn_chatting);
        mChatMsgButton.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agent flag is read at click time, so it reflects the shared ChatMsgButton
                // instance's current state.
                boolean isAgent = mChatMsgButton.isAgent;
                Intent intent = new Intent(OnCar.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                StringBuilder builderTitle = new StringBuilder();
                // Diversified cars get a title with only the car id; other cars get the
                // five-character plate prefix, a separator and the car id.
                if(carInfo != null && carInfo.isDiversified()){
                    builderTitle.append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
                }else{
                    builderTitle.append(carInfo.getCarNo5()).append(" | ").append(app.getString(R.string.car_coming_car_no)).append(carInfo.getCarId());
                }
                bundle.putString("title",builderTitle.toString());
                bundle.putBoolean("isAgent",isAgent);
                // The booking work id is preferred when present and non-empty; otherwise the
                // focused work's id is sent.
                bundle.putString("wid",dispatchState.getBookWid() != null && dispatchState.getBookWid().length() > 0 ? dispatchState.getBookWid(): work.getWorkId());
                bundle.putString("mid",work.getCarInfo() != null ? work.getCarInfo().getMid(): null);
                intent.putExtras(bundle);
                // Request code 6 identifies the chat screen when its result returns.
                startActivityForResult(intent,6);
            }
        });
    }

    private void setReadOnlySetting() {
        // Read-only mode applies only when a work is loaded; the pay-method button is hidden only
        // after payment has succeeded.
        if (work != null && readOnly) {
            btnMoreCar.setVisibility(View.GONE);
            imgEditDest.setVisibility(View.GONE);
            if (paySuccess) btnPaymethodChange.setVisibility(View.GONE);
        }
    }

    /**
     * Result is true when the dispatch's dynamic flag matches one of the listed codes, or when the
     * coupon title is non-empty and lacks the auto-coupon marker string; the field is never reset
     * here, so once true it stays true for the activity's life.
     */
    public boolean isLockDiscountPay() {
        ArrayList<String> noMonitorDynamic = new ArrayList<String>(
                Arrays.asList("P7", "P8", "PD",
                        "P9", "P_",
                        "PA"
                        , "Y7", "Y8", "YD"
                        , "Y9", "YA"
                ));
        for (String flag : noMonitorDynamic) {
            // dispatchState and its dynamic flag must be non-null, since equals is called on the
            // flag directly.
            if (dispatchState.getDynamicFlag().equals(flag)) {
                isLockDiscountPay = true;
                break;
            }
            if (payState != null && payState.getCouponTitle() != null) {
                if (payState.getCouponTitle().length() > 0 && !payState.getCouponTitle().contains(getString(R.string.coupon_auto_0_))) {
                    isLockDiscountPay = true;
                    break;
                }
            }
        }
        return isLockDiscountPay;
    }

    private void setAdMediaHaveCar() {
        // With no cached ads, default entries are stored and shown at once, then the real list is
        // fetched and the pager is rebuilt when the fetch completes.
        if (app.getAdSettings().getAdHaveCarOnCar() == null || app.getAdSettings().getAdHaveCarOnCar().size() <= 0) {
            ArrayList<AdvertisementDatas> adDatas = AdvertisementDatas.DefaultHaveCar(this, "have_car_on_car");
            app.getAdSettings().setAdHaveCarOnCar(adDatas);
            setAdAdapter();
            GetAdvertisementData getAdvertisementData = new GetAdvertisementData(app, this, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> advertisementDatas) {
                    setAdAdapter();
                }
            });
            // Each call creates its own single-thread executor for the fetch.
            getAdvertisementData.executeOnExecutor(Executors.newSingleThreadExecutor(), getAdvertisementData.new Request("after_ride"));
        } else {
            setAdAdapter();
        }
    }

    private void setAdAdapter() {
        for (int i = 0; i < app.getAdSettings().getAdHaveCarOnCar().size(); i++) {
            AdvertisementDatas data = app.getAdSettings().getAdHaveCarOnCar().get(i);
            // Video ads whose URL is not yet cached by the proxy get a 1x1, fully transparent
            // VideoView pointed at the proxy URL and placed in the title bar, and are then removed
            // from the list shown now.
            if (data.getFormat().equals("video")) {
                if (!app.getProxy().isCached(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl())) {
                    LinearLayout linearLayout = findViewById(R.id.title_bar);
                    VideoView videoView = new VideoView(OnCar.this);
                    videoView.setVideoPath(app.getProxy().getProxyUrl(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl()));
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(1, 1);
                    videoView.setLayoutParams(lp);
                    videoView.setAlpha(0);
                    linearLayout.addView(videoView);
                }
                if (data.getFormat().equals("video") && !app.getProxy().isCached(data.getFormat().equals("video") ? data.getUrl() : data.getSecondUrl())) {
                    app.getAdSettings().getAdHaveCarOnCar().remove(data);
                }
            }
        }

        // If every ad was removed the pager is left without an adapter.
        if (app.getAdSettings().getAdHaveCarOnCar() == null || app.getAdSettings().getAdHaveCarOnCar().size() <= 0) {
            return;
        }
        adViewPagerAdapter = new AdViewPagerAdapter(app, this, app.getAdSettings().getAdHaveCarOnCar(), "have_car", "carComing","CarGoing");
        viewPager2.setAdapter(adViewPagerAdapter);
        viewPager2.addItemDecoration(new CirclePagerIndicatorDecoration());
        adViewPagerAdapter.setHaveCarOriginalSize(false);
        int size = adViewPagerAdapter.getItemCount();

        SharedPreferences sp = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        // The start index rotates across launches: with stored 5 and 3 ads, index is 5 % 3 = 2 and
        // 0 is stored for the next launch, which then starts at the first page.
        int adCityStart = sp.getInt("ad_oncar_start_index", 0);

        // size is at least 1 here because an empty list returned above, so the modulo cannot
        // divide by zero.
        int index = adCityStart % size;
        sp.edit().putInt("ad_oncar_start_index", ((index + 1) % size)).apply();

        //initial index
        if (index > 0)
            viewPager2.setCurrentItem(index, false);

        // The circular page callback is registered only when there is more than one ad to cycle
        // through.
        if (adViewPagerAdapter.getItemCount() > 1) {
            onCircularPageChangeCallback = new OnCircularPageChangeCallback(app, viewPager2, adViewPagerAdapter, "CarGoing", "Show");
            viewPager2.registerOnPageChangeCallback(onCircularPageChangeCallback);
        }
    }

    private void setCameraUpdate() {
        try {
            if (carInfo.getLocation() != null && dispatchState.getPoint() != null && dispatchState.getPoint().size() > 0) {
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The arrival index is clamped into the point list: below 1 becomes 1, past the
                // end becomes the last index, so a one-point list ends up using index 0.
                int arrivePointIndex = dispatchState.getArrivePoint();
                if (arrivePointIndex < 1) arrivePointIndex = 1;
                if (arrivePointIndex >= dispatchState.getPoint().size()) arrivePointIndex = dispatchState.getPoint().size() - 1;

                LatLng latLngEnd = dispatchState.getPoint().get(arrivePointIndex).getLocation();
                double latitudeEnd = latLngEnd.latitude;
                double longitudeEnd = latLngEnd.longitude;

                // The end point is pushed further away from the car so the camera leaves margin
                // beyond it: westward by the full gap, eastward by a third, e.g. car at longitude
                // 121.50 and end at 121.56 gives 121.58.
                if (longitudeEnd < carInfo.getLocation().longitude) {
                    longitudeEnd = longitudeEnd - (carInfo.getLocation().longitude - longitudeEnd);
                } else {
                    longitudeEnd = longitudeEnd + ((longitudeEnd - carInfo.getLocation().longitude) / 3);
                }

                if (latitudeEnd < carInfo.getLocation().latitude) {
                    latitudeEnd = latitudeEnd - ((carInfo.getLocation().latitude - latitudeEnd) / 3);
                } else {
                    latitudeEnd = latitudeEnd + ((latitudeEnd - carInfo.getLocation().latitude) / 3);
                }

                // The car's latitude is pushed a third of the gap away from the end, so the two
                // extra corner points widen the box on both sides vertically.
                double latitude2 = carInfo.getLocation().latitude;
                if (latitude2 < latLngEnd.latitude) {
                    latitude2 = latitude2 - ((latLngEnd.latitude - latitude2) / 3);
                } else {
                    latitude2 = latitude2 + ((latitude2 - latLngEnd.latitude) / 3);
                }

                final LatLng latLngExtend1 = new LatLng(latitudeEnd, longitudeEnd);
                final LatLng latLngExtend2 = new LatLng(latitude2, longitudeEnd);


                builder.include(carInfo.getLocation());
                builder.include(latLngEnd);
                builder.include(latLngExtend1);
                builder.include(latLngExtend2);

                // Route extremes are added only when a direction result exists, so the whole drawn
                // route stays in view.
                if (directionBean != null && directionBean.getNorthLatLng() != null) {
                    builder.include(directionBean.getNorthLatLng());
                    builder.include(directionBean.getSouthLatLng());
                    builder.include(directionBean.getEastLatLng());
                    builder.include(directionBean.getWestLatLng());
                }
                // The cast binds to density before multiplying, so a density of 2.75 gives 2 * 100
                // = 200 pixels of padding.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) getResources().getDisplayMetrics().density * 100);
            } else {
                // Without a car location or route points the camera zooms to level 17 on the
                // current or default location.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(LocationUtil.getCurrentLatLngOrDefault(OnCar.this), 17);
            }
            // Any exception in building or moving the camera is swallowed, leaving the map where
            // it was.
            moveCamera(cameraUpdate);
        } catch (Exception e) {
        }
    }

    public final void getOffCarAudio() {
        try {
            // Audio is fetched only for an origin with a positive latitude; a null origin or
            // latitude at or below zero skips the request.
            if (dispatchState != null && dispatchState.getOrigPosition() != null && dispatchState.getOrigPosition().latitude > 0) {
                GetOffCarAudio getOffCarAudio = new GetOffCarAudio(app, getOffCarAudioHandler);
                getOffCarAudio.executeOnExecutor(Executors.newSingleThreadExecutor(), getOffCarAudio.new Request(String.valueOf(dispatchState.getOrigPosition().latitude), String.valueOf(dispatchState.getOrigPosition().longitude)));
            }
        } catch (Exception e) {
        }
    }

    private void changeRedoWid() {
        initCarInfo();
        // app's sync flag is set only on a true result; false leaves it unchanged.
        WorkIdListRedoAck workIdListRedoAck = new WorkIdListRedoAck(app, new OnTaskCompleted<Boolean>() {
            @Override
            public void onTaskCompleted(Boolean result) {
                if(result){
                    app.setSyncRedoWid(true);
                }
            }
        });
        // The acknowledgement is sent for the focused work's id.
        workIdListRedoAck.executeOnExecutor(Executors.newSingleThreadExecutor(),workIdListRedoAck.new Request(app.getFocusWork().getWorkId()));
    }

    private void showNoneMeterAlert(String noMeterAddress) {
        String title = "";
        // A non-empty address means the pre-agreed fare is known and appears in the title; an
        // empty address uses the generic no-meter title.
        if(noMeterAddress.length() > 0){
            title = app.getString(R.string.call_car_pre_fare_alert_title).replace("@fare",String.valueOf(dispatchState.getPreFare().getFare()));
        }else{
            title = app.getString(R.string.car_coming_none_meter);
        }

        // The dialog is held in a static field of BaseActivity so only one no-meter alert can be
        // on screen at a time across activities.
        if(BaseActivity.noMeterFareAlert == null || !BaseActivity.noMeterFareAlert.isShowing()){
            if(noMeterAddress.length() > 0){
                showNoneMeterSound();
                BaseActivity.noMeterFareAlert = JDialog.showDialog(
                        OnCar.this, title,
                        app.getString(R.string.car_coming_none_meter_msg).replace("@destination", noMeterAddress),
                        -1,
                        app.getString(R.string.agree),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Agree
                                isShowNoneMeterAlert = true;
                                app.setAgreeNoMeterFare(true);
                                dialog.dismiss();
                            }
                        });
            }else{
                // With no destination, no alert is shown when the service fee's call flag is
                // "jumpstart"; a null service fee still shows it.
                if(dispatchState.getServiceFee() == null || !"jumpstart".equals(dispatchState.getServiceFee().getCallFlag())){
                    showNoneMeterSound();
                    BaseActivity.noMeterFareAlert = JDialog.showDialog(
                            OnCar.this, title,
                            app.getString(R.string.car_coming_off_addr_enter_n_msg),
                            -1,
                            app.getString(R.string.car_coming_off_addr_enter_n_edit_destination),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Edit destination
                                    isShowNoneMeterAlert = true;
                                    hideKeyboard();
                                    Intent intent = new Intent(OnCar.this, AutocompleteAddress.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("point", dispatchState.getPoint());
                                    bundle.putSerializable("address", null);
                                    // The picker edits the last route point and returns through
                                    // request code 5.
                                    bundle.putInt("target", dispatchState.getPoint().size() - 1); // Edit last point
                                    bundle.putString("title", app.getString(R.string.address_edit_title));
                                    bundle.putString("mode", "NoneMeter");
                                    bundle.putSerializable("payState", payState);
                                    bundle.putBoolean("isOnCar", true);

                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 5);
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }
    }

    /**
     * Plays the hint sound on the notification stream at 80% volume; if the raw resource cannot be
     * opened nothing plays and no error surfaces.
     */
    private void showNoneMeterSound() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = app.getResources().openRawResourceFd(R.raw.none_meter_hint);
        } catch (Exception e) {}
        if (assetFileDescriptor != null) {
            try {
                // prepare runs synchronously, so start can follow immediately; the descriptor is
                // closed only after playback has begun.
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mediaPlayer.setVolume(0.8F, 0.8F);
                mediaPlayer.prepare();
                mediaPlayer.start();
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
