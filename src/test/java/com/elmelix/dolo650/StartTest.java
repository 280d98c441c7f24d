/*
 * Checks the splash delay and where the splash leads. On first start it shows the terms and goes
 * to login after agreeing; once a user is logged in it goes to that user type's screen. It also
 * checks the terms screen when opened from a dashboard. The `splash` helper builds the launcher
 * activity and steps the main looper's clock on either side of 3000 ms, so both an early and a
 * late launch fail.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.elmelix.dolo650.util.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /** Starts the app at its launcher screen and returns the screen it opens after its delay. */
    private Activity splash() throws Exception {
        // The queue is cleared so that the peek below sees only what this splash starts.
        shadowOf(app).clearNextStartedActivities();
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // At 2900 ms nothing may have started yet. The next 100 ms reaches 3000 ms, and the next
        // screen must start by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(flash.isFinishing());
        return next();
    }

    private boolean upShown(TCActivity tc) {
        // Checks the HOME_AS_UP bit in the action bar's display options mask.
        return (tc.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void firstStartShowsTermsAndAgreeingLeadsToLogin() throws Exception {
        // The splash is destroyed before its delay ends. Idling 3100 ms, past the delay, then
        // shows that it starts nothing.
        Robolectric.buildActivity(FlashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull("a splash left early opens nothing", shadowOf(app).getNextStartedActivity());
        TCActivity tc = (TCActivity) splash();
        // The "from" extra set to "splash" selects the agree-button mode checked below.
        assertEquals("splash", tc.getIntent().getStringExtra("from"));
        assertEquals(app.getString(R.string.tc), ((TextView) tc.findViewById(R.id.txt_tc)).getText().toString());
        assertTrue(tc.findViewById(R.id.agree).isShown());
        assertFalse(upShown(tc));
        tc.findViewById(R.id.agree).performClick();
        // Agreeing stores eula as true, finishes the terms screen and opens login.
        assertEquals(true, SharedPrefsHelper.getInstance().get("eula", false));
        assertTrue(tc.isFinishing());
        assertTrue(next() instanceof LoginActivity);
        // With eula stored, a second splash goes straight to login without the terms.
        assertTrue(splash() instanceof LoginActivity);
    }

    @Test
    public void termsFromADashboardHaveUpInsteadOfAgree() throws Exception {
        Activity dash = login(R.id.check_manager, "", "9000000001");
        // Opened from a dashboard, the terms screen hides Agree and shows the Up arrow.
        TCActivity tc = (TCActivity) tile(dash, "Terms & Conditions");
        assertEquals(app.getString(R.string.tc), ((TextView) tc.findViewById(R.id.txt_tc)).getText().toString());
        assertFalse(tc.findViewById(R.id.agree).isShown());
        assertTrue(upShown(tc));
        // Clicking the home item finishes the screen.
        shadowOf(tc).clickMenuItem(android.R.id.home);
        assertTrue(tc.isFinishing());
    }

    @Test
    public void loggedInStartGoesToTheScreenOfTheUserType() throws Exception {
        // Each login replaces the stored user, and the splash that follows routes by that user's
        // type. The pharmacy with MR302 lands on the first-time profile screen, while the pharmacy
        // with MR301 lands on its dashboard.
        login(R.id.check_pharmacy, "MR302", "9800000004");
        assertTrue(splash() instanceof ProfileFirstTimeActivity);
        login(R.id.check_pharmacy, "MR301", "9800000001");
        assertTrue(splash() instanceof PharmacyDashBoardActivity);
        login(R.id.check_med_rep, "MR201", "9100000001");
        assertTrue(splash() instanceof MedicalRepDashBoardActivity);
        login(R.id.check_manager, "", "9000000001");
        assertTrue(splash() instanceof ManagerDashBoardActivity);
    }
}
