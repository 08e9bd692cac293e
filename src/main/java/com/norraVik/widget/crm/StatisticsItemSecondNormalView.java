/*
 * A statistics item variant with two content blocks, each a main text and a sub text, under the
 * iSecondNormalItem section. bindAttributes calls the base first, then looks up the four text
 * views in the given parent. Each setter writes to one of those views, in both a String form and a
 * string-resource form, and relies on that lookup having run.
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
 * 上下有共计的两个分布局
 */
public class StatisticsItemSecondNormalView extends StatisticsItemBaseView
{
	private TextView firstContentView;
	private TextView firstSubContentView;
	private TextView secondContentView;
	private TextView secondSubContentView;

	public StatisticsItemSecondNormalView(Context context)
	{
		this(context, null);
	}

	public StatisticsItemSecondNormalView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StatisticsItemSecondNormalView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getSubItemId()
	{
		return R.id.iSecondNormalItem;
	}

	@Override
	protected void bindAttributes(TypedArray a, View parent)
	{
		super.bindAttributes(a, parent);

		// All four lookups use the same parent. If the layout lacks an id, findViewById returns
		// null and the matching setters throw.
		firstContentView = (TextView)parent.findViewById(R.id.tvFirstContent);
		firstSubContentView = (TextView)parent.findViewById(R.id.tvFirstSubContent);
		secondContentView = (TextView)parent.findViewById(R.id.tvSecondContent);
		secondSubContentView = (TextView)parent.findViewById(R.id.tvSecondSubContent);
	}

	public void setFirstContent(final String content)
	{
		firstContentView.setText(content);
	}

	/**
	 * Takes a string resource id, not a number to display; a raw count passed here would be looked
	 * up as a resource.
	 */
	public void setFirstContent(@StringRes int resId)
	{
		firstContentView.setText(resId);
	}

	public void setFirstSubContent(final String subContent)
	{
		firstSubContentView.setText(subContent);
	}

	public void setFirstSubContent(@StringRes int resId)
	{
		firstSubContentView.setText(resId);
	}

	public void setSecondContent(final String content)
	{
		secondContentView.setText(content);
	}

	public void setSecondContent(@StringRes int resId)
	{
		secondContentView.setText(resId);
	}

	public void setSecondSubContent(final String subContent)
	{
		secondSubContentView.setText(subContent);
	}

	public void setSecondSubContent(@StringRes int resId)
	{
		secondSubContentView.setText(resId);
	}
}
