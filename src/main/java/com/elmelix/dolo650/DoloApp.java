package com.elmelix.dolo650;

import android.app.Application;

import com.elmelix.dolo650.service.MyNotificationOpenedHandler;
import com.elmelix.dolo650.service.MyNotificationReceivedHandler;
import com.onesignal.OneSignal;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the app context, the one Retrofit client for the backend and the
 * OneSignal setup.
 */
public class DoloApp extends Application {

    private static DoloApp instance;
    private static Retrofit retrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .setNotificationReceivedHandler(new MyNotificationReceivedHandler())
                .init();
    }

    public static DoloApp getInstance() {
        return instance;
    }

    /**
     * The one Retrofit client, with the Gson converter and the base URL of R.string.base_url.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(instance.getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
