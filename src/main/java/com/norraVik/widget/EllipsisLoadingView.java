/*
 * Draws a rounded background with dotCount dots spaced evenly along its horizontal middle, and
 * highlights one dot at a time in a loop that repeats every 1500 ms. The animator is started on a
 * size change, on attach and when the view is made visible. It is stopped when the view is hidden
 * or detached. A null check keeps more than one animator from running at once.
 */
package com.norraVik.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;
import com.norraVik.misc.ScreenInfo;

public class EllipsisLoadingView extends View
{
	private int dotColor;
	private int activeDotColor;
	private int dotRadius;
	private int dotCount;
	private int activeDot;
	private float dotSpacing;
	private float cornerRadius;
	private float centerY;
	private ValueAnimator dotAnimator;
	private Paint dotPaint;
	private RectF rectF;

	public EllipsisLoadingView(Context context)
	{
		this(context, null);
	}

	public EllipsisLoadingView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public EllipsisLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		final TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.EllipsisLoadingView, defStyleAttr, 0);
		dotColor = ta.getColor(2, getResources().getColor(R.color.text_gray));
		activeDotColor = ta.getColor(1, getResources().getColor(R.color.white));
		dotRadius = ta.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.conf_loading_radius));
		// Defaults to 3 dots.
		dotCount = ta.getInt(3, 3);
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		rectF = new RectF();
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		rectF.set(0, 0, w, h);
		// The corner radius is 5% of the width, passed through dipToPx.
		cornerRadius = ScreenInfo.dipToPx(w * 5.0F / 100F, getContext());
		// w / (dotCount + 1) is integer division. Width 200 with 3 dots gives 50, so the dots sit
		// at 50, 100 and 150.
		dotSpacing = w / (dotCount + 1);
		centerY = h >> 1;
		startAnimation();
	}

	private void startAnimation()
	{
		// With no dots there is no animation, and an existing animator is not replaced.
		if (dotCount < 1 || dotAnimator != null) return;
		// The animated value runs from 1 to dotCount + 1, and the clamp below maps that final
		// value onto the last dot.
		dotAnimator = ValueAnimator.ofInt(1, dotCount + 1);
		dotAnimator.setRepeatCount(ValueAnimator.INFINITE);
		dotAnimator.setDuration(1500);
		dotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				int currentI = Math.max(1, Math.min((int) animation.getAnimatedValue(), dotCount));
				// The view is redrawn only when the highlighted dot changes, not on every
				// animation frame.
				if (currentI != activeDot)
				{
					activeDot = currentI;
					EllipsisLoadingView.this.postInvalidate();
				}
			}
		});
		dotAnimator.start();
	}

	public void stopAnimation()
	{
		if (dotAnimator != null)
		{
			if (dotAnimator.isRunning())
			{
				dotAnimator.cancel();
			}
			dotAnimator.removeAllUpdateListeners();
			dotAnimator = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Nothing is drawn until onSizeChanged has set the spacing and center line.
		if (dotSpacing == 0 || centerY == 0) return;

		dotPaint.setColor(getResources().getColor(R.color.loading_background));
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, dotPaint);
		for (int i = 1; i <= dotCount; i++)
		{
			dotPaint.setColor(activeDot == i ? activeDotColor : dotColor);
			canvas.drawCircle(dotSpacing * i, centerY, dotRadius, dotPaint);
		}
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility == VISIBLE)
		{
			startAnimation();
		}
		else
		{
			stopAnimation();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (getVisibility() == VISIBLE)
		{
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stopAnimation();
	}
}
