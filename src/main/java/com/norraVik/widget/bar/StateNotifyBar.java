/*
 * Shows or hides a network-status strip that holds a progress spinner and a message text. setState
 * picks one of three looks by the ST_NET_ constants. setVisibility toggles the strip alone without
 * changing its spinner or text.
 */
package com.norraVik.widget.bar;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class StateNotifyBar {
	public static final int ST_NET_NORMAL = 0;
	public static final int ST_NET_DOWN = 1;
	public static final int ST_NET_LOADING = 2;	
	
	private RelativeLayout m_bar = null;
	private ProgressBar m_notify = null;
	private TextView m_msg = null;
	
	private Resources m_res = null;
	
	public StateNotifyBar(View _parent, Resources res){
		m_bar = (RelativeLayout)_parent.findViewById(R.id.net_down);
		
		m_notify = (ProgressBar)_parent.findViewById(R.id.notify);
		m_msg = (TextView)_parent.findViewById(R.id.net_st);
		
		m_res = res;
	}
	
	/**
	 * NORMAL hides the whole strip, DOWN shows it with the spinner hidden and the not-connected
	 * string, LOADING shows the spinner with a blank text, and any other value leaves the strip as
	 * it was.
	 */
	public void setState(int _st){
		switch (_st){
			case ST_NET_NORMAL:
				m_bar.setVisibility(View.GONE);
				break;
				
			case ST_NET_DOWN:
				m_bar.setVisibility(View.VISIBLE);
				m_notify.setVisibility(View.INVISIBLE);				
				m_msg.setText(m_res.getString(R.string.not_connected));
				break;
				
			case ST_NET_LOADING:
				m_bar.setVisibility(View.VISIBLE);
				m_notify.setVisibility(View.VISIBLE);				
				m_msg.setText(" ");
				break;	
				
			default:
				break;		
		}
	}
	
	public void setVisibility(boolean _flag){
		// Uses GONE, so a hidden strip takes no layout space.
		m_bar.setVisibility(_flag ? View.VISIBLE : View.GONE);
	}
}
