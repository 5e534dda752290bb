/*
 * Sends the registration model from the "model" argument to the server once the activity is
 * created, tagging the call with a tag unique to this instance. The progress view shows while the
 * call runs. On success the new user id goes to the host's RegisterCallback. On failure the
 * progress is hidden and the error layout appears, and its retry button calls register again.
 * Stopping the fragment cancels any call still pending under that tag.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnoren.R;
import com.galnoren.library.listeners.Listener;
import com.galnoren.models.Register;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.UUID;

/**
 * Last registration step: sends the "model" argument and reports the new user's id; an error
 * offers a retry.
 */
public class RegisterCreateFragment extends Fragment {

    /**
     * The tag is random for each instance, so cancelling it in onStop affects only this fragment's
     * requests.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private com.galnoren.listeners.Listener.RegisterCallback mCallback;
    private View mProgress;
    private View mErrorLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (com.galnoren.listeners.Listener.RegisterCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RegisterCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_create, container, false);
        mProgress = view.findViewById(R.id.progress_create);
        mErrorLayout = view.findViewById(R.id.layout_create_error);
        view.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first attempt starts once the views and the activity exist; retry reuses the same
        // method.
        register();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A request still pending when the fragment stops is dropped, so neither listener is
        // called for it afterwards.
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
    }

    private void register() {
        // Each attempt resets the view to progress shown and error hidden, so a retry starts from
        // the same state as the first attempt.
        mProgress.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        // The model is read from the arguments again on each attempt.
        Register model = getArguments().getParcelable("model");
        ApiSingleton.getInstance(getActivity()).register(VOLLEY_TAG, model, new Listener.ISuccess<String>() {
            @Override
            public void onSuccess(String userId) {
                // The progress stays visible on success; from here the host takes over.
                mCallback.onRegistered(userId);
            }
        }, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                mProgress.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
