/*
 * Covers a pharmacy's first setup: after login the first-time profile form is filled, then the
 * documents screen takes two photos and uploads them, or skips them. submit() fills the four text
 * fields and taps update, and error() reads the message set on one field. documents() logs in a
 * seeded user, sends a valid profile and returns the documents screen. pick() taps a photo slot,
 * takes the first choice of its dialog and hands back a file URI as the gallery's result. The
 * backend record is checked after each step.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PharmacySetupTest extends AppTestBase {

    /**
     * The mobile field and the state and city spinners are left as they are; the single idle runs
     * the validation and any work queued by the tap.
     */
    private void submit(Activity profile, String name, String email, String address, String pincode) {
        ((EditText) profile.findViewById(R.id.txt_name)).setText(name);
        ((EditText) profile.findViewById(R.id.txt_email)).setText(email);
        ((EditText) profile.findViewById(R.id.txt_address)).setText(address);
        ((EditText) profile.findViewById(R.id.txt_pincode)).setText(pincode);
        profile.findViewById(R.id.btnupdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String error(Activity profile, int field) {
        // String.valueOf turns a field with no error into the text "null", so comparing with a
        // message fails plainly instead of throwing.
        return String.valueOf(((EditText) profile.findViewById(field)).getError());
    }

    /**
     * 9800000004 opens the first-time profile; the blank email passes validation, as the
     * field-error test also shows.
     */
    private DocumentActivity documents() throws Exception {
        Activity profile = login(R.id.check_pharmacy, "MR302", "9800000004");
        submit(profile, "Lake Pharmacy", "", "1 Lake Road", "575001");
        return (DocumentActivity) next();
    }

    private void pick(DocumentActivity doc, int slot, File photo) {
        doc.findViewById(slot).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery;
        // Other activities started for a result are skipped until the gallery pick intent turns
        // up.
        do {
            gallery = shadowOf(doc).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_PICK.equals(gallery.getAction()));
        // The pick must target the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // The photo is returned as a file URI, which the screen has to read from disk.
        shadowOf(doc).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void newPharmacyFillsProfileAndGoesToDocuments() throws Exception {
        Activity profile = login(R.id.check_pharmacy, "MR201", "9811111111");
        assertTrue(profile instanceof ProfileFirstTimeActivity);
        assertEquals("9811111111", ((EditText) profile.findViewById(R.id.txt_mbl)).getText().toString());
        ((Spinner) profile.findViewById(R.id.st_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) profile.findViewById(R.id.ct_spinner)).setSelection(1);
        // An email with capitals, dots, a hyphen and a digit in the domain is accepted.
        submit(profile, "New Life Pharmacy", "New.Life@mail.kochi-1.in", "5 Beach Road", "682001");
        assertTrue(next() instanceof DocumentActivity);
        JsonObject user = backend.user("9811111111");
        // The record keeps the MR code typed at login, next to the profile fields.
        assertEquals("MR201", user.get("mrcode").getAsString());
        assertEquals("New Life Pharmacy", user.get("name").getAsString());
        assertEquals("New.Life@mail.kochi-1.in", user.get("email").getAsString());
        assertEquals("5 Beach Road", user.get("address").getAsString());
        assertEquals("Kerala", user.get("state").getAsString());
        assertEquals("Kochi", user.get("city").getAsString());
        assertEquals("682001", user.get("zipcode").getAsString());
    }

    @Test
    public void profileFormShowsAnErrorForEachBadField() throws Exception {
        Activity profile = login(R.id.check_pharmacy, "MR302", "9800000004");
        // Each call fixes the field failed before and breaks exactly one other, so each field's
        // message is checked alone.
        submit(profile, "", "", "1 Lake Road", "575001");
        assertEquals("Enter your Name", error(profile, R.id.txt_name));
        submit(profile, "Lake Pharmacy", "lake@shop", "1 Lake Road", "575001");
        assertEquals("Enter Proper Email Id", error(profile, R.id.txt_email));
        submit(profile, "Lake Pharmacy", "", "", "575001");
        assertEquals("Enter Address", error(profile, R.id.txt_address));
        // Five digits are refused, so a pincode needs six to pass.
        submit(profile, "Lake Pharmacy", "", "1 Lake Road", "57500");
        assertEquals("Enter Proper Pincode", error(profile, R.id.txt_pincode));
        // No screen starts and the backend name stays empty after all four failed submits.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", backend.user("9800000004").get("name").getAsString());
    }

    @Test
    public void documentsNeedBothPhotosThenUploadThemAndOpenDashboard() throws Exception {
        // Storage access is granted first so picking a photo asks for no permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DocumentActivity doc = documents();
        File photo = File.createTempFile("photo", ".png");
        // A real 8x8 PNG is written with ImageIO so the upload has bytes to send.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        pick(doc, R.id.linearLayoutShop, photo);
        doc.findViewById(R.id.btnupload).performClick();
        // With only the shop photo chosen, upload is refused with a toast.
        assertEquals("Please select the file to upload", ShadowToast.getTextOfLatestToast());
        pick(doc, R.id.linearLayoutLicense, photo);
        doc.findViewById(R.id.btnupload).performClick();
        assertTrue(next() instanceof PharmacyDashBoardActivity);
        JsonObject user = backend.user("9800000004");
        // The backend keeps a path for each photo, and the files behind both paths are non-empty.
        assertTrue(backend.file(user.get("shopphoto").getAsString()).length() > 0);
        assertTrue(backend.file(user.get("licensephoto").getAsString()).length() > 0);
    }

    @Test
    public void skipSendsProfileWithoutPhotosAndOpensDashboard() throws Exception {
        // No storage permission is needed, as no photo is picked.
        DocumentActivity doc = documents();
        doc.findViewById(R.id.btnskip).performClick();
        assertTrue(next() instanceof PharmacyDashBoardActivity);
        assertTrue(doc.isFinishing());
        JsonObject user = backend.user("9800000004");
        // The profile sent by documents() is kept, and no shop photo field exists on the record.
        assertEquals("Lake Pharmacy", user.get("name").getAsString());
        assertFalse(user.has("shopphoto"));
    }
}
