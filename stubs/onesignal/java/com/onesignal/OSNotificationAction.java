/* Stand-in for OneSignal's notification action (see OneSignal); a tap on the notification is Opened. */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened
    }

    public ActionType type;

    OSNotificationAction(ActionType type) {
        this.type = type;
    }
}
