/*
 * Brings up the backend server on the port taken from base_url, then builds the app's activities
 * under Robolectric. The launcher activity is built first; after the looper is advanced, the
 * activity it started is built with that intent. The visible view tree is printed, and the server
 * is stopped in a finally block whether or not launching succeeds.
 */
package com.elmelix.dolo650;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The README's start command (not a test: the test run leaves it out). It brings up the backend
 * stand-in where R.string.base_url points, launches the app under Robolectric as Android's launcher
 * does (DoloApp, then the launcher activity), lets the splash run its 3 s and prints the screen it
 * lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from base_url, so the app's requests reach this server.
        BackendServer backend = BackendServer.start(new URL(app.getString(R.string.base_url)).getPort());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launch(launch);
            // Advancing the main looper 3 seconds runs the splash's delayed start, which leaves
            // its intent queued.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The queued intent is launched with its extras, so the target screen starts as the
            // splash asked.
            Activity screen = launch(shadowOf(app).getNextStartedActivity());
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            print(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the component's name. `asSubclass` throws if it is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text is replaced by its hint in parentheses, which prints "(null)" when
            // there is no hint either.
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth first in layout order, so the output follows the on-screen
            // tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
