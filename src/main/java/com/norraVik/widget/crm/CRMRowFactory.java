/*
 * Builds a full-width two-column row in code: a RelativeLayout with 20dp top and bottom margins
 * holding one TextView pinned to the left edge and one pinned to the right. Both labels share the
 * same black 16sp style and differ only in their alignment rule.
 */
package com.norraVik.widget.crm;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;

public class CRMRowFactory
{
	public static RelativeLayout createRow(BaseActivity context, final String leftStr, final String rightStr)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, ScreenInfo.dipToPx(20.0F, context), 0, ScreenInfo.dipToPx(20.0F, context));
		RelativeLayout container = new RelativeLayout(context);
		container.setLayoutParams(layoutParams);
		container.addView(createLabel(context, leftStr, true));
		container.addView(createLabel(context, rightStr, false));
		return container;
	}

	private static TextView createLabel(BaseActivity context, final String str, boolean left)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left flag only decides which parent edge the label is pinned to. Text gravity stays
		// LEFT for both labels.
		params.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView tv = new TextView(context);
		tv.setTextColor(context.getColorRes(R.color.text_black));
		// setTextSize(int) uses scaled pixels (sp), so the text follows the user's font scale.
		tv.setTextSize(16);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(params);
		tv.setText(str);
		return tv;
	}
}
