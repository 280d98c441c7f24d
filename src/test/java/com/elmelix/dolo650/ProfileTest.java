/*
 * Logs in as seeded users, opens dashboard tiles with the base class's tile(), and checks what the
 * screens behind them show and send. The profile screen must show the saved fields and pick its
 * rows by user type; it must also upload a picked photo and, on logout, clear the session yet keep
 * the accepted terms. The contact and feedback screens are checked too: feedback must be refused
 * when blank or offline and cleared once sent. text() reads a TextView's text and shown() a view's
 * visibility.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelix.dolo650.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTestBase {

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * The expected values are the seeded record of the pharmacy 9800000001.
     */
    @Test
    public void profileShowsTheSavedPharmacy() throws Exception {
        Activity profile = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Profile");
        assertEquals("City Care Pharmacy", text(profile, R.id.txt_name));
        assertEquals("9800000001", text(profile, R.id.txt_mbl));
        assertEquals("citycare@example.com", text(profile, R.id.txt_email));
        assertEquals("12 MG Road", text(profile, R.id.txt_address));
        assertEquals("Karnataka", text(profile, R.id.txt_state));
        assertEquals("560001", text(profile, R.id.txt_pincode));
        // For a pharmacy both these rows show and the MR code row is gone.
        assertEquals(View.VISIBLE, shown(profile, R.id.linearLayout7));
        assertEquals(View.VISIBLE, shown(profile, R.id.linearLayout8));
        assertEquals(View.GONE, shown(profile, R.id.linearLayoutMR));
    }

    @Test
    public void profileRowsFollowTheUserType() throws Exception {
        // A medical rep sees its MR code row while two rows that a pharmacy shows stay hidden.
        Activity rep = tile(login(R.id.check_med_rep, "MR201", "9100000001"), "Profile");
        assertEquals("MR201", text(rep, R.id.txt_mr_code));
        assertEquals(View.VISIBLE, shown(rep, R.id.linearLayoutMR));
        assertEquals(View.GONE, shown(rep, R.id.linearLayout5));
        assertEquals(View.GONE, shown(rep, R.id.linearLayout7));
        // A second login in the same test works because each login() opens a new login screen; a
        // manager's rows differ again from both.
        Activity manager = tile(login(R.id.check_manager, "EMP100", "9000000001"), "Profile");
        assertEquals(View.VISIBLE, shown(manager, R.id.linearLayoutMR));
        assertEquals("Karnataka", text(manager, R.id.txt_state));
        assertEquals(View.VISIBLE, shown(manager, R.id.linearLayout5));
        assertEquals(View.GONE, shown(manager, R.id.linearLayout8));
    }

    @Test
    public void pickedProfilePhotoIsUploaded() throws Exception {
        Activity profile = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Profile");
        // Storage access is granted before the image is tapped, so no permission request comes
        // between.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.profile_image).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first entry of the image dialog leads to the gallery pick.
        choice.getListView().performItemClick(null, 0, 0);
        File photo = new File(app.getCacheDir(), "picked.png");
        // A 40x30 PNG is written to the app's cache so the picked URI points at a real file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload reply arrives on the main looper, so the test waits for the success toast
        // rather than checking at once.
        waitFor(() -> "Uploaded Sucessfully".equals(ShadowToast.getTextOfLatestToast()));
        String path = backend.user("9800000001").get("profilephoto").getAsString();
        // The new path must differ from the seeded one and point to a non-empty file.
        assertNotEquals("/uploads/seed/101_profile.png", path);
        assertTrue(backend.file(path).length() > 0);
        // The saved preference holds the same path the backend now has.
        assertEquals(path, SharedPrefsHelper.getInstance().get("profilephoto"));
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheTerms() throws Exception {
        Activity profile = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Profile");
        profile.findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog is what logs out; the idle runs the work queued by the click.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next() instanceof LoginActivity);
        assertTrue(profile.isFinishing());
        // Token and name are removed, loggedin is set to false, and the accepted terms flag stays
        // true.
        assertNull(SharedPrefsHelper.getInstance().get("token"));
        assertNull(SharedPrefsHelper.getInstance().get("name"));
        assertEquals(true, SharedPrefsHelper.getInstance().get("eula"));
        assertEquals(false, SharedPrefsHelper.getInstance().get("loggedin"));
    }

    @Test
    public void contactUsTileShowsTheContactText() throws Exception {
        Activity contact = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Contact Us");
        assertTrue(contact instanceof ContactActivity);
        // The screen shows the contact string resource as it is.
        assertEquals(app.getString(R.string.contact_text), text(contact, R.id.txt_contact));
    }

    @Test
    public void feedbackIsSentAndCleared() throws Exception {
        Activity feedback = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Feedback");
        EditText box = feedback.findViewById(R.id.txt_tc);
        // Blank spaces count as empty: the text is refused before anything is sent.
        box.setText("   ");
        feedback.findViewById(R.id.btsubmit).performClick();
        assertEquals("Please Write the Feedback , text filed is cannot be empty", ShadowToast.getTextOfLatestToast());
        box.setText("Prompt delivery of gifts");
        feedback.findViewById(R.id.btsubmit).performClick();
        // The send is async, so the test waits for the thanks toast; the box is then cleared.
        waitFor(() -> "Feedback sent, Thanks".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box.getText().toString());
        // With no active network the screen refuses at once with a toast, and its progress view
        // stays hidden.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        box.setText("Offline note");
        feedback.findViewById(R.id.btsubmit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please check your internet connection"));
        assertEquals(View.GONE, feedback.findViewById(R.id.progressfeed).getVisibility());
    }
}
