/*
 * A statistics item showing up to three top staff entries, each a RankItem wrapping one of three
 * person layouts. bindAttributes builds one RankItem per layout id and gives each a medal by
 * position: gold, silver, bronze. Callers then fill, show or hide the entries by index through
 * getRankItem, bounded by getMaxSize.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.crm.CRMExcellentStaff;
import com.norraVik.viewData.ImageViewData;

/**
 * 最优员工布局
 */
@SuppressWarnings("ConstantConditions")
public class StatisticsItemRankView extends StatisticsItemBaseView
{
	/**
	 * Parallel arrays: index i pairs a layout with its default medal, so they need the same
	 * length.
	 */
	private static final int[] rankLayoutIds = {R.id.rlFirstPerson, R.id.rlSecondPerson, R.id.rlThirdPerson};
	private static final int[] medalDrawables = {R.drawable.medal_gold, R.drawable.medal_silver, R.drawable.medal_bronze};

	private RankItem[] rankItems;

	public StatisticsItemRankView(Context context)
	{
		this(context, null);
	}

	public StatisticsItemRankView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StatisticsItemRankView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getSubItemId()
	{
		return R.id.iRankItem;
	}

	@Override
	protected void bindAttributes(TypedArray a, View parent)
	{
		super.bindAttributes(a, parent);

		final int length = rankLayoutIds.length;
		rankItems = new RankItem[length];
		for (int i = 0; i < length; i++)
		{
			rankItems[i] = new RankItem(i, (RelativeLayout) parent.findViewById(rankLayoutIds[i]));
		}
	}

	public RankItem getRankItem(int index)
	{
		// An index outside 0 to getMaxSize() - 1 throws ArrayIndexOutOfBoundsException. rankItems
		// stays null until bindAttributes has run.
		return rankItems[index];
	}

	public int getMaxSize()
	{
		return rankLayoutIds.length;
	}

	//rlFirstPerson
	//-RelativeLayout.ivHead
	//-RelativeLayout.ivCup
	//-RelativeLayout.tvName
	//-RelativeLayout.tvContent
	public class RankItem
	{
		RelativeLayout container;
		ImageView headView;
		ImageView cupView;
		TextView nameView;
		TextView contentView;

		RankItem(int i, RelativeLayout layout)
		{
			container = layout;
			headView = (ImageView) container.findViewById(R.id.ivHead);
			cupView = (ImageView) container.findViewById(R.id.ivCup);
			nameView = (TextView) container.findViewById(R.id.tvName);
			contentView = (TextView) container.findViewById(R.id.tvContent);
			// Sets the default medal by position; setCup may later replace or hide it.
			cupView.setImageResource(medalDrawables[i]);
		}

		/**
		 * 设置是否显示
		 * @param visible
		 */
		public void setVisible(boolean visible)
		{
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/**
		 * 设置奖杯图标，没有对应图标时隐藏
		 */
		public void setCup(int cup)
		{
			// A resource id of 0 or less from CRMExcellentStaff means no icon, so the cup view is
			// hidden rather than keeping the position medal.
			final int resId = CRMExcellentStaff.getCupDrawable(cup);
			if (resId > 0)
			{
				cupView.setVisibility(View.VISIBLE);
				cupView.setImageResource(resId);
			}
			else
			{
				cupView.setVisibility(View.GONE);
			}
		}

		public void setName(final String name)
		{
			nameView.setText(name);
		}

		public void setContent(final String content)
		{
			contentView.setText(content);
		}

		public void loadHead(BaseActivity context, ImageViewData avatarId)
		{
			// ImageViewData does the loading; this view only supplies the target ImageView.
			avatarId.loadInto(context, headView);
		}
	}
}
