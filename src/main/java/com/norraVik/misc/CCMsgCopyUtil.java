/*
 * Turns a chat message into plain text for copying or excerpting. It works on CopySpanHolder
 * copies of the span positions, so those positions can be shifted without changing the span data.
 * Each name-card span (type 7) is replaced by "[名片：name]", and the holders are shifted by the
 * change in length. Photo span markers are then removed, or replaced with a resource string when
 * excerpting.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.SpanData.BaseSpanData;
import com.norraVik.chatMsg.SpanData.NameCardSpanData;
import com.norraVik.viewData.CCMsgViewData;

import java.util.ArrayList;
import java.util.LinkedList;

// 消息内容获取器
public class CCMsgCopyUtil {
	public static final int TYPE_COPY_MSG = 0;
	public static final int TYPE_EXCERPT_MSG = 1;

	/**
	 * 获取消息内容
	 * 
	 * @param _msgData
	 * @param _type
	 *            见TYPE_开头常量
	 * @return
	 */
	public static String getCopyMsgContent(BaseActivity _act, CCMsgViewData _msgData, int _type) {
		String _oriString = "";
		if (_msgData == null) {
			return _oriString;
		}

		_oriString = _msgData.getOriginalString();
		LinkedList<CopySpanHolder> _spanDataList = CopySpanHolder.generateHolderList(_msgData.getSpanDataList());
		if (_spanDataList == null || _spanDataList.size() == 0) {
			return _oriString;
		}

		// 倒序遍历. 处理span
		for (int _i = _spanDataList.size() - 1; _i >= 0; _i--) {
			CopySpanHolder _holder = _spanDataList.get(_i);
			BaseSpanData _data = _holder.m_data;
			// 7: 名片类型
			if (_data.getType() == 7) {
				NameCardSpanData _nameCardData = (NameCardSpanData) _data;
				String _nameCardStr = "[名片：" + _nameCardData.getName() + "]";

				// A span that ends past the current text is logged and skipped, leaving that part
				// of the text unchanged.
				if (_holder.m_edPos > _oriString.length()) {
					CCLog.i("消息内容复制, 名片块解析有误, len=" + _oriString.length() + ", st=" + _holder.m_stPos + ", ed=" + _holder.m_edPos);
					continue;
				}

				// 名片块长度, 修改
				int _strOffset = _nameCardStr.length() - _oriString.substring(_holder.m_stPos, _holder.m_edPos).length();

				_oriString = _oriString.substring(0, _holder.m_stPos) + _nameCardStr
						     + _oriString.substring(_holder.m_edPos, _oriString.length());

				// 修改span数据
				CopySpanHolder.move(_spanDataList, _i, true, _strOffset);

				// 删去span数据
				CopySpanHolder.remove(_spanDataList, _i, _i);
			}
		}

		// 最后，处理图片原串
		if (_msgData.isContainImage()) {
			String _replacedStr = "";
			if (_type == TYPE_EXCERPT_MSG) {
				_replacedStr = _act.getStringRes(R.string.copy_msg_image_symbol);
			}

			// replaceAll treats the replacement as a pattern, so a '$' or '\' in the resource
			// string would be interpreted rather than copied.
			_oriString = _oriString.replaceAll(CCMacro.REGULAR_EXP_PHOTO, _replacedStr);
		}

		return _oriString;
	}

	private static class CopySpanHolder {
		public int m_stPos = 0; // 起始位置
		public int m_edPos = 0; // 结束位置
		public BaseSpanData m_data = null; // span内容

		/**
		 * Copies the span's start and end positions. For a name card it uses the real name range
		 * from getRealStPos and getRealEdPos instead.
		 */
		private CopySpanHolder(BaseSpanData _data) {
			m_data = _data;
			m_stPos = m_data.getStartPos();
			m_edPos = m_data.getEndPos();

			// 若是namecard类型，则使用该name的区间即可
			if (_data.getType() == 7) {
				NameCardSpanData _nameCard = (NameCardSpanData) _data;
				m_stPos = _nameCard.getRealStPos();
				m_edPos = _nameCard.getRealEdPos();
			}
		}

		public static LinkedList<CopySpanHolder> generateHolderList(ArrayList<BaseSpanData> _list) {
			LinkedList<CopySpanHolder> _data = new LinkedList<CopySpanHolder>();
			if (_list == null || _list.size() == 0) {
				return _data;
			}

			for (int _i = 0; _i < _list.size(); _i++) {
				_data.add(new CopySpanHolder(_list.get(_i)));
			}

			return _data;
		}

		// 从_data的_index处开始, 加上_offset的偏移, 根据_isRightData确定向右还是向左遍历
		public static void move(LinkedList<CopySpanHolder> _data, int _index, boolean _isRightData, int _offset) {
			if (_data == null || _index >= _data.size()) {
				return;
			}

			int _step = (_isRightData) ? 1 : -1;
			// A negative _index stops the loop at once. Moving right goes to the end of the list,
			// and moving left goes to index 0.
			for (int _i = _index; _i >= 0 && _i < _data.size(); _i += _step) {
				CopySpanHolder _holder = _data.get(_i);
				_holder.m_stPos = _holder.m_stPos + _offset;
				_holder.m_edPos = _holder.m_edPos + _offset;
			}
		}

		// 移除
		public static void remove(LinkedList<CopySpanHolder> _data, int _stIndex, int _edIndex) {
			if (_data == null || _data.size() < _stIndex || _stIndex > _edIndex) {
				return;
			}

			// 倒序
			for (int _i = _edIndex; _i >= _stIndex; _i--) {
				if (_i >= _data.size()) {
					continue;
				}

				_data.remove(_i);
			}
		}
	}
}
