/*
 * Holds a tool's name and an image resource id for a grid pager page. It forwards a button press
 * to the callback given at construction and passes itself, so the callback can tell which tool was
 * pressed.
 */
package com.norraVik.widget.bar;

import com.norraVik.widget.GridPagerItem;

public class ToolItem extends GridPagerItem{
	private String m_toolName = null;
	private int m_resID =-1;
	private ChatToolGridPage.OnToolItemClick m_click = null;
	
	public ToolItem(String _toolName, int _resID, ChatToolGridPage.OnToolItemClick _click){
		this.m_toolName = _toolName;
		this.m_resID = _resID;
		this.m_click = _click;
	}
	
	public void setResID(int _resID){
		this.m_resID = _resID;
	}
	
	public int getResID(){
		return m_resID;
	}
	
	public String getToolName(){
		return m_toolName;
	}
	
	public void onToolBtnPress(){
		// With no callback, a press is ignored.
		if(m_click != null){
			m_click.onToolItemClickCallBack(this);
		}
	}
}
