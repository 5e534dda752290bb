/*
 * Shows a ride-ending dialog whose choices come from two string arrays: one radio group for the
 * main reason and one for a sub-reason, with each button's id set to its array index. Picking main
 * index 1 reveals the sub-reason group. Submit either ends the ride (main index 0) or cancels it
 * with a name looked up from the sub-reason index, and both paths ask the host activity to show
 * its UI again before dismissing. The host activity must implement Listener.RideCallback, checked
 * in onAttach, and the arguments must carry "rideId" and "showRating".
 */
package com.galnoren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.galnoren.R;
import com.galnoren.library.helpers.Util;
import com.galnoren.listeners.Listener;
import com.galnoren.models.CancelReason;

public class CancelReasonDialog extends DialogFragment {

    /**
     * Set from the host activity in onAttach; both submit branches call it, so it must be set
     * before the buttons are used.
     */
    private Listener.RideCallback mCallback;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the callback fails here at attach time with a message
        // naming the activity, instead of failing later on submit.
        try {
            mCallback = (Listener.RideCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RideCallback");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_cancel_reason, null);

        builder.setView(view);

        final Button cancel = (Button) view.findViewById(R.id.button_cancel);
        final Button submit = (Button) view.findViewById(R.id.button_submit);

        String[] cancelReasons = getResources().getStringArray(R.array.end_ride_reasons);

        final RadioGroup mainRadioGroup = (RadioGroup) view.findViewById(R.id.cancel_reasons);

        for(int i = 0, n = cancelReasons.length; i < n; i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setText(cancelReasons[i]);
            radioButton.setTextColor(Color.parseColor("#ffffff"));
            // Ids equal the array index (0, 1, 2, ...), which is what the change listener and the
            // submit handler compare against.
            radioButton.setId(i);

            mainRadioGroup.addView(radioButton);
        }

        // This runs before the change listener is attached below, so the listener does not fire
        // for the initial selection and the sub group starts with whatever visibility the layout
        // gives it.
        mainRadioGroup.check(0);

        String[] subCancelReasons = getResources().getStringArray(R.array.sub_end_ride_reasons);

        final RadioGroup subRadioGroup = (RadioGroup) view.findViewById(R.id.sub_cancel_reasons);

        for(int i = 0, n = subCancelReasons.length; i < n; i++) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setText(subCancelReasons[i]);
            radioButton.setTextColor(Color.parseColor("#ffffff"));
            // Same 0-based ids as the main group; the checked id here is the code passed to
            // CancelReason.getByCode on submit.
            radioButton.setId(i);

            subRadioGroup.addView(radioButton);
        }

        subRadioGroup.check(0);

        // One params object is shared by both listener branches and mutated on every change; only
        // the bottom margin differs between them.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final int dpLeft = Util.getDpAsPixels(getActivity(), 30);
        final int dpTopBottom = Util.getDpAsPixels(getActivity(), 20);

        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking the second main reason (id 1) drops the bottom margin and
                // shows the sub-reasons below it; any other id restores a bottom margin of
                // dpTopBottom and hides them.
                if (group.getCheckedRadioButtonId() == 1) {
                    layoutParams.setMargins(dpLeft, dpTopBottom, 0, 0);
                    group.setLayoutParams(layoutParams);
                    subRadioGroup.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.setMargins(dpLeft, dpTopBottom, 0, dpTopBottom);
                    group.setLayoutParams(layoutParams);
                    subRadioGroup.setVisibility(View.GONE);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: id 0 ends the ride with the showRating flag. Id 1 or any higher id
                // cancels it using the sub group's currently checked id, whether or not that group
                // is visible.
                int reasonId = mainRadioGroup.getCheckedRadioButtonId();
                String rideId = getArguments().getString("rideId");
                boolean showRating = getArguments().getBoolean("showRating");

                if (reasonId == 0) {
                    mCallback.onEndRide(rideId, showRating);
                    mCallback.showUIComponents(true);

                    dismiss();
                } else {

                    mCallback.onCancelRide(rideId, CancelReason.getByCode(subRadioGroup.getCheckedRadioButtonId())
                            .getName());
                    mCallback.showUIComponents(true);
                    dismiss();
                }
            }
        });

        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing these two flags lets the dialog window take focus and work with the soft
        // keyboard, and the soft input mode asks for the keyboard to be shown when the window is
        // focused.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationDialog;

        return dialog;
    }
}
