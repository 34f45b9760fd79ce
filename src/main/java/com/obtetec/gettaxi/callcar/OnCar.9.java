/*
 * Drives the screen shown while the passenger is riding. It draws the route points and the car on
 * a Google map, sets the title and midpoint hint for multi-stop trips, and shows the coupon, tip
 * and in-dispatch button. It also recalculates the pre-fare, posts automatic chat messages, plays
 * the payment-failure sound and offers driver phone numbers. State is shared through public fields
 * (dispatchState, carInfo, work, payState, mapView) that must be filled before these methods run.
 * Network calls (GetPreFare, GetDriverPhone) each run on a new single-thread executor and report
 * back through OnTaskCompleted callbacks, which update dialogs, WorkDb and the screen.
 */
package com.obtetec.gettaxi.callcar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetDriverPhone;
import com.obtetec.gettaxi.asynctask.GetPreFare;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.ChatUtils;
import com.obtetec.gettaxi.chatting.utils.MqttManager;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.CustomButton;
import com.obtetec.gettaxi.data.DispatchState;
import com.obtetec.gettaxi.data.PayState;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.MapApiType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class OnCar extends DispatchActivity implements GoogleMap.OnCameraMoveStartedListener {
    public CarInfo carInfo;
    public DispatchState dispatchState;

    public LinearLayout layoutMidPoint;
    public TextView textMidPointHint, textMidPointAddress, textTitle;
    public String arriveTime;
    public GoogleMap mapView;
    /**
     * Redraw request for addMarker: set it to true to get one full redraw; addMarker sets it back
     * to false after drawing.
     */
    public boolean isUpdateMarker = false;   //更新地圖上的地址
    /**
     * Holds the player most recently created by showPayFailureSound; each call replaces the
     * reference with a new player.
     */
    public MediaPlayer payFailureMediaPlayer;

    /**
     * Kept so the previous car marker can be removed before a new one is added, which leaves only
     * one car marker on the map.
     */
    public Marker carMarker;

    /**
     * Icons used by addMarker: origin for index 0, destination for the last point, arrived or
     * pending icon for midpoints, and CAR_IMG for carInfo's location.
     */
    public BitmapDescriptor ORIGNIN_POSITION_IMG;
    public BitmapDescriptor POINT_POSITION_IMG;
    public BitmapDescriptor POINT_POSITION_ARRIVED_IMG;
    public BitmapDescriptor DESTINATION_POSITION_IMG;
    public BitmapDescriptor CAR_IMG;

    public TextView textCoupon, textTip;
    public Work work;
    public PayState payState;
    public MtaxiButton btnDispatchInfo, btnOffset;
    public ChatMsgButton mChatMsgButton;
    public View viewOffset;
    /**
     * Set only by a successful getPreFare callback.
     */
    public PreFare preFare;

    /**
     * Builds the remaining route and shows a loading dialog. It then requests a short-mode
     * pre-fare. On success it stores the result in memory and in WorkDb and replays it through
     * onActivityResult.
     */
    private void getPreFare(){
        ArrayList<Address> poiList = new ArrayList<>();
        poiList.addAll(dispatchState.getPoint());
        // These locals shadow the fields and are read from the app's focus work; poiList above was
        // copied from the field's points, and everything below uses the focus work's state.
        DispatchState dispatchState = app.getFocusWork().getDispatchState();
        CarInfo carInfo = app.getFocusWork().getCarInfo();
        Address rmAddress = null;
        int arrivePoint = dispatchState.getArrivePoint();
        // The point just before arrivePoint, or the first point when arrivePoint is 0; for
        // example, arrivePoint 2 gives index 1.
        LatLng rmLatLng = poiList.get(arrivePoint > 0 ? (arrivePoint - 1) : 0).getLocation();
        //消掉已過點
        if(dispatchState.getPoint().size() > poiList.size()){
            --arrivePoint;
        }else{
            for(Address address : dispatchState.getPoint()){
                if(!address.isVisible()){
                    --arrivePoint;
                }
            }
        }
        // Only in state 5, and only when the car is not already at the previous point, the car's
        // current location is inserted as an extra Address (empty label, false flag) at
        // arrivePoint, so the fare starts from where the car is now.
        if(dispatchState.getState() == 5){
            if(!rmLatLng.equals(carInfo.getLocation())){
                rmAddress = new Address("", carInfo.getLocation(), false);
                // add(index, …) shifts later points right and requires 0 ≤ arrivePoint ≤
                // poiList.size().
                poiList.add(arrivePoint, rmAddress);
            }
        }

        // Cancelled first thing in the callback, so it closes for null, error and success results
        // alike.
        JDialog.showLoading(this);

        OnTaskCompleted<PreFare> preFareCallBack = new OnTaskCompleted<PreFare>() {
            @Override
            public void onTaskCompleted(PreFare result) {
                JDialog.cancelLoading();
                // A null result leaves preFare and the screen unchanged.
                if (result == null) return;
                // A non-empty error message is shown in a dialog whose single OK button only
                // dismisses it; no state is updated.
                if(result.getErrorMsg() != null && result.getErrorMsg().length() > 0){
                    JDialog.showDialog(OnCar.this, app.getString(R.string.note), result.getErrorMsg(), -1, new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }});
                }else{
                    // The result goes into the field, the dispatch state and the database row for
                    // this work id; the database is opened and closed around the single update.
                    preFare = result;
                    dispatchState.setPreFare(preFare);
                    WorkDb workDb = new WorkDb(OnCar.this);
                    workDb.open();
                    workDb.updatePreFare(work.getWorkId(), preFare);
                    workDb.close();

                    Intent p_IntentMsg = new Intent();
                    Bundle p_Bundle = new Bundle();
                    p_Bundle.putSerializable("point", dispatchState.getPoint());
                    p_Bundle.putSerializable("pre_fare", preFare);
                    p_IntentMsg.putExtras(p_Bundle);
                    // Feeds the points and pre-fare through onActivityResult with request code 1
                    // and RESULT_OK, so the screen updates the same way as when another activity
                    // returns them.
                    onActivityResult(1, RESULT_OK, p_IntentMsg);

                    // Passes the last point's label to the alert, preferring the locale display
                    // when it is non-empty; this expects the point list to hold at least one
                    // point.
                    showNoneMeterAlert(((dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay().length() > 0) ? dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getLocaleDisplay() : dispatchState.getPoint().get(dispatchState.getPoint().size() - 1).getDisplay()));
                }

            }
        };

        GetPreFare getPreFare = new GetPreFare(app, preFareCallBack);

        // Null when there is no negotiation data; the same null check decides setIsNegoBook below.
        String nego_book_cash_info = buildNegoBookInfo(payState);

        DispatchState finalDispatchState = dispatchState;
        // Request uses the HERE map API, "normal" type and short pre-fare mode. It sends the
        // current time formatted as yyyy/MM/dd HH:mm:ss in the Taiwan locale. Gacha "1" sends
        // "VVIP" plus true. The car having no meter becomes a boolean. It also carries the tip and
        // the focus work's dynamic and meter flags.
        GetPreFare.Request request = getPreFare.new Request(MapApiType.here, poiList, "normal", "", false, finalDispatchState.getDynamicFlag(), "", "", "" ,payState.getCallflag(),
                        String.valueOf(payState.getCouponAmt()) , payState.getCoupon_dynamic_flag_flag(), String.valueOf(app.getFocusWork().getPayState().getPaymethod()) ,""  , new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN).format(new Date(System.currentTimeMillis())),
                PreFare.PRE_FARE_MODE_SHORT, payState.getGacha().equals("1") ? "VVIP" : "", payState.getGacha().equals("1"), carInfo.getMeter().equals(CarInfo.METER_NONE), nego_book_cash_info, payState.getTip(), null, finalDispatchState.isMeterCallCar(), "");

        if (nego_book_cash_info != null) {
            request.setIsNegoBook(true);
        }
        // A new executor per call runs the task off the UI thread; the result is delivered through
        // preFareCallBack.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        getPreFare.executeOnExecutor(executorService, request);

    }

    /**
     * 組議價付款價格 JSON（同時寫入 Cash 與 cash）
     * @return 組裝好的 JSON，無議價資料或失敗時為 null
     */
    private String buildNegoBookInfo(PayState payState) {
        // No pay state or no negotiation yields null, so the request is sent as non-negotiated.
        if ( (payState == null) || (payState.getNego() == null) ) {
            return null;
        }

        // For price "250" this returns {"Cash":"250","cash":"250"}; any exception while building
        // also returns null.
        try {
            String price = payState.getNego().getPrice();
            JSONObject priceJson = new JSONObject();
            priceJson.put("Cash", price);
            priceJson.put("cash", price);
            return priceJson.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Refreshes the coupon, tip and offset views from payState; it does nothing when payState is
     * null.
     */
    private void showCouponAndTip(){
        if(payState != null) {
            //優惠券
            if(payState.getCouponTitle() != null && payState.getCouponTitle().length() > 0 && dispatchState != null && dispatchState.getPreFare() == null) {
                String coupon_info = app.getString(R.string.car_coming_coupon);
                // The "@coupon" placeholder in the template is replaced with the coupon title.
                coupon_info = coupon_info.replace("@coupon", payState.getCouponTitle());

                textCoupon.setText(coupon_info);
                textCoupon.setVisibility(View.VISIBLE);
                viewOffset.setVisibility(View.VISIBLE);
            }else{
                textCoupon.setVisibility(View.GONE);
            }

            //小費
            if (payState.getTip() > 0) {
                String tip_str;

                // Wording depends on whether a pre-fare exists; for example, tip 50 appends "50"
                // to the chosen template.
                if (dispatchState != null && dispatchState.getPreFare() != null) {
                    tip_str = app.getString(R.string.call_car_tip_add_price_pre_fare);
                } else {
                    tip_str = app.getString(R.string.call_car_tip_add_price);
                }

                StringBuilder tip_info = new StringBuilder(tip_str);

                tip_info.append(payState.getTip());

                textTip.setText(tip_info.toString());
                textTip.setVisibility(View.VISIBLE);
            }

            // The offset button follows payState.isOffsetEnable() on every call.
            btnOffset.setVisibility(payState.isOffsetEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the configurable in-dispatch button with its settings text and colour. Missing
     * settings or missing start/end dates count as always active; otherwise the current time must
     * be strictly between start and end.
     */
    private void showInDispatchInfo(){
        //下方是否顯示 派遣中 action button
        if((app.getDispatchSettings().getInDispatchButton() == null || app.getDispatchSettings().getInDispatchButton().getStartDate() == null || app.getDispatchSettings().getInDispatchButton().getEndDate() == null) ||
                (Calendar.getInstance().getTime().after(app.getDispatchSettings().getInDispatchButton().getStartDate()) && Calendar.getInstance().getTime().before(app.getDispatchSettings().getInDispatchButton().getEndDate()))) {
            // The button also needs non-empty display text.
            if(app.getDispatchSettings().getInDispatchButton() != null && app.getDispatchSettings().getInDispatchButton().getDisplay() != null && app.getDispatchSettings().getInDispatchButton().getDisplay().length() > 0){
                btnDispatchInfo.setVisibility(View.VISIBLE);
                btnDispatchInfo.setText(app.getDispatchSettings().getInDispatchButton().getDisplay());
                // Color.parseColor throws IllegalArgumentException for text it cannot parse.
                btnDispatchInfo.setTextColor(Color.parseColor(app.getDispatchSettings().getInDispatchButton().getColor()));
                btnDispatchInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //intent type and intent target
                        setPageIdAction(OnCar.this, Integer.valueOf(app.getDispatchSettings().getInDispatchButton().getAction()), app.getDispatchSettings().getInDispatchButton().getTarget(), app.getDispatchSettings().getInDispatchButton().getDisplay());
                    }
                });
            }
        }
    }

    /**
     * Marks the booking's chat as a booking, but only when a chat item list already exists for the
     * book wid; updateChatMsgButton repeats the same step.
     */
    private void setChatIsBookWithWid(){
        if((dispatchState != null) && (dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0) && (ChatPreferences.getChatItemListWithWid(dispatchState.getBookWid()) != null)){
            ChatPreferences.setIsBookWithWid(dispatchState.getBookWid(), dispatchState.getBookId(), "", dispatchState.getOrigAddr());
        }
    }

    /**
     * Posts the given text to the trip chat as the user, on the chat topics stored for the current
     * work.
     */
    private void autoMsgChatRoom(String message){
        // Without an MQTT manager nothing is sent or stored.
        if(MqttManager.getInstance() == null){
            return;
        }
         String currentWorkId;

         // The book wid is preferred over the work id when it is non-empty, matching
         // updateChatMsgButton.
         if((dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0)){
             currentWorkId = dispatchState.getBookWid();
         }else{
             currentWorkId = work.getWorkId();
         }
        ArrayList<String> topic = ChatPreferences.getPublishTopicWithWid(currentWorkId);
        Date date = new Date();
        // The message id is whole seconds since the epoch, so messages sent within the same second
        // share an id.
        String msgId = String.valueOf(System.currentTimeMillis() / 1000);
        Message message_ = MessagesFixtures.getTextMessage(msgId, message, "", date, true, "user." +  app.getPhone(), "", "", "msg_deliver", currentWorkId, 0);
        ChatItem chatItem = new ChatItem();
        chatItem.setChatWithText(message_.getText());
        String timestamp = "";
        // The timestamp comes from the message's creation date, falling back to current
        // milliseconds if the conversion returns an empty string.
        if(ChatUtils.getTimeStampFromDate(message_.getCreatedAt()).length() > 0){
            timestamp = ChatUtils.getTimeStampFromDate(message_.getCreatedAt());
        }else{
            timestamp = String.valueOf(System.currentTimeMillis());
        }
        chatItem.setClientId("user." +  app.getPhone());
        chatItem.setTimeStamp(timestamp);
        chatItem.setMsgId(msgId);
        chatItem.setMine(true);
        // Sets the static work id that ChatActivity reads.
        ChatActivity.workId = currentWorkId;
        // With no stored topics nothing is published or saved; otherwise the item is published,
        // stored and saved once per topic.
        if(topic != null){
            for(String str: topic) {
                MqttManager.getInstance().publishChatItem(str, chatItem, null);
                ChatPreferences.addChatItemToList(currentWorkId, chatItem);
                ChatPreferences.saveMessageToChatInfo(currentWorkId, message_.getText());
            }
        }

    }

    /**
     * Sets the title, and for trips with midpoints the "arrived at stop N" hint. For example,
     * points [A, B(hidden), C, D] with arrivePoint 3: B is removed and the position drops to 2,
     * then the list [A, C, D] has more than two points, so the position becomes 1, the hint reads
     * index 1 and the address shown is C.
     */
    public final void showArriveMidwayHint(){
        if(dispatchState != null){
            int arrive_pos = dispatchState.getArrivePoint();
            //還在單趟.
            if(arrive_pos <= 0 ){
                textTitle.setText(getString(R.string.on_car_title));
                return;
            }
            //完成
            if(arrive_pos >= dispatchState.getPoint().size()){
                textTitle.setText(getString(R.string.on_car_title));
                return;
            }

            ArrayList<Address> poi_list = new ArrayList<>();
            poi_list.addAll(dispatchState.getPoint());
            //消掉已過點
            Iterator<Address> poi_iterator = poi_list.iterator();
            while(poi_iterator.hasNext()){
                Address check_poi = poi_iterator.next();
                if(!check_poi.isVisible()){
                    // Invisible points are removed only while the position is above 1, so it never
                    // falls below 1 here.
                    if(arrive_pos > 1){
                        --arrive_pos;
                        poi_iterator.remove();
                    }
                }
            }
            //是否多點
            if(poi_list.size() > 2){
                arrive_pos = arrive_pos - 1;
                //還在單趟.
                if(arrive_pos == 0){
                    textTitle.setText(getString(R.string.on_car_midway_title));
                    return;
                }
                layoutMidPoint.setVisibility(View.VISIBLE);
                textMidPointHint.setText(getString(R.string.on_car_arrived_midway).replace("@index", String.valueOf(arrive_pos)));
                textMidPointAddress.setText((poi_list.get(arrive_pos).getLocaleDisplay().length() > 0) ? poi_list.get(arrive_pos).getLocaleDisplay() : poi_list.get(arrive_pos).getDisplay());
                textTitle.setText(getString(R.string.main_midway_title) + String.valueOf(arrive_pos));
            }else{
                textTitle.setText(getString(R.string.on_car_title));
            }
        }
    }

    public final void addMarker() {
        // Draws nothing unless the map is set and a redraw was requested.
        if (mapView != null && isUpdateMarker) {
            //清除
            mapView.clear();
            //POI MARK
            for(int i = 0; i < dispatchState.getPoint().size(); ++i) {
                Address address = dispatchState.getPoint().get(i);
                // Null and invisible points get no marker but still keep their index for the
                // origin, destination and arrived checks.
                if ((address != null) && address.isVisible()) {
                    if (i == 0) {
                        mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(ORIGNIN_POSITION_IMG));
                    } else if (i == dispatchState.getPoint().size() - 1) {
                        if (arriveTime != null) {
                            // The destination marker carries arriveTime as its title and has its
                            // info window opened.
                            mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(DESTINATION_POSITION_IMG).title(arriveTime).snippet(app.getString(R.string.on_car_arrive_time))).showInfoWindow();
                        }else{
                            mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon(DESTINATION_POSITION_IMG).title(arriveTime).snippet(app.getString(R.string.on_car_arrive_time))).showInfoWindow();
                        }
                    } else {
                        // Midpoints before arrivePoint get the arrived icon; for example, with
                        // arrivePoint 2, index 1 is arrived and index 2 is pending.
                        mapView.addMarker(new MarkerOptions().position(address.getLocation()).icon((i < dispatchState.getArrivePoint()) ? POINT_POSITION_ARRIVED_IMG : POINT_POSITION_IMG));
                    }
                }
            }

            //車輛位置
            if (mapView != null) {
                if ((carInfo != null) && (carInfo.getLocation() != null)) {
                    if(carMarker != null){
                        carMarker.remove();
                        carMarker = null;
                    }
                    carMarker = mapView.addMarker(new MarkerOptions().icon(CAR_IMG).position(carInfo.getLocation()));
                }
            }
            // Reset so later calls do nothing until a caller asks for a redraw again.
            isUpdateMarker = false;
        }
    }

    /**
     * Forwards an incoming chat message to the chat button only when its wid matches the current
     * work (the book wid if set, else the work id); a null wid is ignored.
     */
    public void updateChatMsgButton(String msgId, String wid) {
        String current_work;
        if((dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0)) {
            current_work = dispatchState.getBookWid();
        }else{
            current_work = work.getWorkId();
        }
        if ((wid != null) && current_work.equals(wid)) {
            if (mChatMsgButton != null) {
                mChatMsgButton.updateChatMsgButton(msgId, wid);
            }
        }
        //預約單已有聊天室時標記為預約
        if((dispatchState != null) && (dispatchState.getBookWid() != null) && (dispatchState.getBookWid().length() > 0) && (ChatPreferences.getChatItemListWithWid(dispatchState.getBookWid()) != null)){
            ChatPreferences.setIsBookWithWid(dispatchState.getBookWid(), dispatchState.getBookId(), "", dispatchState.getOrigAddr());
        }
    }

    /**
     * Plays the pay_failure raw resource once at a fixed volume.
     */
    public final void showPayFailureSound() {
        AssetFileDescriptor assetFileDescriptor = null;

        // If the resource cannot be opened the exception is dropped and no sound plays.
        try {
            assetFileDescriptor = app.getResources().openRawResourceFd(R.raw.pay_failure);
        } catch (Exception e) {
        }

        if (assetFileDescriptor != null) {
            try {
                payFailureMediaPlayer = new MediaPlayer();
                payFailureMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                payFailureMediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                // Volume is ln(40)/ln(50) ≈ 3.689/3.912 ≈ 0.943 for both channels.
                float volume = (float) (Math.log(40.0) / Math.log(50.0));
                payFailureMediaPlayer.setVolume(volume, volume);
                // prepare() runs synchronously here so start() can follow right away.
                payFailureMediaPlayer.prepare();
                payFailureMediaPlayer.start();
                // The player no longer needs the descriptor once setDataSource has returned, so it
                // is closed after playback starts.
                assetFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the driver's phone choices for this work and shows one dial button per number, plus
     * a cancel button.
     */
    private void callDriver() {
        // Without phone permission it only asks for it with request code 901 and returns without
        // fetching.
        if (!checkPhonePermission()) {
            requestPhonePermission(901);
            return;
        }

        OnTaskCompleted<GetDriverPhone.Response> onTaskCompleted = new OnTaskCompleted<GetDriverPhone.Response>() {
            @Override
            public void onTaskCompleted(GetDriverPhone.Response result) {
                // A null result or an empty dial list shows no dialog.
                if (result == null || result.getDialList() == null || result.getDialList().size() <= 0) {
                    return;
                }

                ArrayList<CustomButton> customButtonArrayList = new ArrayList<>();

                for (final GetDriverPhone.Dial dial : result.getDialList()) {
                    // Entries missing a title or a phone number are skipped.
                    if (dial == null || dial.getBtnTitle() == null || dial.getPhone() == null) {
                        continue;
                    }

                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + dial.getPhone()));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    };

                    customButtonArrayList.add(new CustomButton(dial.getBtnTitle(), onClickListener));
                }

                DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // Cancel is always added last, so the dialog has at least this button.
                customButtonArrayList.add(new CustomButton(app.getString(R.string.phone_state_call_cancel), cancelClickListener));

                Object[] customButtonControlArray = customButtonArrayList.toArray();

                // The server's hint is shown as the dialog message.
                JDialog.showDialog(OnCar.this, app.getString(R.string.note), result.getHint(), -1, customButtonControlArray);
            }
        };

        GetDriverPhone getDriverPhone = new GetDriverPhone(app, onTaskCompleted);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Requested in MODE_IN_TIME for the current work id.
        getDriverPhone.executeOnExecutor(executorService, getDriverPhone.new Request(work.getWorkId(), GetDriverPhone.MODE_IN_TIME));
    }
}
