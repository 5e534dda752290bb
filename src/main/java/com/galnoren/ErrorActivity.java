/*
 * Displays the text passed in the "errorMessage" extra in a single text view.
 */
package com.galnoren;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the error message it was started with.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        TextView textView = (TextView) findViewById(R.id.text_error);
        // Without that extra the text is null, which TextView shows as empty.
        textView.setText(getIntent().getStringExtra("errorMessage"));
    }
}
