/*
 * OneSignal calls onNotificationProcessing for each incoming push. The method logs the payload
 * body and group key, attaches an extender that sets the notification's accent color, and then
 * asks OneSignal to display the notification with those overrides. Returning true tells OneSignal
 * the app has handled display itself, so OneSignal does not post its own copy.
 */
package com.elmelix.dolo650.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;
import com.elmelix.dolo650.DoloApp;
import com.elmelix.dolo650.PharmacyDashBoardActivity;

import java.math.BigInteger;

public class MyNotificationExtenderService extends NotificationExtenderService {
    private static final String TAG = "openHandelert";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        OverrideSettings overrideSettings = new OverrideSettings();
        Log.d(TAG, "onNotificationProcessing: " + receivedResult.payload.body);
        Log.d(TAG, "onNotificationProcessing: " + receivedResult.payload.groupKey);


        Intent intent = new Intent(DoloApp.getInstance(), PharmacyDashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(DoloApp.getInstance(), 0, intent,

                0);

        // BigInteger parses the eight-digit hex string because Integer.parseInt throws for any
        // value at or above 80000000, and intValue keeps the low 32 bits as the ARGB int setColor
        // expects.
        overrideSettings.extender = new NotificationCompat.Extender() {

            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // Sets the notification color to blue on Android 5.0+ devices.

                return builder.setColor(new BigInteger("FF0000FF", 16).intValue());

            }

        };

        // Posts the notification with the extender applied and returns the Android notification
        // id, which is logged.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);

        Log.d(TAG, "Notification displayed with id: " + displayedResult.androidNotificationId);

        return true;
    }
}
