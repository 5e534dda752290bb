/*
 * Shows the string from the "message" argument with a single close button; the arguments must be
 * set before the dialog is shown.
 */
package com.galnoren.library.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.galnoren.library.R;

/**
 * Shows the "message" argument with a close button.
 */
public class MessageDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.lib_close, null);
        return create(builder);
    }
}
