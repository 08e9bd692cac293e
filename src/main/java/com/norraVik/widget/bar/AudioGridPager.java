/*
 * Builds a press-and-hold record button and turns its touch events into recorder calls. Pressing
 * stops any playing audio and starts recording, and releasing ends it. Dragging above the cancel
 * line marks the take for cancelling, and a cancelled or outside touch cancels it. setAudioMgr
 * must be called before the first touch, because every branch uses the manager.
 */
package com.norraVik.widget.bar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CCAudioMgr;

public class AudioGridPager {
	private CCAudioMgr m_audioMgr = null;
	private int m_cancelOffset = -1;
	
	private View m_view = null;
	private ImageView m_imageView = null;
	private BaseActivity m_act = null;
	
	public AudioGridPager(BaseActivity _act){
		m_act = _act;
		m_view = View.inflate(_act, R.layout.audio_tool_item, null);
		m_imageView = (ImageView)m_view.findViewById(R.id.audio);

		m_imageView.setImageResource(R.drawable.record_start_big);
		
		m_imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					if(m_act.getMainApp().getAudioPlayer().isPlaying()){
						m_act.getMainApp().getAudioPlayer().stopPlaying();
						m_act.getMainApp().stopAudioAnimation();
					}
					m_audioMgr.startRec();
					break;
				case MotionEvent.ACTION_UP:
					m_audioMgr.endRecIsTimeOut(false);
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw Y is in screen pixels, so the offset passed to setCancelOffset must be
					// in screen pixels too; with the default -1 a move marks cancel only above -1.
					if(event.getRawY() < m_cancelOffset) {
						m_audioMgr.setCancel(true);
					} else {
						m_audioMgr.setCancel(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					m_audioMgr.cancelRec();
					break;
					
				case MotionEvent.ACTION_OUTSIDE:
					m_audioMgr.cancelRec();
					break;
				}
				// Returning true for every action, ACTION_DOWN included, keeps the rest of the
				// gesture coming to this view.
				return true;
			}
		});
	}
	
	public void setAudioMgr(CCAudioMgr _audioMgr) {
		this.m_audioMgr = _audioMgr;
	}
	
	public void setCancelOffset(int _offset) {
		this.m_cancelOffset = _offset;
	}
	
	public View getView(){
		return this.m_view;
	}
}
