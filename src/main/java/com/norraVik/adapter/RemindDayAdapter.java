/*
 * Lists the seven weekdays, Monday first, each with a check image that reflects a parallel boolean
 * array. The names are read from string resources once and kept in a static array shared by every
 * instance. Selection state lives per instance and is changed through setSelected or
 * toggleSelected, both of which refresh the list.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class RemindDayAdapter extends BaseAdapter
{
	private static String[] weekdayNames = null;
	
	/**
	 * Loads the names only on the first call; later calls, from any activity, reuse the array.
	 */
	private static void loadWeekdayNames(BaseActivity dummy)
	{
		if (weekdayNames == null)
		{
			weekdayNames = new String[] {
					dummy.getString(R.string.monday),
					dummy.getString(R.string.tuesday),
					dummy.getString(R.string.wednesday),
					dummy.getString(R.string.thursday),
					dummy.getString(R.string.friday),
					dummy.getString(R.string.saturday),
					dummy.getString(R.string.sunday)
			};
		}
	}
	
	/*******************************
	  member variables
	 *******************************/
	
	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * One flag per weekday at the same index as weekdayNames, so index 0 is Monday and 6 is
	 * Sunday.
	 */
	private boolean[] selected = null;
	
	/*******************************
	  interface methods
	 *******************************/
	
	public RemindDayAdapter(BaseActivity context)
	{
		activity = context;
		inflater = activity.getLayoutInflater();
		
		loadWeekdayNames(activity);
		// Sized from the names, so a fresh adapter starts with all seven days unselected.
		selected = new boolean[weekdayNames.length];
	}
	
	public void setSelected(boolean[] value)
	{
		// Keeps the caller's array itself; it needs at least seven entries or getView fails for
		// the later days.
		selected = value;
		this.notifyDataSetChanged();
	}
	
	public void toggleSelected(int index)
	{
		// index must be 0 to 6; for example, toggling 4 flips Friday.
		selected[index] = !selected[index];
		this.notifyDataSetChanged();
	}
	
	public boolean[] getSelected()
	{
		// Returns the live array, so changes made by the caller show on the next redraw even
		// without a notify.
		return selected;
	}
	
	public boolean hasSelected()
	{
		boolean result = false;
		
		// Stops at the first true flag; an all-false array returns false.
		for (int i=0; i<selected.length; i++)
		{
			if (selected[i])
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/*******************************
	  override BaseAdapter
	 *******************************/
	
	@Override
	public int getCount()
	{
		return weekdayNames.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return weekdayNames[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DayViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.remind_day_item, null);
			holder = new DayViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DayViewHolder) convertView.getTag();
		}
		
		// Name and flag come from the same position, keeping the check image aligned with its day
		// on recycled views.
		holder.bind(weekdayNames[position], selected[position]);
		
		return convertView;
	}
	
	/*******************************
	  inner class - DayViewHolder
	 *******************************/
	
	/**
	 * View Holder Pattern - ViewHolder
	 */
	class DayViewHolder
	{
		private TextView textView = null;
		private ImageView checkView = null;
		
		DayViewHolder(View root)
		{
			textView = (TextView) root.findViewById(R.id.text);
			checkView = (ImageView) root.findViewById(R.id.select);
		}
		
		void bind(String text, boolean isChecked)
		{
			textView.setText(text);
			if(isChecked)
			{
				checkView.setImageResource(R.drawable.photo_item_selected);
			}
			else
			{
				checkView.setImageResource(R.drawable.photo_item_unselected);
			}
		}
	}
}
