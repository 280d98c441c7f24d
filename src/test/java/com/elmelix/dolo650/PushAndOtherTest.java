/*
 * Runs the push handler, the token service, two simple screens and three view-building classes
 * under Robolectric, one test at a time. Each test builds its component directly and reads the
 * result back from Robolectric shadows, the log, the stored preferences or the views it built. The
 * tests use the inherited `app` context and the `open` helper but share no other state.
 */
package com.elmelix.dolo650;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelix.dolo650.service.MyNotificationExtenderService;
import com.elmelix.dolo650.service.UpdateOneSignalTokenService;
import com.elmelix.dolo650.util.SharedPrefsHelper;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushAndOtherTest extends AppTestBase {

    @Test
    public void pushIsShownInBlueAndReachesTheRegisteredHandlers() throws Exception {
        // The push carries a title, a body and an additional_data JSON string. Its `customkey`
        // value is what the handler later writes to the log.
        Intent push = new Intent(NotificationExtenderService.ACTION_NOTIFICATION)
                .putExtra("title", "Double points").putExtra("body", "This week only")
                .putExtra("additional_data", "{\"customkey\":\"promo42\"}");
        // Using startId 1 runs the handler at once, so the notification is posted before the
        // asserts read it.
        Robolectric.buildService(MyNotificationExtenderService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 only holds because this push is the first notification posted in the test.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Double points", shadowOf(shown).getContentTitle().toString());
        assertEquals("This week only", shadowOf(shown).getContentText().toString());
        // The value is in ARGB form: full alpha, zero red and green, and full blue.
        assertEquals(0xFF0000FF, shown.color);
        // Only the first log entry under this tag is checked, so any earlier message under the
        // same tag would break the assert.
        assertEquals("customkey set with value: promo42", ShadowLog.getLogsForTag("OneSignalExample").get(0).msg);
        // The intent saved inside the notification's tap PendingIntent is sent back into the same
        // service as a second start (startId 2). Nothing is asserted afterwards, so this only
        // checks that handling it throws nothing.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(MyNotificationExtenderService.class, tap).create().startCommand(0, 2);
    }

    @Test
    public void tokenServiceSavesThePlayerIdItIsHanded() throws Exception {
        String[] id = new String[1];
        // The callback is registered before the service starts. The one-element array lets the
        // lambda pass the player id out.
        OneSignal.idsAvailable((playerId, registrationId) -> id[0] = playerId);
        Robolectric.buildService(UpdateOneSignalTokenService.class).create().startCommand(0, 1);
        // Idling the main looper delivers posted work, so both the callback and the save have run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(id[0]);
        // The "" default means an unsaved key can never equal the non-null id checked above.
        assertEquals(id[0], SharedPrefsHelper.getInstance().get("one_signal_token", ""));
    }

    @Test
    public void verifyOtpAndMyMedicalRepOpenAndCallNeedsThePermission() throws Exception {
        // A non-null resolve shows that the activity is declared in the manifest, which `open`
        // needs.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, VerifyOtpActivity.class), 0));
        assertEquals("Verification", open(VerifyOtpActivity.class).getSupportActionBar().getTitle().toString());
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, MyMedicalRepActivity.class), 0));
        Activity rep = open(MyMedicalRepActivity.class);
        // The queue is cleared so that the next intent read is the one started by the call button.
        shadowOf(app).clearNextStartedActivities();
        rep.findViewById(R.id.call).performClick();
        // Without CALL_PHONE, the click asks for that permission. It starts exactly one intent,
        // and that intent is not a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(rep).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the grant, the same click must start ACTION_CALL with the tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        rep.findViewById(R.id.call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100100", call.getDataString());
    }

    @Test
    public void simpleFragmentAndAdaptersShowTheirContent() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SimpleFragment.newInstance("Win big", R.drawable.tc)).commitNow();
        assertEquals("Win big", ((TextView) host.findViewById(R.id.textview_in_fragment)).getText().toString());
        assertImage(R.drawable.tc, host.findViewById(R.id.image_awards));

        FrameLayout parent = new FrameLayout(app);
        // Position 1 takes the second entry of both arrays, "Call" and the contact image. A null
        // convertView forces a new view to be inflated.
        View rep = new AdapterMedicalRep(app, new String[]{"Rewards", "Call"},
                new Integer[]{R.drawable.feedback, R.drawable.contact}).getView(1, null, parent);
        assertEquals("Call", ((TextView) rep.findViewById(R.id.text1)).getText().toString());
        assertImage(R.drawable.contact, rep.findViewById(R.id.image1));

        AdapterProductList products = new AdapterProductList(app, new int[]{R.drawable.tc, R.drawable.feedback},
                new String[]{"Tablet A", "Syrup B"}, new String[]{"10", "30"});
        // `createViewHolder` and `bindViewHolder` are the public RecyclerView entry points that
        // call the adapter's own create and bind methods.
        AdapterProductList.MyHolder row = products.createViewHolder(new RecyclerView(app), 0);
        // Binding position 1 takes index 1 of each array: "Syrup B", "30" and the feedback image.
        products.bindViewHolder(row, 1);
        assertEquals(2, products.getItemCount());
        assertEquals("Syrup B", row.txt.getText().toString());
        assertEquals("30", row.txt1.getText().toString());
        assertImage(R.drawable.feedback, row.img);
    }

    /**
     * Checks the resource id that the shadow recorded when the drawable was loaded, not the bitmap
     * itself.
     */
    private static void assertImage(int res, View image) {
        assertEquals(res, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }
}
