/*
 * Drives the help screen from the main screen's drawer and checks how a lost network connection is
 * handled. openHelp picks a drawer entry, builds the started HelpActivity from the captured intent
 * and waits for HelpFragment to fill the content frame; both tests start from it. The connection
 * test clears the shadow ConnectivityManager's active network and broadcasts a connectivity
 * change, then expects NetworkErrorActivity. It then puts the saved network back and expects
 * MainActivity to follow.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.galnoren.fragments.HelpFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpAndNetworkTest extends AppHarness {

    private HelpActivity openHelp() {
        MainActivity main = openMain();
        // Index 3 is the fourth drawer entry, counted from zero; it must start HelpActivity, as
        // asserted below.
        selectInDrawer(main, 3);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        idleUntil(() -> help.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HelpFragment);
        return help;
    }

    @Test
    public void helpIsShown() {
        HelpActivity help = openHelp();
        assertEquals(help.getString(R.string.help_text), ((TextView) help.findViewById(R.id.text_help)).getText().toString());
    }

    @Test
    public void aLostConnectionShowsTheErrorScreenUntilItIsBack() {
        HelpActivity help = openHelp();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network can be put back later; the return to MainActivity depends on
        // restoring it.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // The broadcast is handled on the looper, so the started error activity appears only after
        // idling.
        idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(NetworkErrorActivity.class.getName(), intent.getComponent().getClassName());

        NetworkErrorActivity error = Robolectric.buildActivity(NetworkErrorActivity.class, intent).create().start().get();
        assertEquals(app.getString(R.string.lib_error_no_internet), ((TextView) error.findViewById(R.id.text_error)).getText().toString());
        // The main screen, still started below, was sent to the error screen too.
        for (Intent more; (more = shadowOf(error).getNextStartedActivity()) != null; ) {
            assertEquals(NetworkErrorActivity.class.getName(), more.getComponent().getClassName());
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network is not enough on its own: a fresh broadcast is what the error
        // screen reacts to, and the next activity it starts must be MainActivity.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idleUntil(() -> shadowOf(error).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
    }
}
