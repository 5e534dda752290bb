/*
 * Shows the assigned driver for the ride passed as the "ride" argument: a photo, the address, a
 * pick-up line with the driver's name, a cancel button and a timer child fragment. Cancelling is
 * handed to the host activity through Listener.RideCallback, which onAttach requires. While
 * resumed, the fragment listens on the default EventBus, and when the countdown finishes it posts
 * StartTimerEvent(false) and hides the timer.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.events.CountDownFinishedEvent;
import com.galnoren.events.StartTimerEvent;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.galnoren.library.views.CircleImageView;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Ride;
import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

public class DriverFragment extends Fragment {

    private Button mButtonCancelRide;
    private TextView mTextViewAddress;
    private TextView mTextViewPickUp;
    private CircleImageView mCircleImageViewDriver;
    private TimerCircleFragment mTimerFragment;
    private Listener.RideCallback mCallback;

    /**
     * Fails at attach time if the host activity does not implement the callback, rather than on
     * the first cancel press.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Listener.RideCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RideCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_driver, container, false);
        mButtonCancelRide = (Button) view.findViewById(R.id.button_cancel_ride);
        mTextViewAddress = (TextView) view.findViewById(R.id.text_address);
        mTextViewPickUp = (TextView) view.findViewById(R.id.text_pick_up);
        mCircleImageViewDriver = (CircleImageView) view.findViewById(R.id.driver_pic);
        // The timer is a child fragment, looked up by id right after inflation and given the same
        // ride.
        mTimerFragment = (TimerCircleFragment) getChildFragmentManager().findFragmentById(R.id.circle_fragment);
        Ride ride = getArguments().getParcelable("ride");
        mTimerFragment.setRide(ride);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Ride ride = getArguments().getParcelable("ride");
        ImageLoader imageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();

        // An empty or null photo URL shows the default image, and a failed load ends on it too.
        if (!TextUtils.isEmpty(ride.PhotoUrl)) {
            imageLoader.get(ride.PhotoUrl,
                    ImageLoader.getImageListener(mCircleImageViewDriver,
                            R.drawable.ic_img_default_photo,
                            R.drawable.ic_img_default_photo));
        } else {
            mCircleImageViewDriver.setImageResource(R.drawable.ic_img_default_photo);
        }
        mTextViewAddress.setText(ride.Address);
        // Set driver's name
        mTextViewPickUp.setText(Html.fromHtml(getString(R.string.pick_up, ride.DriverName)));

        mButtonCancelRide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.tempDisableButton(mButtonCancelRide);
                // The host gets the ride id and whether ride.Backup is null.
                mCallback.onShowCancelReasons(ride.RideId, ride.Backup == null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so countdown events posted while the
        // fragment is paused are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this on the posting thread. INVISIBLE keeps the timer's space so
     * the layout does not shift, and the null check covers a timer whose view is not yet created
     * or is already destroyed.
     */
    public void onEvent(CountDownFinishedEvent event) {
        new StartTimerEvent(false).post();
        if (mTimerFragment.getView() != null) {
            mTimerFragment.getView().setVisibility(View.INVISIBLE);
        }
    }
}
