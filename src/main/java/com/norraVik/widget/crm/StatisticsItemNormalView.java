/*
 * A statistics item variant with one main text and one sub text. It overrides getSubItemId to
 * return iNormalItem, and overrides bindAttributes to look up tvContent and tvSubContent in the
 * given parent. The setters write to those views, so they need bindAttributes to have run first.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;

/**
 * 只有一个标题和底部状态提示的布局
 */
public class StatisticsItemNormalView extends StatisticsItemBaseView
{
	private TextView contentView;
	private TextView subContentView;

	public StatisticsItemNormalView(Context context)
	{
		this(context, null);
	}

	public StatisticsItemNormalView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StatisticsItemNormalView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void bindAttributes(TypedArray a, View parent)
	{
		// Runs the base implementation first, then looks up this variant's two text views in the
		// same parent.
		super.bindAttributes(a, parent);
		contentView = (TextView)parent.findViewById(R.id.tvContent);
		subContentView = (TextView)parent.findViewById(R.id.tvSubContent);
	}

	@Override
	protected int getSubItemId()
	{
		return R.id.iNormalItem;
	}

	public void setContent(final String content)
	{
		contentView.setText(content);
	}

	/**
	 * The int overloads take a string resource id, not a number to display.
	 */
	public void setContent(@StringRes int resId)
	{
		contentView.setText(resId);
	}

	public void setSubContent(final String subContent)
	{
		subContentView.setText(subContent);
	}

	public void setSubContent(@StringRes int resId)
	{
		subContentView.setText(resId);
	}
}
