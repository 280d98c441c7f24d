/*
 * Covers the pharmacy side of rewards: redeeming catalog items with points, and marking redeemed
 * gifts as received from the list or from a single gift's screen. Each test logs in as a pharmacy,
 * opens a dashboard tile by its label and drives the taps. Dialogs are answered with `answer`. The
 * tests then check the stored points, toasts, and the backend's user and gift records.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.dolo650.util.SharedPrefsHelper;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class RewardsTest extends AppTestBase {

    private void tapItem(RecyclerView grid, int position) throws Exception {
        // The grid fills in the background, so the test waits until a holder exists at that
        // adapter position before clicking it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets the handler's posted work finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView gifts(Activity list) throws Exception {
        ListView rows = list.findViewById(R.id.recycler_pharmacy);
        // This pharmacy has two redeemed gifts, so the list is ready once two rows are laid out.
        waitFor(() -> rows.getChildCount() == 2);
        return rows;
    }

    private void pressReceived(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        // The text search also finds non-button views whose text contains the word, such as the
        // gift screen's "Status :Not Received" line. That is why only Button instances are
        // clicked.
        screen.getWindow().getDecorView().findViewsWithText(found, "Received", View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog to show, checks its message and presses its button. */
    private void answer(String message, int button) throws Exception {
        // `getLatestDialog` can return an earlier dialog that is already closed, so the wait also
        // requires `isShowing`.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void redeemingAnAffordableItemLowersThePoints() throws Exception {
        Activity redeem = tile(login(R.id.check_pharmacy, "MR202", "9800000003"), "Redeem Rewards");
        RecyclerView grid = redeem.findViewById(R.id.recycler_view);
        // Selecting item 2 must make the redeem button visible for a pharmacy that can afford it.
        tapItem(grid, 2);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(5, grid.getAdapter().getItemCount());
        Button button = redeem.findViewById(R.id.btn_redeem);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        answer("Successfully Applied Gift!!!", DialogInterface.BUTTON_POSITIVE);
        // After redeeming, the points are 1600 both in the stored preferences (as a string) and on
        // the backend (as an int).
        assertEquals("1600", SharedPrefsHelper.getInstance().get("rewardpoints"));
        assertEquals(1600, backend.user("9800000003").get("rewardpoints").getAsInt());
        JsonArray gifts = backend.gifts("103");
        // Redeeming adds a third gift record for item 3, and it starts as not received ("0").
        assertEquals(3, gifts.size());
        assertEquals("3", gifts.get(2).getAsJsonObject().get("item_id").getAsString());
        assertEquals("0", gifts.get(2).getAsJsonObject().get("received").getAsString());
    }

    @Test
    public void redeemingWithoutEnoughPointsIsRefused() throws Exception {
        // This pharmacy has 500 points. Item 2 is tapped first, then item 3 is refused with the
        // toast below.
        Activity redeem = tile(login(R.id.check_pharmacy, "MR301", "9800000001"), "Redeem Rewards");
        RecyclerView grid = redeem.findViewById(R.id.recycler_view);
        tapItem(grid, 2);
        tapItem(grid, 3);
        assertEquals("You Dont have Enough Points", ShadowToast.getTextOfLatestToast());
        // After the refusal the redeem button is GONE, and the backend shows neither a point
        // change nor a new gift.
        assertEquals(View.GONE, redeem.findViewById(R.id.btn_redeem).getVisibility());
        assertEquals(500, backend.user("9800000001").get("rewardpoints").getAsInt());
        assertEquals(0, backend.gifts("101").size());
    }

    @Test
    public void tickedGiftIsMarkedReceived() throws Exception {
        Activity list = tile(login(R.id.check_pharmacy, "MR202", "9800000003"), "Redeemed Gift");
        // Ticks the checkbox of the second gift, the one still marked "0".
        gifts(list).getChildAt(1).findViewById(R.id.item_check).performClick();
        pressReceived(list);
        // Two dialogs follow in order: the confirmation, then the success message.
        answer("Are you sure, you received this gift ?", DialogInterface.BUTTON_POSITIVE);
        answer("Successfully Received Gift!!!", DialogInterface.BUTTON_POSITIVE);
        // After success the gift list is started again.
        assertTrue(next() instanceof RedeemedGiftListActivity);
        assertEquals("1", backend.gifts("103").get(1).getAsJsonObject().get("received").getAsString());
    }

    @Test
    public void receivedWithNothingTickedAsksForAnItem() throws Exception {
        Activity list = tile(login(R.id.check_pharmacy, "MR202", "9800000003"), "Redeemed Gift");
        ListView rows = gifts(list);
        // Clicking the first row opens no screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        View tick = rows.getChildAt(1).findViewById(R.id.item_check);
        tick.performClick();
        pressReceived(list);
        // NEGATIVE cancels the confirmation. The second tick then clears the checkbox, leaving
        // nothing selected.
        answer("Are you sure, you received this gift ?", DialogInterface.BUTTON_NEGATIVE);
        tick.performClick();
        pressReceived(list);
        // With nothing ticked, Received only shows a toast. The latest dialog is still the
        // cancelled confirmation, which is no longer showing.
        assertEquals("Please Select Item", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", backend.gifts("103").get(1).getAsJsonObject().get("received").getAsString());
    }

    @Test
    public void openedGiftIsConfirmedReceived() throws Exception {
        Activity list = tile(login(R.id.check_pharmacy, "MR202", "9800000003"), "Redeemed Gift");
        ListView rows = gifts(list);
        // Clicking the second row opens that gift's own screen, whose labels put a fixed prefix
        // before each value.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity gift = next();
        assertEquals("Item Id :3", ((TextView) gift.findViewById(R.id.item_id)).getText().toString());
        assertEquals("Rewarded date :2024-02-20 16:45:00", ((TextView) gift.findViewById(R.id.daterewarded)).getText().toString());
        assertEquals("Status :Not Received", ((TextView) gift.findViewById(R.id.received)).getText().toString());
        pressReceived(gift);
        answer("Are you sure, you received this gift ?", DialogInterface.BUTTON_POSITIVE);
        // Confirming from the single-gift screen also returns to the gift list and sets the gift's
        // received value to "1".
        assertTrue(next() instanceof RedeemedGiftListActivity);
        assertEquals("1", backend.gifts("103").get(1).getAsJsonObject().get("received").getAsString());
    }
}
