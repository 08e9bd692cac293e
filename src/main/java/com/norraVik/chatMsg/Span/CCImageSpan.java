/*
 * Makes an image span that opens a preview when clicked. For chat images it gathers every image
 * name of the current conversation into one list and works out which page shows the clicked image.
 * For memo photos it opens the memo preview at this span's index. setFingerPrint and setIndex must
 * be called before a click for the page to be right.
 */
package com.norraVik.chatMsg.Span;

import android.view.View;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.chatMsg.MsgCollection;
import com.norraVik.core.MainApp;
import com.norraVik.objects.Memorandum;
import com.norraVik.viewData.CCMsgSpViewData;
import com.norraVik.viewData.CCMsgViewData;

import java.util.ArrayList;

public class CCImageSpan extends CCClickableSpan {
	private String m_fn = null;
	private boolean m_isMemoPhoto = false;
	private String m_fingerPrint = null;
	private int m_index;
	
	public CCImageSpan(MainApp _app, String _fn, boolean _isMemoPhoto) {
		super(_app);

		this.m_fn = _fn;
		this.m_isMemoPhoto = _isMemoPhoto;
		setCCSpanClickListener(new CCSpanClickListener() {
			@Override
			public void onCCSpanClick(View _view) {
				if (!m_isMemoPhoto) {

					String hashKey = m_app.getChatMsgMgr().getSessionKey();
					String name = m_app.getChatMsgMgr().getCurrentName();
					int pagerPosition = 0;
					ArrayList<String> _listFn = new ArrayList<String>();

					MsgCollection msgColl = m_app.getChatMsgMgrFG().getCurrentMsgCollection();
					ArrayList<String> _listFnInViewData;
					CCMsgSpViewData spdata;
					CCMsgViewData viewData;

					// The scan stops at the section whose date key is 99999999.
					for (int i = 0; i < msgColl.getFullSize(); i++)
					{
						spdata = msgColl.getCCMsgSpViewDataByPos(i);
						if (spdata.getDateKey() == 99999999)
						{
							break;
						}

						for (int j = 0; j < spdata.getCCMsgViewDataSize(); j++) {
							viewData = spdata.getCCMsgViewDataByPos(j);

							if (viewData.getFingerprint().equals(m_fingerPrint)) {
								// The page is the number of names gathered before this message
								// plus the image index, so after messages with 2 and 3 images,
								// index 1 gives page 6.
								pagerPosition = _listFn.size() + m_index;
							}

							_listFnInViewData = viewData.getImageFnList();
							for (int k = 0; k < _listFnInViewData.size(); k++) {
								_listFn.add(_listFnInViewData.get(k));
							}
						}
					}

					ActivitySwitcher.switchToPhotoPreviewFromMainApp(m_app, m_fingerPrint, m_fn, hashKey, name, pagerPosition, _listFn);
				} else {
					Memorandum _memo = m_app.getMemoListFG().getCurrentMemo();

					// The preview opens only when the memo's URL hash list has an entry for the
					// image name at this index.
					if (_memo.getUrlHashList().get(_memo.getImageFnList().get(m_index)) != null) {
						ActivitySwitcher.switchToMemoPreviewActivity(m_app, m_index);
					}
				}
			}
		});
	}

	// 没有filename的图片消息不响应点击
	@Override
	public void onClick(View _view) {
		if (m_fn != null) {
			super.onClick(_view);
		}
	}

	/**
	 * set the finger print of this image span
	 * 
	 * @param _print
	 */
	public void setFingerPrint(String _print) {
		this.m_fingerPrint = _print;
	}

	/**
	 * set the index in images in msgViewData
	 * 
	 * @param _imageIndex
	 */
	public void setIndex(int _imageIndex) {
		this.m_index = _imageIndex;
	}

}
