/*
 * The app's push receiver: Firebase Cloud Messaging hands each push's data here, and
 * NotificationTool turns it into the "pushAction" broadcast, the saved record and the system
 * notification, and reports its receipt (when, and the push's type) to the member service.
 */
package com.obtetec.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        NotificationTool.showNotification(this, message.getData());
        NotificationTool.notificationRecord((TaxiApp) getApplicationContext(), UiHelper.getNowDateTime(), message.getData().get("type"));
    }
}
