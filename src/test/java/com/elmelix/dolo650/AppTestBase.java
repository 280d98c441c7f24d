package com.elmelix.dolo650;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.elmelix.dolo650.util.LocationHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Starts the backend stand-in where R.string.base_url points, with fresh seed data for each test,
 * and drives the app as its users do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(new URL(app.getString(R.string.base_url)).getPort());
        LocationHandler.mylocation = null;
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds: the app's network replies arrive on it. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the next screen the app started (permission requests aside), as Android would. */
    protected Activity next() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() != null);
        Class<? extends Activity> screen = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** Scrolls the dashboard grid until the tile shows, then taps it. */
    protected Activity tile(Activity dash, String title) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; found.isEmpty(); i++) {
            if (i > 0) {
                ((AbsListView) dash.findViewById(R.id.gridview)).setSelection(i);
            }
            shadowOf(Looper.getMainLooper()).idle();
            dash.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        }
        View v = found.get(0);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        return next();
    }

    protected String otp() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthSMS");
        assertTrue("no code sent", !sms.isEmpty());
        return sms.get(sms.size() - 1).msg.split(" ")[1];
    }

    /** Fills the login form with the user type box, MR code and number and asks for a code. */
    protected LoginActivity sendOtp(int typeBox, String mrCode, String mobile) {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(typeBox).performClick();
        ((EditText) login.findViewById(R.id.mrcode)).setText(mrCode);
        ((EditText) login.findViewById(R.id.mbl_num)).setText(mobile);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in through the login screen and the sign-in stand-in; returns the screen it lands on. */
    protected Activity login(int typeBox, String mrCode, String mobile) throws Exception {
        LoginActivity login = sendOtp(typeBox, mrCode, mobile);
        ((EditText) login.findViewById(R.id.otpView)).setText(otp());
        login.findViewById(R.id.otpContinue_login).performClick();
        return next();
    }
}
