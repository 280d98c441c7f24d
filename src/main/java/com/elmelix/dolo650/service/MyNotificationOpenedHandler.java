package com.elmelix.dolo650.service;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler  {
    private static final String TAG = "openHandelert";
    int type;
    String billid;
    String billimageurl;
    public MyNotificationOpenedHandler() {
    }
    //This callback is fired when a notification is opened by tapping on it or responding to it if buttons are used.


    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The kind of action the user took on the notification.
        OSNotificationAction.ActionType actionType = result.action.type;


        // The payload holds the tapped notification's title, body and custom data.
        OSNotificationPayload notification = result.notification.payload;
        // additionalData is null when the notification carries no custom fields.
        JSONObject data = notification.additionalData;
    }

}
