/*
 * Wraps a header layout found in the parent view: the head container, the title and the left and
 * right buttons, with setters for text, visibility, background and listeners. It extends nothing,
 * unlike PageHeaderBar. It sets listeners straight on the buttons and leaves them clickable.
 */
package com.norraVik.widget.bar;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class GetNameCardHeaderBar {
	private RelativeLayout m_mainHead = null;
	private Button m_leftBtn = null;
	private Button m_rightBtn = null;
	private TextView m_title = null;
	
	public GetNameCardHeaderBar(View _parent) {
		m_mainHead = (RelativeLayout) _parent.findViewById(R.id.main_head);

		m_leftBtn = (Button) _parent.findViewById(R.id.left_btn);
		m_rightBtn = (Button) _parent.findViewById(R.id.right_btn);

		m_title = (TextView) _parent.findViewById(R.id.title);
	}
	
	public boolean isHeadVisible() {
		return (m_mainHead.getVisibility() == View.VISIBLE);
	}

	public void setHeadVisibility(boolean _is) {
		// Hiding uses INVISIBLE, so the header keeps its space in the layout; the button
		// visibility setters below do the same.
		m_mainHead.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTitle(String _title) {
		m_title.setText(_title);
	}

	public void setLeftClickListener(View.OnClickListener _ler) {
		m_leftBtn.setOnClickListener(_ler);
	}

	public void setLeftBtnVisibility(boolean _is) {
		m_leftBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightBtnVisibility(boolean _is) {
		m_rightBtn.setVisibility(_is ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRightClickListener(View.OnClickListener _ler) {
		m_rightBtn.setOnClickListener(_ler);
	}

	public void setLeftBtnBackGroundResWithoutChange(int _res) {
		// Re-applying the current height and width pins the button to its laid-out size after the
		// background swap. If called before layout, getHeight and getWidth return 0, and 0 is what
		// gets pinned.
		m_leftBtn.setBackgroundResource(_res);
		m_leftBtn.setHeight(m_leftBtn.getHeight());
		m_leftBtn.setWidth(m_leftBtn.getWidth());
	}

	public void setLeftBtnBackGroundRest(int _res) {
		m_leftBtn.setBackgroundResource(_res);
	}

	public void setRightBtnBackGroundResWithoutChange(int _res) {
		m_rightBtn.setBackgroundResource(_res);
		m_rightBtn.setHeight(m_rightBtn.getHeight());
		m_rightBtn.setWidth(m_rightBtn.getWidth());
	}

	public void setRightBtnBackGroundRes(int _res) {
		m_rightBtn.setBackgroundResource(_res);
	}

	public void setLeftBtnText(String _text) {
		m_leftBtn.setText(_text);
	}

	public void setRightBtnText(String _text) {
		m_rightBtn.setText(_text);
	}
	public void setRightBtnEnabled(boolean _enabled) {
		m_rightBtn.setEnabled(_enabled);
	}
}
