/*
 * A text label drawn on a filled shape. onDraw fills a path with fillPaint before the text is
 * drawn, so the color from the XML attribute or a setter shows behind the text. setCRMState maps a
 * numeric state to a color resource and a string resource. Every setter ends with invalidate so
 * the new fill is repainted.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

public class CRMLabelView extends android.support.v7.widget.AppCompatTextView
{
	private PaintFlagsDrawFilter drawFilter;
	private Path fillPath;
	private Paint fillPaint;

	public CRMLabelView(Context context)
	{
		this(context, null);
	}

	public CRMLabelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CRMLabelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Reads index 0 of the styleable as the fill color. When the attribute is absent it falls
		// back to the white color resource.
		final TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.CRMLabelView, defStyle, 0);
		final int color = a.getColor(0, context.getResources().getColor(R.color.white));
		a.recycle();

		this.fillPath = new Path();
		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(color);

		this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// The 15dp left padding sits next to the curved left edge drawn in onDraw, whose bottom
		// end reaches x = 1.1 × height.
		setPadding(dpToPx(15), dpToPx(4), dpToPx(6), dpToPx(4));
	}

	public void setLabelRes(@DrawableRes int colorRes, @StringRes int titleRes)
	{
		this.fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
		setText(titleRes);
		invalidate();
	}

	private void setLabelWithText(@DrawableRes int colorRes, String text)
	{
		this.fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
		setText(text);
		invalidate();
	}

	public void setLabelHex(String colorHex, String text)
	{
		if(!TextUtils.isEmpty(colorHex))
		{
			this.fillPaint.setColor(Color.parseColor(colorHex));
		}
		setText(text);
		invalidate();
	}

	public void setCRMState(int state)
	{
		// Starts with the signed color and the closed text. States 2 to 5 change only the text and
		// keep the signed color. State 7 and unknown states keep the closed text but switch to
		// light gray.
		int colorResId = R.color.crm_business_state_signed_color;
		int descResId = R.string.already_close;
		switch(state)
		{
			case 1: // 跟进中
				colorResId = R.color.crm_business_state_follow_color;
				descResId = R.string.following;

				break;
			case 2: // 已签约
				descResId = R.string.already_signed;

				break;
			case 3:	// 配送中
				descResId = R.string.in_delivery;

				break;
			case 4:	// 已发货
				descResId = R.string.shipments;

				break;
			case 5:	// 回款中
				descResId = R.string.in_payment;

				break;
			case 6:		// 已完成
				colorResId = R.color.crm_label_blue;
				descResId = R.string.finished;

				break;
			case 7:		// 已关闭
				colorResId = R.color.text_light_gray;

				break;
			default:
				colorResId = R.color.text_light_gray;

				break;
		}

		setLabelWithText(colorResId, getResources().getString(descResId));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		this.fillPath.reset();
		this.fillPath.setFillType(Path.FillType.EVEN_ODD);

		final int w = getWidth();
		final int h = getHeight();
		// c is the x where the curve meets the bottom edge. For h = 40 px, c = 44, the control
		// points are (8.8, 8) and (0, 40), and the fill runs from that curve to the right edge.
		final float c = 1.1f * h;

		this.fillPath.moveTo(0, 0);
		this.fillPath.cubicTo(0.2f * c, 0.2f * h, 0, h, c , h);
		this.fillPath.lineTo(w, h);
		this.fillPath.lineTo(w, 0);
		this.fillPath.close();

		// The filter turns on anti-aliasing and bitmap filtering for this canvas. The fill is
		// drawn before super.onDraw so the text lands on top of it.
		canvas.setDrawFilter(this.drawFilter);
		canvas.drawPath(this.fillPath, this.fillPaint);
		super.onDraw(canvas);
	}

	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 2.75 gives
		// 41.25 + 0.5 = 41.75, which becomes 41.
		return (int) (dp * displayMetrics.density + 0.5);
	}
}
