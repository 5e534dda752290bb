/*
 * A drawable that paints one fixed string in white, bold, anti-aliased text, 16 dp in size. Screen
 * density is read once at construction and chooses the baseline used by draw. Alpha and colour
 * filter are applied to the single Paint.
 */
package com.galnoren.library.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable
{
	private final Paint   paint;
	private final String  text;
	private final float scale;

	public TextDrawable(String text)
	{
		this.text = text;

		this.paint = new Paint();

		// Resources.getSystem supplies the device's system display metrics, so no app Context is
		// needed to size the text.
		final Resources resources = Resources.getSystem();

		this.scale = resources.getDisplayMetrics().density;

		this.paint.setColor(Color.WHITE);
		// 16 dp converted to pixels, e.g. 32 px at density 2.0 or 16 px at density 1.0.
		final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
		this.paint.setTextSize(textSize);
		this.paint.setAntiAlias(true);
		this.paint.setFakeBoldText(true);
		this.paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(final Canvas canvas)
	{
		// Baseline offset depends on the screen density.
		if (scale >= 2.0)
		{
			// The text starts at x 0 with its baseline 20 px down when density is 2.0 or more,
			// otherwise 10 px; the drawable's bounds are not consulted.
			canvas.drawText(text, 0, 20, paint);
		}
		else
		{
			canvas.drawText(text, 0, 10, paint);
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity()
	{
		// Reported as translucent because only the glyphs are painted and everything else stays
		// transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
