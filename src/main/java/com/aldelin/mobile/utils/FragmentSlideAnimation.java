/*
 * Exposes the layout's horizontal and vertical position as fractions of its own width and height,
 * so a property animator can slide it by whole sizes. A vertical fraction set before layout is
 * stored and applied on the next pre-draw pass.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FragmentSlideAnimation extends RelativeLayout
{

	private float yFraction = 0;
	private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

	public FragmentSlideAnimation(Context context)
	{
		super(context);
	}

	public FragmentSlideAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FragmentSlideAnimation(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public float getXFraction()
	{
		return this.getX() / getWidth();
	}

	public void setXFraction(float xFraction)
	{
		final int width = getWidth();
		// With no width yet the view is moved to x -9999; otherwise width 400 and fraction -1 give
		// x -400.
		setX((width > 0) ? (xFraction * width) : -9999);
	}

	public void setYFraction(float fraction)
	{
		this.yFraction = fraction;
		if (getHeight() == 0)
		{
			// Not laid out yet: apply the fraction once the height is known
			if (preDrawListener == null)
			{
				// The listener removes itself before reapplying the stored fraction. Only one is
				// registered while waiting, so later calls only update yFraction.
				preDrawListener = new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
						setYFraction(yFraction);
						return true;
					}
				};
				getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
		}
		else
		{
			float translationY = getHeight() * fraction;
			setTranslationY(translationY);
		}
	}

	public float getYFraction()
	{
		return (getHeight() == 0) ? 0 : getTranslationY() / getHeight();
	}
}
