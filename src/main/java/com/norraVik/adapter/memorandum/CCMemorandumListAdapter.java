/*
 * Backs a list view with the memos held by the MemorandumFG passed in, reading its list on every
 * count and bind call. Each row layout is inflated once and then reused: its MemoIndexViewHolder
 * is stored as the view tag and rebound to the memo at the current position. A row shows an icon
 * picked from the memo's priority, the memo's snapshot text, and an update date and time formatted
 * from one stored time value. onRefresh asks the owning activity to send the memo-index request
 * message, and onPull does nothing.
 */
package com.norraVik.adapter.memorandum;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.memorandum.MemorandumIndexActivity;
import com.norraVik.misc.CCClock;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.foreground.MemorandumFG;
import com.norraVik.processPM.MemorandumPM;

public class CCMemorandumListAdapter extends BaseAdapter {

	public static final int ST_HIDE = 0;
	public static final int ST_PULLING = 1;
	public static final int ST_REFRESHING = 2;

	private MemorandumIndexActivity m_memoAct = null;
	private LayoutInflater m_inflater = null;
	private MemorandumFG m_memoFG = null;

	private int m_refreshST = ST_HIDE;
	private static final String DATE_FORMAT = "yyyy-MM-dd";	//顯示格式
	private static final String TIME_FORMAT = "HH:mm";	//時間格式


	public CCMemorandumListAdapter(MemorandumIndexActivity _act, MemorandumFG _memoFG) {
		m_memoAct = _act;
		m_inflater = _act.getLayoutInflater();
		m_memoFG = _memoFG;
	}

	@Override
	public int getCount() {
		return m_memoFG.getMemoList().size();
	}

	@Override
	public Object getItem(int position) {
		return m_memoFG.getMemoByPosition(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not tied to a memo and changes when the list order
		// changes.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemoIndexViewHolder _item = null;

		// A null convertView means the list has no recycled row to offer, so a new one is inflated
		// and its holder attached; otherwise the holder saved in the tag is reused and no
		// findViewById lookups are repeated.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.memo_list_item, null);
			_item = new MemoIndexViewHolder(convertView);
			convertView.setTag(_item);
		} else {
			_item = (MemoIndexViewHolder)convertView.getTag();
		}
		// Always rebinds, because a recycled row still shows whichever memo it displayed before.
		_item.setMemoIndexViewData(m_memoFG.getMemoByPosition(position));
		return convertView;
	}

	public void onPull() {
	}

	/**
	 * Only sends the request; the rows change only when the memo list inside m_memoFG changes and
	 * the adapter is notified.
	 */
	public void onRefresh() {
		MemorandumPM _pm = MemorandumPM.getGetMemoIndexPM();
		m_memoAct.sendMessage(_pm);
	}

	public class MemoIndexViewHolder {
		private ImageView m_prio = null;
		private TextView m_memoTitle = null;
		private TextView m_updateDate = null;
		private TextView m_updateTime = null;

		public MemoIndexViewHolder(View _view) {
			m_prio = (ImageView)_view.findViewById(R.id.iv_grio);
			m_memoTitle = (TextView)_view.findViewById(R.id.memo_title);
			m_updateDate = (TextView)_view.findViewById(R.id.date);
			m_updateTime = (TextView)_view.findViewById(R.id.time);
		}


		/**
		 * Priorities 0–2 map to memo_prio1, 3 to memo_prio2, and 4–5 to memo_prio3; any other
		 * value, such as -1 or 9, falls to the default and shows memo_prio2, the same icon as 3.
		 */
		public void setMemoIndexViewData(Memorandum _memo) {

			switch (_memo.getPrio()) {
			case 0:
			case 1:
			case 2:
				m_prio.setImageResource(R.drawable.memo_prio1);
				break;
			case 3:
				m_prio.setImageResource(R.drawable.memo_prio2);
				break;
			case 4:
			case 5:
				m_prio.setImageResource(R.drawable.memo_prio3);
				break;
			default:
				m_prio.setImageResource(R.drawable.memo_prio2);
				break;

			}

			m_memoTitle.setText(_memo.getSnapShots());

			// Both text fields are formatted from this one value, so the date and time shown
			// always describe the same moment.
			int _seconds = _memo.getUpdateTime();
			m_updateDate.setText(CCClock.getTime(_seconds, DATE_FORMAT));
			m_updateTime.setText(CCClock.getTime(_seconds, TIME_FORMAT));
		}
	}

}
