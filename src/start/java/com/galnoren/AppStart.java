/*
 * Runs as a JUnit method under Robolectric. It starts StubServer on its fixed port, builds the
 * launcher activity through its full start-up, lets posted work finish, and then walks the
 * window's views from the decor view down.
 */
package com.galnoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app: the server stand-in comes up, Robolectric (the phone here) creates the launcher
 * activity that the manifest names, and each visible view of its screen is printed with its id
 * and text. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        server.start(StubServer.PORT);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match. If the package has no launcher activity, the list is empty and
        // get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // Gives the intent an explicit component, matching the activity that is about to be built.
        launcher.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Runs tasks already posted to the main looper, so work scheduled during start-up appears
        // before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + info.activityInfo.name + "; the screen shows:");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"";
            if (view instanceof EditText && text.getHint() != null) {
                line += " (hint \"" + text.getHint() + "\")";
            }
        }
        // Only views whose id is above 0x7f000000, or TextViews, get a line; any other view is
        // only walked through.
        if (view.getId() > 0x7f000000 || view instanceof TextView) {
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children go one step deeper only under a printed view. For example, a TextView
                // inside an unprinted layout at indent "" is also printed at indent "".
                print(group.getChildAt(i), view.getId() > 0x7f000000 || view instanceof TextView ? indent + "  " : indent);
            }
        }
    }
}
