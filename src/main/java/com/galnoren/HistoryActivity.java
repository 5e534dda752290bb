/*
 * Shows the ride history screen in the drawer shell. onCreate places a HistoryFragment tagged
 * "HistoryFragment" straight into the content frame, and onStart only marks HISTORY in the drawer
 * after the connectivity check passes. While the drawer is open the fragment's list is disabled,
 * and it is enabled again on close. An ActionDialog retry asks the current HistoryFragment for its
 * history again, while cancel acts as a back press. Drawer selections move to Home, Help, Account
 * or Login after 200 ms and carry the "ongoing_ride" extra along.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.galnoren.fragments.HistoryFragment;
import com.galnoren.fragments.SpinnerFragment;
import com.galnoren.library.dialogs.ActionDialog;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.MenuItem;

public class HistoryActivity extends BaseActionBarActivity implements ActionDialog.Listener {

    public HistoryActivity() {
        super(R.layout.activity_history, R.id.toolbar, R.id.drawer_layout, R.id.navigation_drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADD HISTORY FRAGMENT
        getFragmentTransaction()
                .replace(R.id.content_frame, new HistoryFragment(), "HistoryFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Whatever fills the content frame at the moment decides how back behaves.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // An open drawer closes first. A spinner in the frame gets plain default back, with no
        // MainActivity launch and no slide.
        if (mNavigationDrawerFragment.isVisible())
            mNavigationDrawerFragment.closeDrawer();
        else if (fragment instanceof SpinnerFragment)
            super.onBackPressed();
        else {
            // As the only activity in its task, this starts MainActivity first, so leaving lands
            // there.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();

            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isInternetAvailable()) {
            // Only the drawer highlight is set here, because the history content was already
            // placed in onCreate.
            mNavigationDrawerFragment.setSelectedItem(MenuItem.EMenuId.HISTORY);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItem.EMenuId menuId) {
        // HISTORY itself is not listed and falls to default.
        switch (menuId) {
            case HOME:
                onHome();
                break;
            case HELP:
                onHelp();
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
    public void onNavigationOpen() {
        // Looked up by the tag from onCreate. Disabling the list while the drawer covers it is
        // undone by onNavigationClosed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        if (fragment != null) {
            ((HistoryFragment)fragment).getListView().setEnabled(false);
        }
    }

    @Override
    public void onNavigationClosed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        if (fragment != null) {
            ((HistoryFragment)fragment).getListView().setEnabled(true);
        }
    }

    private void onHelp(){
        // A missing extra is taken as no ride and forwarded as false.
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);

        final Intent intent = new Intent(this, HelpActivity.class);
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

    private void onLogout() {
        // With a ride under way, logout is refused with a toast; otherwise the session ends.
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);
        if (ongoingRide) {
            Toast.makeText(this, getString(R.string.error_logout), Toast.LENGTH_LONG).show();
        }
        else {// LOGOUT
            AuthSingleton.getInstance(this).attemptLogout();

            final Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so the login screen is left alone.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The switch to login runs 200 ms later on this thread's looper and ends this
            // activity.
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

    private void onHome(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing alone returns to the activity beneath this one.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 200);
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

    private FragmentTransaction getFragmentTransaction() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations for the replacement, then pop enter and pop exit, which apply
        // when the transaction is reversed from the back stack.
        ft.setCustomAnimations(
                R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left
        );

        return  ft;
    }

    @Override
    public void onRetryAction() {
        // Only a HistoryFragment in the frame is asked to fetch again; with anything else, retry
        // does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null && fragment instanceof HistoryFragment) {
            ((HistoryFragment)fragment).getHistory();
        }
    }

    @Override
    public void onCancelAction() {
        // Cancel acts like back: an open drawer closes, otherwise the screen is left.
        onBackPressed();
    }

}
