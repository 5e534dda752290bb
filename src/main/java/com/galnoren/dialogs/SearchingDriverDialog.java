/*
 * Shows a non-cancelable progress dialog while a ride search runs, driven by local broadcasts.
 * RIDE_CREATED stores the ride id and enables the cancel button. NO_DRIVER, NOT_ALLOWED and
 * NO_RESPONSE_FROM_DRIVER hide the progress view, show a message, and turn the button into a close
 * button that no longer cancels the ride. Receivers live from onAttach to onDestroy and the
 * EventBus subscription from onStart to onStop, while the ride id survives recreation through
 * saved state. Every dismissal this class makes goes through its dismissAllowingStateLoss
 * override, which first asks the host activity to show its UI again.
 */
package com.galnoren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.events.DismissDialogEvent;
import com.galnoren.library.dialogs.BaseDialogFragment;
import com.galnoren.listeners.Listener;

import de.greenrobot.event.EventBus;

public class SearchingDriverDialog extends BaseDialogFragment {

    private Listener.RideCallback mCallback;
    private Button mNegativeButton;

    /**
     * Stays null until RIDE_CREATED arrives or saved state restores it; onShow enables the cancel
     * button only when it is set.
     */
    private String mRideId;

    private TextView mTextNoDriver;
    private View mProgressLooking;

    public SearchingDriverDialog() {
        super();
        // Back presses and outside touches cannot close the dialog while searching;
        // showCloseButton lifts this once the search has ended.
        setCancelable(false);
    }

    private final BroadcastReceiver mRideCreated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A later RIDE_CREATED overwrites the stored id with the newer one.
            mRideId = intent.getStringExtra("rideId");
            mNegativeButton.setEnabled(true);
        }
    };

    private final BroadcastReceiver mNoDriverFound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The no-driver text keeps whatever the layout gives it; only the not-allowed and
            // no-response cases replace it.
            mProgressLooking.setVisibility(View.GONE);
            mTextNoDriver.setVisibility(View.VISIBLE);
            showCloseButton();
        }
    };

    private final BroadcastReceiver mNotAllowed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text shown comes from the broadcast's "message" extra.
            String message = intent.getStringExtra("message");
            mProgressLooking.setVisibility(View.GONE);
            mTextNoDriver.setText(message);
            mTextNoDriver.setVisibility(View.VISIBLE);
            showCloseButton();
        }
    };

    private final BroadcastReceiver mNoResponseFromDriver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mProgressLooking.setVisibility(View.GONE);
            mTextNoDriver.setText(getString(R.string.driver_no_response));
            mTextNoDriver.setVisibility(View.VISIBLE);
            showCloseButton();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registered on attach and kept until onDestroy, so these broadcasts are still handled
        // while the fragment is stopped, unlike the EventBus subscription.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mRideCreated, new IntentFilter("com.galnoren.intent.RIDE_CREATED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mNoDriverFound, new IntentFilter("com.galnoren.intent.NO_DRIVER"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mNotAllowed, new IntentFilter("com.galnoren.intent.NOT_ALLOWED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mNoResponseFromDriver, new IntentFilter("com.galnoren.intent.NO_RESPONSE_FROM_DRIVER"));

        try {
            mCallback = (Listener.RideCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RideCallback");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The ride id outlives a recreated dialog, so its cancel button stays usable.
        if (savedInstanceState != null) {
            mRideId = savedInstanceState.getString("rideId");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_searching, null);

        builder.setView(view)
                .setInverseBackgroundForced(true);

        mNegativeButton = (Button) view.findViewById(R.id.button_cancel_searching);

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelRide();
            }
        });

        TextView tvMessage = (TextView) view.findViewById(R.id.text_message);
        // The "message" argument must be supplied by whoever creates the dialog.
        tvMessage.setText(getArguments().getString("message"));
        mTextNoDriver = (TextView) view.findViewById(R.id.text_no_driver);
        mProgressLooking = view.findViewById(R.id.progress_looking);

        final Dialog dialog = create(builder);
        // Disabled on show until the ride is created; RIDE_CREATED enables it, also when it came
        // before the show.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mNegativeButton.setEnabled(mRideId != null);
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateDialog when the dialog is recreated.
        outState.putString("rideId", mRideId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Between start and stop, any posted DismissDialogEvent closes the dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted DismissDialogEvent while registered; dismissing with
     * state loss allowed avoids a failure if the event arrives after the host has saved its state.
     */
    public void onEvent(DismissDialogEvent event) {

        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRideCreated);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNoDriverFound);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotAllowed);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNoResponseFromDriver);
    }

    private void onCancelRide() {

        // The reason passed is the fixed looking-for-driver string resource, not a user choice.
        mCallback.onCancelRide(mRideId, getString(R.string.cancel_reason_looking));
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Both callbacks run before the fragment is removed, so the cancel path, the close path
        // and the dismiss event all restore the host's map and other UI.
        mCallback.showUIComponents(true);
        mCallback.showUIComponentsGoogleMaps(true);
        super.dismissAllowingStateLoss();
    }

    private void showCloseButton() {
        mNegativeButton.setEnabled(true);
        mNegativeButton.setText(R.string.lib_close);
        setCancelable(true);

        // Replacing the listener means the button now only closes the dialog and no longer calls
        // onCancelRide.
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }
}
