package com.elmelix.dolo650.service;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private static final String TAG = "openHandelert";

    /**
     * Callback to implement in your app to handle when a notification is
     * received while your app running in the foreground
     *
     * @param notification The notification received. To access the payload use
     *                     the notification.payload object. OSNotificationPayload
     */

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d(TAG, "notificationOpened: notification received Handler");
        OSNotificationPayload payload = notification.payload;
        JSONObject additionalData = payload.additionalData;

        // additionalData is null for notifications sent without custom fields.
        if (additionalData != null) {
            // With a null fallback, a missing "customkey" yields null. That lets the next check
            // tell absent from present.
            String customKey = additionalData.optString("customkey", null);

            if (customKey != null)

                Log.i("OneSignalExample", "customkey set with value: " + customKey);

        }

    }
}
