/*
 * Drives the medical-rep and manager flows through login, the dashboards, the pharmacy lists, the
 * reportee lists and the pharmacy edit form. It checks the visible views and also the records held
 * by the inherited `backend`. The private helpers chain together: log in, click dashboard tile 0,
 * then take the next started activity. The lists fill in the background, so each step waits with
 * `waitFor` before reading rows. Paging is tested by selecting or scrolling to the last row, then
 * waiting for the row count to grow and the progress view to be GONE.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepAndManagerTest extends AppTestBase {

    @Test
    public void repDashboardTilesOpenTheirScreens() throws Exception {
        // Logging in with the med-rep checkbox, an MR code and a mobile number should land on the
        // rep dashboard.
        Activity dash = login(R.id.check_med_rep, "MR301", "9100000007");
        assertTrue(dash instanceof MedicalRepDashBoardActivity);
        // The expected names follow the order of the grid's children, tile 0 first.
        assertEquals(Arrays.asList("PharmaciesActivity", "ProfileActivity", "ContactActivity", "TCActivity",
                "FeedbackActivity"), tiles(dash));
    }

    @Test
    public void managerDashboardTilesOpenTheirScreens() throws Exception {
        // The manager login uses an empty MR code.
        Activity dash = login(R.id.check_manager, "", "9000000001");
        assertTrue(dash instanceof ManagerDashBoardActivity);
        assertEquals(Arrays.asList("ReporteesActivity", "ProfileActivity", "ContactActivity", "TCActivity",
                "FeedbackActivity"), tiles(dash));
    }

    @Test
    public void pharmacyListShowsThePincodesPharmaciesAndOpensOne() throws Exception {
        Activity list = pharmacies("MR301", "9100000007");
        RecyclerView rows = list.findViewById(R.id.recycler_pharmacy);
        // The rep behind this login has two pharmacies, so the wait ends once both rows are laid
        // out.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("[City Care Pharmacy, Green Cross Medicals]", texts(rows, R.id.pharmacy_name).toString());
        // Tapping the second row opens the edit screen, which loads that pharmacy and fills the
        // name field.
        rows.getChildAt(1).performClick();
        Activity edit = next();
        assertTrue(edit instanceof PharmacyEditActivity);
        waitFor(() -> text(edit, R.id.txt_name).equals("Green Cross Medicals"));
    }

    @Test
    public void pharmacyListWithNoneForThePincodeSaysSo() throws Exception {
        // This rep's pincode has no pharmacies, so the list stays empty and the empty label is
        // shown instead.
        Activity list = pharmacies("MR302", "9100000008");
        TextView none = list.findViewById(R.id.tvnopharmcylist);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No Pharmacy list found", none.getText().toString());
    }

    @Test
    public void editPharmacyLoadsDetailsAndUpdatesThem() throws Exception {
        Activity edit = editCityCare();
        assertEquals("citycare@example.com", text(edit, R.id.txt_email));
        assertEquals("12 MG Road", text(edit, R.id.txt_address));
        ((EditText) edit.findViewById(R.id.txt_name)).setText("City Care Plus");
        ((EditText) edit.findViewById(R.id.txt_email)).setText("Orders@mail.city-care2.in");
        // Only the name and email are changed. The email mixes upper case, a hyphen and a digit,
        // and the form must still accept it.
        update(edit);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Pharmacy updated successfully",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("City Care Plus", backend.user("9800000001").get("name").getAsString());
        // The city was not edited, so it must keep the value loaded with the pharmacy.
        assertEquals("Bengaluru", backend.user("9800000001").get("city").getAsString());
        assertEquals("Orders@mail.city-care2.in", backend.user("9800000001").get("email").getAsString());
    }

    @Test
    public void editPharmacyRefusesBadNameEmailAndAddress() throws Exception {
        Activity edit = editCityCare();
        EditText name = edit.findViewById(R.id.txt_name), mail = edit.findViewById(R.id.txt_email),
                addr = edit.findViewById(R.id.txt_address);
        // The form reports one error per attempt. The name is tried first, with everything else
        // valid.
        name.setText("");
        update(edit);
        assertEquals("Enter your Name", String.valueOf(name.getError()));
        // With a valid name, the malformed email is the field that gets refused.
        name.setText("X");
        mail.setText("not-an-email");
        update(edit);
        assertEquals("Enter Proper Email Id", String.valueOf(mail.getError()));
        // The email is emptied together with the address. The error must land on the address
        // field.
        mail.setText("");
        addr.setText("");
        update(edit);
        assertEquals("Enter Address", String.valueOf(addr.getError()));
        // The backend name is unchanged, so none of the three refused attempts reached the server.
        assertEquals("City Care Pharmacy", backend.user("9800000001").get("name").getAsString());
    }

    @Test
    public void reporteesListTheManagersRepsPagedOnScroll() throws Exception {
        ListView list = reportees();
        View progress = list.getRootView().findViewById(R.id.progressPharmacy);
        // `getCount` counts adapter rows (5 on the first page), while `texts` reads only the child
        // views laid out. That is why the names list holds 4 entries.
        waitFor(() -> list.getCount() == 5 && progress.getVisibility() == View.GONE);
        assertEquals("[Ravi Kumar, Suresh Nair, Priya Menon, Arjun Patil]", texts(list, R.id.name).toString());
        // Selecting index 4, the last of 5 rows, triggers the next page, which grows the count to
        // 6.
        list.setSelection(4);
        waitFor(() -> list.getCount() == 6 && progress.getVisibility() == View.GONE);
        // Reaching index 5 asks for one more page. Only the progress view is awaited, because no
        // further count is asserted.
        list.setSelection(5);
        waitFor(() -> progress.getVisibility() == View.GONE);
        List<String> shown = texts(list, R.id.name);
        assertEquals("Vikram Iyer", shown.get(shown.size() - 1));
        // Once rows are present, the empty-list label must not be visible.
        assertTrue(list.getRootView().findViewById(R.id.tvnopharmcylist).getVisibility() != View.VISIBLE);
    }

    @Test
    public void reporteeWithRepsOpensReporteesElseTheirPharmacies() throws Exception {
        ListView list = reportees();
        waitFor(() -> list.getCount() > 4);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity level2 = next();
        assertTrue(level2 instanceof ReporteesActivity);
        // The second-level screen reuses the recycler_pharmacy id, this time for a ListView of
        // reps.
        ListView reps = level2.findViewById(R.id.recycler_pharmacy);
        waitFor(() -> reps.getChildCount() == 2);
        assertEquals("[Deepa Shetty, Manoj Gowda]", texts(reps, R.id.name).toString());
        // This rep has no reps under them, so tapping the row opens SubReporteesActivity with that
        // rep's pharmacies.
        reps.performItemClick(reps.getChildAt(0), 0, 0);
        Activity shops = next();
        assertTrue(shops instanceof SubReporteesActivity);
        RecyclerView rows = shops.findViewById(R.id.recycler_pharmacy);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("[City Care Pharmacy, Green Cross Medicals]", texts(rows, R.id.pharmacy_name).toString());
    }

    @Test
    public void subReporteesPageTheRepsPharmaciesAndOpenOneWithItsStateAndCity() throws Exception {
        // Five extra pharmacies are signed up under MR203 so that this rep has more than one page.
        // The mobiles run from 9800000100 to 9800000104.
        for (int i = 0; i < 5; i++) {
            signup("980000010" + i, "MR203");
        }
        ListView list = reportees();
        waitFor(() -> list.getCount() > 4);
        // Row 2 is the reportee whose pharmacies are paged below.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Activity shops = next();
        RecyclerView rows = shops.findViewById(R.id.recycler_pharmacy);
        // The wait uses the adapter's item count, not the laid-out children, because a
        // RecyclerView lays out only rows that fit on screen.
        waitFor(() -> rows.getAdapter().getItemCount() > 4);
        View progress = shops.findViewById(R.id.progressPharmacy);
        // Scrolling to index 4, the last of the first page, loads the next page, and the count
        // reaches 6.
        rows.scrollToPosition(4);
        waitFor(() -> rows.getAdapter().getItemCount() == 6 && progress.getVisibility() == View.GONE);
        rows.scrollToPosition(5);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Scrolling back and idling lays out the first adapter row again, so child 0 is the first
        // pharmacy.
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sunrise Chemists", texts(rows, R.id.pharmacy_name).get(0));
        assertTrue(shops.findViewById(R.id.tvnopharmcylist).getVisibility() != View.VISIBLE);
        rows.getChildAt(0).performClick();
        Activity edit = next();
        waitFor(() -> text(edit, R.id.txt_name).equals("Sunrise Chemists"));
        // The state and city must show as each spinner's selected item once the pharmacy is
        // loaded.
        assertEquals("Kerala", shown(edit, R.id.txt_state, R.id.spinnerText));
        assertEquals("Kochi", shown(edit, R.id.txt_city, R.id.citySpinnerText));
    }

    /**
     * The looper is idled so the grid lays out its tiles. The queue is then cleared so that each
     * read below returns the intent of the tile just clicked.
     */
    private List<String> tiles(Activity dash) {
        GridView grid = dash.findViewById(R.id.gridview1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            // For a class inside the app package, `getShortClassName` starts with a dot.
            // `substring(1)` removes it, turning ".TCActivity" into "TCActivity".
            opened.add(shadowOf(app).getNextStartedActivity().getComponent().getShortClassName().substring(1));
        }
        return opened;
    }

    /**
     * Opens the rep dashboard's first tile and returns the pharmacy list it starts.
     */
    private Activity pharmacies(String mrCode, String mobile) throws Exception {
        Activity dash = login(R.id.check_med_rep, mrCode, mobile);
        ((GridView) dash.findViewById(R.id.gridview1)).getChildAt(0).performClick();
        return next();
    }

    /**
     * Opens the manager's first tile and returns the reportees ListView from the activity it
     * starts.
     */
    private ListView reportees() throws Exception {
        Activity dash = login(R.id.check_manager, "", "9000000001");
        ((GridView) dash.findViewById(R.id.gridview1)).getChildAt(0).performClick();
        return next().findViewById(R.id.recycler_pharmacy);
    }

    private void signup(String mobile, String mrCode) throws Exception {
        // Posts a signup straight to the server at base_url, bypassing the app's UI.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url) + "v1/signup").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{mobilenumber:" + mobile + ",usertype:pharmacy,mrcode:" + mrCode + "}").getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test at once, before a test depends on the new
        // pharmacy.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Idles the looper first so the spinner has its selection. The text is then read from the
     * selected item view, using the id given for that spinner's row layout.
     */
    private static String shown(Activity a, int spinner, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ((Spinner) a.findViewById(spinner)).getSelectedView().findViewById(textId)).getText().toString();
    }

    private Activity editCityCare() throws Exception {
        RecyclerView rows = pharmacies("MR301", "9100000007").findViewById(R.id.recycler_pharmacy);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        Activity edit = next();
        waitFor(() -> text(edit, R.id.txt_name).equals("City Care Pharmacy"));
        return edit;
    }

    /** Presses the layout's Update button and confirms. */
    private void update(Activity edit) {
        // The Update button is found by its text among the name field's siblings, not by id. A
        // form where the button has another parent would be missed.
        ViewGroup form = (ViewGroup) edit.findViewById(R.id.txt_name).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("Update")) {
                v.performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so validation errors or the request have started before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads one TextView from each laid-out child. Adapter rows that are not on screen are not
     * included.
     */
    private static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
