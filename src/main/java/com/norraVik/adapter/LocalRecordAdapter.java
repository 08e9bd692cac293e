/*
 * Lists local voice recordings held in a HashList keyed by string, in the list's index order, with
 * one recycled row per record. Each bind shows the recording's formatted time and file name and
 * wires the upload area to report that record to the SelectListener. The list is read directly at
 * draw time, so changes to the map show after the list view redraws.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.viewData.RTVRecordItemData;

public class LocalRecordAdapter extends BaseAdapter {

	private BaseActivity activity = null;
	private LayoutInflater inflater = null;
	private HashList<String, RTVRecordItemData> recordMap = null;
	private SelectListener selectListener = null;

	public LocalRecordAdapter(BaseActivity activity, HashList<String, RTVRecordItemData> recordMap) {
		this.activity = activity;
		this.recordMap = recordMap;
		this.inflater = this.activity.getLayoutInflater();
	}

	/**
	 * Must be set before any upload area is tapped; the click handler calls it without checking
	 * for null.
	 */
	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		return this.recordMap.size();
	}

	@Override
	public Object getItem(int position) {
		return this.recordMap.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalRecordHolder holder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.act_check_my_local_record_item, null);
			holder = new LocalRecordHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LocalRecordHolder) convertView.getTag();
		}

		// Row data comes by index through getAt, the same lookup getItem uses.
		holder.bind(this.recordMap.getAt(position));

		return convertView;
	}

	/**
	 * 选择录音监听
	 */
	public static interface SelectListener {
		void onRecordSelected(RTVRecordItemData viewItem);
	}

	/**
	 * 本地录音列表条目
	 */
	class LocalRecordHolder {
		// itemView
		private TextView nameTv;
		private TextView timeTv;
		private RelativeLayout uploadLayout;

		LocalRecordHolder(View view) {
			this.nameTv = (TextView) view.findViewById(R.id.recordName);
			this.timeTv = (TextView) view.findViewById(R.id.recordTime);
			this.uploadLayout = (RelativeLayout) view.findViewById(R.id.recordUpload);
		}

		void bind(final RTVRecordItemData viewData) {
			String timeStr = TimeUtil.formatMillisTime(viewData.getRecordTime(), "mm:ss");
			Logger2.wtf("realTimeVoice ", "测试 MemberHolder(setViewData) : viewdata=" + viewData
					+ ",timeStr=" + timeStr);
			this.timeTv.setText(timeStr);
			this.nameTv.setText(viewData.getFileName());
			// A new listener is set on every bind and captures this bind's record, so a recycled
			// row reports the record it currently shows rather than an earlier one.
			this.uploadLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LocalRecordAdapter.this.selectListener.onRecordSelected(viewData);
				}
			});
		}

	}
}
