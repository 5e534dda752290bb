/*
 * An autocomplete text field with a clear icon at its right edge, plus the same Back-key listener
 * as the plain back-aware field. init, called by all three constructors, installs the icon, hides
 * it at once, and attaches a touch listener and a focus listener. The focus listener shows the
 * icon when the field gains focus and hides it when focus is lost. A touch released over the icon
 * runs onClearListener, which by default empties the text.
 */
package com.galnoren.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnoren.library.R;

public class BackAutoCompleteTextViewClear extends AppCompatAutoCompleteTextView
{
	boolean justCleared = false;
	/**
	 * Default clear action, used unless onClearListener is replaced: sets the text to an empty
	 * string.
	 */
	private OnClearListener defaultClearListener = new OnClearListener()
	{
		@Override
		public void onClear()
		{
			setText("");
		}
	};
	private OnClearListener onClearListener = defaultClearListener;
	private SoftKeyboardBackListener mSoftKeyboardBackListener;
	/**
	 * Instance initialisers run after the superclass constructor and before init, so the icon is
	 * already loaded when init installs it.
	 */
	public Drawable imgClearButton = getDrawable(getContext(), R.drawable.ic_clear);

	public BackAutoCompleteTextViewClear(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public BackAutoCompleteTextViewClear(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BackAutoCompleteTextViewClear(Context context)
	{
		super(context);
		init();
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mSoftKeyboardBackListener != null)
		{
			clearFocus();
			mSoftKeyboardBackListener.onBackClicked(this);
		}

		return super.dispatchKeyEvent(event);
	}

	public void setSoftKeyboardBackListener(SoftKeyboardBackListener softKeyboardBackListener)
	{
		mSoftKeyboardBackListener = softKeyboardBackListener;
	}

	/**
	 * From Lollipop on, the two-argument Resources.getDrawable is called with no theme; older
	 * versions use the one-argument form.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Drawable getDrawable(Context context, int resource)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			return context.getResources().getDrawable(resource, null);
		}
		else
		{
			return context.getResources().getDrawable(resource);
		}
	}

	private void init()
	{
		setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
		hideClearButton();

		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				BackAutoCompleteTextViewClear et = BackAutoCompleteTextViewClear.this;

				// Index 2 of getCompoundDrawables is the right-hand drawable; while the icon is
				// hidden it is null and the touch is ignored here.
				if (et.getCompoundDrawables()[2] == null)
				{
					return false;
				}
				if (event.getAction() != MotionEvent.ACTION_UP)
				{
					return false;
				}
				// Hit test on the release point, e.g. width 400, right padding 16 and icon width
				// 48 give 336, so a release at x greater than 336 clears.
				if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth())
				{
					onClearListener.onClear();
					justCleared = true;
				}
				// Always returns false, so the field still handles the touch for cursor and focus
				// even after clearing.
				return false;
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					showClearButton();
				}
				else
				{
					hideClearButton();
				}
			}
		});
	}

	public void hideClearButton()
	{
		// Removes every compound drawable; showClearButton puts the icon back on the right with
		// its intrinsic bounds.
		setCompoundDrawables(null, null, null, null);
	}

	public void showClearButton()
	{
		setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
	}

	public interface OnClearListener
	{
		void onClear();
	}

	public interface SoftKeyboardBackListener
	{
		public void onBackClicked(TextView view);
	}
}
