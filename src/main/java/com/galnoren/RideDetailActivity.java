/*
 * Shows a spinner, then fetches the ride named by the "rate_ride_id" extra and swaps in a
 * RideDetailFragment tagged "RideDetailFragment"; the dialog input, drawer open and close, and
 * retry paths all find that fragment by the tag and do nothing while it is absent. Loading happens
 * in onStart, so each return to the screen fetches again and replaces the fragment, and onStop
 * cancels what is still pending. A failed load opens an ActionDialog whose retry repeats the fetch
 * and whose cancel leaves the screen. A drawer choice starts the next screen after a short delay
 * and finishes this one, passing the "ongoing_ride" flag on.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.galnoren.fragments.RideDetailFragment;
import com.galnoren.fragments.SpinnerFragment;
import com.galnoren.library.dialogs.ActionDialog;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.MenuItem;
import com.galnoren.models.RideDetails;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.UUID;

/**
 * Loads one ride's details and shows them, with its rating, in place of a spinner; takes the
 * comment typed in the input dialog.
 */
public class RideDetailActivity extends BaseActionBarActivity implements ActionDialog.Listener, com.galnoren.listeners.Listener.InputCallBack {

    /**
     * Per-instance tag, so onStop cancels only this screen's requests.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();

    public RideDetailActivity() {
        super(R.layout.activity_ride_detail, R.id.toolbar, R.id.drawer_layout, R.id.navigation_drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The spinner fills the content frame until the details arrive.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SpinnerFragment())
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isInternetAvailable()) {
            // Highlights HISTORY in the drawer, which needs the drawer's view and adapter to exist
            // by now.
            mNavigationDrawerFragment.setSelectedItem(MenuItem.EMenuId.HISTORY);
            getRideDetails();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);
    }

    @Override
    public void onBackPressed() {
        // The drawer fragment's view is the drawer itself, so back first closes an open drawer and
        // only a second back leaves the screen.
        if (mNavigationDrawerFragment.isVisible())
            mNavigationDrawerFragment.closeDrawer();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private void getRideDetails() {
        // A missing extra gives a null id, which is passed to the request as it is.
        String rideId = getIntent().getStringExtra("rate_ride_id");
        ApiSingleton.getInstance(this).getRideDetails(VOLLEY_TAG, rideId, new Listener.ISuccess<RideDetails>() {
            @Override
            public void onSuccess(RideDetails response) {
                Fragment fragment = new RideDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ride_details", response);
                // -1 when the starting intent carries no list position.
                bundle.putInt("listposition", getIntent().getIntExtra("listposition", -1));
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the swap happen even if the answer arrives after
                // the activity has saved its state, where commit() would throw
                // IllegalStateException.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "RideDetailFragment")
                        .commitAllowingStateLoss();
            }
        }, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                // Any error opens the ActionDialog; its retry and cancel come back through
                // onRetryAction and onCancelAction.
                ActionDialog dialog = new ActionDialog();
                dialog.show(getSupportFragmentManager(), "dialog_action");
            }
        });
    }

    @Override
    public void onInputFromDialog(String text) {
        // Null before the details have loaded, in which case the typed comment is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RideDetailFragment");
        if (fragment != null) {
            ((RideDetailFragment) fragment).updateComment(text);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItem.EMenuId menuId) {
        // Read from the intent that started this screen; false if absent.
        final boolean ongoingRide = getIntent().getBooleanExtra("ongoing_ride", false);
        final Intent intent;
        switch (menuId) {
            case ACCOUNT:
                intent = new Intent(this, AccountActivity.class);
                break;
            case HISTORY:
                intent = new Intent(this, HistoryActivity.class);
                break;
            case HELP:
                intent = new Intent(this, HelpActivity.class);
                break;
            case LOGOUT:
                // Logout is refused during a ride, as on the other drawer screens.
                if (ongoingRide) {
                    Toast.makeText(this, getString(R.string.error_logout), Toast.LENGTH_LONG).show();
                    return;
                }
                AuthSingleton.getInstance(this).attemptLogout();
                intent = new Intent(this, LoginActivity.class);
                // The flags clear the back stack, so the login screen starts a fresh task and back
                // cannot return to the signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            // HOME and any other id land here: nothing new is started and the delayed step only
            // finishes this screen.
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            intent.putExtra("ongoing_ride", ongoingRide);
        }
        // The handler is made on the UI thread, so the start, finish and slide animation run there
        // 200 ms later, while the drawer, closed just before this callback, is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    @Override
    public void onNavigationOpen() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RideDetailFragment");
        if (fragment != null) {
            ((RideDetailFragment) fragment).getScrollView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onNavigationClosed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RideDetailFragment");
        if (fragment != null) {
            ((RideDetailFragment) fragment).getScrollView().setOnTouchListener(null);
        }
    }

    @Override
    public void onRetryAction() {
        // Reloads with the same extra; no spinner is put back, so the screen keeps what it showed
        // until the answer.
        getRideDetails();
    }

    @Override
    public void onCancelAction() {
        // Same path as the back key: closes the drawer if it is open, otherwise leaves the screen.
        onBackPressed();
    }
}
