/*
 * Shows an input prefilled from the "comment" argument. OK delivers the text twice, directly to
 * the host activity when it implements InputCallBack and as a posted SetCommentEvent, while Cancel
 * just closes.
 */
package com.galnoren.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.galnoren.R;
import com.galnoren.events.SetCommentEvent;
import com.galnoren.library.dialogs.BaseDialogFragment;
import com.galnoren.listeners.Listener;

/**
 * Edits the "comment" argument. OK hands the text to a host that implements
 * Listener.InputCallBack and posts it as a SetCommentEvent.
 */
public class AddInputDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_input, null);
        final EditText input = (EditText) view.findViewById(R.id.input_comment);
        // getArguments() must be non-null; a missing "comment" key leaves the field empty.
        input.setText(getArguments().getString("comment"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // A host without the interface is skipped, but the event is still posted.
                        if (getActivity() instanceof Listener.InputCallBack) {
                            ((Listener.InputCallBack) getActivity()).onInputFromDialog(text);
                        }
                        new SetCommentEvent(text).post();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        return create(builder);
    }
}
