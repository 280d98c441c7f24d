/*
 * Covers the pharmacy dashboard and its rewards screen: tile opening, the rep call, promo codes,
 * scanned codes, and the barcode reader with no working scanner. The local tile(int) taps a grid
 * cell by position, unlike the base class's tile by title. rewards() grants camera and location,
 * sets a fix and opens the first tile. scan() taps a scan control and checks that the barcode
 * reader was started. It then returns a barcode as the reader's result, or leaves the result for
 * the caller. The balance on screen and the points the backend holds are compared after each step.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elmelix.dolo650.barcode_reader.BarcodeReaderActivity;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromoCodeTest extends AppTestBase {

    private Activity dashboard() throws Exception {
        // 9800000001 is a seeded pharmacy with 500 points, so login lands on its dashboard.
        return login(R.id.check_pharmacy, "MR301", "9800000001");
    }

    /** Scrolls the tile into view and taps it. */
    private void tile(Activity dashboard, int i) {
        GridView grid = dashboard.findViewById(R.id.gridview);
        // Selecting the position scrolls it into view; the idle lets the grid lay out before its
        // children are read.
        grid.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        // Grid children cover only the visible rows, so the position is shifted by the first
        // visible one to find the cell.
        grid.getChildAt(i - grid.getFirstVisiblePosition()).performClick();
    }

    private Promo_CodeActivity rewards() throws Exception {
        // Camera and location are granted and a GPS fix is set before the tile opens, so the
        // screen asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tile(dashboard(), 0);
        return (Promo_CodeActivity) next();
    }

    private String balance(Activity promo) {
        return ((TextView) promo.findViewById(R.id.txt_redeem_points)).getText().toString();
    }

    private int points() {
        // Reads the balance as the backend holds it, to compare with what the screen shows.
        return backend.user("9800000001").get("rewardpoints").getAsInt();
    }

    private void promoCode(Activity promo, String code) {
        ((EditText) promo.findViewById(R.id.editText)).setText(code);
        promo.findViewById(R.id.btn_add_points).performClick();
    }

    /** Taps a scan control, checks the reader was asked for and hands back a read barcode. */
    private Intent scan(Activity promo, View control, String raw) {
        control.performClick();
        Intent reader;
        do {
            // Intents with no component are skipped until the explicit start of the reader
            // appears.
            reader = shadowOf(promo).getNextStartedActivityForResult().intent;
        } while (reader.getComponent() == null);
        assertEquals(BarcodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        // With a null value no result is delivered, so the caller can run the reader itself and
        // return its own result.
        if (raw != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = raw;
            shadowOf(promo).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, barcode));
        }
        return reader;
    }

    @Test
    public void eachDashboardTileOpensItsScreen() throws Exception {
        Activity dashboard = dashboard();
        Class<?>[] screens = {Promo_CodeActivity.class, RedeemActivity.class, null, ProfileActivity.class,
                ContactActivity.class, TCActivity.class, FeedbackActivity.class, RedeemedGiftListActivity.class};
        // Position 2 starts no screen: it shows a dialog instead, which the next test covers.
        for (int i = 0; i < screens.length; i++) {
            tile(dashboard, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own tap started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void myMedicalRepShowsRepAndCallsOnceAllowed() throws Exception {
        Activity dashboard = dashboard();
        // The first pass denies the call permission and the second grants it, each time after
        // tapping the tile again.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // The earlier dialog is kept so the wait can tell when a new one appears.
            Dialog before = ShadowDialog.getLatestDialog();
            tile(dashboard, 2);
            // The rep's details come from the backend, so the dialog is awaited instead of read at
            // once.
            waitFor(() -> ShadowDialog.getLatestDialog() != before);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Deepa Shetty", ((TextView) dialog.findViewById(R.id.mrname)).getText().toString());
            assertEquals("9100000007", ((TextView) dialog.findViewById(R.id.mrnumber)).getText().toString());
            dialog.findViewById(R.id.call).performClick();
            // Tapping call asks for the call permission instead of dialling straight away.
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The grant is set on the app first so its own permission check agrees with the
                // answer given next.
                shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
            }
            dashboard.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{answer});
        }
        // Only the denied pass shows this toast; the granted pass adds none, so it is still the
        // latest toast.
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        Intent call;
        // Started intents are skipped until the call intent is found, which dials the rep's
        // number.
        do {
            call = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_CALL.equals(call.getAction()));
        assertEquals("tel:9100000007", call.getDataString());
    }

    @Test
    public void rewardsShowBalanceTakePromoCodeAndOpenRedeem() throws Exception {
        Promo_CodeActivity promo = rewards();
        // The seeded balance is 500; the code adds 100, seen on screen and at the backend.
        assertEquals("500", balance(promo));
        promoCode(promo, "PROMO100");
        waitFor(() -> "600".equals(balance(promo)));
        assertEquals(600, points());
        promo.findViewById(R.id.txt_redeem).performClick();
        assertTrue(next() instanceof RedeemActivity);
        // Opening the redeem screen also finishes the rewards screen.
        assertTrue(promo.isFinishing());
    }

    @Test
    public void emptyAndUsedPromoCodesAreRefused() throws Exception {
        Promo_CodeActivity promo = rewards();
        // Spaces alone are refused with a toast before any request is made.
        promoCode(promo, "  ");
        assertEquals("Please Enter the Promo code , it cannot be empty", ShadowToast.getTextOfLatestToast());
        promoCode(promo, "USED10");
        // USED10 goes to the backend and is refused, so neither balance changes.
        waitFor(() -> "Coupon invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("500", balance(promo));
        assertEquals(500, points());
    }

    @Test
    public void scannedCodeIsSentWithLocationAndCredited() throws Exception {
        Promo_CodeActivity promo = rewards();
        scan(promo, promo.findViewById(R.id.iv_scan), "21QRC000000001xx10B24001");
        // The scanned value is sent and credited: 500 becomes 525 on screen and at the backend.
        waitFor(() -> "525".equals(balance(promo)));
        assertEquals("  points added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(525, points());
    }

    @Test
    public void barcodeReaderWithoutWorkingScannerReturnsCancelled() throws Exception {
        Promo_CodeActivity promo = rewards();
        // No barcode is returned, so the reader can be run with the same launch intent.
        Intent launch = scan(promo, promo.findViewById(R.id.iv_scan), null);
        Activity reader = Robolectric.buildActivity(BarcodeReaderActivity.class, launch).setup().get();
        assertEquals("Barcode scanner is not available on this device", ShadowToast.getTextOfLatestToast());
        // Without a working scanner the reader shows a toast, finishes, and returns a cancel with
        // no data.
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
        assertNull(shadowOf(reader).getResultIntent());
        // The rewards screen gets the cancel, shows the same toast and stays open.
        shadowOf(promo).receiveResult(launch, Activity.RESULT_CANCELED, null);
        assertEquals("Barcode scanner is not available on this device", ShadowToast.getTextOfLatestToast());
        assertFalse(promo.isFinishing());
    }

    @Test
    public void scansAreCutAtMarkerZeroOrOneElseRefused() throws Exception {
        Promo_CodeActivity promo = rewards();
        // the "Scan QR code" label, wired by the layout's android:onClick="scan"
        View label = ((ViewGroup) promo.findViewById(R.id.iv_scan).getParent()).getChildAt(1);
        scan(promo, label, "QRC000000003B24001");
        // This scan is sent and refused by the backend, so the test waits for the toast.
        waitFor(() -> "Invalid QR code or batch".equals(ShadowToast.getTextOfLatestToast()));
        scan(promo, label, "21QRC0001");
        // This one is refused at once, with no wait, and the balance stays at 500.
        assertEquals("Invalid QR", ShadowToast.getTextOfLatestToast());
        assertEquals(500, points());
        // A screen started with a "code" extra sends it on opening, and the backend credits 50:
        // 500 becomes 550.
        Activity fromCode = Robolectric.buildActivity(Promo_CodeActivity.class,
                new Intent(app, Promo_CodeActivity.class).putExtra("code", "x21QRC00000000210B24002")).setup().get();
        waitFor(() -> "550".equals(balance(fromCode)));
        assertEquals(550, points());
    }
}
