/* Stand-in for OneSignal's notification content (see OneSignal and NotificationExtenderService). */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    /** No group is sent to the stand-in, so this stays null. */
    public String groupKey;
    /** Null when the notification carries no custom data. */
    public JSONObject additionalData;
}
