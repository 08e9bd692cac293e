/*
 * Drives a bar of up to five action buttons for a file entry, choosing which actions to show from
 * either a local file name or a web file's network, save and transfer states. Both public
 * setCurrentState overloads build an ordered list of TYPE_ constants, cap it at the five buttons,
 * and pack it into a DataHolder passed to the private setCurrentState. That method redraws only
 * when the holder differs from the last one applied. Each shown button gets its label and
 * background from the type-indexed arrays and the type itself as its tag, so the shared listener
 * from setButtonListener can tell the actions apart.
 */
package com.norraVik.widget;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.WebFileListFG;

import java.util.LinkedList;

public class WebFileViewButtonManager
{
	/**
	 * Action codes; each value is also the index into m_typeTexts and m_typeBtnRes, so adding a
	 * type needs an entry in both arrays at the matching position.
	 */
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_SAVE_TO_WEB_DISK = 1;
	public static final int TYPE_STOP_DOWNLOAD = 2;
	public static final int TYPE_RETRY_DOWNLOAD = 3;
	public static final int TYPE_OPEN_WITH_OTHER_APP = 4;
	public static final int TYPE_CHECK_DOWNLOADED_FILE = 5;
	public static final int TYPE_PREVIEW = 6;
	public static final int TYPE_STOP_UPLOAD = 7;
	public static final int TYPE_UPLOAD_PREVIEW = 8;
	public static final int TYPE_CONTINUE_UPLOAD = 9;
	public static final int TYPE_CANCEL_UPLOAD = 10;
	public static final int TYPE_SET_SHARE_TIME = 11;
	public static final int TYPE_RE_UPLOAD = 12;
	public static final int TYPE_LF_TRANSMIT = 13;
	public static final int TYPE_LF_OPEN_WITH_OTHER_APP = 14;
	public static final int TYPE_LF_SAVE_TO_WEB_DISK = 15;
	public static final int TYPE_TRANSPOND_WEBFILE = 16;
	public static final int TYPE_DRAWBACK = 17;

	/**
	 * Label string per type, indexed by TYPE_ value; several types share a label, e.g.
	 * TYPE_PREVIEW and TYPE_UPLOAD_PREVIEW both show R.string.preview.
	 */
	private static final int[] m_typeTexts = { R.string.download, R.string.save_to_wangpan, R.string.stop_download,
			R.string.retry_download, R.string.open_with_other_app, R.string.check_downloaded_file, R.string.preview,
			R.string.stop_sending, R.string.preview, R.string.continue_send, R.string.cancel_send,
			R.string.set_sharing_time, R.string.resend, R.string.transmit, R.string.open_with_other_app,
			R.string.save_to_wangpan, R.string.transmit, R.string.web_file_sharing_time_drawback, };
	/**
	 * Background per type, indexed like m_typeTexts; only TYPE_DRAWBACK, the last entry, uses
	 * cc_btn_red.
	 */
	private static final int[] m_typeBtnRes = { R.drawable.web_file_btn, R.drawable.web_file_btn,
			R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn,
			R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn,
			R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn,
			R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.web_file_btn, R.drawable.cc_btn_red, };

	private BaseActivity m_act = null;
	/**
	 * Last state applied; each new holder is compared against it to skip redundant redraws.
	 */
	private DataHolder m_curHolder = null;
	private RelativeLayout m_rlButton = null;
	private Button[] m_btns = null;

	public WebFileViewButtonManager(View _view, BaseActivity _act)
	{
		this.m_act = _act;
		this.m_rlButton = (RelativeLayout) _view.findViewById(R.id.layout_button);

		// Fixed at five, which caps how many actions any state can show.
		m_btns = new Button[5];
		m_btns[0] = (Button) _view.findViewById(R.id.web_file_btn_1);
		m_btns[1] = (Button) _view.findViewById(R.id.web_file_btn_2);
		m_btns[2] = (Button) _view.findViewById(R.id.web_file_btn_3);
		m_btns[3] = (Button) _view.findViewById(R.id.web_file_btn_4);
		m_btns[4] = (Button) _view.findViewById(R.id.web_file_btn_5);

		// Hidden initial state; since m_curHolder is still null, the private setCurrentState
		// always applies it, so the bar starts GONE.
		DataHolder _curHolder = new DataHolder(false, 0, new int[] { 0, 0, 0, 0, 0 });
		setCurrentState(_curHolder);
	}

	/**
	 * Attaches one listener to all five buttons; the listener tells them apart by the Integer tag
	 * holding the TYPE_ value.
	 */
	public void setButtonListener(View.OnClickListener _lser)
	{
		for (int _i = 0; _i < m_btns.length; _i++)
		{
			this.m_btns[_i].setOnClickListener(_lser);
		}
	}

	/**
	 * Applies a holder unless equalTo reports it matches the current one; m_curHolder is replaced
	 * either way. types must hold a valid TYPE_ index in each of the first numBtn slots.
	 */
	private void setCurrentState(DataHolder _holder)
	{
		if (null != _holder)
		{
			boolean _needRefresh = true;
			if (null != this.m_curHolder && this.m_curHolder.equalTo(_holder))
			{
				_needRefresh = false;
			}

			this.m_curHolder = _holder;

			if (_needRefresh)
			{
				this.m_rlButton.setVisibility(_holder.isShowBtn ? View.VISIBLE : View.GONE);
				if (_holder.isShowBtn)
				{
					for (int _i = 0; _i < this.m_btns.length; _i++)
					{
						// Buttons past numBtn are GONE, so the visible ones are always the leading
						// slots, in list order.
						this.m_btns[_i].setVisibility(_i < _holder.numBtn ? View.VISIBLE : View.GONE);
					}

					for (int _i = 0; _i < _holder.numBtn; _i++)
					{
						this.m_btns[_i].setText(this.m_act.getStringRes(m_typeTexts[_holder.types[_i]]));
						this.m_btns[_i].setTag(_holder.types[_i]);
						this.m_btns[_i].setBackgroundResource(m_typeBtnRes[_holder.types[_i]]);
					}
				}
			}
		}
	}

	/**
	 * Local-file variant: a null or empty name hides the bar; otherwise it shows
	 * open-with-other-app then transmit, giving a holder with count 2 and types {14, 13, 0}. The
	 * save-to-web-disk flag is fixed false, so that action never appears here.
	 */
	public void setCurrentState(String _fileName)
	{
		LinkedList<Integer> _typeList = new LinkedList<Integer>();
		boolean _displayRL = true;
		if (null == _fileName || _fileName.equals(""))
		{
			_displayRL = false;
		}

		if (!_displayRL)
		{
			DataHolder _holder = new DataHolder(false, 0, new int[] { 0, 0, 0, 0 });
			setCurrentState(_holder);
		}
		else
		{
			boolean _displayLFSaveToWebDisk = false;
			if (_displayLFSaveToWebDisk)
			{
				_typeList.add(TYPE_LF_SAVE_TO_WEB_DISK);
			}

			boolean _displayOpenWithOtherApp = true;
			if (_displayOpenWithOtherApp)
			{
				_typeList.add(TYPE_LF_OPEN_WITH_OTHER_APP);
			}

			boolean _displayLFTranspond = true;
			if (_displayLFTranspond)
			{
				_typeList.add(TYPE_LF_TRANSMIT);
			}

			// Takes the smaller of list size and button count, so any actions beyond the fifth are
			// dropped.
			int _num = this.m_btns.length > _typeList.size() ? _typeList.size() : this.m_btns.length;
			// One slot longer than needed; the trailing slot stays 0 and takes part in equalTo's
			// length and element comparison.
			int[] _intArr = new int[_num + 1];
			for (int _i = 0; _i < _num; _i++)
			{
				_intArr[_i] = _typeList.get(_i);
			}

			DataHolder _holder = new DataHolder(_displayRL, _num, _intArr);

			setCurrentState(_holder);
		}
	}

	/**
	 * Web-file variant; a null file leaves the current state unchanged. The order of the checks
	 * below sets the order of the buttons in the bar.
	 */
	public void setCurrentState(WebFileListFG.WebFileFGData _file)
	{
		if (null != _file)
		{
			int _netMode = _file.getNetMode();
			int _saveState = _file.getSaveState();
			int _webFileState = _file.getWebFileState();
			int _fileType = _file.getFileType();

			int _remainTime = _file.getRemainTime();
			// Stays -1 when there is no enterprise data, so the sender checks then compare
			// getSendID() against -1.
			int _uid = -1;
			if (this.m_act.getMainApp().getEnterpriseData() != null)
				_uid = this.m_act.getMainApp().getEnterpriseData().getID();
			int _objType = CCobject.parseHashKeyType(_file.getHashkey());

			LinkedList<Integer> _typeList = new LinkedList<Integer>();
			boolean _displayRL = true;
			// The bar is shown only when net mode is 0, the save state is 1 or 5 (or 0 with a
			// non-negative remaining time), and the web file state is not 5.
			if (!(_netMode == 0
					&& (_saveState == 1 || _saveState == 5 || (_saveState == 0 && _remainTime >= 0))
					&& (_webFileState != 5)))
			{
				_displayRL = false;
			}

			if (!_displayRL)
			{
				DataHolder _holder = new DataHolder(false, 0, new int[] { 0, 0, 0, 0 });
				setCurrentState(_holder);
			}
			else
			{
				boolean _displayDownload = true;
				if (!(_webFileState == 0 || _webFileState == 4))
				{
					_displayDownload = false;
				}
				if (_displayDownload)
				{
					_typeList.add(TYPE_DOWNLOAD);
				}

				boolean _displayStopDownload = false;
				if (_webFileState == 2)
				{
					_displayStopDownload = true;
				}
				if (_displayStopDownload)
				{
					_typeList.add(TYPE_STOP_DOWNLOAD);
				}

				boolean _displayRetryDownload = false;
				if (_webFileState == 3)
				{
					_displayRetryDownload = true;
				}
				if (_displayRetryDownload)
				{
					_typeList.add(TYPE_RETRY_DOWNLOAD);
				}

				boolean _displayStopUpload = false;
				if (_webFileState == 6)
				{
					_displayStopUpload = true;
				}
				if (_displayStopUpload)
				{
					_typeList.add(TYPE_STOP_UPLOAD);
				}

				boolean _displayContinueUpload = false;
				if (_webFileState == 7)
				{
					_displayContinueUpload = true;
				}
				if (_displayContinueUpload)
				{
					_typeList.add(TYPE_CONTINUE_UPLOAD);
				}

				boolean _displayReUpload = false;
				if (_webFileState == 9)
				{
					_displayReUpload = true;
				}
				if (_displayReUpload)
				{
					_typeList.add(TYPE_RE_UPLOAD);
				}

				boolean _displayCancelUpload = false;
				// Cancel accompanies stop (6), continue (7) and re-upload (9), so each of those
				// states yields two upload buttons.
				if (_webFileState == 7
						|| _webFileState == 9
						|| _webFileState == 6)
				{
					_displayCancelUpload = true;
				}
				if (_displayCancelUpload)
				{
					_typeList.add(TYPE_CANCEL_UPLOAD);
				}

				boolean _displayPreviewImageDowned = false;
				if (_webFileState == 1
						&& _fileType == 1)
				{
					_displayPreviewImageDowned = true;
				}
				if (_displayPreviewImageDowned)
				{
					_typeList.add(TYPE_PREVIEW);
				}

				boolean _displayPreviewImageUpload = false;
				if ((_webFileState == 6
						|| _webFileState == 9
						|| _webFileState == 8 || _webFileState == 10)
						&& _fileType == 1)
				{
					_displayPreviewImageUpload = true;
				}
				if (_displayPreviewImageUpload)
				{
					_typeList.add(TYPE_UPLOAD_PREVIEW);
				}

				boolean _displayOpenWithOtherApp = false;
				if ((_webFileState == 1
						|| _webFileState == 8)
						&& (_fileType == 1 || _fileType == 0))
				{
					_displayOpenWithOtherApp = true;
				}
				if (_displayOpenWithOtherApp)
				{
					_typeList.add(TYPE_OPEN_WITH_OTHER_APP);
				}

				boolean _displayCheckDownedFile = false;
				if (_webFileState == 1)
				{
					_displayCheckDownedFile = true;
				}
				if (_displayCheckDownedFile)
				{
					_typeList.add(TYPE_CHECK_DOWNLOADED_FILE);
				}

				boolean _displaySetShareTime = false;
				// Offered only when the sender ID equals the enterprise ID and the hashkey object
				// type is 1 or 3.
				if ((_webFileState == 1
						|| _webFileState == 2
						|| _webFileState == 3
						|| _webFileState == 0
						|| _webFileState == 4 || _webFileState == 8)
						&& _file.getSendID() == _uid && (_objType == 3 || _objType == 1))
				{
					_displaySetShareTime = true;
				}
				if (_displaySetShareTime)
				{
					_typeList.add(TYPE_SET_SHARE_TIME);
				}

				boolean _displaySaveToWebDisk = false;
				if (_webFileState == 1
						|| _webFileState == 2
						|| _webFileState == 3
						|| _webFileState == 0
						|| _webFileState == 4 || _webFileState == 8)
				{
					_displaySaveToWebDisk = true;
				}
				if (_displaySaveToWebDisk)
				{
					_typeList.add(TYPE_SAVE_TO_WEB_DISK);
				}

				boolean _displayDrawback = false;
				if ((_webFileState == 1
						|| _webFileState == 2
						|| _webFileState == 3
						|| _webFileState == 0
						|| _webFileState == 4 || _webFileState == 8)
						&& _file.getSendID() == _uid)
				{
					_displayDrawback = true;
				}
				if (_displayDrawback)
				{
					_typeList.add(TYPE_DRAWBACK);
				}

				// Example: state 1, file type 1, sender is the user and object type 3 give
				// preview, open-with-other-app, check-downloaded, set-share-time, save-to-web-disk
				// and drawback; the six entries cap to five, so drawback is dropped.
				int _num = this.m_btns.length > _typeList.size() ? _typeList.size() : this.m_btns.length;
				int[] _intArr = new int[_num + 1];
				for (int _i = 0; _i < _num; _i++)
				{
					_intArr[_i] = _typeList.get(_i);
				}

				DataHolder _holder = new DataHolder(_displayRL, _num, _intArr);

				setCurrentState(_holder);
			}
		}
	}

	/**
	 * Snapshot of a bar state: whether the bar shows, how many leading buttons are visible, and
	 * their TYPE_ values in order.
	 */
	private class DataHolder
	{
		public boolean isShowBtn;
		public int numBtn;
		public int[] types;

		public DataHolder(boolean _flag, int _num, int[] _types)
		{
			this.isShowBtn = _flag;
			this.numBtn = _num;
			this.types = _types;
		}

		/**
		 * Equal when flag and count match and the types arrays are both null or have the same
		 * length and elements; any mismatch, including a null argument, returns false.
		 */
		public boolean equalTo(DataHolder _holder)
		{
			boolean _equal = false;
			if (null != _holder && this.isShowBtn == _holder.isShowBtn && this.numBtn == _holder.numBtn)
			{
				if (!(null == this.types && null != _holder.types) && !(null != this.types && null == _holder.types))
				{
					if (null == this.types && null == _holder.types)
					{
						_equal = true;
					}
					else
					{
						if (this.types.length == _holder.types.length)
						{
							for (int _i = 0; _i < this.types.length; _i++)
							{
								if (this.types[_i] != _holder.types[_i])
								{
									return _equal;
								}
							}
							_equal = true;
						}
					}
				}
			}

			return _equal;
		}
	}
}
