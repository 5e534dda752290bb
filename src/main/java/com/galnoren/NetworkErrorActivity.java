/*
 * Shows an error text taken from the "errorMessage" extra and moves on to MainActivity as soon as
 * the connection is back. Two triggers lead there: a local CONNECTIVITY_OK broadcast, listened for
 * between onStart and onStop, and a direct check in onResume.
 */
package com.galnoren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.galnoren.library.helpers.Util;

public class NetworkErrorActivity extends Activity {

    private final BroadcastReceiver mConnectionOk = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            startMainActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        String errorMessage = getIntent().getStringExtra("errorMessage");

        TextView textView = (TextView) findViewById(R.id.text_error);
        textView.setText(errorMessage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectionOk, new IntentFilter("com.galnoren.library.intent.CONNECTIVITY_OK"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a connection restored while the activity was stopped, when the receiver was
        // unregistered and missed the broadcast.
        if (Util.isInternetAvailable(this)) {
            startMainActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectionOk);
    }

    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen and whatever was under it, so MainActivity starts
        // as the sole activity.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
