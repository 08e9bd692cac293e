/*
 * Two-button menu: the clean-data button runs the caller's callback and then closes the menu, and
 * the cancel button only closes it. The showCleanCacheMenu helper builds the menu and shows it
 * over the activity's current view, at a fixed height of two 60 dp rows.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * 清除缓存数据菜单
 */
public class CleanCacheMenu extends CCPopupWindow {
	
	private final static int ITEM_HEIGHT_DP = 60;
	
	private Button m_cleanData = null;
	private Button m_cancel = null;
	
	private OnPopupMenuClick m_onClick = null;
	private int m_height = 0;
	
	public CleanCacheMenu(BaseActivity _act, OnPopupMenuClick _onCleanData) {
		super(_act, R.layout.clean_cache_menu);
		m_onClick = _onCleanData;
		m_cleanData = (Button) m_view.findViewById(R.id.clean_data);
		m_cancel = (Button) m_view.findViewById(R.id.cancel);


		View.OnClickListener _oncler = new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both buttons share this listener; only the clean-data button reaches the
				// callback, and both close the menu.
				if (arg0 == m_cleanData) {
					if(null != m_onClick) {
						m_onClick.onClick(arg0);
					}
				}
				dismiss();
			}
		};
		
		m_cleanData.setOnClickListener(_oncler);
		m_cancel.setOnClickListener(_oncler);
		// 120 dp in total, which show converts to pixels.
		m_height = ITEM_HEIGHT_DP * 2;
	}
	
	/**
	 * 显示清除缓存菜单
	 * 
	 * @param _act
	 * @param _onCleanData 
	 */
	public static void showCleanCacheMenu(BaseActivity _act, OnPopupMenuClick _onCleanData) {
		CleanCacheMenu _menu = new CleanCacheMenu(_act, _onCleanData);
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}

	/**
	 * 获取菜单高度
	 * 
	 * @return
	 */
	public int getHeight() {
		return m_height;
	}
	
}
