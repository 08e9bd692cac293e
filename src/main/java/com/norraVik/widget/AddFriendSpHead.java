/*
 * Inflates the add-friend header layout once, at construction, and lets a caller fetch that view
 * and attach a click listener to its root RelativeLayout.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;

public class AddFriendSpHead
{
	private static final int RES_ID = R.layout.add_friend_sp_head;
	
	private View m_headView = null;
	private RelativeLayout m_rlHead = null;
	
	public AddFriendSpHead(LayoutInflater _inflater){
		// Inflated with a null parent, so the caller decides where the header view is attached.
		m_headView = _inflater.inflate(RES_ID, null);
		m_rlHead = (RelativeLayout)m_headView.findViewById(R.id.head_root_rl);
	}
	
	public View getView()
	{
		return m_headView;
	}
	
	public void setOnClickListener(View.OnClickListener _lser){
		m_rlHead.setOnClickListener(_lser);
	}
}
