/*
 * Base for chat row holders: it keeps the activity, adapter and row view shared by subclasses.
 * setMessage stores the message before calling the subclass's bindData, so msgData is already set
 * when bindData runs.
 */
package com.norraVik.widget.msgitem;

import android.view.View;

import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.viewData.ChatMsgViewData;

/**
 * 消息项持有者, 抽象类
 *
 */
abstract class MsgItemHolder {
	BaseActivity activity = null;
	ChatMessageAdapter adapter = null;
	View itemView = null; // 消息项View
	private int layoutType = -1; // 布局类型
	ChatMsgViewData msgData = null; // 消息数据

	MsgItemHolder(BaseActivity activity, ChatMessageAdapter adapter, View itemView, int layoutType) {
		this.activity = activity;
		this.adapter = adapter;
		this.itemView = itemView;
		this.layoutType = layoutType;
	}

	public void setMessage(ChatMsgViewData vData) {
		msgData = vData;
		bindData(msgData);
	}

	public abstract void setVisible(boolean visibly);

	protected abstract void bindData(ChatMsgViewData vData);


}
