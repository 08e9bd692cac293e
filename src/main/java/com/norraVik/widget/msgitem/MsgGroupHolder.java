/*
 * Renders header-less chat rows by picking one of four child item layouts inside one row view from
 * the message content type. All child holders are built once against sub-views of the row. Each
 * bind shows only the chosen child, hides the rest and passes the message to it. A nested static
 * helper turns message timestamps into labels relative to now.
 */
package com.norraVik.widget.msgitem;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.misc.TimeUtil;
import com.norraVik.viewData.ChatMsgViewData;

public class MsgGroupHolder extends MsgItemHolder {

	private RelativeLayout noHeaderLayout = null;
	private TextView timeView = null;
	private MsgTextHolder textHolder = null;
	private MsgItemSysNoticeLayout sysNoticeHolder = null;
	private OfficeAssistantMsgItemLayout officeHolder = null;
	private MsgItemOADefineLayout officeDefineHolder = null;

	public MsgGroupHolder(BaseActivity activity, ChatMessageAdapter adapter, View itemView) {
		super(activity, adapter, itemView, 3);
		initChildren();
		initListeners();
	}

	private void initChildren() {

		this.noHeaderLayout = (RelativeLayout) this.itemView.findViewById(R.id.msg_no_header);
		this.timeView = (TextView) this.itemView.findViewById(R.id.tv_msg_no_header_time);

		View viewTextNoHeader = this.itemView.findViewById(R.id.msg_item_text_no_header);
		View viewSys = this.itemView.findViewById(R.id.msg_item_sys_notice);
		View viewOfficeAss = this.itemView.findViewById(R.id.msg_item_office_assistant);
		View viewOfficeAssDefine = this.itemView.findViewById(R.id.msg_item_office_assistant_define);

		// The text child is built with the system bubble type, so MsgTextHolder.bind gives it the
		// system background, a font two units smaller, white text and horizontal centring.
		this.textHolder = new MsgTextHolder(this.activity, this.adapter, viewTextNoHeader, MsgTextHolder.TYPE_SYSTEM);
		this.sysNoticeHolder = new MsgItemSysNoticeLayout(this.activity, this.adapter, viewSys);
		this.officeHolder = new OfficeAssistantMsgItemLayout(this.activity, viewOfficeAss);
		this.officeDefineHolder = new MsgItemOADefineLayout(this.activity, this.adapter, viewOfficeAssDefine);
	}

	private void initListeners() {

	}


	@Override
	protected void bindData(ChatMsgViewData vData) {

		if(vData == null) return;

		// The text child is the default: any content type other than 8, 10, 11, 12 or 13 is shown
		// as normal text.
		MsgItemBase holder = this.textHolder;
		int textMode = MsgTextHolder.MODE_NORMAL;

		switch(vData.getContentType()) {
			case 8:
				holder = this.sysNoticeHolder;
				break;
			case 10:
				textMode = MsgTextHolder.MODE_RECALL;
				break;
			case 11:
				holder = this.officeHolder;
				break;
			case 12:
				textMode = MsgTextHolder.MODE_JTEXT;
				break;
			case 13:
				holder = this.officeDefineHolder;
				break;
		}

		this.timeView.setVisibility(View.GONE);

		this.textHolder.setVisible(holder == this.textHolder);
		// The mode is reset on every bind, even when another child is chosen, so a reused row
		// never keeps recall or JText mode from an earlier message. It must precede holder.bind,
		// which reads it. Example: content type 10 keeps the text child visible and renders it in
		// MODE_RECALL.
		this.textHolder.setTextMode(textMode);
		this.sysNoticeHolder.setLayoutVisible(holder == this.sysNoticeHolder);
		this.officeHolder.setLayoutVisible(holder == this.officeHolder);
		this.officeDefineHolder.setLayoutVisible(holder == this.officeDefineHolder);
		holder.bind(vData);

	}

	@Override
	public void setVisible(boolean visibly) {
		this.noHeaderLayout.setVisibility(visibly ? View.VISIBLE : View.GONE);
	}

	/**
	 *
	 * 格式化消息中的时间。
	 *
	 */
	public static class TimeFormatter {

		/**
		 * 按与当前时间的远近格式化消息时间。
		 *
		 * @param msgTime 消息时间
		 * @return 格式化后的时间文本
		 */
		public static String formatTime(int msgTime) {
			// Both times are split into date fields. Field 0 decides whether the year pattern is
			// used, fields 1 and 2 detect today or yesterday, and field 3 picks the part-of-day
			// prefix.
			int[] targetTime = TimeUtil.toDateFields(msgTime);
			int[] nowTime = TimeUtil.toDateFields(TimeUtil.getElapsedSeconds());

			String hint = "";

			if(targetTime[0] != nowTime[0]) {
				hint = TimeUtil.formatTime(msgTime, "yyyy年M月d日 HH:mm");
			} else {
				// Yesterday is recognised only when field 1 also matches, so a message from the
				// last day of the previous month gets the month-day pattern.
				if(targetTime[1] == nowTime[1] && (targetTime[2] == nowTime[2] || targetTime[2] == nowTime[2] - 1)) {
					if(targetTime[2] == nowTime[2] - 1) {
						hint = TimeUtil.formatTime(msgTime, "昨天 HH:mm");

					} else {
						// Field 3 ranges are 0–5, 6–11, 12, 13–17 and 18 upward. Example: a value
						// of 14 on today's date yields the 下午HH:mm pattern.
						if(targetTime[3] >= 0 && targetTime[3] < 6) {
							hint = TimeUtil.formatTime(msgTime, "凌晨HH:mm");
						} else if(targetTime[3] >= 6 && targetTime[3] < 12) {
							hint = TimeUtil.formatTime(msgTime, "早上HH:mm");
						} else if(targetTime[3] >= 12 && targetTime[3] < 13) {
							hint = TimeUtil.formatTime(msgTime, "中午HH:mm");
						} else if(targetTime[3] >= 13 && targetTime[3] < 18) {
							hint = TimeUtil.formatTime(msgTime, "下午HH:mm");
						} else {
							hint = TimeUtil.formatTime(msgTime, "晚上HH:mm");
						}
					}
				} else {
					hint = TimeUtil.formatTime(msgTime, "M月d日 HH:mm");
				}
			}
			return hint;
		}

	}

}
