/*
 * Shows the signed-in passenger's account screen inside the drawer-and-toolbar shell that
 * BaseActionBarActivity builds. onCreate puts a spinner in the content frame. After the
 * connectivity check passes, each onStart requests the passenger, and on success an
 * AccountFragment tagged "AccountFragment" replaces the spinner; onStop cancels whatever this
 * instance still has in flight. A failed request opens an ActionDialog, whose retry and cancel
 * answers loop back to getPassenger and onBackPressed. Drawer selections move to sibling screens
 * after 200 ms and pass the "ongoing_ride" extra along, so logout stays refused while a ride is
 * under way.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galnoren.fragments.AccountFragment;
import com.galnoren.fragments.SpinnerFragment;
import com.galnoren.library.dialogs.ActionDialog;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.MenuItem;
import com.galnoren.models.Passenger;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.UUID;

public class AccountActivity extends BaseActionBarActivity implements ActionDialog.Listener {

    /**
     * Supplies the layout, toolbar, drawer layout and drawer fragment ids that the base class
     * inflates and wires in its onCreate.
     */
    public AccountActivity() {
        super(R.layout.activity_account, R.id.toolbar, R.id.drawer_layout, R.id.navigation_drawer);
    }

    /**
     * Random for each instance, so cancelling by this tag only drops requests that this activity
     * issued.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();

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
        // An open drawer absorbs the first back press; only a later press leaves the screen.
        if (mNavigationDrawerFragment.isVisible())
            mNavigationDrawerFragment.closeDrawer();
        else {
            // When this is the only activity in its task, MainActivity is started first, so
            // finishing here lands on it instead of ending the task.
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
        // A false result means the network error screen has already replaced the task and this
        // activity is finishing, so nothing is loaded.
        if (isInternetAvailable()) {
            mNavigationDrawerFragment.setSelectedItem(MenuItem.EMenuId.ACCOUNT);
            // Runs on every start, so coming back from the background fetches the passenger again
            // and builds a new fragment.
            getPassenger();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the fetch started in onStart; only requests carrying this instance's tag are
        // dropped.
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);
    }

    private void getPassenger() {
        ApiSingleton.getInstance(this).getPassenger(
                VOLLEY_TAG,
                new Listener.ISuccess<Passenger>() {
                    @Override
                    public void onSuccess(Passenger response) {
                        // The loaded passenger reaches the fragment through its arguments. The tag
                        // given below is what onNavigationOpen and onNavigationClosed look up.
                        Fragment fragment = new AccountFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("passenger", response);
                        fragment.setArguments(bundle);

                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.content_frame, fragment, "AccountFragment").
                                commit();
                    }
                },
                new Listener.IError<Integer>() {
                    @Override
                    public void onError(Integer statusCode) {
                        // The status code is not examined, so every failure shows the same dialog,
                        // answered through onRetryAction or onCancelAction.
                        ActionDialog dialog = new ActionDialog();
                        dialog.show(getSupportFragmentManager(), "dialog_action");
                    }
                }
        );
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItem.EMenuId menuId) {
        // ACCOUNT, the screen already shown, is not listed and falls to default, doing nothing.
        switch (menuId) {
            case HOME:
                onHome();
                break;
            case HISTORY:
                onHistory();
                break;
            case HELP:
                onHelp();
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
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AccountFragment");
        // Null while the spinner still fills the frame, before the passenger has loaded.
        if (fragment != null) {
            ((AccountFragment) fragment).getScrollView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onNavigationClosed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AccountFragment");
        if (fragment != null) {
            ((AccountFragment) fragment).getScrollView().setOnTouchListener(null);
        }
    }

    private void onLogout() {
        // A missing extra counts as no ride. With a ride under way, logout is refused with a toast
        // and nothing else happens.
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);
        if (ongoingRide) {
            Toast.makeText(this, getString(R.string.error_logout), Toast.LENGTH_LONG).show();
        }
        else {// LOGOUT
            AuthSingleton.getInstance(this).attemptLogout();

            final Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK empties the current task, so the login screen ends up alone
            // and back cannot return here.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Starting the login screen and finishing wait 200 ms on this thread's looper; the
            // logout call above has already run by then.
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
                // Finishes without starting anything, which returns to whatever activity lies
                // beneath in the back stack.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }, 200);
    }

    private void onHelp(){
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);

        final Intent intent = new Intent(this, HelpActivity.class);
        // Carries the ride flag forward so the help screen applies the same logout rule.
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

    private void onHistory(){
        boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);

        final Intent intent = new Intent(this, HistoryActivity.class);
        // Forwards the ride flag so the history screen keeps refusing logout during a ride.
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
        // Only enter and exit animations are set, and they apply to the spinner replacement
        // committed in onCreate.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);

        return  ft;
    }

    @Override
    public void onRetryAction() {
        // Fetches again; the current content stays in place until a response arrives.
        getPassenger();
    }

    @Override
    public void onCancelAction() {
        // Cancelling behaves like a back press: an open drawer closes, otherwise the screen is
        // left.
        onBackPressed();
    }

}
