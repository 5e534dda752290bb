/*
 * Runs the passenger's main screen for booking and following rides. When the network is up,
 * onCreate binds PassengerService, builds a Google API client for places and location, and
 * registers the device with a notification hub. Once that client connects, onConnected checks
 * location settings and loads the passenger, who is then either logged out or shown the map. The
 * content frame moves from a spinner to the map, with an order panel in a second frame and driver
 * or follow fragments added over the map. mOngoingRide, set and cleared by the ride callbacks,
 * tracks whether a ride is in progress, and fragments are told what to show mostly through
 * EventBus events and delayed local broadcasts.
 */
package com.galnoren;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnoren.dialogs.CancelReasonDialog;
import com.galnoren.dialogs.SearchingDriverDialog;
import com.galnoren.events.AddMarkerEvent;
import com.galnoren.events.DismissDialogEvent;
import com.galnoren.events.GoToCurrentLocationEvent;
import com.galnoren.events.RemoveMarkerEvent;
import com.galnoren.events.ShowDriverFragment;
import com.galnoren.events.ShowMapUIEvent;
import com.galnoren.events.ShowUIEvent;
import com.galnoren.fragments.DriverFragment;
import com.galnoren.fragments.FollowFragment;
import com.galnoren.fragments.MapFragment;
import com.galnoren.fragments.OrderConfirmFragment;
import com.galnoren.fragments.SpinnerFragment;
import com.galnoren.helpers.NotificationHandler;
import com.galnoren.library.dialogs.MessageDialog;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.library.singletons.SessionSingleton;
import com.galnoren.listeners.Listener;
import com.galnoren.models.CancelRide;
import com.galnoren.models.EndRide;
import com.galnoren.models.MenuItem;
import com.galnoren.models.Passenger;
import com.galnoren.models.RateRide;
import com.galnoren.models.Request;
import com.galnoren.models.Ride;
import com.galnoren.models.RideRequestResponse;
import com.galnoren.sinlgetons.ApiSingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Places;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class MainActivity extends BaseActionBarActivity implements Listener.RideCallback, Listener.ServiceCallback, Listener.FollowCallBack, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Each activity instance gets its own random tag, and every ApiSingleton call here passes it,
     * so onStop cancels only this instance's pending requests.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by mConnection when the bind completes and cleared if the connection is lost; onDestroy
     * unbinds only while it is true.
     */
    private boolean mServiceConnected = false;
    /**
     * True from the moment a ride is shown until it ends, is cancelled or no driver is found. It
     * blocks logout and is passed to child activities as the "ongoing_ride" extra.
     */
    private boolean mOngoingRide = false;
    private FrameLayout mContentFrame;
    private FrameLayout mDialogFrame;
    private LinearLayout mContentLayout;
    private GoogleCloudMessaging mGoogleCloudMessaging;
    private NotificationHub mNotificationHub;

    public MainActivity() {
        // The base class receives the layout and the toolbar, drawer and navigation view ids, and
        // provides mButtonGps and mNavigationDrawerFragment used below.
        super(R.layout.activity_main, R.id.toolbar, R.id.drawer_layout, R.id.navigation_drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offline, none of the setup below runs, so the client, hub and view fields stay null;
        // onStart repeats the same check before it uses the client.
        if (isInternetAvailable()) {
            Intent intent = new Intent(this, PassengerService.class);
            // BIND_AUTO_CREATE starts the service if it is not running; mConnection then hands
            // this activity to the service as its listener.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            // Both connection callbacks are this activity: onConnected starts the settings check
            // and the passenger load, and onConnectionFailed drives error resolution.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();


            NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", NotificationHandler.class);
            mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            // The hub name and connection string come from manifest meta-data read through
            // Util.getMetaData, not from code.
            String hubConnectionString = Util.getMetaData(this, "com.galnoren.HUB_CONNECTION_STRING");
            String hubName = Util.getMetaData(this, "com.galnoren.HUB_NAME");
            mNotificationHub = new NotificationHub(hubName, hubConnectionString, this);
            // Registration runs on a background AsyncTask because the GCM register call blocks on
            // the network.
            registerWithNotificationHubs();

            mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
            mContentFrame = (FrameLayout) findViewById(R.id.content_frame);
            mDialogFrame = (FrameLayout) findViewById(R.id.content_frame_dialog);

            // The button stays hidden until getPassenger succeeds and the map has been shown.
            mButtonGps.setVisibility(View.GONE);
            mButtonGps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity keeps no reference to the map fragment, so it asks for the jump
                    // to the current location by posting an event.
                    new GoToCurrentLocationEvent().post();
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (isInternetAvailable()) {
            // Registering here and unregistering in onStop limits onEvent deliveries to the time
            // the activity is visible.
            EventBus.getDefault().register(this);
            // connect returns at once; the result arrives later through onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect();

            // A spinner fills the content frame on every start until getPassenger replaces it with
            // the map. commitAllowingStateLoss avoids the IllegalStateException a plain commit
            // throws after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SpinnerFragment()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItem.EMenuId menuId) {
        // Ids without a case here, such as HOME, do nothing when selected.
        switch (menuId) {
            case ACCOUNT:
                onMyAccount();
                break;
            case HELP:
                onHelp();
                break;
            case HISTORY:
                onHistory();
                break;
            case LOGOUT:
                onLogout();
                break;
        }
    }

    @Override
    public void onNavigationOpen() {
        // Map controls are hidden while the drawer is open, and onNavigationClosed shows them
        // again.
        new ShowMapUIEvent(false).post();
    }

    @Override
    public void onNavigationClosed() {
        new ShowMapUIEvent(true).post();
    }

    /**
     * A single final instance is used for both bindService and unbindService, as unbinding must
     * pass the same connection object.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceConnected = true;

            // We've bound to PassengerService, cast the IBinder and get the PassengerService instance
            PassengerService.ServiceBinder binder = (PassengerService.ServiceBinder) service;
            PassengerService passengerService = binder.getService();
            // From here on the service reports ride events by calling the Listener methods this
            // activity implements.
            passengerService.setListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The system calls this when the service's process is lost; clearing the flag makes
            // onDestroy skip unbindService.
            mServiceConnected = false;
        }
    };

    /**
     * Asks Play services whether the device settings meet a high-accuracy location request;
     * setAlwaysShow(true) asks for the settings dialog to be shown whenever a resolution is
     * needed.
     */
    private void checkGpsSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                // Only three status codes are handled; any other result is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(
                                    MainActivity.this,
                                    0);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(i);
                        break;
                }
            }
        });
    }

    private void onMyAccount() {
        final Intent intent = new Intent(this, AccountActivity.class);
        // The extra captures mOngoingRide at the moment of the tap; a change during the 200 ms
        // wait is not reflected.
        intent.putExtra("ongoing_ride", mOngoingRide);

        // The launch runs 200 ms later through a Handler on the calling (main) thread; the slide
        // animations override the default transition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    private void onHelp() {
        final Intent intent = new Intent(this, HelpActivity.class);
        // Same delayed launch as onMyAccount, for the help screen.
        intent.putExtra("ongoing_ride", mOngoingRide);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    private void onHistory() {
        final Intent intent = new Intent(this, HistoryActivity.class);
        // Same delayed launch as onMyAccount, for the ride history screen.
        intent.putExtra("ongoing_ride", mOngoingRide);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Teardown mirrors onStart: stop receiving events, drop the client connection, then cancel
        // every request tagged by this instance.
        EventBus.getDefault().unregister(this);
        mGoogleApiClient.disconnect();
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame_dialog);
        // Only the view is hidden; the "orderFragmentVisible" session flag is left as it was, so
        // showMapFragment can make the frame visible again after the next passenger load.
        frameLayout.setVisibility(View.GONE);
        dismissDialogs();

        // The View.animate() calls are guarded by SDK level, so they only run on levels above
        // HONEYCOMB_MR2 and stop any padding or weight animation in progress.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (mContentLayout != null)
                mContentLayout.animate().cancel();
            if (mContentFrame != null)
                mContentFrame.animate().cancel();
        }
    }

    /**
     * EventBus delivers ShowDriverFragment here by method name. Setting mOngoingRide first makes
     * onShowRide build a DriverFragment instead of a FollowFragment.
     */
    public void onEvent(ShowDriverFragment driverFragment) {
        mOngoingRide = true;
        onShowRide(driverFragment.getRide());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A bind that never connected, or whose connection was lost, is not unbound.
        if (mServiceConnected)
            unbindService(mConnection);
    }

    @SuppressWarnings("unchecked")
    private void registerWithNotificationHubs() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String regid = mGoogleCloudMessaging.register("YOUR_GCM_SENDER_ID");
                    String userId = AuthSingleton.getInstance(MainActivity.this).getToken().UserId;
                    mNotificationHub.register(regid, String.format("user-id:%s", userId));
                } catch (Exception e) {
                    Log.e("GALNOREN", "Failed to register - " + e.getMessage());
                }
                return null;
            }
        }.execute();
    }

    private void showMapFragment() {
        // The drawer selection is reset to HOME, and the fragment receives the already connected
        // client, because it is only called after onConnected.
        mNavigationDrawerFragment.setSelectedItem(MenuItem.EMenuId.HOME);
        MapFragment mapFragment = new MapFragment();
        mapFragment.setApiClient(mGoogleApiClient);

        // Replacing the frame drops the spinner or any earlier map; the "MapFragment" tag lets the
        // fragment be found later.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mapFragment, "MapFragment").commitAllowingStateLoss();

        // The flag is written by onRequestRide and removeOrderFragment, so an order panel that was
        // open before the reload gets its frame shown again.
        boolean orderFragmentVisible = SessionSingleton.getInstance(this).getBoolFromSession("orderFragmentVisible");
        if (orderFragmentVisible)
            mDialogFrame.setVisibility(View.VISIBLE);
    }

    private void getPassenger() {
        // Called on each connection. The success path updates the drawer header, handles a pending
        // rating and shows the map; the error path logs out or shows a toast.
        ApiSingleton.getInstance(this).getPassenger(VOLLEY_TAG, new com.galnoren.library.listeners.Listener.ISuccess<Passenger>() {
            @Override
            public void onSuccess(final Passenger response) {

                // A blocked passenger is logged out before any UI update, and the map is never
                // shown.
                if (response.IsBlocked) {
                    MainActivity.this.onLogout();
                    return;
                }

                String photoUrl = SessionSingleton.getInstance(MainActivity.this).getStringFromSession("photoUrl");
                // The cached photo URL follows the server in three cases. A new non-null URL that
                // differs is stored and shown; a null from the server with a cached value clears
                // both; otherwise nothing changes. Example: cached "a", server "b" stores "b",
                // while cached "a", server null stores null.
                if (response.PhotoUrl != null && ((photoUrl == null) || !photoUrl.equals(response.PhotoUrl))) {
                    SessionSingleton.getInstance(MainActivity.this).addToSession("photoUrl", response.PhotoUrl);
                    mNavigationDrawerFragment.setPhotoUrl(response.PhotoUrl);
                } else if (response.PhotoUrl == null && (photoUrl != null)) {
                    SessionSingleton.getInstance(MainActivity.this).addToSession("photoUrl", response.PhotoUrl);
                    mNavigationDrawerFragment.setPhotoUrl(null);
                }

                String username = SessionSingleton.getInstance(MainActivity.this).getStringFromSession("username");
                // The name is only updated when the server sends a non-null value that differs; a
                // null name keeps the cached one.
                if (response.Name != null && ((username == null) || !username.equals(response.Name))) {
                    SessionSingleton.getInstance(MainActivity.this).addToSession("username", response.Name);
                    mNavigationDrawerFragment.setUserName(response.Name);
                }

                // An activity started with a ride to rate opens the rating screen once the
                // passenger has loaded; the extra is removed, so it opens once per push.
                String rateRideId = getIntent().getStringExtra("rate_ride_id");
                getIntent().removeExtra("rate_ride_id");
                if (!TextUtils.isEmpty(rateRideId)) {
                    // The error listener is null, so a failed fetch of the ride to rate shows
                    // nothing.
                    ApiSingleton.getInstance(MainActivity.this).getRideToRate(VOLLEY_TAG, rateRideId, new com.galnoren.library.listeners.Listener.ISuccess<RateRide>() {
                        @Override
                        public void onSuccess(final RateRide response) {
                            showEndRideDialog(response);
                        }
                    }, null);
                }

                // Show map
                showMapFragment();

                // The GPS button first becomes visible here, once the map has been added.
                mButtonGps.setVisibility(View.VISIBLE);
            }
        }, new com.galnoren.library.listeners.Listener.IError<Integer>() {
            @Override
            public void onError(final Integer statusCode) {
                // statusCode can be null, and the null check keeps the unboxing in == from
                // throwing. Only a 401 logs out; every other failure shows a toast and leaves the
                // spinner in place.
                if (statusCode != null && statusCode == 401) {
                    MainActivity.this.onLogout();
                } else {
                    Toast.makeText(MainActivity.this, R.string.error_unexpected, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void onLogout() {
        // Logout is refused while a ride is in progress; this also applies to the
        // blocked-passenger and 401 paths, which then only show the toast.
        if (mOngoingRide) {
            Toast.makeText(this, getString(R.string.error_logout), Toast.LENGTH_LONG).show();
        } else {
            AuthSingleton.getInstance(this).attemptLogout();
            final Intent startIntent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole task with the login screen, so
            // Back cannot return to this activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(startIntent);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
                }
            }, 200);
        }
    }

    private void showEndRideDialog(RateRide rideRate) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under id 1474 before the rating screen opens.
        notificationManager.cancel(1474);

        final Intent intent = new Intent(this, RideDetailActivity.class);
        intent.putExtra("ongoing_ride", mOngoingRide);
        // RideDetailActivity receives the ride id under "rate_ride_id", the same key this activity
        // reads from its own launch intent.
        intent.putExtra("rate_ride_id", rideRate.RideId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void dismissDialogs() {
        // Dialogs that listen for DismissDialogEvent close themselves. The message dialog shown by
        // onRideCanceled is looked up by its tag and dismissed here directly.
        new DismissDialogEvent().post();

        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_message");
        if (prev != null) {
            prev.dismissAllowingStateLoss();
        }
    }

    private void dismissDriverFragment() {
        Fragment driverFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (driverFragment != null) {
            // FollowFragment is always added with addToBackStack, so popping removes it.
            // DriverFragment is added without the back stack, so it must be removed by a
            // transaction, and the ride marker is cleared by event.
            if (driverFragment instanceof FollowFragment) {
                getSupportFragmentManager().popBackStack();
            } else if (driverFragment instanceof DriverFragment) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_null, R.anim.fade_out).remove(driverFragment).commitAllowingStateLoss();
                new RemoveMarkerEvent().post();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setPaddingContentFrame(int paddingSideDps, int paddingBottomDps) {
        // Arguments are in dp and converted to pixels. Top padding is always set to 0 by both
        // branches.
        final int paddingSides = Util.getDpAsPixels(this, paddingSideDps);
        final int paddingBottom = Util.getDpAsPixels(this, paddingBottomDps);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mContentFrame.setPadding(paddingSides, 0, paddingSides, paddingBottom);
        } else {

            // Animate paddings
            PropertyValuesHolder propLeft = PropertyValuesHolder.ofInt("paddingLeft", mContentFrame.getPaddingLeft(), paddingSides);
            PropertyValuesHolder propRight = PropertyValuesHolder.ofInt("paddingRight", mContentFrame.getPaddingRight(), paddingSides);
            PropertyValuesHolder propBottom = PropertyValuesHolder.ofInt("paddingBottom", mContentFrame.getPaddingBottom(), paddingBottom);
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(propLeft, propRight, propBottom);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The values come from ofInt holders, so toString and parseInt turn each
                    // animated value back into an int pixel count.
                    mContentFrame.setPadding(Integer.parseInt(valueAnimator.getAnimatedValue("paddingLeft").toString()), 0, Integer.parseInt(valueAnimator.getAnimatedValue("paddingRight").toString()), Integer.parseInt(valueAnimator.getAnimatedValue("paddingBottom").toString()));
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public boolean hasOngoingRide() {
        // Lets the service and fragments query the ride state through the Listener interface.
        return mOngoingRide;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onRequestRide(Request rideRequest) {
        // The GPS button is disabled while the order panel is open; onConfirmRide,
        // onConfirmMyDriverRide and removeOrderFragment enable it again.
        mButtonGps.setEnabled(false);
        mDialogFrame.setVisibility(View.VISIBLE);
        // Recorded in the session so showMapFragment can restore the panel's frame after the map
        // is rebuilt.
        SessionSingleton.getInstance(this).addToSession("orderFragmentVisible", true);

        Bundle args = new Bundle();
        args.putParcelable("request", rideRequest);

        OrderConfirmFragment orderConfirmFragment = new OrderConfirmFragment();
        orderConfirmFragment.setArguments(args);
        // The request travels to OrderConfirmFragment as a Parcelable argument under "request";
        // the "order_fragment" tag is how removeOrderFragment finds it.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_down, R.anim.slide_out_up).replace(R.id.content_frame_dialog, orderConfirmFragment, "order_fragment").commitAllowingStateLoss();

        // Insets the map frame by 15 dp on each side and 5 dp at the bottom while the panel is
        // shown; removeOrderFragment animates this back to 0.
        setPaddingContentFrame(15, 5);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mContentLayout.setWeightSum(2f);
        } else {
            // ObjectAnimator sets weightSum through setWeightSum by reflection. Calling
            // requestLayout on each frame makes every new value take effect in the layout.
            ObjectAnimator anim = ObjectAnimator.ofFloat(mContentLayout, "weightSum", mContentLayout.getWeightSum(), 2f);
            anim.setDuration(1000);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mContentLayout.requestLayout();
                }
            });
            anim.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void removeOrderFragment() {
        // The GPS button is re-enabled even when no order fragment is found; every other step runs
        // only if the fragment exists.
        mButtonGps.setEnabled(true);
        Fragment orderFragment = getSupportFragmentManager().findFragmentByTag("order_fragment");
        if (orderFragment != null) {
            mDialogFrame.setVisibility(View.GONE);

            SessionSingleton.getInstance(this).addToSession("orderFragmentVisible", false);
            getSupportFragmentManager().beginTransaction().remove(orderFragment).commitAllowingStateLoss();

            setPaddingContentFrame(0, 0);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mContentLayout.setWeightSum(1f);
            } else {
                // Reverses onRequestRide's weightSum change back to 1, and the end listener
                // restores the map and UI controls once the layout has settled.
                ObjectAnimator anim = ObjectAnimator.ofFloat(mContentLayout, "weightSum", mContentLayout.getWeightSum(), 1f);
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mContentLayout.requestLayout();
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showUIComponents(true);
                        showUIComponentsGoogleMaps(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: close the drawer, then close the order panel, then
        // switch from a followed ride to the driver view, and only otherwise finish.
        Fragment frontView = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame_dialog);
        if (mNavigationDrawerFragment.isVisible()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (frameLayout.getVisibility() == View.VISIBLE) {
            frameLayout.setVisibility(View.GONE);
            removeOrderFragment();
            // Shows the controls right away, without waiting for the end of removeOrderFragment's
            // animation.
            showUIComponents(true);
            showUIComponentsGoogleMaps(true);
        } else if ((frontView != null) && frontView instanceof FollowFragment) {
            FollowFragment followFragment = (FollowFragment) frontView;
            // Back from the follow view does not leave the ride: openDriverFragment pops the
            // follow fragment and adds a DriverFragment for the same ride.
            openDriverFragment(followFragment.getRide());
        } else {
            finish();
        }
    }

    @Override
    public void onConfirmRide(Request rideRequest) {
        mButtonGps.setEnabled(true);
        DialogFragment searchingDriverDialog = new SearchingDriverDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.searching_driver));
        searchingDriverDialog.setArguments(args);
        searchingDriverDialog.show(getSupportFragmentManager(), "dialog_searching");
        // Commits the dialog transaction now, rather than on a later pass of the main loop, so the
        // dialog is attached before the ride request starts.
        getSupportFragmentManager().executePendingTransactions();

        ApiSingleton.getInstance(this).requestRide(VOLLEY_TAG, rideRequest, new com.galnoren.library.listeners.Listener.ISuccess<RideRequestResponse>() {
            @Override
            public void onSuccess(RideRequestResponse response) {
                // Only the failure states are acted on here; any other state falls to default and
                // does nothing in this callback.
                switch (response.State) {
                    case NOT_ALLOWED:
                        notAllowed(response.Response.toString());
                        break;
                    case NO_DRIVER_FOUND:
                        MainActivity.this.onNoDriverFound();
                        break;
                    case TOO_MUCH_RIDES:
                        // Response is read as a count of seconds and rounded up to whole minutes
                        // for the plural message: 90 gives 1.5, which becomes 2 minutes, while 60
                        // gives exactly 1.
                        int minutes = (int) Math.ceil(Double.parseDouble(response.Response.toString()) / 60);
                        String msg = getResources().getQuantityString(R.plurals.error_too_much_rides, minutes, minutes);
                        MainActivity.this.onError(msg);
                        break;
                    case HAS_ONGOING_RIDE:
                        MainActivity.this.onError(getString(R.string.error_ongoing_ride));
                        break;
                    default:
                        break;
                }
            }
        }, new com.galnoren.library.listeners.Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(MainActivity.this, R.string.lib_error_unknown_exception, Toast.LENGTH_LONG).show();
                // A transport error closes the searching dialog through the event, because this
                // path has no state to clear.
                new DismissDialogEvent().post();
            }
        });
    }

    @Override
    public void onConfirmMyDriverRide(Request rideRequest) {
        mButtonGps.setEnabled(true);
        DialogFragment searchingDriverDialog = new SearchingDriverDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.searching_driver));
        searchingDriverDialog.setArguments(args);
        searchingDriverDialog.show(getSupportFragmentManager(), "dialog_searching");
        getSupportFragmentManager().executePendingTransactions();

        // Same flow as onConfirmRide but through requestDriver, which can also report
        // NO_RESPONSE_FROM_DRIVER.
        ApiSingleton.getInstance(this).requestDriver(VOLLEY_TAG, rideRequest, new com.galnoren.library.listeners.Listener.ISuccess<RideRequestResponse>() {
            @Override
            public void onSuccess(RideRequestResponse response) {
                switch (response.State) {
                    case NOT_ALLOWED:
                        notAllowed(response.Response.toString());
                        break;
                    case NO_DRIVER_FOUND:
                        MainActivity.this.onNoDriverFound();
                        break;
                    case TOO_MUCH_RIDES:
                        int minutes = (int) Math.ceil(Double.parseDouble(response.Response.toString()) / 60);
                        String msg = getResources().getQuantityString(R.plurals.error_too_much_rides, minutes, minutes);
                        MainActivity.this.onError(msg);
                        break;
                    case HAS_ONGOING_RIDE:
                        MainActivity.this.onError(getString(R.string.error_ongoing_ride));
                        break;
                    case NO_RESPONSE_FROM_DRIVER:
                        MainActivity.this.onNoResponseFromDriver();
                        break;
                    default:
                        break;
                }
            }
        }, new com.galnoren.library.listeners.Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(MainActivity.this, R.string.lib_error_unknown_exception, Toast.LENGTH_LONG).show();
                new DismissDialogEvent().post();
            }
        });
    }

    @Override
    public void onCancelRide(String rideId, String reason) {
        // Local state is cleared and the driver view removed before the server answers; the
        // success listener is null, so nothing more happens on success.
        mOngoingRide = false;
        dismissDriverFragment();
        dismissDialogs();
        CancelRide cancelRide = new CancelRide();
        cancelRide.RideId = rideId;
        cancelRide.Reason = reason;
        ApiSingleton.getInstance(this).cancelRide(VOLLEY_TAG, cancelRide, null, new com.galnoren.library.listeners.Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(MainActivity.this, R.string.lib_error_unknown_exception, Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On failure the activity is recreated (recreate needs API 11), which runs the
                    // full lifecycle again and reloads the passenger and map.
                    recreate();
                }
            }
        });
    }

    @Override
    public void onShowCancelReasons(String rideId, boolean showRating) {
        // The ride id and showRating go to CancelReasonDialog as arguments and come back through
        // onCancelRide.
        DialogFragment cancelDialog = new CancelReasonDialog();
        Bundle args = new Bundle();
        args.putString("rideId", rideId);
        args.putBoolean("showRating", showRating);
        cancelDialog.setArguments(args);
        cancelDialog.show(getSupportFragmentManager(), "dialog_cancel_reason");
    }

    @Override
    public void onEndRide(final String rideId, final boolean showRating) {
        // As in onCancelRide, local state is cleared before the request. The rating screen is only
        // fetched after the server confirms the end and showRating is true.
        mOngoingRide = false;
        dismissDriverFragment();
        dismissDialogs();
        EndRide endRide = new EndRide();
        endRide.RideId = rideId;
        ApiSingleton.getInstance(this).endRide(VOLLEY_TAG, endRide, new com.galnoren.library.listeners.Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object response) {
                if (showRating) {
                    ApiSingleton.getInstance(MainActivity.this).getRideToRate(VOLLEY_TAG, rideId, new com.galnoren.library.listeners.Listener.ISuccess<RateRide>() {
                        @Override
                        public void onSuccess(RateRide response) {
                            showEndRideDialog(response);
                        }
                    }, null);
                }
            }
        }, new com.galnoren.library.listeners.Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(MainActivity.this, R.string.lib_error_unknown_exception, Toast.LENGTH_LONG).show();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    recreate();
                }
            }
        });
    }

    @Override
    public void showUIComponents(boolean show) {
        // UI visibility is changed only by event, so every subscriber updates together.
        new ShowUIEvent(show).post();
    }

    @Override
    public void showUIComponentsGoogleMaps(boolean show) {
        new ShowMapUIEvent(show).post();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Both steps wait for the connection; getPassenger ends by giving the now connected client
        // to a new MapFragment.
        checkGpsSettings();
        getPassenger();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onError(final String errorMessage) {
        // The Toast is posted through runOnUiThread, so this callback also works when it is called
        // from a background thread.
        dismissDialogs();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
        // The map and UI controls are restored after an error so the user can try a new request.
        showUIComponentsGoogleMaps(true);
        showUIComponents(true);
    }

    @Override
    public void onNoDriverFound() {
        mOngoingRide = false;

        // The outcome is sent as a local broadcast 100 ms later on a main-looper Handler, so it is
        // delivered on the main thread from any calling thread.
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.galnoren.intent.NO_DRIVER");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(timerRunnable, 100);
    }

    private void notAllowed(final String msg) {
        mOngoingRide = false;

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Carries the server's explanation as the "message" extra, taken from
                // response.Response in the confirm callbacks.
                Intent intent = new Intent("com.galnoren.intent.NOT_ALLOWED");
                intent.putExtra("message", msg);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(timerRunnable, 100);
    }

    @Override
    public void onChanceOnNoDriverFound(final String message) {
        // Only shows the message; ride state and dialogs are left unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onNoResponseFromDriver() {
        mOngoingRide = false;

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses its own action, so receivers can tell a driver's silence apart from a
                // failed search.
                Intent intent = new Intent("com.galnoren.intent.NO_RESPONSE_FROM_DRIVER");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(timerRunnable, 100);
    }

    @Override
    public void onDriverDeclinedRide() {
        mOngoingRide = false;

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Sends the same NO_DRIVER action as onNoDriverFound, so receivers cannot tell a
                // decline apart from a failed search.
                Intent intent = new Intent("com.galnoren.intent.NO_DRIVER");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(timerRunnable, 100);
    }

    @Override
    public void onEndRideByDriver(final String rideId, final boolean showRating) {
        mOngoingRide = false;
        dismissDriverFragment();
        dismissDialogs();
        // Without a rating to show, the UI controls are restored at once; the rating path leaves
        // them to the detail screen.
        if (showRating) {
            ApiSingleton.getInstance(this).getRideToRate(VOLLEY_TAG, rideId, new com.galnoren.library.listeners.Listener.ISuccess<RateRide>() {
                @Override
                public void onSuccess(RateRide response) {
                    showEndRideDialog(response);
                }
            }, null);
        } else {
            showUIComponents(true);
        }
    }

    @Override
    public void onShowRide(Ride ride) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Does nothing if a driver or follow view is already in the content frame, so repeated
        // ride updates do not stack fragments.
        if (currentFragment != null && (currentFragment instanceof DriverFragment || currentFragment instanceof FollowFragment)) {
            return;
        }

        dismissDialogs();
        new ShowUIEvent(false).post();
        new ShowMapUIEvent(true).post();
        // The ride's address location is marked on the map through an event before the fragment is
        // added.
        new AddMarkerEvent(ride.AddressLocation).post();

        Bundle args = new Bundle();
        args.putParcelable("ride", ride);

        // The fragment type depends on the flag before this call. Through
        // onEvent(ShowDriverFragment) it is already true, giving a DriverFragment without back
        // stack; on a first call with false, a FollowFragment is added to the back stack so Back
        // or openDriverFragment can pop it. Either way the flag ends as true.
        if (mOngoingRide) {
            DriverFragment driverFragment = new DriverFragment();
            driverFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.content_frame, driverFragment).commitAllowingStateLoss();
        } else {
            FollowFragment followFragment = new FollowFragment();
            followFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.content_frame, followFragment).addToBackStack(null).commitAllowingStateLoss();
        }
        mOngoingRide = true;
    }

    @Override
    public void onRideCanceled() {
        mOngoingRide = false;
        dismissDriverFragment();
        // The cancellation notice is tagged "dialog_message" so dismissDialogs can close it later.
        MessageDialog messageDialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.driver_cancel_ride_cancel));
        messageDialog.setArguments(args);
        messageDialog.show(getSupportFragmentManager(), "dialog_message");
        showUIComponents(true);
    }

    @Override
    public void onLookForOtherDriver(final String rideId) {
        // mOngoingRide is not changed; the driver view is replaced by a searching dialog while a
        // new driver is looked for.
        dismissDriverFragment();
        DialogFragment searchingDriverDialog = new SearchingDriverDialog();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.driver_cancel_look_new));
        searchingDriverDialog.setArguments(args);
        searchingDriverDialog.show(getSupportFragmentManager(), "dialog_searching");

        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The broadcast carries the same ride id under "rideId" after the usual 100 ms
                // main-looper delay.
                Intent intent = new Intent("com.galnoren.intent.RIDE_CREATED");
                intent.putExtra("rideId", rideId);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        };

        new Handler(Looper.getMainLooper()).postDelayed(timerRunnable, 100);
    }

    @Override
    public void openDriverFragment(Ride ride) {
        // Popping removes a FollowFragment added by onShowRide. The DriverFragment is then added
        // without the back stack, so dismissDriverFragment removes it by transaction.
        getSupportFragmentManager().popBackStack();

        Bundle args = new Bundle();
        args.putParcelable("ride", ride);
        DriverFragment driverFragment = new DriverFragment();
        driverFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).add(R.id.content_frame, driverFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 is the request code onConnectionFailed uses. The resolving flag is cleared on any
        // result, and a reconnect only happens on RESULT_OK while the client is idle.
        if (requestCode == 9000) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While one resolution is in progress, further failures are ignored, so no second dialog
        // or intent is started until onActivityResult clears the flag.
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, 9000);
                } catch (IntentSender.SendIntentException e) {
                    // If the resolution intent cannot be sent, connecting again is the only retry;
                    // the flag stays set, so later failures are ignored until onActivityResult
                    // runs.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 9000).show();
                mResolvingError = true;
            }
        }
    }

    /**
     * Set when a resolution dialog or error dialog is started, and cleared only when
     * onActivityResult sees request code 9000.
     */
    private boolean mResolvingError = false;
}
