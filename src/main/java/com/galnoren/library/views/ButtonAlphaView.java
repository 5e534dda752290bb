/*
 * A button whose background is always drawn faded: setBackground wraps each non-null drawable,
 * including one from XML, in a one-layer LayerDrawable with alpha 100 out of 255 before passing it
 * to the superclass.
 */
package com.galnoren.library.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonAlphaView extends AppCompatButton
{
	public ButtonAlphaView(Context context)
	{
		super(context);
	}

	public ButtonAlphaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ButtonAlphaView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setBackground(Drawable d)
	{
		// Every background set, including one from XML, is wrapped; null removes the background.
		ButtonBackgroundDrawable layer = d == null ? null : new ButtonBackgroundDrawable(d);
		super.setBackground(layer);
	}

	/**
	 * LayerDrawable.setAlpha passes the alpha on to its layer, so the wrapped drawable is drawn at
	 * 100 of 255, about 39 percent opaque.
	 */
	protected class ButtonBackgroundDrawable extends LayerDrawable
	{
		public ButtonBackgroundDrawable(Drawable d)
		{
			super(new Drawable[]{d});
			setAlpha(100);
		}
	}
}
