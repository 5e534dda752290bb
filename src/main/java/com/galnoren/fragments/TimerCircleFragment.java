/*
 * Shows a rotating circle with a countdown of the driver's estimated arrival. On start it fetches
 * the driver's location, asks the directions helper for the travel time from there to the ride's
 * address, and runs a countdown of that many seconds. A 45-second timer repeats the lookup, and
 * each answer restarts the countdown. When the countdown ends, a CountDownFinishedEvent is posted.
 * setRide must be called before onStart, which reads the ride, and onStop cancels the timers and
 * pending requests.
 */
package com.galnoren.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.Toast;

import com.galnoren.R;
import com.galnoren.events.CountDownFinishedEvent;
import com.galnoren.library.helpers.GMapV2Direction;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Location;
import com.galnoren.models.Ride;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.UUID;

import org.json.JSONObject;

public class TimerCircleFragment extends Fragment {

    private final String VOLLEY_TAG = UUID.randomUUID().toString();

    private static final int MINUTE_TO_SECOND = 60;
    private static final int SECOND_TO_MILLIS = 1000;
    /**
     * A fragment added with this tag uses the compact layout; any other tag, or none, uses the
     * full one.
     */
    private static final String VIEW_MODE_SMALL = "small";
    private static final String ZERO_PRESET = "0";
    /**
     * Multiplied by 1000, this gives a 45,000 ms period between location refreshes.
     */
    private static final short REFRESH_LOCATION_SECONDS = 45;

    private Ride ride;

    private ImageView mCircleView;
    private TextSwitcher mTimerView;

    private GMapV2Direction mGMapV2Direction;
    private CountDownTimer mCountDownTimer, mRefreshTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final String mode = getTag();

        View rootView;

        if (mode != null && mode.equals(VIEW_MODE_SMALL)) {
            rootView = inflater.inflate(R.layout.fragment_timer_circle_small, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_timer_circle, container, false);
        }

        mCircleView = (ImageView) rootView.findViewById(R.id.circle);
        mTimerView = (TextSwitcher) rootView.findViewById(R.id.timer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, before onStart, because getArrivalDuration and onStop both use it.
        mGMapV2Direction = new GMapV2Direction(getActivity());

        final Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        final Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        mTimerView.setInAnimation(in);
        mTimerView.setOutAnimation(out);
    }

    @Override
    public void onStart() {
        super.onStart();

        final Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        mCircleView.startAnimation(rotateAnimation);

        // A backup ride with no known location shows its stored minutes until the first countdown
        // tick replaces the text.
        if (ride.Backup != null && ride.Backup.LastLocation == null) {
            mTimerView.setCurrentText(ride.Backup.Minutes + getString(R.string.minutes_short));
        }

        getDriverLocation();
        startRefreshTimer();
    }

    @Override
    public void onStop() {
        if (mCountDownTimer != null) mCountDownTimer.cancel();// stop timer
        if (mRefreshTimer != null) mRefreshTimer.cancel();

        mCircleView.clearAnimation();
        mTimerView.clearAnimation();

        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
        // The directions answer would otherwise start a new countdown after the stop.
        mGMapV2Direction.cancelRequests();

        super.onStop();
    }

    public void setRide(Ride ride) {
        this.ride = ride;
    }

    private void getDriverLocation(){
        ApiSingleton.getInstance(getActivity()).getDriverLocation(VOLLEY_TAG, ride.RideId, new Listener.ISuccess<Location>() {
            @Override
            public void onSuccess(Location response) {
                // A null location is ignored; the refresh timer tries again after 45 seconds.
                if (response != null){
                    getArrivalDuration(response);
                }
            }
        }, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.get_drive_call_fail_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getArrivalDuration(Location location) {
        mGMapV2Direction.getJSONObject(location.Latitude, location.Longitude,
                ride.AddressLocation.Latitude, ride.AddressLocation.Longitude,
                new Listener.ISuccess<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        // Each directions answer starts a new timer, so the old one is stopped
                        // first and only one timer writes to the switcher.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }

                        // The duration is taken as seconds, since startCountDownTimer multiplies
                        // it by 1000.
                        final int time = mGMapV2Direction.getDurationValue(response);
                        startCountDownTimer(time);
                    }
                }
        );
    }

    private void startCountDownTimer(final int time) {

        mCountDownTimer = new CountDownTimer(time * SECOND_TO_MILLIS, SECOND_TO_MILLIS) {

            @Override
            public void onTick(long millisecond) {

                // The cast applies before the division: 125,400 ms gives 125 seconds, which is 2
                // minutes and 5 seconds and is shown as "02:05".
                int seconds = (int) millisecond / SECOND_TO_MILLIS;
                int minutes = seconds / MINUTE_TO_SECOND;
                int second = seconds % MINUTE_TO_SECOND;

                String minuteText = String.valueOf(minutes);
                String secondText = String.valueOf(second);

                if (minuteText.length() == 1) {
                    minuteText = ZERO_PRESET + minuteText;
                }
                if (secondText.length() == 1) {
                    secondText = ZERO_PRESET + secondText;
                }

                // The first tick normally reports just under the full time, which floors to time -
                // 1. Only that tick uses setText with the fade; later ticks replace the text
                // without animation.
                if (seconds == (time - 1)) {
                    mTimerView.setText(minuteText + ":" + secondText);
                } else {
                    mTimerView.setCurrentText(minuteText + ":" + secondText);
                }
            }

            @Override
            public void onFinish() {

                mCircleView.clearAnimation();
                mTimerView.clearAnimation();
                mTimerView.setText("00:00");

                // Posted only when the countdown reaches zero; a countdown cancelled in onStop or
                // replaced by a newer answer never gets here.
                new CountDownFinishedEvent().post();
            }
        }.start();
    }

    private void startRefreshTimer(){
        // onTick must be implemented but does nothing here; only onFinish matters.
        mRefreshTimer = new CountDownTimer(REFRESH_LOCATION_SECONDS * SECOND_TO_MILLIS, SECOND_TO_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getDriverLocation();

                // Restarting from onFinish makes an endless 45-second loop that only onStop's
                // cancel ends. mRefreshTimer always refers to the newest timer, so that cancel
                // stops the one that is running.
                startRefreshTimer();
            }
        }.start();
    }
}
