/* Stand-in for OneSignal's result of NotificationExtenderService.displayNotification (see OneSignal). */
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
