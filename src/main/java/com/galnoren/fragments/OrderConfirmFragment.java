/*
 * Shows the ride request from the "request" argument and lets the passenger confirm it, cancel it,
 * add a comment or pick a favourite driver. Each outcome goes to the host activity through the
 * RideCallback captured in onAttach. That callback first removes this fragment and then, on a
 * confirmation, receives the request. The comment arrives by EventBus while the fragment is
 * started, and the favourite driver comes back through onActivityResult from MyDriverDialog. Both
 * paths write into the same mRequest, so a later confirmation carries the comment and driver id
 * set before it.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.dialogs.AddInputDialog;
import com.galnoren.dialogs.MyDriverDialog;
import com.galnoren.events.SetCommentEvent;
import com.galnoren.library.models.Location;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Request;

import de.greenrobot.event.EventBus;

/**
 * The order panel: the pickup address, a comment for the driver, and the choice between any
 * driver and a favourite one. The host activity must implement Listener.RideCallback.
 */
public class OrderConfirmFragment extends Fragment {

    private Listener.RideCallback mCallback;
    private Request mRequest;
    private TextView mTextComment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails as soon as the fragment is attached to a host without the callback,
            // not at the first button tap.
            mCallback = (Listener.RideCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RideCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_confirm, container, false);
        // The request must be present in the arguments; the comment and driver id set later are
        // written into this same object.
        mRequest = getArguments().getParcelable("request");

        TextView textAddress = (TextView) view.findViewById(R.id.text_pickup_address);
        textAddress.setText(mRequest.DepartureAddress.EnteredAddress);

        mTextComment = (TextView) view.findViewById(R.id.text_comment);
        mTextComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddInputDialog dialog = new AddInputDialog();
                Bundle bundle = new Bundle();
                // The dialog gets the current comment so it can start from it; this is null when
                // none has been set.
                bundle.putString("comment", mRequest.Comment);
                dialog.setArguments(bundle);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog_comment");
            }
        });

        view.findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is removed before the request is handed on, in this path and in the
                // favourite-driver path alike.
                mCallback.removeOrderFragment();
                mCallback.onConfirmRide(mRequest);
            }
        });

        view.findViewById(R.id.button_my_driver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite drivers are listed around the pickup.
                Location location = new Location();
                location.Latitude = mRequest.DepartureAddress.Latitude;
                location.Longitude = mRequest.DepartureAddress.Longitude;
                Bundle bundle = new Bundle();
                bundle.putParcelable("location", location);

                MyDriverDialog dialog = new MyDriverDialog();
                dialog.setArguments(bundle);
                // 2015 is the request code that onActivityResult checks, so the chosen driver is
                // delivered back to this fragment.
                dialog.setTargetFragment(OrderConfirmFragment.this, 2015);
                dialog.show(getActivity().getSupportFragmentManager(), "dialog_my_driver");
            }
        });

        view.findViewById(R.id.button_cancel_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only removes the panel; the request is not sent anywhere.
                mCallback.removeOrderFragment();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so a SetCommentEvent posted
        // while it is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SetCommentEvent event) {
        // The request and the shown text are both updated, which keeps the confirmed comment the
        // same as the one on screen.
        mRequest.Comment = event.getComment();
        mTextComment.setText(event.getComment());
    }

    /**
     * The favourite driver chosen in MyDriverDialog comes back here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2016 for request code 2015 counts as a chosen driver; any other pair is
        // ignored.
        if (requestCode == 2015 && resultCode == 2016) {
            mRequest.DriverId = data.getStringExtra("driver_id");
            mCallback.removeOrderFragment();
            mCallback.onConfirmMyDriverRide(mRequest);
        }
    }
}
