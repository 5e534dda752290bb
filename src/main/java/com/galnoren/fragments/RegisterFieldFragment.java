/*
 * Base for registration steps that each ask for one text value in a shared layout. Subclasses
 * supply the title, the keyboard input type and the check that runs when continue is tapped. The
 * base clears the previous error, trims the input and hands it to onContinue. Subclasses report
 * errors on mInput and pass valid values to the RegisterCallback captured in onAttach. Around
 * server calls they can use showLoading and tag their requests with VOLLEY_TAG.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.listeners.Listener;

import java.util.UUID;

/**
 * A registration step that asks for one value; subclasses check it and hand it to the host's
 * Listener.RegisterCallback.
 */
public abstract class RegisterFieldFragment extends Fragment {

    /**
     * One random tag per instance for the subclasses' network requests, so cancelling it affects
     * no other screen.
     */
    protected final String VOLLEY_TAG = UUID.randomUUID().toString();
    protected Listener.RegisterCallback mCallback;
    protected EditText mInput;
    private View mProgress;
    private Button mContinueButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Listener.RegisterCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RegisterCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_field, container, false);
        ((TextView) view.findViewById(R.id.text_field_title)).setText(getTitle());
        mInput = (EditText) view.findViewById(R.id.input_field);
        mInput.setInputType(getInputType());
        mProgress = view.findViewById(R.id.progress_field);

        view.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back defers to the activity, which decides which step comes before.
                getActivity().onBackPressed();
            }
        });
        mContinueButton = (Button) view.findViewById(R.id.button_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old error is cleared before each check, so only the latest result is shown.
                mInput.setError(null);
                // The value is trimmed, so "  ann  " reaches onContinue as "ann" and input of only
                // spaces counts as empty.
                onContinue(mInput.getText().toString().trim());
            }
        });
        return view;
    }

    protected void showLoading(boolean show) {
        // Disabling continue while loading keeps a second tap from starting another request while
        // one is still running.
        mContinueButton.setEnabled(!show);
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract int getTitle();

    protected abstract int getInputType();

    protected abstract void onContinue(String value);
}
