/*
 * Draws one rounded bar, horizontal or vertical, centered in the view and filled to displayPercent
 * of barLength. barLength comes from an attribute, or from the view's width or height when that
 * attribute is zero. A new percentage is clamped to 0..1 and either set at once or animated
 * linearly over 100 ms. A value that arrives while an animation runs goes into pendingPercent,
 * where only the latest is kept, and it is animated when the current animation ends; -1 marks that
 * nothing is pending.
 */
package com.norraVik.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;
import com.norraVik.misc.Logger2;

public class CustomProgressBar extends View
{
	private boolean isHorizontal;
	private boolean hasFixedLength;

	private int barLength;
	private int barThickness;
	private int barColor;

	private int viewWidth;
	private int viewHeight;
	private RectF barRect;
	private Paint barPaint;

	/**
	 * targetPercent is the value being animated toward, and displayPercent is the value currently
	 * drawn.
	 */
	private float targetPercent;
	private float displayPercent;
	private float pendingPercent= -1;

	private ValueAnimator percentAnimator;

	public CustomProgressBar(Context context)
	{
		this(context, null);
	}

	public CustomProgressBar(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CustomProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		final TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.CustomProgressBar, defStyleAttr, 0);
		barLength = ta.getDimensionPixelSize(1, 0);
		barThickness = ta.getDimensionPixelSize(2, 0);
		barColor = ta.getColor(3, this.getResources().getColor(R.color.text_gray));
		// An orientation value of 0, which is also the default, means horizontal; any other value
		// means vertical.
		isHorizontal = ta.getInt(0, 0) == 0;
		hasFixedLength = (barLength != 0);
		ta.recycle();

		barPaint = new Paint();
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.FILL);

		barRect = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;
		// A fixed length from the attributes keeps its value, and only an unset length follows the
		// view size.
		if(!hasFixedLength)
		{
			barLength = isHorizontal ? viewWidth : viewHeight;//设置了长度还是用长度
		}
		Logger2.info("debugTest","CustomProgressBar,onSizeChanged, "+viewWidth + " , " + viewHeight + " , " + barLength + " , " + barThickness + " , " + isHorizontal);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (barThickness == 0) return;

		// Example: length 200 at 0.35 fills 70 px.
		int realBarSize = (int) (barLength * displayPercent);//真的偏移量
		int left, top, right, bottom;
		if (isHorizontal)//表示横向
		{
			// Shifting by one bit halves the leftover space. A width of 300 with length 200 gives
			// left 50, and at 0.35 right is 120.
			left = (viewWidth - barLength) >> 1;//左边偏移量
			top = (viewHeight - barThickness) >> 1;
			right = left + realBarSize;//右边偏移量
			bottom = top + barThickness;
		}
		else//表示纵向
		{
			left = (viewWidth - barThickness) >> 1;
			top = (viewHeight - barLength) >> 1;//顶部偏移量
			right = left + barThickness;
			bottom = top + realBarSize;//底部偏移量
		}

		barRect.set(left, top, right, bottom);
		// A corner radius of half the thickness rounds the bar's ends fully across its thickness.
		canvas.drawRoundRect(barRect, (float) (barThickness >> 1), (float) (barThickness >> 1), barPaint);//圆角矩形，目前矩形的上下两边为圆角
	}

	public void setBarColor(int color)
	{
		barColor = color;
		barPaint.setColor(color);
		this.invalidate();
	}

	public void resetPercent()//重置参数，重置百分比
	{
		Logger2.info("debugTest","CustomProgressBar,resetPercent, ");
		pendingPercent = -1;
		if (percentAnimator != null)
		{
			percentAnimator.cancel();
			percentAnimator = null;
		}
		targetPercent = (float) 0;
		displayPercent = (float) 0;
		this.invalidate();
	}

	public void setPercent(float percent)
	{
		// Always forces a refresh, so each animated call restarts from 0 unless an animation or a
		// pending value is already present.
		setPercentAnimated(percent, true, true);
	}

	public void setPercentAnimated(float percent, boolean animation, boolean needForceRefresh)//animation 为false  则没有动画效果
	{
		percent = clampPercent(percent);//百分比固定
		Logger2.info("debugTest", "CustomProgressBar,setPercent, " + targetPercent + " , " + percent + " , " + percent + " , " + animation + " , " + needForceRefresh);
		// needForceRefresh skips the check that the value has changed.
		if (needForceRefresh || percent != targetPercent)//与上次百分比不同，就加入最新的百分比
		{
			if (!animation)
			{
				pendingPercent = -1;
				if (percentAnimator != null)
				{
					percentAnimator.cancel();
					percentAnimator = null;
				}
				targetPercent = percent;
				displayPercent = percent;
				this.invalidate();
				return;
			}

			// While an animation runs, a new value replaces any older pending one instead of
			// starting a second animator.
			if (percentAnimator != null || pendingPercent != -1)//动画进行中或已有待处理值，则记录最新值
			{
				pendingPercent = percent;
				return;
			}
			animateToPercent(percent, needForceRefresh, false);
		}
		else
		{
			pendingPercent = -1;
			Logger2.info("debugTest", "CustomProgressBar,setPercent, 1");
		}
	}

	private void animateToPercent(final float newPercent, boolean needForceRefresh, boolean clearPending)
	{
		if (needForceRefresh || newPercent != targetPercent)
		{
			// A forced refresh animates from 0; otherwise it animates from the previous target,
			// for example 0.4 to 0.7.
			displayPercent = needForceRefresh ? 0 : targetPercent;//强制刷新时从0开始
			targetPercent = newPercent;
			if (clearPending) pendingPercent = -1;
			percentAnimator = ValueAnimator.ofFloat(displayPercent, newPercent);
			percentAnimator.setDuration(100);
			percentAnimator.setInterpolator(new LinearInterpolator());//线性
			percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					displayPercent = (float) animation.getAnimatedValue();//animatedValue是浮点数，通过动画获取对应的一个百分比值，然后重绘
					invalidate();
				}
			});//监听动画当前值
			percentAnimator.addListener(new AnimatorListenerAdapter()//用于监听动画开始事件，动画结束事件，动画取消事件，动画重复事件
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					percentAnimator = null;//动画终止
					if (pendingPercent != -1)
					{
						// The pending value is chained without forcing, and the pending slot is
						// cleared. If it equals the current target, the else branch clears it
						// without animating.
						animateToPercent(pendingPercent, false, true);
					}
				}
			});
			percentAnimator.start();
		}
		else
		{
			pendingPercent = -1;
		}
	}

	private float clampPercent(float value)
	{
		// Example: -0.2 becomes 0 and 1.5 becomes 1.
		return Math.min(Math.max(0, value), 1f);//返回目前百分比，最大值为1   不超过1
	}
}
