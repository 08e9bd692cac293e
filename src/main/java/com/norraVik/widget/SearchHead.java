/*
 * Inflates a search header, keeps its root view and edit field, and lets callers set the field's
 * hint and a click listener on it.
 */
package com.norraVik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zallarix.iminc.R;

public class SearchHead
{
	public SearchHead(LayoutInflater inflater)
	{
		m_searchHead = inflater.inflate(R.layout.search_head, null);
		m_edit = (EditText)m_searchHead.findViewById(R.id.serach_edittext);
	}
	public View getView()
	{
		return m_searchHead;
	}
	
	public void setHint(String hint)
	{
		m_edit.setHint(hint);
	}
	
	public void setOnClickListener(View.OnClickListener lser)
	{
		m_edit.setOnClickListener(lser);
	}
	
	private View m_searchHead = null;
	private EditText m_edit = null;
}
