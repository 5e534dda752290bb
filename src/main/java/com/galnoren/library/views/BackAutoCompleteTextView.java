/*
 * An autocomplete text field that reports a Back press to a listener before the input method
 * handles it. If a listener is set, releasing Back drops focus and then calls onBackClicked with
 * this view, and the key event is then passed to normal key dispatch whether or not a listener is
 * set.
 */
package com.galnoren.library.views;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class BackAutoCompleteTextView extends AppCompatAutoCompleteTextView
{
	private SoftKeyboardBackListener mSoftKeyboardBackListener;

	public BackAutoCompleteTextView(Context context)
	{
		super(context);
	}

	public BackAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BackAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// Only the ACTION_UP half of the press counts, so one Back press fires the listener once;
		// with no listener set the event only goes to dispatch.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mSoftKeyboardBackListener != null)
		{
			// Focus is cleared before the callback runs, so the listener already sees the field
			// unfocused.
			clearFocus();
			mSoftKeyboardBackListener.onBackClicked(this);
		}

		// The event goes to the view's normal key dispatch, and that result is returned as whether
		// the pre-IME key was handled.
		return super.dispatchKeyEvent(event);
	}

	public void setSoftKeyboardBackListener(SoftKeyboardBackListener softKeyboardBackListener)
	{
		mSoftKeyboardBackListener = softKeyboardBackListener;
	}

	public interface SoftKeyboardBackListener
	{
		public void onBackClicked(TextView view);
	}
}
