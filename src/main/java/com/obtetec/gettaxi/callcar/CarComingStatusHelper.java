/*
 * Builds and posts one ongoing "car coming" notification. Its custom layout shows the arrival
 * minutes, the remaining distance, a progress bar and a car thumbnail that slides along with the
 * progress. show builds the full notification with buildNotification and posts it under one fixed
 * ID, so each call replaces the one before, and cancel removes it by the same ID. Both builders
 * use one low-importance channel. buildMinimalNotification creates that channel through
 * ensureChannel, but buildNotification and show do not create it themselves.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.login.PickTeam;

/**
 * 「車輛前往中」常駐通知。
 */
public class CarComingStatusHelper {

    /**
     * Shared by both builders and ensureChannel, so every variant lands in the same channel.
     */
    private static final String CHANNEL_ID = "car_coming_status";
    /**
     * show and cancel both use this ID, so notify replaces and cancel removes the same
     * notification. buildNotification also uses the same number as its PendingIntent request code.
     */
    static final int NOTIFICATION_ID = 9010;

    /**
     * Decoded on the first buildNotification call and kept in this static field, so later updates
     * reuse the same bitmap instead of decoding the drawable again.
     */
    public static Bitmap cachedCarThumb;

    /** 建立精簡版「車輛前往中」通知。 */
    public static Notification buildMinimalNotification(Context context) {
        ensureChannel(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setContentTitle("車輛前往中")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Non-positive minutes are shown as 1. Progress is (1 − distance/3000) × 100, clamped to
     * 0..99, so the bar never fills: distance 1500 gives 50, 0 gives 100 and is clamped to 99, and
     * 4000 gives −33 and is clamped to 0. The distance text divides by 1000 and prints one
     * decimal, so 1500 shows 1.5.
     */
    public static Notification buildNotification(Context context, int minutes, int distance, CarInfo carInfo) {
        if (minutes <= 0) {
            minutes = 1;
        }

        int progress = (int) Math.max(0.0f, Math.min(99.0f, (1 - distance / 3000.0f) * 100));
        String summary = "預計" + minutes + "分鐘抵達上車地";
        String detail = String.format("距離上車地%.1f公里", distance / 1000f);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_car_coming);
        // 第一行 · 抵達時間
        remoteViews.setTextViewText(R.id.tv_car_coming_title, summary);
        // 第二行 · 距離公里數
        remoteViews.setTextViewText(R.id.tv_car_coming_subtitle, detail);

        // 進度條：依距離計算
        remoteViews.setProgressBar(R.id.pb_car_coming, 100, progress, false);

        String plate = "";
        String brand = "";
        // A null carInfo or null fields leave plate and brand empty. trim drops the joining space
        // when the brand or sub-brand is missing, so a brand with no sub-brand yields just the
        // brand.
        if (carInfo != null) {
            plate = carInfo.getCarId() != null ? carInfo.getCarId() : "";
            String carBrand = carInfo.getCarBrand() != null ? carInfo.getCarBrand() : "";
            String carSubbrand = carInfo.getCarSubbrand() != null ? carInfo.getCarSubbrand() : "";
            brand = (carBrand + " " + carSubbrand).trim();
        }
        remoteViews.setTextViewText(R.id.tv_car_coming_carid, plate);
        remoteViews.setTextViewText(R.id.tv_car_coming_car_brand, brand);

        // Dark mode is read from the system-wide configuration through Resources.getSystem(), not
        // from the context. Only in that case are the four texts forced to white; otherwise the
        // layout's own colors stay.
        int uiMode = Resources.getSystem().getConfiguration().uiMode;
        boolean isDarkMode = (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                android.content.res.Configuration.UI_MODE_NIGHT_YES;
        if (isDarkMode) {
            remoteViews.setTextColor(R.id.tv_car_coming_title, android.graphics.Color.WHITE);
            remoteViews.setTextColor(R.id.tv_car_coming_subtitle, android.graphics.Color.WHITE);
            remoteViews.setTextColor(R.id.tv_car_coming_carid, android.graphics.Color.WHITE);
            remoteViews.setTextColor(R.id.tv_car_coming_car_brand, android.graphics.Color.WHITE);
        }

        remoteViews.setImageViewResource(R.id.img_car_coming, R.drawable.ic_taxi_limo_2);
        if (cachedCarThumb == null) {
            cachedCarThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_taxi_limo_2);
        }
        remoteViews.setImageViewBitmap(R.id.iv_car_thumb, cachedCarThumb);

        // The thumbnail's left padding places it along the bar. Example on API 31+ at 1080 px wide
        // and density 3: content is 1080 − 276 = 804, the bar is 643, progress 50 gives 321, and
        // the cap is 643 − 129 = 514, so the padding is 321. The cap keeps the thumbnail from
        // passing the bar's end, and Math.max keeps it non-negative on narrow screens.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int contentWidth = metrics.widthPixels - (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 92 : 40) * metrics.density);
        int progressWidth = (int) (contentWidth * 0.8d);

        int leftPadding = (int) ((progress / 100f) * progressWidth);
        int maxLeft = Math.max(0, progressWidth - (int) (43 * metrics.density));
        int finalLeft = Math.min(leftPadding, maxLeft);

        remoteViews.setViewPadding(R.id.iv_car_thumb, finalLeft, 0, 0, 0);

        // A tap opens PickTeam as a new task and clears activities above an existing PickTeam.
        // FLAG_UPDATE_CURRENT makes each rebuild refresh the stored intent, and FLAG_IMMUTABLE is
        // required from API 31.
        Intent intent = new Intent(context, PickTeam.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 9010, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same RemoteViews serve the collapsed and expanded views, and title and text are set
        // as plain fallbacks. setOnlyAlertOnce keeps repeated updates silent after the first.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push)
                .setCustomContentView(remoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setContentTitle(summary)
                .setContentText(detail)
                .build();
        return notification ;
    }

    /** 顯示或更新「車輛前往中」通知（進度條 + 車輛縮圖）。 */
    public static void show(Context context, int minutes, int distance, CarInfo carInfo) {
        Notification notification = buildNotification(context, minutes, distance, carInfo);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If getSystemService returns null, nothing is posted and no error is raised.
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    public static void ensureChannel(Context context) {
        // Channels exist only from Android 8; earlier versions ignore the channel ID given to the
        // builders.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning when the channel already exists means the settings below apply only when the
        // channel is first created.
        if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "車輛前往中狀態", NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
        manager.createNotificationChannel(channel);
    }

    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
