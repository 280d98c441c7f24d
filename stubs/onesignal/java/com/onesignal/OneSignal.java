/*
 * Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 3.x). The SDK cannot be used here:
 * its POM's firebase-messaging range resolves to nothing, and push needs FCM and OneSignal's
 * servers. This small replacement keeps the handlers registered with init(), hands out a player id
 * made on this device, and delivers notifications that arrive as Intents to the app's
 * NotificationExtenderService (see there for the Intent contract). Only the members the app calls
 * are here.
 */
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OneSignal {
    private static final String PLAYER_ID = UUID.randomUUID().toString();

    private static volatile NotificationOpenedHandler openedHandler;
    private static volatile NotificationReceivedHandler receivedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Hands the player id (made once per process) to the handler on the main thread. No push token exists here. */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(PLAYER_ID, null);
            }
        });
    }

    static NotificationOpenedHandler openedHandler() {
        return openedHandler;
    }

    static NotificationReceivedHandler receivedHandler() {
        return receivedHandler;
    }

    public static class Builder {
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            received = handler;
            return this;
        }

        public void init() {
            openedHandler = opened;
            receivedHandler = received;
        }
    }
}
