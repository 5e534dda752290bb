package com.galnoren.library.dialogs;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Base of the app's dialogs: builds the dialog that a subclass describes with a builder.
 */
public class BaseDialogFragment extends DialogFragment {

    protected Dialog create(AlertDialog.Builder builder) {
        Dialog dialog = builder.create();
        // A tap outside does not close any dialog built here; only its buttons, or Back where
        // allowed, do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
