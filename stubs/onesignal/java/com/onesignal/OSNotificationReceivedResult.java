/* Stand-in for what OneSignal hands NotificationExtenderService.onNotificationProcessing (see OneSignal). */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
