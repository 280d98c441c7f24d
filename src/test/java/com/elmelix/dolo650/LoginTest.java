package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elmelix.dolo650.util.SharedPrefsHelper;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void pharmacyWithProfileLandsOnItsDashboard() throws Exception {
        Activity screen = login(R.id.check_pharmacy, "MR301", "9800000001");
        assertTrue(screen instanceof PharmacyDashBoardActivity);
        assertEquals(true, SharedPrefsHelper.getInstance().get("loggedin", false));
    }
}
