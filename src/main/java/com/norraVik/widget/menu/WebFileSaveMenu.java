/*
 * Builds a two-row popup menu whose choice is sent, with the ID given at construction, to the web
 * file list foreground object's notifyBGSetSharingTime. The constructor binds the rows and check
 * images by index, marks the default row and computes the height; showPhysicalMenu creates and
 * shows a fresh menu in one call. Index 0 is the forever row and index 1 the 30-day row in both
 * arrays and in the click handler.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.WebFileListFG;

public class WebFileSaveMenu extends CCPopupWindow
{
	private int m_nsID = -1;

	private static final int RES_ID = R.layout.web_file_save_menu;

	private int m_height = 0;
	public static final int NOT_DEF = -1;
	public static final int FOREVER = 0;
	public static final int DYAS_30 = 1;
	private static final int ITEMS_NUM = 2;
	/**
	 * Parallel arrays of length ITEMS_NUM; the click handler and initDefaultData rely on the same
	 * index meaning the same row in both.
	 */
	private RelativeLayout []m_relativeLayouts = null;
	private ImageView []m_imageViews = null;


	public WebFileSaveMenu(BaseActivity _act, int _nsID, int _defaultType)
	{
		super(_act, RES_ID);
		m_nsID = _nsID;

		m_relativeLayouts = new RelativeLayout[ITEMS_NUM];
		m_imageViews = new ImageView[ITEMS_NUM];

		m_relativeLayouts[0] = (RelativeLayout)m_view.findViewById(R.id.rl_save_forever);
		m_relativeLayouts[1] = (RelativeLayout)m_view.findViewById(R.id.rl_30_days);

		m_imageViews[0] = (ImageView)m_view.findViewById(R.id.iv_save_forever);
		m_imageViews[1] = (ImageView)m_view.findViewById(R.id.iv_30_days);

		this.initListener();
		this.initView();
		this.initDefaultData(_defaultType);

		m_height = this.calculateMenuHeightFromBtnCount(ITEMS_NUM);
	}


	public static void showPhysicalMenu(BaseActivity _act, int _nsID, int _defaultType)
	{
		WebFileSaveMenu _menu = new WebFileSaveMenu(_act, _nsID, _defaultType);
		_menu.show(_act.getCurrentView().getView(), _menu.getHeight());
	}


	private void initListener()
	{
		View.OnClickListener _lser = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finds the clicked row's index; if no row matches, _pos ends at ITEMS_NUM and
				// nothing is sent, but the menu is still dismissed.
				int _pos = 0;
				for(; _pos < ITEMS_NUM; _pos++)
				{
					if(m_relativeLayouts[_pos] == v)
					{
						break;
					}
				}

				if(_pos < ITEMS_NUM)
				{
					int _saveState = 0;
					int _saveDays = 0;
					// Row 0 sends state 1 with 0 days; row 1 sends state 10 with 30 days.
					if(_pos == 0)
					{
						_saveState = 1;
						_saveDays = 0;
					}

					else if(_pos == 1)
					{
						_saveState = 10;
						_saveDays = 30;
					}

					m_act.getMainApp().getWebFileListFG().notifyBGSetSharingTime(m_act, m_nsID, _saveState, _saveDays);
				}

				dismiss();
			}

		};

		for(int _i = 0; _i < ITEMS_NUM; _i++)
		{
			m_relativeLayouts[_i].setOnClickListener(_lser);
		}

	}

	private void initDefaultData(int _defaultType)
	{

		// NOT_DEF maps to -1, which matches no index, so every check image is hidden; an unknown
		// type falls back to row 0.
		int _pos = 0;
		switch(_defaultType)
		{
		case NOT_DEF:
			_pos = -1;
			break;
		case FOREVER :
			_pos = 0;
			break;
		case DYAS_30 :
			_pos = 1;
			break;
		default:
			_pos = 0;
		}


		for(int _i = 0; _i < ITEMS_NUM; _i++)
		{
			boolean _isOK = (_i==_pos)?true:false;
			m_imageViews[_i].setVisibility(_isOK?View.VISIBLE:View.GONE);
		}


	}


	private void initView()
	{
		WebFileListFG.WebFileFGData _data = m_act.getMainApp().getWebFileListFG().getWebFileFGData(m_nsID);
		_data.getHashkey();

	}

	public int getHeight()
	{
		return m_height;
	}
}
