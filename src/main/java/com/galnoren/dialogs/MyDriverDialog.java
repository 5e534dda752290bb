/*
 * Hosts MyDriverFragment inside a borderless dialog sized to a fraction of the screen, handing it
 * this dialog's own arguments, with a button that only dismisses. Activity results are forwarded
 * to the target fragment only for one request/result code pair.
 */
package com.galnoren.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.galnoren.R;
import com.galnoren.fragments.MyDriverFragment;

public class MyDriverDialog extends DialogFragment {

    /**
     * Fractions of the display width and height, applied in onStart.
     */
    private final double dialogWidth = 0.9;
    private final double dialogHeight = 0.7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.dialog_my_driver, container, false);

        final Button button = (Button) mainView.findViewById(R.id.cancel_my_driver);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final Bundle bundle = getArguments();

        FragmentManager myFragmentManager = getChildFragmentManager();
        FragmentTransaction myTransact = myFragmentManager.beginTransaction();

        MyDriverFragment myDriverFragment = new MyDriverFragment();
        // The same bundle object is passed on, so the child fragment sees exactly the arguments
        // this dialog was given.
        myDriverFragment.setArguments(bundle);
        myTransact.add(R.id.container, myDriverFragment);
        myTransact.commit();

        return mainView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Recomputed on every start, so the size follows the current display; a 1080 x 1920
        // display gives a 972 x 1344 px window after truncation.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*dialogWidth);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*dialogHeight);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request or result code are dropped here and not passed on.
        if (requestCode == 2015 && resultCode == 2016) {

            getTargetFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
