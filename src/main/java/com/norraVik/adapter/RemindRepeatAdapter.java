/*
 * Shows a fixed array of repeat options as a single-choice list with rounded group backgrounds.
 * The row set through setSelectedIndex shows a check mark and every other row hides it.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class RemindRepeatAdapter extends BaseAdapter
{
	/*******************************
	member variables
	 *******************************/
	
	private String[] items = null;
	/**
	 * Starts at 0, so the first option is checked by default; an index outside the array checks
	 * nothing.
	 */
	private int selectedIndex = 0;
	private LayoutInflater inflater = null;
	private BaseActivity activity = null;
	
	public RemindRepeatAdapter(BaseActivity act, String[] array)
	{
		activity = act;
		inflater = activity.getLayoutInflater();
		items = array;
	}
	
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		return items[position];
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RepeatViewHolder holder = null;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.remind_detail_repeat_item, null);
			holder = new RepeatViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RepeatViewHolder) convertView.getTag();
		}
		
		// Selection is computed per row from selectedIndex, so a recycled view does not keep a
		// stale check.
		holder.bind(items[position], position, (position == selectedIndex));
		
		return convertView;
	}
	
	class RepeatViewHolder
	{
		private RelativeLayout layout = null;
		private TextView nameView = null;
		private ImageView checkView = null;
		
		private int position = 0;
		
		RepeatViewHolder(View root)
		{
			layout = (RelativeLayout) root.findViewById(R.id.rl_leave_type);
			nameView = (TextView) root.findViewById(R.id.repeat_name);
			checkView = (ImageView) root.findViewById(R.id.is_selected);
		}
		
		void bind(String name, int pos, boolean isSelected)
		{
			nameView.setText(name);
			
			// The first row gets the top corners and the last row the bottom ones; with a single
			// option pos 0 is tested first, so that row gets the top style.
			if (pos == 0)
			{
				layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_top);
			}
			else if (pos == items.length-1)
			{
				layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_bottom);
			}
			else
			{
				layout.setBackgroundResource(R.drawable.base_buttons_menu_round_corner_button_normal);
			}
			
			if(isSelected)
			{
				checkView.setVisibility(View.VISIBLE);
			}
			else
			{
				// GONE rather than INVISIBLE, so unchecked rows do not reserve space for the mark.
				checkView.setVisibility(View.GONE);
			}
			
			// Records the row index last bound to this holder.
			position = pos;
		}
	}
}
