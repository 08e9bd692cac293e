/*
 * Builds a popup menu whose three rows choose how the web file list is sorted, with an arrow
 * marking the current choice. showMenu first refreshes the arrows from the foreground object's
 * current sort type, then shows the popup sized for three buttons. A click closes the menu, shows
 * the list view's wait dialog and asks the foreground object to sort in the background. Sort types
 * run 0 to 5, two per row: send time 0 and 1, send name 2 and 3, file type 4 and 5.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.WebFileListFG;
import com.norraVik.view.webdisk.WebFileListView;

/**
 * a menu for sort items of web file list
 */

public class WebFileListSortMenu extends CCPopupWindow
{
	/**
	 * The list view whose wait dialog is shown when a sort starts.
	 */
	private WebFileListView m_mainView = null;
	private WebFileListFG m_listFG = null;
	
	/**
	 * Arrow images, one per row; updateData shows at most one of them.
	 */
	private ImageView m_ivArrowSendTime = null;
	private ImageView m_ivArrowSendName = null;
	private ImageView m_ivArrowFileType = null;
	
	private static final int RES_ID = R.layout.webfile_list_sort_menu;
	
	public WebFileListSortMenu(BaseActivity _act, WebFileListView _view, WebFileListFG _listFG)
	{
		super(_act, RES_ID);
		
		m_mainView = _view;
		m_listFG = _listFG;
		
		m_ivArrowSendTime = (ImageView)m_view.findViewById(R.id.iv_sendtime_arrow);
		m_ivArrowSendName = (ImageView)m_view.findViewById(R.id.iv_sendname_arrow);
		m_ivArrowFileType = (ImageView)m_view.findViewById(R.id.iv_filetype_arrow);
		
		RelativeLayout _rlSendTime = (RelativeLayout)m_view.findViewById(R.id.rl_sendtime);
		RelativeLayout _rlSendName = (RelativeLayout)m_view.findViewById(R.id.rl_sendname);
		RelativeLayout _rlFileType = (RelativeLayout)m_view.findViewById(R.id.rl_filetype);
		
		// One listener is shared by all three rows and tells them apart by comparing the clicked
		// view by reference.
		View.OnClickListener _lser = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				
				m_mainView.displayWaitDialog(true);
				
				int _oldSortType = m_listFG.getCurWebFileListSortType();
				int _newSortType = _oldSortType;
				
				// each row toggles between its ascending (even) and descending (odd) sort type
				if (_rlSendTime == v)
				{
					// Only the row's own even type flips to odd; any other current type, whether
					// the row's odd type or another row's type, gives the even type, so current 3
					// plus a send-time click gives 0, and current 0 gives 1.
					if(_oldSortType == 0)
					{
						_newSortType = 1;
					}
					else
					{
						_newSortType = 0;
					}
				}
				else if (_rlSendName == v)
				{
					if(_oldSortType == 2)
					{
						_newSortType = 3;
					}
					else
					{
						_newSortType = 2;
					}
				}
				else if (_rlFileType == v)
				{
					if(_oldSortType == 4)
					{
						_newSortType = 5;
					}
					else
					{
						_newSortType = 4;
					}
				}
				
				m_listFG.notifyBGSortCurWebFileList(m_act, _newSortType);
			}			
		};
		
		_rlSendTime.setOnClickListener(_lser);
		_rlSendName.setOnClickListener(_lser);
		_rlFileType.setOnClickListener(_lser);
	}
	
	public void showMenu()
	{
		this.updateData();
		this.show(m_act.getCurrentView().getView(),
				this.calculateMenuHeightFromBtnCount(3));
	}
	
	private void updateData()
	{
		// All arrows are hidden first, so a sort type outside 0 to 5 leaves none shown.
		m_ivArrowSendTime.setVisibility(View.INVISIBLE);
		m_ivArrowSendName.setVisibility(View.INVISIBLE);
		m_ivArrowFileType.setVisibility(View.INVISIBLE);
		
		int _sortType = m_listFG.getCurWebFileListSortType();
		int []_res = {R.drawable.sort_arrow_up, R.drawable.sort_arrow_down};
		
		switch(_sortType)
		{
		case 0 :
			m_ivArrowSendTime.setVisibility(View.VISIBLE);
			m_ivArrowSendTime.setImageResource(_res[0]);
			break;
		case 1 :
			m_ivArrowSendTime.setVisibility(View.VISIBLE);
			m_ivArrowSendTime.setImageResource(_res[1]);
			break;
		case 2 :
			m_ivArrowSendName.setVisibility(View.VISIBLE);
			m_ivArrowSendName.setImageResource(_res[0]);
			break;
		case 3 :
			m_ivArrowSendName.setVisibility(View.VISIBLE);
			m_ivArrowSendName.setImageResource(_res[1]);
			break;
		case 4 :
			m_ivArrowFileType.setVisibility(View.VISIBLE);
			m_ivArrowFileType.setImageResource(_res[0]);
			break;
		case 5 :
			m_ivArrowFileType.setVisibility(View.VISIBLE);
			m_ivArrowFileType.setImageResource(_res[1]);
			break;
		}
	}
}
