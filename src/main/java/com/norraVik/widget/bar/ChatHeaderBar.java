/*
 * Extends the shared page header with chat-only parts: an offline note, a total-unread badge and
 * two optional header areas, each toggled together with a spacer layout. All views are looked up
 * in the parent passed in, and the activity is kept only to read string resources.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

public class ChatHeaderBar extends PageHeaderBar {
	private BaseActivity m_act = null;
	private TextView m_onlineState = null;
	private TextView m_totalUnreadNum = null;
	private RelativeLayout m_extra = null;
	private RelativeLayout m_blank1 = null;
	private RelativeLayout m_blank2 = null;
	private RelativeLayout m_image = null;
	
	public ChatHeaderBar(BaseActivity _act, View _parent) {
		super(_parent);
		m_act = _act;
		m_onlineState = (TextView) _parent.findViewById(R.id.online_st);
		m_totalUnreadNum = (TextView) _parent.findViewById(R.id.not_read_num);
		m_extra = (RelativeLayout) _parent.findViewById(R.id.extra_layout);
		m_blank1 = (RelativeLayout) _parent.findViewById(R.id.blank1);
		m_blank2 = (RelativeLayout) _parent.findViewById(R.id.blank2);
		m_image = (RelativeLayout) _parent.findViewById(R.id.image_layout);
	}
	
	public void showOfflineState(boolean _isOnline, int _identifyState) {
		// The note shows only while the contact is offline; when online it becomes GONE and its
		// old text is left in place.
		m_onlineState.setVisibility(_isOnline ? View.GONE : View.VISIBLE);
		if(!_isOnline) {
			// 12: the user has left the company
			if(_identifyState == 12) {
				m_onlineState.setText(m_act.getStringRes(R.string.leave_company_with_brackets));
			}else{
				m_onlineState.setText(m_act.getStringRes(R.string.offline_with_brackets));
			}
		}
		
	}
	public void setTotalUnreadNum(int _unreadNum) {
		String showStr;
		// Counts over 99 are capped, so 150 shows "99+"; 0 or a negative count is still written,
		// but the badge turns INVISIBLE and keeps its space.
		if (_unreadNum > 99) {
			showStr = "99+";
		} else {
			showStr = "" + _unreadNum;
		}
		m_totalUnreadNum.setText(showStr);
		m_totalUnreadNum.setVisibility(_unreadNum > 0 ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void isShowCall(boolean _show){
		m_extra.setVisibility(_show ? View.VISIBLE : View.GONE);
		// The call area and its spacer blank2 share one visibility, as do the image area and
		// blank1 below.
		m_blank2.setVisibility(_show ? View.VISIBLE : View.GONE);
	}
	
	public void setExtraClickListener(View.OnClickListener _ler){
		m_extra.setOnClickListener(_ler);
	}
	
	public void setImageClickListener(View.OnClickListener _ler){
		m_image.setOnClickListener(_ler);
	}
	
	public void isShowImage(boolean _show){
		m_image.setVisibility(_show ? View.VISIBLE : View.GONE);
		m_blank1.setVisibility(_show ? View.VISIBLE : View.GONE);
	}
}
