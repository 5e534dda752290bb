/*
 * Turns system connectivity broadcasts into one of two app-local intents, chosen by whether Util
 * reports internet access.
 */
package com.galnoren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galnoren.library.helpers.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The result is checked on every broadcast rather than read from the received intent.
        if (Util.isInternetAvailable(context)) {
            // Connectivity OK
            Intent i = new Intent("com.galnoren.library.intent.CONNECTIVITY_OK");
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        } else {
            // Connectivity NOK
            Intent i = new Intent("com.galnoren.library.intent.CONNECTIVITY_NOK");
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
    }
}
