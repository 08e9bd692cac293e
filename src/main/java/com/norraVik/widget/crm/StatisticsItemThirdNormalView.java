/*
 * A statistics item variant with three rows, each a LinearLayout holding a main text and a sub
 * text, under the iThirdNormalItem section. bindAttributes fills three parallel arrays indexed by
 * row 0 to 2, and the row setters pick entries from them by that index.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class StatisticsItemThirdNormalView extends StatisticsItemBaseView
{
	private LinearLayout[] rowLayouts;
	private TextView[] contentViews;
	private TextView[] subContentViews;

	public StatisticsItemThirdNormalView(Context context)
	{
		this(context, null);
	}

	public StatisticsItemThirdNormalView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StatisticsItemThirdNormalView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getSubItemId()
	{
		return R.id.iThirdNormalItem;
	}

	@Override
	protected void bindAttributes(TypedArray a, View parent)
	{
		super.bindAttributes(a, parent);

		// The arrays are sized 3 to match getMaxSize, and index r in each array belongs to the
		// same row.
		final int length = 3;
		rowLayouts = new LinearLayout[length];
		contentViews = new TextView[length];
		subContentViews = new TextView[length];

		rowLayouts[0] = (LinearLayout)parent.findViewById(R.id.rlFirstContent);
		contentViews[0] = (TextView)parent.findViewById(R.id.tvFirstContent);
		subContentViews[0] = (TextView)parent.findViewById(R.id.tvFirstSubContent);
		rowLayouts[1] = (LinearLayout)parent.findViewById(R.id.rlSecondContent);
		contentViews[1] = (TextView)parent.findViewById(R.id.tvSecondContent);
		subContentViews[1] = (TextView)parent.findViewById(R.id.tvSecondSubContent);
		rowLayouts[2] = (LinearLayout)parent.findViewById(R.id.rlThirdContent);
		contentViews[2] = (TextView)parent.findViewById(R.id.tvThirdContent);
		subContentViews[2] = (TextView)parent.findViewById(R.id.tvThirdSubContent);
	}

	public int getMaxSize()
	{
		return 3;
	}

	public void setRowContent(int row, final String content)
	{
		// Only the upper bound is checked: a row of 3 or more is ignored, while a negative row
		// throws ArrayIndexOutOfBoundsException.
		if(row <= 2)
			contentViews[row].setText(content);
	}

	public void setRowSubContent(int row, final String subContent)
	{
		if(row <= 2)
			subContentViews[row].setText(subContent);
	}

	public void setRowVisible(int row, boolean visible)
	{
		// GONE takes the row out of the layout, so the rows below it move up.
		if(row <= 2)
			rowLayouts[row].setVisibility(visible? VISIBLE: GONE);
	}
}
