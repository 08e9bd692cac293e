/*
 * Displays searched chat records in an expandable list, taking grouped messages from a
 * ChatMsgSearchManager and handing them to the ChatMessageAdapter base through setMsgCollection.
 * reloadCollection must be called to fill the cache, since the constructor starts with an empty
 * GroupedMsgList. Each child row owns a RecordItemBinder that receives the activity, this adapter
 * and the search manager and draws the message. release drops these references, so later
 * getChildView calls bind a null message and inflate through the parent's context.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.chatMsg.ChatMsgSearchManager;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.viewData.PriorityRanking;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.msgitem.RecordItemBinder;

/**
 * 查看聊天记录Adapter
 */
public class ChatMsgRecordAdapter extends ChatMessageAdapter {

	private ChatMsgRecordActivity recordActivity = null;
	private LayoutInflater recordInflater = null;
	private ChatMsgSearchManager chatMsgManager = null; // 聊天信息
	private GroupedMsgList msgCache = null; // 缓存数据

	public ChatMsgRecordAdapter(ChatMsgRecordActivity act, ChatMsgSearchManager chatMsgManager) {
		super(act);
		this.recordActivity = act;
		this.recordInflater = recordActivity.getLayoutInflater();
		this.chatMsgManager = chatMsgManager;

		this.msgCache = new GroupedMsgList();
	}

	@Override
	public void reloadCollection() {
		// Replaces the cache with the manager's current groups and passes the same object to the
		// base class, so both read one list.
		this.msgCache = this.chatMsgManager.getGroups();
		super.setMsgCollection(this.msgCache);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		PriorityRanking group;
		if (this.msgCache != null) {
			group = this.msgCache.getGroup(groupPosition);
		} else {
			group = null;
		}

		ChatMsgViewData msgRecord;
		if (group != null) {
			msgRecord = group.getItemAt(childPosition);
		} else {
			msgRecord = null;
		}

		if (convertView == null) {
			convertView = (this.recordInflater != null ? this.recordInflater : LayoutInflater.from(parent.getContext()))
					.inflate(R.layout.msg_new, parent, false);

			MsgRecordHolder holder = new MsgRecordHolder(convertView);
			convertView.setTag(holder);
			// Clears the will-not-draw flag so the row view's own onDraw runs.
			convertView.setWillNotDraw(false);

			holder.bind(msgRecord);
		} else {
			MsgRecordHolder holder = (MsgRecordHolder) convertView.getTag();
			holder.bind(msgRecord);
		}
		return convertView;
	}

	@Override
	public void release() {
		super.release();
		this.recordActivity = null;
		this.recordInflater = null;
		this.msgCache = null;
		this.chatMsgManager = null;
	}

	/**
	 * 聊天记录Holder
	 */
	class MsgRecordHolder {

		private ChatMsgViewData msgItem = null;
		private RecordItemBinder msgView = null;
		private View itemView = null;

		MsgRecordHolder(View itemView) {
			this.itemView = itemView;
			// The binder is built once per row view and keeps the activity and manager held at
			// that moment, even after release clears the adapter's fields.
			this.msgView = new RecordItemBinder(recordActivity, ChatMsgRecordAdapter.this, chatMsgManager, this.itemView);
		}

		void bind(ChatMsgViewData msgViewData) {

			this.msgItem = msgViewData;
			this.msgView.bind(this.msgItem);
		}
	}

}
