/*
 * Month-day picker: a seven-column grid whose adapter shows days 1 to dayCount and then blank
 * cells up to the end of the row. Callers pass the day count and the selected zero-based positions
 * through setDays, then call refresh to redraw; selected days get a highlighted background and
 * white text. Taps on blank cells are dropped, and only taps on real days reach the listener set
 * with setOnItemClickListener.
 */
package com.norraVik.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;

public class CommonMonthView extends RelativeLayout implements AdapterView.OnItemClickListener {
	private BaseActivity activity = null;
	private MonthAdapter adapter = null;
	private AdapterView.OnItemClickListener itemClickListener = null;

	private int dayCount = 0;
	private int cellCount = 0;
	private ConcurrentObjectList<Integer> selectedDays = null;

	public CommonMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a BaseActivity, since inflation and colors come from it.
		init((BaseActivity) context);
	}

	public CommonMonthView(Context context) {
		super(context);
		init((BaseActivity) context);
	}

	private void init(BaseActivity activity) {
		this.activity = activity;

		LayoutInflater inflater = activity.getLayoutInflater();
		inflater.inflate(R.layout.common_month_view, this);

		GridViewForSv gridView = (GridViewForSv) findViewById(R.id.gv_select_repeat_month);
		adapter = new MonthAdapter();
		gridView.setAdapter(adapter);
		// Seven columns match the rounding in setDays, so every row is full.
		gridView.setNumColumns(7);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past dayCount are padding cells.
		if (position < dayCount) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(parent, view, position, id);
			}
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	// ---------------------------------------------------------Public Function
	public void setDays(int dayCount, ConcurrentObjectList<Integer> selectedDays) {
		this.dayCount = dayCount;
		// Rounds up to a multiple of 7: 31 days gives ((31 - 1) / 7 + 1) * 7 = 35 cells, and 28
		// gives 28; 0 days gives 7 blank cells, since -1 / 7 is 0 in Java.
		this.cellCount = ((this.dayCount - 1) / 7 + 1) * 7;
		// Until setDays runs, cellCount is 0, so no cell binds and the null list is never read.
		this.selectedDays = selectedDays;
	}

	public void refresh() {
		if (adapter != null) {
			// setDays only stores values; this makes the grid rebuild its cells.
			adapter.notifyDataSetChanged();
		}
	}

	// --------------------------------------------------------------------Inner Class
	private class MonthAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		MonthAdapter() {
			inflater = activity.getLayoutInflater();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cellCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DayViewHolder holder = null;
			// Inflates only when no recycled view is offered; otherwise the holder is taken back
			// from the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.select_repeat_month_item, null);
				holder = new DayViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (DayViewHolder) view.getTag();
			}

			holder.bind(position);
			return view;
		}

		private class DayViewHolder {
			private LinearLayout container = null;
			private RelativeLayout dayBackground = null;
			private TextView dayText = null;

			DayViewHolder(View view) {
				container = (LinearLayout) view.findViewById(R.id.ll_select_repeat);
				dayBackground = (RelativeLayout) view.findViewById(R.id.rl_select_repeat);
				dayText = (TextView) view.findViewById(R.id.tv_select_repeat);

				// Row height is a seventh of the display width; for example, 1080px gives rows of
				// 154px.
				int width = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
				layoutParams.height = width / 7;
				container.setLayoutParams(layoutParams);
			}

			void bind(int position) {
				if (position < dayCount) {
					dayText.setVisibility(View.VISIBLE);
					dayText.setText(String.valueOf(position + 1));

					// The lookup uses the zero-based position, so day 1 is looked up as 0.
					if (selectedDays.contains(position)) {
						dayBackground.setBackgroundResource(R.drawable.cc_bg_calendar_current);
						dayText.setTextColor(activity.getColorRes(R.color.white));
					} else {
						dayBackground.setBackgroundColor(activity.getColorRes(R.color.transpant));
						dayText.setTextColor(activity.getColorRes(R.color.work_report_color));
					}
				} else {
					// Blank cells hide their text and clear the background, since a recycled view
					// may still look like a selected day.
					dayText.setVisibility(View.GONE);
					dayBackground.setBackgroundColor(activity.getColorRes(R.color.transpant));
				}
			}
		}
	}
}
