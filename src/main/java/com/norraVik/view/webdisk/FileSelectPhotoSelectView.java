/*
 * Shows the current album's photos as a grid with a preview button and a send button, all driven
 * by the shared PhotoSelectListFG state. initAdapter builds a grid adapter over the current image
 * list and a selected-items adapter, and binds both to PhotoSelectListFG. The grid adapter also
 * gets a reference to this view. refreshPage is public and re-reads the selection count to update
 * both buttons. Tapping a cell opens the preview over the whole album at that position, and the
 * preview button opens it over the selection starting at its first item. In mode 1 the send button
 * is hidden.
 */
package com.norraVik.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectPhotoSelectActivity;
import com.norraVik.adapter.ImageGridAdapter;
import com.norraVik.adapter.ImageSelectedAdapter;
import com.norraVik.objmgr.foreground.PhotoSelectListFG;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.PageHeaderBar;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class FileSelectPhotoSelectView extends BaseView
{

	private static final int RES_ID = R.layout.file_select_photo_select;
	/**
	 * Passed to the preview as its _opt; 0 pages the whole album there.
	 */
	public static final int OPT_PREVIEW_ALL = 0;
	/**
	 * Any nonzero value makes the preview page only the selected photos.
	 */
	public static final int OPT_PREVIEW_SELECTED = 1;
	private FileSelectPhotoSelectActivity m_selectAct = null;
	private PhotoSelectListFG m_photoFG = null;
	private int m_type = 0;
	private PageHeaderBar m_header = null;
	private PullToRefreshGridView pullGridView = null;
	private Button btnPreview= null;
	private ImageGridAdapter mImageGridAdapter = null;
	private ImageSelectedAdapter mImageSelectedAdapter = null;

	public FileSelectPhotoSelectView()
	{
		super.setResID(RES_ID);
	}

	public static FileSelectPhotoSelectView newFileSelectPhotoSelectView(BaseActivity _act) 
	{
		FileSelectPhotoSelectView _ret = new FileSelectPhotoSelectView();
		
		_ret.attachActivity(_act);
		return _ret;
	}

	@Override
	public void attachActivity(BaseActivity _activity)
	{
		super.attachActivity(_activity);
		m_selectAct = (FileSelectPhotoSelectActivity)_activity;
		m_photoFG = m_selectAct.getMainApp().getPhotoSelectListFG();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		m_header = new PageHeaderBar(m_view);
		// The title is the album name that the album list stored before switching here.
		m_header.setTitle(m_photoFG.getCurrentAlbumName());
		
		
		pullGridView = (PullToRefreshGridView) m_view.findViewById(R.id.photo_select_pull);
		btnPreview = (Button) m_view.findViewById(R.id.btn_preview);
		
		initListener();
		initAdapter();
		pullGridView.setAdapter(mImageGridAdapter);
		refreshPage();
		return m_view;
	}
	

	
	private void initAdapter()
	{
		mImageGridAdapter = new ImageGridAdapter(m_selectAct, m_photoFG.getCurrentImageList());
		mImageGridAdapter.setFileSelectPhotoSelectView(this);
		mImageSelectedAdapter = new ImageSelectedAdapter(m_selectAct);
		
		m_photoFG.bindAdapter(mImageGridAdapter, mImageSelectedAdapter);
	}
	
	private void initListener()
	{
		m_header.setRightClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// Sends the current selection, and switches to chat only if the notify call
				// returns true; refreshPage disables this button while nothing is selected.
				boolean _result = m_photoFG.notifyBGUploadWebFile(m_selectAct);
				if(_result)
				{
					String _hashkey = m_selectAct.getMainApp().getChatMsgMgrFG().getChatObjectHashKey();
					ActivitySwitcher.switchToChat(m_selectAct, _hashkey, "");
				}

			}
		});
		
		m_header.setLeftClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Backs out first, then clears the selection and bitmap cache, so nothing selected
				// here carries over to the next album chosen.
				m_selectAct.backAndRelease();
				m_photoFG.clearAllSelectedMapAndList();
				m_photoFG.getBitmapCache().clear();
			}
		});

		btnPreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing with an empty selection, matching the disabled state refreshPage
				// gives the button.
				if(m_photoFG.getSelectedSize() > 0)
				{	
					ActivitySwitcher.switchToFileSelectPhotoPreviewActivity(
								m_selectAct, 
								OPT_PREVIEW_SELECTED,
								0, m_type);
				}
				
			}
		});
		
		pullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The grid position equals the index in the current image list, which the preview
				// uses as its starting page.
				ActivitySwitcher.switchToFileSelectPhotoPreviewActivity(
						m_selectAct, 
                        OPT_PREVIEW_ALL,
                        position, 
                        m_type);
			}
		});
	}




	public void refreshPage() 
	{
		// With 2 selected, the label is the preview text followed by "(2)", and the button is
		// enabled.
		if(m_photoFG.getSelectedSize() > 0)
		{
			btnPreview.setText(m_selectAct.getStringRes(R.string.preview) + "(" + m_photoFG.getSelectedSize() 	 +")");
			btnPreview.setEnabled(true);
		}
		else
		{
			btnPreview.setText(m_selectAct.getStringRes(R.string.preview));
			btnPreview.setEnabled(false);
		}
		
		// Mode 1 hides the send button entirely, so only preview remains.
		if(m_type == 1)
		{
			m_header.setRightBtnVisibility(false);
		}
		else
		{
		
			m_header.setRightBtnVisibility(true);
			if(m_photoFG.getSelectedSize() > 0)
			{
				m_header.setRightBtnText(
				m_selectAct.getStringRes(
						R.string.send) + "(" + m_photoFG
								.getSelectedSize() + ")");
				m_header.setRightBtnEnabled(true);
				m_header.setRightBtnBackGroundRes(R.drawable.cc_btn_light_blue);
			}
			else
			{
				m_header.setRightBtnText(m_selectAct.getStringRes(
						R.string.send));
				// With no selection, send is disabled and switched to its lighter disabled
				// background.
				m_header.setRightBtnEnabled(false);
				m_header.setRightBtnBackGroundRes(R.drawable.cc_btn_lightblue_enabled_false);
			}
		}

	}

	@Override
	public void onShow() {
		super.onShow();
	}
	
	public void setType(int _type) {
		m_type = _type;
	}
	
	public int getType() {
		return m_type;
	}
}
