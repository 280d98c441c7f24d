/*
 * Drives the login screen against the backend that the base class starts fresh for each test. A
 * test fills the form, reads the one-time code from the last "PhoneAuthSMS" log entry, enters it
 * and follows the screen the app starts next. It then checks the user record the backend holds and
 * the preferences the app wrote. The helpers search a view tree for shown text, wait for a dialog
 * holding a message, submit a code and read a saved preference. Each test also depends on the base
 * setup: SIM country "in" and a cleared saved location.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.dolo650.service.UpdateOneSignalTokenService;
import com.elmelix.dolo650.util.CountryPicker;
import com.elmelix.dolo650.util.SharedPrefsHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LoginFlowTest extends AppTestBase {

    /** The shown view whose text holds this text, or null. */
    static View find(View v, String text) {
        // A TextView matches only when it and all its ancestors are visible and attached, which is
        // what isShown checks, and its text contains the query anywhere; so a short query also
        // matches a longer message.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        // For a view that is not a ViewGroup the instanceof test ends the loop at once; otherwise
        // children are searched depth first in index order, so the first match in layout order is
        // returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean shows(Activity screen, String text) {
        // Only the activity's own window is searched, so text in a dialog is not found here;
        // dialog() searches the dialog's window instead.
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private Dialog dialog(String text) throws Exception {
        // The latest dialog is fetched again on every poll, so a dialog shown later replaces an
        // earlier one; the wait ends only when the newest dialog is showing and holds the text, or
        // fails after the base class's ten-second limit.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void enter(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.otpView)).setText(code);
        login.findViewById(R.id.otpContinue_login).performClick();
        // One idle runs only the work already queued; network replies may come later, which is why
        // callers follow with next() or dialog(), and those wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T> T pref(String key) {
        // T is inferred from the call site, so assertEquals(true, pref(...)) compares as Object;
        // the tests use assertNull for keys they expect were never written.
        return SharedPrefsHelper.getInstance().get(key);
    }

    /** A geocoder that knows one address: Robolectric's answers nothing to a Geocoder the app makes. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * The coordinates and the result limit are ignored: whatever fix the app asks about, this
         * one two-line address comes back.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 MG Road");
            address.setAddressLine(1, "Bengaluru");
            return Collections.singletonList(address);
        }
    }

    /**
     * Permissions are granted and a fix is set before login, so the app can read the location
     * without showing a request.
     */
    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void pharmacyLoginSavesUserSendsLocationAndLands() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // The fix carries the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // 9800000001 is a seeded pharmacy, so after the code is entered the app opens the
        // dashboard and not the first-time profile.
        assertTrue(login(R.id.check_pharmacy, "MR301", "9800000001") instanceof PharmacyDashBoardActivity);
        JsonObject user = backend.user("9800000001");
        // The backend keeps the coordinates as strings equal to those of the fix set above.
        assertEquals("12.9716", user.get("lat").getAsString());
        assertEquals("77.5946", user.get("lon").getAsString());
        // The address the backend gets is each of the two geocoder lines followed by a comma:
        // "line0," + "line1,".
        assertEquals("1 MG Road,Bengaluru,", user.get("location_address").getAsString());
        assertEquals(true, pref("loggedin"));
        assertEquals(true, pref("registered"));
        assertEquals("pharmacy", pref("user_type"));
        assertEquals("9800000001", pref("phonenumber"));
        // "+91" follows from the SIM country "in" that the base class sets before each test.
        assertEquals("+91", pref("countrycode"));
        assertEquals("MR301", pref("mrcode"));
        assertEquals(user.get("name").getAsString(), pref("name"));
        // The pincode comes from the seeded backend record; the geocoder's address has no postal
        // code.
        assertEquals("560001", pref("pincode"));
        // A completed login also starts the token update service.
        assertEquals(UpdateOneSignalTokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void formChecksMrCodeAndNumberBeforeSendingACode() {
        // An empty MR code is checked first, so the valid number given here is never reached.
        LoginActivity login = sendOtp(R.id.check_pharmacy, "", "9800000001");
        assertTrue(shows(login, "Emp code cannot be empty."));
        ((EditText) login.findViewById(R.id.mrcode)).setText("MR301");
        ((EditText) login.findViewById(R.id.mbl_num)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(login, "phone number cannot be empty."));
        ((EditText) login.findViewById(R.id.mbl_num)).setText("980000000");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(login, "Enter the Valid phonenumber"));
        // No SMS log entry means no code was ever requested for the three attempts.
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthSMS").isEmpty());
        assertFalse(login.findViewById(R.id.otplayout).isShown());
    }

    @Test
    public void codesAreCheckedAndResendToAnEditedNumberReplacesTheCode() throws Exception {
        LoginActivity login = sendOtp(R.id.check_pharmacy, "MR301", "9800000001");
        // Once a code is sent, the code screen shows the country code and number that were used.
        assertEquals("+91", ((EditText) login.findViewById(R.id.etcountrycode)).getText().toString());
        assertEquals("9800000001", ((EditText) login.findViewById(R.id.etphonenumber)).getText().toString());
        // The first code is kept so the test can later show that it no longer works.
        String old = otp();
        enter(login, "");
        assertTrue(shows(login, "Otp cannot be empty."));
        EditText code = login.findViewById(R.id.etcountrycode);
        // Without its plus sign the country code still yields a resend to +919800000001, so the
        // app adds the plus.
        code.setText("91");
        login.findViewById(R.id.sign_in_otpResend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the second SMS of this test, the resend; index 0 was the first send.
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthSMS").get(1).msg.endsWith(" for +919800000001"));
        code.setText("+91");

        // The edit control empties the number field so a new one can be typed.
        login.findViewById(R.id.editphonenumber).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.etphonenumber)).getText().toString());
        ((EditText) login.findViewById(R.id.etphonenumber)).setText("9800000002");
        login.findViewById(R.id.sign_in_otpResend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String sms = ShadowLog.getLogsForTag("PhoneAuthSMS").get(2).msg;
        assertTrue(sms, sms.endsWith(" for +919800000002"));
        // A resend to the new number must issue a different code.
        assertNotEquals(old, otp());
        // The earlier code is refused and the screen stays open, so a user can still type the
        // right one.
        enter(login, old);
        assertTrue(shows(login, "verification code used to create the phone auth credential is invalid"));
        assertFalse(login.isFinishing());
        enter(login, otp());
        assertTrue(next() instanceof PharmacyDashBoardActivity);
        // The number saved is the edited one, not the one typed on the first form.
        assertEquals("9800000002", pref("phonenumber"));
    }

    @Test
    public void unknownMrCodeAndUnknownNumbersAreRouted() throws Exception {
        // An MR code the backend lacks ends in an admin dialog, and loggedin is never written at
        // all.
        enter(sendOtp(R.id.check_pharmacy, "MR999", "9800000001"), otp());
        dialog("MR code does not exist please contact admin");
        assertNull(pref("loggedin"));

        enter(sendOtp(R.id.check_med_rep, "MR201", "9100000099"), otp());
        // A medical rep whose number is unknown gets another dialog, and here loggedin is written
        // as false rather than left unset.
        AlertDialog again = (AlertDialog) dialog("Your Number doesnot exist in our database");
        assertEquals(false, pref("loggedin"));
        // The positive button returns to a new login screen, and no backend user is created for
        // the number.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(next() instanceof LoginActivity);
        assertNull(backend.user("9100000099"));

        // For a pharmacy, an unknown number leads to the first-time profile instead, and the
        // backend creates the user with the MR code given.
        assertTrue(login(R.id.check_pharmacy, "MR301", "9800000099") instanceof ProfileFirstTimeActivity);
        assertEquals("MR301", backend.user("9800000099").get("mrcode").getAsString());
        assertEquals("pharmacy", pref("user_type"));
    }

    @Test
    public void doubleBackExits() {
        LoginActivity login = open(LoginActivity.class);
        login.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Running the clock 2.1 seconds past the first press lets its window lapse, so the next
        // press only shows the hint again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        login.onBackPressed();
        assertFalse(login.isFinishing());
        // This press falls inside the new window, so the activity finishes.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void countryCodeComesFromSimOrLocaleAndThePicker() {
        LoginActivity login = open(LoginActivity.class);
        EditText field = login.findViewById(R.id.tv_country_code);
        // The country field starts from the SIM country the base class sets.
        assertEquals("+91", field.getText().toString());
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CountryPicker picker = (CountryPicker) login.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        assertTrue(picker.getDialog().isShowing());
        ListView list = (ListView) picker.getView();
        int uk = 0;
        // A linear search of the picker's rows for the first label starting with "United Kingdom";
        // it assumes such a row exists.
        while (!list.getAdapter().getItem(uk).toString().startsWith("United Kingdom")) {
            uk++;
        }
        // Only the row position is passed; the view argument is null and the id is 0.
        list.performItemClick(null, uk, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+44", field.getText().toString());
        // Picking a row both fills "+44" and removes the picker fragment.
        assertFalse(picker.isAdded());
        ((EditText) login.findViewById(R.id.mrcode)).setText("MR301");
        ((EditText) login.findViewById(R.id.mbl_num)).setText("7700900123");
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the first SMS of this test, so the code went to the picked country code.
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthSMS").get(0).msg.endsWith(" for +447700900123"));
        assertEquals("+44", ((EditText) login.findViewById(R.id.etcountrycode)).getText().toString());

        // The default locale is saved first because it is JVM-wide and would otherwise leak into
        // later tests.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // With no SIM, the country code comes from the default locale instead: Japan gives
            // "+81".
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
            LoginActivity noSim = sendOtp(R.id.check_pharmacy, "MR301", "9012345678");
            assertEquals("+81", ((EditText) noSim.findViewById(R.id.tv_country_code)).getText().toString());
            assertTrue(ShadowLog.getLogsForTag("PhoneAuthSMS").get(1).msg.endsWith(" for +819012345678"));
        } finally {
            // The default locale is restored even when an assertion above fails.
            Locale.setDefault(locale);
        }
    }
}
