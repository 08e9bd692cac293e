/*
 * Shows a list of strings, one per copy_links_item row, with each string in the row's name
 * TextView. The adapter keeps a reference to the caller's list rather than a copy. setHashList
 * swaps that list and makes the attached view rebind.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

import java.util.ArrayList;

public class CopyLinksAdapter extends BaseAdapter {

	private BaseActivity m_act = null;
	private LayoutInflater m_inflater = null;
	private ArrayList<String> m_list = null;

	public CopyLinksAdapter(BaseActivity _act, ArrayList<String> _list) {
		m_act = _act;
		m_list = _list;
		m_inflater = m_act.getLayoutInflater();
	}

	/**
	 * The new list must not be null, since getCount calls size on it; notifyDataSetChanged makes
	 * the view query getCount and getView again.
	 */
	public void setHashList(ArrayList<String> _list) {
		m_list = _list;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return m_list.size();
	}

	@Override
	public Object getItem(int position) {

		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in its tag, so only new rows are inflated and
		// looked up; either way the row is rebound to the string at position.
		LinkViewHolder _item = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.copy_links_item, null);
			_item = new LinkViewHolder(convertView);
			convertView.setTag(_item);
		} else {
			_item = (LinkViewHolder) convertView.getTag();
		}

		_item.setLinkViewData(m_list.get(position));

		return convertView;
	}

	public class LinkViewHolder {
		public TextView m_link = null;

		public LinkViewHolder(View _view) {
			m_link = (TextView) _view.findViewById(R.id.name);
		}

		public void setLinkViewData(String _link) {
			m_link.setText(_link);
		}
	}

}
