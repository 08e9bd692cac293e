/*
 * List menu of links: a tap copies the tapped link to the clipboard, shows a toast and closes the
 * menu. The height depends on the number of links. The static helper keeps the last menu it built
 * in a static field.
 */
package com.norraVik.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.CopyLinksAdapter;

import java.util.ArrayList;

/**
 * 复制超文本菜单
 */
public class CopyLinksMenu extends CCPopupWindow {
	
	private final static int ITEM_HEIGHT_DP = 60;
	
	private int m_height = 0;
	
	/**
	 * This is the legacy text-only clipboard API, set by setText below.
	 */
	ClipboardManager m_cbm = null;
	
	/**
	 * Set only by showPhysicalMenu, and replaced on each call.
	 */
	private static CopyLinksMenu m_menu = null; 
	private ArrayList<String> m_linkList = null;
	private ListView m_listView = null;
	private CopyLinksAdapter m_adapter = null;
	
	public CopyLinksMenu(BaseActivity _act, ArrayList<String> _data) {
		super(_act, R.layout.copy_links_menu);
		m_linkList = _data;
		m_cbm = (ClipboardManager) _act.getSystemService(Context.CLIPBOARD_SERVICE);
		m_listView = (ListView) m_view.findViewById(R.id.links_list);
		// The adapter gets the same list, so a list position indexes m_linkList directly.
		m_adapter = new CopyLinksAdapter(_act, m_linkList);
		m_listView.setAdapter(m_adapter);
		m_height = 0;
		// More than two links fix the height at three rows, 180 dp. Otherwise one row per link
		// is used. _data must not be null.
		if(m_linkList.size() > 2) {
			m_height = ITEM_HEIGHT_DP * 3;
		}else {
			m_height = ITEM_HEIGHT_DP * m_linkList.size();
		}
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row's position in the list.
				m_cbm.setText(m_linkList.get(arg2));
				_act.showToast(_act.getStringRes(R.string.link_has_been_copied_to_clipboard));
				dismiss();
			}
		});
	}
	
	/**
	 * 显示超文本复制菜单
	 * 
	 * @param _act
	 * @param _linkList 
	 */
	public static void showPhysicalMenu(BaseActivity _act, ArrayList<String> _linkList) {
		m_menu= new CopyLinksMenu(_act, _linkList);
		m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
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
