/*
 * Lists accounts that have logged in before, each with a head image, its name with digit ID, and a
 * delete button. setFileMgr fills the list by reading one saved record from each entry in the user
 * directory. Lookups and removal then work on that in-memory list. A delete tap does not change
 * the list itself; it hands the record to the DeleteUserLoginHistory callback.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileMgr;
import com.norraVik.misc.CCBitmapHead;
import com.norraVik.objmgr.HistoryLoginUserData;

import java.io.File;
import java.util.ArrayList;

public class UserPopupAdapter  extends BaseAdapter{
	private ArrayList<HistoryLoginUserData> m_data = null;
	private LayoutInflater m_inflater = null;
	private CCBitmapHead m_bitmapHead = null;
	private DeleteUserLoginHistory m_cb = null;

	public UserPopupAdapter(BaseActivity _act, DeleteUserLoginHistory _cb) {
		m_data = new ArrayList<HistoryLoginUserData>();
		m_inflater = _act.getLayoutInflater();
		m_bitmapHead = _act.getMainApp().getCCBitmapHead();
		m_cb = _cb;
	}

	public void setFileMgr(FileMgr _fMgr) {
		String _path = _fMgr.getPath("USER");
		File _dir = new File(_path);
		// File.list returns null when the path is not a readable directory; in that case the
		// current list is kept rather than cleared.
		String _list[] = _dir.list();

		if (_list != null) {
			m_data.clear();
			for (int i = 0; i < _list.length; i++) {
				// Each record path is the user path joined directly with the entry name, then the
				// separator and the U_MISC directory. Entries whose record reads as null are left
				// out.
				HistoryLoginUserData _data = HistoryLoginUserData.read(_path + _list[i]
						+ File.separator + _fMgr.getIDdir("U_MISC"));

				if (_data != null) {
					m_data.add(_data);
				}
			}
		}
	}

	public HistoryLoginUserData containsHistoryLoginUserData(String _userName) {
		if (_userName == null || _userName.equals("")){
			return null;
		}

		for (HistoryLoginUserData _data : this.m_data) {
			// A match on either the name or the digit ID counts, and the first matching record in
			// list order is returned.
			if (_data.getName().equals(_userName) || _data.getDigitID().equals(_userName)) {
				return _data;
			}
		}
		return null;
	}

	public void removeHistoryLoginUserData(String _userName) {
		int _id = 0;
		boolean _isHandle = false;

		for (HistoryLoginUserData _data : this.m_data) {
			// Unlike the lookup above, removal matches only the name. _id counts the entries
			// passed, so when the loop breaks it is the index of the first match; when no name
			// matches, nothing is removed.
			if (_data.getName().equals(_userName)) {
				_isHandle = true;
				break;
			}
			_id++;
		}

		if (_isHandle) {
			this.m_data.remove(_id);
		}
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LoginUserViewHolder _item = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.user_item, null);
			_item = new LoginUserViewHolder(convertView);
		} else {
			_item = (LoginUserViewHolder) convertView.getTag();
		}

		convertView.setTag(_item);
		_item.setLoginUserData(position, m_data.get(position));

		return convertView;
	}

	class LoginUserViewHolder {
		private ImageView m_head = null;
		private TextView m_name = null;
		private ImageView m_delete = null;
		private RelativeLayout m_line = null;
		private int m_index = -1;

		public LoginUserViewHolder(View _view) {
			m_head = (ImageView) _view.findViewById(R.id.head);
			m_name = (TextView) _view.findViewById(R.id.email);
			m_delete = (ImageView) _view.findViewById(R.id.delete);
			m_line = (RelativeLayout) _view.findViewById(R.id.line);
		}

		public void setLoginUserData(int _index,HistoryLoginUserData _data) {
		    m_index = _index;
            // The divider line is hidden for the first row only, so no line sits above the top
            // entry.
            m_line.setVisibility(_index == 0 ? View.GONE : View.VISIBLE);
			Drawable _dr = _data.getHeadDrawable(m_bitmapHead, true);
			if (_dr != null) {
				m_head.setImageDrawable(_dr);
			}
			m_name.setText(_data.getNameWithDigitID());
			
			// A new listener is set on each bind. It reads m_index when clicked, so it reports the
			// record at the position this row was last bound to.
			m_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    //由于delete没设置tag，所以用index来判断操作是否有效
				    if( m_cb != null && m_index != -1){
				        m_cb.onDeleteUserLoginHistory(m_data.get(m_index));
				    }
				}
			});
		}
	}
}
