/*
 * Gives FragmentActivity screens a connectivity check that, when no network is active or
 * connecting, opens NetworkErrorActivity with a message and finishes the caller.
 */
package com.galnoren;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    protected boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // A null active network means there is no network at all.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;

        startErrorActivity(getString(R.string.lib_error_no_internet));
        return false;
    }

    private void startErrorActivity(String errorMessage) {
        // No flags are set, so the error screen is pushed onto the existing task.
        Intent intent = new Intent(this, NetworkErrorActivity.class);
        intent.putExtra("errorMessage", errorMessage);

        startActivity(intent);
        finish();
    }
}
