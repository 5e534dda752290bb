/*
 * Shows a fixed loading-failure message with retry and cancel buttons and passes the choice to the
 * host activity, which must implement ActionDialog.Listener.
 */
package com.galnoren.library.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galnoren.library.R;

/**
 * Tells that loading failed and offers retry or cancel to the host activity.
 */
public class ActionDialog extends BaseDialogFragment {

    public interface Listener {
        void onRetryAction();

        void onCancelAction();
    }

    /**
     * Set in onAttach from the host activity; each button calls one of its two methods.
     */
    private Listener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ActionDialog.Listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is not cancelable, so back cannot dismiss it, and create in
        // BaseDialogFragment also ignores touches outside it; the user must pick one of the two
        // buttons.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.lib_error_unknown_exception)
                .setPositiveButton(R.string.lib_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes after either button; what retry or cancel actually
                        // does is up to the host.
                        mListener.onRetryAction();
                    }
                })
                .setNegativeButton(R.string.lib_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onCancelAction();
                    }
                });
        return create(builder);
    }
}
