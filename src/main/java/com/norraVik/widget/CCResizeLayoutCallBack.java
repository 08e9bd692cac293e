package com.norraVik.widget;

/**
 * 自定义键盘弹出事件监听
 * 
 */
public interface CCResizeLayoutCallBack
{
	/**
	 * @param _isShow true为弹出，false为收起
	 */
	public void onSoftInputStateChange(final boolean _isShow, final int _imeHeight);

}
