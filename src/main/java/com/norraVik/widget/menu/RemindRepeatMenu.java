/*
 * Lets the user choose how a reminder repeats from a six-row list and writes the choice back into
 * the reminder data. Call show first with the detail view and data: it marks the row matching the
 * current loop type and displays the pop-up. A tap converts the row to a loop type. Row 2 opens a
 * weekday picker and updates the data only when that dialog returns. Other rows update at once,
 * refresh the detail view and dismiss.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.RemindRepeatAdapter;
import com.norraVik.view.remind.RemindDetailView;
import com.norraVik.viewData.RemindItemData;
import com.norraVik.widget.StringCallback;
import com.norraVik.widget.WeekdayPickerDialog;

/**
 *
 * 提醒重复 选择菜单
 *
 */

public class RemindRepeatMenu extends BasePopupMenu
{
	/**
	 * Shared by every instance and filled once from the first activity passed to loadLabels; the
	 * row order here must match toRemindType and toRepeatIndex.
	 */
	private static String[] repeatLabels = null;

	private RemindDetailView detailView = null;
	private RemindItemData remindData = null;

	private ListView repeatList = null;
	private RemindRepeatAdapter adapter = null;
	private WeekdayPickerDialog customDialog = null;

	private static int layoutId = R.layout.remind_detail_repeat;

	private static void loadLabels(BaseActivity activity)
	{
		if (RemindRepeatMenu.repeatLabels == null)
		{
			RemindRepeatMenu.repeatLabels = new String[] { activity.getString(R.string.remind_looptype_never), activity.getString(R.string.remind_looptype_per_day), activity.getString(R.string.remind_looptype_per_week),
					activity.getString(R.string.remind_looptype_per_month), activity.getString(R.string.remind_looptype_last_day_per_month), activity.getString(R.string.remind_looptype_per_year) };
		}
	}

	public RemindRepeatMenu(BaseActivity activity)
	{
		super(activity, RemindRepeatMenu.layoutId);

		this.repeatList = (ListView) this.contentView.findViewById(R.id.remind_repeat_list);
		RemindRepeatMenu.loadLabels(this.activity);
		this.adapter = new RemindRepeatAdapter(this.activity, RemindRepeatMenu.repeatLabels);
		this.repeatList.setAdapter(this.adapter);

		// 点击选项
		this.repeatList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int remindType = RemindRepeatMenu.this.toRemindType(position);
				// Without a bound view and data, or for a position outside 0 to 5, the tap only
				// closes the menu.
				if (RemindRepeatMenu.this.detailView == null || RemindRepeatMenu.this.remindData == null || remindType == -1)
				{
					RemindRepeatMenu.this.dismiss();
					return;
				}

				if (remindType == 3 || remindType == 10) // 自定义
				{
					// The pop-up stays open while the picker is up; it closes only from the
					// picker's result, which stores loop type 10 and the picked days string.
					RemindRepeatMenu.this.customDialog = new WeekdayPickerDialog(RemindRepeatMenu.this.activity, RemindRepeatMenu.this.remindData.getDays(), new StringCallback()
					{

						@Override
						public void onResult(String data)
						{
							RemindRepeatMenu.this.remindData.setLoopType(10);
							RemindRepeatMenu.this.remindData.setDays(data);
							RemindRepeatMenu.this.detailView.refreshRepeatView();
							RemindRepeatMenu.this.dismiss();
						}
					});

					if (RemindRepeatMenu.this.customDialog != null && !RemindRepeatMenu.this.activity.isFinishing())
					{
						RemindRepeatMenu.this.customDialog.show();
					}
				} else
				{
					RemindRepeatMenu.this.remindData.setLoopType(remindType);
					RemindRepeatMenu.this.detailView.refreshRepeatView();
					RemindRepeatMenu.this.dismiss();
				}
			}
		});
	}

	private int getRepeatIndex()
	{
		// The label count, six, is what itemHeight receives for placing the pop-up.
		return this.itemHeight(RemindRepeatMenu.repeatLabels.length);
	}

	public void show(final RemindDetailView detailView, final RemindItemData remindData)
	{
		this.detailView = detailView;
		this.remindData = remindData;
		if (this.remindData != null)
		{
			this.adapter.setSelectedIndex(this.toRepeatIndex(this.remindData.getLoopType()));
		}

		this.showAtLocation(this.activity.getCurrentView().getView(), this.getRepeatIndex());
	}

	private int toRepeatIndex(int remindType)
	{
		// Types 3 and 10 both map to row 2, so a type-3 reminder picked again comes back as 10;
		// any unlisted type selects row 0.
		switch (remindType)
		{
			case 2:
				return 1;
			case 3:
			case 10:
				return 2;
			case 5:
				return 3;
			case 6:
				return 5;
			case 11:
				return 4;
		}

		return 0;
	}

	private int toRemindType(int repeatIndex)
	{
		switch (repeatIndex)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 10;
			case 3:
				return 5;
			case 4:
				return 11;
			case 5:
				return 6;
		}

		return -1;
	}
}
