/*
 * Android Service that keeps the stored OneSignal player id current. The constructor reads the
 * saved session value and the last stored player id, and registers the service for OneSignal's id
 * callback. When idsAvailable reports an id that is missing from storage or differs from it, the
 * id is saved under ONE_SIGNAL_TOKEN and saveDeviceTokenToSErver is called. onStartCommand returns
 * START_STICKY so the system recreates the service after killing it.
 */
package com.elmelix.dolo650.service;

import static com.elmelix.dolo650.interfaces.AppConstants.ONE_SIGNAL_TOKEN;
import static com.elmelix.dolo650.interfaces.AppConstants.SESSION_TOKEN;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.onesignal.OneSignal;
import com.elmelix.dolo650.util.SharedPrefsHelper;

public class UpdateOneSignalTokenService extends Service implements OneSignal.IdsAvailableHandler {
    private static final String TAG = "UpdateOneSignal";
    private String device_token;
    private SharedPrefsHelper sharedPrefsHelper;
    private String token;

    @Override
    public void idsAvailable(String playerId, String registrationId) {
        // Both a missing stored id and a changed one take this branch, so a repeated callback with
        // the same id saves nothing.
        if (TextUtils.isEmpty(device_token) || !playerId.matches(device_token)) {
            Log.d(TAG, "idsAvailable:in empty " + playerId);
            device_token = playerId;
            sharedPrefsHelper.save(ONE_SIGNAL_TOKEN, playerId);
            saveDeviceTokenToSErver();
        }


    }

    public UpdateOneSignalTokenService() {
        Log.d(TAG, "UpdateOneSignalTokenService: contructor");
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        token = sharedPrefsHelper.get(SESSION_TOKEN);
        OneSignal.idsAvailable(this);
        device_token = sharedPrefsHelper.get(ONE_SIGNAL_TOKEN, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");

        return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    private void saveDeviceTokenToSErver() {
    }


}
