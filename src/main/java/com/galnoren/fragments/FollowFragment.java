/*
 * Shows the ride passed as the "ride" argument, together with a timer child fragment and a follow
 * button. Both the button and the end of the countdown call the host's openDriverFragment with
 * that ride, through Listener.FollowCallBack, which onAttach requires. Countdown events arrive
 * only while the fragment is resumed.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnoren.R;
import com.galnoren.events.CountDownFinishedEvent;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Ride;

import de.greenrobot.event.EventBus;

public class FollowFragment extends Fragment
{

	private Ride mRide;
	private Listener.FollowCallBack mCallback;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (Listener.FollowCallBack) activity;
		}
		catch (ClassCastException e){
			throw new ClassCastException(activity + " must implement Listener.FollowCallBack");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.fragment_follow, container, false);
		
		Button followOnMapButton = (Button) mainView.findViewById(R.id.follow_button);
		// The click listener reads mRide only when clicked, and mRide is set a few lines below,
		// before any click can arrive.
		followOnMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.openDriverFragment(mRide);
			}
		});

		mRide = getArguments().getParcelable("ride");

		TimerCircleFragment timerFragment = (TimerCircleFragment) getChildFragmentManager().findFragmentById(R.id.circle_fragment);
		timerFragment.setRide(mRide);
		
		return mainView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEvent(CountDownFinishedEvent event)
	{
		// Makes the same hand-off as the follow button, so the countdown moves on to the driver
		// screen without a press.
		mCallback.openDriverFragment(mRide);
	}
	
	public Ride getRide()
	{
		return mRide;
	}
}
