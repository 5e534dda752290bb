/*
 * Shows the help screen in the same drawer shell as the other screens. onCreate shows a spinner.
 * Once isInternetAvailable passes, each onStart marks HELP in the drawer and replaces the content
 * with a fresh HelpFragment. Drawer selections leave for Home, History, Account or Login after a
 * 200 ms delay and forward the "ongoing_ride" extra, which also decides whether logout is allowed.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galnoren.fragments.HelpFragment;
import com.galnoren.fragments.SpinnerFragment;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.MenuItem;

public class HelpActivity extends BaseActionBarActivity {

    public HelpActivity() {
        super(R.layout.activity_help, R.id.toolbar, R.id.drawer_layout, R.id.navigation_drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADD SPINNER FRAGMENT
        getFragmentTransaction()
                .replace(R.id.content_frame, new SpinnerFragment())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the slide transition replaces the platform's default
        // exit animation.
        super.onBackPressed();

        finish();
        // ADD SLIDE TRANSITION
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A false result means the network error screen has already replaced the task, so the
        // content is left alone.
        if (isInternetAvailable()) {
            mNavigationDrawerFragment.setSelectedItem(MenuItem.EMenuId.HELP);

            // ADD HELP FRAGMENT
            getFragmentTransaction()
                    .replace(R.id.content_frame, new HelpFragment())
                    .commit();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItem.EMenuId menuId) {
        // HELP, the current screen, is not listed and falls to default.
        switch (menuId) {
            case HOME:
                onHome();
                break;
            case HISTORY:
                onHistory();
                break;
            case ACCOUNT:
                onAccount();
                break;
            case LOGOUT:
                onLogout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNavigationOpen() {}

    @Override
    public void onNavigationClosed() {}

    private void onLogout() {
        // Without the extra, no ride is assumed and logout goes ahead.
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);
        if (ongoingRide) {
            Toast.makeText(this, getString(R.string.error_logout), Toast.LENGTH_LONG).show();
        }
        else {// LOGOUT
            AuthSingleton.getInstance(this).attemptLogout();

            final Intent intent = new Intent(this, LoginActivity.class);
            // Clears the whole task, so the login screen is left alone and back cannot come here.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The login screen starts 200 ms later on this thread's looper, with a downward slide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }, 200);
        }
    }

    private void onAccount(){
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);

        final Intent intent = new Intent(this, AccountActivity.class);
        // Forwards the ride flag so the Account screen applies the same logout rule.
        intent.putExtra("ongoing_ride", ongoingRide);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    private void onHome(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only finishes, which returns to the activity below this one.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 200);
    }

    private void onHistory(){
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);

        final Intent intent = new Intent(this, HistoryActivity.class);
        // Forwards the ride flag so the History screen keeps refusing logout during a ride.
        intent.putExtra("ongoing_ride", ongoingRide);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    private FragmentTransaction getFragmentTransaction() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for each content replacement made through this helper; no pop
        // animations are set.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        return  ft;
    }
}
