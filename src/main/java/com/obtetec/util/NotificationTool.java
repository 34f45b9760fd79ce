/*
 * Turns incoming push payloads (string maps) into app broadcasts, optional stored records and
 * system notifications with a sound chosen per event. setNotificationChannel registers the "taxi"
 * group and its channels on Android O and later, and must run before notifications are posted
 * there. showNotification reads the payload and may rewrite title, message, type and para for the
 * mpay and referpage pages. It then broadcasts "pushAction", saves a PushRecBean through PayDB
 * when asked, and picks a channel name by matching keywords in the title or message.
 * sendNotification builds the notification from that name and a Bundle made by mapToBundle, then
 * briefly wakes the screen.
 */
package com.obtetec.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.asynctask.NotificationRecorder;
import com.obtetec.gettaxi.bean.PushRecBean;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.pay.PayDB;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Show Notification
 */
public class NotificationTool {
    /**
     * Android vibration pattern in milliseconds: wait 1000, vibrate 500, pause 1000, vibrate 300,
     * pause 1000, vibrate 100. Every channel and the pre-O builder share it.
     */
    public static final long[] VIBRATE_EFFECT = {1000, 500, 1000, 300, 1000, 100};

    //设置管道
    @TargetApi(Build.VERSION_CODES.O)
    public static void setNotificationChannel(Context ctx){
        // Channels exist only from Android O. Below that this method does nothing, and
        // sendNotification's per-builder sound and vibration are what take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null) {
            NotificationChannelGroup channelGroup;
            channelGroup = new NotificationChannelGroup("taxi", ctx.getString(R.string.notification_channel_group_car));
            // The group is registered before any channel that calls setGroup("taxi") with it.
            notificationManager.createNotificationChannelGroup(channelGroup);

            // One variable is reused for every channel: each channel is fully configured and
            // registered before the next replaces it.
            NotificationChannel channel;

            //create default channel
            channel = new NotificationChannel(ctx.getString(R.string.default_notification_channel_id),
                    ctx.getString(R.string.nofitication), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            // The default channel vibrates but has no sound. Once a channel id is registered on a
            // device, Android keeps its sound and vibration settings, so edits here only reach
            // users if the id changes.
            channel.setSound(null, null);
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create card_call_channel
            channel = new NotificationChannel("call_car",
                    ctx.getString(R.string.notification_channel_car_arrive), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.card_call_channel),
                    new AudioAttributes.Builder().build());
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create car_arrive_channel
            channel = new NotificationChannel("car_arrive",
                    ctx.getString(R.string.notification_channel_car_arrive), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.car_arrive_channel),
                    new AudioAttributes.Builder().build());
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create hurry_user_channel
            channel = new NotificationChannel("hurry_user",
                    ctx.getString(R.string.notification_channel_hurry_user), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.hurry_user_channel),
                    new AudioAttributes.Builder().build());
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create on_car_channel
            channel = new NotificationChannel("on_car",
                    ctx.getString(R.string.notification_channel_car_arrive), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.on_car_channel),
                    new AudioAttributes.Builder().build());
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create pay_success_channel
            channel = new NotificationChannel("pay_success",
                    ctx.getString(R.string.push_sound_keyword_pay_success_type1), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setBypassDnd(true); //懂，不要消音模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.pay_success_channel),
                    new AudioAttributes.Builder().build());
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create other_channel
            channel = new NotificationChannel("other",
                    "其他通知", NotificationManager.IMPORTANCE_HIGH);
            // The "other" channel joins no group and never calls setSound, so it keeps the system
            // default notification sound.
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);

            //create remind_channel
            channel = new NotificationChannel("remind",
                    "其他通知", NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup("taxi");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.remind_channel),
                    new AudioAttributes.Builder().build());
            // Unlike the other grouped channels, remind does not vibrate and does not bypass Do
            // Not Disturb, even though a pattern is still set.
            channel.enableVibration(false);
            channel.setVibrationPattern(VIBRATE_EFFECT);
            notificationManager.createNotificationChannel(channel);
          }
        }
    }

    /**
     * Every value in the map may be absent. Work is done only when para is present, or when title,
     * msg and type are all present. TITLE and MSG are read with contains further down, so a
     * missing title or msg is treated as empty there.
     */
    public static void showNotification(Context mContext, Map<String, String> data) {
        TaxiApp app = (TaxiApp) mContext.getApplicationContext();
        String TITLE = data.get("title");
        String MSG = data.get("msg");
        String TYPE = data.get("type");
        String AMT = data.get("amt");
        String SAVE = data.get("save");
        String k1name = data.get("k1name");
        String k1URL = data.get("k1URL");
        String k2name = data.get("k2name");
        String k2URL = data.get("k2URL");
        String k3name = data.get("k3name");
        String k3URL = data.get("k3URL");
        String page = data.get("page");
        String para = data.get("para");
        String qrcode = data.get("qrcode");
        String saveTime = data.get("save_time");
        String copyText = data.get("copyText");

        // This key is added to the caller's map before any branch runs, so every Bundle built from
        // data carries notification=push.
        data.put("notification","push");

        if (para != null || (TITLE != null && MSG != null && TYPE != null)) {
            // For the mpay page with both para and qrcode present, the title and message become
            // fixed strings. The para is rebuilt as JSON from the qrcode URI's query, and the type
            // is forced to "5".
            if (page != null && "mpay".equals(page)) {
                if (para != null) {
                    if (qrcode != null) {
                        TITLE = app.getString(R.string.mpay_push_title);
                        MSG = app.getString(R.string.mpay_push_msg);

                        Uri qrcodeUri = Uri.parse(qrcode);

                        JSONObject js = null;
                        JSONObject dynamicMap = new JSONObject();
                        // Every query parameter is copied as-is into dynamicMap. For a repeated
                        // name, getQueryParameter returns only the first value.
                        for (String name : qrcodeUri.getQueryParameterNames()) {
                            try {
                                dynamicMap.put(name, qrcodeUri.getQueryParameter(name));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            js = new JSONObject();
                            // Three named parameters are also stored under fixed keys, next to the
                            // full map. For a query of xc=A&xb=B&xd=100 the result is
                            // {"Qrid":"A","encode":"B","amt":"100","dynamicMap":{...}}. A missing
                            // parameter puts null, which org.json treats as removing that key.
                            js.put("Qrid", qrcodeUri.getQueryParameter("xc"));
                            js.put("encode", qrcodeUri.getQueryParameter("xb"));
                            js.put("amt", qrcodeUri.getQueryParameter("xd"));
                            js.put("dynamicMap", dynamicMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The JSON is written back into data, so the launch Bundle carries it. The
                        // local para is what gets saved and broadcast.
                        para = js.toString();
                        data.put("para", para);
                        TYPE = "5";
                    }
                }
            } else if (page != null && "referpage".equals(page)) {
                // A para that fails to parse as JSON is ignored silently, and jsonObject stays
                // null.
                if (para != null) {
                    JSONObject jsonObject = null;
                    try{
                        jsonObject = new JSONObject(para);
                    }
                    catch (Exception e){

                    }

                    if(jsonObject!=null){
                        String val = jsonObject.optString("alert","");
                        // When alert is "1", an extra broadcast goes out with only msg and pageId.
                        // para is then cleared, so the general broadcast omits it and the saved
                        // record stores it empty. The data map keeps the original para, so the
                        // notification Bundle still has it.
                        if ("1".equals(val)) {
                            Intent alertIntent = new Intent("pushAction");
                            alertIntent.putExtra("msg", MSG);
                            alertIntent.putExtra("pageId", page);
                            app.sendBroadcast(alertIntent);

                            para = "";
                        }
                    }
                }
            }

            // This broadcast is sent for every qualifying payload. Null or empty page and para are
            // left out of its extras.
            Intent intent = new Intent("pushAction");
            intent.putExtra("msg", MSG);
            if (page != null && !page.isEmpty()) {
                intent.putExtra("pageId", page);
            }
            if (para != null && !para.isEmpty()) {
                intent.putExtra("para", para);
            }
            app.sendBroadcast(intent);

            // 存檔
            if ("y".equalsIgnoreCase(SAVE)) {
                // The record is saved only when save equals "y" in any case. The two UiHelper
                // timestamps fill different fields of PushRecBean. The database is opened, written
                // and closed within this one call.
                String currentDT = UiHelper.getNowDateTimeMillis();

                PushRecBean pushRecBean = new PushRecBean(currentDT, TITLE, MSG,
                        k1name, k1URL, k2name, k2URL, k3name, k3URL, UiHelper.getNowDateTime(),
                        page, para, AMT, saveTime, copyText);
                PayDB payDB = new PayDB(app);
                payDB.open();
                payDB.insertPushRec(pushRecBean);
                payDB.close();
            }

            // The low 32 bits of the current time, so each push usually gets its own notification
            // instead of replacing the previous one.
            int notifyID = (int) System.currentTimeMillis();

            if (TITLE == null) TITLE = "";
            if (MSG == null) MSG = "";

            // The first match wins, in this order: car-call or find-car keyword in the title,
            // car-arrive in the message, urge, on-car, then either pay-success keyword in the
            // title. A title holding both the car-call and the on-car keywords therefore goes to
            // call_car.
            if (TITLE.contains(app.getString(R.string.push_sound_keyword_car_call)) || TITLE.contains(app.getString(R.string.push_sound_keyword_find_car))) {
                sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "call_car");
            } else if (MSG.contains(app.getString(R.string.push_sound_keyword_car_arrive))) {
                sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "car_arrive");
            } else if (TITLE.contains(app.getString(R.string.push_sound_keyword_urge_user))) {
                sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "hurry_user");
            } else if (TITLE.contains(app.getString(R.string.push_sound_keyword_on_car))) {
                sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "on_car");
            } else if (TITLE.contains(app.getString(R.string.push_sound_keyword_pay_success_type1)) || TITLE.contains(app.getString(R.string.push_sound_keyword_pay_success_type2))) {
                sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "pay_success");
            } else {
                // This is reached only when no keyword matched. If page is not "remind" and TYPE
                // is null, no notification is shown, although the broadcast and the save above
                // have already happened.
                if (page != null && "remind".equals(page)) {
                    sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "remind");
                } else if(TYPE != null) {
                    // Every TYPE value, including 4, 5 and 99, falls through to the "other"
                    // channel.
                    switch (TYPE) {
                        case "4":
                        case "5":
                        case "99":
                        default: {
                            sendNotification(mContext, mapToBundle(data), TITLE, MSG, notifyID, "other");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Push Notification
     */
    @SuppressLint("NewApi")
    public static void sendNotification(Context context, Bundle bundle, String title, String msg, int notifyID, String channelName) {
        // Tapping opens PickTeam through a MAIN/LAUNCHER intent, with the push data as extras. The
        // notification's id is its PendingIntent's request code, so each keeps its own extras.
        Intent launchintent = new Intent(context, PickTeam.class);
        launchintent.putExtras(bundle);
        launchintent.setAction(Intent.ACTION_MAIN);
        launchintent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, notifyID, launchintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder uses the channel named by channelName. There that
            // channel's settings decide sound and vibration, and the setSound and setVibrate calls
            // below matter only before O.
            mBuilder = new NotificationCompat.Builder(context, channelName);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        Uri defaultSoundUri = null;
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(msg);
        mBuilder.setTicker(msg);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(notifyPendingIntent);
        mBuilder.setAutoCancel(true);

        // channelName picks the raw sound file. "other" or any unknown name leaves the URI null,
        // so no sound is set. A null or empty name skips setSound entirely.
        if (channelName != null && channelName.length() > 0) {
            switch (channelName) {
                case "call_car":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.card_call_channel);
                    break;
                case "car_arrive":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.car_arrive_channel);
                    break;
                case "hurry_user":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.hurry_user_channel);
                    break;
                case "on_car":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.on_car_channel);
                    break;
                case "pay_success":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pay_success_channel);
                    break;
                case "remind":
                    defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.remind_channel);
                    break;
                default:
                    break;
            }

            mBuilder.setSound(defaultSoundUri);
        }

        mBuilder.setVibrate(VIBRATE_EFFECT);
        // Large icon, small icon, accent colour and a BigTextStyle are set, so long messages
        // expand instead of being cut to one line.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon48));
        mBuilder.setSmallIcon(R.drawable.push);
        mBuilder.setColor(context.getResources().getColor(R.color.main_style));   //icon背景顏色
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setLights(Color.BLACK, 10, 10);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The wake lock is taken only when the manager exists, just before posting, so the
            // screen turns on as the notification arrives.
            accuireWakeLock(context); // 接到Push亮屏Lock
            mNotificationManager.notify(notifyID, mBuilder.build());
        }
    }

    /**
     * accuire WakeLock
     */
    @SuppressLint({"WakelockTimeout", "InvalidWakeLockTag"})
    public static void accuireWakeLock(Context context) {
        // Each call creates a new FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP, which turns the
        // screen on. The lock is tagged with a string resource and, with the 3000 ms timeout,
        // releases itself after three seconds.
        PowerManager pMM = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pMM != null) {
            PowerManager.WakeLock mWakeLock = pMM.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getString(R.string.appTypeNew));
            mWakeLock.acquire(3000);
        }
    }

    /**
     * map to bundle
     */
    public static Bundle mapToBundle(Map<String, String> data) {
        // Every entry is copied as a String, and null values are kept as null. A failure on one
        // entry is logged with its key and value, that entry is skipped, and copying continues.
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            try {
                bundle.putString(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                CrashUtil.logException(e, "notification data to bundle", String.format("%s %s", entry.getKey(), entry.getValue()));
            }
        }
        return bundle;
    }

    /**
     * Runs NotificationRecorder with dateStr and calltype on a new single-thread executor created
     * for each call, so calls never queue behind one another. The executor is shut down once the
     * task is handed over, so its thread ends when the task finishes.
     */
    public static void notificationRecord(TaxiApp taxiApp, String dateStr, String calltype) {
        NotificationRecorder notificationRecorder = new NotificationRecorder(taxiApp, null);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        notificationRecorder.executeOnExecutor(executor, dateStr, calltype);
        executor.shutdown();
    }
}
