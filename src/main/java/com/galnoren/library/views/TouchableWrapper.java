/*
 * A focusable FrameLayout that sees each touch event before its children and reports touch down,
 * drag and release through three empty hooks for subclasses. The down position is saved in raw
 * screen coordinates and is the reference for drag detection on later move events. After the hook
 * runs, each event goes on to normal dispatch unchanged.
 */
package com.galnoren.library.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout
{

	/**
	 * Raw screen position of the latest ACTION_DOWN; move events measure their distance from it.
	 */
	private float mDownX;
	private float mDownY;

	public TouchableWrapper(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				onTouch();
				break;
			case MotionEvent.ACTION_UP:
			{
				onUnTouch();
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;

				// The larger axis decides. E.g. down at x 50 and a move to x 65 with y unchanged
				// gives dx 15, which is over 10, and 50 is over 10, so onDrag fires. onDrag is
				// called on each move event that passes the test, not only the first.
				if (Math.abs(dx) > Math.abs(dy))
				{
					if (Math.abs(dx) > 10 && Math.abs(mDownX) > 10)
					{
						onDrag();
					}
				}
				else
				{
					if (Math.abs(dy) > 10 && Math.abs(mDownY) > 10)
					{
						onDrag();
					}
				}
				break;
			}
			default:
				break;
		}
		// The hooks run first, and the return value comes from normal dispatch, so children still
		// receive the event.
		return super.dispatchTouchEvent(event);
	}

	public void onDrag()
	{
		// override
	}

	public void onTouch()
	{
		// override
	}

	public void onUnTouch()
	{
		// override
	}
}
